package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.CalligraphyLine;
import com.cyderia.draw.drawshape.DashedLine;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.HighlightLine;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.ShapedLine;
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableArrowShape;

/**
 * Freehand, straight and arrow pens, the creative pens, the erasers and delete tools, and the pen
 * colour and width controls, each driven from the main window with mouse drags on the page.
 */
class PensTest
{
	private static MainForm form;
	private static Color colour0;
	private static float width0;

	@BeforeAll
	static void keepPen() throws Exception
	{
		App.start();
		colour0 = App.edt(() -> ts().getPenColour());
		width0 = App.edt(() -> ts().getPenWidth());
	}

	/** Leaves the solid pen with the colour and width it had, for the classes that run after. */
	@AfterAll
	static void restorePen() throws Exception
	{
		App.edt(() -> {
			ts().selectSolidPen();
			ts().setPenColour(colour0);
			ts().setPenWidth(width0, true);
		});
	}

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		App.edt(() -> {
			form.createNewWorkbook();
			ts().selectSolidPen();
			ts().setPenColour(Color.black);
			ts().setPenWidth(2.5f, true);
		});
		App.settle();
	}

	@Test
	void freehandPensDrawSolidDashedHighlighterAndCalligraphyStrokes() throws Exception
	{
		Object[][] pens = { { "POLY_LINE", PolyLine.class }, { "POLY_DASHED", DashedLine.class },
				{ "POLY_HIGHLIGHTER", HighlightLine.class }, { "CALLIGRAPHY_LINE", CalligraphyLine.class } };
		int y = 150;
		for (Object[] pen : pens) {
			click((String) pen[0]);
			assertEquals(pen[0], App.edt(() -> ts().getCurrentToolName()));
			App.robotDrag(App.domain().getPageRenderer(), InputEvent.BUTTON1_DOWN_MASK, 100, y, 400, y);
			TuioPageElement last = last();
			assertEquals(pen[1], last.getClass(), (String) pen[0]);
			assertTrue(((PolyLine) last).getNpoints() >= 10, "points " + ((PolyLine) last).getNpoints());
			assertNotEquals(Color.white.getRGB(), pixel(200, y), (String) pen[0]);
			y += 80;
		}
		assertEquals(4, elements().size());
		// the finished calligraphy stroke leaves the tools free to change
		click("POLY_LINE");
		assertEquals("POLY_LINE", App.edt(() -> ts().getCurrentToolName()));
	}

	@Test
	void straightLineAndEachArrowStyle() throws Exception
	{
		click("POLY_STRAIGHT");
		drag(100, 100, 200, 150, 300, 200);
		assertEquals(StraightLine.class, last().getClass());
		assertNotEquals(Color.white.getRGB(), pixel(200, 150));

		for (int style = 1; style <= 7; style++) {
			click("POLY_ARROW" + style);
			drag(100, 200 + style * 40, 250, 200 + style * 40, 400, 200 + style * 40);
			ArrowLine arrow = (ArrowLine) last();
			assertEquals(style, arrow.getArrowLine());
			assertEquals(style == 7, arrow instanceof VariableArrowShape);
			assertNotEquals(Color.white.getRGB(), pixel(250, 200 + style * 40), "arrow " + style);
		}
		assertEquals(8, elements().size());
	}

	@Test
	void creativePensPatternTextAndShapesAlongThePath() throws Exception
	{
		click("PEN_STYLE1");
		drag(100, 100, 250, 110, 400, 100);
		ShapedLine patterned = (ShapedLine) last();
		assertEquals(1, patterned.getCreativePenNo());
		assertTrue(inked(100, 80, 400, 130) > 50, "pattern drawn");

		// Pen 11 asks for the text in a font chooser.
		App.when(w -> w.isShowing() && App.find(w, JTextArea.class) != null && w instanceof JDialog, w -> {
			App.find(w, JTextArea.class).setText("Hello path");
			button(w, ResourceManager.getInstance().getString("OK")).doClick();
		});
		click("PEN_STYLE11");
		App.settle();
		assertEquals("PEN_STYLE11", App.edt(() -> ts().getCurrentToolName()));
		drag(100, 300, 250, 300, 400, 300);
		ShapedLine text = (ShapedLine) last();
		assertEquals(11, text.getCreativePenNo());
		assertEquals("Hello path", App.edt(() -> ts().getCreativePenTextArray()[0]));
		assertTrue(inked(100, 280, 400, 320) > 20, "text drawn along the path");

		// Pen 12 asks for a sequence of shapes: pick the star (the last one) and the circle.
		App.when(w -> w instanceof DlgCreativePen, w -> {
			release(iconButton(w, "filled_star.png"));
			release(iconButton(w, "filled_pcircle.png"));
			button(w, ResourceManager.getInstance().getString("OK")).doClick();
		});
		click("PEN_STYLE12");
		App.settle();
		assertArrayEquals(new String[] { "star", "pcircle" }, App.edt(() -> ts().getCreativePenShapeArray()));
		drag(100, 500, 250, 500, 400, 500);
		assertEquals(12, ((ShapedLine) last()).getCreativePenNo());
		assertTrue(inked(100, 480, 400, 520) > 50, "shapes drawn along the path");
		assertEquals(3, elements().size());
	}

	@Test
	void erasersPaintOverStrokesAndDeleteToolsRemoveObjects() throws Exception
	{
		click("POLY_LINE");
		drag(100, 200, 300, 200, 500, 200);
		assertNotEquals(Color.white.getRGB(), pixel(300, 200));

		// The small and the large eraser paint in the background colour.
		click("ERASER_SMALL");
		drag(300, 150, 300, 200, 300, 250);
		assertTrue(last() instanceof EraserLine);
		assertEquals(Color.white.getRGB(), pixel(300, 200));
		assertNotEquals(Color.white.getRGB(), pixel(400, 200));
		click("ERASER_LARGE");
		drag(400, 150, 400, 200, 400, 250);
		assertEquals(Color.white.getRGB(), pixel(410, 200), "the large eraser covers 55 pixels");
		assertEquals(3, elements().size(), String.valueOf(elements()));

		// The delete tool removes the object clicked on.
		click("POLY_LINE");
		drag(100, 400, 300, 400, 500, 400);
		int before = elements().size();
		menuTool("GROUP_ERASER", Tool.DELETE_TOOL);
		drag(300, 400);
		assertEquals(before - 1, elements().size());

		// The area eraser deletes the objects inside the dragged box.
		click("POLY_LINE");
		drag(600, 600, 650, 620, 700, 600);
		before = elements().size();
		menuTool("GROUP_ERASER", "ERASER_MULTI");
		assertEquals("ERASER_MULTI", App.edt(() -> ts().getCurrentToolName()));
		drag(580, 580, 650, 650, 720, 640);
		assertEquals(before - 1, elements().size());
		assertEquals(Color.white.getRGB(), pixel(650, 620));

		// On a page with a picture behind it, white on its left and blue on its right, the large
		// eraser run down the left edge wipes a stroke there back to the picture.
		BufferedImage picture = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 50, 100);
		g.setColor(Color.blue);
		g.fillRect(50, 0, 50, 100);
		g.dispose();
		App.edt(() -> form.applyBackgroundToCurrentPage(new PixelImage(picture)));
		App.settle();
		click("POLY_LINE");
		drag(5, 300, 25, 300, 45, 300);
		assertNotEquals(Color.white.getRGB(), pixel(10, 300));
		click("ERASER_LARGE");
		drag(3, 250, 4, 300, 3, 350);
		assertEquals(Color.white.getRGB(), pixel(10, 300));
	}

	@Test
	void penColourAndWidthFromCombosChooserAndMenus() throws Exception
	{
		click("POLY_LINE");
		// The toolbar colour combo: red.
		PenColourCombo colours = App.edt(() -> App.find(form.getContentPane(), PenColourCombo.class));
		App.edt(() -> colours.setSelectedIndex(1));
		assertEquals(Color.red, App.edt(() -> ts().getPenColour()));
		drag(100, 100, 250, 100, 400, 100);
		assertEquals(Color.red.getRGB(), pixel(250, 100));

		// The toolbar width combo.
		PenWidthCombo widths = App.edt(() -> App.find(form.getContentPane(), PenWidthCombo.class));
		App.edt(() -> widths.setSelectedIndex(widths.getItemCount() - 1));
		float wide = App.edt(() -> ts().getPenWidth());
		App.edt(() -> widths.setSelectedIndex(0));
		float thin = App.edt(() -> ts().getPenWidth());
		assertTrue(wide > thin);
		App.edt(() -> widths.setSelectedIndex(widths.getItemCount() - 1));
		drag(100, 300, 250, 300, 400, 300);
		assertEquals(wide, ((PolyLine) last()).getLineWidth());

		// The colour chooser button.
		Color teal = new Color(0, 128, 128);
		App.when(w -> w instanceof ColourChooser, w -> {
			App.find(w, JColorChooser.class).setColor(teal);
			((JDialog) w).getRootPane().getDefaultButton().doClick();
		});
		App.edt(() -> buttonByTip(ResourceManager.getInstance().getString("choosepencolour")).doClick());
		App.settle();
		assertEquals(teal, App.edt(() -> ts().getPenColour()));
		assertEquals(teal, App.edt(() -> ((Object[]) colours.getSelectedItem())[0]));
		drag(100, 500, 250, 500, 400, 500);
		assertEquals(teal.getRGB(), pixel(250, 500));

		// Cancelling the chooser keeps the colour.
		App.when(w -> w instanceof ColourChooser, w -> w.dispose());
		App.edt(() -> buttonByTip(ResourceManager.getInstance().getString("choosepencolour")).doClick());
		App.settle();
		assertEquals(teal, App.edt(() -> ts().getPenColour()));

		// Tools > Colour: click blue in its list.
		App.edt(() -> {
			JMenu colourMenu = menu(ResourceManager.getInstance().getString("colour"));
			colourMenu.setSelected(true);
			JList list = App.find(colourMenu.getPopupMenu(), JList.class);
			java.awt.Rectangle cell = list.getCellBounds(5, 5);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			colourMenu.setSelected(false);
		});
		assertEquals(Color.blue, App.edt(() -> ts().getPenColour()));

		// Tools > Pen width: the first item.
		App.edt(() -> {
			JMenu widthMenu = menu(ResourceManager.getInstance().getString("penwidthmenu"));
			((JMenuItem) widthMenu.getMenuComponent(0)).doClick();
		});
		assertEquals(thin, App.edt(() -> ts().getPenWidth()));
		assertEquals(0, App.edt(() -> widths.getSelectedIndex()));
	}

	@Test
	void penRules() throws Exception
	{
		// An unknown tool leaves the current one in place.
		click("POLY_DASHED");
		App.edt(() -> ts().setCurrentTool("NO_SUCH_TOOL"));
		assertEquals("POLY_DASHED", App.edt(() -> ts().getCurrentToolName()));

		// Arrows cap the width at 8, creative pens raise it to at least 10.
		App.edt(() -> ts().setPenWidth(20f, true));
		click("POLY_ARROW1");
		assertEquals(8f, App.edt(() -> ts().getPenWidth()));
		App.edt(() -> ts().setPenWidth(2f, true));
		click("PEN_STYLE2");
		drag(100, 100, 200, 100, 300, 100);
		assertEquals(10f, ((PolyLine) last()).getLineWidth());

		// Erasers keep their own colour.
		click("ERASER_SMALL");
		App.edt(() -> ts().setPenColour(Color.red));
		assertEquals(Color.white, App.edt(() -> ts().getPenColour()));

		// Pen 12 with no shapes chosen (dialog cancelled) draws as pen 1.
		App.edt(() -> ts().setCreativePenShapeArray(null));
		App.when(w -> w instanceof DlgCreativePen, w -> button(w, ResourceManager.getInstance().getString("Cancel")).doClick());
		click("PEN_STYLE12");
		App.settle();
		drag(100, 300, 200, 300, 300, 300);
		assertEquals(1, ((ShapedLine) last()).getCreativePenNo());
		assertEquals("PEN_STYLE1", App.edt(() -> ts().getCurrentToolName()));

		// Pen 11's text dialog closed with the window's close button gives the page back to the pen.
		App.when(w -> w instanceof FontChooser, w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		click("PEN_STYLE11");
		App.settle();
		assertFalse(App.edt(() -> App.domain().menuActivated()));

		// A locked object is not deleted by the delete tool.
		click("POLY_LINE");
		drag(100, 500, 200, 500, 300, 500);
		TuioPageElement locked = last();
		App.edt(() -> locked.setIsLocked(true));
		int before = elements().size();
		menuTool("GROUP_ERASER", Tool.DELETE_TOOL);
		drag(200, 500);
		assertEquals(before, elements().size());
		App.edt(() -> ts().selectSolidPen());
	}

	// ---- helpers ----

	private static ToolsHandler ts()
	{
		return App.domain().getToolshandler();
	}

	private static Vector<TuioPageElement> elements() throws Exception
	{
		return App.edt(() -> new Vector<TuioPageElement>(App.domain().getCurrentPage().getLines()));
	}

	private static TuioPageElement last() throws Exception
	{
		Vector<TuioPageElement> v = elements();
		assertFalse(v.isEmpty(), "nothing drawn");
		return v.lastElement();
	}

	/** Clicks the toolbar button of the tool (its tooltip is the tool's name). */
	private static void click(String tool) throws Exception
	{
		App.edt(() -> buttonByTip(ResourceManager.getInstance().getString(tool)).doClick());
		App.settle();
	}

	/** Chooses the tool from its group's submenu of the Tools menu. */
	private static void menuTool(String group, String tool) throws Exception
	{
		App.edt(() -> {
			JMenu groupMenu = menu(ResourceManager.getInstance().getString(group));
			String label = ResourceManager.getInstance().getString(tool);
			for (Component c : groupMenu.getMenuComponents())
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
					((JMenuItem) c).doClick();
					return;
				}
			fail("no menu item " + tool);
		});
		App.settle();
	}

	private static JMenu menu(String text)
	{
		JMenu tools = form.getJMenuBar().getMenu(4);
		for (Component c : tools.getMenuComponents())
			if (c instanceof JMenu && text.equals(((JMenu) c).getText()))
				return (JMenu) c;
		throw new AssertionError("no menu " + text);
	}

	private static AbstractButton buttonByTip(String tip)
	{
		AbstractButton b = findByTip(form.getContentPane(), tip);
		assertNotNull(b, "no button " + tip);
		return b;
	}

	private static AbstractButton findByTip(Component c, String tip)
	{
		return App.find(c, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	private static JButton button(Component c, String text)
	{
		return App.find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/** The first button in the container showing the named icon. */
	private static JButton iconButton(Component c, String icon)
	{
		if (c instanceof JButton && ((JButton) c).getIcon() == ResourceManager.getInstance().getIcon(icon))
			return (JButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JButton b = iconButton(child, icon);
				if (b != null)
					return b;
			}
		return null;
	}

	private static void release(JButton b)
	{
		b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	/** Sends a press, drags through the points and a release to the page, as a user's drag arrives. */
	static void drag(int... xy) throws Exception
	{
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			long t = System.currentTimeMillis();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK,
					xy[0], xy[1], 1, false, MouseEvent.BUTTON1));
			for (int i = 2; i < xy.length; i += 2)
				page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_DRAGGED, t + i * 100, InputEvent.BUTTON1_DOWN_MASK,
						xy[i], xy[i + 1], 0, false, MouseEvent.NOBUTTON));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + xy.length * 100, 0,
					xy[xy.length - 2], xy[xy.length - 1], 1, false, MouseEvent.BUTTON1));
		});
		App.settle();
	}

	static BufferedImage snapshot() throws Exception
	{
		return App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			BufferedImage img = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
			page.paint(img.getGraphics());
			return img;
		});
	}

	static int pixel(int x, int y) throws Exception
	{
		return snapshot().getRGB(x, y);
	}

	/** Counts the pixels in the box that are not the white background. */
	static int inked(int x0, int y0, int x1, int y1) throws Exception
	{
		BufferedImage img = snapshot();
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if ((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					n++;
		return n;
	}
}
