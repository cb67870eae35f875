package com.cyderia.draw.clipboard;

/**
 * The Linux clipboard. Shapes, pictures and text go through the Java system clipboard, which
 * ClipboardController handles; no native formats are added.
 */
public class LinClipboardController extends ClipboardController {

	public LinClipboardController() {
		super();
	}
}
