package com.cylero.breakin;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BreakInMIDlet extends MIDlet
{
    /**
     * Set in the constructor so other classes can reach the MIDlet for Display lookups and for
     * exit. It is null until the platform constructs the MIDlet.
     */
    public static BreakInMIDlet instance;

    private GameCanvas gameCanvas;
    private SplashCanvas splashCanvas;

    public BreakInMIDlet()
    {
        super();

        // Set the global instance
        instance = this;
    }

    public void startApp()
    {
        Display display = Display.getDisplay(this);

        // We initialize the actual game canvas the first
        // time through
        if (gameCanvas == null) {
            // startApp runs again after every pause, so the canvas and splash are created only
            // once. The splash is shown only on the first start.
            gameCanvas = createGameCanvas();

            // When we have both the display and the canvas
            // we can launch the splash screen
            splashCanvas = new SplashCanvas(display, gameCanvas);

            display.setCurrent(splashCanvas);
        }

        // Runs on every start, including the first, so the game thread is started here rather than
        // in the constructor.
        gameCanvas.resume();
    }

    public GameCanvas createGameCanvas()
    {
        return new GameCanvas();
    }

    public void pauseApp()
    {
        gameCanvas.pause();
    }

    public void destroyApp(boolean unconditional)
    {
        // This can be called multiple times ...
        gameCanvas.destroy();
    }

    /**
     * Lets other screens quit: it stops the game, then tells the platform the MIDlet is finished.
     */
    public void destroy()
    {
        destroyApp(false);
        notifyDestroyed();
    }
}
