/*
 * Boots with only MIDP-1.0 declared, expects the not-compatible form, and fires its Exit command
 * through the emulator's bridge as the phone's soft key would, which must end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class Midp1Test {
    @Test
    public void midp1PhoneGetsNotCompatibleFormWhoseExitEndsTheMidlet() throws Exception {
        Form form = (Form) boot("MIDP-1.0");
        assertEquals("Your phone is not compatible!", ((StringItem) form.get(0)).getText());
        // the command that the phone's soft key under "Exit" fires
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Command exit = (Command) ((Vector) getCommands.invoke(form)).elementAt(0);
        assertEquals(Command.EXIT, exit.getCommandType());
        assertFalse(ended());
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(exit, form);
        assertTrue(ended());
    }
}
