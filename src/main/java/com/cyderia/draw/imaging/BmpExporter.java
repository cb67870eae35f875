package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;

/**
 * Writes each page of the workbook as a .bmp image into the folder given.
 */
public class BmpExporter extends ImageFileExporter {
	public BmpExporter(String name) {
		super(name);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) {
		return exportPages(progress, "bmp");
	}
}
