import javax.microedition.lcdui.Image;

/**
 * The game's shared state: images, texts, the stage in play, the trail, menus and settings.
 */
public final class GameData {

    /** A build constant: true only in the debug build, which has its own alphabet and layout. */
    public static final boolean debugBuild = false;
    // Nothing in this build sets these: the walker, enemies and projectiles always hurt.
    public static boolean godMode = false;
    public static boolean shielded = false;

    // Texts: the language table, the chosen text set and the labels built from it.
    public static String[] languages;
    public static String[] texts;
    public static boolean hasLanguage;
    public static String[] menuItems;
    public static String[] menuLabels;
    public static boolean menuDirty;
    public static String subtitle;
    public static boolean blinkPhase;
    public static long blinkStamp;

    // Font images hold rows of glyphHeight pixels; glyphChars[row][col] is the character in that
    // cell and glyphWidths[col] its [left, right) pixel range, the same in every row. 'A' and 'B'
    // at columns 0 and 1 also pick the cursor's two frames.
    public static char[][] glyphChars = {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(),
        "abcdefghijklmnopqrstuvwxyz".toCharArray(),
        "0123456789.,:;!?\u00a1\u00bf-+%'()/&".toCharArray(),
        "\u00c1\u00c9\u00cd\u00d3\u00da\u00d1\u00dc\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u00db\u00c7\u00c4\u00d6\u00cb\u00cf\u00c3\u00d5\u0152".toCharArray(),
        "\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00fc\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u00fb\u00e7\u00e4\u00f6\u00eb\u00ef\u00e3\u00f5\u0153\u00df".toCharArray()
    };
    /**
     * Each column is 5 pixels wide, so column 2 spans [10, 15). The 26 ranges cover the longest
     * glyph rows, which hold 26 characters.
     */
    public static final int[][] glyphWidths = new int[26][];
    /** Glyph ranges of the debug build's credits font. */
    public static int[][] glyphWidthsWide;
    static {
        for (int col = 0; col < glyphWidths.length; col++) {
            glyphWidths[col] = new int[] {col * 5, col * 5 + 5};
        }
    }

    // Images.
    public static Image logoImage;
    public static Image backgroundImage;
    public static Image backgroundImage3;
    public static Image fontWhite;
    public static Image fontBlue;
    public static Image buttonImage;
    public static Image barGreen;
    public static Image barOrange;
    public static Image barRed;
    public static Image timeIndicator;
    public static Image percentIndicator;
    public static Image pointsIndicator;
    public static Image windowImage;
    public static Image timeBar;
    public static Image bombIcon;
    public static Image lifeIcon;
    public static Image tileCover;
    public static Image playerImage;
    public static Image lifeSymbol;
    public static Image boxImage;
    public static Image levelImage;
    public static Image medalImage;
    public static Image enemyImageSmall;
    public static Image projectileImage;
    /**
     * One image per theme, matching GameConfig.themeCount.
     */
    public static final Image[] selectImages = new Image[6];
    public static final Image[] explodeImages = new Image[6];
    public static final Image[] fuseImages = new Image[2];

    // Settings and the saved game in play.
    public static boolean soundOn;
    public static boolean vibrateOn;
    /** Nothing sets this, so the sound prompt waits for a key. */
    public static boolean loaded = false;
    public static int difficulty;
    public static int category;
    public static int levelTime;
    public static int winPercent;
    public static int unlockedLevels;
    public static int totalScore;
    public static String playerName;
    public static int selectedSlot;
    public static int slotSelection;
    public static int lastSlot = 1;
    public static boolean fromIntro;
    public static boolean helpFromPause;
    public static int scrollLine;

    // Name entry by multi-tap: keys 2 to 9 cycle through their letters; the last entry of each
    // row is the key's digit.
    public static final char[][] keyLetters = {
        {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'},
        {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}
    };
    /**
     * Names longer than eight characters do not fit the name-entry screen.
     */
    public static final int maxNameLength = 8;
    public static final StringBuffer nameBuffer = new StringBuffer();
    public static String nameInput = "";
    public static int nameIndex = -1;
    public static int charIndex;
    public static byte lastCharKey;
    public static long lastKeyTime;
    public static boolean nameTaken;
    public static String selectedName;

    // The stage: worldIndex counts 2, 1, 0 through a theme's three stages.
    public static final GameView gameView = new GameView();
    public static boolean restartPending = true;
    /**
     * The stage starts at 2, the first of a theme's three stages.
     */
    public static int worldIndex = 2;
    public static int themeIndex;
    public static boolean levelReady;
    public static boolean levelComplete;
    public static int winBlinkCount;
    public static boolean winBlink;
    public static boolean lifeBlink;
    public static int introCount;
    public static String dotsText = ".";
    public static int fadeAngle = 360;
    public static int revealStep;
    public static int scrollX;
    public static int scrollStep;
    public static int medalFrame;
    public static boolean bonusMode;

    // Lives, time, percent and score.
    public static int lives;
    public static int prevLives;
    public static boolean deathPending;
    public static int countdown;
    public static int tickMs;
    public static int percent;
    public static int lastPercent;
    public static int bonusPoints;
    public static int lastBonus;
    public static int scoreValue;
    public static String bonusText;
    public static String bonusStr = "0";
    public static boolean popupShown;
    public static long bonusStamp;
    public static boolean timeBonusShown;
    public static int timeBonusX;
    public static int timeBonusY;
    /** The cursor's glyph, "A" or "B". */
    public static String variant = "A";

    // The trail: a stack of its cells, one slot per grid cell; stackTop -1 when empty.
    public static final int[] stackRows = new int[GameConfig.mapRows * GameConfig.mapCols];
    public static final int[] stackCols = new int[GameConfig.mapRows * GameConfig.mapCols];
    public static int stackTop = -1;
    public static boolean undoFlag;
    // Closing a trail: the wall traced by the fill and the cell where it met the trail.
    public static final boolean[] flags = new boolean[5];
    public static int joinCol = -1;
    public static int joinRow = -1;
    // The fuse: lit where an enemy touches the trail, it burns along the trail's cells.
    public static boolean fuseLit;
    public static int fuseCol;
    public static int fuseRow;
    public static byte[][] visitMap;
    public static byte fuseFrame;
    public static int fuseX;
    public static int fuseY;
    public static int explodeFrame;
    public static int explodeX;
    public static int explodeY;

    // The walker, its projectiles, the small enemies it spawns and the boxes.
    public static Walker walker;
    /**
     * Slot counts are fixed; the array lengths bound how many of each can be active.
     */
    public static final Player[] players = new Player[4];
    public static final Enemy[] enemies = new Enemy[3];
    public static final Sprite[] sprites = new Sprite[4];
    public static int boxCount;
    /** Set when an enemy is caught in a filled area. */
    public static boolean dotEaten;
    /** Milliseconds between the walker's steps. */
    public static int delayMs = 200;
}
