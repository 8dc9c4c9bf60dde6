import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 2 after a restart: a kept language loads without the language screen. */
public class LanguageKeptTest extends GameDriver {

    @Test
    public void keptLanguageSkipsTheLanguageScreen() throws Exception {
        start();
        // The record store as a former run left it, before the logo's three seconds are over.
        serially(() -> {
            assertEquals(1, game.gameState);
            new MenuList("Idioma_Olimpic").add("Textos_de");
        });
        waitFor(2);
        // The German set is loaded from the kept record.
        assertEquals("NEUES SPIEL", GameData.texts[0]);
        press(RIGHT_SOFT, 3);
        eventually(() -> assertEquals("NEUES SPIEL\nOPTIONEN\nREKORDE\nEXTRAS\nBEENDEN\nOK\n", screenText()));
    }
}
