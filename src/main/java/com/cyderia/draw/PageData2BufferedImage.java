package com.cyderia.draw;

import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

/**
 * Renders a whole page (background colour, background image and elements) into an image of any
 * size, e.g. for page export and the full screen magnifier.
 */
public class PageData2BufferedImage
{
	public static void convert(BufferedImage dest, PageData page, Dimension size) throws Exception
	{
		// The elements are held at the display size; scale from there to the requested size.
		double displayWidth = page.getScalingFactor().x * PageData.ORIGIN_DIMENSION.width;
		double displayHeight = page.getScalingFactor().y * PageData.ORIGIN_DIMENSION.height;
		double scalex = size.width / displayWidth;
		double scaley = size.height / displayHeight;

		Graphics2D g2D = dest.createGraphics();
		g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2D.setColor(page.getBackgroundColour());
		g2D.fillRect(0, 0, size.width, size.height);

		PixelImage background = null;
		if (page.hasBackgroundImage())
		{
			PixelImage pimg = page.getBackground();
			String posture = page.getBackgroundPosture();
			int bw = page.getBackgroundWidth();
			int bh = page.getBackgroundHeight();
			boolean grid = page.getViewGrid();
			if (posture.equals("stretched-to-fill"))
			{
				g2D.drawImage(pimg.getBufferedImage(size.width, size.height, grid), 0, 0, null);
			}
			else if (posture.equals("scaled-to-fit"))
			{
				double scale = Math.min((double) size.width / bw, (double) size.height / bh);
				g2D.drawImage(pimg.getBufferedImage((int) (scale * bw), (int) (scale * bh), grid), 0, 0, null);
			}
			else
			{
				// repeated, by-position and center keep the image at its size on the display
				int w = (int) Math.max(1, bw * scalex);
				int h = (int) Math.max(1, bh * scaley);
				BufferedImage img = pimg.getBufferedImage(w, h, grid && !posture.equals("center"));
				if (posture.equals("repeated"))
				{
					for (int x = 0; x < size.width; x += w)
					{
						for (int y = 0; y < size.height; y += h)
						{
							g2D.drawImage(img, x, y, null);
						}
					}
				}
				else if (posture.equals("center"))
				{
					g2D.drawImage(img, (size.width - w) / 2, (size.height - h) / 2, null);
				}
				else
				{
					Point p = page.getBackgroundPosition();
					g2D.drawImage(img, (int) (p.x * scalex), (int) (p.y * scaley), null);
				}
			}
			// erasers restore the pixels of the background
			background = new PixelImage(dest);
		}

		Enumeration<TuioPageElement> elements = page.getLines().elements();
		while (elements.hasMoreElements())
		{
			elements.nextElement().drawScaled(g2D, scalex, scaley, size.width, size.height, dest, background);
		}
		g2D.dispose();
	}
}
