/**
 * Layout and sizes for a 176x220 screen. Positions are in pixels; the grid is mapCols x mapRows
 * cells of cellSize pixels.
 */
public final class GameConfig {

    /**
     * The folder name is used exactly as written.
     */
    public static final String assetDir = "Imagenes";

    public static final int screenWidth = 176;
    public static final int screenHeight = 220;
    public static final int boardWidth = screenWidth;
    public static final int boardHeight = screenHeight;

    // Font images: glyph rows of glyphHeight pixels.
    public static final int glyphHeight = 9;
    // The cursor image holds two frames side by side, drawn as the glyphs "A" and "B".
    public static final int[][] playerGlyphs = {{0, 8}, {8, 16}};

    // The grid, inside the game window. Cell 0,0 lies at originX, originY.
    public static final int cellSize = 4;
    public static final int mapCols = 40;
    public static final int mapRows = 40;
    public static final int frameX = 7;
    public static final int frameY = 23;
    /**
     * One pixel right of and two below the window frame: originX is 8 and originY is 25.
     */
    public static final int originX = frameX + 1;
    public static final int originY = frameY + 2;
    public static final int tileCols = 7;
    public static final int tileRows = 7;
    /**
     * 40 * 4 = 160 pixels wide; the height adds one row, giving 161.
     */
    public static final int boardClipW = mapCols * cellSize;
    public static final int boardClipH = mapRows * cellSize + 1;
    // Where the stage picture is revealed: its width and height.
    public static final int maxWidth = originX + mapCols * cellSize;
    public static final int revealHeight = mapRows * cellSize;
    /** The cursor's position, the top left corner of its cell. */
    public static int playerX = originX;
    public static int playerY = originY;
    // Box positions; stage 1 uses 0-1, stage 2 uses 2-4 and stage 3 uses 5-8.
    public static final int[] boxStartX = {40, 120, 32, 100, 140, 28, 140, 28, 140};
    public static final int[] boxStartY = {60, 140, 150, 56, 100, 48, 48, 160, 160};

    // Play screen: indicators above the window, timer bar and lives below it.
    public static final int iconY = 2;
    public static final int iconAX = 2;
    public static final int iconBX = 60;
    public static final int iconCX = 118;
    public static final int timeX = 30;
    public static final int timeY = 7;
    public static final int percentX = 88;
    public static final int percentY = 7;
    public static final int pointsX = 146;
    public static final int pointsY = 7;
    public static final int iconFX = 25;
    public static final int iconFY = 189;
    public static final int defaultTime = 20;
    /**
     * One dot per time unit: 20 dots 6 pixels apart end at 27 + 20 * 6 = 147.
     */
    public static final int dotIconCount = defaultTime;
    public static final int barStartX = 27;
    public static final int barStep = 6;
    public static final int barY = 190;
    public static final int barHeight = 6;
    /**
     * The dot row reuses the timer bar's geometry, so moving the bar moves the dots as well.
     */
    public static final int dotRowX = barStartX;
    public static final int dotSpacing = barStep;
    public static final int dotRowY = barY;
    public static final int livesY = 202;
    public static final int lifeX = 48;
    public static final int lifeY = 201;
    public static final int bombX = 72;
    public static final int bombY = 202;
    public static final int iconDX = 128;
    public static final int iconDY = 200;
    public static final int iconEX = 148;
    public static final int gameOverX = 88;
    public static final int gameOverY = 100;
    public static final int scoreX = 88;
    public static final int scoreY = 96;

    // Soft key buttons, pushed partly off the screen's sides.
    public static final int buttonX = 28;
    public static final int buttonY = 205;
    /**
     * This inset is not final, unlike rightInset.
     */
    public static int leftInset = 70;
    public static final int rightInset = 50;

    // Lists.
    public static final int listY = 62;
    public static final int listTop = 66;
    public static final int listGap = 24;
    public static final int rowGap = 20;
    public static final int selectOffset = 2;

    // Sound prompt.
    public static final int titleY = 150;
    public static final int arrowTopY = 150;
    public static final int arrowMidY = 156;
    public static final int arrowBottomY = 162;
    public static final int leftArrowBaseX = 22;
    public static final int leftArrowTipX = 14;
    public static final int rightArrowBaseX = 154;
    public static final int rightArrowTipX = 162;

    // Theme grid and stage intro.
    public static final int themeCount = 6;
    public static final int gridX = 12;
    public static final int gridY = 34;
    public static final int gridY2 = 104;
    public static final int columnGap = 54;
    public static final int selectY = 182;
    public static final int timerY = 176;

    // Gallery picture: theme name, stage "n:3" between two arrows.
    public static final int cdY = 2;
    public static final int countdownY = 13;
    /**
     * Each left-arrow point mirrors a right-arrow point about the screen centre: 68 + 108 = 176
     * and 74 + 102 = 176.
     */
    public static final int triLeftX1 = 68;
    public static final int triLeftY1 = 17;
    public static final int triLeftX2 = 74;
    public static final int triLeftY2 = 13;
    public static final int triLeftX3 = 74;
    public static final int triLeftY3 = 21;
    public static final int triRightX1 = 108;
    public static final int triRightY1 = 17;
    public static final int triRightX2 = 102;
    public static final int triRightY2 = 13;
    public static final int triRightX3 = 102;
    public static final int triRightY3 = 21;
    // The same arrows and page label, moved down under the saved-game slots.
    public static final int titleOff = 147;

    // Saved-game slots and records.
    public static final int entryHeaderY = 36;
    public static final int entryTopY = 70;
    public static final int entryStep = 20;
    public static final int entryNameX = 60;
    public static final int entryScoreX = 140;
    /**
     * The apex x of 166 lies midway between 161 and 171. The up arrow's apex points up at y 62,
     * and the down arrow's apex points down at y 156.
     */
    public static final int recordsUpX1 = 161;
    public static final int recordsUpY1 = 68;
    public static final int recordsUpX2 = 171;
    public static final int recordsUpY2 = 68;
    public static final int recordsUpX3 = 166;
    public static final int recordsUpY3 = 62;
    public static final int recordsDownX1 = 161;
    public static final int recordsDownY1 = 150;
    public static final int recordsDownX2 = 171;
    public static final int recordsDownY2 = 150;
    public static final int recordsDownX3 = 166;
    public static final int recordsDownY3 = 156;
    /**
     * 8 + 160 leaves 8 pixels on each side of the 176-pixel screen.
     */
    public static final int barX = 8;
    public static final int barY2 = 52;
    public static final int barW = 160;
    public static final int barGap = 2;

    // Stage summary: labels centred at summaryLabelX, values at summaryX.
    public static final int summaryY = 34;
    public static final int summaryY2 = 76;
    public static final int summaryY4 = 96;
    public static final int summaryY5 = 116;
    public static final int summaryY6 = 146;
    public static final int summaryLabelX = 60;
    public static final int summaryX = 146;

    // Help: visibleLines lines of helpWrap characters; triDown shows that more text follows
    // below, triUp that the text has been scrolled.
    public static final int helpStartY = 22;
    public static final int helpStep = 12;
    public static final int helpWrap = 26;
    public static final int visibleLines = 14;
    /**
     * The down arrow sits just under the last help line: 22 + 14 * 12 = 190.
     */
    public static final int triDownX1 = 164;
    public static final int triDownY1 = 190;
    public static final int triDownX2 = 172;
    public static final int triDownY2 = 190;
    public static final int triDownX3 = 168;
    public static final int triDownY3 = 196;
    public static final int triUpX1 = 164;
    public static final int triUpY1 = 18;
    public static final int triUpX2 = 172;
    public static final int triUpY2 = 18;
    public static final int triUpX3 = 168;
    public static final int triUpY3 = 12;

    // Credits, all-themes screen and confirm question.
    public static final int creditsY = 40;
    public static final int creditsLineW = 24;
    public static final int creditsStep = 14;
    public static final int allDoneY = 70;
    public static final int wrapWidth = 22;
    public static final int confirmY = 100;

    // Delete or overwrite an existing slot.
    public static final int slotOptionsX = 18;
    public static final int slotOptionsTop = 84;
    public static final int slotOptionsW = 140;
    public static final int slotOptionsH = 44;
    public static final int slotOptionsGap = 3;
    public static final int slotOptionsY = 92;

    // Name entry.
    public static final int nameEntryY = 60;
    public static final int nameEntryLabelX = 44;
    public static final int nameEntryValueX = 120;
    public static final int nameEntryLineX1 = 88;
    public static final int nameEntryLineX2 = 156;
    public static final int nameEntryLineY = 71;
    public static final int nameEntrySlotY = 92;
    public static final int nameEntryNameY = 106;
    public static final int nameEntryHintY = 134;
    public static final int nameEntryErrY = 160;
}
