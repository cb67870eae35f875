package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;

/**
 * Writes each page of the workbook as a .png image into the folder given.
 */
public class PngExporter extends ImageFileExporter {
	public PngExporter(String name) {
		super(name);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) {
		return exportPages(progress, "png");
	}
}
