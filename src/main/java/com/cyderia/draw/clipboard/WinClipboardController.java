/*
 * Extends the base clipboard controller so that every copy also hands a Windows-native form of the
 * data to the WinCommonControls taken from the main form. An image is written as a BMP, and shapes
 * as a WMF metafile, to a fixed file name under java.io.tmpdir, and that path is passed to the
 * native controls. Text is sent as well when the copied shapes are all text. Each copy calls the
 * superclass first, so both clipboards are filled. Pasting checks the clipboard's flavors in
 * priority order and, when none is recognised, falls back to the native paste.
 */
package com.cyderia.draw.clipboard;

import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.WinCommonControls;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.imaging.ImageExporter;
import com.cyderia.draw.imaging.MetafileExporter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Properties;

public class WinClipboardController extends ClipboardController {

	
	/**
	 * Set once in the constructor and used by every copy and by the final paste fallback.
	 */
	private WinCommonControls controls;
	
	public WinClipboardController() {
		super();
		// The cast throws ClassCastException unless the main form's controls are
		// WinCommonControls.
		controls = (WinCommonControls) ResourceManager.getInstance().getMainForm().getControls();
	}
	
	public void copyImageToClipboard(BufferedImage image) {
		if (image == null) {
			return;
		}
		
		super.copyImageToClipboard(image);
		
		// write image to temporary file
		Properties props = System.getProperties();
		// The name is fixed, so each image copy overwrites the previous pic.bmp.
		String fileName = props.getProperty("java.io.tmpdir") + "pic.bmp";		
		ImageExporter.export(image, fileName, null);
		image.flush();
		
		// send image to Windows Clipboard
		controls.sendImageToClipboard(fileName, false);
	}

	public void copyShapesToClipboard(Object[] pElements, Rectangle screenRect) {
		// A single element goes through copyShapeToClipboard, so a lone all-text group still gets
		// its text sent.
		if (pElements.length == 1) {
			copyShapeToClipboard((TuioPageElement) pElements[0]);
			return;
		}
		
		super.copyShapesToClipboard(pElements, screenRect);
		
		Properties props = System.getProperties();
		String fileName = props.getProperty("java.io.tmpdir");
		String file = fileName + "pic.wmf";
		MetafileExporter metex = new MetafileExporter(file);
		metex.writeTempWmf(pElements,screenRect);
		controls.sendObjectToClipboard(file, false);
		
		// Text is built only if every element is a TextObject; any other element clears it and
		// stops the loop. For example, two text objects "a" and "b" give "a\r\nb".
		String text = "";
		for (int i = 0; i < pElements.length; i++) {
			if (! (pElements[i] instanceof TextObject)) {
				text = "";
				break;
			}
			// A separator goes only between entries, never before the first.
			text += (text.length() == 0) ? "" : "\r\n";
			text += ((TextObject) pElements[i]).getString();
		}
		
		// Whitespace-only text is not sent.
		if (text.trim().length() > 0) {
			controls.sendTextToClipboard(text, false);
		}

	}
	
	
	public void copyShapeToClipboard(TuioPageElement pe) {
		super.copyShapeToClipboard(pe);

		// write metafile to temporary file
		Properties props = System.getProperties();
		String fileName = props.getProperty("java.io.tmpdir");
		String file = fileName + "pic.wmf";
		MetafileExporter metex = new MetafileExporter(file);
		metex.writeTempWmf(pe);

		if (pe instanceof TextObject) {
			controls.sendTextToClipboard(((TextObject) pe).getString(), false);
		}
		
		// Each non-TextObject element is cast to Sentance, so this relies on allText() admitting
		// only those two types. Unlike the multi-shape path, every entry here ends with "\r\n",
		// including the last.
		if (pe instanceof DrawingGroup && ((DrawingGroup)pe).allText()) {
			String text = new String();
			for (Enumeration<TuioPageElement> en = ((DrawingGroup)pe).elements() ; en.hasMoreElements() ;) {
				TuioPageElement element = en.nextElement();
				if( element instanceof TextObject){
					TextObject to = (TextObject)element;
					text = text + to.getString();
					text = text + "\r\n";
				}else{
					Sentance se = (Sentance)element;
					text = text + se.getString();
					text = text + "\r\n";
				}
			}
			controls.sendTextToClipboard(text, false);
		}
						
		
		// send metafile to Windows Clipboard
		controls.sendObjectToClipboard(file, false);
	}

	
	public void getClipboardData(){		
		if(clipboard!=null){
			TransferablePageElement transpel = new TransferablePageElement(null);
			ClippedImage clipim = new  ClippedImage(null);
			Transferable trans = clipboard.getContents(null);
			// The throwaway instances exist only to read their flavor arrays. Own page elements
			// win over own images, then plain text, then any image.
			if (trans.isDataFlavorSupported(transpel.getTransferDataFlavors()[0])) {
				getShapeFromClipboard();
			} else if (trans.isDataFlavorSupported(clipim.getTransferDataFlavors()[0])) {
				getImageFromClipboard();
			} else if (trans.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
				super.getTextFromClipboard();
			} else if (trans.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				DataFlavor[] flavors = { DataFlavor.imageFlavor };
				Image img = null;
				try {
					if (trans.isDataFlavorSupported(flavors[0])) {
						img = (Image) trans.getTransferData(flavors[0]);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (img != null) {
					// The pasted image is redrawn into an ARGB buffer so ImageObject receives a
					// BufferedImage.
					BufferedImage buf = new BufferedImage(img.getWidth(null),
							img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = (Graphics2D) buf.getGraphics();
					g2.drawImage(img, 0, 0, null);
					g2.dispose();

					// A coordinate of zero or less falls back to 100. For example, pastePoint (0,
					// 40) pastes at (100, 40).
					int xloc = (pastePoint.x > 0) ? pastePoint.x : 100;
					int yloc = (pastePoint.y > 0) ? pastePoint.y : 100;

					// The point is reset after use, so the next paste defaults to (100, 100)
					// unless it is set again.
					pastePoint = new Point();

					ImageObject imObj = new ImageObject(buf, xloc, yloc, 1.0,
							1.0);
					addImageElementToApp(imObj);
				} else {
					System.out.println("img null");
				}
			}else{
				// For unrecognised contents the copying flag is cleared before the native paste
				// takes over.
				ResourceManager.getInstance().getClipboardController().setCopyingshapeToClipboard(false);
				controls.paste();
			}
		}
	}

	
	
}
