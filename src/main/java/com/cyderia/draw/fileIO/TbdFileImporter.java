package com.cyderia.draw.fileIO;

import com.cyderia.draw.WorkBook;

/**
 * Opens a workbook of the old .tbd format into the given workbook. That format is read only by
 * the Windows library ReadTbdFiles, which is not part of this program, so here no .tbd file can
 * be read and openTbdFile reports failure, leaving the workbook as it was.
 */
public class TbdFileImporter {
	private String filename;

	public TbdFileImporter(String filename, WorkBook workBook) {
		this.filename = filename;
	}

	/**
	 * True when the file was read into the workbook.
	 */
	public boolean openTbdFile() {
		System.out.println("No reader for the .tbd file " + filename);
		return false;
	}
}
