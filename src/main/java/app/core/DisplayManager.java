/*
 * Holds the game's shared static state: the MIDlet, the screen shown through it, and a stack of
 * screens to return to, along with run-once lifecycle guards and small helpers. setCurrent records
 * a screen and shows it while depth is zero, or queues it otherwise. goBack pops queued screens
 * and shows them again. start initializes and then starts LevelTwoMap only once, and shutdown
 * destroys it at most once after that start. A static block builds a Base64 alphabet and its
 * reverse table.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.HorrorMaze;

public class DisplayManager {
    public static MIDlet midlet;
    public static int key = 13395;

    public static GameState state;

    /**
     * Holds screens that setCurrent queues while depth is above zero; goBack pops them last-in,
     * first-out.
     */
    private static Stack screenStack = new Stack();

    public static DisplayManager instance = new DisplayManager();


    public static boolean started = false;
    public static boolean shutdownRequested = false;
    private static boolean exited = false;

    private static Displayable currentDisplayable;

    private static int depth;
    /**
     * Turns true at the first setCurrent and is not cleared by reset, so getCurrent returns null
     * only before that first call or after reset clears currentDisplayable.
     */
    private static boolean displayActive;

    private static byte[] buffer = new byte[32];

    private static boolean sonyEricssonPlatform;

    public static final char[] base64Chars;
    public static final byte[] base64Decode;

    static {
        // detect Sony Ericsson phones; see openUrl
        String platform = System.getProperty("microedition.platform");

        // Read once when the class loads; on these devices openUrl ends the MIDlet after every
        // platform request.
        if (platform != null && platform.startsWith("SonyEricsson")) {
            sonyEricssonPlatform = true;
        }

        // Base64 alphabet and its reverse lookup table.
        base64Chars = new char[64];
        int pos = 0;

        for (char c = 'A'; c <= 'Z'; c++) {
            base64Chars[pos++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            base64Chars[pos++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            base64Chars[pos++] = c;
        }
        base64Chars[pos++] = '+';
        base64Chars[pos++] = '/';

        // Entries 0 to 127 start as -1, so any character outside the alphabet decodes to -1; for
        // example, 'A' maps to 0, 'a' to 26, '0' to 52 and '/' to 63.
        base64Decode = new byte[128];
        for (int i = 0; i < base64Decode.length; i++) {
            base64Decode[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            base64Decode[base64Chars[i]] = (byte) i;
        }
    }

    public static void initGame() {
        LevelTwoMap.init();
    }
    public static void startLoop() {
        LevelTwoMap.start();
    }
    public static synchronized void shutdown() {
        // Does nothing before start has run; after that, shutdownRequested makes later calls
        // return without destroying LevelTwoMap again.
        if (started) {
            if (shutdownRequested) {
                return;
            }
            shutdownRequested = true;
            LevelTwoMap.destroy();
        }
    }

    /**
     * Ends the MIDlet once: MazeCanvas.exitGame calls this after destroyApp, whose shutdown has
     * already ended it, and a second notifyDestroyed leaves the host on the game's last frame.
     */
    public static synchronized void exit() {
        if (!exited) {
            exited = true;
            midlet.notifyDestroyed();
        }
    }

    public static Displayable getCurrent(Display display) {
        // The display argument is ignored; the result comes only from the state that setCurrent
        // recorded.
        return displayActive ? currentDisplayable : null;
    }

    public static void setCurrent(Display display, Displayable current) {

        displayActive = true;

        // A screen is shown at once only at depth zero; at greater depths it is stored for goBack
        // without changing what is visible.
        if (depth == 0) {
            currentDisplayable = current;

            Display.getDisplay(midlet).setCurrent(current);
        } else {
            screenStack.push(current);
        }
    }

    public static void reset() {
        depth = 0;
        currentDisplayable = null;
        screenStack.removeAllElements();
    }


    public static void goBack() {
        Display display = Display.getDisplay(midlet);
        Displayable ret = null;
        // Cleared first, so with an empty stack it stays null and nothing new is shown; depth is
        // then lowered but never below zero.
        currentDisplayable = null;

        if (!screenStack.empty()) {
            ret = (Displayable) screenStack.pop();
            currentDisplayable = ret;

            if (ret instanceof Alert) {
                // an alert is shown on top of the screen stored below it
                Alert alert = (Alert) ret;
                // An Alert entry needs a screen stored beneath it, because pop on an empty Stack
                // throws EmptyStackException.
                ret = (Displayable) screenStack.pop();
                currentDisplayable = ret;
                display.setCurrent(alert, ret);
            } else {
                display.setCurrent(ret);
            }
        }

        if (depth > 0) {
            depth--;
        }
    }

    public void start() {
        if (started)
            return;
        // Set before initGame, so a second startApp, such as on resume, does not initialize the
        // map again.
        started = true;
        initGame();
        startLoop();
    }
    public void showMenu() {
        ((HorrorMaze)midlet).showScreen();
    }

    public static boolean enableFullScreen(Canvas canvas) {
        String name = System.getProperty("microedition.platform");

        // Full screen is tried on every platform except those whose name contains Nokia6600,
        // including when the property is null; any Throwable from the call gives false.
        if (name == null
                || name.indexOf("Nokia6600") == -1) {
            try {
                canvas.setFullScreenMode(true);
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }

    public static boolean openUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit before the request is
            // handled; on Sony Ericsson the MIDlet is ended in either case. Only an exception
            // gives false.
            if (midlet.platformRequest(url) || sonyEricssonPlatform) {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }
    public static void showError(String message, Throwable t) {
        Alert alert = new Alert("error", message, null,
                AlertType.ERROR);

        // FOREVER keeps the alert until the user dismisses it; because it is shown directly,
        // currentDisplayable and the stack are not updated.
        alert.setTimeout(Alert.FOREVER);

        Display display = Display.getDisplay(midlet);
        display.setCurrent(alert);
    }

    public static DataInputStream newDataStream(byte[] source, int off, int len) {
        return new DataInputStream(new ByteArrayInputStream(source, off, len));
    }

    public static final void skipFully(DataInput dis, int bytes) throws IOException {
        while (bytes > 0) {
            // Skips in chunks that fit the 32-byte buffer, so 70 bytes are read as 32, 32, then 6;
            // a count of zero or less reads nothing, and readFully throws EOFException if the
            // input ends early.
            int bytesToRead = Math.min(bytes, buffer.length);
            dis.readFully(buffer, 0, bytesToRead);
            bytes -= bytesToRead;
        }
    }
}
