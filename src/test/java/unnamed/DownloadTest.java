/*
 * Drives the title menu's third entry into a yes/no confirmation, state 10, and checks that No or
 * the back key return to the title while Yes asks the host to open a site with a referral and ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs noAndBack before yes, which ends the MIDlet both tests share.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
        // Two RIGHT presses move the menu selection from 0 to 2.
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
    }

    @Test
    public void noAndBackReturnToTitle() {
        press(Canvas.FIRE);
        assertEquals(10, game.state);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(0, game.state);
        press(Canvas.FIRE);
        key(-7);
        assertEquals(0, game.state);
        assertFalse(ended());
    }

    @Test
    public void yesAsksTheHostForTheSiteWithTheReferralThenEnds() throws Exception {
        // The confirmation opens on its first answer again, though the last test chose the second.
        press(Canvas.FIRE);
        assertEquals(0, game.confirmIndex);
        press(Canvas.FIRE);
        assertTrue(log.toString(), logged("URL: http://www.gamestudio.example/wap.php?id=j24&ref=j2me"));
        assertEquals(1, destroyed());
    }
}
