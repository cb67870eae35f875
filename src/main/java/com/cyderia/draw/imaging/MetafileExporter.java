package com.cyderia.draw.imaging;

import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Writes shapes to a Windows metafile (WMF) for the Windows clipboard. The shapes are drawn on
 * white into a bitmap of their area, and the metafile holds that bitmap in one StretchDIB record,
 * one metafile unit per pixel at 96 units to the inch.
 */
public class MetafileExporter {
	private String fileName;

	public MetafileExporter(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Writes the elements that lie in screenRect, a rectangle in page coordinates.
	 */
	public void writeTempWmf(Object[] elements, Rectangle screenRect) {
		BufferedImage img = new BufferedImage(Math.max(1, screenRect.width), Math.max(1, screenRect.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2D = img.createGraphics();
		g2D.setColor(Color.white);
		g2D.fillRect(0, 0, img.getWidth(), img.getHeight());
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.translate(-screenRect.x, -screenRect.y);
		for (int i = 0; i < elements.length; i++)
			((PageElement) elements[i]).drawAll(g2D, img, null);
		g2D.dispose();
		write(img);
	}

	/**
	 * Writes one element, with room for the width of its line.
	 */
	public void writeTempWmf(TuioPageElement element) {
		Rectangle r = new Rectangle(element.getBounds());
		int margin = (int) Math.ceil(element.getLineWidth());
		r.grow(margin, margin);
		writeTempWmf(new Object[] { element }, r);
	}

	private void write(BufferedImage img) {
		try {
			ByteArrayOutputStream bmp = new ByteArrayOutputStream();
			ImageIO.write(img, "bmp", bmp);
			// The bitmap file less its 14 byte file header is the device independent bitmap.
			byte[] b = bmp.toByteArray();
			int dibSize = b.length - 14;
			short w = (short) img.getWidth();
			short h = (short) img.getHeight();
			int bitmapWords = (28 + dibSize) / 2;
			int totalWords = 9 + 5 + 5 + bitmapWords + 3;

			ByteBuffer out = ByteBuffer.allocate(22 + totalWords * 2).order(ByteOrder.LITTLE_ENDIAN);
			// placeable header: key, handle, bounds, units per inch, reserved, checksum
			out.putInt(0x9AC6CDD7).putShort((short) 0);
			out.putShort((short) 0).putShort((short) 0).putShort(w).putShort(h);
			out.putShort((short) 96).putInt(0);
			short checksum = 0;
			for (int i = 0; i < 20; i += 2)
				checksum ^= out.getShort(i);
			out.putShort(checksum);
			// metafile header: in memory, 9 words, version 3, size, no objects, largest record
			out.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(totalWords);
			out.putShort((short) 0).putInt(bitmapWords).putShort((short) 0);
			// SetWindowOrg(0, 0) and SetWindowExt(h, w)
			out.putInt(5).putShort((short) 0x20B).putShort((short) 0).putShort((short) 0);
			out.putInt(5).putShort((short) 0x20C).putShort(h).putShort(w);
			// StretchDIB: SRCCOPY, RGB colours, source and destination rectangles, bitmap
			out.putInt(bitmapWords).putShort((short) 0xF43).putInt(0xCC0020).putShort((short) 0);
			out.putShort(h).putShort(w).putShort((short) 0).putShort((short) 0);
			out.putShort(h).putShort(w).putShort((short) 0).putShort((short) 0);
			out.put(b, 14, dibSize);
			// end of file
			out.putInt(3).putShort((short) 0);

			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(out.array());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
