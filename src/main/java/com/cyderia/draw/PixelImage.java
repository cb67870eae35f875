package com.cyderia.draw;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * An ARGB pixel buffer, one int per pixel in rows of width pixels. The pixels are not changed
 * after construction.
 */
public class PixelImage
{
	private final int[] pixels;
	private final int width;
	private final int height;

	/** A BufferedImage sharing the pixel array, made on demand and released by freeImages. */
	private BufferedImage image = null;

	public PixelImage(BufferedImage source)
	{
		width = source.getWidth();
		height = source.getHeight();
		pixels = source.getRGB(0, 0, width, height, null, 0, width);
	}

	public PixelImage(PixelImage source)
	{
		width = source.width;
		height = source.height;
		pixels = source.pixels.clone();
	}

	public PixelImage(int[] argb, int w, int h)
	{
		pixels = argb;
		width = w;
		height = h;
	}

	public synchronized void freeImages()
	{
		if (image != null)
		{
			image.flush();
			image = null;
		}
	}

	/**
	 * Returns a new image of the given size holding these pixels (scaled to fit), with the page
	 * grid drawn over it when withGrid is set. The caller may draw on the result.
	 */
	public BufferedImage getBufferedImage(int w, int h, boolean withGrid)
	{
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (w == width && h == height)
		{
			result.setRGB(0, 0, w, h, pixels, 0, width);
		}
		else
		{
			Graphics2D g2D = result.createGraphics();
			g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2D.drawImage(getImage(), 0, 0, w, h, null);
			g2D.dispose();
		}
		if (withGrid)
		{
			DrawDomain.getInstance().drawGrid(result);
		}
		return result;
	}

	public int getHeight()
	{
		return height;
	}

	private synchronized BufferedImage getImage()
	{
		if (image == null)
		{
			DirectColorModel cm = new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000);
			WritableRaster raster = Raster.createPackedRaster(new DataBufferInt(pixels, pixels.length), width, height, width,
					cm.getMasks(), null);
			image = new BufferedImage(cm, raster, false, null);
		}
		return image;
	}

	/**
	 * The ARGB value at x, y. Points outside the image give the page background colour.
	 */
	public int getPixels(int x, int y)
	{
		if (x < 0 || y < 0 || x >= width || y >= height)
		{
			return EraseRenderer.bgColour.getRGB();
		}
		return pixels[y * width + x];
	}

	/**
	 * Copies the pixels into the top left of dest.
	 */
	public void getPixels(BufferedImage dest)
	{
		int w = Math.min(width, dest.getWidth());
		int h = Math.min(height, dest.getHeight());
		dest.setRGB(0, 0, w, h, pixels, 0, width);
	}

	public int getWidth()
	{
		return width;
	}

	/**
	 * A copy scaled to w x h, or null for an empty size.
	 */
	public PixelImage scale(int w, int h)
	{
		if (w <= 0 || h <= 0)
		{
			return null;
		}
		return new PixelImage(getBufferedImage(w, h, false));
	}
}
