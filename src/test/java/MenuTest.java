import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class MenuTest extends Harness {

    @Test
    public void anyKeyLeavesTheTitleUpAndDownWrapAndExitEndsTheMidlet() throws Exception {
        menu();
        // Up from Start wraps to the sound entry and once more reaches Help.
        hold(action(Canvas.UP));
        hold(action(Canvas.UP));
        hold(action(Canvas.FIRE));
        waitFor("help", () -> "About".equals(label(1)));
        hold(-6);
        waitFor("the menu", () -> "Select".equals(label(1)));
        // The menu keeps its entry: down from Help passes the sound entry and wraps to Start.
        hold(action(Canvas.DOWN));
        hold(action(Canvas.DOWN));
        hold(action(Canvas.FIRE));
        waitFor("stage select", () -> state()[0] == 2);
        hold(-6);
        waitFor("the title", () -> "Exit".equals(label(0)) && "".equals(label(1)));
        hold(-6);
        waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
