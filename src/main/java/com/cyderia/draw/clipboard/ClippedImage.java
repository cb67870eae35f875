package com.cyderia.draw.clipboard;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.ImageIcon;

/**
 * A picture on the clipboard or in a drag. The first flavor hands the picture over as an
 * ImageIcon, which the page's drop handler and the paste code read; the second is the standard
 * image flavor, so other programs can take the picture as well.
 */
public class ClippedImage implements Transferable {

	/** The ImageIcon flavor; kept apart from DataFlavor.imageFlavor. */
	private static final DataFlavor ICON_FLAVOR = new DataFlavor(ImageIcon.class, "ImageIcon");

	private static final DataFlavor[] FLAVORS = { ICON_FLAVOR, DataFlavor.imageFlavor };

	private Image image;

	public ClippedImage(Image image) {
		this.image = image;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return FLAVORS.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ICON_FLAVOR.equals(flavor) || DataFlavor.imageFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (ICON_FLAVOR.equals(flavor)) {
			return new ImageIcon(image);
		}
		if (DataFlavor.imageFlavor.equals(flavor)) {
			return image;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
