/*
 * Starts the BreakIn MIDlet headlessly in MicroEmulator, waits until it shows a screen and its
 * game thread runs, and then reads the game canvas and its game state through reflection. Most
 * tests pause the MIDlet to stop the game thread and step frames by calling handleFrame directly,
 * so results do not hang on timing. The others press keys or invoke commands and poll with
 * waitFor, which fails after five seconds. After each test the MIDlet is destroyed if the bridge
 * still reports it as current.
 */
package com.cylero.breakin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator with no window, as the phone would,
 * and drives it through the screens it shows.
 */
public class BreakInMIDletTest
{
    private BreakInMIDlet midlet;
    private Display display;
    private GameCanvas game;
    private GameState state;

    @Before
    public void startMIDlet() throws Exception
    {
        // Clearing the static instance first lets the wait below tell the MIDlet started here from
        // one left by an earlier test.
        BreakInMIDlet.instance = null;
        // The test reads BreakInMIDlet.instance and casts to GameCanvas, which only works if the
        // MIDlet's classes come from the test's own class loader.
        Headless.main(new String[] {"--usesystemclassloader", BreakInMIDlet.class.getName()});

        // Waits until the MIDlet exists and has put a screen on its display.
        waitFor(() -> BreakInMIDlet.instance != null
                      && Display.getDisplay(BreakInMIDlet.instance).getCurrent() != null);
        midlet = BreakInMIDlet.instance;
        display = Display.getDisplay(midlet);
        game = (GameCanvas) field(midlet, "gameCanvas");
        state = (GameState) field(game, "gameState");
        // stopGameThread later waits for STOPPED, so the thread has to be seen running first.
        waitFor(() -> state.getThreadState() == GameState.THREAD_STATE_RUNNING);
    }

    @After
    public void destroyMIDlet()
    {
        // Tests that exit the MIDlet have already ended it, so it is destroyed only while it is
        // still current.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.destroy();
        }
    }

    @Test
    public void startShowsSplash()
    {
        assertTrue(display.getCurrent() instanceof SplashCanvas);
    }

    @Test
    public void anyKeyOnSplashShowsNewGame()
    {
        ((SplashCanvas) display.getCurrent()).keyPressed(Canvas.KEY_NUM5);

        // The key switches screens on its own, so the test polls until the game canvas is current.
        // A new game has score 0, four lives, level 1 and the ball held on the paddle.
        waitFor(() -> display.getCurrent() == game);
        assertEquals(0, state.getScore());
        assertEquals(4, state.getLives());
        assertEquals(1, state.getLevel());
        assertBallHeld();
    }

    @Test
    public void keysMovePaddleAndFireLaunchesBall()
    {
        // With the thread stopped, each press runs exactly the given number of frames.
        stopGameThread();
        int start = state.getPaddle().getLeft();

        press(Canvas.LEFT, 5);
        assertTrue(state.getPaddle().getLeft() < start);
        assertBallHeld();

        press(Canvas.RIGHT, 20);
        assertTrue(state.getPaddle().getLeft() > start);
        assertBallHeld();

        state.initNewLife();
        int top = state.getBall().getTop();
        // Two frames leave the launched ball time to rise, as the asserts on its top and y
        // velocity require.
        press(Canvas.FIRE, 2);
        assertEquals(Ball.STATE_MOVING, state.getBall().getState());
        assertTrue(state.getBall().getYVelocity() < 0);
        assertTrue(state.getBall().getTop() < top);
    }

    @Test
    public void brickHitBreaksItAndScoresRowValueTimesLevel()
    {
        stopGameThread();
        // At level 3 the brick in row 4, column 2 is expected to score 50 × 3 = 150.
        state.setLevel(3);
        state.initNewLevel();

        hitBrick(4, 2);

        assertEquals(50 * 3, state.getScore());
        assertFalse(state.getRow(4).isCollision(probe(state.getRow(4), 2)));
    }

    @Test
    public void lastBrickMovesToNextLevel()
    {
        stopGameThread();

        // Bricks are broken from the bottom row 4 up to row 0, five columns each, 25 in all. The
        // level must stay 1 until the last hit, after which it is 2, lives go from 4 to 5 and row
        // 0 stands again.
        for (int row = 4; row >= 0; --row) {
            for (int col = 0; col < 5; ++col) {
                assertEquals(1, state.getLevel());
                hitBrick(row, col);
            }
        }

        assertEquals(2, state.getLevel());
        assertEquals(5, state.getLives());
        assertBallHeld();
        assertTrue(state.getRow(0).isCollision(probe(state.getRow(0), 0)));
    }

    @Test
    public void lostLivesEndGameAndFireRestartsAfterTwoSeconds() throws Exception
    {
        stopGameThread();
        state.setScore(70);

        // Each pass drops a moving ball one pixel below the bottom edge and runs one frame, so
        // lives count 3, 2, 1, 0 and the last loss ends the game.
        for (int lives = 3; lives >= 0; --lives) {
            assertBallHeld();
            state.getBall().setState(Ball.STATE_MOVING);
            state.getBall().setTop(state.getEnvHeight() + 1);
            state.handleFrame();
            assertEquals(lives, state.getLives());
        }
        long gameOver = System.currentTimeMillis();
        assertEquals(GameState.GAME_STATE_GAME_OVER, state.getGameState());

        // FIRE is pressed while the thread is stopped, and then startApp restarts it. One second
        // later the game is still over; it restarts only after at least two seconds, resetting
        // score 70 to 0 and lives to 4.
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        midlet.startApp();
        Thread.sleep(1000);
        assertEquals(GameState.GAME_STATE_GAME_OVER, state.getGameState());

        waitFor(() -> state.getGameState() == GameState.GAME_STATE_RUNNING);
        assertTrue(System.currentTimeMillis() - gameOver >= 2000);
        assertEquals(0, state.getScore());
        assertEquals(4, state.getLives());
        assertBallHeld();
    }

    @Test
    public void exitOnSplashEndsMIDlet() throws Exception
    {
        SplashCanvas splash = (SplashCanvas) display.getCurrent();
        // Invokes the splash's exit command as if the user had chosen it.
        splash.commandAction((Command) field(splash, "exitCommand"), splash);
        assertEnded();
    }

    @Test
    public void exitOnGameEndsMIDlet() throws Exception
    {
        ((SplashCanvas) display.getCurrent()).keyPressed(Canvas.KEY_NUM5);
        // The game canvas is reached by a key on the splash before its exit command is invoked.
        game.commandAction((Command) field(game, "exitCommand"), game);
        assertEnded();
    }

    @Test
    public void pauseStopsAndStartResumesGameThread()
    {
        stopGameThread();

        // No frames are stepped by hand here, so the paddle moving left shows that startApp
        // restarted the game thread.
        midlet.startApp();
        waitFor(() -> state.getThreadState() == GameState.THREAD_STATE_RUNNING);
        int start = state.getPaddle().getLeft();
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        waitFor(() -> state.getPaddle().getLeft() < start);
    }

    @Test
    public void gameThreadErrorShowsErrorFormWhoseExitEndsMIDlet() throws Exception
    {
        // Swaps the private ball for one whose moveX throws, so the running game thread fails on
        // its next frame. The error form shows the exception message as its first item.
        Field ball = GameState.class.getDeclaredField("ball");
        ball.setAccessible(true);
        ball.set(state, new Ball() {
            public void moveX()
            {
                throw new IllegalStateException("ball lost");
            }
        });

        waitFor(() -> display.getCurrent() instanceof ErrorMessageForm);
        ErrorMessageForm form = (ErrorMessageForm) display.getCurrent();
        assertEquals("ball lost", ((StringItem) form.get(0)).getText());

        form.commandAction((Command) field(form, "exitCommand"), form);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void initNewLevelSetsPaddleBricksAndBounceByLevel()
    {
        stopGameThread();
        int env = state.getEnvWidth();
        // For example, an environment 120 wide at level 2 gives a paddle 120 × 4 / 20 = 24 wide.
        int[][] levels = {
            // level, paddle width in 20ths, bricks a row, ball bounces off bricks
            {2, 4, 5, 0}, {3, 3, 5, 1}, {5, 3, 10, 1}, {7, 2, 10, 1},
            {9, 1, 10, 1}, {11, 1, 20, 1}
        };

        for (int i = 0; i < levels.length; ++i) {
            state.setLevel(levels[i][0]);
            state.initNewLevel();
            assertEquals(env * levels[i][1] / 20, state.getPaddle().getWidth());
            assertEquals(levels[i][2], ((boolean[]) field(state.getRow(0), "bricks")).length);

            // The ball falls onto bottom-row brick 0 with y velocity 2, so a negative y velocity
            // afterwards means it bounced.
            hitBrick(4, 0);
            assertEquals(levels[i][3] == 1, state.getBall().getYVelocity() < 0);
        }
    }

    @Test
    public void padLeftFillsUpToWidth()
    {
        // The short string is padded with '0' to width 6; a string longer than the width comes
        // back unchanged.
        assertEquals("000042", GameCanvas.padLeft("42", '0', 6));
        assertEquals("1234567", GameCanvas.padLeft("1234567", '0', 6));
    }

    // Places the ball just above brick col of the row and lets it fall
    // into it for one frame
    private void hitBrick(int row, int col)
    {
        BrickRow bricks = state.getRow(row);
        // probe also sets the ball moving and centres it over the brick.
        Ball ball = probe(bricks, col);
        // The ball's bottom rests on the row's top, and y velocity 2 with x velocity 0 carries it
        // straight down into the brick in one frame.
        ball.setTop(bricks.getTop() - ball.getHeight());
        ball.setXVelocity(0);
        ball.setYVelocity(2);
        state.handleFrame();
    }

    // Moves the ball over the centre of brick col of the row
    private Ball probe(BrickRow bricks, int col)
    {
        // Brick width is the row width over the number of brick flags. For a row 100 wide with 5
        // bricks it is 20, so column 2 is centred at 50 and a ball 4 wide gets left 48.
        int brickWidth = bricks.getWidth() / ((boolean[]) field(bricks, "bricks")).length;
        Ball ball = state.getBall();
        ball.setState(Ball.STATE_MOVING);
        ball.setLeft(col * brickWidth + brickWidth / 2 - ball.getWidth() / 2);
        // The top is set inside the row so isCollision can be tested right away; hitBrick lifts it
        // afterwards.
        ball.setTop(bricks.getTop());
        return ball;
    }

    private void press(int gameAction, int frames)
    {
        int keyCode = game.getKeyCode(gameAction);
        // The key is held for all the frames and released only after them.
        game.keyPressed(keyCode);
        for (int i = 0; i < frames; ++i) {
            state.handleFrame();
        }
        game.keyReleased(keyCode);
    }

    private void stopGameThread()
    {
        // Waiting for STOPPED keeps the frames the test steps from racing the game thread.
        midlet.pauseApp();
        waitFor(() -> state.getThreadState() == GameState.THREAD_STATE_STOPPED);
    }

    private void assertBallHeld()
    {
        Ball ball = state.getBall();
        Paddle paddle = state.getPaddle();
        assertEquals(Ball.STATE_HELD, ball.getState());
        // A held ball sits on the paddle's top and is centred on it, comparing the integer halves
        // of both widths.
        assertEquals(paddle.getTop(), ball.getTop() + ball.getHeight());
        assertEquals(paddle.getLeft() + paddle.getWidth() / 2, ball.getLeft() + ball.getWidth() / 2);
    }

    private void assertEnded()
    {
        // An ended MIDlet has its game thread stopped and is no longer the bridge's current
        // MIDlet.
        waitFor(() -> state.getThreadState() == GameState.THREAD_STATE_STOPPED);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    private static void waitFor(BooleanSupplier condition)
    {
        // Busy-waits with yield for up to 5000 ms and fails with "timed out" after that.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    private static Object field(Object owner, String name)
    {
        try {
            // getDeclaredField looks only at the owner's runtime class, not its superclasses, and
            // any reflection failure becomes an AssertionError that fails the test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
