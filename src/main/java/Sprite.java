import javax.microedition.lcdui.Graphics;

/**
 * A box on the board, with overlap and cell checks.
 */
public final class Sprite {

    public int x;
    public int y;
    public boolean active;
    /** Set once a filled area covers this box and its bonus is given. */
    public boolean counted;

    public Sprite() {
        this.x = 0;
        this.y = 0;
        this.active = false;
    }

    public final void setPosition(int nx, int ny) {
        this.x = nx;
        this.y = ny;
    }

    private static int spriteWidth() {
        return GameData.boxImage.getWidth();
    }

    private static int spriteHeight() {
        return GameData.boxImage.getHeight();
    }

    /**
     * The far edges of the target use half of the cursor image's height for both axes; its width
     * is never read.
     */
    public final boolean overlapsPlayer() {
        int width = spriteWidth();
        int height = spriteHeight();
        int targetX = GameConfig.playerX;
        int targetY = GameConfig.playerY;
        int halfW = GameData.playerImage.getHeight() / 2;
        int halfH = GameData.playerImage.getHeight() / 2;
        // These are strict comparisons, so boxes that only touch at an edge do not overlap.
        return (this.x + width > targetX) && (this.y + height > targetY) && (targetX + halfW > this.x) && (targetY + halfH > this.y);
    }

    /** Returns true unless the cell under this sprite holds the value 3. */
    public final boolean isClearAt(byte[][] maze) {
        // The pixel position becomes a cell index by integer division. Positions left of or above
        // the origin give a negative index.
        int col = (this.x - GameConfig.originX) / GameConfig.cellSize;
        int row = (this.y - GameConfig.originY) / GameConfig.cellSize;
        // The row is the first index of the maze and the column the second.
        return maze[row][col] != 3;
    }

    public final void draw(Graphics g) {
        g.drawImage(GameData.boxImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }
}
