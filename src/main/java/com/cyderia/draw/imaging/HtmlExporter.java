package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;

import java.io.File;
import java.io.IOException;

/**
 * Writes each page of the workbook as a .png image into the folder given, with an html page of
 * the folder's name that shows them in page order.
 */
public class HtmlExporter extends ImageFileExporter {
	public HtmlExporter(String name) {
		super(name);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) {
		if (!exportPages(progress, "png"))
			return false;
		String[] images = new String[domain.numPages()];
		for (int i = 0; i < images.length; i++)
			images[i] = (i + 1) + ".png";
		String name = new File(directoryName).getName();
		try {
			ImageExporter.writeHtml(directoryName + File.separator + name + ".html", name, images);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
