import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MusicTest extends Harness {

    static long lastPlay() throws Exception {
        return (Long) get(sound(), "lastPlayTime");
    }

    /** Moves the last start of the current sound back by the given time. */
    static void age(long millis) throws Exception {
        set(sound(), "lastPlayTime", System.currentTimeMillis() - millis);
    }

    @Test
    public void musicRepeatsAfterItsDelayJinglesPlayOnceAndNothingPlaysPausedOrAfterReset() throws Exception {
        startStage(0);
        Object sp = sound();
        assertEquals(0, get(sp, "currentIndex"));
        long first = lastPlay();
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertEquals(first, lastPlay());
        age(7001);
        long aged = lastPlay();
        frame();
        frame();
        assertTrue(lastPlay() > aged + 6000);

        // The death jingle plays once.
        pause();
        clearEnemies();
        state()[10] = 1;
        resume();
        waitFor("the jingle", () -> get(sp, "currentIndex").equals(1));
        age(9000);
        aged = lastPlay();
        frame();
        frame();
        assertEquals(aged, lastPlay());
        waitFor("the stage music again", () -> get(sp, "currentIndex").equals(0) && state()[0] == 6);

        // With the sound switched off, nothing plays however long ago the music started.
        pause();
        hold(-6);
        age(20000);
        aged = lastPlay();
        resume();
        frame();
        frame();
        assertEquals(aged, lastPlay());
        pause();
        hold(-6);
        assertTrue(lastPlay() > aged);

        // Leaving for the title resets the player: nothing is left to repeat.
        hold(-7);
        waitFor("the title", () -> "Exit".equals(label(0)));
        assertEquals(-1, get(sp, "currentIndex"));
        age(20000);
        aged = lastPlay();
        call(sp, "updateRepeat");
        call(sp, "resume");
        assertEquals(aged, lastPlay());
    }
}
