/*
 * Loads each of the six level maps and checks their potion tiles, then plays through every level
 * by handing the player its last potion. The first test counts tiles of value 0 on the 30-column,
 * 26-row grid and flood-fills from the start tile to prove each one can be reached. The second
 * test advances level by level through each intro and ends on the congratulations screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelsTest {
    /**
     * Indexed by game.level, so MAPS[1] is what level 1 loads.
     */
    static final int[][] MAPS = { LevelZeroMap.map, LevelOneMap.map, LevelTwoMap.map, LevelThreeMap.map,
            LevelFourMap.map, LevelFiveMap.map };

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void eachLevelHoldsItsPotionsAllReachableFromTheStart() {
        for (int level = 0; level < 6; level++) {
            game.level = level;
            game.loadLevel();
            int[] map = game.tileMap;
            int potions = 0;
            for (int i = 0; i < 780; i++) {
                if (map[i] == 0) {
                    potions++;
                }
            }
            assertEquals("level " + level, game.bloodPotions[level], potions);
            // flood fill over walkable tiles (below 5) from the start tile
            boolean[] seen = new boolean[780];
            int[] queue = new int[780];
            int head = 0, tail = 0, reached = 0;
            // The start tile is column 16 of row 15, or of row 13 on the last level; for example
            // 15 * 30 + 16 = 466.
            queue[tail++] = (level == 5 ? 13 : 15) * 30 + 16;
            seen[queue[0]] = true;
            while (head < tail) {
                int at = queue[head++];
                if (map[at] == 0) {
                    reached++;
                }
                int[] next = { at - 1, at + 1, at - 30, at + 30 };
                for (int k = 0; k < 4; k++) {
                    int n = next[k];
                    // Left and right steps must stay in the row: from index 29 (row 0, column 29)
                    // a step right gives 30, the start of row 1, and is rejected; up and down
                    // steps need only the bounds check.
                    boolean sameRow = k >= 2 || n / 30 == at / 30;
                    if (n >= 0 && n < 780 && sameRow && !seen[n] && map[n] < 5) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            assertEquals("level " + level, potions, reached);
        }
    }

    @Test
    public void lastPotionLeadsToNextLevelAndAfterTheSixthToCongratulations() {
        game.state = 0;
        newGame(1);
        for (int level = 1; level <= 6; level++) {
            // With one potion left and a potion under the feet, a single tick takes it and
            // finishes the level.
            game.potionsLeft = 1;
            game.tileMap[feet()] = 0;
            tick(1);
            if (level == 6) {
                break;
            }
            assertEquals(level, game.level);
            assertEquals(8, game.state);
            // Checks 811 entries, more than the 780 grid tiles, so every entry up to index 810
            // must equal the level array.
            for (int i = 0; i < 811; i++) {
                assertEquals("level " + level + " tile " + i, MAPS[level][i], game.tileMap[i]);
            }
            assertEquals(game.bloodPotions[level], game.potionsLeft);
            // The intro, state 8, lasts 100 ticks; the 101st starts play, state 2.
            tick(101);
            assertEquals(2, game.state);
            calmEnemies();
        }
        // Clearing the sixth map, level index 5, leads to state 7 instead of another intro.
        assertEquals(7, game.state);
        press(Canvas.FIRE);
        assertEquals(0, game.state);
    }
}
