package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;

/**
 * Selecting and changing objects on the page: select, move, resize, rotate, lasso and select all,
 * the object menu, the fill colour tool and undo/redo, each driven by mouse events on the page.
 */
class EditingTest
{
	private static long clock = System.currentTimeMillis();
	private static float width0;
	private MainForm form;

	/** The sizes checked below are those of shapes drawn with the usual 2.5 pen. */
	@BeforeAll
	static void usualPenWidth() throws Exception
	{
		App.start();
		App.edt(() -> {
			App.domain().getToolshandler().selectSolidPen();
			width0 = App.domain().getToolshandler().getPenWidth();
			App.domain().getToolshandler().setPenWidth(2.5f, true);
		});
	}

	@AfterAll
	static void restorePenWidth() throws Exception
	{
		App.edt(() -> {
			App.domain().getToolshandler().selectSolidPen();
			App.domain().getToolshandler().setPenWidth(width0, true);
		});
	}

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		App.edt(() -> {
			closePopups();
			App.domain().setEditingPoints(false);
			form.createNewWorkbook();
		});
		App.settle();
	}

	// A mouse event on the page as the desktop delivers it; events are at least 400 ms apart so
	// that no handler takes them as a double click or drops them as too quick.
	private static void mouse(int id, int mods, int x, int y, int button, int clicks) throws Exception
	{
		clock = Math.max(clock + 400, System.currentTimeMillis());
		long t = clock;
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			page.dispatchEvent(new MouseEvent(page, id, t, mods, x, y, clicks, false, button));
		});
	}

	private static void drag(int x1, int y1, int x2, int y2) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x1, y1, MouseEvent.BUTTON1, 1);
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x2, y2, MouseEvent.BUTTON1, 1);
		App.settle();
	}

	private static void doubleClick(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y, MouseEvent.BUTTON1, 1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y, MouseEvent.BUTTON1, 1);
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y, MouseEvent.BUTTON1, 2);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y, MouseEvent.BUTTON1, 2);
		App.settle();
	}

	/** Draws an outline rectangle with the rectangle tool and gives back the new element. */
	private static TuioPageElement rectangle(int x1, int y1, int x2, int y2) throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectRectangle());
		int before = lines().size();
		drag(x1, y1, x2, y2);
		assertEquals(before + 1, lines().size());
		return lines().lastElement();
	}

	private static Vector<TuioPageElement> lines() throws Exception
	{
		return App.edt(() -> new Vector<TuioPageElement>(App.domain().getCurrentPage().getLines()));
	}

	private static Rectangle bounds(TuioPageElement e) throws Exception
	{
		return App.edt(() -> e.getBounds());
	}

	private static String tool() throws Exception
	{
		return App.edt(() -> App.domain().getToolshandler().getCurrentToolName());
	}

	/** Right-clicks the shape with the selection tool and gives back the object menu shown. */
	private static ShapePopupMenu objectMenu(int x, int y) throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, x, y, MouseEvent.BUTTON3, 1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y, MouseEvent.BUTTON3, 1);
		ShapePopupMenu menu = App.edt(() -> App.showing(ShapePopupMenu.class));
		assertNotNull(menu, "object menu shown");
		return menu;
	}

	private static void closePopups()
	{
		JPopupMenu p;
		while ((p = App.showing(JPopupMenu.class)) != null)
			p.setVisible(false);
	}

	/** The menu entry (in the menu or one of its submenus) whose text is the string of the key. */
	private static AbstractButton item(Container menu, String key)
	{
		String text = ResourceManager.getInstance().getString(key);
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (Component c : items) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof JMenu) {
				AbstractButton found = item((JMenu) c, key);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Chooses the entry, then closes the menu as choosing an entry does. */
	private static void choose(ShapePopupMenu menu, String key) throws Exception
	{
		App.edt(() -> {
			AbstractButton b = item(menu, key);
			assertNotNull(b, key);
			b.doClick();
			closePopups();
		});
		App.settle();
	}

	/** Answers the next colour chooser with the colour (OK), or cancels it when colour is null. */
	private static Thread answerColour(Color colour)
	{
		return App.when(w -> w instanceof ColourChooser, w -> {
			App.find(w, JColorChooser.class).setSelectionModel(new javax.swing.colorchooser.DefaultColorSelectionModel(colour == null ? Color.white : colour));
			String button = ResourceManager.getInstance().getString(colour == null ? "Cancel" : "OK");
			for (JButton b : buttons(w))
				if (button.equals(b.getText()))
					b.doClick();
		});
	}

	private static Vector<JButton> buttons(Component c)
	{
		Vector<JButton> all = new Vector<JButton>();
		if (c instanceof JButton)
			all.add((JButton) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				all.addAll(buttons(child));
		return all;
	}

	@Test
	void selectMovesResizesAndRotatesAShape() throws Exception
	{
		TuioPageElement rect = rectangle(100, 100, 200, 180);
		Rectangle start = bounds(rect);

		// move: drag it with the selection tool
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		drag(150, 140, 250, 240);
		Rectangle moved = bounds(rect);
		assertEquals(start.x + 100, moved.x, 3);
		assertEquals(start.y + 100, moved.y, 3);

		// resize: a double click selects it for manipulation, then drag its right edge
		doubleClick(moved.x + 50, moved.y + 40);
		assertEquals("SELECT_EXT", tool());
		int edgeX = moved.x + moved.width + 12, midY = moved.y + moved.height / 2;
		drag(edgeX, midY, edgeX + 100, midY);
		Rectangle resized = bounds(rect);
		// the frame (12 px out from the shape) grows by 100 px and the shape scales with it
		assertEquals(moved.width * (moved.width + 24 + 100.0) / (moved.width + 24), resized.width, 8);
		assertEquals(moved.height, resized.height, 3);
		assertEquals(moved.x, resized.x, 3);

		// rotate: drag the rotation handle right of the frame round by 45 degrees
		doubleClick(resized.x + 50, resized.y + 40);
		int cx = (int) resized.getCenterX(), cy = (int) resized.getCenterY();
		int handleX = cx + (resized.width + 24) / 2 + 8 + 11;
		drag(handleX, cy, cx + 100, cy + 100);
		Rectangle rotated = bounds(rect);
		assertEquals(45, App.edt(() -> Math.toDegrees(((RectangleShape) rect).getAngle())), 2);
		assertTrue(rotated.height > resized.height + 40, "rotated bounds " + rotated);
		assertEquals("SELECT_TOOL", tool());
	}

	@Test
	void aRoundedRectangleTurnsAboutItsCentre() throws Exception
	{
		// a rectangle with rounded corners, as a workbook file brings one in
		RectangleShape rect = (RectangleShape) rectangle(100, 100, 210, 170);
		App.edt(() -> {
			rect.isRoundedRectangle = true;
			rect.makeShape();
		});
		Rectangle drawn = App.edt(() -> rect.getShape().getBounds());

		// select it, then drag the rotation handle round by 45 degrees
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		Rectangle b = bounds(rect);
		doubleClick(b.x + 50, b.y + 35);
		int cx = (int) b.getCenterX(), cy = (int) b.getCenterY();
		drag(cx + (b.width + 24) / 2 + 8 + 11, cy, cx + 100, cy + 100);
		double angle = App.edt(() -> rect.getAngle());
		assertEquals(45, Math.toDegrees(angle), 2);

		// the outline is the drawn box turned about its centre, not turned twice or resized
		Rectangle turned = AffineTransform.getRotateInstance(angle, drawn.getCenterX(), drawn.getCenterY())
				.createTransformedShape(drawn).getBounds();
		Rectangle outline = App.edt(() -> rect.getShape().getBounds());
		assertEquals(turned.getCenterX(), outline.getCenterX(), 3, outline.toString());
		assertEquals(turned.getCenterY(), outline.getCenterY(), 3, outline.toString());
		assertEquals(turned.width, outline.width, 6, outline.toString());
		assertEquals(turned.height, outline.height, 6, outline.toString());
	}

	@Test
	void aPressOnThePageTakesTheKeysSoBackspaceDeletesTheSelectedShape() throws Exception
	{
		TuioPageElement rect = rectangle(100, 100, 200, 180);
		// the keyboard is on a toolbar control, as after choosing a tool
		App.edt(() -> App.find(form.getContentPane(), AbstractButton.class, b -> b.isFocusable() && b.isShowing()).requestFocusInWindow());
		App.settle();
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		doubleClick(150, 140);
		assertEquals("SELECT_EXT", tool());
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_BACK_SPACE);
		robot.keyRelease(KeyEvent.VK_BACK_SPACE);
		robot.waitForIdle();
		App.settle();
		assertFalse(lines().contains(rect));
	}

	@Test
	void lassoAndSelectAllGroupShapesThatThenMoveTogether() throws Exception
	{
		// select all on an empty page groups nothing
		App.edt(() -> ((MainMenu) form.getJMenuBar()).selectAllMenuItem.doClick());
		App.settle();
		assertTrue(lines().isEmpty());

		TuioPageElement a = rectangle(100, 100, 200, 180);
		TuioPageElement b = rectangle(300, 300, 400, 380);
		TuioPageElement outside = rectangle(700, 100, 800, 180);

		// a lasso round two shapes groups them and hands them to the manipulate tool
		App.edt(() -> App.domain().getToolshandler().selectMultiSelectionTool());
		drag(60, 60, 450, 450);
		assertEquals("SELECT_EXT", tool());
		assertEquals(2, lines().size());
		DrawingGroup group = (DrawingGroup) lines().lastElement();
		assertTrue(App.edt(() -> group.shapes.contains(a) && group.shapes.contains(b)));
		assertTrue(lines().contains(outside));

		// the group moves as one
		Rectangle ga = bounds(a), gb = bounds(b);
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		drag(150, 140, 200, 190);
		assertEquals(ga.x + 50, bounds(a).x, 3);
		assertEquals(gb.y + 50, bounds(b).y, 3);

		// Edit > Select all gathers everything on the page into one selected group
		App.edt(() -> ((MainMenu) form.getJMenuBar()).selectAllMenuItem.doClick());
		App.settle();
		assertEquals(1, lines().size());
		DrawingGroup all = (DrawingGroup) lines().firstElement();
		assertEquals(2, App.edt(() -> all.shapes.size()));
		assertTrue(App.edt(() -> all.shapes.contains(group) && all.shapes.contains(outside)));
		assertEquals("SELECT_EXT", tool());
		assertNull(App.edt(() -> App.showing(JPopupMenu.class)));
		// and it stays selected: a drag moves everything
		Rectangle oa = bounds(outside), aa = bounds(a);
		drag(750, 140, 720, 170);
		assertEquals(oa.x - 30, bounds(outside).x, 3);
		assertEquals(aa.y + 30, bounds(a).y, 3);
	}

	@Test
	void objectMenuOrdersGroupsLocksClonesFlipsAndRestyles() throws Exception
	{
		TuioPageElement back = rectangle(100, 100, 300, 260);
		TuioPageElement front = rectangle(150, 150, 350, 310);

		// order: bring the lower shape to the front, send it back again
		choose(objectMenu(100, 200), "shapetotop");
		assertSame(back, lines().lastElement());
		choose(objectMenu(100, 200), "shapetobottom");
		assertSame(back, lines().firstElement());

		// line width, line style, line colour, fill colour, transparency
		ShapePopupMenu menu = objectMenu(100, 200);
		App.edt(() -> {
			for (Component c : ((JMenu) item(menu, "linewidth")).getMenuComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getIcon() == ResourceManager.getInstance().getIcon("line6.png"))
					((AbstractButton) c).doClick();
		});
		App.edt(() -> closePopups());
		assertEquals(6f, App.edt(() -> back.getLineWidth()));
		ShapePopupMenu styleMenu = objectMenu(100, 200);
		App.edt(() -> {
			for (Component c : ((JMenu) item(styleMenu, "linewidth")).getMenuComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getIcon() == ResourceManager.getInstance().getIcon("line3.png"))
					((AbstractButton) c).doClick();
			closePopups();
		});
		assertEquals(2, App.edt(() -> back.getStrokeStyle()));

		chooseColour(objectMenu(100, 200), "linecolour", Color.red);
		assertEquals(Color.red, App.edt(() -> back.getColour()));
		chooseColour(objectMenu(100, 200), "fillcolour", Color.blue);
		assertEquals(Color.blue, App.edt(() -> back.getFillColour()));
		assertTrue(App.edt(() -> back.getFilled()));
		ShapePopupMenu slider = objectMenu(100, 200);
		App.edt(() -> {
			App.find(slider, JSlider.class).setValue(30);
			closePopups();
		});
		assertEquals(70f, App.edt(() -> back.getAlpha()));

		// group two shapes through a lasso, then ungroup from the menu
		App.edt(() -> App.domain().getToolshandler().selectMultiSelectionTool());
		drag(60, 60, 450, 450);
		assertEquals(1, lines().size());
		App.edt(() -> closePopups());
		choose(objectMenu(100, 200), "ungroup");
		assertEquals(2, lines().size());
		assertTrue(lines().contains(back) && lines().contains(front));

		// lock: a locked shape does not move and its menu offers unlock only
		choose(objectMenu(100, 200), "lock");
		assertTrue(App.edt(() -> back.getIsLocked()));
		Rectangle lockedAt = bounds(back);
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		drag(100, 200, 150, 250);
		assertEquals(lockedAt, bounds(back));
		ShapePopupMenu lockedMenu = objectMenu(100, 200);
		assertEquals(ResourceManager.getInstance().getString("unlock"), App.edt(() -> item(lockedMenu, "unlock").getText()));
		assertFalse(App.edt(() -> item(lockedMenu, "shapetotop").isVisible()));
		choose(lockedMenu, "unlock");
		assertFalse(App.edt(() -> back.getIsLocked()));

		// clone: a real drag of a clone leaves it in place and drags out one free copy to the end
		choose(objectMenu(100, 200), "cloneitem");
		assertTrue(App.edt(() -> back.getIsClone() && back.getIsLocked()));
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		int before = lines().size();
		// from the clone's grab margin, outside the copy's, a hand's drag to the left and down
		App.robotDrag(App.domain().getPageRenderer(), InputEvent.BUTTON1_DOWN_MASK, 88, 150, 40, 230, 20);
		assertEquals(before + 1, lines().size());
		TuioPageElement copy = lines().lastElement();
		assertNotSame(back, copy);
		assertFalse(App.edt(() -> copy.getIsClone() || copy.getIsLocked()));
		assertEquals(lockedAt, bounds(back));
		// the copy starts 10, 5 off the clone and follows the pointer; the select tool drops steps
		// that come too quickly, so the last one or two may be left out
		assertEquals(lockedAt.x + 10 - 48, bounds(copy).x, 25);
		assertEquals(lockedAt.y + 5 + 80, bounds(copy).y, 25);

		// flip: a horizontal flip mirrors the shape within its own bounds
		Rectangle beforeFlip = bounds(front);
		choose(objectMenu(350, 250), "fliphorizontal");
		assertEquals(beforeFlip.x, bounds(front).x, 2);
		assertEquals(beforeFlip.width, bounds(front).width, 2);
	}

	@Test
	void editPointsMovesANodeOfAFreeFormShape() throws Exception
	{
		// a free-form shape: clicks put down its corners, a double click ends it
		App.edt(() -> App.domain().getToolshandler().selectFreeForm());
		int[][] corners = {{100, 100}, {300, 100}, {300, 300}};
		for (int[] p : corners) {
			mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, p[0], p[1], MouseEvent.BUTTON1, 1);
			mouse(MouseEvent.MOUSE_RELEASED, 0, p[0], p[1], MouseEvent.BUTTON1, 1);
		}
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 100, 300, MouseEvent.BUTTON1, 1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, 100, 300, MouseEvent.BUTTON1, 2);
		App.settle();
		FreeFormShape shape = (FreeFormShape) lines().lastElement();
		assertEquals(new Point(300, 300), App.edt(() -> shape.getnodes()[2]));

		// Edit Points from its menu, then drag the corner at (300,300)
		choose(objectMenu(300, 200), "editpoint");
		assertTrue(App.edt(() -> App.domain().isEditingPoints()));
		drag(300, 300, 400, 380);
		assertEquals(new Point(400, 380), App.edt(() -> shape.getnodes()[2]));
		assertEquals(new Point(300, 100), App.edt(() -> shape.getnodes()[1]));
		assertEquals(403, App.edt(() -> shape.getBounds().getMaxX()), 3);
		assertFalse(App.edt(() -> App.domain().isEditingPoints()));
		assertEquals("SELECT_TOOL", tool());
	}

	@Test
	void fillColourToolFillsTheShapeClickedOrElseThePage() throws Exception
	{
		TuioPageElement rect = rectangle(100, 100, 300, 260);
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());

		// cancelling the colour chooser leaves the tool as it was
		Thread cancel = answerColour(null);
		SwingUtilities.invokeLater(() -> App.domain().getToolshandler().selectFillColour());
		cancel.join(10000);
		App.settle();
		assertEquals("SELECT_TOOL", tool());

		// the fill button: choose green, then click the shape, then the empty page
		Color green = new Color(0, 200, 0);
		Thread answer = answerColour(green);
		SwingUtilities.invokeLater(() -> App.domain().getToolshandler().selectFillColour());
		answer.join(10000);
		App.settle();
		assertEquals("FILL_COLOUR", tool());
		click(200, 180);
		assertEquals(green, App.edt(() -> rect.getFillColour()));
		assertTrue(App.edt(() -> rect.getFilled()));
		assertEquals(green.getRGB(), App.edt(() -> App.domain().getPageRenderer().onScreenImage.getRGB(200, 180)));

		click(700, 600);
		assertEquals(green, App.edt(() -> App.domain().getCurrentPage().getBackgroundColour()));
		assertEquals(green.getRGB(), App.edt(() -> App.domain().getPageRenderer().onScreenImage.getRGB(700, 600)));

		// a locked shape is not filled: the tool gives way to the selection tool
		TuioPageElement locked = rectangle(500, 100, 600, 200);
		App.edt(() -> App.domain().getCurrentPage().lockElement(locked, true));
		answer = answerColour(Color.red);
		SwingUtilities.invokeLater(() -> App.domain().getToolshandler().selectFillColour());
		answer.join(10000);
		App.settle();
		click(550, 150);
		assertFalse(App.edt(() -> locked.getFilled()));
		assertEquals("SELECT_TOOL", tool());
	}

	@Test
	void undoAndRedoStepBackAndForthThroughChanges() throws Exception
	{
		MainMenu menu = (MainMenu) form.getJMenuBar();
		assertFalse(App.edt(() -> menu.undoEditMenuItem.isEnabled()));
		assertFalse(App.edt(() -> menu.redoEditMenuItem.isEnabled()));

		TuioPageElement rect = rectangle(100, 100, 200, 180);
		Rectangle drawn = bounds(rect);
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		drag(150, 140, 250, 240);
		Rectangle moved = bounds(rect);
		assertTrue(App.edt(() -> menu.undoEditMenuItem.isEnabled()));

		App.edt(() -> menu.undoEditMenuItem.doClick());
		assertEquals(drawn.x, bounds(rect).x, 3);
		assertEquals(drawn.y, bounds(rect).y, 3);
		App.edt(() -> menu.undoEditMenuItem.doClick());
		assertTrue(lines().isEmpty());
		assertFalse(App.edt(() -> menu.undoEditMenuItem.isEnabled()));

		App.edt(() -> menu.redoEditMenuItem.doClick());
		assertEquals(1, lines().size());
		App.edt(() -> menu.redoEditMenuItem.doClick());
		assertEquals(moved.x, bounds(rect).x, 3);
		assertFalse(App.edt(() -> menu.redoEditMenuItem.isEnabled()));

		// a new change after an undo drops what could have been redone
		App.edt(() -> menu.undoEditMenuItem.doClick());
		rectangle(400, 400, 500, 480);
		assertFalse(App.edt(() -> menu.redoEditMenuItem.isEnabled()));
		App.edt(() -> form.redoLastLine());
		assertEquals(drawn.x, bounds(rect).x, 3);
	}

	private static void click(int x, int y) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y, MouseEvent.BUTTON1, 1);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y, MouseEvent.BUTTON1, 1);
		App.settle();
	}

	/** Chooses a colour entry of the menu and answers its colour chooser with the colour. */
	private static void chooseColour(ShapePopupMenu menu, String key, Color colour) throws Exception
	{
		Thread answer = answerColour(colour);
		SwingUtilities.invokeLater(() -> {
			item(menu, key).doClick();
			closePopups();
		});
		answer.join(10000);
		App.settle();
	}
}
