package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.input.TTSInputHandler;

/**
 * The literacy tools on a typed sentence: highlight words, the word wallet, text to speech.
 */
class LiteracyTest
{
	private static void click(int x, int y) throws Exception
	{
		App.edt(() -> {
			Page page = App.domain().getPageRenderer();
			long t = System.currentTimeMillis();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + 50, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		// presses closer than 300 ms apart count as one
		Thread.sleep(350);
		App.settle();
	}

	/** The toolbar button of the main window whose tooltip is the string of the key. */
	private static AbstractButton button(Component c, String tipKey)
	{
		if (c instanceof AbstractButton && ResourceManager.getInstance().getString(tipKey).equals(((AbstractButton) c).getToolTipText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				AbstractButton b = button(k, tipKey);
				if (b != null)
					return b;
			}
		return null;
	}

	private static void press(String tipKey) throws Exception
	{
		App.edt(() -> button(App.start(), tipKey).doClick());
		App.settle();
	}

	/**
	 * A new workbook with "The cat sat on the mat" typed with the text tool at (400, 400); gives
	 * the words in order.
	 */
	private static List<TextObject> typeSentence() throws Exception
	{
		MainForm form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.settle();
		press("TEXT_FONT");
		App.when(w -> w instanceof TextEditDlg, w -> {
			TextEditDlg d = (TextEditDlg) w;
			d.textPane.setText("The cat sat on the mat");
			d.okButton.doClick();
		});
		click(400, 400);
		return App.edt(() -> {
			DrawingGroup group = (DrawingGroup) App.domain().getCurrentPage().getLines().get(0);
			DrawingGroup sentence = (DrawingGroup) group.shapes.get(0);
			return Arrays.asList(sentence.shapes.toArray(new TextObject[0]));
		});
	}

	private static Point centre(TextObject word) throws Exception
	{
		return App.edt(() -> {
			Rectangle r = word.getBounds();
			return new Point(r.x + r.width / 2, r.y + r.height / 2);
		});
	}

	/** The pixels of the page image within the word's bounds that are yellow (the highlight). */
	private static int yellowPixels(TextObject word) throws Exception
	{
		return App.edt(() -> {
			Rectangle r = word.getBounds();
			int n = 0;
			for (int x = r.x; x < r.x + r.width; x++)
				for (int y = r.y; y < r.y + r.height; y++) {
					Color c = new Color(App.domain().getPageRenderer().onScreenImage.getRGB(x, y));
					if (c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 200)
						n++;
				}
			return n;
		});
	}

	@Test
	void highlightsTheTouchedWordAndTakesTheHighlightOffAgain() throws Exception
	{
		List<TextObject> words = typeSentence();
		press("WORD_SELECT");
		Point cat = centre(words.get(1));
		click(cat.x, cat.y);
		assertTrue(words.get(1).selected);
		assertFalse(words.get(0).selected || words.get(2).selected);
		// the highlight lies under the glyphs, in the tool's colour: translucent yellow on white
		assertTrue(yellowPixels(words.get(1)) > 100);
		assertEquals(0, yellowPixels(words.get(2)));

		// empty paper changes nothing; a second touch takes the highlight off
		click(200, 700);
		assertTrue(words.get(1).selected);
		click(cat.x, cat.y);
		assertFalse(words.get(1).selected);
		assertEquals(0, yellowPixels(words.get(1)));
	}

	/** Where the word is shown in the wallet's list, on the screen. */
	private static Point onScreen(WordWallet wallet, String word) throws Exception
	{
		JList<?> list = wallet.list;
		return App.edt(() -> {
			int index = Arrays.asList(wallet.getStoredWords()).indexOf(word);
			Rectangle r = list.getCellBounds(index, index);
			Point p = new Point(r.x + 10, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(p, list);
			return p;
		});
	}

	@Test
	void wordWalletTurnsAWordIntoABlankAndTheWordIsDraggedBack() throws Exception
	{
		List<TextObject> words = typeSentence();
		boolean hadCat = App.edt(() -> Arrays.asList(WordWallet.getInstance().getStoredWords()).contains("cat"));
		press("WORD_WALLET");
		WordWallet wallet = WordWallet.getInstance();
		JList<?> list = wallet.list;
		assertTrue(App.edt(() -> list.isShowing()));

		TextObject cat = words.get(1);
		Point at = centre(cat);
		click(at.x, at.y);
		assertTrue(cat.isDashed());
		assertTrue(App.edt(() -> Arrays.asList(wallet.getStoredWords()).contains("cat")));
		assertEquals("cat", App.edt(() -> wallet.getSelectedWord()));

		// drag the word from the wallet onto the blank, as the user does (the wallet stays on top
		// of the main window; with no window manager the test raises it)
		Point blank = centre(cat);
		App.edt(() -> SwingUtilities.getWindowAncestor(list).toFront());
		Thread.sleep(300);
		Point from = onScreen(wallet, "cat");
		Point to = App.edt(() -> {
			Point p = new Point(blank);
			SwingUtilities.convertPointToScreen(p, App.domain().getPageRenderer());
			return p;
		});
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(200);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		for (int i = 0; i < 5; i++)
			robot.mouseMove(to.x + i % 2, to.y);
		robot.delay(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 40 && App.edt(() -> cat.isDashed()); i++)
			Thread.sleep(100);
		App.settle();
		assertFalse(cat.isDashed());
		assertEquals("cat", cat.getString());

		// a blank touched while no word is chosen stays blank; with a word chosen it is filled
		TextObject mat = words.get(5);
		Point matAt = centre(mat);
		click(matAt.x, matAt.y);
		assertTrue(mat.isDashed());
		App.edt(() -> list.clearSelection());
		Point matBlank = centre(mat);
		click(matBlank.x, matBlank.y);
		assertTrue(mat.isDashed());
		App.edt(() -> SwingUtilities.getWindowAncestor(list).toFront());
		Thread.sleep(300);
		Point item = onScreen(wallet, "mat");
		robot.mouseMove(item.x, item.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		App.settle();
		click(matBlank.x, matBlank.y);
		assertFalse(mat.isDashed());
		assertEquals("mat", mat.getString());

		// Clear takes the chosen word out of the wallet; leaving the tool hides the wallet
		App.edt(() -> wallet.clearBtn.doClick());
		assertFalse(App.edt(() -> Arrays.asList(wallet.getStoredWords()).contains("mat")));
		// "cat" goes too, so the wallet kept in the settings is left as it was
		if (!hadCat)
			App.edt(() -> {
				list.setSelectedValue("cat", false);
				wallet.clearBtn.doClick();
			});
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
		App.settle();
		assertFalse(App.edt(() -> list.isShowing()));
	}

	private static boolean idle(Thread t)
	{
		return Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("getTask"));
	}

	@Test
	void speaksAWordOrTheSentenceAndWithoutASoundDeviceStaysQuiet() throws Exception
	{
		List<TextObject> words = typeSentence();
		Point cat = centre(words.get(1));
		press("WORD_TTS");
		assertTrue(App.edt(() -> App.domain().getPageRenderer().getPrimaryInputHandler()) instanceof TTSInputHandler);
		assertFalse(SpeechManager.getInstance().isSpeakingAll());
		click(cat.x, cat.y);
		press("SENTANCE_TTS");
		assertTrue(SpeechManager.getInstance().isSpeakingAll());
		click(cat.x, cat.y);

		// the speech thread took both requests and is back waiting for work: nothing hangs or
		// throws, and the page is as it was
		Thread speaker = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SpeechManager")).findFirst().orElse(null);
		assertNotNull(speaker);
		for (int i = 0; i < 100 && !idle(speaker); i++)
			Thread.sleep(100);
		assertTrue(idle(speaker), Arrays.toString(speaker.getStackTrace()));
		assertFalse(words.get(1).isDashed() || words.get(1).selected);
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
		App.settle();
	}
}
