/*
 * Handles IWB imports on the Mac. A movie shape's xlink:href is joined to the unzipped folder, and
 * the path is dropped if its canonical form leaves that folder. Otherwise the file goes to the
 * QuickTime-based importer, unless it ends in swf. extensionSupported decides which asset suffixes
 * are accepted.
 */
package com.cyderia.draw.IWB;

import com.cyderia.draw.DlgNoQuicktime;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

import org.w3c.dom.Node;

public class MacIWBtoSVG extends IWBtoSVG{


	public MacIWBtoSVG() {
		super();
	}

	//Movies are imported through Quicktime; Flash files are ignored
	@Override
	protected void importMovie(Node shapeElement, String mlink) {
		String moviepath;
		moviepath = shapeElement.getAttributes().getNamedItem("xlink:href").getNodeValue().trim();

		moviepath = this.zipFilePath + moviepath;
		// Paths whose canonical form falls outside the extraction folder, for example through ../
		// segments, are ignored without any message.
		if (!isInsideZipFolder(moviepath)) return;

		Rectangle bounds = getBounds(shapeElement);
		if(!moviepath.toLowerCase().endsWith("swf")){
			if (resMan.isQTSuported()) resMan.getMovieImporter().importMovie(moviepath, bounds);
			else new DlgNoQuicktime(resMan.getMainForm()).setVisible(true);
		}
	}

	private boolean isInsideZipFolder(String path) {
		try {
			String base = new File(this.zipFilePath == null ? "" : this.zipFilePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling folder such as base-extra from passing the
			// check for base.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected boolean extensionSupported(String reqExt) {
		boolean supported = false;
		String[] supportedExtensions = {"mpg", "mpeg", "avi", "3gp", "mov",
        "mp3", "wav", "aiff", "au", "mid", "smf", "rmf", "jpeg", "jpg",
        "png", "bmp", "wmf", "emf", "svg", "ico", "tif"};
		// The name is lowercased and compared by suffix, so "photo.JPG" matches "jpg" and returns
		// true at once. A name that matches no entry returns false.
		for (int i = 0; i < supportedExtensions.length; i++)
			if (reqExt.toLowerCase().endsWith(supportedExtensions[i])){
				if(reqExt.toLowerCase().endsWith("swf")){
					if(resMan.M$Windoze()) supported = true;
					else supported = false;
				} else return true;
			}
		return supported;
	}

}
