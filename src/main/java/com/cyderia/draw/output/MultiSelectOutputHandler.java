package com.cyderia.draw.output;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Output for the lasso selection. MultiSelectInputHandler draws the lasso straight onto the page
 * in XOR mode, so a repaint draws it the same way; its next XOR pass then still removes it.
 */
public class MultiSelectOutputHandler extends OutputHandler {

	protected void renderExtras(Graphics2D g2, BufferedImage onScreen, PixelImage offScreen) {
		if (rectangle != null) {
			g2.setColor(Color.gray);
			g2.setXORMode(Color.white);
			g2.draw(rectangle);
			g2.setPaintMode();
		}
	}
}
