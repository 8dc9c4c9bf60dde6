import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2: a language chosen on the first run, or later from Options, loads its texts and is kept;
 * every language's menus, help and credits can be shown.
 */
public class LanguageTest extends GameDriver {

    /**
     * Both arrays follow the order of the language screen.
     */
    private static final String[] SETS = {"Textos_es", "Textos_en", "Textos_fr", "Textos_de", "Textos_it", "Textos_pt"};
    private static final String[] NEW_GAME = {"NUEVA PARTIDA", "NEW GAME", "NOUVELLE PARTIE", "NEUES SPIEL", "NUOVA PARTITA", "NOVO JOGO"};

    @Test
    public void chosenLanguageLoadsAndIsKept() throws Exception {
        start();
        waitFor(31);
        // The second entry on the language screen is English.
        press(DOWN);
        press(RIGHT_SOFT, 2);
        assertEquals("NEW GAME", GameData.texts[0]);
        assertEquals("Textos_en", new MenuList("Idioma_Olimpic").getItems()[0]);
        press(RIGHT_SOFT, 3);

        for (int lang = 0; lang < SETS.length; lang++) {
            // Options, third entry: the language screen.
            press(DOWN);
            press(RIGHT_SOFT, 22);
            press(DOWN);
            press(DOWN);
            press(RIGHT_SOFT, 31);
            // The language screen may open at the current language, so UP brings the selection
            // back to the top first.
            while (game.selection > 0) {
                press(UP);
            }
            for (int n = 0; n < lang; n++) {
                press(DOWN);
            }
            press(RIGHT_SOFT, 22);
            assertEquals(NEW_GAME[lang], GameData.texts[0]);
            String[] kept = new MenuList("Idioma_Olimpic").getItems();
            assertEquals(SETS[lang], kept[0]);
            // Choosing again replaces the kept record rather than adding another.
            assertEquals(null, kept[1]);
            eventually(() -> assertTrue(screenText().contains(GameData.texts[37])));

            // Back to the main menu at Options, then Extras: help scrolled to its end, and credits.
            press(LEFT_SOFT, 3);
            // Copied because the lambda cannot capture the changing loop index.
            String newGame = NEW_GAME[lang];
            eventually(() -> assertTrue(screenText().startsWith(newGame)));
            press(DOWN);
            press(DOWN);
            press(RIGHT_SOFT, 11);
            press(RIGHT_SOFT, 14);
            // The last + 1 presses are one more than needed. The extra DOWN checks that scrolling
            // stops at last.
            int last = game.lineCount - GameConfig.visibleLines;
            for (int n = 0; n <= last; n++) {
                press(DOWN);
            }
            assertEquals(last, GameData.scrollLine);
            eventually(() -> assertTrue(screenText().length() > 0));
            press(LEFT_SOFT, 11);
            press(DOWN);
            press(RIGHT_SOFT, 15);
            eventually(() -> assertTrue(screenText().length() > 0));
            press(LEFT_SOFT, 11);
            press(LEFT_SOFT, 3);
            // The main menu comes back with Extras highlighted.
            while (game.selection > 0) {
                press(UP);
            }
        }
    }
}
