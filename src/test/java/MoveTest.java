import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoveTest extends Harness {

    @Test
    public void stageThreeWalkFallDuckJumpAndStairsBetweenMapParts() throws Exception {
        startStage(0);
        pause();
        clearEnemies();
        resume();
        int[] p = player();

        // Walking left off the starting ledge falls one row onto the ground.
        press(action(Canvas.LEFT));
        waitFor("walking", () -> p[2] == 1 && p[3] < 852);
        waitFor("the fall", () -> p[2] == 5);
        waitFor("the landing", () -> p[4] == 108 && p[2] != 5);
        release(action(Canvas.LEFT));

        holdUntil(action(Canvas.DOWN), "ducking", () -> p[2] == 2);
        waitFor("standing", () -> p[2] == 0);

        holdUntil(action(Canvas.UP), "the jump", () -> p[2] == 5 && p[4] < 108);
        waitFor("the landing", () -> p[2] == 0 && p[4] == 108);

        // Up at the foot of the stairs of part 0 climbs them and out of the top into part 1.
        pause();
        place(402, 48, 0);
        resume();
        holdUntil(action(Canvas.UP), "the climb", () -> p[2] == 3 && p[4] < 48);
        holdUntil(action(Canvas.UP), "part 1", () -> state()[9] == 1 && state()[0] == 6);
        assertTrue(p[3] <= 51 && p[3] >= 45 && p[4] <= 117 && p[4] >= 111);

        // Down on the stairs turns round, and going down off the bottom leads back to part 0.
        holdUntil(action(Canvas.DOWN), "part 0", () -> state()[9] == 0 && state()[0] == 6);
        assertTrue(p[3] >= 357 && p[3] <= 363 && p[4] >= 3 && p[4] <= 9);
    }

    @Test
    public void stageFourClimbingOutAndRidingAPlatform() throws Exception {
        startStage(1);
        int[] p = player();
        scene(810, 24, 0);
        p[14] = 300;
        resume();
        holdUntil(action(Canvas.UP), "part 1", () -> state()[9] == 1 && state()[0] == 6);
        assertEquals(30, p[3]);
        assertEquals(108, p[4]);

        // In part 0, a player standing on a moving platform is carried along with it.
        pause();
        state()[9] = 0;
        p[2] = 0;
        state()[0] = 5;
        waitFor("part 0", () -> state()[0] == 6);
        clearEnemies();
        place(state()[19] + 3, 101, 0);
        p[14] = 300;
        resume();
        frame();
        frame();
        int x = p[3];
        for (int i = 0; i < 6; i++) {
            frame();
        }
        assertEquals(1, state()[17]);
        assertEquals(101, p[4]);
        assertTrue(p[3] != x);
        assertTrue(Math.abs(p[3] - state()[19] - 3) <= 3);
    }
}
