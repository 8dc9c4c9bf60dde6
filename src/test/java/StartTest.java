import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 1: the start class shows the logo, then, on the first run, the language screen. */
public class StartTest extends GameDriver {

    @Test
    public void logoThenLanguageScreenOnFirstRun() throws Exception {
        start();
        assertEquals(1, game.gameState);
        waitFor(31);
        // Texts stay null until a language is picked; only the language names are loaded before.
        assertNull(GameData.texts);
        assertEquals("ESPAÑOL", GameData.languages[0]);
        press(RIGHT_SOFT, 2);
        assertEquals("NUEVA PARTIDA", GameData.texts[0]);
    }
}
