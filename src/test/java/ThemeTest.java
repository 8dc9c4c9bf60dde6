import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finishing a theme's last stage unlocks the next theme and rewrites the saved game; finishing the
 * sixth leads to the screen for all themes done.
 */
public class ThemeTest extends GameDriver {

    /** Plays the selected theme's last stage and clears it by filling right of column 4. */
    private static void clearLastStage() throws Exception {
        play(16, 100);
        // worldIndex is set to 0 before the walker moves.
        serially(() -> GameData.worldIndex = 0);
        steps(RIGHT, 4);
        // Thirty-nine DOWN steps carry the trail to the bottom edge, which closes it.
        steps(DOWN, 39);
        waitFor(8);
        press(RIGHT_SOFT);
        assertEquals(8, game.gameState);
        press(RIGHT_SOFT, 21);
    }

    private static String saved() {
        return new MenuList("Olimpic2008").getItems()[0];
    }

    @Test
    public void finishingThemes() throws Exception {
        // The first two digits count the finished themes and the rest is the score, 100 here.
        toMainMenu("04100,ZED");
        continueFirstGame(25);
        press(RIGHT_SOFT, 4);
        // The fifth theme, the first not finished, is the last that can be chosen.
        press(DOWN);
        press(RIGHT);
        press(RIGHT);
        assertEquals(4, game.selection);
        clearLastStage();
        assertEquals(5, GameData.unlockedLevels);
        // The stage's score, its time bonus and the medal for the easy difficulty.
        assertEquals(100 + GameData.scoreValue + game.timeLeft * 2 + 300, GameData.totalScore);
        assertEquals("05" + GameData.totalScore + ",ZED", saved());

        // Now the sixth.
        press(RIGHT_SOFT, 4);
        press(RIGHT);
        assertEquals(5, game.selection);
        clearLastStage();
        // After the sixth theme one more press leads to the all-themes-done screen.
        press(RIGHT_SOFT, 9);
        assertEquals(6, GameData.unlockedLevels);
        eventually(() -> assertTrue(screenText().startsWith("¡ENHORABUENA! HAS\nCOMPLETADO TODOS LOS\nTEMAS\n")));
        assertEquals("06" + GameData.totalScore + ",ZED", saved());
        waitFor(25);
    }
}
