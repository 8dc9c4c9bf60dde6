/*
 * Drives the Options screen from the main menu: it checks the listed entries, that confirming the
 * first or second entry flips sound or vibration in GameData and on screen, and that the third
 * entry opens the language screen before backing out.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: Options lists sound, vibration and language, and toggles sound and vibration. */
public class OptionsTest extends GameDriver {

    @Test
    public void optionsToggleSoundAndVibration() throws Exception {
        toMainMenu();
        press(DOWN);
        press(RIGHT_SOFT, 22);
        eventually(() -> assertEquals("SONIDO NO\nVIBRACIÓN NO\nIDIOMA\nVOLVER OK\n", screenText()));
        // Both settings start off, so vibration is turned on first, then sound, before vibration
        // goes off again.
        press(DOWN);
        press(RIGHT_SOFT);
        assertTrue(GameData.vibrateOn);
        press(UP);
        press(RIGHT_SOFT);
        assertTrue(GameData.soundOn);
        eventually(() -> assertEquals("SONIDO SÍ\nVIBRACIÓN SÍ\nIDIOMA\nVOLVER OK\n", screenText()));
        press(DOWN);
        press(RIGHT_SOFT);
        assertFalse(GameData.vibrateOn);
        press(DOWN);
        press(RIGHT_SOFT, 31);
        press(LEFT_SOFT, 22);
        press(LEFT_SOFT, 3);
    }
}
