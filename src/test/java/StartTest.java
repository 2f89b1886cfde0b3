/*
 * Checks what the harness leaves after start: state 1 reached, language 0 with its labels and game
 * texts loaded, an empty second soft-key label and state()[1] at least 5000.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends Harness {

    @Test
    public void startPassesTheLoadingStatesAndShowsTheTitle() throws Exception {
        // startGame waited for the title's Exit key, which is read from lang.
        assertEquals(1, state()[0]);
        assertEquals(0, get(canvas, "languageIndex"));
        assertEquals("Select", ((String[]) get(canvas, "labels"))[8]);
        assertEquals("PAUSE", ((String[]) get(canvas, "gameTexts"))[6]);
        assertEquals("", label(1));
        assertTrue(state()[1] >= 5000);
    }
}
