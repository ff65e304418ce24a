package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, and plays it through its canvas as a player would.
 * The emulator loads the game through its own class loader (which serves the game's resources), so the game's
 * classes are reached here by name, in that loader, and never through this package's own copies.
 */
final class GameHarness {

    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MIDlet midlet;
    static Object canvas;

    /** Starts the MIDlet (once per JVM) with an in-memory record store. */
    static synchronized void start() throws Exception {
        if (canvas != null) return;
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "unnamed.GameDoMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) canvas = Display.getDisplay(midlet).getCurrent();
        }
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName("unnamed." + name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(String type, String name) throws Exception {
        Field f = type(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of one of the game's classes. */
    static Object get(String type, String name) throws Exception {
        return field(type, name).get(null);
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** A field of one of the game's objects. */
    static Object member(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    static int state() throws Exception {
        return ((Integer) get("GameCanvas", "state")).intValue();
    }

    /** Calls a static method of one of the game's classes, found by name and argument count. */
    static Object call(String type, String name, Object... args) throws Exception {
        for (Method m : type(type).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    private static void key(String method, int keyCode) throws Exception {
        Method m = canvas.getClass().getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(canvas, keyCode);
    }

    /** Presses and releases a key, giving the game loop time to see both. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(250);
        key("keyReleased", keyCode);
        Thread.sleep(250);
    }

    /** Waits until the game is in the given state; false when it doesn't get there in time. */
    static boolean waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /** From start-up to the title menu: sound prompt (OK = sound on), online prompt (no), "press any key". */
    static void toTitle() throws Exception {
        start();
        if (state() == 2) return;
        if (!waitState(23, 20000)) throw new AssertionError("no sound prompt, state " + state());
        Thread.sleep(500);
        press(FIRE);
        if (!waitState(210, 20000)) throw new AssertionError("no online prompt, state " + state());
        press(RIGHT_SOFT);
        if (!waitState(4, 5000)) throw new AssertionError("no 'press any key', state " + state());
        press(FIRE);
        if (!waitState(2, 5000)) throw new AssertionError("no title menu, state " + state());
    }

    private GameHarness() {
    }
}
