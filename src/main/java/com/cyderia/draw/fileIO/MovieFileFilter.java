/*
 * Swing file chooser filter that always shows directories and shows a file only if its extension
 * is one of the listed movie formats; files with no extension are hidden.
 */
package com.cyderia.draw.fileIO;

import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.imaging.ImageUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MovieFileFilter extends FileFilter{
    @Override
    public boolean accept(File f) {
        if(f.isDirectory()) {
            return true;
        }
        
        // The comparison is exact, so a file matches only if getExtension returns one of these
        // lowercase strings.
        String extension = ImageUtils.getExtension(f);
        if(extension != null) {
            if(extension.equals("avi") ||
                    extension.equals("mov") ||
                    extension.equals("swf") ||
                    extension.equals("mpg") ||
                    extension.equals("mpeg") ||
                    extension.equals("mp4") ||
                    extension.equals("3gp")) {
                return true;
            } else {
                return false;
            }
        }
        
        return false;
    }

    @Override
    public String getDescription() {
        // The chooser's label is looked up under the "movies" key.
        return ResourceManager.getInstance().getString("movies");
    }
}
