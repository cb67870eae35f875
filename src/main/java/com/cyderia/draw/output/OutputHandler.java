package com.cyderia.draw.output;

import com.cyderia.draw.PixelImage;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Paints the page component for the active input handler: the on-screen image of the page and,
 * when one is set, the rectangle the handler is working on. Subclasses add what their handlers
 * need on top.
 */
public class OutputHandler {

	protected static final BasicStroke DASHED = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 1.0f, new float[] {4.0f, 4.0f}, 0.0f);

	/** The element being drawn that is not yet part of the on-screen image. */
	protected TuioPageElement currentElement = null;
	protected Rectangle rectangle = null;

	/**
	 * Paints the page. A non-null area limits the painting to that area.
	 */
	public void render(Graphics2D g, BufferedImage onScreen, PixelImage offScreen, int width, int height, Rectangle area) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (area != null)
			g2.clip(area);
		if (onScreen != null)
			g2.drawImage(onScreen, 0, 0, width, height, null);
		renderExtras(g2, onScreen, offScreen);
		g2.dispose();
	}

	/**
	 * Paints what lies over the page image; here the rectangle, as a dashed grey frame.
	 */
	protected void renderExtras(Graphics2D g2, BufferedImage onScreen, PixelImage offScreen) {
		if (rectangle != null) {
			g2.setColor(Color.gray);
			g2.setStroke(DASHED);
			g2.draw(rectangle);
		}
	}

	/**
	 * Sets the element in progress; null clears it.
	 */
	public void setCurrentElement(TuioPageElement element) {
		currentElement = element;
	}

	/**
	 * Sets the rectangle to show; null clears it.
	 */
	public void setRectangle(Rectangle r) {
		rectangle = r;
	}
}
