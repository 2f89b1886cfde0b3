import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FightTest extends Harness {

    static int slotAt(int kind, int x) throws Exception {
        for (int i = 2; i < 20; i++) {
            if (objects()[i][0] == kind && objects()[i][3] == x) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void whipOpensACandleAndItsItemIsPickedUp() throws Exception {
        startStage(0);
        int[] p = player();
        scene(560, 108, 1);
        resume();
        int candle = slotAt(3, 540);
        int ammo = state()[12];
        hold(action(Canvas.FIRE));
        waitFor("the item", () -> objects()[candle][0] == 4);
        // Column 45 is not in the stage's drop table, so the candle drops a small heart.
        assertEquals(10, objects()[candle][1]);
        holdUntil(action(Canvas.LEFT), "the pickup", () -> objects()[candle][0] == 0);
        assertEquals(ammo + 1, state()[12]);
    }

    @Test
    public void itemsGivePointsAmmoHealthUpTo64AndSubWeapons() throws Exception {
        startStage(0);
        int[] p = player();
        scene(560, 108, 1);
        p[12] = 50;
        int[] kinds = {11, 9, 12, 3};
        for (int i = 0; i < kinds.length; i++) {
            int[] item = objects()[2 + i];
            item[0] = 4;
            item[1] = kinds[i];
            item[3] = 560;
            item[4] = 96;
            item[10] = 67;
            item[13] = 0;
        }
        int score = p[15];
        int ammo = state()[12];
        resume();
        waitFor("the pickups", () -> objects()[2][0] + objects()[3][0] + objects()[4][0] + objects()[5][0] == 0);
        assertEquals(score + 500, p[15]);
        assertEquals(ammo + 5, state()[12]);
        assertEquals(64, p[12]);
        assertEquals(3, objects()[1][1]);
        assertEquals(71, objects()[1][10]);
    }

    @Test
    public void whipAndThrownWeaponKillEnemiesForTheirScore() throws Exception {
        startStage(0);
        int[] p = player();
        scene(560, 108, 1);
        int near = spawn(1, 536, 96);
        resume();
        int score = p[15];
        hold(action(Canvas.FIRE));
        waitFor("the whip's kill", () -> objects()[near][2] == 7 || objects()[near][0] == 0);
        assertEquals(score + 300, p[15]);

        scene(560, 108, 0);
        objects()[1][1] = 6;
        objects()[1][10] = 73;
        int far = spawn(3, 620, 90);
        resume();
        int ammo = state()[12];
        press(Canvas.KEY_POUND);
        waitFor("the throw", () -> objects()[1][2] == 1);
        release(Canvas.KEY_POUND);
        assertEquals(ammo - 1, state()[12]);
        waitFor("the weapon's kill", () -> objects()[far][2] == 7 || objects()[far][0] == 0);
        assertEquals(score + 500, p[15]);
    }
}
