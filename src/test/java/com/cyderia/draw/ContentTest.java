package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Content put on the page: object actions, pictures and SVG from file or dropped, clipart,
 * graphs and scanned images.
 */
class ContentTest
{
	private MainForm form;

	private File dir;

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		dir = Files.createTempDirectory("content").toFile();
	}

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

	private static int pixel(int x, int y) throws Exception
	{
		return App.edt(() -> App.domain().getPageRenderer().onScreenImage.getRGB(x, y)) & 0xffffff;
	}

	private static String desktopLog() throws Exception
	{
		File f = new File(System.getenv("HOME"), "desktop.log");
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	private File picture(String name, int w, int h, Color c) throws Exception
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		File f = new File(dir, name);
		ImageIO.write(im, "png", f);
		return f;
	}

	private static RectangleShape rectangleOnPage() throws Exception
	{
		RectangleShape rect = new RectangleShape(100, 100, 80, 60, 1.0, 1.0, Color.red, 3f);
		App.edt(() -> {
			App.domain().getCurrentPage().addPageElement(rect);
			App.domain().getPageRenderer().render();
		});
		return rect;
	}

	/** Tools > Link tool, a click on the rectangle, and the answer given in the link dialog. */
	private static void setAction(Consumer<EmbedControlDlg> answer) throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectEmbedControlTool());
		App.when(w -> w instanceof EmbedControlDlg, w -> answer.accept((EmbedControlDlg) w));
		click(100, 130);
	}

	/** A click with the select tool on the link mark in the rectangle's corner. */
	private static void clickLinkMark() throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		click(102, 102);
		Thread.sleep(300);
		App.settle();
	}

	@Test
	void linksToWebPagesFilesAndSoundsAreRunOnClick() throws Exception
	{
		RectangleShape rect = rectangleOnPage();
		String before = desktopLog();

		setAction(d -> { d.runButton.doClick(); d.filePathTf.setText("www.example.org/lesson"); d.okBtn.doClick(); });
		assertTrue(rect.usingLink());
		clickLinkMark();
		assertEquals("xdg-open http://www.example.org/lesson\n", desktopLog().substring(before.length()));
		// the link starts annotation over the desktop; coming back restores the window
		assertEquals(Frame.ICONIFIED, App.edt(() -> form.getState()));
		App.edt(() -> form.getAnnotationToolbar().doDraw());
		App.settle();
		assertEquals(Frame.NORMAL, App.edt(() -> form.getState()));
		before = desktopLog();
		Thread refused = App.answerOption(JOptionPane.OK_OPTION);
		setAction(d -> { d.runButton.doClick(); d.filePathTf.setText("https://www.example.org/safe"); d.okBtn.doClick(); if (d.isShowing()) d.cancelBtn.doClick(); });
		refused.interrupt();
		assertEquals("https://www.example.org/safe", rect.getLink());
		clickLinkMark();
		assertEquals("xdg-open https://www.example.org/safe\n", desktopLog().substring(before.length()));
		App.edt(() -> form.getAnnotationToolbar().doDraw());
		App.settle();

		File notes = new File(dir, "notes.txt");
		Files.write(notes.toPath(), "notes".getBytes());
		before = desktopLog();
		setAction(d -> { d.runButton.doClick(); d.filePathTf.setText(notes.getPath()); d.okBtn.doClick(); });
		clickLinkMark();
		assertEquals("xdg-open " + notes.getPath() + "\n", desktopLog().substring(before.length()));
		App.edt(() -> form.getAnnotationToolbar().doDraw());
		App.settle();

		// a sound is played by Draw itself: nothing goes to the desktop and no annotation starts
		File wav = new File(dir, "ding.wav");
		AudioFormat fmt = new AudioFormat(8000f, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), fmt, 800), AudioFileFormat.Type.WAVE, wav);
		before = desktopLog();
		setAction(d -> { d.runButton.doClick(); d.filePathTf.setText(wav.getPath()); d.okBtn.doClick(); });
		assertEquals(wav.getPath(), rect.getLink());
		clickLinkMark();
		assertEquals(before, desktopLog());
		assertEquals(Frame.NORMAL, App.edt(() -> form.getState()));
	}

	@Test
	void pageLinksHideOnClickAndAnInvalidLinkIsRefused() throws Exception
	{
		App.edt(() -> form.insertPage());
		App.edt(() -> form.showFirstPage());
		RectangleShape rect = rectangleOnPage();

		setAction(d -> { d.pageButton.doClick(); d.pageNumCombo.setSelectedIndex(1); d.okBtn.doClick(); });
		assertEquals(2, rect.getGotoPage());
		clickLinkMark();
		assertEquals(2, App.edt(() -> App.domain().getCurrentPageNumber()));
		App.edt(() -> form.showFirstPage());

		// a link that is no web address and no file: the dialog says so and stays open
		App.answerOption(JOptionPane.OK_OPTION);
		setAction(d -> {
			d.runButton.doClick();
			d.filePathTf.setText(new File(dir, "missing.txt").getPath());
			d.okBtn.doClick();
			assertTrue(d.isShowing());
			d.cancelBtn.doClick();
		});
		// Cancel leaves the page link as it was
		assertFalse(rect.usingLink());
		assertTrue(rect.usingGotoPage());
		assertEquals(2, rect.getGotoPage());

		setAction(d -> { d.hideButton.doClick(); d.okBtn.doClick(); });
		assertNotEquals(0xffffff, pixel(140, 100));
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		click(180, 130);
		assertTrue(rect.hidden());
		assertEquals(0xffffff, pixel(140, 100));
	}

	@Test
	void insertsPicturesAndSvgFromFileAndDroppedFiles() throws Exception
	{
		File png = picture("blue.png", 40, 30, Color.blue);
		App.chooseFile(png);
		App.edt(() -> form.mainMenu.pictureFromFileMenuItem.doClick());
		App.settle();
		List<TuioPageElement> els = elements();
		assertEquals(1, els.size());
		assertEquals(new Rectangle(10, 10, 40, 30), els.get(0).getBareBounds());
		assertEquals(0x0000ff, pixel(30, 25));

		File svg = new File(dir, "shapes.svg");
		Files.write(svg.toPath(), ("<svg xmlns='http://www.w3.org/2000/svg' width='200' height='200'>"
				+ "<rect x='10' y='20' width='50' height='40' fill='red' stroke='black'/>"
				+ "<ellipse cx='120' cy='100' rx='30' ry='20' fill='green'/></svg>").getBytes());
		App.chooseFile(svg);
		App.edt(() -> form.mainMenu.pictureFromFileMenuItem.doClick());
		for (int i = 0; i < 100 && elements().size() < 2; i++)
			Thread.sleep(100);
		App.settle();
		DrawingGroup group = (DrawingGroup) elements().get(1);
		// the rectangle's fill and outline, and the ellipse
		assertEquals(3, group.getSize());

		// a file that is no picture adds nothing and leaves the program ready for the next one
		File bad = new File(dir, "broken.png");
		Files.write(bad.toPath(), "not a picture".getBytes());
		App.chooseFile(bad);
		App.edt(() -> form.mainMenu.pictureFromFileMenuItem.doClick());
		App.settle();
		assertEquals(2, elements().size());
		assertFalse(App.domain().getBlockingIO());

		// a picture file dropped on the page lands where it was dropped
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return Arrays.asList(png); }
		};
		App.edt(() -> {
			DropTarget target = App.domain().getPageRenderer().getDropTarget();
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(300, 200), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				public Transferable getTransferable() { return files; }
			});
		});
		App.settle();
		assertEquals(new Rectangle(300, 200, 40, 30), elements().get(2).getBareBounds());

		// a picture red on the left and green on the right, flipped from its popup menu, shows
		// green on the left, and still does when the page is drawn again
		BufferedImage halves = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = halves.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 30);
		g.setColor(Color.green);
		g.fillRect(20, 0, 20, 30);
		g.dispose();
		File two = new File(dir, "halves.png");
		ImageIO.write(halves, "png", two);
		App.chooseFile(two);
		App.edt(() -> form.mainMenu.pictureFromFileMenuItem.doClick());
		App.settle();
		TuioPageElement flipped = elements().get(3);
		App.edt(() -> {
			ShapePopupMenu popup = new ShapePopupMenu(App.domain().getPageRenderer(), flipped, App.domain().getToolshandler());
			JMenu flip = App.find(popup, JMenu.class, m -> ResourceManager.getInstance().getString("flip").equals(m.getText()));
			App.find(flip.getPopupMenu(), JMenuItem.class, m -> ResourceManager.getInstance().getString("fliphorizontal").equals(m.getText())).doClick();
		});
		Rectangle r = flipped.getBareBounds();
		for (int i = 0; i < 2; i++) {
			App.edt(() -> App.domain().getPageRenderer().render());
			assertEquals(0x00ff00, pixel(r.x + 5, r.y + 15));
		}
	}

	@Test
	void clipartCategoriesImagesDragOntoThePageAndSaveAsClipart() throws Exception
	{
		App.edt(() -> form.mainMenu.imageimportMenuItem.doClick());
		App.settle();
		DockingClipart clip = App.edt(() -> App.domain().getPageSorter().getDockingClipart());
		assertTrue(App.edt(() -> clip.isShowing()));

		// a new category under the root: its name is typed in the tree and becomes a folder
		String name = "Zoo" + System.currentTimeMillis();
		App.edt(() -> { clip.tree.setSelectionRow(0); clip.addCategory(); });
		App.edt(() -> {
			App.find(clip.tree, JTextField.class).setText(name);
			clip.tree.stopEditing();
		});
		File category = new File(App.edt(() -> clip.getCurrentCategory()));
		assertEquals(name, category.getName());
		assertTrue(category.isDirectory());

		// the same name typed for a second new category: the program says it exists, and the
		// tree keeps one node for the folder
		TreePath made = App.edt(() -> clip.tree.getSelectionPath());
		App.answerOption(JOptionPane.OK_OPTION);
		App.edt(() -> { clip.tree.setSelectionRow(0); clip.addCategory(); });
		App.edt(() -> {
			App.find(clip.tree, JTextField.class).setText(name);
			clip.tree.stopEditing();
		});
		App.settle();
		TreeNode root = (TreeNode) clip.tree.getModel().getRoot();
		assertEquals(1, App.edt(() -> Collections.list(root.children()).stream().filter(n -> name.equals(n.toString())).count()));
		App.edt(() -> clip.tree.setSelectionPath(made));

		// an image added to the category is copied there and shown
		App.chooseFile(picture("green.png", 40, 30, Color.green));
		App.edt(() -> clip.importImage());
		for (int i = 0; i < 50 && App.edt(() -> App.find(clip, ClipArtPanel.class)) == null; i++)
			Thread.sleep(100);
		App.settle();
		ClipArtPanel cell = App.edt(() -> App.find(clip, ClipArtPanel.class));
		assertNotNull(cell);
		assertEquals(1, category.list().length);

		// dragging the clip onto the page puts the picture there
		Point from = App.edt(() -> { Point p = cell.getLocationOnScreen(); p.translate(40, 40); return p; });
		Point to = App.edt(() -> { Point p = App.domain().getPageRenderer().getLocationOnScreen(); p.translate(400, 300); return p; });
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 30; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 30, from.y + (to.y - from.y) * i / 30);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 50 && elements().isEmpty(); i++)
			Thread.sleep(100);
		App.settle();
		assertEquals(new Rectangle(400, 300, 40, 30), elements().get(0).getBareBounds());
		assertEquals(0x00ff00, pixel(420, 315));

		// a shape saved as clipart: an SVG and its picture go into the category
		RectangleShape rect = rectangleOnPage();
		App.edt(() -> {
			ShapePopupMenu popup = new ShapePopupMenu(App.domain().getPageRenderer(), rect, App.domain().getToolshandler());
			for (java.awt.Component c : popup.getComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(ResourceManager.getInstance().getString("exporttoclipartitem")))
					((JMenuItem) c).doClick();
		});
		JPanel cells = App.edt(() -> (JPanel) cell.getParent());
		for (int i = 0; i < 50 && App.edt(() -> cells.getComponentCount()) < 2; i++)
			Thread.sleep(100);
		assertEquals(2, App.edt(() -> cells.getComponentCount()));
		File[] svgs = category.listFiles((d, n) -> n.endsWith(".svg"));
		assertEquals(1, svgs.length);
		File saved = new File(svgs[0].getPath().replace(".svg", ".png"));
		BufferedImage shot = ImageIO.read(saved);
		boolean red = false;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				red |= (shot.getRGB(x, y) & 0xffffff) == 0xff0000;
		assertTrue(red);

		// removing the category deletes its folder
		App.edt(() -> clip.removeCategory());
		assertFalse(category.exists());
		App.edt(() -> form.showClipartViewer(false));
	}

	@Test
	void insertsAGraphWithItsAxesAtZero() throws Exception
	{
		// an empty range is refused and the dialog stays open
		App.answerOption(JOptionPane.OK_OPTION);
		App.when(w -> w instanceof GraphOptionDlg, w -> {
			GraphOptionDlg d = (GraphOptionDlg) w;
			d.endxSpinner.setValue(-20.0);
			ok(d);
			assertTrue(d.isShowing());
			d.endxSpinner.setValue(5.0);
			d.startxSpinner.setValue(-5.0);
			ok(d);
		});
		App.edt(() -> form.mainMenu.graphMenuItem.doClick());
		App.settle();
		List<TuioPageElement> els = elements();
		assertEquals(1, els.size());
		GraphShape graph = (GraphShape) els.get(0);
		assertEquals(-5.0, graph.getStartx());
		assertEquals(5.0, graph.getEndx());

		// x runs over 10 cells and y over 20, each with 5 cells to spare: the y axis is the
		// column with most black, 7 of 15 cells in; the x axis is the row, 13 of 25 cells down
		Rectangle b = graph.getBounds();
		BufferedImage page = App.edt(() -> App.domain().getPageRenderer().onScreenImage);
		int bestCol = blackestColumn(page, b), bestRow = 0, most = 0;
		for (int y = b.y + 5; y < b.y + b.height - 5; y++) {
			int n = 0;
			for (int x = b.x; x < b.x + b.width; x++)
				n += (page.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
			if (n > most) { most = n; bestRow = y; }
		}
		assertEquals(b.x + b.width * 7 / 15.0, bestCol, b.width / 30.0);
		assertEquals(b.y + b.height * 13 / 25.0, bestRow, b.height / 50.0);

		// with 2 divisions a cell is half a unit: x runs over 20 cells with 5 to spare, and the
		// y axis is still at zero, 12 of 25 cells in
		App.edt(() -> form.createNewWorkbook());
		App.when(w -> w instanceof GraphOptionDlg, w -> {
			GraphOptionDlg d = (GraphOptionDlg) w;
			d.startxSpinner.setValue(-5.0);
			d.endxSpinner.setValue(5.0);
			d.xdivSpinner.setValue(2);
			ok(d);
		});
		App.edt(() -> form.mainMenu.graphMenuItem.doClick());
		App.settle();
		Rectangle h = elements().get(0).getBounds();
		BufferedImage halves = App.edt(() -> App.domain().getPageRenderer().onScreenImage);
		assertEquals(h.x + h.width * 12 / 25.0, blackestColumn(halves, h), h.width / 50.0);
	}

	/** The column inside b, 5 pixels from its sides, with most black pixels. */
	private static int blackestColumn(BufferedImage page, Rectangle b)
	{
		int bestCol = 0, most = 0;
		for (int x = b.x + 5; x < b.x + b.width - 5; x++) {
			int n = 0;
			for (int y = b.y; y < b.y + b.height; y++)
				n += (page.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
			if (n > most) { most = n; bestCol = x; }
		}
		return bestCol;
	}

	private static void ok(java.awt.Container c)
	{
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JButton && ResourceManager.getInstance().getString("OK").equals(((JButton) k).getText()))
				((JButton) k).doClick();
			else if (k instanceof java.awt.Container)
				ok((java.awt.Container) k);
		}
	}

	@Test
	void acquiresAScannedPageOntoANewPage() throws Exception
	{
		int pages = App.edt(() -> App.domain().getWorkBook().numberOfPages());
		App.when(w -> w instanceof DlgSetCapturedAs, w -> {
			DlgSetCapturedAs d = (DlgSetCapturedAs) w;
			d.newPageRadioBtn.doClick();
			d.objectBtn.doClick();
		});
		App.edt(() -> form.mainMenu.aquireMenuItem.doClick());
		for (int i = 0; i < 50 && App.edt(() -> App.domain().getWorkBook().numberOfPages()) == pages; i++)
			Thread.sleep(100);
		App.settle();
		assertFalse(App.domain().getTwainDevice().isEmpty());
		assertEquals(pages + 1, App.edt(() -> App.domain().getWorkBook().numberOfPages()));
		assertEquals(2, App.edt(() -> App.domain().getCurrentPageNumber()));
		List<TuioPageElement> els = elements();
		assertEquals(1, els.size());
		assertTrue(els.get(0) instanceof ImageObject);
		// the stand-in delivers a blank Letter page at 100 dpi
		assertEquals(new Rectangle(100, 100, 850, 1100), els.get(0).getBareBounds());
	}
}
