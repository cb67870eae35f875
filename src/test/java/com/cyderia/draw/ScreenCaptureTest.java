package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.toolbars.LinAnnotationDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Annotating over the desktop: the annotation bar, a capture of the whole screen into a page, and
 * captures of part of the screen, as a rectangle or freehand, as a background or an object.
 */
class ScreenCaptureTest
{
	static MainForm form;

	@BeforeAll
	static void start() throws Exception
	{
		form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.settle();
	}

	@AfterEach
	void backToTheMainWindow() throws Exception
	{
		App.edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof FakeDesktop && w.isShowing())
					w.setVisible(false);
			if (ResourceManager.getInstance().getFullScreen().getFrame().isShowing())
				ResourceManager.getInstance().getFullScreen().exitFullScreen(true);
			if (App.domain().annotating())
				form.returnFromAnnotation();
			if (form.getAnnotationToolbar().isVisible())
				form.getAnnotationToolbar().setVisible(false);
			App.domain().annotating(false);
		});
		App.settle();
		assertFalse(App.domain().inFullScreen());
		assertSame(form, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
	}

	@Test
	void annotationBarCapturesTheScreenIntoANewPageAndReturnsToTheMainWindow() throws Exception
	{
		App.edt(() -> PresentingTest.menuItem("doAnnotation").doClick());
		App.settle();
		assertTrue(App.edt(() -> bar().isShowing() && App.domain().annotating()));
		int pages = App.domain().numPages();

		App.edt(() -> button("screenCaptureBtn").doClick());
		waitFor(() -> App.domain().inFullScreen());
		assertEquals(pages + 1, App.domain().numPages());
		PageData page = App.domain().getCurrentPage();
		assertTrue(page.hasBackgroundImage());
		java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(screen.width, page.getBackgroundWidth());
		assertFalse(App.edt(() -> bar().isShowing()));
		// the full-screen toolbar offers the way back to the desktop while annotating
		FullScreen fs = (FullScreen) ResourceManager.getInstance().getFullScreen();
		assertTrue(App.edt(() -> ((Component) PresentingTest.field(fs.getFullScreenToolBar(), "annotationButton")).isVisible()));

		App.edt(() -> ((AbstractButton) PresentingTest.field(fs.getFullScreenToolBar(), "returnToDrawButton")).doClick());
		App.settle();
		assertFalse(App.domain().inFullScreen());
		assertFalse(App.domain().annotating());
		assertTrue(App.edt(() -> form.isShowing()));
	}

	@Test
	void drawButtonOfTheAnnotationBarGoesBackWithoutCapturing() throws Exception
	{
		App.edt(() -> form.doAnnotation());
		App.settle();
		int pages = App.domain().numPages();
		App.edt(() -> button("drawBtn").doClick());
		App.settle();
		assertFalse(App.edt(() -> bar().isShowing()));
		assertFalse(App.domain().annotating());
		assertEquals(pages, App.domain().numPages());
	}

	@Test
	void rectangleCaptureBecomesTheBackgroundOfTheCurrentPage() throws Exception
	{
		PageData page = App.edt(() -> App.domain().getCurrentPage());
		FakeDesktop desk = areaCapture(1);
		Thread answer = answerCapturedAs("backgroundBtn");
		select(desk, false, 100, 100, 400, 300);
		answer.join(20000);
		// the page is then annotated in full screen
		FullScreen fs = (FullScreen) ResourceManager.getInstance().getFullScreen();
		waitFor(() -> fs.isShowing());
		assertSame(page, App.domain().getCurrentPage());
		assertTrue(page.hasBackgroundImage());
		assertEquals(300, page.getBackgroundWidth());
		assertEquals(200, page.getBackgroundHeight());
		App.edt(() -> ((AbstractButton) PresentingTest.field(fs.getFullScreenToolBar(), "returnToDrawButton")).doClick());
		App.settle();
		assertFalse(App.edt(() -> fs.isShowing()));
		assertSame(form, App.edt(() -> App.domain().getPageRenderer().getTopLevelAncestor()));
	}

	@Test
	void rectangleCaptureOnANewPageBecomesAnImageObject() throws Exception
	{
		int pages = App.domain().numPages();
		FakeDesktop desk = areaCapture(1);
		Thread answer = App.when(w -> w instanceof DlgSetCapturedAs, w -> {
			try {
				((JRadioButton) PresentingTest.field(w, "newPageRadioBtn")).doClick();
				((JButton) PresentingTest.field(w, "objectBtn")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		select(desk, false, 200, 150, 360, 270);
		answer.join(20000);
		App.settle();
		assertEquals(pages + 1, App.domain().numPages());
		ImageObject im = onlyImage();
		assertEquals(160, im.getOrigImage().getWidth());
		assertEquals(120, im.getOrigImage().getHeight());
		// back in the main window, with the object selectable
		assertTrue(App.edt(() -> form.isShowing()));
		assertEquals("SELECT_TOOL", App.domain().getToolshandler().getCurrentTool().getName());
	}

	@Test
	void rectangleDraggedPastTheRightEdgeCapturesUpToTheEdge() throws Exception
	{
		App.edt(() -> form.createNewWorkbook());
		int w = java.awt.Toolkit.getDefaultToolkit().getScreenSize().width;
		FakeDesktop desk = areaCapture(1);
		Thread answer = answerCapturedAs("objectBtn");
		// the drag starts 100 pixels from the right edge and runs on past it
		select(desk, false, w - 100, 200, w + 60, 300);
		answer.join(20000);
		App.settle();
		BufferedImage im = onlyImage().getOrigImage();
		assertEquals(100, im.getWidth());
		assertEquals(100, im.getHeight());
	}

	@Test
	void freehandCaptureKeepsOnlyWhatIsInsideTheOutline() throws Exception
	{
		App.edt(() -> form.createNewWorkbook());
		FakeDesktop desk = areaCapture(0);
		Thread answer = answerCapturedAs("objectBtn");
		select(desk, true, 100, 100, 300, 300);
		answer.join(20000);
		App.settle();
		BufferedImage im = onlyImage().getOrigImage();
		// the outline ran from the top left corner to the bottom right one and back
		assertEquals(0, im.getRGB(im.getWidth() - 3, 2) >>> 24);
		assertEquals(255, im.getRGB(im.getWidth() / 2, im.getHeight() / 2) >>> 24);
	}

	@Test
	void cancellingTheCaptureBringsTheAnnotationBarBack() throws Exception
	{
		int pages = App.domain().numPages();
		int elements = App.edt(() -> App.domain().getCurrentPage().getLines().size());
		// by the Cancel button, then by the dialog's window button
		for (boolean byButton : new boolean[] { true, false }) {
			FakeDesktop desk = areaCapture(1);
			Thread answer = byButton ? answerCapturedAs("cancelBtn")
					: App.when(w -> w instanceof DlgSetCapturedAs, w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
			select(desk, false, 50, 50, 150, 150);
			answer.join(20000);
			App.settle();
			assertEquals(pages, App.domain().numPages());
			assertEquals(elements, App.edt(() -> App.domain().getCurrentPage().getLines().size()));
			assertFalse(App.edt(() -> desk.isShowing()));
			assertTrue(App.edt(() -> bar().isShowing()));
			App.edt(() -> button("drawBtn").doClick());
		}
	}

	// --- helpers

	private static Window bar() throws Exception
	{
		return (Window) form.getAnnotationToolbar().getContainer();
	}

	private static AbstractButton button(String name) throws Exception
	{
		java.lang.reflect.Field f = LinAnnotationDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return (AbstractButton) f.get(null);
	}

	/** Starts annotation and picks item 0 (freehand) or 1 (rectangle) of the area capture button. */
	private static FakeDesktop areaCapture(int item) throws Exception
	{
		App.edt(() -> form.doAnnotation());
		App.settle();
		App.edt(() -> {
			button("areaCaptureBtn").doClick();
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			JPopupMenu popup = (JPopupMenu) path[0];
			MenuSelectionManager.defaultManager().clearSelectedPath();
			((JMenuItem) popup.getComponent(item)).doClick();
		});
		for (int i = 0; i < 100; i++) {
			App.settle();
			FakeDesktop desk = App.edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof FakeDesktop && w.isShowing())
						return (FakeDesktop) w;
				return null;
			});
			if (desk != null)
				return desk;
		}
		throw new AssertionError("no capture overlay");
	}

	/**
	 * Drags over the overlay from one corner to the other; freehand goes on back along the bottom
	 * edge.
	 */
	private static void select(FakeDesktop desk, boolean freehand, int x1, int y1, int x2, int y2) throws Exception
	{
		javax.swing.SwingUtilities.invokeLater(() -> {
			long t = System.currentTimeMillis();
			mouse(desk, MouseEvent.MOUSE_PRESSED, x1, y1, t);
			mouse(desk, MouseEvent.MOUSE_DRAGGED, x2, y1 + (y2 - y1) / 2, t + 200);
			mouse(desk, MouseEvent.MOUSE_DRAGGED, x2, y2, t + 400);
			if (freehand) {
				mouse(desk, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) / 2, y2, t + 600);
				mouse(desk, MouseEvent.MOUSE_DRAGGED, x1, y2, t + 800);
			}
			mouse(desk, MouseEvent.MOUSE_RELEASED, freehand ? x1 : x2, y2, t + 1000);
		});
	}

	private static void mouse(Component c, int id, int x, int y, long when)
	{
		c.dispatchEvent(new MouseEvent(c, id, when, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private static Thread answerCapturedAs(String button)
	{
		return App.when(w -> w instanceof DlgSetCapturedAs, w -> {
			try {
				((JButton) PresentingTest.field(w, button)).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static ImageObject onlyImage() throws Exception
	{
		Vector<TuioPageElement> lines = App.edt(() -> App.domain().getCurrentPage().getLines());
		ImageObject found = null;
		for (TuioPageElement e : lines)
			if (e instanceof ImageObject)
				found = (ImageObject) e;
		assertNotNull(found);
		return found;
	}

	private interface Check { boolean ok() throws Exception; }

	private static void waitFor(Check check) throws Exception
	{
		for (int i = 0; i < 100 && !App.edt(() -> check.ok()); i++)
			Thread.sleep(100);
		assertTrue(App.edt(() -> check.ok()));
	}
}
