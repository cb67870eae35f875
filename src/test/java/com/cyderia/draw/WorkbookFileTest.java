package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderia.draw.drawshape.CircleShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.SVGFillShape;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.fileIO.FastWorkBookFile;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Workbook files: new, save, open, save as, autosave, mail and quit, run from the main window. */
class WorkbookFileTest
{
	static Path dir;

	static MainForm form;

	static String systemTemp;

	@BeforeAll
	static void start() throws Exception
	{
		form = App.start();
		// The program takes any file under the system temp folder for a copy of its own (the mail
		// copy), so the test's workbooks live outside the temp folder it gives the program.
		dir = Files.createTempDirectory(Path.of(System.getProperty("user.home")), "workbooks");
		systemTemp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", Files.createDirectories(Path.of(System.getProperty("user.home"), "systemp")).toString());
	}

	@AfterAll
	static void cleanUp() throws Exception
	{
		freshWorkbook();
		System.setProperty("java.io.tmpdir", systemTemp);
		for (File f : dir.toFile().listFiles())
			f.delete();
		dir.toFile().delete();
	}

	/** Starts from a new, unchanged and unnamed workbook. */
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
			if (w instanceof InfiniteProgressDialog && w.isShowing())
				return false;
		return !App.domain().getBlockingIO();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 300 && !App.edt(() -> done.call()); i++)
			Thread.sleep(50);
		assertTrue(App.edt(() -> done.call()), "timed out");
	}

	/** Three pages: a rectangle and a text, a background picture, a circle. */
	private static void fillWorkbook() throws Exception
	{
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				picture.setRGB(x, y, x < 32 ? 0xffff0000 : 0xff0000ff);
		App.edt(() -> {
			DrawDomain d = App.domain();
			d.getCurrentPage().addPageElement(new RectangleShape(40, 50, 200, 100, 1, 1, Color.green, 3));
			TextObject text = new TextObject(60, 300, "Dialog", 24, 0, Color.black);
			text.replaceString("Hello");
			d.getCurrentPage().addPageElement(text);
			form.insertPage();
			form.applyBackgroundToCurrentPage(new PixelImage(picture));
			form.insertPage();
			d.getCurrentPage().addPageElement(new CircleShape(100, 100, 180, 160, 1, 1, Color.red, 2));
		});
		App.settle();
	}

	private static String kinds(int page) throws Exception
	{
		return App.edt(() -> {
			StringBuilder s = new StringBuilder();
			for (TuioPageElement e : App.domain().getPageAt(page).getLines())
				s.append(e.getClass().getSimpleName()).append(e instanceof TextObject ? ":" + ((TextObject) e).getString() : "").append(' ');
			return s.toString().trim();
		});
	}

	private static int pagesIn(File file) throws Exception
	{
		return App.edt(() -> {
			WorkBook book = new WorkBook(false);
			assertTrue(new FastWorkBookFile(file.getPath(), book).load());
			return book.numberOfPages();
		});
	}

	@Test
	void newWorkbookAsksToSaveChangesAndStartsEmpty() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		App.answerOption(JOptionPane.CANCEL_OPTION);
		App.edt(() -> form.mainMenu.newMenuItem.doClick());
		assertEquals(3, App.edt(() -> App.domain().numPages()));

		// closing the question with the window's close button is the same as Cancel
		App.when(w -> w instanceof JDialog && App.find(w, JOptionPane.class) != null,
				w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		assertFalse(App.edt(() -> form.promptToSaveChanges(form.newAction)));
		assertEquals(3, App.edt(() -> App.domain().numPages()));
		assertTrue(App.edt(() -> App.domain().queryChanges()));

		App.answerOption(JOptionPane.NO_OPTION);
		App.edt(() -> form.mainMenu.newMenuItem.doClick());
		App.settle();
		assertEquals(1, App.edt(() -> App.domain().numPages()));
		assertEquals("", kinds(0));
		assertFalse(App.edt(() -> App.domain().queryChanges()));
		assertNull(App.edt(() -> App.domain().getCurrentFileName()));
		assertTrue(App.edt(() -> form.getTitle()).endsWith(" - " + ResourceManager.getInstance().getString("default")));
	}

	@Test
	void savedPagesShapesTextAndBackgroundComeBackWhenOpened() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		File file = dir.resolve("lesson.tmb").toFile();

		// Save on an unnamed workbook asks for a name; ".tmb" is added to it
		App.chooseFile(dir.resolve("lesson").toFile());
		App.edt(() -> form.mainMenu.saveMenuItem.doClick());
		waitFor(() -> file.getPath().equals(App.domain().getCurrentFileName()) && idle());
		assertFalse(App.edt(() -> App.domain().queryChanges()));

		App.edt(() -> form.mainMenu.newMenuItem.doClick());
		App.settle();
		assertEquals(1, App.edt(() -> App.domain().numPages()));

		App.chooseFile(file);
		App.edt(() -> form.mainMenu.openMenuItem.doClick());
		waitFor(() -> file.getPath().equals(App.domain().getCurrentFileName()) && idle());
		assertEquals(3, App.edt(() -> App.domain().numPages()));
		assertEquals("RectangleShape TextObject:Hello", kinds(0));
		assertEquals("", kinds(1));
		assertEquals("CircleShape", kinds(2));
		BufferedImage back = App.edt(() -> {
			PageData p = App.domain().getPageAt(1);
			assertTrue(p.hasBackgroundImage());
			return ImageCacheManager.getInstance().getImage(p.hashCode(), false).getBufferedImage(64, 48, false);
		});
		assertEquals(0xffff0000, back.getRGB(5, 20));
		assertEquals(0xff0000ff, back.getRGB(50, 20));
		assertFalse(App.edt(() -> App.domain().getPageAt(0).hasBackgroundImage()));

		// Save on a named workbook writes in place, without a dialog
		App.edt(() -> App.domain().getPageAt(2).addPageElement(new RectangleShape(10, 10, 50, 50, 1, 1, Color.blue, 2)));
		App.edt(() -> form.mainMenu.saveMenuItem.doClick());
		waitFor(() -> !App.domain().queryChanges() && idle());
		App.edt(() -> form.mainMenu.newMenuItem.doClick());
		App.edt(() -> form.openRecentFile(file.getPath()));
		waitFor(() -> App.domain().numPages() == 3 && idle());
		assertEquals("CircleShape RectangleShape", kinds(2));

		// Save As writes a second file and names the workbook after it
		File copy = dir.resolve("copy.tmb").toFile();
		App.chooseFile(copy);
		App.edt(() -> form.mainMenu.saveAsMenuItem.doClick());
		waitFor(() -> copy.getPath().equals(App.domain().getCurrentFileName()) && idle());
		assertEquals(3, pagesIn(copy));
	}

	@Test
	void aGradientShapeKeepsItsTransparencyWhenSavedAndOpened() throws Exception
	{
		freshWorkbook();
		// a gradient from clear to blue, on a shape made half transparent
		SVGFillShape shape = new SVGFillShape(Color.black, 1, new int[] { 50, 250, 250, 50 }, new int[] { 50, 50, 200, 200 }, 4);
		App.edt(() -> {
			shape.setPaint(new LinearGradientPaint(new Point2D.Double(50, 0), new Point2D.Double(250, 0), new float[] { 0, 1 },
					new Color[] { new Color(0x00ffffff, true), Color.blue }));
			App.domain().getCurrentPage().addPageElement(shape);
			App.domain().getCurrentPage().setAlpha(shape, 50);
		});
		File file = dir.resolve("gradient.tmb").toFile();
		App.chooseFile(file);
		App.edt(() -> form.mainMenu.saveAsMenuItem.doClick());
		waitFor(() -> file.getPath().equals(App.domain().getCurrentFileName()) && idle());
		SVGFillShape back = App.edt(() -> {
			WorkBook book = new WorkBook(false);
			assertTrue(new FastWorkBookFile(file.getPath(), book).load());
			return (SVGFillShape) book.pageAt(0).getLines().get(0);
		});
		assertEquals(50, back.getAlpha());
		assertEquals(0, ((MultipleGradientPaint) back.getPaint()).getColors()[0].getAlpha());
	}

	@Test
	void autosaveWritesTheDefaultCopyOfAnUnnamedWorkbookAndKeepsItChanged() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		File autosave = new File(App.edt(() -> App.domain().getDefaultFileName()));
		autosave.delete();

		App.edt(() -> form.onTimer());
		waitFor(() -> autosave.exists() && idle());
		assertEquals(3, pagesIn(autosave));
		assertTrue(App.edt(() -> App.domain().queryChanges()));
		assertNull(App.edt(() -> App.domain().getCurrentFileName()));
		autosave.delete();

		// the first autosave comes after the period; a period of 0 stays off after a save or open
		int before = App.edt(() -> App.domain().getAutosave());
		try {
			App.edt(() -> form.setAutosave(5));
			assertTrue(App.edt(() -> form.timer.isRunning() && form.timer.getInitialDelay() == 300000 && form.timer.getDelay() == 300000));
			App.edt(() -> form.setAutosave(0));
			App.edt(() -> form.startAutosaveTimer());
			assertFalse(App.edt(() -> form.timer.isRunning()));
		} finally {
			App.edt(() -> form.setAutosave(before));
		}
	}

	@Test
	void cancelledDialogsAndBadFilesLeaveTheWorkbookUsable() throws Exception
	{
		freshWorkbook();
		fillWorkbook();

		// cancelled save: nothing written, still unnamed and changed
		App.chooseFile(null);
		App.edt(() -> form.mainMenu.saveAsMenuItem.doClick());
		App.settle();
		assertNull(App.edt(() -> App.domain().getCurrentFileName()));
		assertTrue(App.edt(() -> App.domain().queryChanges()));
		assertFalse(App.edt(() -> App.domain().getBlockingIO()));

		// New, "Yes" to saving, and a name in a folder that is not there: the save fails, the
		// message shows, and the pages are still there to save elsewhere
		Thread yes = App.answerOption(JOptionPane.YES_OPTION);
		App.chooseFile(dir.resolve("gone").resolve("lesson.tmb").toFile());
		App.edt(() -> form.mainMenu.newMenuItem.doClick());
		yes.join(5000);
		Thread failed = App.answerOption(JOptionPane.OK_OPTION);
		failed.join(20000);
		assertFalse(failed.isAlive(), "no failure message");
		waitFor(() -> idle());
		App.settle();
		assertEquals(3, App.edt(() -> App.domain().numPages()));
		assertTrue(App.edt(() -> App.domain().queryChanges()));

		// save a good file, then a cut-off copy and a file that is not a workbook
		File good = dir.resolve("good.tmb").toFile();
		App.chooseFile(good);
		App.edt(() -> form.mainMenu.saveAsMenuItem.doClick());
		waitFor(() -> good.getPath().equals(App.domain().getCurrentFileName()) && idle());
		File cut = dir.resolve("cut.tmb").toFile();
		Files.copy(good.toPath(), cut.toPath());
		try (RandomAccessFile f = new RandomAccessFile(cut, "rw")) {
			f.setLength(f.length() / 2);
		}
		File junk = dir.resolve("junk.tmb").toFile();
		Files.writeString(junk.toPath(), "this is not a workbook");

		// cancelled open: the workbook stays
		App.chooseFile(null);
		App.edt(() -> form.mainMenu.openMenuItem.doClick());
		App.settle();
		assertEquals(3, App.edt(() -> App.domain().numPages()));
		assertEquals(good.getPath(), App.edt(() -> App.domain().getCurrentFileName()));

		for (File bad : new File[] {cut, junk}) {
			Thread told = App.answerOption(JOptionPane.OK_OPTION);
			App.chooseFile(bad);
			App.edt(() -> form.mainMenu.openMenuItem.doClick());
			told.join(20000);
			assertFalse(told.isAlive(), "no failure message for " + bad);
			waitFor(() -> idle());
			App.settle();
			assertEquals(1, App.edt(() -> App.domain().numPages()), bad.getName());
			assertNull(App.edt(() -> App.domain().getCurrentFileName()));
			assertFalse(App.edt(() -> App.domain().getRecentFilenames().contains(bad.getPath())));
		}
	}

	@Test
	void mailHandsASavedCopyToTheMailProgram() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		File log = new File(System.getenv("HOME"), "desktop.log");
		log.delete();

		App.edt(() -> form.mainMenu.mailToMenuItem.doClick());
		waitFor(() -> log.exists() && idle());
		String line = Files.readString(log.toPath()).trim();
		assertTrue(line.startsWith("xdg-email "), line);
		String attached = line.substring(line.indexOf("--attach ") + 9);
		assertTrue(attached.endsWith(ResourceManager.getInstance().getString("default") + ".tmb"), attached);
		assertEquals(3, pagesIn(new File(attached)));
		// the mail copy neither names the workbook nor marks it saved
		assertNull(App.edt(() -> App.domain().getCurrentFileName()));
		assertTrue(App.edt(() -> App.domain().queryChanges()));
		new File(attached).delete();
	}

	@Test
	void quitRemovesTempFilesAndTheAutosaveCopyAndSavesSettings() throws Exception
	{
		freshWorkbook();
		fillWorkbook();
		int autosaveBefore = App.edt(() -> App.domain().getAutosave());
		File temp = new File(App.edt(() -> App.domain().getTempDirectory()));
		File swap = new File(ImageCacheManager.getInstance().getSwapFileDirName());
		File autosave = new File(App.edt(() -> App.domain().getDefaultFileName()));
		App.edt(() -> ImageCacheManager.getInstance().flush());
		assertTrue(swap.list().length > 0);
		App.edt(() -> form.setAutosave(7));
		App.edt(() -> form.onTimer());
		waitFor(() -> autosave.exists() && idle());

		// Exit with changes: cancelling the save prompt keeps the program and its temp files
		Thread asked = App.answerOption(JOptionPane.CANCEL_OPTION);
		App.edt(() -> {
			// without changes Exit would end the JVM
			if (!App.domain().queryChanges())
				throw new IllegalStateException("the autosave copy marked the workbook saved");
			form.mainMenu.exitMenuItem.doClick();
		});
		asked.join(5000);
		assertFalse(asked.isAlive());
		assertTrue(swap.list().length > 0);
		assertTrue(App.edt(() -> form.isShowing()));
		assertEquals(3, App.edt(() -> App.domain().numPages()));

		// what exitDraw does before the JVM ends
		try {
			App.edt(() -> {
				form.saveSettings();
				form.deleteAutosaveFile();
				form.deleteTempDirectory();
				ImageCacheManager.getInstance().removeSwapSpace();
			});
			Properties settings = new Properties();
			try (FileInputStream in = new FileInputStream(new File(form.getApplicationDataDirectory(), "CyderiaProps.txt"))) {
				settings.load(in);
			}
			assertEquals("7", settings.getProperty("autosave"));
			assertFalse(autosave.exists());
			assertFalse(temp.exists());
			assertFalse(swap.exists());
		} finally {
			App.edt(() -> form.setAutosave(autosaveBefore));
		}
	}
}
