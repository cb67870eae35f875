/*
 * Swing file chooser filter that always shows directories and shows a file only if its extension
 * is one of the listed image types; files with no extension are hidden.
 */
package com.cyderia.draw.fileIO;

import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.imaging.ImageUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
        if(f.isDirectory()) {
            return true;
        }

        // The comparison is exact, so a file matches only if getExtension returns one of these
        // lowercase strings.
        String extension = ImageUtils.getExtension(f);
        if (extension != null) {
            if (extension.equals("tiff") ||
                extension.equals("tif") ||
                extension.equals("gif") ||
                extension.equals("jpeg") ||
                extension.equals("jpg") ||
                extension.equals("svg") ||
                extension.equals("bmp") ||
                extension.equals("ico") ||
                extension.equals("png"))
            {
                 return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //The description of this filter
    @Override
    public String getDescription() {
        // The chooser's label is looked up under the "images" key.
        return ResourceManager.getInstance().getString("images");
    }	
}
