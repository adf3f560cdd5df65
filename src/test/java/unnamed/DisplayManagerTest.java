/*
 * Checks DisplayManager's screen handling, alerts, URL requests, full-screen check, stream
 * skipping and base64 tables against one MIDlet booted in the headless host. Screen tests compare
 * what DisplayManager records through getCurrent with what the phone's Display really shows,
 * polling the Display because it lags behind. The goBack test ends with DisplayManager.reset and
 * the full-screen test restores the platform property in a finally block, so neither leaves shared
 * state behind for later tests.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import app.core.DisplayManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Field;
import java.util.EmptyStackException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class DisplayManagerTest {
    /**
     * Boots the game once for every test in the class, so all of them share one MIDlet and
     * DisplayManager's static state.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /** The phone shows a screen a moment after it is set. */
    static Displayable shown(Displayable expected) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // Polls up to 100 times at 20 ms, about two seconds, and returns whatever is current even
        // on timeout, so a failing assertSame names the screen actually shown.
        for (int i = 0; i < 100 && display.getCurrent() != expected; i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }

    /**
     * With depth 0 a screen goes straight to the display; with depth 1 the screens are queued and
     * goBack shows the top of the queue while getCurrent reports the one beneath it.
     */
    @Test
    public void goBackShowsAnAlertOverTheScreenQueuedBelowIt() throws Exception {
        Display display = Display.getDisplay(midlet);
        Form first = new Form("first");
        Form below = new Form("below");
        Alert alert = new Alert("alert");
        // Clears any screen recorded by earlier tests, so getCurrent starts at null.
        DisplayManager.reset();
        assertNull(DisplayManager.getCurrent(display));
        DisplayManager.setCurrent(display, first);
        assertSame(first, DisplayManager.getCurrent(display));
        assertSame(first, shown(first));
        // back with nothing queued: the next screen is still shown at once
        DisplayManager.goBack();
        assertNull(DisplayManager.getCurrent(display));
        DisplayManager.setCurrent(display, below);
        assertSame(below, DisplayManager.getCurrent(display));
        assertSame(below, shown(below));
        // one level deep (no code in the game sets depth): screens are queued, not shown
        Field depth = DisplayManager.class.getDeclaredField("depth");
        depth.setAccessible(true);
        depth.setInt(null, 1);
        DisplayManager.setCurrent(display, first);
        DisplayManager.setCurrent(display, alert);
        assertSame(below, shown(below));
        // goBack puts alert, the last screen queued, on the display, while getCurrent now reports
        // first, the screen queued before it.
        DisplayManager.goBack();
        assertSame(first, DisplayManager.getCurrent(display));
        assertSame(alert, shown(alert));
        // Depth is set afresh so this case does not depend on the value goBack left; a lone alert
        // has nothing under it, so goBack throws EmptyStackException.
        depth.setInt(null, 1);
        DisplayManager.setCurrent(display, alert);
        try {
            DisplayManager.goBack();
            fail("an alert with no screen below it");
        } catch (EmptyStackException expected) {
        }
        // Leaves no queued screens for later tests in the class.
        DisplayManager.reset();
    }

    /**
     * showError must put an alert on the phone's display without changing the screen
     * DisplayManager records; the ERROR type and FOREVER timeout keep it up until the user
     * dismisses it.
     */
    @Test
    public void showErrorPutsUpAnAlertUntilDismissed() throws Exception {
        Displayable current = DisplayManager.getCurrent(null);
        DisplayManager.showError("broken", null);
        Alert alert = null;
        // Polls about two seconds for an Alert whose text is the message, ignoring any other
        // screen shown meanwhile.
        for (int i = 0; i < 100 && alert == null; i++) {
            Thread.sleep(20);
            Displayable shown = Display.getDisplay(midlet).getCurrent();
            alert = shown instanceof Alert && "broken".equals(((Alert) shown).getString()) ? (Alert) shown : null;
        }
        assertSame(AlertType.ERROR, alert.getType());
        assertEquals(Alert.FOREVER, alert.getTimeout());
        assertSame(current, DisplayManager.getCurrent(null));
    }

    /**
     * openUrl returns true, the host logs the requested URL, and no notifyDestroyed follows, so
     * the MIDlet keeps running after the request.
     */
    @Test
    public void openUrlAsksTheHostAndKeepsTheMidletRunning() throws Exception {
        assertTrue(DisplayManager.openUrl("http://localhost/x"));
        assertTrue(log.toString(), logged("URL: http://localhost/x"));
        assertFalse(ended());
    }

    /**
     * enableFullScreen returns true on the emulator's default platform string and false when
     * microedition.platform names that one handset.
     */
    @Test
    public void fullScreenIsNotTriedOnNokia6600() {
        assertTrue(DisplayManager.enableFullScreen(game));
        System.setProperty("microedition.platform", "Nokia6600/1.0");
        try {
            assertFalse(DisplayManager.enableFullScreen(game));
        } finally {
            // Puts back the value GameHost.boot set, since later tests read the same system
            // property.
            System.setProperty("microedition.platform", "MicroEmulator");
        }
    }

    @Test
    public void skipFullyReadsInChunksAndThrowsWhenTheInputEndsEarly() throws Exception {
        // Each byte holds its own index, so every readByte reports the absolute offset reached.
        byte[] bytes = new byte[110];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        // The stream covers bytes 10 to 109, 100 in all.
        DataInputStream in = DisplayManager.newDataStream(bytes, 10, 100);
        // Zero and negative counts skip nothing: the next read still gives the first byte, 10.
        DisplayManager.skipFully(in, 0);
        DisplayManager.skipFully(in, -5);
        assertEquals(10, in.readByte());
        // After that read the stream stands at 11; skipping 70 lands on 81.
        DisplayManager.skipFully(in, 70);
        assertEquals(81, in.readByte());
        try {
            // 72 of the 100 bytes are consumed (1 + 70 + 1), so asking for 29 with 28 left must
            // end in EOFException rather than a short skip.
            DisplayManager.skipFully(in, 29);
            fail("only 28 bytes were left");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void base64TablesAreEachOthersReverse() {
        // Spot checks the start of each block of the standard base64 alphabet: uppercase at 0,
        // lowercase at 26, digits at 52, and '/' last at 63.
        assertEquals('A', DisplayManager.base64Chars[0]);
        assertEquals('a', DisplayManager.base64Chars[26]);
        assertEquals('0', DisplayManager.base64Chars[52]);
        assertEquals('/', DisplayManager.base64Chars[63]);
        // base64Decode is indexed by character and must give back each index; padding '=' and a
        // space lie outside the alphabet and map to -1.
        for (int i = 0; i < 64; i++) {
            assertEquals(i, DisplayManager.base64Decode[DisplayManager.base64Chars[i]]);
        }
        assertEquals(-1, DisplayManager.base64Decode['=']);
        assertEquals(-1, DisplayManager.base64Decode[' ']);
    }
}
