/*
 * Checks the title menu's Info screen, the difficulty choice and the ways back to the title, on
 * one game shared by all its tests. Each test sets state 0 and a menu entry first, so it does not
 * depend on where another test left the game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void infoClosesOnFireOrAnArrow() {
        game.state = 0;
        game.selectedMenu = 1;
        press(Canvas.FIRE);
        // State 6 is the Info screen; 50 idle ticks leave it open, so it does not close by itself
        // within that time.
        assertEquals(6, game.state);
        tick(50);
        assertEquals(6, game.state);
        press(Canvas.FIRE);
        assertEquals(0, game.state);
        // Reopening it and pressing an arrow closes it too.
        press(Canvas.FIRE);
        press(Canvas.UP);
        assertEquals(0, game.state);
    }

    @Test
    public void difficultiesGiveTheirLivesAndMapViewsThenLevelOne() {
        // Lives and map views per difficulty: Easy 3 and 6, the middle one 2 and 5, Hard 1 and 4.
        int[][] livesAndViews = { {3, 6}, {2, 5}, {1, 4} };
        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            game.state = 0;
            game.selectedMenu = 0;
            press(Canvas.FIRE);
            assertEquals(1, game.state);
            // Three UP presses bring the choice to 1 from wherever the last round left it.
            for (int i = 0; i < 3; i++) {
                press(Canvas.UP);
            }
            assertEquals(1, game.selectedDiff);
            for (int i = 1; i < difficulty; i++) {
                press(Canvas.DOWN);
            }
            press(Canvas.FIRE);
            assertEquals(livesAndViews[difficulty - 1][0], game.playerLives);
            assertEquals(livesAndViews[difficulty - 1][1], game.mapViews);
            assertEquals(8, game.state);
            assertEquals(0, game.level);
            // The level intro, state 8, holds for 100 ticks and gives way to play on the 101st.
            tick(100);
            assertEquals(8, game.state);
            tick(1);
            assertEquals(2, game.state);
        }
    }

    @Test
    public void backFromDifficultyReturnsToTitle() {
        game.state = 0;
        game.selectedMenu = 0;
        press(Canvas.FIRE);
        // '#' acts as back on the difficulty screen, and the title's background image is loaded.
        key('#');
        assertEquals(0, game.state);
        assertNotNull(game.backgroundImage);
        press(Canvas.FIRE);
        // The right soft key leads back as well.
        key(game.softKeyRight);
        assertEquals(0, game.state);
    }
}
