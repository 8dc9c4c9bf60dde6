import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless host, in this JVM, and drives its canvas with keys
 * as a player would. One JVM holds one game, so each test class starts it once.
 *
 * The game handles keys and changes its state inside paint, on the host's event thread. Keys,
 * reads of the screen and changes a test makes to the game's state therefore run on that thread
 * too, queued between two frames, and every wait is for the very state that follows, with a time
 * limit that fails with what was awaited.
 */
public abstract class GameDriver {

    /**
     * Key codes as the canvas receives them: negative for the soft and arrow keys. Digits are
     * pressed as their character codes, such as '2'.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    /** How long a wait may take on a loaded machine before the test fails. */
    static final long LIMIT = 20000;

    /**
     * Set by start and shared by every test of the class, since one JVM holds one game.
     */
    static GameCanvas game;
    static Display display;

    /** Starts the MIDlet from its start class and finds its canvas once the host shows it. */
    static void start() throws Exception {
        // The system class loader lets the tests read the same static GameData the MIDlet runs on.
        // The record store is kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "OlimpicPanic2008"});
        waitUntil("the game's canvas on the screen", () -> {
            MIDletAccess midlet = MIDletBridge.getMIDletAccess();
            DisplayAccess access = midlet == null ? null : midlet.getDisplayAccess();
            // Early on, the MIDlet, its display access or the canvas may not exist yet. The wait
            // keeps polling until all three do.
            if (access == null || !(access.getCurrent() instanceof GameCanvas)) {
                return false;
            }
            display = access.getDisplay();
            game = (GameCanvas) access.getCurrent();
            return true;
        });
    }

    /** Waits on this thread for what the host does outside the game's frames. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + LIMIT + " ms for " + what);
            }
            Thread.sleep(5);
        }
    }

    /**
     * Runs an action on the host's event thread between two frames and waits for it; what it
     * throws is thrown here. Once the game has ended no frame comes any more, and it runs here.
     */
    static void serially(Runnable action) throws InterruptedException {
        // The action is queued on the event thread and may also be run here once the game has
        // ended. The flag lets only one of them run it.
        AtomicBoolean claimed = new AtomicBoolean();
        // What the action throws is kept so it can be thrown on the test thread, where JUnit sees
        // it.
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Runnable once = () -> {
            if (claimed.compareAndSet(false, true)) {
                try {
                    action.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                done.countDown();
            }
        };
        display.callSerially(once);
        long end = System.currentTimeMillis() + LIMIT;
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            // A null gameThread means the game has ended and no queued call will run, so the
            // action runs on this thread.
            if (game.gameThread == null) {
                once.run();
            } else if (System.currentTimeMillis() > end) {
                fail("the host's event thread ran nothing for " + LIMIT + " ms, in state " + game.gameState);
            }
        }
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw (RuntimeException) thrown[0];
        }
    }

    /** Checks an assertion between frames until it holds; past the time limit its failure stands. */
    static void eventually(Runnable assertion) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT;
        while (true) {
            try {
                // Only a failed assertion is retried. Any other throwable ends the wait at once.
                serially(assertion);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            Thread.sleep(5);
        }
    }

    /**
     * Calls a check on the host's event thread now and after each frame, until it returns true.
     * Each call asks for a repaint and queues itself behind it, so exactly one frame passes between
     * two calls and no frame goes unchecked. Once the game has ended no frame comes, and the wait
     * ends.
     */
    static void eachFrame(String what, BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT;
        boolean[] seen = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                if (check.getAsBoolean()) {
                    seen[0] = true;
                    done.countDown();
                } else if (System.currentTimeMillis() > end) {
                    // Past the deadline it stops queuing itself, and seen stays false.
                    done.countDown();
                } else {
                    // Asking for a repaint and then queuing itself behind it runs the check right
                    // after the next frame.
                    game.repaint();
                    display.callSerially(this);
                }
            }
        });
        while (!done.await(5, TimeUnit.MILLISECONDS) && game.gameThread != null) {
            // The callback keeps its own deadline. This outer one, at twice the limit, only
            // catches an event thread that runs nothing at all.
            if (System.currentTimeMillis() > end + LIMIT) {
                fail("the host's event thread is stuck, in state " + game.gameState + ", waiting for " + what);
            }
        }
        // An ended game is not a failure, since no more frames would come.
        if (!seen[0] && game.gameThread != null) {
            fail("waited " + LIMIT + " ms for " + what + ", in state " + game.gameState);
        }
    }

    /** Runs one frame of the game between its own frames: what the frame throws fails the test. */
    static void frame() throws InterruptedException {
        // Painting runs one frame, so this advances the game by exactly one frame.
        serially(GameDriver::screenText);
    }

    /** Waits for the game to reach a state, then runs a frame of it. */
    static void waitFor(int state) throws InterruptedException {
        // After the state is reached, one frame of it runs so the state's first frame is done
        // before the test goes on.
        eventually(() -> assertEquals("state", state, game.gameState));
        frame();
    }

    /**
     * Presses a key for one frame of the game, run between its own frames, and releases it; again
     * until that frame has changed what the key acts on. So no other frame sees the key, and what
     * the frame throws fails the test.
     */
    static void press(int key, Supplier<Object> actedOn) throws InterruptedException {
        eventually(() -> {
            // Press, one frame and release happen in one queued call, so no other frame of the
            // game sees the key held.
            game.keyPressed(key);
            // Read after keyPressed, so only a change made by the frame counts, not one made by
            // keyPressed itself.
            Object before = actedOn.get();
            screenText();
            Object after = actedOn.get();
            game.keyReleased(key);
            // If the frame did not act on the key, the whole press is retried until the time
            // limit.
            assertNotEquals("what key " + key + " acts on, in state " + game.gameState, before, after);
        });
    }

    /** A key that the screen's handler reads and overwrites. */
    static void press(int key) throws InterruptedException {
        press(key, () -> game.keyCode);
    }

    static void press(int key, int state) throws InterruptedException {
        press(key);
        waitFor(state);
    }

    /** One step on the board: the cursor or the trail changes. */
    static void step(int key) throws InterruptedException {
        // A step counts when the cursor moves or the trail stack changes. A blocked move retries
        // until the time limit and fails.
        press(key, () -> Arrays.asList(GameConfig.playerX, GameConfig.playerY, GameData.stackTop));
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
        // The saves are written to the record store before the game reaches the language screen.
        MenuList saves = new MenuList("Olimpic2008");
        for (String saved : savedGames) {
            saves.add(saved);
        }
        waitFor(31);
        // At the language screen the first entry is Spanish. The second RIGHT_SOFT leaves state 2
        // for the main menu, state 3.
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
        // One tap on '2' types "A".
        press('2');
        press(RIGHT_SOFT, 24);
        press(RIGHT_SOFT, 4);
    }

    /**
     * From the theme grid into play on the selected theme, with the walker held still at a
     * pixel position and the clock set between the seconds at which enemies appear, once the
     * first frame of play has ticked it.
     */
    static void play(int walkerX, int walkerY) throws Exception {
        serially(() -> {
            // The start position is set before play begins, so play starts there.
            game.walkerX = walkerX;
            game.walkerY = walkerY;
        });
        press(RIGHT_SOFT, 5);
        // A speed of 0 keeps the walker where it was put.
        serially(() -> GameData.walker.speed = 0);
        waitFor(6);
        // Set only after the first frame of play has run, so that frame's tick does not change it.
        serially(() -> game.timeLeft = 75);
    }

    /** Stops the clock and the timer bar. */
    static void stopClocks() throws InterruptedException {
        serially(() -> {
            // A last tick this far ahead means no second or bar interval ever comes due.
            game.lastTick = Long.MAX_VALUE;
            game.barTimer = Long.MAX_VALUE;
        });
    }

    /** Sets the clock one second before the enemies appear and waits for them; then stops it. */
    static void enemiesAppear() throws InterruptedException {
        serially(() -> {
            game.timeLeft = 51;
            // A last tick of 0 makes the next second due at once, taking the clock from 51 to 50.
            game.lastTick = 0;
        });
        eventually(() -> {
            assertNotEquals("enemies", 0, game.enemyCount);
            assertNotNull("the first enemy", GameData.enemies[0]);
            // The clock stops in the same call that sees the enemies, so no further second passes.
            game.lastTick = Long.MAX_VALUE;
        });
    }

    static int cells(int value) {
        int count = 0;
        for (int r = 0; r < GameConfig.mapRows; r++) {
            for (int c = 0; c < GameConfig.mapCols; c++) {
                // The board is indexed row first.
                if (game.board[r][c] == value) {
                    count++;
                }
            }
        }
        return count;
    }

    static void assertCell(int value, int col, int row) {
        // Takes column then row, but reads board[row][col].
        assertEquals("cell " + col + "," + row, value, game.board[row][col]);
    }

    /**
     * Paints the current screen and returns the lines of text drawn from the font images. The
     * game runs a frame in paint: call it between frames, inside serially or eventually.
     */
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
        /**
         * The clip covers the whole screen until the game sets one.
         */
        private int clipW = GameConfig.screenWidth;
        private int clipH = GameConfig.screenHeight;
        private final TreeMap<Integer, TreeMap<Integer, Character>> lines = new TreeMap<>();

        public void drawImage(Image image, int x, int y, int anchor) {
            if (image == GameData.fontWhite || image == GameData.fontBlue) {
                // The font image is drawn offset so that the clip shows one glyph, 5 pixels wide.
                // For example, clip x 50 with image x 35 gives glyph column 3.
                char ch = GameData.glyphChars[(clipY - y) / GameConfig.glyphHeight][(clipX - x) / 5];
                // Keyed by the clip's y then x, lines sort top to bottom and glyphs left to right.
                // A glyph drawn again at the same spot replaces the earlier one.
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
                    // Glyphs are 6 pixels apart. A glyph at 10 followed by one at 16 gives no
                    // space, and one at 22 or 40 gives a single space.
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

        /**
         * Only copies out of the font images are read. All other drawing is ignored.
         */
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
