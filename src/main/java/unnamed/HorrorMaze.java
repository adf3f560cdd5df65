/*
 * A MIDlet entry point that registers itself in DisplayManager.midlet when constructed and starts
 * the shared game core through DisplayManager in startApp. showScreen builds the canvas lazily and
 * refuses MIDP-1.0 devices with an exit form. Otherwise it reads a referral string from a resource
 * and shows the canvas, while later calls show the last recorded screen again. Pausing, destroying
 * and the exit command all stop the canvas; destroying and the exit command also ask
 * DisplayManager to shut down.
 */
package unnamed;

import app.core.DisplayManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class HorrorMaze extends MIDlet implements CommandListener {

    private MazeCanvas game;

    public Display display;

    /**
     * Filled by showScreen from /r.txt one byte at a time; it stays null until the first showing
     * on a compatible device.
     */
    public static StringBuffer refParam;

    public String errorTitle;
    public String exitLabel;

    private Command exitCommand;

    private Form notCompatibleForm;

    private boolean initialized;

    public void initUi() {
        errorTitle = "Error";
        exitLabel = "Exit";

        display = Display.getDisplay(this);

        game = new MazeCanvas(display, this);
    }

    /**
     * The UI is built lazily on the first call. The first showing checks the profile, loads the
     * referral id from /r.txt and starts the game. Later calls show the saved screen again.
     */
    public void showScreen() {
        if (!initialized) {
            initialized = true;
            initUi();
        }

        // A null result means DisplayManager has not recorded any screen yet, which marks the
        // first showing.
        Displayable cur = DisplayManager.getCurrent(Display.getDisplay(this));

        // first time.
        if (cur == null) {
            String version = System.getProperty("microedition.profiles");

            // Only the exact profile string MIDP-1.0 is refused; the form's exit command leads to
            // exitGame.
            if (version.equals("MIDP-1.0")) {
                exitCommand = new Command(exitLabel, Command.EXIT, 0);

                notCompatibleForm = new Form(errorTitle);
                notCompatibleForm.append("Your phone is not compatible!");

                notCompatibleForm.addCommand(exitCommand);
                notCompatibleForm.setCommandListener(this);

                DisplayManager.setCurrent(Display.getDisplay(this), notCompatibleForm);
                return;
            }

            try {
                InputStream is = getClass().getResourceAsStream("/r.txt");

                refParam = new StringBuffer();

                byte[] b = new byte[1];
                try {
                    while (is.read(b) != -1) {
                        // Each byte is converted on its own using the default encoding, so a
                        // multi-byte character would be split.
                        refParam.append(new String(b));
                    }
                } finally {
                    is.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            // The canvas is recorded and shown before its loop starts, and full screen is
            // requested after that.
            DisplayManager.setCurrent(Display.getDisplay(this), game);
            game.start();
            game.setFullScreenMode(true);
            return;
        }


        // Only the canvas needs restarting, because pauseApp stopped it; any other screen is
        // simply shown again.
        if (cur == game) {
            game.start();
        }

        DisplayManager.setCurrent(Display.getDisplay(this), cur);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            exitGame();
        }
    }

    public final void pauseApp() {
        if (game != null) {
            game.stop();
        }
    }

    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
        DisplayManager.shutdown();
    }

    public final void exitGame() {
        game.stop();
        DisplayManager.shutdown();
    }

    public void startApp() {
        // Runs on every startApp, including resumes, and DisplayManager's started flag keeps the
        // core from starting twice.
        DisplayManager.instance.start();
    }

    public HorrorMaze() {
        DisplayManager.midlet = this;
    }
}
