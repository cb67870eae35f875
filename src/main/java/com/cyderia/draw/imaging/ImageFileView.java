package com.cyderia.draw.imaging;

import com.cyderia.draw.fileIO.ImageFilter;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names the type of image files in the file chooser by their extension; everything else is left
 * to the look and feel.
 */
public class ImageFileView extends FileView {
	@Override
	public String getTypeDescription(File f) {
		String extension = ImageUtils.getExtension(f);
		if (extension != null && f.isFile() && new ImageFilter().accept(f))
			return extension.toUpperCase();
		return null;
	}
}
