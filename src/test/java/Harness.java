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
        return objects()[0];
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

    /** Waits until the game loop has started a new frame. */
    static void frame() throws Exception {
        state()[6] = 1;
        waitFor("a frame", () -> state()[6] == 0);
    }

    /** From the title screen, any key opens the menu. */
    static void menu() throws Exception {
        waitFor("the menu", () -> {
            hold(Canvas.KEY_NUM0);
            return "Select".equals(label(1));
        });
    }

    /** From the title screen, opens the menu and chooses the entry that many steps below Start. */
    static void chooseMenuEntry(int steps) throws Exception {
        menu();
        for (int i = 0; i < steps; i++) {
            hold(action(Canvas.DOWN));
        }
        hold(action(Canvas.FIRE));
    }

    static void stageSelect() throws Exception {
        chooseMenuEntry(0);
        waitFor("stage select", () -> state()[0] == 2);
    }

    /** From the title screen, through the menu and stage select into play of stage 3 (0) or 4 (1). */
    static void startStage(int lev) throws Exception {
        if (state()[0] == 6) {
            pause();
            hold(-7);
            waitFor("the title", () -> "Exit".equals(label(0)));
        }
        stageSelect();
        if (lev == 1) {
            hold(action(Canvas.DOWN));
        }
        hold(action(Canvas.FIRE));
        waitFor("play", () -> state()[0] == 6 && get(canvas, "lev").equals(lev));
        frame();
    }

    /** '*' during play: after it, no game state advances until resume. */
    static void pause() throws Exception {
        hold(Canvas.KEY_STAR);
        waitFor("the pause", () -> get(canvas, "paused").equals(true));
        frame();
    }

    static void resume() throws Exception {
        hold(Canvas.KEY_STAR);
        waitFor("the end of the pause", () -> get(canvas, "paused").equals(false));
    }

    /** Frees every enemy slot, so that nothing hurts the player while a test sets a scene. */
    static void clearEnemies() throws Exception {
        for (int i = 2; i < 20; i++) {
            if (objects()[i][0] == 5) {
                objects()[i][0] = 0;
            }
        }
    }

    /** Puts the player at (x, y), standing and facing right (0) or left (1), and the camera on it. */
    static void place(int x, int y, int facing) throws Exception {
        int[] p = player();
        p[3] = x;
        p[4] = y;
        p[9] = facing;
        p[2] = 0;
        p[7] = 0;
        p[8] = 0;
        state()[11] = Math.max(0, Math.min(744, x - 54));
    }

    /** Pauses the game, frees the enemy slots and puts the player at (x, y): a scene to set up. */
    static void scene(int x, int y, int facing) throws Exception {
        pause();
        clearEnemies();
        place(x, y, facing);
    }

    static int spawn(int row, int x, int y) throws Exception {
        return (Integer) call(canvas, "spawnSprite", row, x, y);
    }

    static Object sound() throws Exception {
        return get(canvas, "sp");
    }

    static int record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
    }
}
