import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: Exit in the main menu ends the MIDlet. */
public class ExitTest extends GameDriver {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMainMenu();
        for (int n = 0; n < 4; n++) {
            press(DOWN);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof OlimpicPanic2008);
        press(RIGHT_SOFT);
        Thread.sleep(300);
        assertTrue(game.quit);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof OlimpicPanic2008);
    }
}
