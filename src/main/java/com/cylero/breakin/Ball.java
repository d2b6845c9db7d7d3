package com.cylero.breakin;

import javax.microedition.lcdui.Graphics;

/**
 * A round widget drawn as a filled circle. Its state is one of STATE_DEAD, STATE_HELD or
 * STATE_MOVING, and a new ball starts in STATE_DEAD.
 */
public class Ball extends Widget
{
    public final static int STATE_DEAD   = 0;
    public final static int STATE_HELD   = 1;
    public final static int STATE_MOVING = 2;

    public final static int COLOR = 0xFFFFFF;

    public Ball()
    {
        super();

        setState(STATE_DEAD);
    }

    public void draw(Graphics g)
    {
        g.setColor(COLOR);
        g.fillArc(getLeft(), getTop(), getWidth(), getHeight(), 0, 360);
    }

    /**
     * Specialized accelerate algorithm which ensures the ball never
     * ends up without horizontal movement.
     *
     * If the ball becomes stationary after the acceleration, change
     * the velocity to the previous direction
     */
    public void accelerate(int delta, int deltaY)
    {
        int oldVel = getXVelocity();
        // Captured before the superclass call, because the old direction is gone after it. A
        // previous velocity of zero counts as rightward, so such a ball resumes at +1.
        boolean oldDirectionIsLeft = (oldVel < 0);

        // This code does the basic velocity setting job
        super.accelerate(delta, deltaY);

        // We only get here after the above super class has done
        // the work
        if (getXVelocity() == 0) {
            if (oldDirectionIsLeft) {
                setXVelocity(-1);
            } else {
                setXVelocity(1);
            }
        }
    }
}
