package com.cyderia.draw.imaging;

import java.awt.image.BufferedImage;

/**
 * Receives images chosen by the user or rendered from an SVG file.
 */
public interface ImageFileImporter {
	public void addImageToPanel(String filename);

	public void addImage(BufferedImage image);
}
