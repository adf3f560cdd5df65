/*
 * Boots the game and checks that the left soft key on the title ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.Test;

public class SoftKeyExitTest {
    @Test
    public void leftSoftKeyEndsTheMidlet() throws Exception {
        start();
        assertFalse(ended());
        key(game.softKeyLeft);
        assertTrue(ended());
    }
}
