package com.cyderia.draw;

import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

/**
 * Draws page elements into the page's on-screen image and its page sorter thumbnail.
 */
public final class PageRenderer
{
	private PageRenderer()
	{
	}

	/**
	 * Draws the element into onScreen (all of it, or the part not drawn yet) and, when a
	 * thumbnail is given, into the thumbnail. Returns the area of onScreen that changed.
	 */
	public static Rectangle drawLineSegment(TuioPageElement element, boolean drawAll, BufferedImage onScreen,
			BufferedImage thumbNail, PixelImage offScreen, PixelImage thumbBackground)
	{
		if (element == null || onScreen == null)
		{
			return null;
		}
		Rectangle bounds;
		Graphics2D g2D = onScreen.createGraphics();
		if (drawAll)
		{
			element.drawAll(g2D, onScreen, offScreen);
			bounds = element.getBounds();
			if (bounds != null)
			{
				// the stroke reaches half its width beyond the shape
				int grow = (int) (element.getLineWidth() / 2) + 1;
				bounds.grow(grow, grow);
			}
		}
		else
		{
			bounds = element.drawPartial(g2D, false, onScreen, offScreen);
		}
		g2D.dispose();

		if (thumbNail != null)
		{
			Graphics2D thumbG2D = thumbNail.createGraphics();
			element.drawThumb(thumbG2D, thumbNail, thumbBackground);
			thumbG2D.dispose();
		}
		return bounds;
	}

	public static void drawGrid(BufferedImage image, Color colour, double stepWidth, double stepHeight)
	{
		if (stepWidth <= 0 || stepHeight <= 0)
		{
			return;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		Graphics2D g2D = image.createGraphics();
		g2D.setColor(colour);
		for (double x = stepWidth; x < w; x += stepWidth)
		{
			g2D.drawLine((int) x, 0, (int) x, h - 1);
		}
		for (double y = stepHeight; y < h; y += stepHeight)
		{
			g2D.drawLine(0, (int) y, w - 1, (int) y);
		}
		g2D.dispose();
	}

	/**
	 * Draws the elements, in order, over image (which already holds the page background) and, when
	 * given, over the thumbnail.
	 */
	public static void drawPage(Enumeration<TuioPageElement> elements, BufferedImage image, BufferedImage thumbNail,
			PixelImage offScreen, PixelImage thumbBackground)
	{
		Graphics2D g2D = image.createGraphics();
		Graphics2D thumbG2D = (thumbNail != null) ? thumbNail.createGraphics() : null;
		while (elements.hasMoreElements())
		{
			TuioPageElement element = elements.nextElement();
			element.drawAll(g2D, image, offScreen);
			if (thumbG2D != null)
			{
				element.drawThumb(thumbG2D, thumbNail, thumbBackground);
			}
		}
		g2D.dispose();
		if (thumbG2D != null)
		{
			thumbG2D.dispose();
		}
	}

	/**
	 * Draws the elements onto g2 scaled from the on-screen size to width x height (printing).
	 */
	public static void drawScaledPage(int width, int height, Enumeration<TuioPageElement> elements, Graphics2D g2,
			BufferedImage onScreen, PixelImage offScreen)
	{
		double scalex = (double) width / onScreen.getWidth();
		double scaley = (double) height / onScreen.getHeight();
		while (elements.hasMoreElements())
		{
			elements.nextElement().drawScaled(g2, scalex, scaley, width, height, onScreen, offScreen);
		}
	}

	/**
	 * A new transparent ARGB image, or null for an empty size.
	 */
	public static BufferedImage getBufferedImage(int width, int height)
	{
		if (width <= 0 || height <= 0)
		{
			return null;
		}
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Draws the elements over the thumbnail.
	 */
	public static void updateCurrentThumb(Enumeration<TuioPageElement> elements, BufferedImage thumbNail,
			PixelImage thumbBackground)
	{
		Graphics2D g2D = thumbNail.createGraphics();
		while (elements.hasMoreElements())
		{
			elements.nextElement().drawThumb(g2D, thumbNail, thumbBackground);
		}
		g2D.dispose();
	}
}
