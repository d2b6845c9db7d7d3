/*
 * Holds a rectangle's position, size and velocity, and moves it by that velocity each time move is
 * called, keeping left and top within the position limits. When a limit is hit, that velocity
 * component is either reversed or set to zero, depending on bounceOffWalls. accelerate clamps
 * velocity to the velocity limits, while setXVelocity, setYVelocity and deaccelerate do not.
 * isCollision tests whether two widgets' rectangles overlap, and subclasses supply draw.
 */
package com.cylero.breakin;

import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Drawable {

    // State of this widget
    private int state;

    // Position of this widget
    private int left;
    private int top;

    // Dimensions of this widget
    private int width;
    private int height;

    // Velocity of this widget
    private int xVelocity;
    private int yVelocity;

    // Constraints on this widget
    private int minXVelocity = 0;
    private int minYVelocity = 0;
    private int maxXVelocity = 0;
    private int maxYVelocity = 0;
    private int minY = 0;
    /**
     * The upper position limits default to the largest int, so by default only the lower bound of
     * 0 clamps.
     */
    private int maxY = Integer.MAX_VALUE;
    private int minX = 0;
    private int maxX = Integer.MAX_VALUE;
    private boolean bounceOffWalls = false;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Adds each acceleration, then clamps: xVelocity 3 plus xAccel 4 with maxXVelocity 5 gives 5.
     * The minimum is checked last, so it wins if min exceeds max.
     */
    public void accelerate(int xAccel, int yAccel) {
        xVelocity += xAccel;
        if (xVelocity > maxXVelocity) {
            xVelocity = maxXVelocity;
        }
        if (xVelocity < minXVelocity) {
            xVelocity = minXVelocity;
        }
        yVelocity += yAccel;
        if (yVelocity > maxYVelocity) {
            yVelocity = maxYVelocity;
        }
        if (yVelocity < minYVelocity) {
            yVelocity = minYVelocity;
        }
    }

    /**
     * Moves each component toward zero by the given amount with no clamping, so it can pass zero:
     * xVelocity 1 with xDecel 3 gives -2.
     */
    public void deaccelerate(int xDecel, int yDecel) {
        if (xVelocity > 0) {
            xVelocity -= xDecel;
        } else if (xVelocity < 0) {
            xVelocity += xDecel;
        }
        if (yVelocity > 0) {
            yVelocity -= yDecel;
        } else if (yVelocity < 0) {
            yVelocity += yDecel;
        }
    }

    public void reverseXVelocity() {
        xVelocity = -xVelocity;
    }

    public void reverseYVelocity() {
        yVelocity = -yVelocity;
    }

    public int getXVelocity() {
        return xVelocity;
    }

    public int getYVelocity() {
        return yVelocity;
    }

    public void setXVelocity(int xVelocity) {
        this.xVelocity = xVelocity;
    }

    public void setYVelocity(int yVelocity) {
        this.yVelocity = yVelocity;
    }

    /**
     * The axes are moved and bounded independently, X first.
     */
    public void move() {
        moveX();
        moveY();
    }

    /**
     * With left 98, xVelocity 5 and maxX 100, left becomes 100, and xVelocity becomes -5 when
     * bouncing or 0 otherwise.
     */
    public void moveX() {
        left += xVelocity;
        if (left > maxX) {
            left = maxX;
            if (bounceOffWalls) {
                reverseXVelocity();
            } else {
                xVelocity = 0;
            }
        }
        if (left < minX) {
            left = minX;
            if (bounceOffWalls) {
                reverseXVelocity();
            } else {
                xVelocity = 0;
            }
        }

    }

    public void moveY() {
        top += yVelocity;
        if (top > maxY) {
            top = maxY;
            if (bounceOffWalls) {
                reverseYVelocity();
            } else {
                yVelocity = 0;
            }
        }
        if (top < minY) {
            top = minY;
            if (bounceOffWalls) {
                reverseYVelocity();
            } else {
                yVelocity = 0;
            }
        }
    }

    /**
     * These bound left and top rather than the far edges, so the right edge can reach maxX plus
     * width.
     */
    public void setPosLimits(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public void setVelLimits(int minXVelocity, int minYVelocity, int maxXVelocity, int maxYVelocity) {
        this.minXVelocity = minXVelocity;
        this.minYVelocity = minYVelocity;
        this.maxXVelocity = maxXVelocity;
        this.maxYVelocity = maxYVelocity;
    }

    public void setBounceOffWalls(boolean bounceOffWalls) {
        this.bounceOffWalls = bounceOffWalls;
    }

    /**
     * Comparisons are strict, so touching edges are not a collision: top 0 with height 10 against
     * another top of 10 gives 10 < 10, false.
     */
    public boolean isCollision(Widget widget) {
        if (widget.getTop() < getTop() + getHeight() && widget.getTop() + widget.getHeight() > getTop()) {
            if (widget.getLeft() < getLeft() + getWidth() && widget.getLeft() + widget.getWidth() > getLeft()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    public abstract void draw(Graphics g);
}
