package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Print, print preview and page setup. No printer is attached here, so the tests attach a
 * PostScript printer that writes into memory while they want one.
 */
class PrintTest
{
	static MainForm form;

	/** The printer offered to the program, or null for none. */
	static volatile PrintService printer;

	static ByteArrayOutputStream printed;

	@BeforeAll
	static void start() throws Exception
	{
		form = App.start();
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService()
			{
				return printer;
			}

			public PrintService[] getPrintServices()
			{
				return printer == null ? new PrintService[0] : new PrintService[] { printer };
			}

			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes)
			{
				return getPrintServices();
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes)
			{
				return new MultiDocPrintService[0];
			}
		});
	}

	@AfterAll
	static void cleanUp() throws Exception
	{
		printer = null;
		Printer.setPageFormat(null);
		App.edt(() -> {
			App.domain().setPrintAllPages(false);
			form.createNewWorkbook();
		});
	}

	private static void attachPrinter()
	{
		printed = new ByteArrayOutputStream();
		printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
				.getPrintService(printed);
	}

	/** Two pages: a red block, a blue disc. */
	private static void twoPages() throws Exception
	{
		waitFor(() -> !App.domain().getBlockingIO());
		App.edt(() -> {
			form.createNewWorkbook();
			DrawDomain d = App.domain();
			d.getCurrentPage().addPageElement(new FillRectangleShape(100, 100, 300, 200, 1, 1, Color.red, 2));
			form.insertPage();
			d.getCurrentPage().addPageElement(new FillCircleShape(500, 300, 200, 200, 1, 1, Color.blue, 2));
			d.goToPage(0);
		});
		App.settle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 300 && !App.edt(() -> done.call()); i++)
			Thread.sleep(50);
		assertTrue(App.edt(() -> done.call()), "timed out");
	}

	private static int pagesPrinted()
	{
		String ps = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
		return ps.contains("%%EOF") ? ps.split("%%Page: ").length - 1 : -1;
	}

	/** Presses the button with the text in the window that shows next. */
	private static void pressInNextDialog(String... texts)
	{
		App.when(w -> w instanceof javax.swing.JDialog && button(w, texts[texts.length - 1]) != null, w -> {
			for (String text : texts)
				button(w, text).doClick();
		});
	}

	private static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** How many pixels of the image are about the colour. */
	private static int count(BufferedImage img, Color colour)
	{
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) {
				Color c = new Color(img.getRGB(x, y));
				if (Math.abs(c.getRed() - colour.getRed()) < 60 && Math.abs(c.getGreen() - colour.getGreen()) < 60 && Math.abs(c.getBlue() - colour.getBlue()) < 60)
					n++;
			}
		return n;
	}

	@Test
	void printSendsEveryPageAndTheToolbarPrintTheCurrentOne() throws Exception
	{
		twoPages();
		attachPrinter();
		pressInNextDialog("Print");
		SwingUtilities.invokeLater(() -> form.mainMenu.printMenuItem.doClick());
		waitFor(() -> pagesPrinted() >= 0 && !App.domain().getBlockingIO());
		assertEquals(2, pagesPrinted());

		attachPrinter();
		App.edt(() -> App.domain().setPrintAllPages(false));
		SwingUtilities.invokeLater(() -> form.doDrawToolbarPrint());
		waitFor(() -> pagesPrinted() >= 0 && !App.domain().getBlockingIO());
		assertEquals(1, pagesPrinted());

		attachPrinter();
		App.edt(() -> App.domain().setPrintAllPages(true));
		SwingUtilities.invokeLater(() -> form.doDrawToolbarPrint());
		waitFor(() -> pagesPrinted() >= 0 && !App.domain().getBlockingIO());
		assertEquals(2, pagesPrinted());
	}

	@Test
	void withNoPrinterPrintSaysSoAndSendsNothing() throws Exception
	{
		twoPages();
		printer = null;
		List<Object> said = new ArrayList<Object>();
		App.when(w -> w instanceof javax.swing.JDialog && App.find(w, JOptionPane.class) != null, w -> {
			said.add(App.find(w, JOptionPane.class).getMessage());
			App.find(w, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
			w.dispose();
		});
		SwingUtilities.invokeLater(() -> form.mainMenu.printMenuItem.doClick());
		waitFor(() -> !said.isEmpty());
		assertTrue(String.valueOf(said.get(0)).contains("No print service"), String.valueOf(said.get(0)));
		App.settle();
		assertFalse(App.edt(() -> App.domain().getBlockingIO()));
		for (Window w : Window.getWindows())
			assertFalse(w instanceof CloseableProgressDialog && w.isShowing());
	}

	@Test
	void thePrintedPageIsThePageScaledToThePaperWithNameDateAndNumber() throws Exception
	{
		twoPages();
		PageFormat pf = new PageFormat();
		BufferedImage paper = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		App.edt(() -> {
			App.domain().setPrintPageNumbers(true);
			App.domain().setPrintDate(true);
			Graphics2D g = paper.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
			Printer.paintPage(g, pf, 0);
			g.dispose();
		});
		// the page drawn at the size of the screen, scaled to the imageable width
		Dimension screen = App.edt(() -> App.domain().getPageRenderer().screenDimension);
		Dimension display = App.edt(() -> App.domain().getPageRenderer().displayDimension);
		double scale = pf.getImageableWidth() / screen.width;
		assertTrue(screen.height * scale < pf.getImageableHeight() - 40);
		double fx = scale * screen.width / display.width, fy = scale * screen.height / display.height;
		int x0 = (int) pf.getImageableX(), y0 = (int) pf.getImageableY();
		// the red block, below the header line
		int w = (int) (200 * fx), h = (int) (100 * fy);
		int inRed = count(paper.getSubimage(x0 + (int) (150 * fx), y0 + 14 + (int) (150 * fy), w, h), Color.red);
		assertTrue(inRed > 0.9 * w * h, "red " + inRed);
		assertEquals(0, count(paper, Color.blue));
		// the date at the top right and "page 1 of 2" at the bottom, in black
		assertTrue(count(paper.getSubimage(x0 + (int) pf.getImageableWidth() - 60, y0, 60, 12), Color.black) > 10);
		int bottom = y0 + (int) pf.getImageableHeight();
		assertTrue(count(paper.getSubimage(x0 + (int) pf.getImageableWidth() / 2 - 30, bottom - 12, 60, 12), Color.black) > 10);
	}

	@Test
	void previewShowsThePagesAndMovesBetweenThem() throws Exception
	{
		twoPages();
		App.edt(() -> form.mainMenu.printPVMenuItem.doClick());
		PrintPreview preview = App.edt(() -> form.getPrintPreview());
		assertNotNull(preview);
		assertTrue(App.edt(() -> preview.isShowing()));
		Component view = App.edt(() -> ((BorderLayout) preview.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
		BufferedImage first = App.edt(() -> paint(view));
		assertTrue(count(first, Color.red) > 100);
		assertEquals(0, count(first, Color.blue));
		assertEquals(ResourceManager.getInstance().getString("page") + " 1 " + ResourceManager.getInstance().getString("of") + " 2",
				App.edt(() -> App.find(preview, JLabel.class).getText()));

		// forward shows the second page
		App.edt(() -> ((AbstractButton) App.find(preview, javax.swing.JToolBar.class).getComponent(1)).doClick());
		BufferedImage second = App.edt(() -> paint(view));
		assertTrue(count(second, Color.blue) > 100);
		assertEquals(0, count(second, Color.red));

		// closing the window ends the preview
		App.edt(() -> preview.dispatchEvent(new WindowEvent(preview, WindowEvent.WINDOW_CLOSING)));
		App.settle();
		assertNull(App.edt(() -> form.getPrintPreview()));
		assertFalse(App.edt(() -> preview.isShowing()));
	}

	private static BufferedImage paint(Component c)
	{
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		c.paint(g);
		g.dispose();
		return img;
	}

	@Test
	void pageSetupIsKeptInTheSettings() throws Exception
	{
		attachPrinter();
		Printer.setPageFormat(null);
		pressInNextDialog("Landscape", "OK");
		App.edt(() -> form.mainMenu.pageSetupMenuItem.doClick());
		assertEquals(PageFormat.LANDSCAPE, Printer.getPageFormat().getOrientation());

		App.edt(() -> form.saveSettings());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(App.edt(() -> App.domain().getPropsPath(form.getApplicationDataDirectory())))) {
			props.load(in);
		}
		assertEquals("13", props.getProperty("pageFormat"));
		assertEquals(String.valueOf(PageFormat.LANDSCAPE), props.getProperty("pf_orient"));

		// the next start reads it back
		Printer.setPageFormat(null);
		new AppState().loadAppState(props);
		assertEquals(PageFormat.LANDSCAPE, Printer.getPageFormat().getOrientation());
		assertEquals(props.getProperty("p_width"), String.valueOf(Printer.getPageFormat().getPaper().getWidth()));

		// a cancelled page setup keeps the format
		pressInNextDialog("Cancel");
		App.edt(() -> form.mainMenu.pageSetupMenuItem.doClick());
		assertEquals(PageFormat.LANDSCAPE, Printer.getPageFormat().getOrientation());
	}
}
