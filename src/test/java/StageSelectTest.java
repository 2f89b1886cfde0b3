import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StageSelectTest extends Harness {

    @Test
    public void upAndDownPickTheStageAStarConfirmsAndBackReturns() throws Exception {
        stageSelect();
        assertEquals(0, get(canvas, "lev"));
        hold(action(Canvas.UP));
        assertEquals(0, get(canvas, "lev"));
        hold(Canvas.KEY_NUM8);
        waitFor("stage 4", () -> get(canvas, "lev").equals(1));
        hold(action(Canvas.DOWN));
        assertEquals(1, get(canvas, "lev"));
        hold(-6);
        waitFor("the title", () -> state()[0] == 1 && "Exit".equals(label(0)));

        stageSelect();
        hold(Canvas.KEY_STAR);
        waitFor("stage 4", () -> state()[0] == 6);
        assertEquals(1, get(canvas, "lev"));
    }
}
