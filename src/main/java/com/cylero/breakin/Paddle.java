package com.cylero.breakin;

import javax.microedition.lcdui.Graphics;

/**
 * This class represents the widget controlled by the user's key
 * strokes.
 */
public class Paddle extends Widget
{
    public final static int COLOR = 0xffffff;

    public Paddle()
    {
        super();
    }

    /**
     * Drawn as a solid rectangle. Its size and limits are set by GameState.initNewLevel.
     */
    public void draw(Graphics g)
    {
        g.setColor(COLOR);
        g.fillRect(getLeft(), getTop(), getWidth(), getHeight());
    }
}
