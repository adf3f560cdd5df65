package unnamed;

import app.core.DisplayManager;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Starts HorrorMaze in MicroEmulator's Headless host, as a phone does, and drives its canvas. */
public class GameHost {
    /** What the host logs, such as the URL of a platformRequest and each notifyDestroyed. */
    static final Vector log = new Vector();
    /**
     * Set by boot from DisplayManager.midlet, once the first screen appears.
     */
    static HorrorMaze midlet;
    static MazeCanvas game;

    /** Starts the MIDlet on a phone with the given profile and returns the first screen shown. */
    static Displayable boot(String profile) throws Exception {
        System.setProperty("microedition.profiles", profile);
        System.setProperty("microedition.platform", "MicroEmulator");
        // log is static and never cleared, so it keeps entries from every boot in this JVM, and
        // ended() counts them all.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.addElement(event.getMessage());
            }
        });
        // The system class loader makes the MIDlet's classes the same ones the test casts to and
        // reads statics from.
        Headless.main(new String[] {"--appclassloader", "system", "unnamed.HorrorMaze"});
        Displayable shown = null;
        // Waits up to 200 × 25 ms, five seconds, and returns null if no screen appears.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(25);
            shown = DisplayManager.getCurrent(null);
        }
        midlet = (HorrorMaze) DisplayManager.midlet;
        return shown;
    }

    /** Starts the game and stops its loop on the title screen, so that each tick is the test's. */
    static void start() throws Exception {
        game = (MazeCanvas) boot("MIDP-2.0");
        // Stopping and joining the loop thread leaves the test as the only caller of update. One
        // update then draws the title frame.
        game.stop();
        game.thread.join();
        game.update();
    }

    /** A key pressed for one tick, then released. */
    static void press(int gameAction) {
        int code = game.getKeyCode(gameAction);
        // The key is down for exactly one update.
        game.keyPressed(code);
        game.update();
        game.keyReleased(code);
    }

    /**
     * Unlike press, the key is left down.
     */
    static void key(int keyCode) {
        game.keyPressed(keyCode);
        game.update();
    }

    static void tick(int n) {
        while (n-- > 0) {
            game.update();
        }
    }

    /** From the title: New Game, the difficulty (1 Easy .. 3 Hard), then the level intro. */
    static void newGame(int difficulty) {
        press(Canvas.FIRE);
        while (game.selectedDiff > difficulty) {
            press(Canvas.UP);
        }
        while (game.selectedDiff < difficulty) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        // The level intro (state 8) lasts 100 ticks, and play (state 2) begins on the 101st.
        tick(101);
        calmEnemies();
    }

    /** Takes the enemies out of play, so that their random walk cannot meet the player. */
    static void calmEnemies() {
        for (int i = 0; i < 4; i++) {
            game.active[i] = 0;
        }
    }

    /** The colour of the last frame drawn at x, y. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        game.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** The map index of the tile under the player's feet, where pickups are taken. */
    static int feet() {
        // Rows are 30 tiles of 32 pixels, sampled 8 px right and 24 px below the position. For
        // example, x 520, y 488 gives (512/32)·30 + 528/32 = 496.
        return (game.worldPosY + 24) / 32 * 30 + (game.worldPosX + 8) / 32;
    }

    /** Ticks until the state changes from the given one, at most 1000 times. */
    static void tickWhile(int state) {
        for (int i = 0; i < 1000 && game.state == state; i++) {
            game.update();
        }
    }

    /** Whether the host logs, within two seconds, a line that ends with the given text. */
    static boolean logged(String end) throws InterruptedException {
        // 100 × 20 ms, about two seconds.
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < log.size(); j++) {
                if (((String) log.elementAt(j)).endsWith(end)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** How often the MIDlet told the host that it has ended. */
    static int destroyed() {
        int n = 0;
        for (int i = 0; i < log.size(); i++) {
            if ("notifyDestroyed".equals(log.elementAt(i))) {
                n++;
            }
        }
        return n;
    }

    static boolean ended() {
        return destroyed() > 0;
    }
}
