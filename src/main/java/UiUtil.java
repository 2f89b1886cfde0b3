/*
 * Draws text centred across the clip width and keeps one OK and one CANCEL soft-key command on a
 * canvas, replacing the old one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class UiUtil {
    private static Command[] softKeys = new Command[2];

    public static short drawCentered(Graphics g, String text, int y) {
        Font font = g.getFont();
        // Subtraction binds before the shift, so x is (clipWidth - textWidth) / 2; a 176 clip and
        // 100-wide text give 38, and wider text gives a negative x.
        int x = g.getClipWidth() - font.stringWidth(text) >> 1;
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        return (short) x;
    }

    public static short drawCenteredOffset(Graphics g, String text, int y, int offset) {
        Font font = g.getFont();
        int x = g.getClipWidth() - font.stringWidth(text) >> 1;
        g.drawString(text, x + offset, y, Graphics.TOP | Graphics.LEFT);
        // Returns the centred x without the offset.
        return (short) x;
    }

    public static void setSoftKey(Canvas canvas, int keyType, String text) {
        // Type 1 maps to OK and 2 to CANCEL, also used as priority; the old command in that slot
        // is removed first.
        if (keyType != 1 && keyType != 2) return;
        if (softKeys[keyType - 1] != null) canvas.removeCommand(softKeys[keyType - 1]);
        softKeys[keyType - 1] = new Command(text, keyType == 1 ? Command.OK : Command.CANCEL, keyType);
        canvas.addCommand(softKeys[keyType - 1]);
    }
}
