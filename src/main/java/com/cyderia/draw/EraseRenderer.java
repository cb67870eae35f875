package com.cyderia.draw;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * This class handles the erasing of the pointing element(s) by restoring
 * background pixels from the source image.
 */
public class EraseRenderer {

	public static Color bgColour = Color.white;
	/**
	 * Packed ARGB value of the background colour, as also stored by
	 * setBackgroundColour.
	 */
	protected static int bgRGB = bgColour.getRGB();

	public static void eraseArea(int x, int y, int width, int height,
			BufferedImage destImage, PixelImage sourceImage) {
		int pixel;
		if (x < 0) {
			width += x;
			x = 0;
		}
		if (y < 0) {
			height += y;
			y = 0;
		}
		width = Math.min(width, destImage.getWidth() - x);
		height = Math.min(height, destImage.getHeight() - y);
		int[] pixels = getPixels(x, y, width, height, destImage);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Row-major with scan width = width, matching the getRGB call in getPixels.
				pixel = pixels[j * width + i];
				handlesinglepixel(x + i, y + j, pixel, destImage, sourceImage);
			}
		}
	}

	public static void handlesinglepixel(int x, int y, int pixel,
			BufferedImage screenImage, PixelImage pixelImage) {
		// only pixels matching the background value are restored
		if (pixel == bgRGB) {
			screenImage.setRGB(x, y, pixelImage.getPixels(x, y));
		}
	}

	public static int[] getPixels(int x, int y, int w, int h,
			BufferedImage screenImage) {
		// in case of negative value
		if (w < 0) {
			w = 0;
		}
		if (h < 0) {
			h = 0;
		}

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		int[] pixels = new int[w * h];

		try {
			screenImage.getRGB(x, y, w, h, pixels, 0, w);
		} catch (Exception e) {
			// On an out-of-bounds read the error is only printed, and the array stays all zeros.
			System.out.println(e.getMessage());
		}

		return pixels;
	}

	public static void setBackgroundColour(Color pColour) {
		bgColour = pColour;
		bgRGB = bgColour.getRGB();
	}

}
