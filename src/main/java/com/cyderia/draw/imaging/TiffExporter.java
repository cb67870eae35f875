package com.cyderia.draw.imaging;

import com.cyderia.draw.CloseableProgressDialog;

/**
 * Writes each page of the workbook as a .tif image into the folder given.
 */
public class TiffExporter extends ImageFileExporter {
	public TiffExporter(String name) {
		super(name);
	}

	@Override
	public boolean export(CloseableProgressDialog progress) {
		return exportPages(progress, "tif");
	}
}
