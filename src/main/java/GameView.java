/*
 * Builds an off-screen board image holding the HUD icons, a row of coloured bars, the cover tiles
 * and the maze cells, and keeps displayImage pointing at it for drawBoard to blit. initBoard must
 * run first, because drawCover, renderMaze, markCell and unmarkCell all draw through
 * boardImage.getGraphics(). markCell and unmarkCell keep dotCount in step with the cells they
 * paint or restore, and resetDotCount clears it. The class also holds a sprite position, which
 * setPosition updates and draw paints; Enemy uses these.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board/grid/HUD renderer.
 */
public class GameView {

    /**
     * Top-left pixel where draw paints the small enemy image; starts at (70, 70).
     */
    private int posX;
    private int posY;
    public int frame;
    /**
     * What drawBoard blits. Each board method points it at boardImage after drawing, and it stays
     * null until initBoard runs.
     */
    public Image displayImage;
    public Image boardImage;
    /**
     * Refetched from boardImage at the start of each drawing method. Its clip and colour are
     * whatever that method sets, so no setting carries over from an earlier call.
     */
    public Graphics boardGraphics;

    /** Number of cells currently marked. */
    public int dotCount;

    public GameView() {
        this.dotCount = 0;
        this.posX = 70;
        this.posY = 70;
    }

    public final void setPosition(int nx, int ny) {
        this.posX = nx;
        this.posY = ny;
    }

    public void draw(Graphics g) {
        g.drawImage(GameData.enemyImageSmall, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    public final void initBoard() {
        // Board size comes from GameConfig; everything after this draws onto this mutable image
        // instead of the screen.
        boardImage = Image.createImage(GameConfig.boardWidth, GameConfig.boardHeight);
        boardGraphics = boardImage.getGraphics();
        int x = GameConfig.dotRowX;

        boardGraphics.drawImage(GameData.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.timeIndicator, GameConfig.iconAX, GameConfig.iconY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.percentIndicator, GameConfig.iconBX, GameConfig.iconY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.pointsIndicator, GameConfig.iconCX, GameConfig.iconY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.bombIcon, GameConfig.iconDX, GameConfig.iconDY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.lifeIcon, GameConfig.iconEX, GameConfig.iconDY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.timeBar, GameConfig.iconFX, GameConfig.iconFY, Graphics.TOP | Graphics.LEFT);
        boardGraphics.drawImage(GameData.windowImage, GameConfig.frameX, GameConfig.frameY, Graphics.TOP | Graphics.LEFT);

        // Bars are laid left to right from dotRowX, dotSpacing apart: indices 0 to 6 are green, 7
        // to 13 orange and the rest red. For example, with dotSpacing 6 the ninth bar (index 8)
        // sits at dotRowX + 48 and is orange.
        for (int i = 0; i < GameConfig.dotIconCount; i++) {
            if (i <= 6) {
                boardGraphics.drawImage(GameData.barGreen, x, GameConfig.dotRowY, Graphics.TOP | Graphics.LEFT);
            } else if (i <= 13) {
                boardGraphics.drawImage(GameData.barOrange, x, GameConfig.dotRowY, Graphics.TOP | Graphics.LEFT);
            } else {
                boardGraphics.drawImage(GameData.barRed, x, GameConfig.dotRowY, Graphics.TOP | Graphics.LEFT);
            }
            x += GameConfig.dotSpacing;
        }
        displayImage = boardImage;
    }

    /** Tiles the grid area of the board with the cover tile. */
    public final void drawCover() {
        // Tiling starts one pixel inside the window frame and steps 25 pixels across and 26 down
        // per tile.
        int curX = GameConfig.frameX + 1;
        int curY = GameConfig.frameY + 1;
        boardGraphics = boardImage.getGraphics();
        // The clip keeps tiles that overrun the grid area off the frame and HUD. It is reset to
        // the full board afterwards so later drawing is not confined.
        boardGraphics.setClip(curX, curY, GameConfig.boardClipW, GameConfig.boardClipH);
        int origX = curX;
        for (byte row = 0; row < GameConfig.tileRows; row++) {
            for (byte col = 0; col < GameConfig.tileCols; col++) {
                boardGraphics.drawImage(GameData.tileCover, curX, curY, Graphics.TOP | Graphics.LEFT);
                curX += 25;
            }
            curX = origX;
            curY += 26;
        }
        boardGraphics.setClip(0, 0, GameConfig.boardWidth, GameConfig.boardHeight);
        displayImage = boardImage;
    }

    /** Paints the grid cells onto the board; cells holding 3 reveal the level picture. */
    public final void renderMaze(byte[][] maze) {
        int curX = 0;
        int curY = GameConfig.originY;
        boardGraphics = boardImage.getGraphics();

        // Rows start at originY and columns at originX, one cellSize apart, so cell (row, col)
        // sits at (originX + col*cellSize, originY + row*cellSize).
        for (int row = 0; row < GameConfig.mapRows; row++) {
            int origX = GameConfig.originX;
            curX = origX;
            for (int col = 0; col < GameConfig.mapCols; col++) {
                // Cells holding 0 are left as already drawn, so the cover shows through.
                if (maze[row][col] == 2 || maze[row][col] == 1) {
                    // filled squares; cells holding 1 are red
                    boardGraphics.setColor(5568000);
                    if (maze[row][col] == 1) {
                        boardGraphics.setColor(16711680);
                    }
                    boardGraphics.setClip(curX, curY, GameConfig.cellSize, GameConfig.cellSize);
                    boardGraphics.fillRect(curX, curY, GameConfig.cellSize, GameConfig.cellSize);
                } else if (maze[row][col] == 3) {
                    // clip to the run of following cells and draw the picture through it
                    int runWidth = GameConfig.cellSize;
                    // The run takes in following cells that hold neither 0 nor 2. Example: with
                    // cellSize 8, a 3 at col 5 followed by 3, 1, 0 gives runWidth 24 and leaves
                    // col at 7, so the picture shows across cols 5 to 7 and the scan resumes at
                    // col 8.
                    while (col <= GameConfig.mapCols - 2 && maze[row][col + 1] != 0
                            && maze[row][col + 1] != 2) {
                        col++;
                        runWidth += GameConfig.cellSize;
                        // The scan stops before the last column, so a run reaching mapCols - 2
                        // goes no further even if later cells qualify.
                        if (col > GameConfig.mapCols - 3) {
                            break;
                        }
                    }
                    boardGraphics.setClip(curX, curY, runWidth, GameConfig.cellSize);
                    // Moves the cursor to the run's last cell, so the shared cellSize step at the
                    // end of the loop lands on the cell after the run.
                    curX += runWidth - GameConfig.cellSize;
                    // The whole picture is drawn at the grid origin and the clip lets only the
                    // run's strip appear, so revealed cells show the matching part of the picture.
                    if (GameData.bonusMode) {
                        // The medal image is loaded on first need and kept in GameData; a failed
                        // load is retried at once until it succeeds.
                        while (GameData.medalImage == null) {
                            try {
                                GameData.medalImage = Image.createImage("/"
                                        + GameConfig.assetDir + "/medalla_poco_tiempo.png");
                            } catch (IOException ignored) {
                            }
                        }
                        boardGraphics.drawImage(GameData.medalImage, GameConfig.originX,
                                GameConfig.originY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        try {
                            // If worldIndex is not 0, 1 or 2, levelImage stays null and this loop
                            // never ends. The exception catch only leaves the loop when
                            // createImage throws.
                            while (GameData.levelImage == null) {
                                // World 0 loads picture 03, world 1 loads 02 and world 2 loads 01
                                // for the current themeIndex; once loaded, the image in GameData
                                // is reused by later calls.
                                switch (GameData.worldIndex) {
                                    case 0:
                                        GameData.levelImage = Image.createImage("/"
                                                + GameConfig.assetDir + "/imagen_"
                                                + GameData.themeIndex + "_03.png");
                                        break;
                                    case 1:
                                        GameData.levelImage = Image.createImage("/"
                                                + GameConfig.assetDir + "/imagen_"
                                                + GameData.themeIndex + "_02.png");
                                        break;
                                    case 2:
                                        GameData.levelImage = Image.createImage("/"
                                                + GameConfig.assetDir + "/imagen_"
                                                + GameData.themeIndex + "_01.png");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        boardGraphics.drawImage(GameData.levelImage, GameConfig.originX,
                                GameConfig.originY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // The cursor moves one cell per column; rows start again at originX and step
                // down by cellSize.
                curX += GameConfig.cellSize;
            }
            curY += GameConfig.cellSize;
        }
        displayImage = boardImage;
    }

    public final void drawBoard(Graphics g) {
        // Draws whatever image the last board method left in displayImage at the target's
        // top-left.
        g.drawImage(displayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Fills the cell at the given pixel position in red. */
    public final void markCell(int gx, int gy) {
        // Counts the cell, then paints it red in board coordinates. The grid position is shifted
        // from originX/originY to one pixel inside the frame across and two down; e.g. gx =
        // originX + 16 gives x = frameX + 17.
        dotCount++;
        boardGraphics = boardImage.getGraphics();
        boardGraphics.setColor(16711680);
        boardGraphics.setClip(GameConfig.frameX + 1 + gx - GameConfig.originX,
                GameConfig.frameY + 2 + gy - GameConfig.originY,
                GameConfig.cellSize, GameConfig.cellSize);
        boardGraphics.fillRect(GameConfig.frameX + 1 + gx - GameConfig.originX,
                GameConfig.frameY + 2 + gy - GameConfig.originY,
                GameConfig.cellSize, GameConfig.cellSize);
        displayImage = boardImage;
    }

    public final void resetDotCount() {
        this.dotCount = 0;
    }

    /** Restores a cell square with the cover tile pattern. */
    public final void unmarkCell(int gx, int gy) {
        // This does not fill a colour. It redraws the full cover tiling with the clip narrowed to
        // one cell, so only that cell gets back its piece of the tile pattern, aligned with
        // drawCover's tiles.
        int curX = GameConfig.frameX + 1;
        int curY = GameConfig.frameY + 1;
        // Balances the increment in markCell; it decrements even for a cell that was never marked.
        dotCount--;
        boardGraphics = boardImage.getGraphics();
        boardGraphics.setClip(GameConfig.frameX + 1 + gx - GameConfig.originX,
                GameConfig.frameY + 2 + gy - GameConfig.originY,
                GameConfig.cellSize, GameConfig.cellSize);
        int origX = curX;
        for (byte row = 0; row < GameConfig.tileRows; row++) {
            for (byte col = 0; col < GameConfig.tileCols; col++) {
                boardGraphics.drawImage(GameData.tileCover, curX, curY, Graphics.TOP | Graphics.LEFT);
                curX += 25;
            }
            curX = origX;
            curY += 26;
        }
        displayImage = boardImage;
    }
}
