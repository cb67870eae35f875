package com.cyderia.draw.fileIO;

import com.cyderia.draw.CloseableProgressDialog;
import com.cyderia.draw.NotEnoughMemoryException;

/**
 * Writes every page of the workbook. The progress dialog shows which page is being written.
 */
public abstract class WorkBookExporter {
	/**
	 * Returns false when the export failed.
	 */
	public abstract boolean export(CloseableProgressDialog progress) throws NotEnoughMemoryException;
}
