/*
 * Plays an Easy game on one booted canvas, starting every test afresh from the title, and checks
 * movement, pickups, damage, the map view, game over and enemy steering. Tests drive single ticks
 * and write tile values straight into tileMap, at RIGHT or under the player's feet, to set up each
 * case. Tile values used: 8 blocks, 2 is floor, 0 a potion that becomes 1 once taken, 3 a
 * power-up, 4 an extra life, 22 deadly.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    /** The tile right of the start tile, column 17 of row 15. */
    static final int RIGHT = 15 * 30 + 17;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /**
     * Easy gives 3 lives and 6 map views, and newGame calms the enemies so they stay out of the
     * way.
     */
    @Before
    public void easyGame() {
        game.state = 0;
        newGame(1);
    }

    @Test
    public void wallBlocksAndFloorLetsThrough() {
        int x = game.worldPosX;
        game.tileMap[RIGHT] = 8;
        press(Canvas.RIGHT);
        assertEquals(x, game.worldPosX);
        game.tileMap[RIGHT] = 2;
        press(Canvas.RIGHT);
        // One press moves the player by its speed, 8 pixels.
        assertEquals(x + 8, game.worldPosX);
    }

    @Test
    public void potionCountsDownOnce() {
        int left = game.potionsLeft;
        game.tileMap[feet()] = 0;
        // Two ticks on the tile still count it once, as the tile has turned to 1 after the first.
        tick(2);
        assertEquals(left - 1, game.potionsLeft);
        assertEquals(1, game.tileMap[feet()]);
    }

    @Test
    public void powerUpDoublesSpeedAndShieldsFor80Ticks() {
        game.tileMap[feet()] = 3;
        tick(1);
        assertEquals(16, game.speed);
        // An enemy placed on the player during the boost does not cost a life.
        game.active[0] = 1;
        game.spriteX[0] = game.worldPosX;
        game.spriteY[0] = game.worldPosY;
        tick(1);
        calmEnemies();
        assertEquals(3, game.playerLives);
        // Speed stays 16 for 79 ticks from the pickup (1 + 1 + 77) and drops back to 8 on the
        // 80th.
        tick(77);
        assertEquals(16, game.speed);
        tick(1);
        assertEquals(8, game.speed);
    }

    @Test
    public void extraLifeAddsOneAndTheHudShowsIt() {
        // one icon a spare life, 12 pixels apart from x = 2
        assertNotEquals(0xffff4060, pixel(27, 6));
        // With 3 lives the icons sit at x = 2 and 14; a fourth life adds one at 26, covering x =
        // 27.
        game.tileMap[feet()] = 4;
        tick(1);
        assertEquals(4, game.playerLives);
        assertEquals(0xffff4060, pixel(27, 6));
        assertEquals(0xffe0e0a0, pixel(game.hudX + 1, game.hudY + 1));
    }

    @Test
    public void deadlyTileAndEnemyEachTakeALifeThenTheLevelGoesOn() {
        // Stepping right onto tile 22 costs a life at once.
        game.tileMap[RIGHT] = 22;
        press(Canvas.RIGHT);
        assertEquals(2, game.playerLives);
        // Play then gives way to the level intro, state 8, and after 101 ticks resumes with the
        // deadly tile still in place.
        tickWhile(2);
        assertEquals(8, game.state);
        tick(101);
        calmEnemies();
        assertEquals(22, game.tileMap[RIGHT]);
        // An enemy on the player's position takes the next life.
        game.active[1] = 1;
        game.spriteX[1] = game.worldPosX;
        game.spriteY[1] = game.worldPosY;
        tick(1);
        assertEquals(1, game.playerLives);
    }

    @Test
    public void backReturnsToTitle() {
        // Key code -7, the same back key the download confirmation answers, leaves play for the
        // title.
        key(-7);
        assertEquals(0, game.state);
    }

    @Test
    public void mapViewUsesOneViewAndNoneOpensAtZero() {
        // Easy starts with 6 views, so opening the map leaves 5.
        press(Canvas.FIRE);
        assertEquals(1, game.mapShown);
        assertEquals(5, game.mapViews);
        int x = game.worldPosX;
        // An arrow while the map is shown closes it and does not move the player.
        press(Canvas.RIGHT);
        assertEquals(0, game.mapShown);
        assertEquals(x, game.worldPosX);
        // Opening and closing again uses a second view; with none left FIRE does not open the map.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(0, game.mapShown);
        assertEquals(4, game.mapViews);
        game.mapViews = 0;
        press(Canvas.FIRE);
        assertEquals(0, game.mapShown);
    }

    @Test
    public void lastLifeLostShowsGameOverThenTitleAfterFireOr300Ticks() {
        // Hard gives 1 life, so the deadly tile leads to game over, state 4; the first round
        // leaves by FIRE, the second waits 300 ticks in state 4 and returns to the title on the
        // 301st.
        for (int exit = 0; exit < 2; exit++) {
            game.state = 0;
            newGame(3);
            game.tileMap[RIGHT] = 22;
            press(Canvas.RIGHT);
            tickWhile(2);
            assertEquals(4, game.state);
            if (exit == 0) {
                press(Canvas.FIRE);
            } else {
                tick(300);
                assertEquals(4, game.state);
                tick(1);
            }
            assertEquals(0, game.state);
        }
    }

    @Test
    public void enemyTurnsBackOnlyAtADeadEnd() {
        // Tile indices of the four neighbours of column 10, row 10 on the 30-column map.
        int left = 10 * 30 + 9, right = 10 * 30 + 11, up = 9 * 30 + 10, down = 11 * 30 + 10;
        game.enemyTileX[0] = 10;
        game.enemyTileY[0] = 10;
        // Repeated 20 times so that a choice which differs between calls would be caught.
        for (int i = 0; i < 20; i++) {
            // a corridor running left and right: never into a wall, never back
            game.tileMap[left] = 2;
            game.tileMap[right] = 2;
            game.tileMap[up] = 8;
            game.tileMap[down] = 8;
            game.enemyDir[0] = game.dirLeft;
            game.chooseEnemyDirection(0);
            assertEquals(game.dirLeft, game.enemyDir[0]);
            // a dead end ahead: back the way it came
            game.tileMap[left] = 8;
            game.enemyDir[0] = game.dirLeft;
            game.chooseEnemyDirection(0);
            assertEquals(game.dirRight, game.enemyDir[0]);
        }
    }
}
