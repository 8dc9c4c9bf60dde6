import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: when the time runs out the game is over and goes back to the theme grid. */
public class GameOverTest extends GameDriver {

    @Test
    public void timeRunningOutEndsTheGame() throws Exception {
        toMainMenu();
        newGame();
        // No stopClocks here: the clock runs so the time can be set to run out.
        play(148, 165);
        steps(RIGHT, 10);
        steps(DOWN, 5);
        // With the trail already started, the next tick finds no time left.
        serially(() -> game.timeLeft = 0);
        waitFor(7);
        eventually(() -> assertEquals("TIEMPO AGOTADO", screenText().trim()));
        // State 4 is the theme grid. A restart is pending on the same world index.
        waitFor(4);
        assertTrue(GameData.restartPending);
        assertEquals(2, GameData.worldIndex);

        // The next stage starts afresh.
        play(148, 165);
        // Play starts afresh: no cell holds 1 from the earlier stage, and lives are back at 3.
        assertEquals(0, cells(1));
        assertEquals(3, GameData.lives);
    }
}
