import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts EMidlet headless in MicroEmulator once per JVM and waits on the game.
 */
public final class Host {

    private static RedBusGame game;

    public interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet (once) and returns its canvas when the main menu shows. */
    public static synchronized RedBusGame start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "EMidlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                    return midlet instanceof EMidlet && Display.getDisplay(midlet).getCurrent() instanceof RedBusGame;
                }
            }, 10000);
            game = (RedBusGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        atState(9);
        return game;
    }

    /** Waits until the screen state is the one given. */
    public static void atState(final int state) {
        waitFor(new Condition() {
            public boolean holds() {
                return game.screenState == state;
            }
        }, 10000);
    }

    public static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            GameCanvasBase.sleep(10);
        }
    }

    /** Presses and releases a key, as a player does. */
    public static void key(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }
}
