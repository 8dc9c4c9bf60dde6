import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The multi-tap name entry: cycling, erasing with 0, the length cap and a name in use. */
public class NameEntryTest extends GameDriver {

    @Test
    public void multiTapNameEntry() throws Exception {
        toMainMenu();
        press(RIGHT_SOFT, 18);
        // A first game is saved under the name "AD".
        type('2', '3');
        press(RIGHT_SOFT, 24);
        press(RIGHT_SOFT, 4);
        press(LEFT_SOFT, 3);
        press(RIGHT_SOFT, 17);
        press(DOWN);
        press(RIGHT_SOFT, 18);

        // A key pressed again soon cycles its letters, leaving out its digit.
        type('2', '2', '2');
        // Three taps on '2' cycle A, B, C. The digit 2 itself is never offered.
        assertEquals("C", GameData.nameInput);
        type('2', '3');
        // A different key ends the letter being cycled.
        assertEquals("AD", GameData.nameInput);

        // The name of the other saved game is refused and cleared; typing starts afresh. A refusal
        // leaves the key unread, so the press waits for the refusal itself.
        press(RIGHT_SOFT, () -> GameData.nameTaken);
        assertEquals(18, game.gameState);
        assertTrue(GameData.nameTaken);
        assertEquals("", GameData.nameInput);
        type('3');
        assertEquals("D", GameData.nameInput);
        assertFalse(GameData.nameTaken);
        // 0 erases the last letter.
        type('0');
        assertEquals("", GameData.nameInput);

        // At the length cap a new key replaces the last letter; 0 erases it.
        type('2', '3', '4', '5', '6', '7', '8', '9', '2');
        assertEquals("ADGJMPTA", GameData.nameInput);
        type('0');
        // 0 erases a letter at the cap as well.
        assertEquals("ADGJMPT", GameData.nameInput);
        press(RIGHT_SOFT, 24);
    }
}
