package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;

/**
 * Writes each page of the workbook as a .jpg image into the folder given.
 */
public class JpegExporter extends ImageFileExporter {
	public JpegExporter(String name) {
		super(name);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) {
		return exportPages(progress, "jpg");
	}
}
