import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest extends Harness {

    @Test
    public void starPausesItsSoftKeysSwitchSoundAndLeaveAndHidingPauses() throws Exception {
        startStage(0);
        pause();
        assertEquals("Sound off", label(0));
        assertEquals("Quit", label(1));
        int timer = state()[10];
        frame();
        frame();
        assertEquals(timer, state()[10]);

        hold(-6);
        assertEquals(true, call(sound(), "isPaused"));
        assertEquals("Sound on", label(0));
        assertEquals(1, record("SOUND"));
        hold(-6);
        assertEquals(false, call(sound(), "isPaused"));
        assertEquals("Sound off", label(0));

        resume();
        assertEquals("Throw", label(0));
        assertEquals("Attack", label(1));
        frame();
        frame();
        assertTrue(state()[10] < timer);

        Display display = Display.getDisplay(midlet);
        display.setCurrent(new Form(""));
        waitFor("the pause on hiding", () -> get(canvas, "paused").equals(true) && "".equals(label(0)));
        display.setCurrent(canvas);
        resume();

        pause();
        hold(-7);
        waitFor("the title", () -> state()[0] == 1 && "Exit".equals(label(0)));
        assertEquals(false, get(canvas, "paused"));
    }
}
