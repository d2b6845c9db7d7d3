/*
 * Shows the title screen: a black background, a title drawn by the inherited drawCrazyString, a
 * two-line prompt and two small credit lines. Any key press switches the display to the game
 * canvas passed to the constructor, and the Exit command calls destroy on the MIDlet's shared
 * instance.
 */
package com.cylero.breakin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends BreakInCanvas implements CommandListener {

    private Display display;
    private GameCanvas gameCanvas;

    public static final int BGCOLOR         = 0x000000;      // black
    public static final int CLICKHERECOLOR  = 0xffffff;      // white
    public static final int AUTHORCOLOR     = 0x00ffff;      // cyan

    private Command exitCommand;

    public SplashCanvas(Display display, GameCanvas gameCanvas) {

	this.display = display;
	this.gameCanvas = gameCanvas;
        exitCommand = new Command("Exit", Command.EXIT, 0);
        addCommand(exitCommand);
        setCommandListener(this);

    }

    /**
     * The key code is ignored, so every key starts the game; making this final stops subclasses
     * from changing that.
     */
    public final void keyPressed(int keyCode) {
        display.setCurrent(gameCanvas);
    }

    public void paint(Graphics g) {

        // Paint black background
        g.setColor(BGCOLOR);
        g.fillRect(0, 0, getWidth(), getHeight());

        drawCrazyString(g, "BreakIn");

        String textString = "Press any key";
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        g.setFont(font);
        g.setColor(CLICKHERECOLOR);
        // The prompt's baseline sits at half the screen height, and the second line is one font
        // height lower so the two lines don't overlap.
        g.drawString(textString, getWidth()/2, 1*getHeight()/2, g.HCENTER | g.BASELINE);
        g.drawString("to start", getWidth()/2, 1*getHeight()/2 + font.getHeight(), g.HCENTER | g.BASELINE);

        textString = "By Jane Doe";
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(AUTHORCOLOR);
        // This line goes one small-font height above the last line, whose baseline is 4 pixels
        // above the bottom edge.
        g.drawString(textString, getWidth()/2, getHeight() - 4 - font.getHeight(), g.HCENTER | g.BASELINE);

        textString = "www.author.example";
        g.setFont(font);
        g.setColor(AUTHORCOLOR);
        g.drawString(textString, getWidth()/2, getHeight() - 4, g.HCENTER | g.BASELINE);

    }

    public void commandAction(Command c, Displayable s) {
	// Only the command added in the constructor shuts the MIDlet down; any other command is
	// ignored.
	if (c == exitCommand) {
	    BreakInMIDlet.instance.destroy();
	}
    }

}
