package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.downloads.DirectoryTool;
import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.svg.SVGImporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lowagie.text.pdf.PdfReader;

/** Import and export of pages and workbooks, run from the File menu. */
class ImportExportTest
{
	static Path dir;

	static MainForm form;

	/** Where the shapes of fillWorkbook lie on the page. */
	static final Rectangle RED = new Rectangle(100, 100, 300, 200);

	static final Rectangle BLUE = new Rectangle(500, 300, 200, 200);

	@BeforeAll
	static void start() throws Exception
	{
		form = App.start();
		dir = Files.createTempDirectory(Path.of(System.getProperty("user.home")), "exports");
	}

	@AfterAll
	static void cleanUp() throws Exception
	{
		freshWorkbook();
	}

	private static void freshWorkbook() throws Exception
	{
		waitFor(() -> idle());
		App.edt(() -> form.createNewWorkbook());
		App.settle();
	}

	/** No file job runs: nothing blocks and no progress window shows. */
	private static boolean idle()
	{
		for (Window w : Window.getWindows())
			if ((w instanceof InfiniteProgressDialog || w instanceof CloseableProgressDialog) && w.isShowing())
				return false;
		return !App.domain().getBlockingIO();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 400 && !App.edt(() -> done.call()); i++)
			Thread.sleep(50);
		assertTrue(App.edt(() -> done.call()), "timed out");
	}

	/** Three pages: a red block and a text, a blue disc, a text. */
	private static void fillWorkbook() throws Exception
	{
		App.edt(() -> {
			DrawDomain d = App.domain();
			d.getCurrentPage().addPageElement(new FillRectangleShape(RED.x, RED.y, RED.width, RED.height, 1, 1, Color.red, 2));
			d.getCurrentPage().addPageElement(text("Hello"));
			form.insertPage();
			d.getCurrentPage().addPageElement(new FillCircleShape(BLUE.x, BLUE.y, BLUE.width, BLUE.height, 1, 1, Color.blue, 2));
			form.insertPage();
			d.getCurrentPage().addPageElement(text("Bye"));
			d.goToPage(0);
		});
		App.settle();
	}

	private static TextObject text(String s)
	{
		TextObject text = new TextObject(100, 500, "Dialog", 24, 0, Color.black);
		text.replaceString(s);
		return text;
	}

	/**
	 * Answers the next save chooser with the file and gives back the extensions it offered.
	 */
	private static List<String> chooseAndList(File file)
	{
		List<String> offered = new ArrayList<String>();
		App.when(w -> App.find(w, JFileChooser.class) != null, w -> {
			JFileChooser fc = App.find(w, JFileChooser.class);
			for (FileFilter f : fc.getChoosableFileFilters())
				offered.add(((FileNameExtensionFilter) f).getExtensions()[0]);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		return offered;
	}

	private static void click(javax.swing.JMenuItem item) throws Exception
	{
		SwingUtilities.invokeLater(() -> item.doClick());
	}

	/** Where a point of the page lies in an image of the whole page. */
	private static int[] at(BufferedImage img, int x, int y) throws Exception
	{
		Dimension d = App.edt(() -> App.domain().getPageRenderer().displayDimension);
		return new int[] { x * img.getWidth() / d.width, y * img.getHeight() / d.height };
	}

	/** The pixel at the middle of the area is about the colour, the page corner is white. */
	private static void showsShape(BufferedImage img, Rectangle area, Color colour) throws Exception
	{
		assertNotNull(img);
		int[] p = at(img, (int) area.getCenterX(), (int) area.getCenterY());
		Color c = new Color(img.getRGB(p[0], p[1]));
		assertTrue(Math.abs(c.getRed() - colour.getRed()) < 40 && Math.abs(c.getGreen() - colour.getGreen()) < 40
				&& Math.abs(c.getBlue() - colour.getBlue()) < 40, "colour " + c + " at " + p[0] + "," + p[1]);
		assertEquals(Color.white, new Color(img.getRGB(img.getWidth() - 5, 5)));
	}

	private static BufferedImage render(Slide slide, Dimension size)
	{
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		slide.draw(g);
		g.dispose();
		return img;
	}

	private static Document xml(java.io.InputStream in) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	private static String kinds(int page) throws Exception
	{
		return App.edt(() -> App.domain().getPageAt(page).getLines().stream().map(e -> e.getClass().getSimpleName()).sorted()
				.collect(Collectors.joining(" ")));
	}

	@Test
	void exportPageWritesTheCurrentPageInEveryOfferedFormat() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		List<String> formats = null;
		for (String ext : new String[] { "bmp", "tif", "png", "pdf", "html", "ppt", "svg", "iwb", "jpg" }) {
			File file = dir.resolve("page." + ext).toFile();
			List<String> offered = chooseAndList(file);
			click(form.mainMenu.exportPageMenuItem);
			waitFor(() -> file.isFile() && idle() && !dir.resolve("page").toFile().exists());
			Thread.sleep(300);
			formats = offered;
			switch (ext) {
			case "pdf":
				PdfReader pdf = new PdfReader(file.getPath());
				assertEquals(1, pdf.getNumberOfPages());
				assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));
				break;
			case "html":
				String html = Files.readString(file.toPath());
				assertTrue(html.contains("<img src=\"page.png\""), html);
				showsShape(ImageIO.read(dir.resolve("page.png").toFile()), RED, Color.red);
				break;
			case "ppt":
				try (FileInputStream in = new FileInputStream(file)) {
					SlideShow ppt = new SlideShow(in);
					assertEquals(1, ppt.getSlides().length);
					showsShape(render(ppt.getSlides()[0], ppt.getPageSize()), RED, Color.red);
				}
				break;
			case "svg":
				Document svg = xml(new FileInputStream(file));
				assertEquals("svg", svg.getDocumentElement().getLocalName());
				assertTrue(svg.getElementsByTagNameNS("*", "rect").getLength() + svg.getElementsByTagNameNS("*", "polygon").getLength()
						+ svg.getElementsByTagNameNS("*", "path").getLength() > 0);
				assertTrue(svg.getDocumentElement().getTextContent().contains("Hello"));
				break;
			case "iwb":
				try (ZipFile zip = new ZipFile(file)) {
					Document iwb = xml(zip.getInputStream(zip.getEntry("content.xml")));
					assertEquals(1, iwb.getElementsByTagNameNS("http://www.w3.org/2000/svg", "page").getLength());
					assertTrue(iwb.getDocumentElement().getTextContent().contains("Hello"));
				}
				break;
			default:
				showsShape(ImageIO.read(file), RED, Color.red);
			}
		}
		assertEquals(List.of("bmp", "tif", "png", "pdf", "html", "ppt", "svg", "iwb", "jpg"), formats);
	}

	@Test
	void exportWorkbookWritesEveryPageInEveryOfferedFormat() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		List<String> formats = null;
		for (String ext : new String[] { "bmp", "tif", "png", "pdf", "html", "ppt", "svg", "iwb", "jpg" }) {
			File file = dir.resolve("book." + ext).toFile();
			File folder = dir.resolve("book").toFile();
			boolean oneFile = "pdf ppt svg iwb".contains(ext);
			List<String> offered = chooseAndList(file);
			click(form.mainMenu.exportWorkBookMenuItem);
			waitFor(() -> idle() && (oneFile ? file.isFile() && !folder.exists() : folder.isDirectory()));
			Thread.sleep(300);
			formats = offered;
			switch (ext) {
			case "pdf":
				assertEquals(3, new PdfReader(file.getPath()).getNumberOfPages());
				break;
			case "ppt":
				try (FileInputStream in = new FileInputStream(file)) {
					SlideShow ppt = new SlideShow(in);
					assertEquals(3, ppt.getSlides().length);
					showsShape(render(ppt.getSlides()[0], ppt.getPageSize()), RED, Color.red);
					showsShape(render(ppt.getSlides()[1], ppt.getPageSize()), BLUE, Color.blue);
				}
				break;
			case "svg":
				// one drawing holding each page's shapes in a page of its own
				Document svg = xml(new FileInputStream(file));
				NodeList pages = svg.getElementsByTagNameNS("*", "page");
				assertEquals(3, pages.getLength());
				assertEquals("Hello", pages.item(0).getTextContent().trim());
				assertEquals("Bye", pages.item(2).getTextContent().trim());
				assertTrue(((Element) pages.item(0)).getElementsByTagNameNS("*", "polygon").getLength() >= 1);
				assertEquals(1, ((Element) pages.item(1)).getElementsByTagNameNS("*", "ellipse").getLength());
				break;
			case "iwb":
				try (ZipFile zip = new ZipFile(file)) {
					Document iwb = xml(zip.getInputStream(zip.getEntry("content.xml")));
					assertEquals(3, iwb.getElementsByTagNameNS("http://www.w3.org/2000/svg", "page").getLength());
				}
				break;
			default:
				String images = "html".equals(ext) ? "png" : ext;
				showsShape(ImageIO.read(new File(folder, "1." + images)), RED, Color.red);
				showsShape(ImageIO.read(new File(folder, "2." + images)), BLUE, Color.blue);
				assertTrue(new File(folder, "3." + images).isFile());
				if ("html".equals(ext))
					assertTrue(Files.readString(new File(folder, "book.html").toPath()).contains("<img src=\"3.png\""));
				DirectoryTool.deleteDirectory(folder);
			}
		}
		assertEquals(List.of("bmp", "tif", "png", "pdf", "html", "ppt", "svg", "iwb", "jpg"), formats);
	}

	@Test
	void svgExportPutsATurnedShapeAndADashedArrowWhereThePageShowsThem() throws Exception
	{
		freshWorkbook();
		// a rectangle turned a little about its middle, as its rotate handle does, and a dashed arrow
		FillRectangleShape rect = new FillRectangleShape(RED.x, RED.y, RED.width, RED.height, 1, 1, Color.red, 2);
		Rectangle turned = App.edt(() -> {
			PageData page = App.domain().getCurrentPage();
			page.addPageElement(rect);
			page.addPageElement(new ArrowLine(100, 450, 400, 50, 1, 1, Color.black, 2, 5));
			page.rotate(rect, AffineTransform.getRotateInstance(0.3, RED.getCenterX(), RED.getCenterY()), 0.3f);
			return rect.getBounds();
		});
		File file = dir.resolve("turned.svg").toFile();
		chooseAndList(file);
		click(form.mainMenu.exportPageMenuItem);
		waitFor(() -> file.isFile() && idle() && !dir.resolve("turned").toFile().exists());
		Thread.sleep(300);
		Document svg = xml(new FileInputStream(file));
		// each corner, with the exported turn applied and taken back to the page's size, lies
		// within the turned rectangle
		Dimension d = App.edt(() -> App.domain().getPageRenderer().displayDimension);
		double sx = Double.parseDouble(svg.getDocumentElement().getAttribute("width")) / d.width;
		double sy = Double.parseDouble(svg.getDocumentElement().getAttribute("height")) / d.height;
		Element polygon = (Element) svg.getElementsByTagNameNS("*", "polygon").item(0);
		AffineTransform back = AffineTransform.getScaleInstance(1 / sx, 1 / sy);
		back.rotate(Math.toRadians(Double.parseDouble(polygon.getAttribute("transform").replaceAll("rotate\\((.*)\\)", "$1"))));
		turned.grow(3, 3);
		for (String corner : polygon.getAttribute("points").trim().split("\\s+")) {
			String[] xy = corner.split(",");
			Point2D p = back.transform(new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), null);
			assertTrue(turned.contains(p), "corner " + p + " outside " + turned);
		}
		// the arrow is a line through points
		Element arrow = (Element) svg.getElementsByTagNameNS("*", "polyline").item(0);
		assertTrue(arrow.getAttribute("points").trim().split("\\s+").length >= 2, "arrow points " + arrow.getAttribute("points"));
	}

	@Test
	void importIwbAddsTheExportedPagesAndTheirObjects() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		// the first page also gets a pen stroke, and a picture inserted and dragged off the corner
		Page page = App.edt(() -> App.domain().getPageRenderer());
		App.edt(() -> App.find(form.getContentPane(), AbstractButton.class,
				b -> ResourceManager.getInstance().getString("POLY_LINE").equals(b.getToolTipText())).doClick());
		App.robotDrag(page, InputEvent.BUTTON1_DOWN_MASK, 450, 420, 700, 470);
		Rectangle stroke = App.edt(() -> App.domain().getCurrentPage().getLines().lastElement().getBounds());
		File png = dir.resolve("green.png").toFile();
		BufferedImage green = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = green.createGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 120, 80);
		ImageIO.write(green, "png", png);
		App.chooseFile(png);
		click(form.mainMenu.pictureFromFileMenuItem);
		waitFor(() -> App.domain().getCurrentPage().getLines().size() == 4);
		App.robotDrag(page, InputEvent.BUTTON1_DOWN_MASK, 60, 50, 560, 150);
		Rectangle picture = App.edt(() -> App.domain().getCurrentPage().getLines().lastElement().getBareBounds());
		File file = dir.resolve("lesson.iwb").toFile();
		chooseAndList(file);
		click(form.mainMenu.exportWorkBookMenuItem);
		waitFor(() -> idle() && file.isFile() && !dir.resolve("lesson").toFile().exists());

		freshWorkbook();
		App.chooseFile(file);
		click(form.mainMenu.iwbMenuItem);
		waitFor(() -> App.domain().numPages() == 4 && App.domain().getPageAt(1).getLines().size() == 4
				&& !App.domain().getPageAt(3).getLines().isEmpty());
		App.settle();
		// each object of a page comes back as one group, a picture as an image object, where it was
		assertEquals("", kinds(0));
		assertEquals("DrawingGroup DrawingGroup DrawingGroup ImageObject", kinds(1));
		assertEquals("DrawingGroup", kinds(2));
		assertEquals("DrawingGroup", kinds(3));
		near(RED, objectAt(1, RED).getBounds());
		near(BLUE, objectAt(2, BLUE).getBounds());
		// the stroke is an open line alone, with no fill shape
		near(stroke, objectAt(1, stroke).getBounds());
		assertEquals(1, ((DrawingGroup) objectAt(1, stroke)).getSize());
		PolyLine line = (PolyLine) ((DrawingGroup) objectAt(1, stroke)).getShapeAt(0);
		assertTrue(Math.abs(line.getXpoints()[0] - line.getXpoints()[line.getNpoints() - 1]) > 200);
		near(picture, objectAt(1, picture).getBareBounds());
		showsShape(App.edt(() -> page.onScreenImage), picture, Color.green);
		// and the thumbnails show the pages
		showsShape(thumbnail(1), picture, Color.green);
		showsShape(thumbnail(1), RED, Color.red);
		showsShape(thumbnail(2), BLUE, Color.blue);
	}

	/** The object of the page whose bounds hold the middle of the area. */
	private static TuioPageElement objectAt(int page, Rectangle area) throws Exception
	{
		return App.edt(() -> {
			for (TuioPageElement e : App.domain().getPageAt(page).getLines())
				if (e.getBounds().contains(area.getCenterX(), area.getCenterY()))
					return e;
			return null;
		});
	}

	private static BufferedImage thumbnail(int page) throws Exception
	{
		return App.edt(() -> App.domain().getPageAt(page).getThumbNail());
	}

	@Test
	void importPptAddsOnePageForEachSlide() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		File file = dir.resolve("slides.ppt").toFile();
		chooseAndList(file);
		click(form.mainMenu.exportWorkBookMenuItem);
		waitFor(() -> idle() && file.isFile());

		freshWorkbook();
		// offered under File > Import, beside the IWB import
		assertTrue(List.of(form.mainMenu.importMenu.getMenuComponents()).contains(form.mainMenu.pptMenuItem));
		App.chooseFile(file);
		click(form.mainMenu.pptMenuItem);
		waitFor(() -> App.domain().numPages() == 4);
		App.settle();
		// each slide is the background picture of a page added after the last
		assertFalse(App.edt(() -> App.domain().getPageAt(0).hasBackgroundImage()));
		showsShape(background(1), RED, Color.red);
		showsShape(background(2), BLUE, Color.blue);
		assertTrue(App.edt(() -> App.domain().getPageAt(3).hasBackgroundImage()));
	}

	@Test
	void exportAsksBeforeOverwritingAndACancelWritesNothing() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		File file = dir.resolve("again.png").toFile();
		Files.writeString(file.toPath(), "keep");

		// No to overwriting asks for another name; cancelling that writes nothing
		App.answerOption(JOptionPane.NO_OPTION);
		App.when(w -> App.find(w, JFileChooser.class) != null && App.find(w, JFileChooser.class).getSelectedFile().getName().isEmpty(), w -> {
			JFileChooser fc = App.find(w, JFileChooser.class);
			fc.setSelectedFile(file);
			fc.approveSelection();
			App.chooseFile(null);
		});
		click(form.mainMenu.exportPageMenuItem);
		Thread.sleep(1000);
		waitFor(() -> idle());
		assertEquals("keep", Files.readString(file.toPath()));

		// Yes overwrites it with the page
		App.answerOption(JOptionPane.YES_OPTION);
		App.chooseFile(file);
		click(form.mainMenu.exportPageMenuItem);
		waitFor(() -> idle() && ImageIO.read(file) != null);
		showsShape(ImageIO.read(file), RED, Color.red);

		// A cancelled workbook export writes no folder and leaves nothing blocked
		App.chooseFile(null);
		click(form.mainMenu.exportWorkBookMenuItem);
		Thread.sleep(1000);
		waitFor(() -> idle());
		assertArrayEquals(new String[] { "again.png" }, dir.toFile().list((d, n) -> n.startsWith("again")));
	}

	@Test
	void anUnreadableFileIsReportedAndAddsNoPage() throws Exception
	{
		freshWorkbook();
		for (String name : new String[] { "broken.iwb", "broken.ppt" }) {
			File file = dir.resolve(name).toFile();
			Files.writeString(file.toPath(), "not a " + name);
			List<String> message = new ArrayList<String>();
			App.when(w -> w instanceof javax.swing.JDialog && App.find(w, JOptionPane.class) != null, w -> {
				JOptionPane pane = App.find(w, JOptionPane.class);
				message.add(String.valueOf(pane.getMessage()));
				pane.setValue(JOptionPane.OK_OPTION);
				w.dispose();
			});
			App.chooseFile(file);
			click(name.endsWith("iwb") ? form.mainMenu.iwbMenuItem : form.mainMenu.pptMenuItem);
			waitFor(() -> !message.isEmpty());
			assertEquals(name.endsWith("iwb") ? ResourceManager.getInstance().getErrorString("workbookopenfailure") + " " + file.getPath()
					: ResourceManager.getInstance().getErrorString("Failedtoimportimage"), message.get(0));
			assertEquals(1, App.edt(() -> App.domain().numPages()));
		}
	}

	@Test
	void importEmfAddsOneGroupForEachFileWithTheShapesAndTextsWhereTheFileDrawsThem() throws Exception
	{
		freshWorkbook();
		// a file of shapes, a file of texts and a file of an image and a line, each with a header: a
		// frame of 100 mm on a device of 10 pixels a millimetre
		ByteBuffer[] files = { ByteBuffer.allocate(1024), ByteBuffer.allocate(1024), ByteBuffer.allocate(1024) };
		for (ByteBuffer emf : files)
			record(emf.order(ByteOrder.LITTLE_ENDIAN), 1, 0, 0, 1000, 1000, 0, 0, 10000, 10000, 0x464D4520, 0x10000, 0, 0, 2, 0, 0, 0,
					1000, 1000, 100, 100, 0, 0, 0, 100000, 100000);
		// a red brush made and selected as handle 1, then the light grey stock brush
		record(files[0], 39, 1, 0, 0x0000FF, 0);
		record(files[0], 37, 1);
		record(files[0], 37, 0x80000001);
		// a 16-bit polygon, a 16-bit polypolygon of two, a 32-bit polypolygon of one
		record(files[0], 86, 0, 0, 0, 0, 3, new short[] { -100, -100, 100, -100, 0, 100 });
		record(files[0], 91, 0, 0, 0, 0, 2, 6, 3, 3, new short[] { 20, 0, 120, 0, 70, 100, -120, -20, -20, -20, -70, -120 });
		record(files[0], 8, 0, 0, 0, 0, 1, 3, 3, -150, 100, -50, 100, -100, 150);
		// two strings of one poly text record, their characters after both text headers, at x -150
		// and 50; then a text centred on x 0
		record(files[1], 97, 0, 0, 0, 0, 1, 0, 0, 2, -150, 110, 4, 120, 0, 0, 0, 0, 0, 0, 50, 140, 5, 128, 0, 0, 0, 0, 0, 0, "Left",
				"Right");
		record(files[1], 22, 6);
		record(files[1], 84, 0, 0, 0, 0, 1, 0, 0, 0, -140, 3, 76, 0, 0, 0, 0, 0, 0, "Mid");
		// an underlined font selected for one text, then a plain font for a text with an accent
		for (int u = 1; u >= 0; u--) {
			record(files[1], 82, 1 + u, -20, 0, 0, 0, 400, u << 8, 0, "Dialog" + "\0".repeat(26));
			record(files[1], 37, 1 + u);
			record(files[1], 84, 0, 0, 0, 0, 1, 0, 0, 0, 260 - 60 * u, 4 + u, 76, 0, 0, 0, 0, 0, 0, u == 1 ? "Under" : "Caf\u00e9");
		}
		// a 2x2 red bitmap stretched to 100,100, then a line from -150,-150 to 150,-150 in a black pen
		record(files[2], 81, 0, 0, 0, 0, 100, 100, 0, 0, 2, 2, 80, 40, 120, 16, 0, 0xCC0020, 2, 2, 40, 2, 2, new short[] { 1, 24 }, 0, 16,
				0, 0, 0, 0, 0xFF0000, 0xFF00, 0xFF0000, 0xFF00);
		record(files[2], 38, 1, 0, 3, 0, 0);
		record(files[2], 37, 1);
		record(files[2], 27, -150, -150);
		record(files[2], 54, 150, -150);
		List<DrawingGroup> groups = new ArrayList<DrawingGroup>();
		for (int f = 0; f < files.length; f++) {
			record(files[f], 14, 0, 16, 20);
			File file = dir.resolve(f + ".emf").toFile();
			Files.write(file.toPath(), Arrays.copyOf(files[f].array(), files[f].position()));
			App.edt(() -> SVGImporter.getInstance().importSVG(file.getPath(), new java.awt.Point(300, 250)));
			App.settle();
			// each import adds one group to the page
			assertEquals(f + 1, App.edt(() -> App.domain().getCurrentPage().getLines().size()));
			groups.add(App.edt(() -> (DrawingGroup) App.domain().getCurrentPage().getLines().lastElement()));
		}

		// the corners as written, each shape closed on its first, up to one scale and shift, in grey
		DrawingGroup shapes = groups.get(0);
		int[][] corners = { { -100, -100 }, { 100, -100 }, { 0, 100 }, { -100, -100 }, { 20, 0 }, { 120, 0 }, { 70, 100 }, { 20, 0 },
				{ -120, -20 }, { -20, -20 }, { -70, -120 }, { -120, -20 }, { -150, 100 }, { -50, 100 }, { -100, 150 }, { -150, 100 } };
		assertEquals(4, shapes.getSize());
		PolyLine first = (PolyLine) shapes.getShapeAt(0);
		int x0 = first.getXpoints()[0], y0 = first.getYpoints()[0];
		double kx = (first.getXpoints()[1] - x0) / 200.0, ky = (first.getYpoints()[2] - y0) / 200.0;
		assertTrue(kx > 0.5 && ky > 0.5, "scale " + kx + " " + ky);
		for (int i = 0; i < corners.length; i++) {
			PolyLine p = (PolyLine) shapes.getShapeAt(i / 4);
			assertEquals(Color.lightGray, p.getColour());
			assertEquals(4, p.getNpoints());
			assertEquals(corners[i][0] + 100, (p.getXpoints()[i % 4] - x0) / kx, 3, "x of corner " + i);
			assertEquals(corners[i][1] + 100, (p.getYpoints()[i % 4] - y0) / ky, 3, "y of corner " + i);
		}

		// both strings of the poly text, and the centred text's middle at x 0; only the text in the
		// underlined font underlined
		DrawingGroup texts = groups.get(1);
		assertEquals(List.of("Left", "Right", "Mid", "Under", "Caf\u00e9"),
				App.edt(() -> IntStream.range(0, texts.getSize()).mapToObj(i -> ((TextObject) texts.getShapeAt(i)).getString()).toList()));
		assertEquals(List.of(false, false, false, true, false),
				App.edt(() -> IntStream.range(0, texts.getSize()).mapToObj(i -> ((TextObject) texts.getShapeAt(i)).isUnderline()).toList()));
		Rectangle left = App.edt(() -> texts.getShapeAt(0).getBounds()), right = App.edt(() -> texts.getShapeAt(1).getBounds());
		double k = (right.x - left.x) / 200.0;
		assertEquals(left.x + 150 * k, App.edt(() -> texts.getShapeAt(2).getBounds().getCenterX()), 4);

		// the image kept, at its place scaled as the line is
		DrawingGroup picture = groups.get(2);
		assertEquals(2, picture.getSize());
		Rectangle image = App.edt(() -> picture.getShapeAt(0).getBounds()), line = App.edt(() -> picture.getShapeAt(1).getBounds());
		double kl = (line.width - 6) / 300.0;
		assertEquals(line.getCenterX() + 101 * kl, image.getCenterX(), 3);
		assertEquals(line.getCenterY() + 251 * kl, image.getCenterY(), 3);
	}

	/** Puts an EMF record of the type and its size, then the ints, 16-bit values and strings, to a 4-byte end. */
	private static void record(ByteBuffer emf, int type, Object... fields)
	{
		int start = emf.position();
		emf.putInt(type).putInt(0);
		for (Object f : fields)
			if (f instanceof short[] words)
				for (short w : words)
					emf.putShort(w);
			else if (f instanceof String text)
				for (char c : text.toCharArray())
					emf.putChar(c);
			else
				emf.putInt((Integer) f);
		while (emf.position() % 4 != 0)
			emf.put((byte) 0);
		emf.putInt(start + 4, emf.position() - start);
	}

	private static BufferedImage background(int page) throws Exception
	{
		return App.edt(() -> {
			Dimension d = App.domain().getPageRenderer().displayDimension;
			return App.domain().getPageAt(page).getBackground(d.width, d.height).getBufferedImage(d.width, d.height, false);
		});
	}

	private static void near(Rectangle expected, Rectangle got)
	{
		assertTrue(Math.abs(expected.x - got.x) < 15 && Math.abs(expected.y - got.y) < 15 && Math.abs(expected.width - got.width) < 25
				&& Math.abs(expected.height - got.height) < 25, "bounds " + got);
	}
}
