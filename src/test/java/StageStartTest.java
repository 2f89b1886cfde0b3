/*
 * Drives the game from stage select with FIRE into the play state, then reads the canvas and sound
 * player by reflection to check the loaded images, the player's starting values, the looping music
 * and the HUD.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StageStartTest extends Harness {

    @Test
    public void stageThreeStartsWithItsImagesPlayerMusicAndHud() throws Exception {
        long before = System.currentTimeMillis();
        stageSelect();
        hold(action(Canvas.FIRE));
        // The intro state 3 must be reached before play state 6, and the extra frame makes the
        // checks read values after at least one play frame.
        waitFor("the intro", () -> state()[0] == 3);
        waitFor("play", () -> state()[0] == 6);
        frame();

        Image[] imgs = (Image[]) get(canvas, "imgs");
        assertEquals(77, imgs.length);
        assertEquals(60, imgs[76].getWidth());
        assertEquals(120, imgs[76].getHeight());
        assertEquals(12, imgs[35].getWidth());

        int[] p = player();
        assertEquals(852, p[3]);
        assertEquals(96, p[4]);
        assertEquals(1, p[9]);
        assertEquals(744, state()[11]);

        Object sp = sound();
        assertEquals(0, get(sp, "currentIndex"));
        assertEquals(true, get(sp, "repeat"));
        // The time is taken before stage select, so this passes only if the music was started
        // during this test.
        assertTrue((Long) get(sp, "lastPlayTime") >= before);

        // HUD: score 0, 5 ammo, full health, and the timer counting down from 3000 frames.
        assertEquals(0, p[15]);
        assertEquals(5, state()[12]);
        assertEquals(64, p[12]);
        int timer = state()[10];
        assertTrue(timer <= 3000);
        // Two frames after the timer is captured, it must be lower, so the test proves a countdown
        // and not just a start at or below 3000.
        frame();
        frame();
        assertTrue(state()[10] < timer);
        assertEquals("Throw", label(0));
        assertEquals("Attack", label(1));
    }
}
