package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.mathtools.MathTool;
import com.cyderia.draw.mathtools.MathToolController.MathToolType;
import com.cyderia.draw.toolbars.FullScreenToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Full screen, reveal, spotlight, the maths tools, the magnifier and screen recording, run from
 * the main window's menus and buttons.
 */
class PresentingTest
{
	static MainForm form;

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception
	{
		form = App.start();
		App.edt(() -> {
			form.createNewWorkbook();
			App.domain().getToolshandler().selectSolidPen();
		});
		App.settle();
	}

	@Test
	void fullScreenShowsThePageWithItsToolbarShrinksAndGoesBack() throws Exception
	{
		App.edt(() -> menuItem("goFullScreen").doClick());
		App.settle();
		FullScreen fs = App.edt(() -> (FullScreen) ResourceManager.getInstance().getFullScreen());
		FullScreenToolBar bar = fs.getFullScreenToolBar();
		assertTrue(App.edt(() -> App.domain().inFullScreen() && fs.isShowing() && bar.isShowing()));
		assertSame(fs, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
		assertTrue(App.edt(() -> ((Component) field(bar, "mainPanel")).isVisible()));
		int fullWidth = App.edt(() -> bar.getWidth());
		exitFullScreen(bar);
		assertNormalView();

		// shrinking, from View > Full screen toolbar, leaves only the fixed buttons
		App.edt(() -> ((AbstractButton) field(form.getMainMenu(), "fullScreenMinimiseMenuItem")).doClick());
		try {
			App.edt(() -> form.goFullScreen());
			App.settle();
			assertFalse(App.edt(() -> ((Component) field(bar, "mainPanel")).isVisible()));
			assertTrue(App.edt(() -> bar.isShowing() && bar.getWidth() < fullWidth));
			exitFullScreen(bar);
		} finally {
			App.edt(() -> ((AbstractButton) field(form.getMainMenu(), "fullScreenMinimiseMenuItem")).doClick());
		}
		assertFalse(App.domain().getShrinkFullScreenToolbar());
		assertNormalView();
	}

	@Test
	void exitPasswordRefusesAWrongOneAndLeavesWithTheRightOne() throws Exception
	{
		DrawDomain domain = App.domain();
		String keyboard = domain.getVirtualKeyboardPath();
		String password = domain.getFullscreenPassword();
		boolean asked = domain.passwordFullscreen();
		App.edt(() -> {
			domain.setVirtualKeyboardPath("true");
			domain.passwordFullscreen(true);
			domain.setFullscreenPassword("s3cret");
			form.goFullScreen();
		});
		try {
			App.settle();
			FullScreenToolBar bar = App.edt(() -> form.getFullScreenToolBar());
			Thread wrong = typePassword("nope");
			Thread told = App.answerOption(JOptionPane.OK_OPTION);
			// the return button waits in the modal password dialog, so it is pressed later
			javax.swing.SwingUtilities.invokeLater(() -> {
				try {
					((AbstractButton) field(bar, "returnToDrawButton")).doClick();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// the wrong password is refused: still in full screen, the dialog waits for another
			wrong.join(20000);
			told.join(20000);
			App.settle();
			assertTrue(App.edt(() -> domain.inFullScreen()));
			assertNotNull(App.edt(() -> passwordDialog()));
			typePassword("s3cret").join(20000);
			App.settle();
			assertNormalView();
			assertFalse(App.edt(() -> bar.isShowing()));
		} finally {
			App.edt(() -> {
				domain.passwordFullscreen(asked);
				domain.setFullscreenPassword(password);
				domain.setVirtualKeyboardPath(keyboard);
			});
		}
	}

	@Test
	void revealCoversThePageUncoversItByDraggingAndADoublePressClosesIt() throws Exception
	{
		Page page = App.domain().getPageRenderer();
		AbstractButton reveal = App.edt(() -> toolButton("revealBtn"));
		App.edt(() -> reveal.doClick());
		App.settle();
		assertTrue(App.domain().isShowingScreenBlind());
		int w = App.edt(() -> page.getWidth());
		int h = App.edt(() -> page.getHeight());
		assertEquals(new Rectangle(0, 0, w, h), App.edt(() -> new Rectangle(page.getScreenBlindRect())));
		assertTrue(dark(paint(page).getRGB(w / 2, 100)));

		// drag the top edge down by 200 pixels
		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_PRESSED, w / 2, 30, 1000);
			mouse(page, MouseEvent.MOUSE_DRAGGED, w / 2, 130, 1100);
			mouse(page, MouseEvent.MOUSE_DRAGGED, w / 2, 230, 1200);
			mouse(page, MouseEvent.MOUSE_RELEASED, w / 2, 230, 1300);
		});
		assertEquals(200, App.edt(() -> page.getScreenBlindRect().y));
		assertFalse(dark(paint(page).getRGB(w / 2, 100)));
		assertTrue(dark(paint(page).getRGB(w / 2, 300)));

		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_PRESSED, w / 2, h / 2, 5000);
			mouse(page, MouseEvent.MOUSE_RELEASED, w / 2, h / 2, 5050);
			mouse(page, MouseEvent.MOUSE_PRESSED, w / 2, h / 2, 5100);
		});
		App.settle();
		assertFalse(App.domain().isShowingScreenBlind());
		assertFalse(App.edt(() -> reveal.isSelected()));
		assertFalse(dark(paint(page).getRGB(w / 2, 300)));
	}

	@Test
	void spotlightShowsThePageOnlyThroughTheShapeSetInTheOptions() throws Exception
	{
		AbstractButton spot = App.edt(() -> toolButton("spotLightBtn"));
		int shape = App.domain().getSpotlightShape();
		try {
			// the spotlight starts as a 300 x 200 shape in the top left corner; the first one
			// shown is the star chosen before the view was made
			for (int s = 2; s >= 0; s--) {
				final int want = s;
				App.edt(() -> App.domain().setSpotlightShape(want));
				App.edt(() -> spot.doClick());
				App.settle();
				SpotlightView view = App.edt(() -> (SpotlightView) ResourceManager.getInstance().getSpotlightView());
				assertTrue(App.edt(() -> view.isShowing() && view.getGlassPane().isVisible()));
				assertSame(view, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
				BufferedImage im = paint(view.getGlassPane());
				assertFalse(dark(im.getRGB(150, 100)), "centre lit, shape " + s);
				assertTrue(dark(im.getRGB(im.getWidth() - 10, im.getHeight() - 10)), "masked, shape " + s);
				// the corner lies inside the rectangle only; the bottom middle outside the star only
				assertEquals(s != 1, dark(im.getRGB(6, 6)), "corner, shape " + s);
				assertEquals(s == 2, dark(im.getRGB(150, 190)), "bottom, shape " + s);

				// a double press leaves the spotlight
				App.edt(() -> {
					mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 150, 100, 1000);
					mouse(view.getGlassPane(), MouseEvent.MOUSE_RELEASED, 150, 100, 1050);
					mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 150, 100, 1100);
				});
				App.settle();
				assertFalse(App.edt(() -> view.isShowing()));
				assertNormalView();
			}

			// a right press offers the shapes, and the one picked stays chosen
			App.edt(() -> spot.doClick());
			App.settle();
			SpotlightView view = App.edt(() -> (SpotlightView) ResourceManager.getInstance().getSpotlightView());
			App.robotDrag(view.getGlassPane(), InputEvent.BUTTON3_DOWN_MASK, 500, 400, 500, 400);
			JPopupMenu shapes = App.edt(() -> App.showing(JPopupMenu.class));
			assertNotNull(shapes);
			App.edt(() -> ((JMenuItem) shapes.getComponent(1)).doClick());
			App.edt(() -> {
				mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 150, 100, 1000);
				mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 150, 100, 1100);
			});
			App.settle();
			assertEquals(1, App.domain().getSpotlightShape());
		} finally {
			App.edt(() -> {
				if (ResourceManager.getInstance().getSpotlightView().getFrame().isShowing())
					form.exitSpotlightView();
				App.domain().setSpotlightShape(shape);
			});
		}
	}

	@Test
	void spotlightBorderDragStopsAtTheLeastSizeAndGrowsBack() throws Exception
	{
		AbstractButton spot = App.edt(() -> toolButton("spotLightBtn"));
		int shape = App.domain().getSpotlightShape();
		App.edt(() -> App.domain().setSpotlightShape(1));
		App.edt(() -> spot.doClick());
		App.settle();
		SpotlightView view = App.edt(() -> (SpotlightView) ResourceManager.getInstance().getSpotlightView());
		JComponent pane = view.getGlassPane();
		try {
			// a press away from the hole centres the 300 x 200 hole on (600, 400)
			App.robotDrag(pane, InputEvent.BUTTON1_DOWN_MASK, 600, 400, 600, 400);
			Thread.sleep(300);
			// a quick drag from its right border 400 px inwards arrives as one step
			Point o = App.edt(() -> pane.getLocationOnScreen());
			Robot robot = new Robot();
			robot.mouseMove(o.x + 750, o.y + 400);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseMove(o.x + 350, o.y + 400);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			App.settle();
			BufferedImage im = paint(pane);
			assertFalse(dark(im.getRGB(600, 400)), "the hole stays, 80 px wide");
			assertTrue(dark(im.getRGB(650, 400)));
			// its border drags out again, and a press puts it back in the top left corner
			Thread.sleep(300);
			App.robotDrag(pane, InputEvent.BUTTON1_DOWN_MASK, 640, 400, 750, 400);
			assertFalse(dark(paint(pane).getRGB(740, 400)));
			Thread.sleep(300);
			App.robotDrag(pane, InputEvent.BUTTON1_DOWN_MASK, 150, 100, 150, 100);
			assertFalse(dark(paint(pane).getRGB(290, 190)));
		} finally {
			App.edt(() -> {
				form.exitSpotlightView();
				App.domain().setSpotlightShape(shape);
			});
		}
	}

	@Test
	void protractorViewOpensFromTheViewMenuAndADoublePressLeavesIt() throws Exception
	{
		App.edt(() -> menuItem("goProtractor").doClick());
		App.settle();
		ProtractorView view = App.edt(() -> (ProtractorView) ResourceManager.getInstance().getProtractorView());
		assertTrue(App.edt(() -> view.isShowing() && view.getGlassPane().isVisible()));
		assertSame(view, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
		App.edt(() -> {
			mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 20, 20, 1000);
			mouse(view.getGlassPane(), MouseEvent.MOUSE_PRESSED, 20, 20, 1100);
		});
		App.settle();
		assertFalse(App.edt(() -> view.isShowing()));
		assertNormalView();
	}

	@Test
	void rulerProtractorAndCompassAreMovedTurnedAndPutAway() throws Exception
	{
		Page page = App.domain().getPageRenderer();
		AbstractButton ruler = App.edt(() -> toolButton("rulerBtn"));
		AbstractButton protractor = App.edt(() -> toolButton("protractorBtn"));
		AbstractButton compass = App.edt(() -> toolButton("compassBtn"));

		App.edt(() -> ruler.doClick());
		App.settle();
		MathTool r = App.edt(() -> page.getMathToolController().getMathToolInputHandler(MathToolType.RULER).getMathTool());
		assertTrue(App.edt(() -> r.isShowing()));
		Point centre = new Point((Point) field(r, "rulerRotateCenterPoint"));
		drag(page, part(r, "toolMove", "toolDataPoint", "toolSwitch_ShowHide", "toolSwitch_Reset", "toolSwitch_mm",
				"toolResize", "toolRotate", "toolLength"), 40, 30);
		assertEquals(new Point(centre.x + 40, centre.y + 30), field(r, "rulerRotateCenterPoint"));
		turn(page, part(r, "toolRotate", "toolDataPoint", "toolSwitch_ShowHide", "toolSwitch_Reset", "toolSwitch_mm",
				"toolResize"), (Point) field(r, "rulerRotateCenterPoint"));
		assertTrue(Math.abs((Double) field(r, "rulerRotateAngle")) >= 15);
		App.edt(() -> ruler.doClick());

		App.edt(() -> protractor.doClick());
		App.settle();
		MathTool p = App.edt(() -> page.getMathToolController().getMathToolInputHandler(MathToolType.PROTRACTOR).getMathTool());
		int x = (Integer) field(p, "protractorX");
		drag(page, part(p, "toolMove", "toolDataPoint", "toolSwitch_ShowHide", "toolSwitch_180360", "toolSwitch_Reset"), -50, 20);
		assertEquals(x - 50, field(p, "protractorX"));
		Point mid = new Point((Integer) field(p, "protractorX") + (Integer) field(p, "protractorCenterX"),
				(Integer) field(p, "protractorY") + (Integer) field(p, "protractorCenterY"));
		turn(page, part(p, "toolRotate", "toolDataPoint", "toolSwitch_ShowHide", "toolSwitch_180360", "toolSwitch_Reset",
				"toolMove", "toolResize"), mid);
		assertTrue(Math.abs((Double) field(p, "protractorRotateAngle")) >= 15);
		App.edt(() -> protractor.doClick());

		App.edt(() -> compass.doClick());
		App.settle();
		MathTool c = App.edt(() -> page.getMathToolController().getMathToolInputHandler(MathToolType.COMPASS).getMathTool());
		Point head = new Point((Point) field(c, "compassCenterPoint"));
		drag(page, part(c, "toolCompassPoint.toolMove", "toolRotate", "toolSwitch_Reset", "toolCompassHead.toolMove"), 30, 40);
		assertEquals(new Point(head.x + 30, head.y + 40), field(c, "compassCenterPoint"));
		turn(page, part(c, "toolRotate"), (Point) field(c, "compassCenterPoint"));
		assertTrue(Math.abs((Double) field(c, "compassRotateAngle")) >= 15);
		// opening the pen leg
		drag(page, part(c, "toolCompassPen", "toolRotate", "toolSwitch_Reset", "toolCompassHead.toolMove",
				"toolCompassPoint.toolMove"), 25, 0);
		assertNotEquals(0.0, (Double) field(c, "compassPenRotateAngle"));
		// a stroke away from the tools still goes to the pen on the page
		int lines = App.edt(() -> App.domain().getCurrentPage().getLines().size());
		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_PRESSED, 20, 20, 1);
			mouse(page, MouseEvent.MOUSE_DRAGGED, 60, 40, 2);
			mouse(page, MouseEvent.MOUSE_DRAGGED, 90, 70, 3);
			mouse(page, MouseEvent.MOUSE_RELEASED, 90, 70, 4);
		});
		assertEquals(lines + 1, App.edt(() -> App.domain().getCurrentPage().getLines().size()));
		App.edt(() -> compass.doClick());
		App.settle();
		assertFalse(App.edt(() -> c.isShowing()));
		assertNull(App.edt(() -> page.getMathToolController().getMathToolInputHandler(MathToolType.COMPASS)));
	}

	@Test
	void magnifierBoxFollowsThePointer() throws Exception
	{
		Page page = App.domain().getPageRenderer();
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_PRESSED, 100, 250, 1);
			mouse(page, MouseEvent.MOUSE_DRAGGED, 400, 250, 2);
			mouse(page, MouseEvent.MOUSE_RELEASED, 400, 250, 3);
		});
		App.settle();
		try {
			App.edt(() -> toolButton("magnifyBtn").doClick());
			App.settle();
			assertEquals("MAGNIFY", App.domain().getToolshandler().getCurrentTool().getName());
			Point at = App.edt(() -> page.getLocationOnScreen());
			Robot robot = new Robot();
			// the first move may find the page resized and capture it again
			App.edt(() -> mouse(page, MouseEvent.MOUSE_MOVED, 300, 300, 10));
			App.settle();
			// the box's black frame is 150 wide around the pointer, its inside white page; read
			// before anything else can paint the page
			App.edt(() -> {
				mouse(page, MouseEvent.MOUSE_MOVED, 300, 300, 10);
				java.awt.Toolkit.getDefaultToolkit().sync();
				assertTrue(dark(robot.getPixelColor(at.x + 225, at.y + 300).getRGB()));
				assertFalse(dark(robot.getPixelColor(at.x + 300, at.y + 320).getRGB()));
				mouse(page, MouseEvent.MOUSE_MOVED, 600, 600, 20);
				java.awt.Toolkit.getDefaultToolkit().sync();
				assertTrue(dark(robot.getPixelColor(at.x + 525, at.y + 600).getRGB()));
				assertFalse(dark(robot.getPixelColor(at.x + 225, at.y + 300).getRGB()));
				// after a page resize the page is captured again, without the box it showed
				App.domain().setPageResized(true);
				mouse(page, MouseEvent.MOUSE_MOVED, 300, 300, 30);
				java.awt.Toolkit.getDefaultToolkit().sync();
				assertFalse(dark(robot.getPixelColor(at.x + 525, at.y + 600).getRGB()));
				assertTrue(dark(robot.getPixelColor(at.x + 225, at.y + 300).getRGB()));
			});
		} finally {
			App.edt(() -> App.domain().getToolshandler().selectSolidPen());
			App.edt(() -> page.repaint());
		}
	}

	@Test
	void recordsThePageToAnMp4FileThatIsSaved() throws Exception
	{
		DrawDomain domain = App.domain();
		String keyboard = domain.getVirtualKeyboardPath();
		File film = new File(dir, "lesson");
		Object bar = App.edt(() -> form.getWordbar());
		try {
			App.edt(() -> domain.setVirtualKeyboardPath("true"));
			App.edt(() -> ((AbstractButton) field(bar, "recordBtn")).doClick());
			Thread.sleep(1500);
			Thread chooser = App.chooseFile(film);
			App.edt(() -> ((AbstractButton) field(bar, "stopRecBtn")).doClick());
			chooser.join(20000);
			File saved = new File(dir, "lesson.mp4");
			for (int i = 0; i < 200 && saved.length() == 0; i++)
				Thread.sleep(100);
			byte[] head = new byte[8];
			try (FileInputStream in = new FileInputStream(saved)) {
				assertEquals(8, in.read(head));
			}
			assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
			assertTrue(Files.size(saved.toPath()) > 1000);
			assertTrue(App.edt(() -> ((AbstractButton) field(bar, "recordBtn")).isEnabled()));
		} finally {
			App.edt(() -> domain.setVirtualKeyboardPath(keyboard));
		}
	}

	// --- helpers

	private static void exitFullScreen(FullScreenToolBar bar) throws Exception
	{
		App.edt(() -> ((AbstractButton) field(bar, "returnToDrawButton")).doClick());
		App.settle();
	}

	private static void assertNormalView() throws Exception
	{
		assertFalse(App.domain().inFullScreen());
		assertSame(form, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
		assertTrue(App.edt(() -> form.isShowing()));
	}

	/** Types the password into the next password dialog and presses its OK button. */
	private static Thread typePassword(String password)
	{
		return App.when(w -> w instanceof FullScreenToolBar.DlgFullScreenPassword, w -> {
			App.find(w, JPasswordField.class).setText(password);
			((JDialog) w).getRootPane().getDefaultButton().doClick();
		});
	}

	private static JDialog passwordDialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof FullScreenToolBar.DlgFullScreenPassword && w.isShowing())
				return (JDialog) w;
		return null;
	}

	/** The menu item whose action calls the form's method. */
	static JMenuItem menuItem(String method) throws Exception
	{
		MainForm form = ResourceManager.getInstance().getMainForm();
		for (int i = 0; i < form.getJMenuBar().getMenuCount(); i++) {
			JMenuItem item = menuItem(form.getJMenuBar().getMenu(i), method);
			if (item != null)
				return item;
		}
		throw new AssertionError("no menu item for " + method);
	}

	private static JMenuItem menuItem(JMenu menu, String method) throws Exception
	{
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem item = menuItem((JMenu) c, method);
				if (item != null)
					return item;
			} else if (c instanceof JMenuItem) {
				for (ActionListener l : ((JMenuItem) c).getActionListeners())
					if (l instanceof ReflectiveAction && method.equals(field(l, "methodName")))
						return (JMenuItem) c;
			}
		}
		return null;
	}

	/** A button of the main window's tool options bar. */
	static AbstractButton toolButton(String name) throws Exception
	{
		return (AbstractButton) field(field(ResourceManager.getInstance().getMainForm().getShapesToolbar(), "handler"), name);
	}

	/** A field's value, read through the class chain; "a.b" reads b of a. */
	static Object field(Object o, String name) throws Exception
	{
		for (String part : name.split("\\.")) {
			Field f = null;
			for (Class<?> c = o.getClass(); f == null && c != null; c = c.getSuperclass())
				try {
					f = c.getDeclaredField(part);
				} catch (NoSuchFieldException e) {
				}
			if (f == null)
				throw new NoSuchFieldException(part);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	/** A mouse event at the time now plus the offset in milliseconds. */
	static void mouse(Component c, int id, int x, int y, long offset)
	{
		int mods = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis() + offset, mods, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	/** A point over the tool's part and over none of the parts its press tests first. */
	private static Point part(MathTool tool, String part, String... before) throws Exception
	{
		return App.edt(() -> {
			for (int y = 0; y < tool.getHeight(); y += 3)
				for (int x = 0; x < tool.getWidth(); x += 3) {
					Point p = new Point(x, y);
					if (!over(tool, part, p))
						continue;
					boolean free = true;
					for (String b : before)
						free &= b.equals(part) || !over(tool, b, p);
					if (free)
						return p;
				}
			throw new AssertionError("no point over " + part);
		});
	}

	private static boolean over(MathTool tool, String part, Point p) throws Exception
	{
		Object o = field(tool, part);
		return (Boolean) o.getClass().getMethod("IsMouseOver", Point.class).invoke(o, p);
	}

	/** Presses on the point and drags by dx, dy in small steps. */
	private static void drag(Component page, Point from, int dx, int dy) throws Exception
	{
		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_MOVED, from.x, from.y, 1);
			mouse(page, MouseEvent.MOUSE_PRESSED, from.x, from.y, 2);
			for (int i = 1; i <= 5; i++)
				mouse(page, MouseEvent.MOUSE_DRAGGED, from.x + dx * i / 5, from.y + dy * i / 5, 2 + i);
			mouse(page, MouseEvent.MOUSE_RELEASED, from.x + dx, from.y + dy, 9);
		});
		App.settle();
	}

	/** Presses on the point and drags it 30 degrees round the centre in 2 degree steps. */
	private static void turn(Component page, Point from, Point centre) throws Exception
	{
		double r = from.distance(centre);
		double a = Math.atan2(from.y - centre.y, from.x - centre.x);
		App.edt(() -> {
			mouse(page, MouseEvent.MOUSE_MOVED, from.x, from.y, 1);
			mouse(page, MouseEvent.MOUSE_PRESSED, from.x, from.y, 2);
			for (int i = 1; i <= 15; i++) {
				double b = a + Math.toRadians(2 * i);
				mouse(page, MouseEvent.MOUSE_DRAGGED, (int) Math.round(centre.x + r * Math.cos(b)),
						(int) Math.round(centre.y + r * Math.sin(b)), 2 + i);
			}
			double b = a + Math.toRadians(30);
			mouse(page, MouseEvent.MOUSE_RELEASED, (int) Math.round(centre.x + r * Math.cos(b)),
					(int) Math.round(centre.y + r * Math.sin(b)), 20);
		});
		App.settle();
	}

	/** What the component paints, on a white ground. */
	static BufferedImage paint(JComponent c) throws Exception
	{
		return App.edt(() -> {
			BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = im.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, im.getWidth(), im.getHeight());
			c.paint(g);
			g.dispose();
			return im;
		});
	}

	static boolean dark(int rgb)
	{
		Color c = new Color(rgb);
		return c.getRed() + c.getGreen() + c.getBlue() < 150;
	}
}
