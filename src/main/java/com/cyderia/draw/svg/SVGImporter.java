package com.cyderia.draw.svg;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.IWB.IWBImporter;
import com.cyderia.draw.imaging.EMFReader;
import com.cyderia.draw.imaging.ImageFileImporter;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Brings SVG files onto the page as one group of shapes, or renders them as a picture for the
 * clipart. Batik builds the document on its own thread, so both calls return before the shapes
 * or the picture arrive.
 */
public class SVGImporter {

	private static SVGImporter instance = null;

	private SVGImporter() {
	}

	public static synchronized SVGImporter getInstance() {
		if (instance == null) {
			instance = new SVGImporter();
		}
		return instance;
	}

	/**
	 * Adds the shapes of the file to the current page, moved by p. An .emf file is read by
	 * EMFReader, which places its shapes at p.
	 */
	public void importSVG(String fileName, Point p) {
		if (fileName.toLowerCase().endsWith(".emf")) {
			try {
				new EMFReader(fileName, p, null).readEmf();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		Point2D.Double fp = new Point2D.Double(p.x, p.y);
		IWBImporter importer = new IWBImporter(fileName, fp, DrawDomain.getInstance().getCurrentPage());
		importer.setTranslate(fp);
	}

	/**
	 * Renders the file into an image and hands it to ifi.addImage.
	 */
	public void importSVGasImage(ImageFileImporter ifi, String svgFile) {
		new IWBImporter((Point2D.Double)null).importSVGasImage(ifi, svgFile);
	}
}
