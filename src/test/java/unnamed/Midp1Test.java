package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import app.core.DisplayManager;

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
        boot("MIDP-1.0");
        Form form = null;
        for (int i = 0; i < 100 && form == null; i++) {
            Thread.sleep(50);
            form = (Form) DisplayManager.getCurrent(null);
        }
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
