package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.toolbars.DrawToolbar;

/**
 * Jobs on pages: insert, copy, delete and clear them, move between them, the page sorter and the
 * slide show.
 */
class PagesTest
{
	private MainForm form;
	private final ResourceManager res = ResourceManager.getInstance();

	@BeforeEach
	void newWorkbook() throws Exception
	{
		form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.settle();
	}

	@AfterEach
	void leaveOneQuietPage() throws Exception
	{
		App.edt(() -> {
			if (App.find(form.getContentPane(), JDesktopPane.class) != null)
				form.viewSlideshow(false);
			PageSorter sorter = App.domain().getPageSorter();
			if (sorter.isFloating())
				sorter.dock();
			form.createNewWorkbook();
		});
		App.settle();
	}

	/** The menu item reached through the menus whose texts have these keys. */
	private JMenuItem menu(String... keys) throws Exception
	{
		return App.edt(() -> {
			Container c = form.getJMenuBar();
			JMenuItem item = null;
			for (String key : keys) {
				item = null;
				Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
				for (Component child : children)
					if (child instanceof JMenuItem && res.getString(key).equals(((JMenuItem) child).getText()))
						item = (JMenuItem) child;
				assertNotNull(item, key);
				c = item;
			}
			return item;
		});
	}

	private void click(AbstractButton b) throws Exception
	{
		App.edt(() -> b.doClick());
		App.settle();
	}

	/** The action bar button whose tooltip has this key. */
	private JButton actionBarButton(String key) throws Exception
	{
		return App.edt(() -> {
			DrawToolbar bar = App.find(form.getContentPane(), DrawToolbar.class);
			for (Component c : bar.getComponents())
				if (c instanceof JButton && res.getString(key).equals(((JButton) c).getToolTipText()))
					return (JButton) c;
			fail(key);
			return null;
		});
	}

	private String pageLabel() throws Exception
	{
		return App.edt(() -> {
			DrawToolbar bar = App.find(form.getContentPane(), DrawToolbar.class);
			for (Component c : bar.getComponents())
				if (c instanceof JLabel && ((JLabel) c).getText().startsWith(res.getString("page")))
					return ((JLabel) c).getText().trim();
			return null;
		});
	}

	private int pages() throws Exception
	{
		return App.edt(() -> App.domain().numPages());
	}

	private int current() throws Exception
	{
		return App.edt(() -> App.domain().getCurrentPageNumber());
	}

	/** Puts a small picture on the current page, so the page can be told apart from the others. */
	private ImageObject mark(Color colour) throws Exception
	{
		return App.edt(() -> {
			BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = im.createGraphics();
			g.setColor(colour);
			g.fillRect(0, 0, 20, 20);
			g.dispose();
			ImageObject o = new ImageObject(im, 50, 50, 1.0, 1.0);
			App.domain().getCurrentPage().addPageElement(o);
			return o;
		});
	}

	/** The pages of the sorter's thumbnails, top to bottom. */
	private List<PageData> thumbnails() throws Exception
	{
		return App.edt(() -> pagesOf(panels(App.domain().getPageSorter())));
	}

	private static List<PageData> pagesOf(List<PageSorterPanel> panels)
	{
		List<PageData> list = new ArrayList<PageData>();
		for (PageSorterPanel p : panels)
			list.add(p.getPage());
		return list;
	}

	private List<PageData> book() throws Exception
	{
		return App.edt(() -> {
			List<PageData> list = new ArrayList<PageData>();
			for (int i = 0; i < App.domain().numPages(); i++)
				list.add(App.domain().getPageAt(i));
			return list;
		});
	}

	@Test
	void insertCopyDeleteAndClearPagesFromTheMenus() throws Exception
	{
		PageData first = App.edt(() -> App.domain().getCurrentPage());
		mark(Color.red);

		click(menu("insertmenu", "insertitem"));
		assertEquals(2, pages());
		assertEquals(2, current());
		assertEquals(0, App.edt(() -> App.domain().getCurrentPage().getLines().size()));
		assertEquals(res.getString("page") + " 2 " + res.getString("of") + " 2", pageLabel());

		App.edt(() -> form.showFirstPage());
		click(menu("editmenu", "copypageitem"));
		assertEquals(3, pages());
		assertEquals(2, current());
		PageData copy = App.edt(() -> App.domain().getCurrentPage());
		assertNotSame(first, copy);
		assertEquals(1, App.edt(() -> copy.getLines().size()));
		assertEquals(book(), thumbnails());

		Thread answer = App.answerOption(JOptionPane.YES_OPTION);
		click(menu("editmenu", "deletepageitem"));
		answer.join(5000);
		assertEquals(2, pages());
		assertFalse(book().contains(copy));
		assertEquals(book(), thumbnails());

		App.edt(() -> form.showFirstPage());
		click(menu("editmenu", "clearpageitem"));
		assertSame(first, App.edt(() -> App.domain().getCurrentPage()));
		assertEquals(0, App.edt(() -> first.getLines().size()));
		assertEquals(2, pages());
	}

	@Test
	void movesBetweenPagesWithTheActionBarAndTheSorter() throws Exception
	{
		for (int i = 0; i < 3; i++)
			click(actionBarButton("inserttt"));
		assertEquals(4, pages());
		List<PageData> book = book();

		click(actionBarButton("starttt"));
		assertEquals(1, current());
		click(actionBarButton("forwardtt"));
		click(actionBarButton("forwardtt"));
		assertEquals(3, current());
		click(actionBarButton("backtt"));
		assertEquals(2, current());
		click(actionBarButton("endtt"));
		assertEquals(4, current());
		assertEquals(res.getString("page") + " 4 " + res.getString("of") + " 4", pageLabel());
		// at either end the page stays
		click(actionBarButton("forwardtt"));
		assertEquals(4, current());

		// a chosen page: pressing its thumbnail in the page sorter
		App.edt(() -> form.viewPagesorter(true));
		App.edt(() -> {
			PageSorterPanel third = null;
			for (PageSorterPanel p : panels(App.domain().getPageSorter()))
				if (p.getPage() == book.get(2))
					third = p;
			third.dispatchEvent(mouse(third, MouseEvent.MOUSE_PRESSED, 5));
			third.dispatchEvent(mouse(third, MouseEvent.MOUSE_RELEASED, 5));
		});
		App.settle();
		assertEquals(3, current());
		assertEquals(res.getString("page") + " 3 " + res.getString("of") + " 4", pageLabel());
	}

	@Test
	void pageSorterThumbnailsFollowThePagesReorderThemAndDockOrFloat() throws Exception
	{
		// the sorter starts on the right, where the saved settings may not have left it
		App.edt(() -> form.dockPagesorter("East"));
		App.edt(() -> form.viewPagesorter(true));
		PageSorter sorter = App.edt(() -> App.domain().getPageSorter());
		JButton insert = App.edt(() -> sorterButton(sorter, "inserttt"));
		click(insert);
		click(insert);
		List<PageData> before = book();
		assertEquals(3, before.size());
		assertEquals(before, thumbnails());

		// what is drawn on a page shows in its thumbnail
		mark(Color.red);
		App.edt(() -> App.domain().getPageRenderer().render());
		App.edt(() -> sorter.rebuild());
		assertTrue(count(App.edt(() -> painted(panels(sorter).get(2))), Color.red) > 0);
		assertEquals(0, count(App.edt(() -> painted(panels(sorter).get(0))), Color.red));

		// drag the first thumbnail onto the third
		App.edt(() -> {
			PageSorterPanel first = panels(sorter).get(0);
			PageSorterPanel third = panels(sorter).get(2);
			int y = javax.swing.SwingUtilities.convertPoint(third, 5, 5, first).y;
			first.dispatchEvent(mouse(first, MouseEvent.MOUSE_PRESSED, 5));
			first.dispatchEvent(mouse(first, MouseEvent.MOUSE_DRAGGED, 20));
			first.dispatchEvent(mouse(first, MouseEvent.MOUSE_DRAGGED, y));
			first.dispatchEvent(mouse(first, MouseEvent.MOUSE_RELEASED, y));
		});
		App.settle();
		assertEquals(List.of(before.get(1), before.get(2), before.get(0)), book());
		assertEquals(book(), thumbnails());
		assertEquals(3, current());

		// the move up button takes the current page one place up
		click(App.edt(() -> sorterButton(sorter, "movepageuptt")));
		assertEquals(List.of(before.get(1), before.get(0), before.get(2)), book());
		assertEquals(book(), thumbnails());
		assertEquals(2, current());

		// dock on the other side and back
		JButton dock = App.edt(() -> {
			for (Component c : sorter.jp.getComponents())
				if (c instanceof JButton)
					return (JButton) c;
			return null;
		});
		click(dock);
		assertEquals("West", App.edt(() -> App.domain().getDockPosition()));
		assertEquals(java.awt.BorderLayout.WEST, App.edt(() -> ((java.awt.BorderLayout) form.getContentPane().getLayout()).getConstraints(sorter)));
		assertTrue(App.edt(() -> sorter.isShowing() && sorter.getX() < form.getContentPane().getWidth() / 2));
		click(dock);
		assertEquals("East", App.edt(() -> App.domain().getDockPosition()));
		assertTrue(App.edt(() -> sorter.isShowing() && sorter.getX() > form.getContentPane().getWidth() / 2));

		// float in a window of its own, then dock again by moving it to the right edge
		click(App.edt(() -> sorterButton(sorter, "undocktt")));
		assertTrue(App.edt(() -> sorter.isFloating()));
		FloatingPageSorter window = App.edt(() -> sorter.getFloatingPageSorter());
		assertTrue(App.edt(() -> window.isShowing() && !sorter.isShowing()));
		assertEquals(3, App.edt(() -> panels(window.getContentPane()).size()));
		App.edt(() -> window.setLocation(form.getX() + form.getWidth() - window.getWidth(), form.getY() + 100));
		App.settle();
		assertFalse(App.edt(() -> sorter.isFloating()));
		assertFalse(App.edt(() -> window.isDisplayable()));
		assertTrue(App.edt(() -> sorter.isShowing() && sorter.getX() > form.getContentPane().getWidth() / 2));
		assertEquals(3, App.edt(() -> panels(sorter).size()));
	}

	@Test
	void draggingTheDockedSorterAlongTheScreenEdgeKeepsTheProgramAnswering() throws Exception
	{
		String side = App.edt(() -> App.domain().getDockPosition());
		App.edt(() -> form.dockPagesorter("West"));
		App.edt(() -> form.viewPagesorter(true));
		PageSorter sorter = App.edt(() -> App.domain().getPageSorter());
		Point o = App.edt(() -> sorter.getLocationOnScreen());
		// a hand grabs the sorter's left edge, at the edge of the screen, and drags it down along
		// that edge; the program answers each move before the next
		Robot hand = new Robot();
		try {
			assertTimeout(Duration.ofSeconds(5), () -> {
				hand.mouseMove(o.x + 1, o.y + 300);
				hand.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				for (int y = 304; y <= 400; y += 4) {
					hand.mouseMove(o.x + 1, o.y + y);
					hand.delay(20);
					App.edt(() -> {});
				}
				hand.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			});
			App.settle();
			assertTrue(App.edt(() -> sorter.isShowing() && !sorter.isFloating() && sorter.getX() == 0));
		} finally {
			App.edt(() -> form.dockPagesorter(side));
		}
	}

	@Test
	void slideShowShowsEveryPageAndReordersThem() throws Exception
	{
		click(menu("insertmenu", "insertitem"));
		click(menu("insertmenu", "insertitem"));
		List<PageData> before = book();

		JMenuItem slideShow = menu("viewmenu", "slideshowitem");
		click(slideShow);
		JInternalFrame frame = App.edt(() -> App.find(form.getContentPane(), JInternalFrame.class));
		assertTrue(App.edt(() -> frame instanceof SlideSorter && frame.isShowing() && frame.isMaximum()));
		assertFalse(App.edt(() -> App.domain().getPageRenderer().isShowing()));
		List<PageSorterPanel> slides = App.edt(() -> panels(frame.getContentPane()));
		assertEquals(before, App.edt(() -> pagesOf(slides)));

		// pressing a slide makes its page the current one
		App.edt(() -> {
			slides.get(1).dispatchEvent(mouse(slides.get(1), MouseEvent.MOUSE_PRESSED, 5));
			slides.get(1).dispatchEvent(mouse(slides.get(1), MouseEvent.MOUSE_RELEASED, 5));
		});
		assertEquals(2, current());
		assertEquals(res.getString("page") + " 2 " + res.getString("of") + " 3", pageLabel());

		// dragging a slide onto another moves its page there
		App.edt(() -> {
			PageSorterPanel first = slides.get(0);
			int x = javax.swing.SwingUtilities.convertPoint(slides.get(2), 5, 5, first).x;
			first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			first.dispatchEvent(new MouseEvent(first, MouseEvent.MOUSE_RELEASED, 0, 0, x + 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		App.settle();
		assertEquals(List.of(before.get(1), before.get(2), before.get(0)), book());
		assertEquals(3, current());
		assertEquals(book(), App.edt(() -> pagesOf(panels(frame.getContentPane()))));

		// Escape closes the slide show and gives the page back
		App.edt(() -> {
			Component grid = panels(frame.getContentPane()).get(0).getParent();
			grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		});
		App.settle();
		assertNull(App.edt(() -> App.find(form.getContentPane(), JDesktopPane.class)));
		assertFalse(App.edt(() -> slideShow.isSelected()));
		assertTrue(App.edt(() -> App.domain().getPageRenderer().isShowing()));
		assertEquals(3, current());
	}

	@Test
	void thePageLimitHoldsForInsertAndCopy() throws Exception
	{
		App.edt(() -> {
			while (App.domain().numPages() < WorkBook.MAX_NUMBER_OF_PAGES)
				App.domain().getWorkBook().addPage(new PageData());
			form.showLastPage();
		});
		for (String item : new String[] { "insertitem", "copypageitem" }) {
			List<String> said = new ArrayList<String>();
			Thread answer = App.when(w -> w instanceof javax.swing.JDialog && App.find(w, JOptionPane.class) != null, w -> {
				said.add(String.valueOf(App.find(w, JOptionPane.class).getMessage()));
				w.dispose();
			});
			click(item.equals("insertitem") ? menu("insertmenu", item) : menu("editmenu", item));
			answer.join(5000);
			assertEquals(List.of(res.getErrorString("tomanypages")), said);
			assertEquals(WorkBook.MAX_NUMBER_OF_PAGES, pages());
		}
	}

	@Test
	void deletingAsksFirstAndTheLastPageMakesWayForABlankOne() throws Exception
	{
		PageData only = App.edt(() -> App.domain().getCurrentPage());
		mark(Color.blue);

		Thread answer = App.answerOption(JOptionPane.NO_OPTION);
		click(menu("editmenu", "deletepageitem"));
		answer.join(5000);
		assertEquals(List.of(only), book());

		answer = App.answerOption(JOptionPane.YES_OPTION);
		click(menu("editmenu", "deletepageitem"));
		answer.join(5000);
		assertEquals(1, pages());
		PageData blank = App.edt(() -> App.domain().getCurrentPage());
		assertNotSame(only, blank);
		assertEquals(0, App.edt(() -> blank.getLines().size()));
		assertEquals(List.of(blank), thumbnails());
		assertEquals(res.getString("page") + " 1 " + res.getString("of") + " 1", pageLabel());
	}

	private static JButton sorterButton(PageSorter sorter, String key)
	{
		ButtonPanel buttons = App.find(sorter.jp, ButtonPanel.class);
		for (Component c : buttons.getComponents())
			if (ResourceManager.getInstance().getString(key).equals(((JButton) c).getToolTipText()))
				return (JButton) c;
		return null;
	}

	private static MouseEvent mouse(Component c, int id, int y)
	{
		int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(c, id, System.currentTimeMillis(), mods, 5, y, 1, false, MouseEvent.BUTTON1);
	}

	private static BufferedImage painted(Component c)
	{
		BufferedImage im = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		c.paint(g);
		g.dispose();
		return im;
	}

	private static int count(BufferedImage im, Color colour)
	{
		int n = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++)
				if ((im.getRGB(x, y) & 0xffffff) == (colour.getRGB() & 0xffffff))
					n++;
		return n;
	}

	private static List<PageSorterPanel> panels(Component c)
	{
		List<PageSorterPanel> list = new ArrayList<PageSorterPanel>();
		if (c instanceof PageSorterPanel)
			list.add((PageSorterPanel) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				list.addAll(panels(child));
		return list;
	}
}
