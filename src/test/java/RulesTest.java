import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules that the jobs rest on, on a canvas of its own beside the running game. */
public class RulesTest extends Harness {

    static Canvas newCanvas() throws Exception {
        return (Canvas) canvas.getClass().getConstructor(MIDlet.class).newInstance(midlet);
    }

    static int tileAt(Canvas c, int x, int y) throws Exception {
        return (Integer) call(c, "tileAt", x, y);
    }

    @Test
    public void tileAtDecodesNibblesOfTheCurrentMapPartAndIsMinusOneOutside() throws Exception {
        Canvas c = newCanvas();
        int[][] part0 = new int[10][9];
        int[][] part2 = new int[10][9];
        part0[2][1] = 0x1234567F;
        part2[9][8] = 0x00000002;
        set(c, "mapPart0", part0);
        set(c, "mapPart1", new int[10][9]);
        set(c, "mapPart2", part2);
        assertEquals(1, tileAt(c, 100, 30));
        assertEquals(3, tileAt(c, 120, 35));
        assertEquals(15, tileAt(c, 191, 24));
        assertEquals(0, tileAt(c, 192, 24));
        assertEquals(-1, tileAt(c, 864, 0));
        assertEquals(-1, tileAt(c, -1, 0));
        assertEquals(-1, tileAt(c, 0, 120));
        assertEquals(-1, tileAt(c, 0, -1));
        ((int[]) get(c, "state"))[9] = 2;
        assertEquals(2, tileAt(c, 863, 119));
        assertEquals(0, tileAt(c, 100, 30));
    }

    @Test
    public void overlapsCountsTouchingEdges() throws Exception {
        Canvas c = newCanvas();
        assertEquals(1, call(c, "overlaps", 0, 0, 12, 0, 12, 12, 12, 12));
        assertEquals(-1, call(c, "overlaps", 0, 0, 13, 0, 12, 12, 12, 12));
        assertEquals(1, call(c, "overlaps", 0, 0, 0, 12, 12, 12, 1, 1));
        assertEquals(1, call(c, "overlaps", 12, 12, 0, 0, 1, 1, 12, 12));
        assertEquals(-1, call(c, "overlaps", 12, 13, 0, 0, 1, 1, 12, 12));
        assertEquals(-1, call(c, "overlaps", 12, 0, 0, 0, 12, 12, 11, 12));
    }

    @Test
    public void spawnSpriteTakesTheFirstFreeSlotDropsFromTheTableAndFailsWhenFull() throws Exception {
        Canvas c = newCanvas();
        int[][] ms = (int[][]) get(c, "ms");
        ms[0][0] = 1;
        ms[1][0] = 2;
        set(c, "items", new int[][] {{7, 33, 37, 50}, {12, 9, 12, 11}});
        assertEquals(2, call(c, "spawnSprite", 1, 10, 20));
        assertArrayEquals(new int[] {5, 13, 1, 10, 20, 12, 12, 0, 0, 0, 42, 0, 8, 0, 0, 300}, ms[2]);
        assertEquals(3, call(c, "spawnSprite", 0, 33 * 12, 0));
        assertEquals(3, ms[3][0]);
        assertEquals(9, ms[3][13]);
        assertEquals(4, call(c, "spawnSprite", 0, 34 * 12, 0));
        assertEquals(10, ms[4][13]);
        ms[2][0] = 0;
        assertEquals(2, call(c, "spawnSprite", 7, 0, 0));
        for (int i = 5; i < 20; i++) {
            ms[i][0] = 5;
        }
        assertEquals(-1, call(c, "spawnSprite", 1, 0, 0));
        ms[19][0] = 0;
        set(c, "lev", 2);
        assertEquals(-1, call(c, "spawnSprite", 1, 0, 0));
    }

    @Test
    public void persistIntRoundTripsTwoBytesAndDefaultsWithoutARecord() throws Exception {
        Canvas c = newCanvas();
        call(c, "persistInt", false, "RULES", 5000);
        assertEquals(5000, record("RULES"));
        assertEquals(5000, call(c, "persistInt", true, "RULES", 0));
        call(c, "persistInt", false, "RULES", 70000);
        assertEquals(70000 & 0xFFFF, call(c, "persistInt", true, "RULES", 0));
        assertEquals(42, call(c, "persistInt", true, "NO RECORD", 42));
    }

    static LanguageReader reader(String text) throws Exception {
        LanguageReader r = new LanguageReader();
        set(r, "reader", new InputStreamReader(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))));
        return r;
    }

    @Test(timeout = 10000)
    public void languageReaderSkipsCommentsEscapesHashesAndSplitsBlocks() throws Exception {
        LanguageReader r = reader("# a comment\r\nIT\r\n\r\n##1\r\nsecond\r\n\r\n\r\nlast\r\n");
        assertEquals(2, r.findLanguageIndex());
        assertArrayEquals(new String[] {"#1", "second"}, r.readEntries());
        assertArrayEquals(new String[] {"last"}, r.readEntries());
        assertNull(r.readEntries());
        assertEquals(-1, reader("PL\r\n").findLanguageIndex());

        // The stream may end with no line end, on an entry or on a comment.
        LanguageReader unended = reader("IT\r\n\r\none\r\nlast");
        assertEquals(2, unended.findLanguageIndex());
        assertArrayEquals(new String[] {"one", "last"}, unended.readEntries());
        assertEquals(2, reader("IT\r\n# a comment").findLanguageIndex());
    }

    @Test
    public void uiUtilCentresInTheClipAndASoftKeyReplacesTheOneInItsSlot() throws Exception {
        Graphics g = Image.createImage(176, 20).getGraphics();
        Font font = g.getFont();
        int x = (176 - font.stringWidth("PAUSE")) >> 1;
        assertEquals(x, UiUtil.drawCentered(g, "PAUSE", 0));
        assertEquals(x, UiUtil.drawCenteredOffset(g, "PAUSE", 0, 10));

        Canvas c = newCanvas();
        UiUtil.setSoftKey(c, 2, "one");
        UiUtil.setSoftKey(c, 2, "two");
        assertEquals("two", label(1));
        UiUtil.setSoftKey(c, 3, "none");
        assertEquals("two", label(1));
    }
}
