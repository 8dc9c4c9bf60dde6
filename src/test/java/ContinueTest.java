import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 5: continuing a saved game loads its difficulty, unlocked themes, score and name. */
public class ContinueTest extends GameDriver {

    @Test
    public void savedGameLoads() throws Exception {
        // Two saves are written before the game starts. The second one listed is continued first,
        // and the first one after returning to the main menu.
        toMainMenu("00120,BO", "13450,ANA");
        press(DOWN);
        press(RIGHT_SOFT, 19);
        // From the list of saved games, DOWN picks the second save.
        press(DOWN);
        press(RIGHT_SOFT, 25);
        assertEquals(1, GameData.difficulty);
        assertEquals(90, GameData.levelTime);
        assertEquals(80, GameData.winPercent);
        assertEquals(3, GameData.unlockedLevels);
        assertEquals(450, GameData.totalScore);
        assertEquals("ANA", GameData.playerName);

        // Without unlocked themes the theme grid follows directly.
        press(LEFT_SOFT, 3);
        // This save has no unlocked themes, so it leads to the theme grid in state 4 rather than
        // to state 25.
        continueFirstGame(4);
        assertEquals(0, GameData.difficulty);
        assertEquals(120, GameData.levelTime);
        assertEquals(0, GameData.unlockedLevels);
        assertEquals(120, GameData.totalScore);
        assertEquals("BO", GameData.playerName);
    }
}
