/*
 * Moves one sprite across a byte grid by one step per update, following a twelve-step looping path
 * in one of four directions, and draws it centred on its position. update shifts posX/posY through
 * the move method for the current direction, which first saves the old position in prevX/prevY,
 * then advances step and lets tryMove look ahead from the saved cell. A blocked or off-map scan
 * picks a random new direction and update rolls the position back. Finding cell value 1 ahead
 * costs one of GameData.lives unless GameData.shielded is set, and the move stands.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker
{
    /**
     * Holds the single image loaded from the constructor's path; draw picks from it with frame.
     */
    private Image[] images;
    public int posX;
    public int posY;
    public int frame;
    /**
     * Travel direction as read by update: 1 down, 2 right, 3 up, 4 left; any other value moves
     * nothing.
     */
    public int direction;
    /**
     * Position in the 0-11 movement cycle; update wraps it and tryMove resets it to 0 when it
     * picks a new direction.
     */
    public int step;
    /**
     * Pixels added to an axis on each step.
     */
    public int speed;
    /**
     * Position before the latest move; tryMove scans from this cell and update restores it when
     * the move is rejected.
     */
    public int prevX;
    public int prevY;

    public Walker(String path)
    {
        posX = 0;
        posY = 0;
        frame = 2;
        // Starts heading left.
        direction = 4;
        step = 0;
        // Each step shifts an axis by two cells, e.g. a cellSize of 8 gives speed 16 pixels.
        speed = GameConfig.cellSize * 2;
        prevX = 0;
        prevY = 0;
        images = new Image[1];
        loadImage(0, path);
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Order matters: the move methods save prevX/prevY before shifting, so tryMove scans from the
     * old cell and the rollback returns there.
     */
    public final void update(byte grid[][])
    {
        switch(direction)
        {
        case 1:
            moveDown();
            break;

        case 4:
            moveLeft();
            break;

        case 2:
            moveRight();
            break;

        case 3:
            moveUp();
            break;

        default:
            break;
        }
        // step advances after the move and wraps 11 to 0; if tryMove then picks a new direction it
        // sets step back to 0 for the next call.
        step++;
        if(step > 11)
            step = 0;
        // true means the scan hit a blocking cell or the map edge; the new direction is already
        // set, and the walker goes back to where it stood before this step.
        if(tryMove(grid))
        {
            posX = prevX;
            posY = prevY;
        }
        // images has one slot, so index 0 is the frame drawn.
        frame = 0;
    }

    /**
     * Steps 0-3 go straight down, then pairs of diagonal steps go down-right, up-right, up-left
     * and down-left. Over a full cycle X cancels out and Y gains 4*speed, e.g. speed 16 gives 64
     * pixels down per cycle.
     */
    private void moveDown()
    {
        prevX = posX;
        prevY = posY;
        switch(step)
        {
        case 0:
            posY += speed;
            return;

        case 1:
            posY += speed;
            return;

        case 2:
            posY += speed;
            return;

        case 3:
            posY += speed;
            return;

        case 4:
            posX += speed;
            posY += speed;
            return;

        case 5:
            posX += speed;
            posY += speed;
            return;

        case 6:
            posX += speed;
            posY -= speed;
            return;

        case 7:
            posX += speed;
            posY -= speed;
            return;

        case 8:
            posX -= speed;
            posY -= speed;
            return;

        case 9:
            posX -= speed;
            posY -= speed;
            return;

        case 10:
            posX -= speed;
            posY += speed;
            return;

        case 11:
            posX -= speed;
            posY += speed;
            return;
        }
    }

    /**
     * This is the same step layout as moveDown, with the offsets rotated so that steps 0-3 move
     * -X.
     */
    private void moveLeft()
    {
        // Over the twelve steps X falls by 4*speed and Y returns to where it started.
        prevX = posX;
        prevY = posY;
        switch(step)
        {
        case 0:
            posX -= speed;
            return;

        case 1:
            posX -= speed;
            return;

        case 2:
            posX -= speed;
            return;

        case 3:
            posX -= speed;
            return;

        case 4:
            posX -= speed;
            posY += speed;
            return;

        case 5:
            posX -= speed;
            posY += speed;
            return;

        case 6:
            posX += speed;
            posY += speed;
            return;

        case 7:
            posX += speed;
            posY += speed;
            return;

        case 8:
            posX += speed;
            posY -= speed;
            return;

        case 9:
            posX += speed;
            posY -= speed;
            return;

        case 10:
            posX -= speed;
            posY -= speed;
            return;

        case 11:
            posX -= speed;
            posY -= speed;
            return;
        }
    }

    /**
     * moveLeft with both offsets negated: steps 0-3 go right, then up-right, up-left, down-left
     * and down-right, for a net 4*speed to the right per cycle.
     */
    private void moveRight()
    {
        prevX = posX;
        prevY = posY;
        switch(step)
        {
        case 0:
            posX += speed;
            return;

        case 1:
            posX += speed;
            return;

        case 2:
            posX += speed;
            return;

        case 3:
            posX += speed;
            return;

        case 4:
            posX += speed;
            posY -= speed;
            return;

        case 5:
            posX += speed;
            posY -= speed;
            return;

        case 6:
            posX -= speed;
            posY -= speed;
            return;

        case 7:
            posX -= speed;
            posY -= speed;
            return;

        case 8:
            posX -= speed;
            posY += speed;
            return;

        case 9:
            posX -= speed;
            posY += speed;
            return;

        case 10:
            posX += speed;
            posY += speed;
            return;

        case 11:
            posX += speed;
            posY += speed;
            return;
        }
    }

    /**
     * moveDown with both offsets negated: net 4*speed upward per cycle, with X back at its start.
     */
    private void moveUp()
    {
        prevX = posX;
        prevY = posY;
        switch(step)
        {
        case 0:
            posY -= speed;
            return;

        case 1:
            posY -= speed;
            return;

        case 2:
            posY -= speed;
            return;

        case 3:
            posY -= speed;
            return;

        case 4:
            posX -= speed;
            posY -= speed;
            return;

        case 5:
            posX -= speed;
            posY -= speed;
            return;

        case 6:
            posX -= speed;
            posY += speed;
            return;

        case 7:
            posX -= speed;
            posY += speed;
            return;

        case 8:
            posX += speed;
            posY += speed;
            return;

        case 9:
            posX += speed;
            posY += speed;
            return;

        case 10:
            posX += speed;
            posY -= speed;
            return;

        case 11:
            posX += speed;
            posY -= speed;
            return;
        }
    }

    // Scans up to five cells from the previous position in the direction of travel;
    // returns true when the move must be undone and a new direction was picked.
    private boolean tryMove(byte grid[][])
    {
        // Cell of the pre-move position, found by subtracting the map origin and dividing by
        // cellSize; each scan starts one cell beyond it.
        int row = (prevY - GameConfig.originY) / GameConfig.cellSize;
        int col = (prevX - GameConfig.originX) / GameConfig.cellSize;
        // Horizontal movement is checked first, so on a diagonal step a horizontal hit returns
        // before any vertical scan.
        if(prevX != posX)
            if(prevX > posX)
            {
                // Looks at up to five cells to the left; cells 1 and 2 stop the scan and other
                // values are passed over.
                for(byte n = 0; n < 5; n++)
                {
                    col--;
                    if(row < 0 || row > GameConfig.mapRows - 1 || col < 0 || col > GameConfig.mapCols - 1)
                    {
                        // Leaving the map draws a random direction from 1-3 (anything but 4) and
                        // restarts the step cycle.
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 4);
                        step = 0;
                        return true;
                    }
                    if(grid[row][col] == 2 || grid[row][col] == 1)
                    {
                        if(grid[row][col] == 1)
                        {
                            // The move is kept after this; since update calls tryMove every step,
                            // a life is lost on each step that finds such a cell in range.
                            if(!GameData.shielded)
                                GameData.lives--;
                            return false;
                        }
                        // Blocked by a 2 cell: any direction but left.
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 4);
                        step = 0;
                        return true;
                    }
                }

            } else
            {
                for(byte n = 0; n < 5; n++)
                {
                    col++;
                    // In the rightward scan a 3 cell takes this off-map branch, so it turns to any
                    // direction but 4.
                    if(row < 0 || row > GameConfig.mapRows - 1 || col < 0 || col > GameConfig.mapCols - 1 || grid[row][col] == 3)
                    {
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 4);
                        step = 0;
                        return true;
                    }
                    if(grid[row][col] == 3 || grid[row][col] == 2 || grid[row][col] == 1)
                    {
                        if(grid[row][col] == 1)
                        {
                            if(!GameData.shielded)
                                GameData.lives--;
                            return false;
                        }
                        // Blocked by a 2 cell: any direction but right.
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 2);
                        step = 0;
                        return true;
                    }
                }

            }
        // Runs for straight up or down steps, and for diagonal steps whose horizontal scan found
        // nothing.
        if(prevY != posY)
            if(prevY > posY)
            {
                // Upward scan: cells 3, 2 and 1 stop it; a block turns to any direction but up.
                for(byte n = 0; n < 5; n++)
                {
                    row--;
                    if(row < 0 || row > GameConfig.mapRows - 1 || col < 0 || col > GameConfig.mapCols - 1)
                    {
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 4);
                        step = 0;
                        return true;
                    }
                    if(grid[row][col] == 3 || grid[row][col] == 2 || grid[row][col] == 1)
                    {
                        if(grid[row][col] == 1)
                        {
                            if(!GameData.shielded)
                                GameData.lives--;
                            return false;
                        }
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 3);
                        step = 0;
                        return true;
                    }
                }

            } else
            {
                // Downward scan with the same rules; a block turns to any direction but down.
                for(byte n = 0; n < 5; n++)
                {
                    row++;
                    if(row < 0 || row > GameConfig.mapRows - 1 || col < 0 || col > GameConfig.mapCols - 1)
                    {
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 4);
                        step = 0;
                        return true;
                    }
                    if(grid[row][col] == 3 || grid[row][col] == 2 || grid[row][col] == 1)
                    {
                        if(grid[row][col] == 1)
                        {
                            if(!GameData.shielded)
                                GameData.lives--;
                            return false;
                        }
                        do
                            direction = randomInRange(1, 4);
                        while(direction == 1);
                        step = 0;
                        return true;
                    }
                }

            }
        // Nothing in range: the move stands.
        return false;
    }

    /**
     * Draws from a new Random until nextInt() % (max + 1) is at least min. The remainder keeps
     * nextInt's sign, so for (1, 4) it lies in -4..4, and -4..0 are retried, leaving 1..4.
     */
    private static int randomInRange(int min, int max)
    {
        Random random;
        int value;
        for(random = new Random(); (value = random.nextInt() % (max + 1)) < min;);
        return value;
    }

    private void loadImage(int index, String path)
    {
        try
        {
            images[index] = Image.createImage(path);
        }
        catch(IOException e)
        {
            // On failure the slot stays null and only a message is printed.
            System.out.println("Can`t load the image " + path + ": " + e.toString());
        }
    }

    public final void draw(Graphics g)
    {
        // posX/posY mark the image's centre rather than its top-left corner.
        g.drawImage(images[frame], posX, posY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
