package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PageData2BufferedImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.fileIO.WorkBookExporter;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Base of the workbook exporters. directoryName is the path given: the folder the page images go
 * into, or the file written by the exporters that write one file.
 */
public abstract class ImageFileExporter extends WorkBookExporter {
	/**
	 * Set by its initialiser, so subclass field initialisers can use it.
	 */
	protected DrawDomain domain = DrawDomain.getInstance();
	protected String directoryName;

	public ImageFileExporter(String name) {
		directoryName = name;
	}

	/**
	 * Makes the folder directoryName with its parents; true when it exists.
	 */
	protected boolean canCreateDirectory() {
		File dir = new File(directoryName);
		dir.mkdirs();
		return dir.isDirectory();
	}

	/**
	 * Renders a page at the size of the screen, as the page export does.
	 */
	protected BufferedImage getPageImage(PageData pd) throws Exception {
		Dimension size = new Dimension(domain.getPageRenderer().screenDimension);
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		PageData2BufferedImage.convert(img, pd, size);
		return img;
	}

	/**
	 * Shows "page n of N" in the progress dialog.
	 */
	protected void showProgress(CloseableProgressDialog progress, int pageNum) {
		ResourceManager rm = ResourceManager.getInstance();
		progress.setText(rm.getString("page") + " " + pageNum + " " + rm.getString("of") + " " + domain.numPages());
	}

	/**
	 * Writes page n of the workbook as directoryName/n.extension. Returns false as soon as the
	 * folder or a page cannot be written.
	 */
	protected boolean exportPages(CloseableProgressDialog progress, String extension) {
		if (!canCreateDirectory())
			return false;
		try {
			for (int i = 0; i < domain.numPages(); i++) {
				showProgress(progress, i + 1);
				BufferedImage img = getPageImage(domain.getPageAt(i));
				boolean written = ImageExporter.export(img, directoryName + File.separator + (i + 1) + "." + extension);
				img.flush();
				if (!written)
					return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
