import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HurtTest extends Harness {

    /** Waits for the death, then for the stage to restart with the player at its start. */
    static void dieAndRestart() throws Exception {
        int[] p = player();
        waitFor("the death", () -> p[2] == 7);
        waitFor("the restart", () -> p[2] != 7 && p[3] == 852 && p[12] == 64 && state()[0] == 6);
        assertTrue(state()[10] > 2990);
        assertEquals(0, p[15]);
    }

    @Test
    public void contactCostsEightHealthAndKnocksThePlayerBack() throws Exception {
        startStage(0);
        int[] p = player();
        scene(560, 108, 1);
        spawn(2, 560, 84);
        resume();
        waitFor("the knock-back", () -> p[2] == 6 && p[4] < 108);
        assertEquals(56, p[12]);
        assertTrue(p[14] > 0);
    }

    @Test
    public void noHealthTimerAtZeroOrAFallBelowTheMapRestartTheStage() throws Exception {
        startStage(0);
        int[] p = player();
        scene(560, 108, 1);
        p[12] = 8;
        p[14] = -1;
        p[15] = 700;
        spawn(2, 560, 84);
        resume();
        dieAndRestart();

        scene(560, 108, 1);
        state()[10] = 1;
        resume();
        dieAndRestart();

        scene(230, 108, 1);
        p[2] = 5;
        resume();
        dieAndRestart();
    }
}
