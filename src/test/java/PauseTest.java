import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the pause menu continues, toggles sound, shows help, and leaves to the menu or exits. */
public class PauseTest extends GameDriver {

    @Test
    public void pauseMenu() throws Exception {
        toMainMenu();
        newGame();
        play(148, 165);
        press(LEFT_SOFT, 10);
        eventually(() -> assertEquals("CONTINUAR\nSONIDO NO\nAYUDA\nMENÚ PRINCIPAL\nSALIR\nOK\n", screenText()));
        press(RIGHT_SOFT, 6);

        press(LEFT_SOFT, 10);
        press(DOWN);
        press(RIGHT_SOFT);
        assertTrue(GameData.soundOn);
        eventually(() -> assertTrue(screenText().contains("SONIDO SÍ")));
        press(DOWN);
        press(RIGHT_SOFT, 14);
        press(LEFT_SOFT, 10);
        // After Help the pause menu comes back with Help, entry 2, still selected.
        assertEquals(2, game.selection);

        // Back to the main menu asks first; the left key keeps the game.
        press(DOWN);
        press(RIGHT_SOFT, 20);
        eventually(() -> assertTrue(screenText().startsWith("¿VOLVER AL MENÚ?\n")));
        press(LEFT_SOFT, 10);
        press(RIGHT_SOFT, 20);
        press(RIGHT_SOFT, 3);

        // The saved game goes on; exiting from the pause menu asks too, then ends the MIDlet.
        continueFirstGame(4);
        play(148, 165);
        press(LEFT_SOFT, 10);
        // Four DOWN presses go from CONTINUAR to SALIR, the fifth entry.
        for (int n = 0; n < 4; n++) {
            press(DOWN);
        }
        press(RIGHT_SOFT, 20);
        eventually(() -> assertTrue(screenText().startsWith("¿SALIR DEL JUEGO?\n")));
        // quit stays false until the confirmation is accepted.
        assertFalse(game.quit);
        press(RIGHT_SOFT);
        assertTrue(game.quit);
        // Polled, because the thread ends some time after quit is set.
        waitUntil("the game's thread to end", () -> game.gameThread == null);
    }
}
