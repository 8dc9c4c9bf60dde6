/*
 * Continues a save with two finished themes, opens the gallery and steps through one theme's three
 * pictures. Each picture loads its own level image and shows its "n:3" label.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** Job 12: the gallery shows the three pictures of each finished theme. */
public class GalleryTest extends GameDriver {

    @Test
    public void galleryOfFinishedThemes() throws Exception {
        // With unlocked themes, continuing leads to state 25 rather than straight to the theme
        // grid.
        toMainMenu("02500,ANA");
        continueFirstGame(25);
        eventually(() -> assertEquals("JUGAR\nGALERÍA\nVOLVER OK\n", screenText()));
        press(DOWN);
        press(RIGHT_SOFT, 26);

        // Two themes are finished: the third cannot be chosen.
        press(RIGHT);
        press(RIGHT);
        // The second RIGHT does not pass the locked third theme, so the selection stays at 1.
        assertEquals(1, game.selection);
        press(RIGHT_SOFT, 27);
        assertEquals(2, GameData.themeIndex);
        eventually(() -> assertEquals("1:3\nVOLVER\n", screenText()));
        Object first = GameData.levelImage;
        press(RIGHT);
        // worldIndex counts down through a theme's stages, so the second picture has worldIndex 1.
        assertEquals(1, GameData.worldIndex);
        eventually(() -> assertEquals("2:3\nVOLVER\n", screenText()));
        assertNotSame(first, GameData.levelImage);
        press(LEFT);
        press(LEFT);
        assertEquals(0, GameData.worldIndex);
        // Two soft-key presses go back through states 26 and 25.
        press(LEFT_SOFT, 26);
        press(LEFT_SOFT, 25);
    }
}
