import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Closing a trail fills the side without the walker and counts the percent; a box covered by the
 * fill gives five seconds once, and an enemy caught in a filled area gives 50 points.
 */
public class FillTest extends GameDriver {

    @Test
    public void fillRules() throws Exception {
        toMainMenu();
        newGame();
        // Pixel start of the walker. It is held still, so the trail is made by the cursor steps
        // alone.
        play(128, 105);
        stopClocks();
        // A trail down column 12 and back along row 12 to the left wall closes the top left
        // corner, which holds the first box.
        steps(RIGHT, 12);
        steps(DOWN, 12);
        steps(LEFT, 11);
        // With the clock stopped, the time is still the 75 that play set.
        assertEquals(75, game.timeLeft);
        // The box is not counted before the fill covers it.
        assertFalse(GameData.sprites[0].counted);
        step(LEFT);

        assertEquals(12 * 12, cells(3));
        assertCell(3, 0, 0);
        assertCell(3, 11, 11);
        assertCell(2, 12, 5);
        assertCell(2, 5, 12);
        assertCell(0, 13, 13);
        // 144 * 100 / 1600 = 9 percent, under ten, which is worth one second.
        assertEquals(12 * 12 * 100 / 1600, GameData.percent);
        // One second for a fill under ten percent, five for the box, and only once.
        Runnable boxCounted = () -> {
            assertTrue(GameData.sprites[0].counted);
            assertFalse(GameData.sprites[1].counted);
            assertEquals(75 + 1 + 5, game.timeLeft);
        };
        // Waits for the bonus, runs one more frame, then checks again. A box counted twice would
        // show 86 here.
        eventually(boxCounted);
        frame();
        serially(boxCounted);

        // A second fill below it, of 5 by 6 cells: the percent counts each filled cell once.
        steps(DOWN, 5);
        steps(RIGHT, 6);
        steps(UP, 5);
        assertEquals(12 * 12 + 5 * 6, cells(3));
        // (144 + 30) * 100 / 1600 = 10 percent, rounded down from 10.875.
        assertEquals((12 * 12 + 5 * 6) * 100 / 1600, GameData.percent);

        // Enemies appear at second 50; one of them inside the filled area is caught.
        enemiesAppear();
        serially(() -> {
            assertEquals(0, GameData.bonusPoints);
            // Cell 5,5 lies inside the first filled corner. The position is set between frames so
            // the next frame catches the enemy.
            GameData.enemies[0].setXY(GameConfig.originX + 5 * 4, GameConfig.originY + 5 * 4);
        });
        eventually(() -> {
            assertFalse(GameData.enemies[0].active);
            assertEquals(50, GameData.bonusPoints);
        });
    }
}
