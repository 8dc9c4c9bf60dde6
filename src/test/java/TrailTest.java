import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of an unfinished trail and the timer bar: undo takes the trail back step by step;
 * touching it, the fuse lit by an enemy and an empty timer bar each cost a life; the last life ends
 * the game. A low timer bar shows the low-time medal.
 */
public class TrailTest extends GameDriver {

    /**
     * Key 5 undoes one step of the trail.
     */
    private static final int UNDO = '5';

    private static void waitForLives(int lives) throws InterruptedException {
        eventually(() -> assertEquals("lives", lives, GameData.lives));
    }

    /** After a death the cursor is back at the trail's start and the trail is gone; play goes on. */
    private static void assertTrailErased() throws InterruptedException {
        eventually(() -> {
            assertEquals(0, cells(1));
            assertCell(2, 10, 0);
            assertEquals(10, game.playerCol);
            assertEquals(0, game.playerRow);
        });
        waitFor(6);
    }

    @Test
    public void trailRules() throws Exception {
        toMainMenu();
        newGame();
        play(148, 165);
        // The clocks are stopped so the timer bar costs no life while the trail is checked.
        stopClocks();
        steps(RIGHT, 10);
        steps(DOWN, 5);
        // The trail is its start cell in row 0 plus the five cells stepped down.
        assertEquals(6, cells(1));

        // Undo frees the trail's cells from its end; the last undo turns its start back to wall.
        steps(UNDO, 2);
        // Two undos free rows 5 and 4, leaving four cells on the stack, top index 3.
        assertCell(0, 10, 5);
        assertCell(0, 10, 4);
        assertCell(1, 10, 3);
        assertEquals(3, GameData.stackTop);
        steps(UNDO, 4);
        assertEquals(0, cells(1));
        // The start cell goes back to wall, value 2, and an empty stack has top -1.
        assertCell(2, 10, 0);
        assertEquals(-1, GameData.stackTop);
        assertEquals(0, game.moveDir);
        assertEquals(3, GameData.lives);

        // Stepping beside the own trail costs a life.
        steps(DOWN, 3);
        step(RIGHT);
        // At column 11, row 3 the walker is beside the trail, but only the next step costs the
        // life.
        assertEquals(3, GameData.lives);
        step(UP);
        waitForLives(2);
        assertTrailErased();

        // An enemy that meets the trail lights the fuse, which burns to the trail's end.
        steps(DOWN, 5);
        enemiesAppear();
        serially(() -> {
            // The enemy is placed at cell 14, 3, in the row of the trail and right of it.
            GameData.enemies[0].setXY(GameConfig.originX + 14 * 4, GameConfig.originY + 3 * 4);
            GameData.enemies[0].direction = 3;
        });
        // The fuse burns for a few frames only: each frame is checked.
        eachFrame("the fuse to be lit", () -> GameData.fuseLit);
        waitForLives(1);
        assertTrailErased();
        assertFalse(GameData.fuseLit);

        // At six segments left the timer bar shows the low-time medal, which then stands in for
        // the stage picture.
        assertFalse(GameData.bonusMode);
        serially(() -> {
            // countdown at 7 with barTimer at 0 brings the bar down to six segments within the
            // wait below.
            GameData.countdown = 7;
            game.barTimer = 0;
        });
        waitFor(28);
        waitFor(6);
        assertTrue(GameData.bonusMode);

        // When the timer bar runs empty the last life is lost and the game is over.
        serially(() -> {
            // deathPending is cleared so that the life lost next comes from the empty bar.
            GameData.deathPending = false;
            GameData.countdown = 1;
            game.barTimer = 0;
        });
        waitForLives(0);
        waitFor(7);
        // Once the game is over the screen shows only texts[22].
        eventually(() -> assertEquals(GameData.texts[22], screenText().trim()));
        waitFor(4);
    }
}
