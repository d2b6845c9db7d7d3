package com.cylero.breakin;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal band of equally wide bricks spanning the full row width from x = 0. Each intact
 * brick that is hit scores pointValue.
 */
public class BrickRow extends Widget
{
    // Bricks are represented by booleans (true=exists; false=broken)
    private boolean[] bricks;
    private int brickWidth;
    private int color;
    private int pointValue;

    public BrickRow(int color, int pointValue, int bricksPerRow, int rowWidth, int rowHeight, int rowTop)
    {
        super();

        this.color = color;
        this.pointValue = pointValue;

        setWidth(rowWidth);
        setHeight(rowHeight);
        setLeft(0);
        setTop(rowTop);
        setBricksPerRow(bricksPerRow);

        bricks = new boolean[bricksPerRow];
        // Integer division, so bricksPerRow must not be zero. A 240-pixel row with 10 bricks gives
        // 24-pixel bricks. Any remainder past the last brick maps to no brick.
        brickWidth = getWidth() / bricksPerRow;

        resetBricks();
    }

    public void setBricksPerRow(int numBricks)
    {
    }

    public void draw(Graphics g)
    {
        g.setColor(color);

        // If there is a brick in any of the fields we'll draw it
        int startpos = -1;

        // Adjacent intact bricks are merged into one fillRect. startpos is the first brick of the
        // current run, or -1 when not inside a run.
        for (int i=0; i<bricks.length; ++i)
        {
            // If there is space available and this brick exists,
            // flag that we are starting to output it


            if ((bricks[i] == true) && (startpos == -1)) {
                startpos = i;
            }

            else if (bricks[i] == false && (startpos >= 0))
            {
                // One pixel narrower than the run, leaving a gap before the next run. Bricks
                // within one run are drawn with no gap between them.
                g.fillRect(startpos * brickWidth, getTop(), ((i-startpos) * brickWidth)-1, getHeight());

                startpos = -1;
            }
        }

        // Need to catch the trailing (drawable) edge
        if (startpos >= 0)
        {
            g.fillRect(startpos * brickWidth, getTop(), ((bricks.length-startpos) * brickWidth)-1, getHeight());
        }
    }

    public int getPointValue()
    {
        return pointValue;
    }

    public void resetBricks()
    {
        int i;

        for (i=0; i<bricks.length; ++i)
            bricks[i] = true;
    }

    public boolean isCollision(Widget other)
    {
        if (super.isCollision(other))
        {
            // Only broadcast collision to the upstream
            // object if a brick actually counts.
            int x = other.getLeft() +
                     (other.getWidth() / 2);

            // Brick index taken from the other widget's horizontal centre. A centre at x = 50 with
            // 24-pixel bricks gives brick 2.
            x /= brickWidth;

            // The centre can fall left of 0 or past the last brick, so out-of-range indexes count
            // as no hit.
            if (x >= 0 && x < bricks.length) {
                return bricks[x];
            }
        }

        return false;
    }

    /**
     * Must use the same centre-to-index mapping as isCollision, so the brick that was counted is
     * the one that gets removed.
     */
    public void handleCollision(Widget other)
    {
        // Take the x-coordinate representing the
        // center-pixel of the ball and determine
        // which brick the ball hit
        int x = other.getLeft() +
                 (other.getWidth() / 2);

        x /= brickWidth;

        if (x >= 0 && x < bricks.length) {
            bricks[x] = false;
        }
    }
}
