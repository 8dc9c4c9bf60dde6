/*
 * Checks that help scrolls a line at a time and stops at the top, that credits show their text,
 * and that More games asks the host for a page and then ends the game.
 */
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: help scrolls, credits show, and More games asks the host for its page, then quits. */
public class ExtrasTest extends GameDriver {

    @Test
    public void helpCreditsAndMoreGames() throws Exception {
        // The listener is called from the host's threads, so the list must allow reads while it is
        // being written.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, cause) -> messages.add(text));
        toMainMenu();
        for (int n = 0; n < 3; n++) {
            press(DOWN);
        }
        press(RIGHT_SOFT, 11);
        press(RIGHT_SOFT, 14);
        eventually(() -> {
            String first = screenText();
            // A full page holds visibleLines lines of help plus one further line of text.
            assertEquals(GameConfig.visibleLines + 1, first.split("\n").length);
            assertTrue(first.startsWith("MUEVE EL CURSOR CON LAS\n"));
        });
        press(DOWN);
        assertEquals(1, GameData.scrollLine);
        eventually(() -> assertFalse(screenText().startsWith("MUEVE")));
        press(UP);
        press(UP);
        assertEquals(0, GameData.scrollLine);
        press(LEFT_SOFT, 11);

        press(DOWN);
        press(RIGHT_SOFT, 15);
        eventually(() -> assertTrue(screenText().startsWith("CRÉDITOS. IDEA,\n")));
        press(LEFT_SOFT, 11);

        press(DOWN);
        press(RIGHT_SOFT, 12);
        // The host's request and the end of the MIDlet happen outside the frames, so these waits
        // run on this thread.
        waitUntil("the host to be asked for the page", () -> messages.toString().contains("?srcinfo="));
        waitUntil("the host to end the MIDlet", () -> !(MIDletBridge.getCurrentMIDlet() instanceof OlimpicPanic2008));
        assertTrue(game.quit);
    }
}
