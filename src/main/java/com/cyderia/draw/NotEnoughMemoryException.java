package com.cyderia.draw;

/**
 * Thrown by an exporter when the memory runs out while the workbook is written.
 */
public class NotEnoughMemoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotEnoughMemoryException(String message) {
		super(message);
	}
}
