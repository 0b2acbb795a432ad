/*
 * Runs the game in MicroEmulator's headless mode on a daemon thread and gives the tests one shared
 * handle on it. start launches it once per JVM. press, release, hold and tap send key codes
 * through the MIDlet's display access, and get, set, num and call reach the game's private fields
 * and methods by reflection. Every member is static, so all test classes in the JVM share one
 * MIDlet and one game object. waitFor polls a condition every 20 ms and fails with an
 * AssertionError once its time is up.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game as MicroEmulator runs it (headless): keys through the display, state read from the game's fields. */
public class Phone {

    /**
     * Raw key codes the emulator's display takes; KeyState.toIndex in RulesTest maps -1 to -5 to
     * slots 10 to 14 and -7 to 15.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MIDlet midlet;
    static Object game;

    /** Starts the MIDlet CowBandits once in this JVM and waits for its main menu. */
    static synchronized Object start() {
        // start is synchronized and checks game for null, so only the first caller starts the
        // emulator and later callers get the same game.
        if (game == null) {
            // The in-memory record store keeps saved progress from outliving the JVM; the thread
            // is a daemon so it does not keep the JVM running once the tests end.
            Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "CowBandits"}));
            host.setDaemon(true);
            host.start();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CowBandits"), 20000);
            midlet = MIDletBridge.getCurrentMIDlet();
            // The MIDlet's game field is filled in after the MIDlet becomes current, so a second
            // wait of up to 10 s follows.
            waitFor(() -> get(midlet, "game") != null, 10000);
            game = get(midlet, "game");
        }
        return game;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // A condition that is already true returns at once; the AssertionError fails a test just
        // as a broken assert would.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    }

    /** Holds a key for the frames given (50 ms each), then waits until the game takes keys again. */
    static void hold(int key, int frames) {
        press(key);
        sleep(50L * frames);
        release(key);
        // After release, this waits up to 2 s for delayTimer to reach 0, then 60 ms more, so the
        // next key is not sent too early. A tap is therefore a 100 ms press plus that wait.
        waitFor(() -> (Integer) get(game, "delayTimer") == 0, 2000);
        sleep(60);
    }

    static void tap(int key) {
        hold(key, 2);
    }

    static int state() {
        return (Integer) get(game, "screenState");
    }

    static void waitState(int state) {
        waitFor(() -> state() == state, 15000);
    }

    static Field field(Class<?> type, String name) {
        // getDeclaredField sees only one class, so the walk goes up through the superclasses.
        // setAccessible opens private fields. An unknown name throws IllegalArgumentException
        // carrying that name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null instance.
            return target instanceof Class ? field((Class<?>) target, name).get(null) : field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object target, String name) {
        // Any Number widens to int, the byte cursors included.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = target instanceof Class ? field((Class<?>) target, name) : field(target.getClass(), name);
            f.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the game's method of that name and number of arguments. */
    static Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getMethods lists public methods only, inherited ones included. The first match on name
        // and argument count wins. invoke unboxes the arguments, which is why callers cast to byte
        // where a byte parameter is expected.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (ReflectiveOperationException e) {
                    // The exception the game's method threw is passed on rather than the
                    // reflective wrapper.
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A class of the game, as the MIDlet's class loader holds it. */
    static Class<?> type(String name) {
        try {
            // Loading through the MIDlet's class loader returns the Class that the running game's
            // objects belong to.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Object element(Object array, int index) {
        // Works on arrays of any element type, boxing primitive elements.
        return java.lang.reflect.Array.get(array, index);
    }
}
