package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillRoundedRectangleShape;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.RoundedRectangleShape;
import com.cyderia.draw.drawshape.TriangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

/**
 * The shape tools, outline and filled, drawn with mouse drags on the page of the main window, and
 * the tools that only the default tool table makes selectable.
 */
class ShapesTest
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
		setFill(false);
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
			ts().setPenColour(Color.black);
			ts().setPenWidth(2.5f, true);
		});
		App.settle();
	}

	@Test
	void outlineShapesFromTheDrawingToolbar() throws Exception
	{
		setFill(false);
		Object[][] shapes = { { "WIRE_CIRCLE", CircleShape.class }, { "WIRE_PCIRCLE", PerfectCircleShape.class },
				{ "WIRE_RECTANGLE", RectangleShape.class }, { "WIRE_SQUARE", RectangleShape.class },
				{ "WIRE_TRIANGLE", TriangleShape.class }, { "WIRE_RIGHT_TRIANGLE", TriangleShape.class },
				{ "WIRE_PENTAGON", PolygonShape.class } };
		int i = 0;
		for (Object[] shape : shapes) {
			int x = 50 + (i % 4) * 200, y = 100 + (i / 4) * 200;
			click((String) shape[0]);
			drag(x, y, x + 80, y + 40, x + 150, y + 90);
			TuioPageElement e = last();
			assertEquals(shape[1], e.getClass(), (String) shape[0]);
			assertTrue(inked(x - 5, y - 5, x + 160, y + 160) > 100, (String) shape[0]);
			assertEquals(Color.white.getRGB(), pixel(x + 75, y + 50), "outline only: " + shape[0]);
			i++;
		}
		Vector<TuioPageElement> v = elements();
		Rectangle circle = v.get(1).getBounds(), square = v.get(3).getBounds();
		assertEquals(circle.width, circle.height, "perfect circle");
		assertEquals(square.width, square.height, "square");
		assertTrue(v.get(2).getBounds().width > v.get(2).getBounds().height + 30, "rectangle");
		assertEquals(TriangleShape.EQUILATERAL, ((TriangleShape) v.get(4)).getTriangleType());
		assertEquals(TriangleShape.RIGHTTRIANGLE, ((TriangleShape) v.get(5)).getTriangleType());
		assertEquals(5, ((PolygonShape) v.get(6)).getSides());

		// The polygon button asks for the number of sides.
		answerPolygon(7, false);
		click("WIRE_POLYGON");
		assertEquals("WIRE_POLYGON", App.edt(() -> ts().getCurrentToolName()));
		drag(650, 300, 700, 350, 800, 450);
		PolygonShape heptagon = (PolygonShape) last();
		assertEquals(7, heptagon.getSides());
		assertFalse(heptagon.isFilledPolygon());
		assertTrue(inked(640, 290, 810, 460) > 100);
	}

	@Test
	void filledShapesAfterTickingFill() throws Exception
	{
		setFill(true);
		Object[][] shapes = { { "FILL_CIRCLE", FillCircleShape.class }, { "FILL_PCIRCLE", FillPerfectCircleShape.class },
				{ "FILL_RECTANGLE", FillRectangleShape.class }, { "FILL_SQUARE", FillRectangleShape.class },
				{ "FILL_TRIANGLE", FillTriangleShape.class }, { "FILL_RIGHT_TRIANGLE", FillTriangleShape.class },
				{ "FILL_PENTAGON", PolygonShape.class } };
		int i = 0;
		for (Object[] shape : shapes) {
			int x = 50 + (i % 4) * 200, y = 100 + (i / 4) * 200;
			click((String) shape[0]);
			drag(x, y, x + 80, y + 40, x + 150, y + 90);
			assertEquals(shape[1], last().getClass(), (String) shape[0]);
			assertEquals(Color.black.getRGB(), pixel(x + 75, y + 60), "filled: " + shape[0]);
			i++;
		}
		assertTrue(((PolygonShape) last()).isFilledPolygon());

		// Ticking fill with an outline tool current switches to its filled twin.
		setFill(false);
		click("WIRE_RECTANGLE");
		setFill(true);
		assertEquals("FILL_RECTANGLE", App.edt(() -> ts().getCurrentToolName()));
		setFill(false);
		assertEquals("WIRE_RECTANGLE", App.edt(() -> ts().getCurrentToolName()));

		// A filled polygon chosen in the polygon dialog.
		answerPolygon(6, true);
		click("WIRE_POLYGON");
		drag(650, 300, 700, 350, 800, 450);
		PolygonShape hexagon = (PolygonShape) last();
		assertEquals(6, hexagon.getSides());
		assertTrue(hexagon.isFilledPolygon());
		assertEquals(Color.black.getRGB(), pixel(725, 375));
	}

	@Test
	void semicircleRoundedRectangleAndStar() throws Exception
	{
		// Semicircles and stars are chosen from the Shapes submenu of the Tools menu.
		menuTool("GROUP_SHAPE", "WIRE_SEMICIRCLE");
		drag(50, 100, 120, 150, 200, 200);
		CircleShape semi = (CircleShape) last();
		assertTrue(semi.isSemiCircle());
		assertEquals(Color.white.getRGB(), pixel(125, 115), "no top half");
		assertNotEquals(Color.white.getRGB(), pixel(125, 200));
		menuTool("GROUP_SHAPE", "FILL_SEMICIRCLE");
		drag(250, 100, 320, 150, 400, 200);
		assertEquals(FillCircleShape.class, last().getClass());
		assertTrue(((CircleShape) last()).isSemiCircle());
		assertEquals(Color.black.getRGB(), pixel(325, 170));

		// Rounded rectangles.
		menuTool("GROUP_SHAPE", "WIRE_ROUNDEDRECTANGLE");
		drag(450, 100, 520, 150, 580, 180);
		assertEquals(RoundedRectangleShape.class, last().getClass());
		assertEquals(Color.white.getRGB(), pixel(451, 101), "rounded corner");
		assertNotEquals(Color.white.getRGB(), pixel(515, 180));
		menuTool("GROUP_SHAPE", "FILL_ROUNDEDRECTANGLE");
		drag(650, 100, 720, 150, 800, 200);
		assertEquals(FillRoundedRectangleShape.class, last().getClass());
		assertEquals(Color.black.getRGB(), pixel(725, 150));

		// A star, drawn beside a pentagon of the same box: same class, other outline.
		menuTool("GROUP_SHAPE", Tool.WIRE_STAR);
		drag(50, 300, 150, 350, 200, 450);
		PolygonShape star = (PolygonShape) last();
		assertTrue(star.getIsStarShape());
		App.edt(() -> ts().selectPentagon());
		drag(250, 300, 350, 350, 400, 450);
		assertFalse(((PolygonShape) last()).getIsStarShape());
		BufferedImage img = snapshot();
		int differ = 0;
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 160; y++)
				if (img.getRGB(45 + x, 295 + y) != img.getRGB(245 + x, 295 + y))
					differ++;
		assertTrue(differ > 100, "a star is not a pentagon");
		menuTool("GROUP_SHAPE", Tool.FILL_STAR);
		drag(450, 300, 550, 350, 600, 450);
		assertTrue(((PolygonShape) last()).getIsStarShape());
		assertTrue(((PolygonShape) last()).isFilledPolygon());
	}

	@Test
	void toolsOfTheDefaultTableHaveMenuItemsAndHandlers() throws Exception
	{
		String[][] tools = { { "GROUP_SELECTION", "MAGNIFY", "MagnifyInputHandler" },
				{ "GROUP_POLY", "FREE_FORM", "FreeFormShapeInputHandler" },
				{ "GROUP_POLY", "CALLIGRAPHY_LINE", "CalligraphyInputHandler" },
				{ "GROUP_ERASER", "ERASER_MULTI", "MultiDeleteInputHandler" },
				{ "GROUP_SHAPE", "WIRE_SEMICIRCLE", "CircleInputHandler" },
				{ "GROUP_SHAPE", "FILL_SEMICIRCLE", "FillCircleInputHandler" },
				{ "GROUP_SHAPE", "WIRE_ROUNDEDRECTANGLE", "RoundedRectangleInputHandler" },
				{ "GROUP_SHAPE", "FILL_ROUNDEDRECTANGLE", "FillRoundedRectangleInputHandler" },
				{ "GROUP_SHAPE", Tool.WIRE_STAR, "PolygonShapeInputHandler" },
				{ "GROUP_SHAPE", Tool.FILL_STAR, "PolygonShapeInputHandler" } };
		for (String[] t : tools) {
			menuTool(t[0], t[1]);
			assertEquals(t[1], App.edt(() -> ts().getCurrentToolName()));
			assertEquals(t[0], App.edt(() -> ts().getCurrentGroup()));
			assertEquals("com.cyderia.draw.input." + t[2],
					App.edt(() -> App.domain().getPageRenderer().getPrimaryInputHandler().getClass().getName()));
		}

		// The free form tool: a vertex per click, a double click ends the shape.
		menuTool("GROUP_POLY", "FREE_FORM");
		press(100, 500, 1);
		press(300, 500, 1);
		press(300, 700, 2);
		assertEquals(FreeFormShape.class, last().getClass());
		assertNotEquals(Color.white.getRGB(), pixel(200, 500));
		assertNotEquals(Color.white.getRGB(), pixel(300, 600));
		App.edt(() -> ts().selectSolidPen());
	}

	@Test
	void shapeRules() throws Exception
	{
		// A plain click makes no shape.
		setFill(false);
		click("WIRE_RECTANGLE");
		press(300, 300, 1);
		assertTrue(elements().isEmpty());

		// A drag makes the shape in the box whatever its direction.
		drag(400, 400, 300, 350, 200, 300);
		Rectangle r = last().getBounds();
		assertTrue(Math.abs(r.x - 200) <= 5 && Math.abs(r.y - 300) <= 5 && Math.abs(r.width - 200) <= 10
				&& Math.abs(r.height - 100) <= 10, r.toString());

		// A right click on the empty page opens the page menu and draws nothing more.
		App.robotDrag(App.domain().getPageRenderer(), InputEvent.BUTTON3_DOWN_MASK, 600, 500, 600, 500);
		App.edt(() -> {
			JPopupMenu p;
			while ((p = App.showing(JPopupMenu.class)) != null)
				p.setVisible(false);
		});
		assertEquals(1, elements().size());

		// Cancelling the polygon dialog gives the circle tool.
		App.when(w -> w instanceof DlgPolygon, w -> button(w, ResourceManager.getInstance().getString("Cancel")).doClick());
		click("WIRE_POLYGON");
		assertEquals("WIRE_CIRCLE", App.edt(() -> ts().getCurrentToolName()));

		// A regular polygon always fits a square box, the larger side of the drag.
		App.edt(() -> ts().selectPentagon());
		drag(500, 100, 550, 120, 600, 140);
		Rectangle pentagon = last().getBounds();
		assertTrue(Math.abs(pentagon.width - pentagon.height) < 25, pentagon.toString());
		assertTrue(pentagon.height > 80, pentagon.toString());
	}

	// ---- helpers ----

	private static ToolsHandler ts()
	{
		return App.domain().getToolshandler();
	}

	private static void answerPolygon(int sides, boolean filled)
	{
		App.when(w -> w instanceof DlgPolygon, w -> {
			App.find(w, JSpinner.class).setValue(sides);
			App.find(w, JCheckBox.class).setSelected(filled);
			button(w, ResourceManager.getInstance().getString("OK")).doClick();
		});
	}

	/** Sets the drawing toolbar's fill check box the way a user ticks it. */
	private static void setFill(boolean fill) throws Exception
	{
		App.edt(() -> {
			AbstractButton cb = findByTip(form.getContentPane(), ResourceManager.getInstance().getString("filltt"));
			assertNotNull(cb, "no fill check box");
			if (cb.isSelected() != fill)
				cb.doClick();
		});
		App.settle();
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
		App.edt(() -> {
			AbstractButton b = findByTip(form.getContentPane(), ResourceManager.getInstance().getString(tool));
			assertNotNull(b, "no button " + tool);
			b.doClick();
		});
		App.settle();
	}

	/** Chooses the tool from its group's submenu of the Tools menu. */
	private static void menuTool(String group, String tool) throws Exception
	{
		App.edt(() -> {
			JMenu tools = form.getJMenuBar().getMenu(4);
			String groupLabel = ResourceManager.getInstance().getString(group);
			String label = ResourceManager.getInstance().getString(tool);
			for (Component g : tools.getMenuComponents())
				if (g instanceof JMenu && groupLabel.equals(((JMenu) g).getText()))
					for (Component c : ((JMenu) g).getMenuComponents())
						if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
							((JMenuItem) c).doClick();
							return;
						}
			fail("no menu item " + tool);
		});
		App.settle();
	}

	private static AbstractButton findByTip(Component c, String tip)
	{
		return App.find(c, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	private static JButton button(Component c, String text)
	{
		return App.find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/** A press and release at one point, with the click count of a single or double click. */
	private static void press(int x, int y, int clicks) throws Exception
	{
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			long t = System.currentTimeMillis();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, clicks,
					false, MouseEvent.BUTTON1));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + 20, 0, x, y, clicks, false, MouseEvent.BUTTON1));
		});
		App.settle();
	}

	private static void drag(int... xy) throws Exception
	{
		PensTest.drag(xy);
	}

	private static BufferedImage snapshot() throws Exception
	{
		return PensTest.snapshot();
	}

	private static int pixel(int x, int y) throws Exception
	{
		return PensTest.pixel(x, y);
	}

	private static int inked(int x0, int y0, int x1, int y1) throws Exception
	{
		return PensTest.inked(x0, y0, x1, y1);
	}
}
