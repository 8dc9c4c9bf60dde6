import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless host, in this JVM, and drives its canvas with keys
 * as a player would. One JVM holds one game, so each test class starts it once.
 */
public abstract class GameDriver {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static GameCanvas game;

    /** Starts the MIDlet from its start class and finds its canvas. */
    static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "OlimpicPanic2008"});
        long end = System.currentTimeMillis() + 10000;
        while (game == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (current instanceof GameCanvas) {
                game = (GameCanvas) current;
            }
        }
    }

    /** Waits for the game to reach a state and paint it once; fails after ten seconds. */
    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (game.gameState != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + game.gameState + " instead of " + state);
            }
            Thread.sleep(5);
        }
        Thread.sleep(50);
    }

    /** Presses and releases a key once the game has taken it, then lets a frame pass. */
    static void press(int key) throws InterruptedException {
        game.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while (game.keyCode == key && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        game.keyReleased(key);
        Thread.sleep(50);
    }

    static void press(int key, int state) throws InterruptedException {
        press(key);
        waitFor(state);
    }

    /** One step on the board: the key is held until the cursor or the trail has changed. */
    static void step(int key) throws InterruptedException {
        int x = GameConfig.playerX;
        int y = GameConfig.playerY;
        int top = GameData.stackTop;
        game.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while (GameConfig.playerX == x && GameConfig.playerY == y && GameData.stackTop == top
                && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        game.keyReleased(key);
        Thread.sleep(5);
    }

    static void steps(int key, int count) throws InterruptedException {
        for (int n = 0; n < count; n++) {
            step(key);
        }
    }

    static void type(int... keys) throws InterruptedException {
        for (int key : keys) {
            press(key);
        }
    }

    /** From the start to the main menu, Spanish and sound off, with games saved by a former run. */
    static void toMainMenu(String... savedGames) throws Exception {
        start();
        MenuList saves = new MenuList("Olimpic2008");
        for (String saved : savedGames) {
            saves.add(saved);
        }
        waitFor(31);
        press(RIGHT_SOFT, 2);
        press(RIGHT_SOFT, 3);
    }

    /** From the main menu, continues the first saved game, which leads to the given state. */
    static void continueFirstGame(int state) throws Exception {
        press(DOWN);
        press(RIGHT_SOFT, 19);
        press(RIGHT_SOFT, state);
    }

    /** From the main menu without saved games, an easy new game named "A". */
    static void newGame() throws Exception {
        press(RIGHT_SOFT, 18);
        press('2');
        press(RIGHT_SOFT, 24);
        press(RIGHT_SOFT, 4);
    }

    /**
     * From the theme grid into play on the selected theme, with the walker held still at a
     * pixel position and the clock set between the seconds at which enemies appear.
     */
    static void play(int walkerX, int walkerY) throws Exception {
        game.enemyX = walkerX;
        game.enemyY = walkerY;
        press(RIGHT_SOFT, 5);
        GameData.walker.speed = 0;
        waitFor(6);
        game.timeLeft = 75;
    }

    /** Stops the clock and the timer bar. */
    static void stopClocks() {
        game.lastTick = Long.MAX_VALUE;
        game.barTimer = Long.MAX_VALUE;
    }

    static int cells(int value) {
        int count = 0;
        for (int r = 0; r < GameConfig.mapRows; r++) {
            for (int c = 0; c < GameConfig.mapCols; c++) {
                if (game.board[r][c] == value) {
                    count++;
                }
            }
        }
        return count;
    }

    static void assertCell(int value, int col, int row) {
        assertEquals("cell " + col + "," + row, value, game.board[row][col]);
    }

    /** Paints the current screen and returns the lines of text drawn from the font images. */
    static String screenText() {
        TextSpy spy = new TextSpy();
        game.paint(spy);
        return spy.text();
    }

    /**
     * A Graphics that draws nothing and reads each glyph that TextRenderer copies out of a font
     * image from its clip and offset.
     */
    static final class TextSpy extends Graphics {
        private int clipX;
        private int clipY;
        private int clipW = GameConfig.screenWidth;
        private int clipH = GameConfig.screenHeight;
        private final TreeMap<Integer, TreeMap<Integer, Character>> lines = new TreeMap<>();

        public void drawImage(Image image, int x, int y, int anchor) {
            if (image == GameData.fontWhite || image == GameData.fontBlue) {
                char ch = GameData.glyphChars[(clipY - y) / GameConfig.glyphHeight][(clipX - x) / 5];
                lines.computeIfAbsent(clipY, row -> new TreeMap<>()).put(clipX, ch);
            }
        }

        /** The lines top to bottom; a gap wider than a glyph's spacing reads as one space. */
        String text() {
            StringBuilder text = new StringBuilder();
            for (TreeMap<Integer, Character> line : lines.values()) {
                int next = Integer.MIN_VALUE;
                for (Map.Entry<Integer, Character> glyph : line.entrySet()) {
                    if (next != Integer.MIN_VALUE && glyph.getKey() > next) {
                        text.append(' ');
                    }
                    text.append(glyph.getValue());
                    next = glyph.getKey() + 6;
                }
                text.append('\n');
            }
            return text.toString();
        }

        public void setClip(int x, int y, int width, int height) {
            clipX = x;
            clipY = y;
            clipW = width;
            clipH = height;
        }

        public int getClipX() {
            return clipX;
        }

        public int getClipY() {
            return clipY;
        }

        public int getClipWidth() {
            return clipW;
        }

        public int getClipHeight() {
            return clipH;
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }
}
