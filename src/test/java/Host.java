import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts EMidlet headless in MicroEmulator (once per JVM, so each test class runs in
 * a JVM of its own) and plays the canvas through its own key and pointer handlers.
 */
public final class Host {

    /**
     * The canvas under test; restart replaces it.
     */
    static RedBusGame game;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet once and returns its canvas once the main menu is painted. */
    public static synchronized RedBusGame start() {
        if (game == null) {
            // The system class loader lets the test cast to the MIDlet's own RedBusGame class. The
            // 240x320 screen is what the tap coordinates in the tests assume.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "EMidlet"});
            waitFor(() -> current() instanceof RedBusGame);
            game = (RedBusGame) current();
        }
        // Waits on every call, not only the first, so callers get the menu back after leaving a
        // screen.
        waitFor(() -> game.screenState == 9 && game.screenStep == 1);
        return game;
    }

    /** Makes a new canvas of the running MIDlet current, as a restart does, and waits for its menu. */
    public static RedBusGame restart() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Same MIDlet with a new canvas, so the stores are read afresh.
        game = new RedBusGame((EMidlet) midlet);
        Display.getDisplay(midlet).setCurrent(game);
        // The MIDlet is not launched again, since game is no longer null.
        return start();
    }

    static Object current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Null until EMidlet runs, so waitFor can poll before the launch.
        return midlet instanceof EMidlet ? Display.getDisplay(midlet).getCurrent() : null;
    }

    /** Starts a new game from the main menu, as a tap on its row does. */
    public static RedBusGame newGame() {
        start();
        tap(20, menuTop() + rowHeight() + 2);
        // Waits until play is under way, with busSpeed above 10.
        waitFor(() -> game.screenState == 2 && (Integer) get(game, "busSpeed") > 10);
        return game;
    }

    /** Takes the traffic off the road, so that no car meets the bus. */
    public static void clearRoad(RedBusGame game) throws Exception {
        for (int lane = 0; lane < 3; lane++) {
            set(game, "lane" + lane + "Active", false);
        }
    }

    /** The records of a store, read through the game's own helper. */
    public static Vector records(String store) {
        RecordStoreUtil util = new RecordStoreUtil();
        util.open(store);
        Vector records = util.readRecords();
        util.close();
        return records;
    }

    static int rowHeight() {
        // Each menu row is the title font's height plus 8 pixels.
        return game.titleFont.getHeight() + 8;
    }

    /** The top of menu row 0, Continue. */
    static int menuTop() {
        // Seven rows stacked up from the bottom edge: with a 20-pixel font, rows are 28 pixels and
        // the top is 320 - 196 = 124.
        return game.getHeight() - 7 * rowHeight();
    }

    public static void waitFor(Condition condition) {
        // Gives up after 15 s and polls every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key. */
    public static void key(int keyCode) {
        // Calls the handlers directly on the test thread, not through the emulator's event queue.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    /** Paints the current screen into an image and returns its colours. */
    public static int[] screen() {
        int width = game.getWidth();
        int height = game.getHeight();
        Image image = Image.createImage(width, height);
        // paint is called directly, so the image shows the state at this moment.
        game.paint(image.getGraphics());
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    /** The colour at x, y of the current screen. */
    public static int pixel(int x, int y) {
        // Row-major index; alpha is dropped.
        return screen()[y * game.getWidth() + x] & 0xFFFFFF;
    }

    /** Reads a field the game keeps to itself. */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    /** Sets a field the game keeps to itself, to put a game in a given state. */
    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField sees only one class, so walk up through the superclasses.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Needed to read and write private fields.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
