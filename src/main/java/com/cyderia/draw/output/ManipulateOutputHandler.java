package com.cyderia.draw.output;

import com.cyderia.draw.PixelImage;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Output for the selection tool that moves, sizes and rotates an element: the frame around the
 * selected element and, unless disabled, its rotation handle.
 */
public class ManipulateOutputHandler extends OutputHandler {

	private TuioPageElement selected = null;
	private boolean rotation = true;

	/**
	 * Sets the selection frame and the element it belongs to; nulls clear them.
	 */
	public void setRectangle(Rectangle r, TuioPageElement element) {
		setRectangle(r);
		selected = element;
		rotation = true;
	}

	/**
	 * Shows or hides the rotation handle for the current selection.
	 */
	public void enableRotation(boolean enable) {
		rotation = enable;
	}

	protected void renderExtras(Graphics2D g2, BufferedImage onScreen, PixelImage offScreen) {
		super.renderExtras(g2, onScreen, offScreen);
		if (rectangle == null || selected == null)
			return;
		if (rotation) {
			g2.setColor(Color.blue);
			g2.fillOval((int) rectangle.getCenterX() - 6, rectangle.y - 30, 12, 12);
		}
	}
}
