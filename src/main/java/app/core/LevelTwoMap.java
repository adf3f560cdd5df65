/*
 * Three static hooks that forward to DisplayManager: reset it, show its menu, and exit.
 */
package app.core;

public class LevelTwoMap {
    public static void init() {
        DisplayManager.reset();
    }

    public static void start() {
        DisplayManager.instance.showMenu();
    }

    public static void destroy() {
        DisplayManager.exit();
    }
}
