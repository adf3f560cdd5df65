/*
 * Boots the game, moves left from the first title entry, wrapping onto Exit, and checks that
 * firing it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitInTheMenuEndsTheMidlet() throws Exception {
        start();
        press(Canvas.LEFT);
        assertFalse(ended());
        press(Canvas.FIRE);
        assertTrue(ended());
    }
}
