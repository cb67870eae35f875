package com.cyderia.draw.imaging;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.imageio.ImageIO;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes one image to a file in the format its extension names: bmp, gif, jpg, png, tif, or pdf
 * (one page the size of the image) or html (a page showing the image, saved beside it as png).
 */
public class ImageExporter {
	public static boolean export(BufferedImage img, String fileName) {
		return export(img, fileName, null);
	}

	/**
	 * A null format is taken from the file name's extension. Returns false when nothing was
	 * written.
	 */
	public static boolean export(BufferedImage img, String fileName, String format) {
		try {
			if (format == null)
				format = fileName.substring(fileName.lastIndexOf('.') + 1);
			format = format.toLowerCase();
			if (format.equals("pdf"))
				return writePdf(img, fileName);
			if (format.equals("html") || format.equals("htm")) {
				String png = fileName.substring(0, fileName.lastIndexOf('.')) + ".png";
				if (!ImageIO.write(img, "png", new File(png)))
					return false;
				writeHtml(fileName, new File(fileName).getName(), new String[] { new File(png).getName() });
				return true;
			}
			// The bmp and jpeg writers take no alpha channel.
			if ((format.equals("bmp") || format.equals("jpg") || format.equals("jpeg")) && img.getColorModel().hasAlpha()) {
				BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2D = rgb.createGraphics();
				g2D.drawImage(img, 0, 0, Color.white, null);
				g2D.dispose();
				img = rgb;
			}
			return ImageIO.write(img, format, new File(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean writePdf(BufferedImage img, String fileName) throws Exception {
		Document document = new Document(new Rectangle(img.getWidth(), img.getHeight()), 0, 0, 0, 0);
		PdfWriter.getInstance(document, new FileOutputStream(fileName));
		document.open();
		com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(img, null);
		image.setAbsolutePosition(0, 0);
		document.add(image);
		document.close();
		return true;
	}

	/**
	 * Writes an html page that shows the given images, named relative to the page, one below the
	 * other.
	 */
	static void writeHtml(String htmlFile, String title, String[] images) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(htmlFile), "UTF-8");
		try {
			out.write("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>" + escape(title) + "</title>\n</head>\n<body>\n");
			for (int i = 0; i < images.length; i++)
				out.write("<p><img src=\"" + escape(images[i]) + "\" alt=\"" + escape(images[i]) + "\"></p>\n");
			out.write("</body>\n</html>\n");
		} finally {
			out.close();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
