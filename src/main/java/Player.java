/*
 * Moves a projectile one cell at a time in one of four directions over the byte grid and animates
 * it. setDirection must run before an idle draw, since it builds currentImage by cropping the
 * first third of GameData.projectileImage and rotating or flipping it for the direction. Each move
 * steps forward, then canMoveTo scans a line of cells with scanLine. A hit undoes the step and
 * reports a block; a 1 cell found this way costs a life and turns on munching. While munching,
 * draw cuts the second or third third of the sheet on each call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the walker's projectiles, with directional animation.
 */
public final class Player {

    /**
     * Centre of the sprite in pixels, since draw anchors with HCENTER and VCENTER; starts at (80,
     * 160).
     */
    private int posX;
    public int animStep;
    public int direction;
    private int posY;
    public Image currentImage;
    /**
     * When set, draw shows only the direction image and skips the munching frames.
     */
    public boolean idle;
    public boolean munching;
    public Image frame;

    public Player() {
        this.animStep = 0;
        this.direction = 1;
        this.idle = true;
        this.munching = false;
        this.posX = 80;
        this.posY = 160;
    }

    /** Resets position and stops animation. */
    public final void setPosition(int nx, int ny) {
        this.posX = nx;
        this.posY = ny;
        this.munching = false;
    }

    /** Builds the sprite image for the new direction, transformed from the sheet's first frame. */
    public final void setDirection(int dir) {
        this.direction = dir;
        switch (this.direction) {
            // Transforms are the MIDP Sprite constants. Direction 1 uses the frame as is, 2 turns
            // it by 270 degrees, 3 mirrors it and turns it by 180 (a vertical flip), and 4 turns
            // it by 90, matching the down, right, up and left moves in move.
            case 1:
                this.currentImage = Image.createImage(GameData.projectileImage, 0, 0,
                        GameData.projectileImage.getWidth() / 3, GameData.projectileImage.getHeight(), 0);
                break;
            case 2:
                this.currentImage = Image.createImage(GameData.projectileImage, 0, 0,
                        GameData.projectileImage.getWidth() / 3, GameData.projectileImage.getHeight(), 6);
                break;
            case 3:
                this.currentImage = Image.createImage(GameData.projectileImage, 0, 0,
                        GameData.projectileImage.getWidth() / 3, GameData.projectileImage.getHeight(), 1);
                break;
            case 4:
                this.currentImage = Image.createImage(GameData.projectileImage, 0, 0,
                        GameData.projectileImage.getWidth() / 3, GameData.projectileImage.getHeight(), 5);
                break;
            // Any other value keeps the previous image, while direction itself still changes.
            default:
                break;
        }
    }

    /**
     * Moves the projectile one cell in its current direction.
     * @return true if the move was blocked (collision detected)
     */
    public final boolean move(byte[][] maze) {
        // Direction 1 moves down, 2 right, 3 up and 4 left by one cell; any other direction leaves
        // the position and only the scan runs.
        switch (direction) {
            case 1:
                posY += GameConfig.cellSize;
                break;
            case 2:
                posX += GameConfig.cellSize;
                break;
            case 3:
                posY -= GameConfig.cellSize;
                break;
            case 4:
                posX -= GameConfig.cellSize;
                break;
            default:
                break;
        }
        // A hit restores the position exactly, so a blocked projectile stays in its cell. When not
        // already munching, animStep is set to 7, which makes draw pick the third frame.
        if (canMoveTo(maze)) {
            switch (direction) {
                case 1:
                    posY -= GameConfig.cellSize;
                    break;
                case 2:
                    posX -= GameConfig.cellSize;
                    break;
                case 3:
                    posY += GameConfig.cellSize;
                    break;
                case 4:
                    posX += GameConfig.cellSize;
                    break;
                default:
                    break;
            }
            if (!munching) {
                animStep = 7;
            }
            return true;
        }
        return false;
    }

    /**
     * Scans up to eight cells along one axis, starting {@code offset} cells away.
     * Finding a cell holding 1 costs a life (unless in god mode) and starts munching.
     * @return true if a cell holding 1, 2 or 3 was found
     */
    private boolean scanLine(boolean horizontal, byte[][] maze, int col, int row, int offset, int step) {
        // offset moves the start before scanning, so the eight checked cells run from offset to
        // offset + 7*step relative to the given cell.
        if (!horizontal) {
            row += offset;
        } else {
            col += offset;
        }
        // Cells past the maze edge are skipped.
        for (byte n = 0; n < 8; n++) {
            // Out-of-range cells still use up one of the eight steps. The first 1, 2 or 3 cell
            // ends the scan. A 1 takes a life on every call that reaches it, so repeated blocked
            // moves against it keep taking lives outside god mode.
            if (row >= 0 && row < GameConfig.mapRows && col >= 0 && col < GameConfig.mapCols
                    && (maze[row][col] == 3 || maze[row][col] == 2 || maze[row][col] == 1)) {
                if (maze[row][col] == 1) {
                    if (!GameData.godMode) {
                        GameData.lives--;
                    }
                    munching = true;
                }
                return true;
            }
            if (!horizontal) {
                row += step;
            } else {
                col += step;
            }
        }
        return false;
    }

    /**
     * Scans the maze around the current cell in the current direction.
     * @return true if a cell holding 1, 2 or 3 lies within reach
     */
    private boolean canMoveTo(byte[][] maze) {
        // Cell of the position after the step move has already applied.
        int row = (posY - GameConfig.originY) / GameConfig.cellSize;
        int col = (posX - GameConfig.originX) / GameConfig.cellSize;

        // Down and right scan from two cells behind to five ahead, and up and left from three
        // behind to four ahead. For example, moving down at row 10 checks rows 8 to 15.
        switch (direction) {
            case 1:
                return scanLine(false, maze, col, row, -2, 1);
            case 2:
                return scanLine(true, maze, col, row, -2, 1);
            case 3:
                return scanLine(false, maze, col, row, 3, -1);
            case 4:
                return scanLine(true, maze, col, row, 3, -1);
            default:
                return false;
        }
    }

    /** Draws the projectile; while munching, steps through the sheet's frames. */
    public final void draw(Graphics g) {
        if (idle) {
            g.drawImage(currentImage, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (munching) {
            int col = 0;
            int w = 0;
            try {
                // The sheet holds three equal frames across. animStep below 3 picks the middle
                // frame and anything higher picks the last; e.g. a 48-pixel sheet gives w 16 and x
                // 16 for steps 0 to 2, then x 32.
                col = (animStep < 3) ? GameData.projectileImage.getWidth() / 3
                        : (GameData.projectileImage.getWidth() / 3) * 2;
                w = GameData.projectileImage.getWidth() / 3;
            } catch (Exception e) {
                // On failure a GameData text entry is set to an error word, and col and w keep 0.
                GameData.texts[18] = "ERROR";
            }

            // Advanced before the image is cut, so the next draw's frame choice moves on. Each
            // draw builds a new cropped image with the same transforms as setDirection.
            animStep++;
            switch (direction) {
                case 1:
                    this.frame = Image.createImage(GameData.projectileImage, col, 0, w,
                            GameData.projectileImage.getHeight(), 0);
                    break;
                case 2:
                    this.frame = Image.createImage(GameData.projectileImage, col, 0, w,
                            GameData.projectileImage.getHeight(), 6);
                    break;
                case 3:
                    this.frame = Image.createImage(GameData.projectileImage, col, 0, w,
                            GameData.projectileImage.getHeight(), 1);
                    break;
                case 4:
                    this.frame = Image.createImage(GameData.projectileImage, col, 0, w,
                            GameData.projectileImage.getHeight(), 5);
                    break;
                default:
                    break;
            }
            g.drawImage(frame, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
