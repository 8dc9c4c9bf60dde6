import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The fill looks for the walker's side from the walker outwards, past trail above, below and to
 * the right of it, and fills the other side.
 */
public class FillSideTest extends GameDriver {

    @Test
    public void walkerSurroundedByTrailKeepsItsSide() throws Exception {
        toMainMenu();
        newGame();
        // The walker at column 35, row 20, inside a trail that runs from the left wall along row
        // 11, down column 37 and back along row 33 to the left wall.
        play(GameConfig.originX + 35 * 4, GameConfig.originY + 20 * 4);
        stopClocks();
        steps(DOWN, 11);
        steps(RIGHT, 37);
        steps(DOWN, 22);
        steps(LEFT, 36);
        // Nothing is filled before the closing step.
        assertEquals(0, cells(3));
        step(LEFT);

        assertCell(0, 35, 20);
        assertCell(0, 1, 12);
        assertCell(0, 36, 32);
        assertCell(2, 37, 20);
        assertCell(3, 20, 5);
        assertCell(3, 38, 20);
        assertCell(3, 20, 36);
        // The walker's side spans columns 1 to 36 and rows 12 to 32. That is 36 * 21 = 756 cells,
        // all still 0.
        assertEquals(36 * 21, cells(0));
        // The percent counts filled cells out of 1600, rounded down.
        assertEquals(cells(3) * 100 / 1600, GameData.percent);
    }
}
