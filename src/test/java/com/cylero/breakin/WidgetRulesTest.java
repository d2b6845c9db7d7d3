/*
 * Checks the game's widget rules on bare objects, without the emulator. The rules tested are
 * velocity and position clamping, stopping or bouncing at walls, overlap collision with exclusive
 * edges, a ball whose x velocity never reaches zero, and brick rows that hit only the standing
 * brick under the ball's centre. Paddle serves as the plain widget.
 */
package com.cylero.breakin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The movement and collision rules of the widgets the game is made of
 */
public class WidgetRulesTest
{
    @Test
    public void widgetKeepsToVelocityAndPositionLimits()
    {
        // The widget is 4 × 4 at (8, 2) with position limits 0 to 10. Accelerating by (9, -9) is
        // clamped to (4, -4), so moving would take left to 12 and top to -2, and both stop at the
        // limits.
        Paddle widget = widget(8, 2, 4, 4);
        widget.setPosLimits(0, 0, 10, 10);
        widget.setVelLimits(-4, -4, 4, 4);

        widget.accelerate(9, -9);
        assertEquals(4, widget.getXVelocity());
        assertEquals(-4, widget.getYVelocity());

        // Without bouncing the widget stops at the wall
        widget.move();
        assertEquals(10, widget.getLeft());
        assertEquals(0, widget.getTop());
        assertEquals(0, widget.getXVelocity());
        assertEquals(0, widget.getYVelocity());

        // With bouncing it turns back from the wall
        widget.setBounceOffWalls(true);
        // From left 2, a step of -4 reaches 0 and x velocity turns to 4; from top 8, a step of 4
        // reaches 10 and y velocity turns to -4.
        widget.setLeft(2);
        widget.setTop(8);
        widget.accelerate(-9, 9);
        widget.move();
        assertEquals(0, widget.getLeft());
        assertEquals(10, widget.getTop());
        assertEquals(4, widget.getXVelocity());
        assertEquals(-4, widget.getYVelocity());
    }

    @Test
    public void widgetsCollideOnlyWhenOverlapping()
    {
        Paddle widget = widget(0, 0, 10, 10);

        // The widget at (9, 9) overlaps by one pixel, while those at x 10 or y 10 only touch the
        // edge and do not collide.
        assertTrue(widget.isCollision(widget(9, 9, 5, 5)));
        assertFalse(widget.isCollision(widget(10, 0, 5, 5)));
        assertFalse(widget.isCollision(widget(0, 10, 5, 5)));
    }

    @Test
    public void ballAccelerationNeverStopsHorizontalMovement()
    {
        Ball ball = new Ball();
        ball.setVelLimits(-4, -4, 4, 4);

        // Adding 2 to -2 would give 0, but the ball keeps -1 with its old sign; likewise 2 - 2
        // gives 1.
        ball.setXVelocity(-2);
        ball.accelerate(2, 0);
        assertEquals(-1, ball.getXVelocity());

        ball.setXVelocity(2);
        ball.accelerate(-2, 0);
        assertEquals(1, ball.getXVelocity());
    }

    @Test
    public void brickRowCountsAndBreaksOnlyTheStandingBrickUnderBallCentre()
    {
        // Five bricks 20 pixels wide, 10 pixels high at top 20
        BrickRow row = new BrickRow(0xff0000, 50, 5, 100, 10, 20);
        Ball ball = new Ball();
        ball.setWidth(4);
        ball.setHeight(4);
        ball.setTop(26);

        // The ball spans 25 to 29, so its centre 27 falls in brick 1 (20 to 39), and 26 lies
        // within the row's 20 to 30.
        ball.setLeft(25);
        assertTrue(row.isCollision(ball));
        row.handleCollision(ball);
        assertFalse(row.isCollision(ball));

        // Only the brick under the centre counts, not one the ball touches
        ball.setLeft(19);
        assertFalse(row.isCollision(ball));
        ball.setLeft(39);
        assertTrue(row.isCollision(ball));

        // At top 30 the ball starts at the row's bottom edge, so it no longer overlaps.
        ball.setTop(30);
        assertFalse(row.isCollision(ball));
    }

    private static Paddle widget(int left, int top, int width, int height)
    {
        Paddle widget = new Paddle();
        widget.setLeft(left);
        widget.setTop(top);
        widget.setWidth(width);
        widget.setHeight(height);
        return widget;
    }
}
