package com.cyderia.draw.imaging;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Reads the image files the image filter offers. ImageIO reads all of them but icons, which are
 * decoded here.
 */
public class ImageImporter {
	/**
	 * The image as TYPE_INT_RGB or TYPE_INT_ARGB, or null when the file cannot be read.
	 */
	public static BufferedImage importImage(String filename) {
		try {
			BufferedImage im;
			if (filename.toLowerCase().endsWith(".ico"))
				im = readIcon(Files.readAllBytes(new File(filename).toPath()));
			else
				im = ImageIO.read(new File(filename));
			if (im == null || im.getType() == BufferedImage.TYPE_INT_ARGB || im.getType() == BufferedImage.TYPE_INT_RGB)
				return im;
			BufferedImage argb = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2D = argb.createGraphics();
			g2D.drawImage(im, 0, 0, null);
			g2D.dispose();
			return argb;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the largest, deepest image of a Windows icon. A PNG entry goes to ImageIO; a bitmap
	 * entry is given a BMP file header with half its height (the other half is the AND mask), and
	 * its transparency is taken from its alpha bytes (32 bits) or from the AND mask.
	 */
	private static BufferedImage readIcon(byte[] b) throws Exception {
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		int count = bb.getShort(4) & 0xffff;
		int entry = -1;
		int best = -1;
		for (int i = 0; i < count; i++) {
			int e = 6 + i * 16;
			int w = (b[e] & 0xff) == 0 ? 256 : b[e] & 0xff;
			int score = w * 64 + bb.getShort(e + 6);
			if (score > best) {
				best = score;
				entry = e;
			}
		}
		if (entry < 0)
			return null;
		int size = bb.getInt(entry + 8);
		int off = bb.getInt(entry + 12);
		if (b[off] == (byte) 0x89)
			return ImageIO.read(new ByteArrayInputStream(b, off, size));

		int header = bb.getInt(off);
		int w = bb.getInt(off + 4);
		int h = bb.getInt(off + 8) / 2;
		int bits = bb.getShort(off + 14);
		int used = bb.getInt(off + 32);
		int colours = used != 0 ? used : (bits <= 8 ? 1 << bits : 0);
		int pixels = off + header + colours * 4;

		ByteBuffer bmp = ByteBuffer.allocate(14 + size).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(14 + size).putInt(0).putInt(14 + pixels - off);
		bmp.put(b, off, size);
		bmp.putInt(14 + 8, h);
		BufferedImage rgb = ImageIO.read(new ByteArrayInputStream(bmp.array()));
		if (rgb == null)
			return null;

		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int xorRow = ((w * bits + 31) / 32) * 4;
		int andRow = ((w + 31) / 32) * 4;
		int mask = pixels + xorRow * h;
		for (int y = 0; y < h; y++) {
			int row = h - 1 - y;
			for (int x = 0; x < w; x++) {
				int alpha;
				if (bits == 32)
					alpha = b[pixels + row * xorRow + x * 4 + 3] & 0xff;
				else
					alpha = ((b[mask + row * andRow + x / 8] >> (7 - x % 8)) & 1) == 1 ? 0 : 255;
				im.setRGB(x, y, (alpha << 24) | (rgb.getRGB(x, y) & 0xffffff));
			}
		}
		return im;
	}
}
