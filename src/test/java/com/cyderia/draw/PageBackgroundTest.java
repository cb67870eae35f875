package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs on the look of the page: a background picture in each posture, for this page or all
 * pages, a background colour, clearing it; the grid and the page size.
 */
class PageBackgroundTest
{
	@TempDir
	static Path dir;

	private MainForm form;
	private final ResourceManager res = ResourceManager.getInstance();
	private File picture;
	/** The postures the background dialog offered ready chosen, in turn. */
	private final List<String> offered = new ArrayList<String>();
	/** The settings the tests change, put back afterwards. */
	private Object[] kept;

	@BeforeEach
	void newWorkbookAndAPicture() throws Exception
	{
		form = App.start();
		App.edt(() -> {
			DrawDomain d = App.domain();
			kept = new Object[] { d.getBackgroundColForAllPages(), d.getBackgroundPosture(), d.getBackgroundPosition(),
					d.getGridAll(), d.getGridColour(), d.getGridUnit(), d.getGridWidth(), d.getGridHeight(),
					d.getToolshandler().getPenColour() };
			form.createNewWorkbook();
		});
		App.settle();
		// 100 x 50, red with a blue 10 x 10 block in its top left corner
		BufferedImage im = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 50);
		g.setColor(Color.blue);
		g.fillRect(0, 0, 10, 10);
		g.dispose();
		picture = dir.resolve("picture.png").toFile();
		ImageIO.write(im, "png", picture);
	}

	@AfterEach
	void putTheSettingsBack() throws Exception
	{
		App.edt(() -> {
			DrawDomain d = App.domain();
			d.setBackgroundColForAllPages((Color) kept[0]);
			d.setBackgroundImgForAllPages(null);
			d.setBackgroundPosture((String) kept[1], (Point) kept[2]);
			d.setGridAll((Boolean) kept[3]);
			d.setGridColour((Color) kept[4]);
			d.setGridUnit((String) kept[5]);
			d.setGridWidth((Double) kept[6]);
			d.setGridHeight((Double) kept[7]);
			d.getToolshandler().setPenColour((Color) kept[8]);
			form.createNewWorkbook();
		});
		App.settle();
	}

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

	/** The button or radio button in the window whose text has this key. */
	private static AbstractButton button(Container c, String key)
	{
		String text = ResourceManager.getInstance().getString(key);
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		all(c, AbstractButton.class, found);
		for (AbstractButton b : found)
			if (text.equals(b.getText()))
				return b;
		fail(key);
		return null;
	}

	private static <T> void all(Component c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				all(child, type, found);
	}

	/** Answers the background dialog: this page or all pages, and the posture when it asks. */
	private Thread answerBackgroundDialog(String pagesKey, String postureKey, boolean ok)
	{
		return App.when(w -> w instanceof DlgBackground, w -> {
			List<JRadioButton> radios = new ArrayList<JRadioButton>();
			all(w, JRadioButton.class, radios);
			for (JRadioButton r : radios)
				if (r.isSelected() && r.getParent() != button(w, pagesKey).getParent())
					offered.add(r.getText());
			button(w, pagesKey).doClick();
			if (postureKey != null)
				button(w, postureKey).doClick();
			button(w, ok ? "OK" : "Cancel").doClick();
		});
	}

	/** Insert > Background > From File, answering the chooser and the background dialog. */
	private void backgroundFromFile(File file, String pagesKey, String postureKey) throws Exception
	{
		Thread chooser = App.chooseFile(file);
		Thread dialog = answerBackgroundDialog(pagesKey, postureKey, true);
		JMenuItem item = menu("insertmenu", "backimport", "fromfileitem");
		App.edt(() -> item.doClick());
		chooser.join(10000);
		dialog.join(10000);
		for (int i = 0; i < 100 && !App.edt(() -> App.domain().getCurrentPage().hasBackgroundImage()); i++)
			Thread.sleep(50);
		App.settle();
	}

	private BufferedImage screen() throws Exception
	{
		return App.edt(() -> {
			App.domain().getPageRenderer().render();
			return App.domain().getPageRenderer().onScreenImage;
		});
	}

	private static String colourAt(BufferedImage im, int x, int y)
	{
		Color c = new Color(im.getRGB(x, y));
		if (c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60)
			return "red";
		if (c.getBlue() > 200 && c.getRed() < 60 && c.getGreen() < 60)
			return "blue";
		if (c.getGreen() > 200 && c.getRed() < 60 && c.getBlue() < 60)
			return "green";
		if (c.getRed() > 240 && c.getGreen() > 240 && c.getBlue() > 240)
			return "white";
		if (c.getRed() < 20 && c.getGreen() < 20 && c.getBlue() < 20)
			return "black";
		return c.toString();
	}

	@Test
	void aPictureFromAFileInEachPostureOnThisPage() throws Exception
	{
		backgroundFromFile(picture, "currentpage", "stretched");
		assertEquals("stretched-to-fill", App.edt(() -> App.domain().getCurrentPage().getBackgroundPosture()));
		BufferedImage im = screen();
		int w = im.getWidth(), h = im.getHeight();
		assertEquals("blue", colourAt(im, w / 20, h / 10));
		assertEquals("red", colourAt(im, w / 2, h / 2));
		assertEquals("red", colourAt(im, w - 2, h - 2));

		backgroundFromFile(picture, "currentpage", "scaled");
		assertEquals("scaled-to-fit", App.edt(() -> App.domain().getCurrentPage().getBackgroundPosture()));
		im = screen();
		// the page is less than twice as wide as high, so the picture fills its width
		assertTrue(w < 2 * h);
		assertEquals("blue", colourAt(im, w / 20, w / 20));
		assertEquals("red", colourAt(im, w - 2, w / 2 - 3));
		assertEquals("white", colourAt(im, w / 2, w / 2 + 3));

		backgroundFromFile(picture, "currentpage", "tile");
		assertEquals("repeated", App.edt(() -> App.domain().getCurrentPage().getBackgroundPosture()));
		im = screen();
		assertEquals("blue", colourAt(im, 5, 5));
		assertEquals("red", colourAt(im, 50, 25));
		assertEquals("blue", colourAt(im, 105, 55));
		assertEquals("blue", colourAt(im, 305, 205));
		assertEquals("red", colourAt(im, 350, 225));

		backgroundFromFile(picture, "currentpage", "center");
		assertEquals("center", App.edt(() -> App.domain().getCurrentPage().getBackgroundPosture()));
		im = screen();
		int left = w / 2 - 50, top = h / 2 - 25;
		assertEquals("white", colourAt(im, 5, 5));
		assertEquals("blue", colourAt(im, left + 5, top + 5));
		assertEquals("red", colourAt(im, left + 95, top + 45));
		assertEquals("white", colourAt(im, left + 105, top + 25));
		assertEquals(1, App.edt(() -> App.domain().numPages()));
		// each time the dialog offers the posture chosen the time before
		assertEquals(List.of(res.getString("stretched"), res.getString("stretched"), res.getString("scaled"), res.getString("tile")), offered);
		// and after the centred picture it offers centred
		backgroundFromFile(picture, "currentpage", null);
		assertEquals(List.of(res.getString("center")), offered.subList(4, offered.size()));
	}

	@Test
	void aPictureForAllPagesReachesEveryPageAndNewOnesAndClearsPageByPage() throws Exception
	{
		App.edt(() -> {
			form.insertPage();
			form.insertPage();
			form.showPageAt(1);
		});
		PageData second = App.edt(() -> App.domain().getCurrentPage());
		backgroundFromFile(picture, "allpages", "tile");
		assertSame(second, App.edt(() -> App.domain().getCurrentPage()));
		for (int i = 0; i < 3; i++) {
			final int n = i;
			assertTrue(App.edt(() -> App.domain().getPageAt(n).hasBackgroundImage()), "page " + i);
			assertEquals("repeated", App.edt(() -> App.domain().getPageAt(n).getBackgroundPosture()));
		}
		assertEquals("blue", colourAt(screen(), 105, 5));

		// a page inserted later gets it too
		App.edt(() -> form.insertPage());
		App.settle();
		assertTrue(App.edt(() -> App.domain().getCurrentPage().hasBackgroundImage()));
		assertEquals("blue", colourAt(screen(), 105, 55));

		// Edit > Clear takes it off the current page only
		App.edt(() -> form.showPageAt(1));
		App.edt(() -> menu("editmenu", "clearitem").doClick());
		App.settle();
		assertFalse(App.edt(() -> second.hasBackgroundImage()));
		BufferedImage im = screen();
		assertEquals("white", colourAt(im, 5, 5));
		assertEquals("white", colourAt(im, im.getWidth() / 2, im.getHeight() / 2));
		assertTrue(App.edt(() -> App.domain().getPageAt(0).hasBackgroundImage()));
	}

	@Test
	void aBackgroundColourForThisPageOrAllPages() throws Exception
	{
		App.edt(() -> {
			App.domain().getToolshandler().selectSolidPen();
			App.domain().getToolshandler().setPenColour(Color.black);
			form.insertPage();
		});
		App.settle();
		colourFromMenu(Color.green, "currentpage");
		assertEquals(Color.green, App.edt(() -> App.domain().getCurrentPage().getBackgroundColour()));
		assertEquals(Color.white, App.edt(() -> App.domain().getPageAt(0).getBackgroundColour()));
		assertEquals("green", colourAt(screen(), 40, 40));

		// black on all pages: the black pen turns white so that it still shows
		colourFromMenu(Color.black, "allpages");
		for (int i = 0; i < 2; i++) {
			final int n = i;
			assertEquals(Color.black, App.edt(() -> App.domain().getPageAt(n).getBackgroundColour()));
		}
		assertEquals(2, App.edt(() -> App.domain().getCurrentPageNumber()));
		assertEquals("black", colourAt(screen(), 40, 40));
		assertEquals(Color.white, App.edt(() -> App.domain().getToolshandler().getPenColour()));
		App.edt(() -> form.insertPage());
		App.settle();
		assertEquals(Color.black, App.edt(() -> App.domain().getCurrentPage().getBackgroundColour()));
	}

	private void colourFromMenu(Color colour, String pagesKey) throws Exception
	{
		Thread chooser = App.when(w -> w instanceof ColourChooser, w -> {
			App.find(w, JColorChooser.class).setColor(colour);
			button(w, "OK").doClick();
		});
		Thread dialog = answerBackgroundDialog(pagesKey, null, true);
		JMenuItem item = menu("insertmenu", "backimport", "backcolorimport");
		App.edt(() -> item.doClick());
		chooser.join(5000);
		dialog.join(5000);
		App.settle();
	}

	@Test
	void aFileThatIsNoPictureOrACancelLeavesThePageAlone() throws Exception
	{
		File junk = dir.resolve("junk.png").toFile();
		Files.writeString(junk.toPath(), "this is not a picture");
		List<String> said = new ArrayList<String>();
		Thread chooser = App.chooseFile(junk);
		Thread message = App.when(w -> w instanceof JDialog && App.find(w, JOptionPane.class) != null, w -> {
			said.add(String.valueOf(App.find(w, JOptionPane.class).getMessage()));
			w.dispose();
		});
		JMenuItem item = menu("insertmenu", "backimport", "fromfileitem");
		App.edt(() -> item.doClick());
		chooser.join(5000);
		message.join(10000);
		assertEquals(List.of(res.getErrorString("Failedtoimportimage")), said);
		assertFalse(App.edt(() -> App.domain().getCurrentPage().hasBackgroundImage()));

		// the background dialog cancelled
		Thread cancelChooser = App.chooseFile(picture);
		Thread cancel = answerBackgroundDialog("currentpage", "tile", false);
		App.edt(() -> item.doClick());
		cancelChooser.join(5000);
		cancel.join(10000);
		App.settle();
		assertFalse(App.edt(() -> App.domain().getCurrentPage().hasBackgroundImage()));
		assertEquals("white", colourAt(screen(), 5, 5));
	}

	@Test
	void theGridFollowsItsOptionsAndThePageSizeIsKept() throws Exception
	{
		// Tools > Options, grid tab: 37 by 74 pixels turned into centimetres, red, on all pages
		Thread options = App.when(w -> w instanceof OptionDlg, w -> {
			JTabbedPane tabs = App.find(w, JTabbedPane.class);
			tabs.setSelectedIndex(tabs.indexOfTab(res.getString("griditem")));
			Container grid = (Container) tabs.getSelectedComponent();
			button(grid, "pixels").doClick();
			List<JTextField> fields = new ArrayList<JTextField>();
			all(grid, JTextField.class, fields);
			fields.get(0).setText("37");
			fields.get(1).setText("74");
			button(grid, "cm").doClick();
			App.find(grid, PenColourCombo.class).setColour(Color.red);
			App.find(grid, JCheckBox.class).setSelected(true);
			button(w, "OK").doClick();
		});
		App.edt(() -> menu("toolsmenu", "optionsitem").doClick());
		options.join(5000);
		double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		assertEquals(res.getString("cm"), App.edt(() -> App.domain().getGridUnit()));
		assertEquals(37 * 2.54 / dpi, App.edt(() -> App.domain().getGridWidth()), 0.001);
		assertEquals(74 * 2.54 / dpi, App.edt(() -> App.domain().getGridHeight()), 0.001);

		// choosing inches, then Cancel, leaves the grid in centimetres as it was
		Thread cancel = App.when(w -> w instanceof OptionDlg, w -> {
			JTabbedPane tabs = App.find(w, JTabbedPane.class);
			tabs.setSelectedIndex(tabs.indexOfTab(res.getString("griditem")));
			button((Container) tabs.getSelectedComponent(), "inches").doClick();
			button(w, "Cancel").doClick();
		});
		App.edt(() -> menu("toolsmenu", "optionsitem").doClick());
		cancel.join(5000);
		assertEquals(res.getString("cm"), App.edt(() -> App.domain().getGridUnit()));
		assertEquals(37 * 2.54 / dpi, App.edt(() -> App.domain().getGridWidth()), 0.001);

		// View > Grid draws it: lines every 37 pixels across and 74 down
		App.edt(() -> menu("viewmenu", "griditem").doClick());
		App.settle();
		assertTrue(App.edt(() -> App.domain().getCurrentPage().getViewGrid()));
		BufferedImage im = screen();
		assertLines(im, 37, 74);

		// all pages: a new page shows it too; View > Grid again hides it
		App.edt(() -> form.insertPage());
		App.settle();
		assertTrue(App.edt(() -> App.domain().getCurrentPage().getViewGrid()));
		assertLines(screen(), 37, 74);
		App.edt(() -> menu("viewmenu", "griditem").doClick());
		App.settle();
		assertFalse(App.edt(() -> App.domain().getCurrentPage().getViewGrid()));
		assertEquals(List.of(), reds(screen(), true, 20, 300));

		// Tools > Options, page size tab: 16:9
		String before = App.edt(() -> App.domain().getPageSize());
		try {
			Thread size = App.when(w -> w instanceof OptionDlg, w -> {
				JTabbedPane tabs = App.find(w, JTabbedPane.class);
				tabs.setSelectedIndex(tabs.indexOfTab(res.getString("pagesize")));
				JComboBox<?> sizes = App.find(tabs.getSelectedComponent(), JComboBox.class);
				sizes.setSelectedItem(res.getString("WIDESCREEN_PAGESIZE_16_9"));
				button(w, "OK").doClick();
			});
			App.edt(() -> menu("toolsmenu", "optionsitem").doClick());
			size.join(5000);
			assertEquals(DrawDomain.WIDESCREEN_PAGESIZE_16_9, App.edt(() -> App.domain().getPageSize()));
			// the dialog shows the kept size when opened again
			List<Object> shown = new ArrayList<Object>();
			Thread look = App.when(w -> w instanceof OptionDlg, w -> {
				JTabbedPane tabs = App.find(w, JTabbedPane.class);
				Component panel = tabs.getComponentAt(tabs.indexOfTab(res.getString("pagesize")));
				shown.add(App.find(panel, JComboBox.class).getSelectedItem());
				button(w, "Cancel").doClick();
			});
			App.edt(() -> menu("toolsmenu", "optionsitem").doClick());
			look.join(5000);
			assertEquals(List.of(res.getString("WIDESCREEN_PAGESIZE_16_9")), shown);
		} finally {
			App.edt(() -> App.domain().setPageSize(before));
		}
	}

	/** Red lines across the page every dx pixels and down it every dy pixels (give or take one). */
	private static void assertLines(BufferedImage im, int dx, int dy)
	{
		List<Integer> across = reds(im, true, 20, 4 * dx + dx / 2);
		List<Integer> down = reds(im, false, 20, 4 * dy + dy / 2);
		assertEquals(4, across.size(), across.toString());
		assertEquals(4, down.size(), down.toString());
		for (int i = 0; i < 4; i++) {
			assertEquals((i + 1) * dx, across.get(i), 1.0);
			assertEquals((i + 1) * dy, down.get(i), 1.0);
		}
	}

	/** Where the row (or column) at 'at' is red, up to 'length'. */
	private static List<Integer> reds(BufferedImage im, boolean row, int at, int length)
	{
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < length; i++)
			if ("red".equals(row ? colourAt(im, i, at) : colourAt(im, at, i)))
				found.add(i);
		return found;
	}
}
