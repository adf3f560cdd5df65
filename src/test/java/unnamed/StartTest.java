/*
 * Boots the game and checks the title screen: state 0, its art drawn, and a four-entry menu that
 * wraps both ways.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTitleWhoseMenuAnswersLeftAndRight() throws Exception {
        start();
        assertEquals(0, game.state);
        // the title art fills the screen behind "<< New Game >>"
        assertEquals(0xff400010, pixel(1, 1));
        assertEquals(0, game.selectedMenu);
        // LEFT from 0 wraps to 3, then two RIGHT presses go 3, 0, 1.
        press(Canvas.LEFT);
        assertEquals(3, game.selectedMenu);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        assertEquals(1, game.selectedMenu);
    }
}
