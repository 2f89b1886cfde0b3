import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SoundSettingTest extends Harness {

    @Test
    public void soundIsToggledInTheMenuSavedAndReadAtTheNextStart() throws Exception {
        menu();
        hold(action(Canvas.UP));
        hold(action(Canvas.FIRE));
        waitFor("sound off", () -> call(sound(), "isPaused").equals(true));
        assertEquals(1, record("SOUND"));
        hold(action(Canvas.FIRE));
        waitFor("sound on", () -> call(sound(), "isPaused").equals(false));
        assertEquals(0, record("SOUND"));
        hold(action(Canvas.FIRE));
        waitFor("sound off", () -> call(sound(), "isPaused").equals(true));
        assertEquals(1, record("SOUND"));

        // The next start (state 0) reads the setting again.
        hold(action(Canvas.DOWN));
        hold(action(Canvas.FIRE));
        waitFor("stage select", () -> state()[0] == 2);
        call(sound(), "setPaused", false);
        state()[0] = 0;
        waitFor("the title", () -> "Exit".equals(label(0)) && "".equals(label(1)));
        assertEquals(true, call(sound(), "isPaused"));
    }
}
