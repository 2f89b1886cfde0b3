import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpTest extends Harness {

    @Test
    public void helpSwitchesToAboutAndBackReturns() throws Exception {
        chooseMenuEntry(2);
        waitFor("the help screen", () -> "Back".equals(label(0)) && "About".equals(label(1)));
        assertEquals(false, get(canvas, "showingAbout"));
        hold(-7);
        assertEquals(true, get(canvas, "showingAbout"));
        // Back on the about text returns to help, and Back on help to the menu.
        hold(-6);
        assertEquals(false, get(canvas, "showingAbout"));
        assertEquals("About", label(1));
        hold(-6);
        waitFor("the menu", () -> "Exit".equals(label(0)) && "Select".equals(label(1)));
    }
}
