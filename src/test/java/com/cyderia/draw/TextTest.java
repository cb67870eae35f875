package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

/**
 * The text tool: a click on the page opens the text dialog, what is typed there lands on the page
 * as text objects in the chosen font, size, style and colour, and a click on existing text edits
 * it. Also the Font entry of the object menu.
 */
class TextTest
{
	private static long clock = System.currentTimeMillis();
	private static Color colour0;

	/** The text dialog's colour is the pen colour: it is put back for the classes that run after. */
	@BeforeAll
	static void keepPenColour() throws Exception
	{
		App.start();
		colour0 = App.edt(() -> {
			App.domain().getToolshandler().selectSolidPen();
			return App.domain().getToolshandler().getPenColour();
		});
	}

	@AfterAll
	static void restorePenColour() throws Exception
	{
		App.edt(() -> {
			App.domain().getToolshandler().selectSolidPen();
			App.domain().getToolshandler().setPenColour(colour0);
		});
	}

	@BeforeEach
	void newWorkbook() throws Exception
	{
		MainForm form = App.start();
		App.edt(() -> form.createNewWorkbook());
		App.settle();
	}

	/** A click on the page, sent later on the event thread since it may open a modal dialog. */
	private static void click(int x, int y, boolean right)
	{
		clock = Math.max(clock + 1000, System.currentTimeMillis());
		long t = clock;
		int mods = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		SwingUtilities.invokeLater(() -> {
			Page page = App.domain().getPageRenderer();
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, t, mods, x, y, 1, false, button));
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_RELEASED, t + 50, 0, x, y, 1, false, button));
		});
	}

	/** Waits for the text dialog to show and gives it back. */
	private static TextEditDlg dialog() throws Exception
	{
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof TextEditDlg && w.isShowing()) {
					App.settle();
					return (TextEditDlg) w;
				}
			Thread.sleep(50);
		}
		fail("the text dialog did not open");
		return null;
	}

	/** Types into the dialog's text area as the keyboard does. */
	private static void type(TextEditDlg dlg, String text)
	{
		dlg.textPane.replaceSelection(text);
	}

	/** Types the text at (200,200) with the text tool and presses OK. */
	private static void typeText(String text) throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		click(200, 200, false);
		TextEditDlg dlg = dialog();
		App.edt(() -> {
			type(dlg, text);
			dlg.okButton.doClick();
		});
		App.settle();
	}

	private static Vector<TuioPageElement> lines() throws Exception
	{
		return App.edt(() -> new Vector<TuioPageElement>(App.domain().getCurrentPage().getLines()));
	}

	/** The words on the page, in order, from the text groups on it. */
	private static Vector<TextObject> words() throws Exception
	{
		return App.edt(() -> {
			Vector<TextObject> all = new Vector<TextObject>();
			for (TuioPageElement e : App.domain().getCurrentPage().getLines())
				collect(e, all);
			return all;
		});
	}

	private static void collect(TuioPageElement e, Vector<TextObject> all)
	{
		if (e instanceof TextObject)
			all.add((TextObject) e);
		else if (e instanceof DrawingGroup)
			for (Object child : ((DrawingGroup) e).shapes)
				collect((TuioPageElement) child, all);
	}

	/** Types "Hello " plain and "world" bold at (200,200) with the text tool. */
	private static void typeHelloWorld() throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		click(200, 200, false);
		TextEditDlg dlg = dialog();
		App.edt(() -> {
			dlg.textPane.requestFocusInWindow();
			FontManager fm = ResourceManager.getInstance().getFontManager();
			fm.bold(false);
			fm.italic(false);
			fm.underline(false);
		});
		App.settle();
		App.edt(() -> {
			type(dlg, "Hello ");
			dlg.bold.doClick();
			type(dlg, "world");
			dlg.okButton.doClick();
		});
		App.settle();
	}

	@Test
	void typedTextLandsOnThePageAndClickingItEditsSizeAndColour() throws Exception
	{
		typeHelloWorld();
		Vector<TextObject> words = words();
		assertEquals(2, words.size());
		assertEquals("Hello", words.get(0).getString());
		assertEquals("world", words.get(1).getString());
		assertFalse(words.get(0).isBold());
		assertTrue(words.get(1).isBold());
		assertTrue(words.get(1).getXLocation() > words.get(0).getXLocation());
		assertEquals(words.get(0).getYLocation(), words.get(1).getYLocation());

		// a click on the text opens it again; all of it made 24 point and red
		click(210, 195, false);
		TextEditDlg dlg = dialog();
		assertEquals("Hello world", App.edt(() -> dlg.textPane.getText().trim()));
		App.edt(() -> {
			dlg.textPane.requestFocusInWindow();
			dlg.textPane.selectAll();
		});
		App.settle();
		App.edt(() -> {
			dlg.fontSizeCombo.setSelectedItem(24);
			dlg.colourCombo.setSelectedIndex(1);
			dlg.okButton.doClick();
		});
		App.settle();
		words = words();
		assertEquals(1, lines().size());
		assertEquals(2, words.size());
		for (TextObject word : words) {
			assertEquals(24, word.getFont().getSize());
			assertEquals(Color.red, word.getColour());
		}
		assertTrue(words.get(1).isBold());

		// undo and redo the edit, then edit the text again: it is still the one text on the page
		MainMenu menu = (MainMenu) App.start().getJMenuBar();
		App.edt(() -> menu.undoEditMenuItem.doClick());
		App.edt(() -> menu.redoEditMenuItem.doClick());
		App.settle();
		click(210, 195, false);
		TextEditDlg again = dialog();
		App.edt(() -> {
			again.textPane.setText("Goodbye world");
			again.okButton.doClick();
		});
		App.settle();
		assertEquals(1, lines().size());
		assertEquals("Goodbye", words().get(0).getString());
	}

	@Test
	void aTypedWebAddressBecomesTheTextsLink() throws Exception
	{
		typeText("see https://www.example.org");
		// the row holding the address links to it
		TuioPageElement row = ((DrawingGroup) lines().get(0)).shapes.get(0);
		assertTrue(row.usingLink());
		assertEquals("https://www.example.org", row.getLink());
	}

	@Test
	void fontEntryOfTheObjectMenuRestylesText() throws Exception
	{
		typeHelloWorld();
		App.edt(() -> App.domain().getToolshandler().selectSelectionTool());
		click(210, 195, true);
		App.settle();
		ShapePopupMenu menu = App.edt(() -> App.showing(ShapePopupMenu.class));
		assertNotNull(menu);
		String font = ResourceManager.getInstance().getString("font");
		SwingUtilities.invokeLater(() -> {
			for (Component c : menu.getComponents())
				if (c instanceof AbstractButton && font.equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
			menu.setVisible(false);
		});
		TextEditDlg dlg = dialog();
		App.edt(() -> {
			dlg.fontSizeCombo.setSelectedItem(30);
			dlg.italic.doClick();
			dlg.okButton.doClick();
		});
		App.settle();
		TextObject first = words().get(0);
		assertEquals(30, first.getFont().getSize());
		assertTrue((first.getFont().getStyle() & Font.ITALIC) != 0);
	}

	@Test
	void rightToLeftTextOpensAgainAndCancelLeavesItAsItWas() throws Exception
	{
		typeText("\u05e9\u05dc\u05d5\u05dd \u05e2\u05d5\u05dc\u05dd \u05d8\u05d5\u05d1");
		Vector<String> before = wordsAndPlaces();
		assertEquals(3, before.size());

		// a click on the Hebrew text opens it again; Cancel leaves the words where they were
		Rectangle r = App.edt(() -> lines().get(0).getBounds());
		click(r.x + r.width / 2, r.y + r.height / 2, false);
		TextEditDlg edit = dialog();
		assertTrue(App.edt(() -> edit.textPane.getText()).contains("\u05e9\u05dc\u05d5\u05dd"));
		App.edt(() -> edit.cancelButton.doClick());
		App.settle();
		assertEquals(before, wordsAndPlaces());
	}

	/** Each word on the page as text@x,y. */
	private static Vector<String> wordsAndPlaces() throws Exception
	{
		Vector<String> list = new Vector<String>();
		for (TextObject word : words())
			list.add(word.getString() + "@" + word.getXLocation() + "," + word.getYLocation());
		return list;
	}

	@Test
	void cancelAddsNothingAndClearingTheTextRemovesIt() throws Exception
	{
		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		click(300, 300, false);
		TextEditDlg dlg = dialog();
		App.edt(() -> {
			type(dlg, "never placed");
			dlg.cancelButton.doClick();
		});
		App.settle();
		assertTrue(lines().isEmpty());

		typeHelloWorld();
		assertEquals(1, lines().size());
		click(210, 195, false);
		TextEditDlg edit = dialog();
		App.edt(() -> {
			edit.textPane.setText("");
			edit.okButton.doClick();
		});
		App.settle();
		assertTrue(lines().isEmpty());
	}
}
