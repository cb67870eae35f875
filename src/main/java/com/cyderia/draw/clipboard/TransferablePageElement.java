package com.cyderia.draw.clipboard;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Enumeration;

/**
 * Shapes copied or cut from a page. The elements are cloned when they are copied, so a cut
 * element can be pasted after it was deleted, and each paste clones them again. The page element
 * flavor only works inside this program; when every element is text, the text is offered as a
 * string too, for other programs.
 */
public class TransferablePageElement implements Transferable {

	/** JVM-local flavor whose data is this transferable; see getElements. */
	private static DataFlavor pageElementFlavor;

	static {
		try {
			pageElementFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
					+ TransferablePageElement.class.getName(), "Page elements",
					TransferablePageElement.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private TuioPageElement[] elements;

	private String text;

	/**
	 * @param pElements the TuioPageElements copied; null makes an empty transferable, used to
	 * look up the flavor
	 */
	public TransferablePageElement(Object[] pElements) {
		if (pElements == null) {
			pElements = new Object[0];
		}
		elements = new TuioPageElement[pElements.length];
		text = "";
		for (int i = 0; i < pElements.length; i++) {
			elements[i] = (TuioPageElement) ((TuioPageElement) pElements[i]).clone();
			String s = getText(elements[i]);
			if (s == null) {
				text = null;
			} else if (text != null) {
				text += (text.length() == 0) ? s : "\n" + s;
			}
		}
		if (text != null && text.trim().length() == 0) {
			text = null;
		}
	}

	/**
	 * The text of a text element or of a group made only of text, or null for any other element.
	 */
	private static String getText(TuioPageElement pe) {
		if (pe instanceof TextObject) {
			return ((TextObject) pe).getString();
		}
		if (pe instanceof Sentance) {
			return ((Sentance) pe).getString();
		}
		if (pe instanceof DrawingGroup && ((DrawingGroup) pe).allText()) {
			String s = "";
			for (Enumeration<TuioPageElement> en = ((DrawingGroup) pe).elements(); en.hasMoreElements();) {
				s += (s.length() == 0) ? "" : "\n";
				s += getText(en.nextElement());
			}
			return s;
		}
		return null;
	}

	/** The copied elements; the caller clones them before putting them on a page. */
	public TuioPageElement[] getElements() {
		return elements;
	}

	public DataFlavor[] getTransferDataFlavors() {
		if (text == null) {
			return new DataFlavor[] { pageElementFlavor };
		}
		return new DataFlavor[] { pageElementFlavor, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return pageElementFlavor.equals(flavor)
				|| (text != null && DataFlavor.stringFlavor.equals(flavor));
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (pageElementFlavor.equals(flavor)) {
			return this;
		}
		if (text != null && DataFlavor.stringFlavor.equals(flavor)) {
			return text;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
