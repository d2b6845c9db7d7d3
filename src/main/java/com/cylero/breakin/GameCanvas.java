package com.cylero.breakin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen. It owns the off-screen buffer, forwards keys to GameState and redraws from its
 * callbacks, which mostly arrive on the game thread.
 */
public class GameCanvas extends BreakInCanvas
                        implements CommandListener,
                                   GameStateCallbackHandler
{
    // A double-buffering technique is used as the game itself is displayed
    // in an off-screen image which is then displayed as needed.
    private Image buffer;
    private Graphics bufferGraphics;

    // The game state (class) object contains all the drawable elements
    // as well as informs the UI when something occurs.
    private GameState gameState;

    // The game area is centered horizontally on the canvas and placed
    // below the score area.
    private int offsetX = 0;
    private int offsetY = 0;

    // When the game updates the score and/or current lives we want
    // to force a redraw of the score section and these flags
    // adhere to that purpose.
    private boolean scoreDirty,
                    bordersDirty;

    // Height of the score area at the top of the canvas.
    private int scoreHeight;

    private Thread gameThread;

    private Command exitCommand;

    public static final int GAME_BGCOLOR = 0x000000;
    public static final int SCORE_BGCOLOR = 0x000000;
    public static final int SCORE_COLOR = 0xffffff;
    public static final int GAME_OVER_COLOR = 0xffffff;

    public static final int BORDER_COLOR = 0x993399;

    // The game area dimensions are rounded down to a multiple of this value
    public int ENVIRONMENT_SIZE_FACTOR = 20;

    public static final Font SCORE_FONT = Font.getFont(Font.FACE_PROPORTIONAL,
                                                       Font.STYLE_PLAIN,
                                                       Font.SIZE_SMALL);

    public static final Font GAME_OVER_FONT = Font.getFont(Font.FACE_PROPORTIONAL,
                                                           Font.STYLE_BOLD,
                                                           Font.SIZE_LARGE);

    public GameCanvas()
    {
        // Canvas size is read once here, so the game area stays fixed for the lifetime of this
        // canvas.
        int cw = getWidth();
        int ch = getHeight();

        // Use the score font to determine how tall the
        // score area will be
        scoreHeight = SCORE_FONT.getHeight();

        // Get the height of the available area for game drawing
        int fullHeight = ch - scoreHeight; // Distance from bottom of score area
                                           // to the bottom of the screen

        int envWidth = cw - (cw % ENVIRONMENT_SIZE_FACTOR);
        // Rounded down to a multiple of 20 so the level layout, which divides by 20, lands on
        // whole pixels. A 176 x 208 canvas with a 15-pixel score font gives a 160 x 180 game area.
        int envHeight = fullHeight - (fullHeight % ENVIRONMENT_SIZE_FACTOR);

        // Leftover width is split between the two side borders: 176 - 160 leaves 8 pixels on each
        // side.
        offsetX = (cw - envWidth) / 2;

        // The vertical rounding remainder is left below the game area rather than centred.
        offsetY = scoreHeight;

        buffer = Image.createImage(envWidth, envHeight);
        bufferGraphics = buffer.getGraphics();

        // Builds level 1, which redrawGameGraphics below needs, since it reads rows 0 to 4, the
        // paddle and the ball.
        gameState = new GameState(envWidth, envHeight, this);

        scoreDirty = true;
        bordersDirty = true;

        // Now that all the fields are initialized we can
        // refresh the entire graphics
        redrawGameGraphics(bufferGraphics);

        exitCommand = new Command("Exit", Command.EXIT, 0);

        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void paint(Graphics g)
    {
        // Borders and score lie outside the buffer, so they are painted only when flagged. The
        // buffer draw below covers only the game area.
        if (bordersDirty) {
            drawBorders(g);
        }

        if (scoreDirty) {
            drawScore(g);
        }

        // We simply draw the most recent game buffer
        g.drawImage(buffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Will initialize and draw the static border / background information
     */
    public void drawBorders(Graphics g)
    {
        // Fill the background with black
        g.setColor(SCORE_BGCOLOR);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Game area border (if applicable)
        g.setColor(BORDER_COLOR);
        // The side borders fill the horizontal rounding remainder. When offsetX is 0 they are
        // zero-width rectangles.
        g.fillRect(0, scoreHeight, offsetX, getHeight() - scoreHeight);
        g.fillRect(getWidth() - offsetX, scoreHeight, offsetX, getHeight() - scoreHeight);

        bordersDirty = false;
    }

    // Draw the score, level and lives along the top of the canvas
    public void drawScore(Graphics g)
    {
        String stringScore;

        int cw = getWidth();

        // Cleared before drawing, so a score change that arrives during this draw sets the flag
        // again rather than being lost.
        scoreDirty = false;

        // Every time the score is re-drawn, the entire
        // score area gets cleared and re-painted
        g.setColor(SCORE_BGCOLOR);
        g.fillRect(0, 0, cw, scoreHeight);

        // Fill in the new score
        g.setColor(SCORE_COLOR);
        g.setFont(SCORE_FONT);

        // Zero-padded to six digits, so a score of 350 shows as 000350. Longer values are shown in
        // full.
        stringScore = padLeft(gameState.getScore() + "", '0', 6);

        // Left-aligned top score
        g.drawString(stringScore, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Right-aligned lives
        stringScore = padLeft(gameState.getLives() + "", '0', 2);
        g.drawString(stringScore,
                     cw - SCORE_FONT.stringWidth(stringScore),
                     0,
                     Graphics.LEFT | Graphics.TOP);

        // Centered level
        stringScore = padLeft(gameState.getLevel() + "", '0', 2);
        g.drawString(stringScore, cw / 2, 0, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Will fully redraw the graphical elements of the game which are on
     * the off-screen bufferGraphics object.  This should be called anytime
     * something visually changes to these elements (i.e. ball movement,
     * paddle movement, etc) so that when the paint method is called this
     * updated information will be displayed immediately.
     */
    public void redrawGameGraphics(Graphics g)
    {
        // The whole buffer is repainted each time, so nothing drawn earlier survives.
        g.setColor(GAME_BGCOLOR);
        g.fillRect(0, 0, gameState.getEnvWidth(),
                         gameState.getEnvHeight());

        // Draw the brick rows from smallest point-value to biggest
        gameState.getRow(0).draw(g);
        // Rows are fetched by index 0 to 4, matching the five rows GameState builds.
        gameState.getRow(1).draw(g);
        gameState.getRow(2).draw(g);
        gameState.getRow(3).draw(g);
        gameState.getRow(4).draw(g);

        // Draw the paddle
        gameState.getPaddle().draw(g);

        // Draw the ball
        gameState.getBall().draw(g);

        // Display a game over
        if (gameState.getGameState() == GameState.GAME_STATE_GAME_OVER)
        {
            g.setFont(GAME_OVER_FONT);
            g.setColor(GAME_OVER_COLOR);
            g.drawString("GAME OVER",
                         gameState.getEnvWidth() / 2,
                         gameState.getEnvHeight() / 2,
                         Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * Resumes the game; starts the game thread if none is running
     * and forces a full repaint
     */
    public void resume()
    {
        // pause() and destroy() clear gameThread, so each resume after them starts a fresh thread
        // over the same GameState.
        if (gameThread == null) {
            gameThread = new Thread(gameState);
            gameThread.start();
        }

        // Both flags are set so the next paint redraws the whole canvas, not just the buffer.
        bordersDirty = true;
        scoreDirty = true;
        repaint();
    }

    /**
     * Stops the game thread temporarily (until resume is called)
     */
    public void pause()
    {
        // stop() only asks the loop to exit. The game thread may finish its current frame after
        // this returns.
        gameState.stop();
        gameThread = null;
    }

    /**
     * Stops the game thread for good.
     */
    public void destroy()
    {
        gameState.stop();
        gameThread = null;
    }

    // GameStateCallbackHandler Implementation
    /**
     * This is an automatic callback from the Game Thread which
     * will indicate that the game state has changed; when this
     * is updated all the drawable elements which make of the
     * game are redrawn to the image.
     */
    public void onGameStateChanged() {
        // Runs on whichever thread changed the state: the game thread, or the caller of
        // GameState's constructor.
        redrawGameGraphics(bufferGraphics);
        repaint();
    }

    public void onBrickHit(int row) {
    }

    public void onLostLife() {
    }

    public void onPaddleHit() {
    }

    /**
     * Called once at the end of each handled frame. With 25 ms frames the buffer is redrawn at
     * most about 40 times a second.
     */
    public void onFrameCompleted() {
        redrawGameGraphics(bufferGraphics);
        repaint();
    }

    /**
     * Only the flag is set here. The score itself is drawn during the next paint.
     */
    public void onScoreChanged()
    {
        scoreDirty = true;
        repaint();
    }

    public void onFatalError(String message)
    {
        ErrorMessageForm form = new ErrorMessageForm(message);

        // Replaces the game screen. When called from run(), the game loop has already ended.
        Display.getDisplay(BreakInMIDlet.instance).setCurrent(form);
    }

    // Handling user keystrokes (and general key press events)
    // can be done directly here as API 1.0 allows
    public final void keyPressed(int keyCode)
    {
        // Uses game actions rather than raw key codes, so the device's own LEFT, RIGHT and FIRE
        // keys apply. Other keys are ignored.
        switch (getGameAction(keyCode))
        {
            case GameCanvas.LEFT:
                // The paddle is accelerated to the left
                gameState.keyPressed(GameState.KEY_LEFT);
                break;

            case GameCanvas.FIRE:
                // Launch the ball if it is not already going
                // or restart the game if it is over
                gameState.keyPressed(GameState.KEY_FIRE);
                break;

            case GameCanvas.RIGHT:
                // The paddle is accelerated to the right
                gameState.keyPressed(GameState.KEY_RIGHT);
                break;
        }
    }

    /**
     * A released key must clear its bit, or GameState would keep moving the paddle or keep
     * treating FIRE as held.
     */
    public final void keyReleased(int keyCode)
    {
        switch (getGameAction(keyCode))
        {
            case GameCanvas.LEFT:
                // The paddle is accelerated to the left
                gameState.keyReleased(GameState.KEY_LEFT);
                break;

            case GameCanvas.FIRE:
                // Launch the ball if it is not already going
                // or restart the game if it is over
                gameState.keyReleased(GameState.KEY_FIRE);
                break;

            case GameCanvas.RIGHT:
                // The paddle is accelerated to the right
                gameState.keyReleased(GameState.KEY_RIGHT);
                break;
        }
    }

    // Managing User Commands
    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand) {
            BreakInMIDlet.instance.destroy();
        }
    }

    // Helper methods
    public static String padLeft(String original, char pad, int width)
    {
        // Empty input becomes all pad characters. Strings already at or over width are returned
        // unchanged.
        while (original.length() < width)
            original = pad + original;

        return original;
    }
}
