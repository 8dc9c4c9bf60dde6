import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Job 4: a new game takes a slot, a multi-tap name and a difficulty and is saved; an existing slot
 * can be overwritten or deleted.
 */
public class NewGameTest extends GameDriver {

    /**
     * Returns the first count + 1 saved items, so the tests also see the entry after the last
     * game. For example, saved(2) copies three items, and the third should be null.
     */
    private static String[] saved(int count) {
        String[] items = new MenuList("Olimpic2008").getItems();
        String[] first = new String[count + 1];
        System.arraycopy(items, 0, first, 0, count + 1);
        return first;
    }

    @Test
    public void newGamesAreSavedOverwrittenAndDeleted() throws Exception {
        toMainMenu();
        // Without saved games New game goes straight to the name of slot 0.
        press(RIGHT_SOFT, 18);
        type('2', '6', '6', '2');
        assertEquals("ANA", GameData.nameInput);
        press(RIGHT_SOFT, 24);
        press(DOWN);
        press(RIGHT_SOFT, 4);
        // The leading digit follows the difficulty chosen by the DOWN presses. One DOWN gives 1
        // here, two give 2 below, and none gives 0.
        assertArrayEquals(new String[] {"100,ANA", null}, saved(1));
        assertEquals(1, GameData.difficulty);
        assertEquals(90, GameData.levelTime);

        // A second game in the empty slot after it.
        press(LEFT_SOFT, 3);
        press(RIGHT_SOFT, 17);
        press(DOWN);
        press(RIGHT_SOFT, 18);
        type('2', '6');
        press(RIGHT_SOFT, 24);
        press(DOWN);
        press(DOWN);
        press(RIGHT_SOFT, 4);
        assertArrayEquals(new String[] {"100,ANA", "200,AM", null}, saved(2));

        // Slot 0 again: a new game over it, keeping its name, at the easy difficulty.
        press(LEFT_SOFT, 3);
        press(RIGHT_SOFT, 17);
        // With a game already in slot 0, choosing it brings up a further screen before the name.
        press(RIGHT_SOFT, 30);
        press(DOWN);
        press(RIGHT_SOFT, 18);
        assertEquals("ANA", GameData.selectedName);
        type('2', '6', '6', '2');
        press(RIGHT_SOFT, 24);
        press(RIGHT_SOFT, 4);
        assertArrayEquals(new String[] {"000,ANA", "200,AM", null}, saved(2));

        // Slot 0 deleted: the other game moves up.
        press(LEFT_SOFT, 3);
        press(RIGHT_SOFT, 17);
        press(RIGHT_SOFT, 30);
        press(RIGHT_SOFT, 17);
        // Deleting slot 0 moves the second game to index 0, so the entry at index 1 is now null.
        assertArrayEquals(new String[] {"200,AM", null}, saved(1));
    }
}
