import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet Start in MicroEmulator's Headless mode, once per test class (each class runs
 * in its own JVM), and drives the game's canvas as the phone would: keys through keyPressed and
 * keyReleased, results read from the canvas's own fields.
 */
public abstract class Harness {
    static MIDlet midlet;
    static Canvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Start"});
        waitFor("the MIDlet Start", () -> MIDletBridge.getCurrentMIDlet() instanceof Start
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        waitFor("the title screen", () -> label(0) != null && label(0).equals("Exit"));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int[] state() throws Exception {
        return (int[]) get(canvas, "state");
    }

    static int[] player() throws Exception {
        return ((int[][]) get(canvas, "ms"))[0];
    }

    static int[][] objects() throws Exception {
        return (int[][]) get(canvas, "ms");
    }

    /** The label of soft key 0 (left) or 1 (right), or null when none is set. */
    static String label(int slot) {
        try {
            Command c = ((Command[]) get(canvas, "softKeys"))[slot];
            return c == null ? null : c.getLabel();
        } catch (Exception e) {
            return null;
        }
    }

    static void press(int key) throws Exception {
        call(canvas, "keyPressed", key);
    }

    static void release(int key) throws Exception {
        call(canvas, "keyReleased", key);
    }

    /** Holds a key across at least two 140 ms frames. */
    static void hold(int key) throws Exception {
        press(key);
        Thread.sleep(350);
        release(key);
        Thread.sleep(150);
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int key, String what, Condition condition) throws Exception {
        press(key);
        try {
            waitFor(what, condition);
        } finally {
            release(key);
        }
    }

    static int action(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static int record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
    }
}
