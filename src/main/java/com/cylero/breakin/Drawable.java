/*
 * Lets any game element render itself onto a given Graphics context.
 */
package com.cylero.breakin;

import javax.microedition.lcdui.Graphics;

public interface Drawable
{
	public void draw(Graphics g);
}
