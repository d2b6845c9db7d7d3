/*
 * Lets the game loop tell its UI about redraw needs, score changes, hits, lost lives and fatal
 * errors.
 */
package com.cylero.breakin;

/**
 * Simple callback for the GameState process
 */
public interface GameStateCallbackHandler
{
    public void onGameStateChanged();
    public void onFrameCompleted();
    public void onScoreChanged();

    public void onFatalError(String message);
    public void onBrickHit(int row);
    public void onLostLife();
    public void onPaddleHit();
}
