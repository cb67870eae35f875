/*
 * Subclass of IWBtoSVG that leaves movie elements without output and decides image support by file
 * extension.
 */
package com.cyderia.draw.IWB;

import org.w3c.dom.Node;

public class LinIWBtoSVG
extends IWBtoSVG {
    protected void importMovie(Node shapeElement, String mlink) {
    }

    /**
     * Case-insensitive suffix match, e.g. "Photo.JPG" ends with "jpg" and returns true, while
     * "clip.mov" matches nothing and returns false.
     */
    protected boolean extensionSupported(String reqExt) {
        boolean supported = false;
        String[] supportedExtensions = new String[]{"jpeg", "jpg", "png", "bmp", "wmf", "emf", "svg", "ico", "tif"};
        for (int i = 0; i < supportedExtensions.length; ++i) {
            if (!reqExt.toLowerCase().endsWith(supportedExtensions[i])) continue;
            if (reqExt.toLowerCase().endsWith("swf") && !this.resMan.M$Windoze()) {
                supported = false;
                continue;
            }
            return true;
        }
        return supported;
    }
}
