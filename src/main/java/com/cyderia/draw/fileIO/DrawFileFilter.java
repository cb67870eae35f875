package com.cyderia.draw.fileIO;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and files with one extension, whatever its case.
 */
public class DrawFileFilter extends FileFilter {
	private String description;
	private String extension;

	public DrawFileFilter(String description, String extension) {
		this.description = description;
		this.extension = extension.toLowerCase();
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		return f.getName().toLowerCase().endsWith("." + extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
