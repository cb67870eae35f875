package com.cyderia.draw.clipboard;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.input.TextInputHandler;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Copies shapes and pictures to the system clipboard and pastes shapes, pictures and text from
 * it onto the current page. The platform subclasses add the native clipboard formats.
 */
public class ClipboardController implements ClipboardOwner {

	/** The system clipboard, or null when there is no display. */
	protected Clipboard clipboard;

	/** Where a pasted picture or text goes; (0,0) means no point was chosen. */
	protected Point pastePoint;

	private boolean copyingShape = false;

	public ClipboardController() {
		try {
			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (HeadlessException e) {
			clipboard = null;
		}
		pastePoint = new Point();
	}

	public Point getPastePoint() {
		return pastePoint;
	}

	public void setPastePoint(Point p) {
		pastePoint = p;
	}

	/**
	 * True while shapes of this program are on the clipboard; a right click then leaves the paste
	 * point alone.
	 */
	public boolean isCopyingshapeToClipboard() {
		return copyingShape;
	}

	public void setCopyingshapeToClipboard(boolean flag) {
		copyingShape = flag;
	}

	public void copyImageToClipboard(BufferedImage image) {
		if (clipboard != null) {
			clipboard.setContents(new ClippedImage(image), this);
			copyingShape = false;
		}
	}

	public void copyShapeToClipboard(TuioPageElement pe) {
		setShapes(new Object[] { pe });
	}

	/**
	 * @param pElements the selected TuioPageElements
	 * @param selectionRect the selection on screen; the native clipboards of the subclasses use it
	 */
	public void copyShapesToClipboard(Object[] pElements, Rectangle selectionRect) {
		setShapes(pElements);
	}

	private void setShapes(Object[] pElements) {
		if (clipboard != null) {
			clipboard.setContents(new TransferablePageElement(pElements), this);
			copyingShape = true;
		}
	}

	/**
	 * Pastes what the clipboard holds: shapes of this program first, then a picture of this
	 * program, then text, then a picture of another program.
	 */
	public void getClipboardData() {
		if (clipboard != null) {
			Transferable trans = clipboard.getContents(null);
			if (trans == null) {
				return;
			}
			if (trans.isDataFlavorSupported(new TransferablePageElement(null).getTransferDataFlavors()[0])) {
				getShapeFromClipboard();
			} else if (trans.isDataFlavorSupported(new ClippedImage(null).getTransferDataFlavors()[0])) {
				getImageFromClipboard();
			} else if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				getTextFromClipboard();
			} else if (trans.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				try {
					addImage((Image) trans.getTransferData(DataFlavor.imageFlavor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Puts a fresh copy of the clipboard's shapes on the current page at the domain's paste point.
	 * Several shapes keep their places relative to each other.
	 */
	protected void getShapeFromClipboard() {
		TuioPageElement[] elements;
		try {
			DataFlavor flavor = new TransferablePageElement(null).getTransferDataFlavors()[0];
			elements = ((TransferablePageElement) clipboard.getContents(null).getTransferData(flavor)).getElements();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DrawDomain domain = DrawDomain.getInstance();
		Rectangle all = null;
		for (int i = 0; i < elements.length; i++) {
			Rectangle r = elements[i].getBareBounds();
			all = (all == null) ? new Rectangle(r) : all.union(r);
		}
		Point p = domain.getPastePoint();
		// (1,1) is the domain's "no paste point", which addCopyPageElement places at 10,5
		Point base = (p.x == 1 && p.y == 1) ? new Point(10, 5) : new Point(p);
		for (int i = 0; i < elements.length; i++) {
			TuioPageElement pe = (TuioPageElement) elements[i].clone();
			if (elements.length > 1 && !domain.isMovingObject()) {
				Rectangle r = elements[i].getBareBounds();
				domain.setPastePoint(new Point(base.x + r.x - all.x, base.y + r.y - all.y));
			}
			domain.getCurrentPage().addCopyPageElement(pe);
		}
		Page page = domain.getPageRenderer();
		page.render();
		page.fireUpdateEvent();
	}

	/** Pastes a picture copied by this program. */
	protected void getImageFromClipboard() {
		try {
			DataFlavor flavor = new ClippedImage(null).getTransferDataFlavors()[0];
			ImageIcon icon = (ImageIcon) clipboard.getContents(null).getTransferData(flavor);
			addImage(icon.getImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Opens the text tool's editor on the clipboard text, at the paste point. */
	protected void getTextFromClipboard() {
		String text;
		try {
			text = (String) clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DrawDomain domain = DrawDomain.getInstance();
		domain.getToolshandler().selectTextTool();
		if (domain.getPageRenderer().getPrimaryInputHandler() instanceof TextInputHandler) {
			((TextInputHandler) domain.getPageRenderer().getPrimaryInputHandler()).editClipboardText(text);
		}
	}

	/** Places a picture unscaled at the paste point, or at 100,100 when there is none. */
	private void addImage(Image img) {
		if (img == null) {
			return;
		}
		BufferedImage buf = new BufferedImage(img.getWidth(null), img.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) buf.getGraphics();
		g2.drawImage(img, 0, 0, null);
		g2.dispose();

		int xloc = (pastePoint.x > 0) ? pastePoint.x : 100;
		int yloc = (pastePoint.y > 0) ? pastePoint.y : 100;
		pastePoint = new Point();

		addImageElementToApp(new ImageObject(buf, xloc, yloc, 1.0, 1.0));
	}

	protected void addImageElementToApp(ImageObject imObj) {
		Page page = DrawDomain.getInstance().getPageRenderer();
		page.pageData.addPageElement(imObj);
		page.render();
		page.fireUpdateEvent();
	}

	/**
	 * Another program took the clipboard, so a right click may set the paste point again.
	 */
	public void lostOwnership(Clipboard cb, Transferable contents) {
		copyingShape = false;
	}
}
