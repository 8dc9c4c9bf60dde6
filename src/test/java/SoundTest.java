import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: the sound prompt and the options toggle sound; menus start MIDI through SoundManager. */
public class SoundTest extends GameDriver {

    /**
     * These are the Player state values of the MMAPI, javax.microedition.media.
     */
    private static final int PREFETCHED = 300;
    private static final int STARTED = 400;

    @Test
    public void promptAndOptionsToggleTheMenuMusic() throws Exception {
        start();
        waitFor(31);
        // The sound prompt starts on no, and RIGHT moves it to yes.
        press(RIGHT_SOFT, 2);
        assertFalse(GameData.soundOn);
        press(RIGHT);
        assertTrue(GameData.soundOn);
        press(RIGHT_SOFT, 3);
        eventually(() -> assertEquals(STARTED, game.sound.players[0].getState()));

        // Leaving the main menu stops its music; in Options the first entry turns sound off, and
        // on again with a track.
        press(DOWN);
        press(RIGHT_SOFT, 22);
        // Leaving the main menu stops the player but keeps it prefetched rather than closed.
        eventually(() -> assertEquals(PREFETCHED, game.sound.players[0].getState()));
        press(RIGHT_SOFT);
        assertFalse(GameData.soundOn);
        press(RIGHT_SOFT);
        assertTrue(GameData.soundOn);
        eventually(() -> assertEquals(STARTED, game.sound.players[0].getState()));
    }
}
