/*
 * Moves a board enemy in one of eight directions by a fixed pixel step. After each step it checks
 * the grid along that direction from where it stood before the step. On a block it restores its
 * position and retries with a different random direction, giving up after a few tries in one call.
 * While scanning, a cell holding 1 records a fuse position in GameData once, and a cell holding 3
 * deactivates the enemy and adds 50 bonus points. Painting comes from GameView, whose position is
 * updated through setPosition only after an unblocked step.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that wanders the board in eight directions.
 */
public final class Enemy extends GameView {

    public boolean active = false;
    public int direction = 0;
    public int x = 40;
    public int lastDirection = 0;
    public int y = 40;
    public int prevX = 0;
    public int prevY = 0;
    /**
     * Count of consecutive blocked tries within move; cleared on a free step, or after the fifth
     * blocked try in a row.
     */
    public int stuckCount = 0;
    /**
     * Pixels per move; starts at three cells, and resetSpeed drops it to one cell.
     */
    public int speed = GameConfig.cellSize * 3;

    public final void resetSpeed() {
        this.speed = GameConfig.cellSize;
    }

    /**
     * Walks up to four cells from the given cell; returns true if the path leaves the
     * grid or meets a cell holding 2.
     */
    private boolean scanPath(byte[][] maze, boolean horizontalFirst, boolean forward,
                             int col, int row, int dRow, int dCol) {
        // Four cells are checked. Row or column 0, and any index at or past mapRows or mapCols,
        // count as off the grid and block.
        for (byte step = 0; step < 4; step++) {
            try {
                if (row <= 0 || row >= GameConfig.mapRows || col <= 0 || col >= GameConfig.mapCols) {
                    return true;
                }
                // A 1 cell does not stop the scan; it only records its position as the fuse,
                // unless god mode is on or a fuse is already lit.
                if (maze[row][col] == 1) {
                    if (!GameData.godMode && !GameData.fuseLit) {
                        GameData.fuseLit = true;
                        GameData.fuseCol = col;
                        GameData.fuseRow = row;
                    }
                } else if (maze[row][col] == 3) {
                    // Reaching a 3 cell removes the enemy and credits 50 points, and counts as not
                    // blocked, so the step stands.
                    active = false;
                    GameData.dotEaten = true;
                    GameData.bonusPoints += 50;
                    return false;
                } else if (maze[row][col] == 2) {
                    return true; // wall reached: choose a new direction
                }
                // horizontalFirst steps both indices (a diagonal); otherwise forward steps only
                // the column and !forward only the row.
                if (horizontalFirst) {
                    row += dRow;
                    col += dCol;
                } else if (!forward) {
                    row += dRow;
                } else {
                    col += dCol;
                }
            } catch (Exception e) {
                // A failure in one step is printed and the loop goes on to the next step count.
                System.out.println("1" + col);
            }
        }
        return false;
    }

    /** Checks the path from the previous position in the current direction; true when blocked. */
    private boolean chooseMove(byte[][] maze) {
        // Grid cell of the position before this step; e.g. with originX 10 and cellSize 8, prevX
        // 42 gives column 4.
        int row = (this.prevY - GameConfig.originY) / GameConfig.cellSize;
        int col = (this.prevX - GameConfig.originX) / GameConfig.cellSize;
        // Directions 1 and 3 step the column by +1 and -1, 2 and 4 step the row, and 5 to 8 step
        // both with the same signs as the pixel move in move.
        switch (direction) {
            case 1:
                return scanPath(maze, false, true, col, row, 1, 1);
            case 2:
                return scanPath(maze, false, false, col, row, 1, 1);
            case 3:
                return scanPath(maze, false, true, col, row, -1, -1);
            case 4:
                return scanPath(maze, false, false, col, row, -1, -1);
            case 5:
                return scanPath(maze, true, true, col, row, -1, -1);
            case 6:
                return scanPath(maze, true, true, col, row, 1, 1);
            case 7:
                return scanPath(maze, true, true, col, row, -1, 1);
            case 8:
                return scanPath(maze, true, true, col, row, 1, -1);
            default:
                return false;
        }
    }

    /**
     * Changes only the logical position; the painted position follows at the next unblocked move.
     */
    public final void setXY(int nx, int ny) {
        this.x = nx;
        this.y = ny;
    }

    /** Moves the enemy one step in its current direction, picking a new random direction when blocked. */
    public final void move(byte[][] maze) {
        // Saved first so a blocked step can be undone, and so chooseMove scans from the pre-step
        // cell.
        prevX = this.x;
        prevY = this.y;
        switch (direction) {
            case 1:
                this.x += speed;
                break;
            case 2:
                this.y += speed;
                break;
            case 3:
                this.x -= speed;
                break;
            case 4:
                this.y -= speed;
                break;
            case 5:
                this.y -= speed;
                this.x -= speed;
                break;
            case 6:
                this.y += speed;
                this.x += speed;
                break;
            case 7:
                this.y -= speed;
                this.x += speed;
                break;
            case 8:
                this.y += speed;
                this.x -= speed;
                break;
            default:
                break;
        }
        // On a block, a new direction from 1 to 8 other than the one just tried is drawn, the
        // position is restored and move recurses. The fifth consecutive block resets the counter
        // and returns, leaving the enemy where it was for this call.
        if (chooseMove(maze)) {
            lastDirection = direction;
            do {
                direction = randomBetween(1, 8);
            } while (direction == lastDirection);
            this.x = prevX;
            this.y = prevY;
            stuckCount++;
            if (stuckCount > 4) {
                stuckCount = 0;
                return;
            }
            move(maze);
        } else {
            stuckCount = 0;
            // Position moves through setPosition, which sets where GameView.draw paints
            // enemyImageSmall.
            setPosition(this.x, this.y);
        }
    }

    /** Random int in [min, max]. */
    private static int randomBetween(int min, int max) {
        // For max 8, nextInt() % 9 lies in -8..8. Draws below min are rejected and redrawn, so
        // e.g. a draw of -3 loops again and 6 is returned.
        Random r = new Random();
        int v;
        do {
            v = r.nextInt() % (max + 1);
        } while (v < min);
        return v;
    }

    /**
     * The argument is not read; the fields get the same starting values as their initializers.
     */
    public Enemy(int ignored) {
        super();
        this.active = false;
        this.direction = 0;
        this.x = 40;
        this.lastDirection = 0;
        this.y = 40;
        this.prevX = 0;
        this.prevY = 0;
        this.stuckCount = 0;
        this.speed = GameConfig.cellSize * 3;
    }

    /** Advances the animation frame, cycling through 1..3. */
    public final void nextFrame() {
        // Goes 1, 2, 3, then back to 1; a frame of 0 also steps to 1.
        this.frame = this.frame + 1;
        if (this.frame > 3) {
            this.frame = 1;
        }
    }

    public final void draw(Graphics g) {
        // Inactive enemies, including one that reached a 3 cell, are not painted.
        if (active) {
            super.draw(g);
        }
    }
}
