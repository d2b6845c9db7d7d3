/*
 * Provides game canvases with a helper that paints a message in large bold text as a stack of
 * offset coloured copies, giving it a rainbow shadow; subclasses still supply paint.
 */
package com.cylero.breakin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BreakInCanvas extends Canvas
{
    public void drawCrazyString(Graphics g, String msg)
    {
        final int X = getWidth() / 2;
        // The text is anchored by its baseline a quarter of the way down the canvas and centred
        // horizontally on X.
        final int Y = getHeight() / 4;
        final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL,
                                       Font.STYLE_BOLD,
                                       Font.SIZE_LARGE);

        g.setFont(FONT);

        // Layers are drawn back to front, each shifted up-left by 2 pixels:
        // blue, green, yellow, orange, red and finally white on top
        g.setColor(0x0000ff);
        // The offsets shrink by 2 for each layer, so the first copy lies 10 pixels right of and
        // below the white one.
        g.drawString(msg, X + 10, Y + 10, Graphics.HCENTER | Graphics.BASELINE);

        g.setColor(0x00ff00);
        g.drawString(msg, X + 8, Y + 8, Graphics.HCENTER | Graphics.BASELINE);

        g.setColor(0xffff00);
        g.drawString(msg, X + 6, Y + 6, Graphics.HCENTER | Graphics.BASELINE);

        g.setColor(0xff7700);
        g.drawString(msg, X + 4, Y + 4, Graphics.HCENTER | Graphics.BASELINE);

        g.setColor(0xff0000);
        g.drawString(msg, X + 2, Y + 2, Graphics.HCENTER | Graphics.BASELINE);

        g.setColor(0xffffff);
        g.drawString(msg, X, Y, Graphics.HCENTER | Graphics.BASELINE);
    }
}
