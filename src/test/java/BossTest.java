import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BossTest extends Harness {

    static int[] bosses(int subKind) throws Exception {
        int[] found = new int[2];
        int n = 0;
        for (int i = 2; i < 20; i++) {
            if (objects()[i][0] == 5 && objects()[i][1] == subKind) {
                found[n++] = i;
            } else if (objects()[i][0] == 5) {
                objects()[i][0] = 0;
            }
        }
        return found;
    }

    @Test
    public void bossesLockTheCameraAndEndTheStagesUpToTheEndingAndTheHighScore() throws Exception {
        startStage(0);
        int[] p = player();
        pause();
        int[] b = bosses(18);
        place(66, 108, 1);
        p[14] = 500;
        resume();
        holdUntil(action(Canvas.LEFT), "the camera lock", () -> state()[8] == 1);
        assertEquals(0, state()[11]);
        assertEquals(3, get(sound(), "currentIndex"));
        waitFor("the bosses", () -> objects()[b[0]][2] == 8 && objects()[b[1]][2] == 8);

        // Two bosses with one hit left each, in the whip's reach.
        pause();
        bosses(18);
        place(60, 108, 1);
        for (int i = 0; i < 2; i++) {
            objects()[b[i]][12] = 8;
            objects()[b[i]][3] = 30 + 10 * i;
            objects()[b[i]][4] = 84;
        }
        int score = p[15];
        resume();
        hold(action(Canvas.FIRE));
        waitFor("the stage end", () -> p[13] > 2);
        assertEquals(score + 8000, p[15]);
        assertEquals(56, state()[15]);
        int bonus = state()[10] + state()[12] * 100;
        waitFor("stage 4", () -> get(canvas, "lev").equals(1));
        assertEquals(score + 8000 + bonus, p[15]);
        waitFor("play", () -> state()[0] == 6);
        assertEquals(120, ((Image[]) get(canvas, "imgs")).length);
        assertEquals(4, get(sound(), "currentIndex"));

        // Stage 4's boss waits at the right end of map part 2.
        pause();
        state()[9] = 1;
        p[2] = 1;
        state()[0] = 5;
        waitFor("part 2", () -> state()[0] == 6 && state()[9] == 2);
        int boss = bosses(17)[0];
        place(800, 108, 0);
        p[14] = 500;
        resume();
        waitFor("the camera lock", () -> state()[8] == 1);
        waitFor("the boss", () -> objects()[boss][2] == 8);
        pause();
        bosses(17);
        place(800, 108, 0);
        objects()[boss][12] = 8;
        objects()[boss][3] = 820;
        objects()[boss][4] = 72;
        resume();
        hold(action(Canvas.FIRE));
        waitFor("the ending", () -> state()[0] == 67);
        int total = p[15];
        waitFor("the title", () -> "Exit".equals(label(0)));
        assertEquals(total, state()[1]);
        assertEquals(total, record("HISCORE"));
    }
}
