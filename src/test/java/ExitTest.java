/*
 * Checks that choosing Exit in the main menu sets the game's quit flag and that the host then ends
 * the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertTrue;

/** Job 13: Exit in the main menu ends the MIDlet. */
public class ExitTest extends GameDriver {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMainMenu();
        for (int n = 0; n < 4; n++) {
            press(DOWN);
        }
        // The MIDlet is checked before the key, so the later wait shows a change the key caused.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof OlimpicPanic2008);
        press(RIGHT_SOFT);
        assertTrue(game.quit);
        // The host ends the MIDlet on its own thread after the frame, so this waits outside the
        // game's frames.
        waitUntil("the host to end the MIDlet", () -> !(MIDletBridge.getCurrentMIDlet() instanceof OlimpicPanic2008));
    }
}
