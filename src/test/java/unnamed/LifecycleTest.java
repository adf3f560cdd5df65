/*
 * Boots a fresh MIDlet and checks that pauseApp lets the game thread finish within two seconds and
 * that two destroyApp calls notify the host only once.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.Test;

public class LifecycleTest {
    @Test
    public void pauseStopsTheLoopAndDestroyShutsDownOnce() throws Exception {
        MazeCanvas canvas = (MazeCanvas) boot("MIDP-2.0");
        assertTrue(canvas.thread.isAlive());
        midlet.pauseApp();
        canvas.thread.join(2000);
        assertFalse(canvas.thread.isAlive());
        midlet.destroyApp(true);
        midlet.destroyApp(true);
        assertEquals(1, destroyed());
    }
}
