import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: a stage is played by closing a trail; the filled side raises the percent, and reaching
 * the target clears the stage, shows the summary and starts the next stage.
 */
public class PlayTest extends GameDriver {

    @Test
    public void closingTrailsClearsTheStage() throws Exception {
        toMainMenu();
        newGame();
        // The walker stands at column 2, left of the trail drawn down column 4.
        play(16, 100);
        assertEquals(3, GameData.lives);
        steps(RIGHT, 4);
        steps(DOWN, 38);
        // A value of 1 marks a trail cell, and the board is indexed by row, then column.
        assertEquals(1, game.board[38][4]);
        assertEquals(0, GameData.percent);
        step(DOWN);

        // The side without the walker is filled: everything right of column 4.
        assertCell(2, 4, 20);
        assertCell(0, 3, 20);
        assertCell(3, 20, 20);
        // Columns 5 to 39 over 40 rows give 35 * 40 = 1400 filled cells. Then 1400 * 100 / 1600 =
        // 87 in integer division, which is the 87% on screen.
        assertEquals(35 * 40, cells(3));
        assertEquals(35 * 40 * 100 / 1600, GameData.percent);
        eventually(() -> assertTrue(screenText().contains(" 87% 870\n")));
        waitFor(8);
        press(RIGHT_SOFT, 21);
        eventually(() -> assertTrue(screenText().contains("FASE 1: 870\n")));
        press(RIGHT_SOFT, 5);
        assertEquals(1, GameData.worldIndex);
        waitFor(6);
        assertEquals(0, GameData.percent);
        assertEquals(0, cells(3));

        // The walker's projectiles fly from the free cell in the bottom right corner: those going
        // up and left start their scan past the edge.
        serially(() -> {
            GameData.walker.speed = 0;
            // At 4 pixels per cell, as in the other tests, this puts the walker at cell 38, 38.
            game.walkerX = GameConfig.originX + 38 * 4;
            game.walkerY = GameConfig.originY + 38 * 4;
        });
        enemiesAppear();
        serially(() -> {
            for (int n = 0; n < 8; n++) {
                game.animStamp = 0;
                screenText();
            }
        });
        // The projectiles from the corner must cost no life.
        assertEquals(3, GameData.lives);
    }
}
