package com.cyderia.draw.output;

import com.cyderia.draw.PixelImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Output for strokes that go onto the page only when finished (highlighter, dashed and creative
 * pens): each repaint draws the whole stroke in progress over the page image, so a translucent
 * stroke never builds up over itself.
 */
public class HiLiteOutputHandler extends OutputHandler {

	protected void renderExtras(Graphics2D g2, BufferedImage onScreen, PixelImage offScreen) {
		if (currentElement != null)
			currentElement.drawAll(g2, onScreen, offScreen);
		super.renderExtras(g2, onScreen, offScreen);
	}
}
