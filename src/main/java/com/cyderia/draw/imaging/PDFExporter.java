package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.NotEnoughMemoryException;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the workbook as one pdf file, one page per workbook page. Pages are rendered at the size
 * of the screen and scaled to fit 800 by 600 points, keeping their shape.
 */
public class PDFExporter extends ImageFileExporter {
	public PDFExporter(String fileName) {
		super(fileName);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) throws NotEnoughMemoryException {
		Dimension screen = domain.getPageRenderer().screenDimension;
		float scale = Math.min(800f / screen.width, 600f / screen.height);
		float w = screen.width * scale;
		float h = screen.height * scale;
		Document document = new Document(new Rectangle(w, h), 0, 0, 0, 0);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(directoryName));
			document.open();
			for (int i = 0; i < domain.numPages(); i++) {
				showProgress(progress, i + 1);
				if (i > 0)
					document.newPage();
				BufferedImage img = getPageImage(domain.getPageAt(i));
				Image image = Image.getInstance(img, null);
				img.flush();
				image.scaleAbsolute(w, h);
				image.setAbsolutePosition(0, 0);
				document.add(image);
			}
			return true;
		} catch (OutOfMemoryError e) {
			throw new NotEnoughMemoryException(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (document.isOpen())
				document.close();
		}
	}
}
