import org.junit.Test;

public class ControlsTest extends Harness {

    @Test
    public void controlsOpenFromTheMenuAndBackReturns() throws Exception {
        chooseMenuEntry(1);
        waitFor("the controls screen", () -> "Back".equals(label(0)) && "".equals(label(1)));
        hold(-6);
        waitFor("the menu", () -> "Exit".equals(label(0)) && "Select".equals(label(1)));
    }
}
