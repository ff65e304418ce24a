package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, and plays it through its canvas as a player would.
 * The emulator loads the game through its own class loader (which serves the game's resources), so the game's
 * classes are reached here by name, in that loader, and never through this package's own copies.
 */
final class GameHarness {

    /**
     * Negative codes for the non-character keys, passed as they are to the display.
     */
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MIDlet midlet;
    static Object canvas;

    /** Starts the MIDlet (once per JVM) with an in-memory record store. */
    static synchronized void start() throws Exception {
        // The game starts at most once per JVM, so every test shares its state and its record
        // store.
        if (canvas != null) return;
        // A 240 × 320 device and an in-memory record store: saves last only as long as this JVM.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "unnamed.GameDoMidlet"});
        // Waits up to 20 s for the MIDlet and its first screen; on timeout canvas stays null and
        // no error is raised here.
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) canvas = Display.getDisplay(midlet).getCurrent();
        }
    }

    static Class<?> type(String name) throws Exception {
        // Initialised in the MIDlet's loader, so the statics read are the running game's.
        return Class.forName("unnamed." + name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(String type, String name) throws Exception {
        Field f = type(type).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of one of the game's classes. */
    static Object get(String type, String name) throws Exception {
        // A null receiver: static fields only.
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
        // The first declared method with that name and argument count wins; overloads of equal
        // count are not told apart and superclasses are not searched.
        for (Method m : type(type).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                // An exception thrown by the method arrives wrapped in an
                // InvocationTargetException.
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    private static void key(String method, int keyCode) throws Exception {
        // Through the emulator's own key path: a reflective call into the game's class loader fails
        // after about 15 calls, once the JDK swaps in a generated accessor that loader cannot link.
        if (MIDletBridge.getMIDletContext(midlet) == null) return; // the MIDlet has ended
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        if (method.equals("keyPressed")) display.keyPressed(keyCode);
        else display.keyReleased(keyCode);
    }

    /** Presses and releases a key, giving the game loop time to see both. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        // 250 ms after each edge, so one press costs half a second.
        Thread.sleep(250);
        key("keyReleased", keyCode);
        Thread.sleep(250);
    }

    /** Waits until the game is in the given state; false when it doesn't get there in time. */
    static boolean waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The state is read before the deadline, so a state already reached returns true even with
        // no time to wait.
        while (state() != state) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /** From start-up to the title menu: sound prompt (OK = sound on), online prompt (no), "press any key". */
    static void toTitle() throws Exception {
        start();
        // A later test finds the title already up and skips the prompts.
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

    /** Holds a key down, or lets it go. */
    static void keyDown(int keyCode) throws Exception {
        key("keyPressed", keyCode);
    }

    static void keyUp(int keyCode) throws Exception {
        key("keyReleased", keyCode);
    }

    /**
     * Calls a method of one of the game's classes (static when target is null) through a method handle:
     * plain reflective calls into the MIDlet's class loader fail after about 15 calls of one method.
     */
    static Object invoke(Object target, String type, String name, Object... args) throws Exception {
        // Starts at the target's class, or at the named type for a static call, and walks up
        // through superclasses.
        for (Class<?> c = target != null ? target.getClass() : type(type); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // setAccessible first, so private methods can be unreflected.
                    java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
                    try {
                        return (target != null ? h.bindTo(target) : h).invokeWithArguments(args);
                    } catch (Exception e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new Exception(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    /** A field of one of the game's objects, declared in its class or a superclass. */
    static Object fieldOf(Object object, String name) throws Exception {
        return inherited(object, name).get(object);
    }

    static void setField(Object object, String name, Object value) throws Exception {
        inherited(object, name).set(object, value);
    }

    private static Field inherited(Object object, String name) throws Exception {
        // The nearest declaration wins: a field redeclared in a subclass hides the superclass's.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits until a condition holds; false when it doesn't in time. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // One true check is enough, even past the deadline's start.
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * From start-up into the first half of a new game's match: title "new game", loading (state 9), the
     * opening script, the pre-match menu (state 900) "start" and its confirm, then the court (state 8).
     */
    static void toMatch() throws Exception {
        toTitle();
        press(FIRE);
        if (!waitState(9, 5000)) throw new AssertionError("no loading, state " + state());
        if (!waitState(900, 30000)) throw new AssertionError("no pre-match menu, state " + state());
        startHalf();
    }

    /** On the court at a half's start: through the opening script's dialogs (state 21) until the tossed ball falls, then FIRE. */
    static boolean tipOff() throws Exception {
        Object ball = get("SceneManager", "ball");
        boolean falling = waitFor(() -> {
            // Dialogs in state 21 are answered with FIRE while waiting; each press spends half a
            // second of the 15 s.
            if (state() == 21) press(FIRE);
            // On court, SpritePair in state 4, and the ball's vertical speed no longer negative.
            return state() == 8 && ((Integer) get("SpritePair", "state")).intValue() == 4
                    && ((Integer) fieldOf(ball, "velY")).intValue() >= 0;
        }, 15000);
        // FIRE only once the ball was seen falling; on timeout nothing is pressed and false is
        // returned.
        if (falling) press(FIRE);
        return falling;
    }

    /** In the pre-match / half-time menu (state 900): "start", then "yes" in its confirm, to the court (state 8). */
    static void startHalf() throws Exception {
        // The first FIRE may be taken by the screen's opening, so FIRE is pressed up to 20 times
        // until the confirm is open.
        for (int i = 0; i < 20 && !((Boolean) get("GameScene", "promptOpen")).booleanValue(); i++) {
            press(FIRE);
        }
        for (int i = 0; i < 100 && !((Boolean) get("GameScene", "promptReady")).booleanValue(); i++) {
            Thread.sleep(50); // the confirm box opens
        }
        // This FIRE is "yes" in the confirm.
        press(FIRE);
        if (!waitState(8, 10000)) throw new AssertionError("no match, state " + state());
    }

    private GameHarness() {
    }
}
