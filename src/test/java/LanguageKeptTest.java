import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 2 after a restart: a kept language loads without the language screen. */
public class LanguageKeptTest extends GameDriver {

    @Test
    public void keptLanguageSkipsTheLanguageScreen() throws Exception {
        start();
        // The record store as a former run left it, before the logo's three seconds are over.
        new MenuList("Idioma_Olimpic").add("Textos_de");
        assertEquals(1, game.gameState);
        waitFor(2);
        assertEquals("NEUES SPIEL", GameData.texts[0]);
        press(RIGHT_SOFT, 3);
        assertEquals("NEUES SPIEL\nOPTIONEN\nREKORDE\nEXTRAS\nBEENDEN\nOK\n", screenText());
    }
}
