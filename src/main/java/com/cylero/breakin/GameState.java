package com.cylero.breakin;

/**
 * Game model and loop. run() executes on its own thread, while keyPressed, keyReleased and stop()
 * are called from the UI. keys and threadState are the fields both sides share.
 */
public class GameState implements Runnable
{
    public final static int THREAD_STATE_STOPPED  = 0;
    public final static int THREAD_STATE_STOPPING = 1;
    public final static int THREAD_STATE_RUNNING  = 2;

    public final static int GAME_STATE_INITIAL   = 0;
    public final static int GAME_STATE_RUNNING   = 1;
    public final static int GAME_STATE_GAME_OVER = 2;

    /**
     * Bit set of currently held keys, built from KEY_LEFT, KEY_RIGHT and KEY_FIRE.
     */
    private int keys = 0;

    public final static int KEY_LEFT   = 0x01;
    public final static int KEY_RIGHT  = 0x02;
    public final static int KEY_FIRE   = 0x04;

    // This value is the amount of time the player must wait
    // after finishing the game before a new one can be started.
    private final static int GAME_OVER_WAIT_TIME = 2000;

    // Controls the amount of time a single frame takes to
    // process into the working state.
    private final static int FRAME_TIME_MILLIS = 25;

    private GameStateCallbackHandler callbackHandler;

    // Various game elements broken into the main objects
    // so that presentation is simplified
    private Ball ball;
    /**
     * Exactly five rows. redrawGameGraphics and bricksPerLevel both assume this count.
     */
    private BrickRow [] rows = new BrickRow[5];
    private Paddle paddle;

    // Variable information about the current state the game
    private int level,
                envWidth,
                envHeight,
                threadState,
                gameState;

    private int bricksPerLevel,
                bricksBroken;

    private long gameOverTime,
                 score;

    private int launchYVelocity,
                lives;

    private boolean evenLevel;

    public GameState(int envWidth, int envHeight, GameStateCallbackHandler handler)
    {
        super();

        setEnvWidth(envWidth);
        setEnvHeight(envHeight);
        setCallBackHandler(handler);

        // Stays STOPPED until a thread enters run(). The game state itself is already RUNNING
        // after initNewGame below.
        threadState = GameState.THREAD_STATE_STOPPED;

        ball = new Ball();
        paddle = new Paddle();

        // Calls back into the handler (score, lives, level) during construction, so the handler
        // must accept calls before this constructor returns.
        initNewGame();
    }

    public void run()
    {
        long sleepTime = FRAME_TIME_MILLIS;
        long nextFrameTime;

        try
        {
            // This thread will run for the lifetime of the
            // midlet.  If the game is stopped it will just
            // yield cycles to other threads.
            threadState = GameState.THREAD_STATE_RUNNING;

            System.out.println("Game Thread has been started.");

            nextFrameTime = System.currentTimeMillis() + FRAME_TIME_MILLIS;

            // stop() changes threadState from another thread. The loop notices at the top of its
            // next pass, at most one frame plus one sleep later.
            while (threadState == GameState.THREAD_STATE_RUNNING)
            {
                if (gameState == GAME_STATE_RUNNING) {
                    handleFrame();
                }

                // End State
                else if (gameState == GAME_STATE_GAME_OVER)
                {
                    // A restart needs FIRE held and more than GAME_OVER_WAIT_TIME (2000 ms)
                    // elapsed since gameOverTime.
                    if ((keys & KEY_FIRE) != 0 &&
                        System.currentTimeMillis() - gameOverTime > GAME_OVER_WAIT_TIME)
                    {
                        // Cleared so the FIRE press that restarts the game does not also launch
                        // the ball on the new game's first frame.
                        keys = 0;
                        // initNewGame sets gameState without a callback. The setGameState that
                        // follows is what tells the UI, which then redraws without the GAME OVER
                        // text.
                        initNewGame();

                        // After we re-init the game it's ready to go!
                        setGameState(GAME_STATE_RUNNING);
                    }
                }

                // Determine how long we can actually sleep.  It is
                // possible the above code took long enough to cause
                // this thread to already be "behind"
                sleepTime = Math.max(nextFrameTime - System.currentTimeMillis(), 0);

                // Fixed-rate timing: a frame that took 10 ms sleeps 15 ms, so frames start every
                // 25 ms. After an overrun sleepTime is 0, and the schedule restarts from now
                // instead of catching up.
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {}

                // Since sleep ended, it's time to update our next
                // frame's intended time
                if (sleepTime > 0) {
                    // The next frame is due FRAME_TIME_MILLIS milliseconds after the
                    // previous frame.
                    nextFrameTime += FRAME_TIME_MILLIS;
                } else {
                    // The above code was taking too long; our next frame is due FRAME_TIME_MILLIS
                    // milliseconds from the current time
                    nextFrameTime = System.currentTimeMillis() + FRAME_TIME_MILLIS;
                }
            }
        }
        catch (Throwable ex)
        {
            // If anything at all is wrong we'll inform the UI of this fact
            ex.printStackTrace();
            // Runs on the game thread and switches to the error form. The loop has ended, so the
            // game stays stopped.
            callbackHandler.onFatalError(ex.getMessage());
        }

        // No matter what, if we make it here the thread is stopped.
        threadState = THREAD_STATE_STOPPED;

        System.out.println("Game Thread is stopped.");
    }

    /**
     * One frame: paddle input and movement, then the ball's X step with collisions, then its Y
     * step with collisions, then the lost-life check. Splitting the axes shows which velocity to
     * reverse on a hit.
     */
    public void handleFrame()
    {
        // Paddle broadcasts movement ...
        if ((keys & KEY_LEFT) != 0) {
            // LEFT takes priority when LEFT and RIGHT are both held.
            paddle.accelerate(-1, 0);
        } else if ((keys & KEY_RIGHT) != 0) {
            paddle.accelerate(1, 0);
        } else {
            paddle.deaccelerate(1, 0);
        }

        if ((keys & KEY_FIRE) != 0)
        {
            if (ball.getState() == Ball.STATE_HELD)
            {
                int paddleVelocityX = paddle.getXVelocity();

                if (paddleVelocityX != 0) {
                    // The launch takes the paddle's direction, and a still paddle launches left
                    // (-1). launchYVelocity is negative, which is upward on screen.
                    ball.accelerate(paddleVelocityX, launchYVelocity);
                } else {
                    ball.accelerate(-1, launchYVelocity);
                }

                // Only a HELD ball launches, so holding FIRE while the ball is in flight does
                // nothing here.
                ball.setState(Ball.STATE_MOVING);
            }
        }

        // Move the paddle based on this information
        paddle.move();

        // Check to see if the paddle's movement resulted in
        // a collision with the ball
        if (paddle.isCollision(ball))
        {
            // The current X acceleration of the paddle
            // is appended to the ball
            ball.setXVelocity(paddle.getXVelocity() * 2);

            // The paddle's velocity was doubled onto the ball before being zeroed. A paddle moving
            // at 3 gives the ball an X velocity of 6.
            paddle.setXVelocity(0);

            callbackHandler.onPaddleHit();
        }

        // If the ball is being held by the player, make
        // sure it's position matches the paddle's
        if (ball.getState() == Ball.STATE_HELD)
        {
            // Keeps a held ball centred on the moved paddle. A 32-pixel paddle at x = 64 with a
            // 4-pixel ball puts the ball's left edge at 78.
            ball.setLeft((paddle.getLeft() + (paddle.getWidth() / 2)) - (ball.getWidth() / 2));
        }

        int i;

        // Move along the X axis and check for collisions
        ball.moveX();

        // Each axis is moved and checked separately, so a hit reverses only that axis. The extra
        // moveX after reversing steps the ball back the other way.
        if (ball.isCollision(paddle))
        {
            ball.reverseXVelocity();

            ball.moveX();

            callbackHandler.onPaddleHit();
        }

        // Check for collisions with the rows
        for (i=0; i<rows.length; ++i)
        {
            // Every row is tested, so a ball overlapping two rows in one step breaks a brick in
            // each.
            if (rows[i].isCollision(ball))
            {
                rows[i].handleCollision(ball);

                // With an even level the ball doesn't bounce off
                // the bricks but punches through them
                if (!evenLevel)
                {
                    ball.reverseXVelocity();

                    ball.moveX();
                }

                setScore(getScore() + rows[i].getPointValue());

                ++bricksBroken;

                callbackHandler.onBrickHit(i);

                // If the level is over all the bricks were punched out!
                if (bricksBroken == bricksPerLevel)
                {
                    setLives(lives + 1);    // Bonus when completing a level
                    setLevel(level + 1);    // Party on to the next level!

                    // Replaces every entry in rows and puts the ball back on the paddle. The loop
                    // carries on over the freshly built rows.
                    initNewLevel();
                }
            }
        }

        // Move along the Y axis and check for collisions
        ball.moveY();

        // Adding the paddle's X velocity on a top or bottom hit lets a moving paddle steer the
        // bounce. Ball.accelerate keeps the X velocity nonzero.
        if (ball.isCollision(paddle))
        {
            ball.reverseYVelocity();

            ball.accelerate(paddle.getXVelocity(), 0);

            ball.moveY();

            callbackHandler.onPaddleHit();
        }

        // Check for collisions with the rows
        for (i=0; i<rows.length; ++i)
        {
            if (rows[i].isCollision(ball))
            {
                rows[i].handleCollision(ball);

                // The ball will bounce off of bricks on odd levels but not even
                if (!evenLevel)
                {
                    ball.reverseYVelocity();

                    ball.moveY();
                }

                setScore(getScore() + rows[i].getPointValue());

                ++bricksBroken;

                callbackHandler.onBrickHit(i);

                // If the level is over all the bricks were punched out!
                if (bricksBroken == bricksPerLevel)
                {
                    setLives(lives + 1);    // Bonus when completing a level
                    setLevel(level + 1);    // Party on to the next level!

                    initNewLevel();
                }
            }
        }

        // If the ball "fell off the bottom" meaning its
        // y-coord is greater than the environment height
        if (ball.getTop() > getEnvHeight())
        {
            // The ball's lower position limit lies two ball heights below envHeight, so it can
            // pass envHeight and end the life here.
            setLives(lives - 1);

            callbackHandler.onLostLife();

            // Game over once lives reach 0. The ball is not reset, and run() stops calling
            // handleFrame.
            if (lives < 1) {
                setGameState(GAME_STATE_GAME_OVER);
                gameOverTime = System.currentTimeMillis();
            }

            // Assuming there were more lives we can
            // resume processing!
            else initNewLife();
        }

        // As this will cause the game's UI to repaint itself we can
        // do it here with the expectation each frame's graphics will
        // be redrawn.
        callbackHandler.onFrameCompleted();
    }

    public void initNewGame()
    {
        // Each setter notifies the UI, so starting a new game triggers three score-area refreshes.
        setScore(0);
        setLives(4);
        setLevel(1);  // Starting level

        initNewLevel();

        // After we re-init the game it's ready to go!
        gameState = GAME_STATE_RUNNING;
    }

    /**
     * Rebuilds paddle size, ball size and speed, and all five rows for the current level, then
     * places paddle and ball. level must already be set.
     */
    public void initNewLevel()
    {
        final int envWidth = getEnvWidth();
        final int envHeight = getEnvHeight();

        int bricksPerRow;

        // The paddle gets narrower on higher levels
        if (level <= 2) paddle.setWidth((envWidth * 4) / 20);
        else if (level <= 6) paddle.setWidth((envWidth * 3) / 20);
        else if (level <= 8) paddle.setWidth((envWidth * 2) / 20);
        else paddle.setWidth((envWidth * 1) / 20);

        // Paddle widths by level on a 160-wide area: 32 up to level 2, 24 up to 6, 16 up to 8, and
        // 8 after that.
        paddle.setHeight(envHeight / 20);

        // The paddle is limited so that it always stays within the game width
        paddle.setPosLimits(0,
                            0,
                            envWidth - paddle.getWidth(),
                            envHeight);

        // Velocity limits should not allow Y movement
        paddle.setVelLimits(-4, 0, 4, 0);

        // Ball is of an initial size which is quite small
        ball.setWidth(envWidth / (2 * 20));
        // Ball width is envWidth / 40, which is 4 pixels on a 160-wide area. An area narrower than
        // 40 pixels gives a zero-size ball.
        ball.setHeight(ball.getWidth());

        ball.setPosLimits(0,
                          0,
                          envWidth - ball.getWidth(),
                          envHeight + (2 * ball.getHeight())); // Allow the ball to "drop off the screen"

        // Initial launch velocity is different depending on the level when a new life is given
        if (level <= 4) {
            // Launch speed is half the Y cap up to level 4 (-2 against 4). After that it is -4
            // against 6.
            launchYVelocity = -2;
            ball.setVelLimits(-4, -4, 4, 4); // Don't allow unlimited Y acceleration
        }
        else {
            launchYVelocity = -4;
            ball.setVelLimits(-6, -6, 6, 6); // Let the ball go crazy at high speeds!
        }

        // The ball bounces off the walls of the environment
        ball.setBounceOffWalls(true);

        // The brick rows are positioned relative to the top of the environment.
        final int bricksTop = (envHeight * 2) / 20;
        // On a 180-high area, rows are 9 pixels tall and stacked from y = 18. rows[4] sits at 18
        // and rows[0] at 54.
        final int bricksHeight = envHeight / 20;

        // Create each of the available brick "rows"; each row has one color
        // and one point-value which grows with the level.
        if (level <= 4) bricksPerRow = 5;
        else if (level <= 10) bricksPerRow = 10;
        else bricksPerRow = 20;

        // rows[0] is the lowest and cheapest row, rows[4] the highest and most valuable. On level
        // 3 they score 30 to 150 per brick.
        rows[0] = new BrickRow(0x0000ff, 10 * level, bricksPerRow, envWidth, bricksHeight, bricksTop + (4 * bricksHeight));
        rows[1] = new BrickRow(0x00ff00, 20 * level, bricksPerRow, envWidth, bricksHeight, bricksTop + (3 * bricksHeight));
        rows[2] = new BrickRow(0xffff00, 30 * level, bricksPerRow, envWidth, bricksHeight, bricksTop + (2 * bricksHeight));
        rows[3] = new BrickRow(0xff7700, 40 * level, bricksPerRow, envWidth, bricksHeight, bricksTop + (1 * bricksHeight));
        rows[4] = new BrickRow(0xff0000, 50 * level, bricksPerRow, envWidth, bricksHeight, bricksTop);

        // Track the level completion by counting bricks broken and set
        // the number of bricks total that need broken to complete this level
        bricksPerLevel = bricksPerRow * 5;
        // The level ends when bricksBroken equals bricksPerLevel exactly. Level 5 has 10 bricks
        // per row, so 50 bricks.
        bricksBroken   = 0;

        // On even levels the ball punches through bricks instead of
        // bouncing off them
        evenLevel = ((level % 2) == 0);

        // Now ensure the ball and paddle are each place in their starting locations
        initNewLife();
    }

    /**
     * Returns paddle and ball to their starting places without touching bricks, score or level.
     * Used after a lost life and by initNewLevel.
     */
    public void initNewLife()
    {
        final int envWidth = getEnvWidth();
        final int envHeight = getEnvHeight();

        // The paddle sits 90% of the way down its environmental height and is in
        // the center of its width
        paddle.setLeft(envWidth / 2 - paddle.getWidth() / 2);
        // The paddle's top sits at 90% of the height, which is y = 162 on a 180-high area.
        paddle.setTop((envHeight * 18) / 20);

        paddle.setXVelocity(0);

        // The ball starts "stuck" to the paddle and centered in its width, resting
        // right on top of the paddle
        ball.setLeft((paddle.getLeft() + (paddle.getWidth() / 2)) - (ball.getWidth() / 2));
        // Rests directly on the paddle, with the ball's bottom edge at the paddle's top.
        ball.setTop(paddle.getTop() - ball.getHeight());

        // HELD makes handleFrame keep the ball on the paddle until FIRE launches it.
        ball.setState(Ball.STATE_HELD);

        // The X and Y velocities will be set upon launch
        ball.setXVelocity(0);
        ball.setYVelocity(0);
    }

    /**
     * Does not block. It only sets the flag the run loop polls and does not wait for the thread to
     * end.
     */
    public void stop()
    {
        // Tell the game thread to stop; it exits its loop
        // on the next pass.
        System.out.println("Destroy requested; Game Thread is stopping.");
        threadState = GameState.THREAD_STATE_STOPPING;
    }

    /**
     * The setters for score, lives and level all call onScoreChanged, so the handler must be set
     * before any of them runs.
     */
    public void setScore(long score)
    {
        this.score = score;

        callbackHandler.onScoreChanged();
    }

    public long getScore()
    {
        return score;
    }

    public void setLives(int lives)
    {
        this.lives = lives;

        callbackHandler.onScoreChanged();
    }

    public int getLives()
    {
        return lives;
    }

    public void setLevel(int level)
    {
        this.level = level;

        callbackHandler.onScoreChanged();
    }

    public int getLevel()
    {
        return level;
    }

    public int getThreadState()
    {
        return threadState;
    }

    /**
     * Unlike the direct assignment in initNewGame, this notifies the UI.
     */
    public void setGameState(int gameState)
    {
        this.gameState = gameState;

        callbackHandler.onGameStateChanged();
    }

    public int getGameState()
    {
        return gameState;
    }

    public int getEnvWidth() {
        return envWidth;
    }

    public void setEnvWidth(int envWidth) {
        this.envWidth = envWidth;
    }

    public int getEnvHeight() {
        return envHeight;
    }

    public void setEnvHeight(int envHeight) {
        this.envHeight = envHeight;
    }

    public void setCallBackHandler(GameStateCallbackHandler cbackHandler) {
        this.callbackHandler = cbackHandler;
    }

    public Ball getBall() {
        return ball;
    }

    public Paddle getPaddle() {
        return paddle;
    }

    /**
     * i must be 0 to 4.
     */
    public BrickRow getRow(int i) {
        return rows[i];
    }

    // Methods to capture key events
    public void keyPressed(int key)
    {
        // Several keys may be held together. Each press sets only its own bit.
        keys |= key;
    }

    public void keyReleased(int key)
    {
        keys &= ~key;
    }
}
