package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Copy, cut and paste of page objects, pictures and text through the system clipboard. */
class ClipboardTest
{
	private MainForm form;

	private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
	}

	/** A left click on the page, as the mouse gives it. */
	private static void click(int x, int y) throws Exception
	{
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			long t = System.currentTimeMillis();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + 5, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		});
		App.settle();
	}

	private static List<TuioPageElement> elements() throws Exception
	{
		return App.edt(() -> new java.util.ArrayList<TuioPageElement>(App.domain().getCurrentPage().getLines()));
	}

	private void menu(javax.swing.JMenuItem item) throws Exception
	{
		App.edt(() -> {
			assertTrue(item.isEnabled(), item.getText());
			item.doClick();
		});
		App.settle();
	}

	@Test
	void copyAndCutObjectsThenPasteFreshCopies() throws Exception
	{
		RectangleShape rect = new RectangleShape(100, 100, 80, 60, 1.0, 1.0, Color.red, 3f);
		BufferedImage pic = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageObject image = new ImageObject(pic, 300, 300, 1.0, 1.0);
		App.edt(() -> {
			App.domain().getCurrentPage().addPageElement(rect);
			App.domain().getCurrentPage().addPageElement(image);
			App.domain().getPageRenderer().render();
		});

		// Edit > Copy object, then a click on the rectangle's edge
		menu(form.mainMenu.objectCopyMenuItem);
		click(100, 130);
		assertTrue(clipboard.getContents(null).getTransferDataFlavors()[0].isMimeTypeEqual(DataFlavor.javaJVMLocalObjectMimeType));
		menu(form.mainMenu.pasteMenuItem);
		menu(form.mainMenu.pasteMenuItem);
		List<TuioPageElement> pasted = elements();
		assertEquals(4, pasted.size(), pasted.toString());
		assertTrue(pasted.get(2) instanceof RectangleShape && pasted.get(3) instanceof RectangleShape);
		assertNotSame(pasted.get(2), pasted.get(3));
		assertEquals(rect.getBounds().getSize(), pasted.get(3).getBounds().getSize());

		// Edit > Cut object on the picture: it leaves the page, and paste brings it back
		menu(form.mainMenu.objectCutEditMenuItem);
		click(320, 315);
		assertFalse(elements().stream().anyMatch(e -> e instanceof ImageObject));
		menu(form.mainMenu.pasteMenuItem);
		TuioPageElement back = elements().get(elements().size() - 1);
		assertTrue(back instanceof ImageObject);
		assertEquals(40, back.getBareBounds().width, 2);
		assertEquals(30, back.getBareBounds().height, 2);
	}

	@Test
	void pastesPicturesAndTextOfOtherProgramsAndOffersCopiedTextAsText() throws Exception
	{
		// a picture another program copied
		BufferedImage pic = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		clipboard.setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.imageFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.imageFlavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return pic; }
		}, null);
		menu(form.mainMenu.pasteMenuItem);
		List<TuioPageElement> els = elements();
		assertEquals(1, els.size());
		assertTrue(els.get(0) instanceof ImageObject);
		assertEquals(new Rectangle(100, 100, 30, 20).getSize(), els.get(0).getBareBounds().getSize());

		// text another program copied opens in the text editor, and OK puts it on the page
		clipboard.setContents(new StringSelection("Hello clipboard"), null);
		App.when(w -> w instanceof TextEditDlg, w -> ((TextEditDlg) w).okButton.doClick());
		menu(form.mainMenu.pasteMenuItem);
		els = elements();
		assertEquals(2, els.size(), els.toString());
		TuioPageElement text = els.get(1);
		assertEquals("Hello clipboard", (text instanceof Sentance ? ((Sentance) text).getString() : ((TextObject) text).getString()).trim());

		// copying that text object offers its text to other programs
		clipboard.setContents(new StringSelection(""), null);
		menu(form.mainMenu.objectCopyMenuItem);
		Rectangle r = text.getBounds();
		click((int) r.getCenterX(), (int) r.getCenterY());
		assertEquals("Hello clipboard", ((String) clipboard.getData(DataFlavor.stringFlavor)).trim());
	}
}
