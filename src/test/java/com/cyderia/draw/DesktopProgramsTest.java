package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.cyderia.draw.appcontrol.AddAppDlg;
import com.cyderia.draw.appcontrol.ControledAppsPanel;
import com.cyderia.draw.appcontrol.EditAppDlg;
import com.cyderia.draw.appcontrol.KeystrokeTextField;
import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.FullScreenToolBar;

/**
 * Programs of the desktop started from Draw: the on-screen keyboard, the custom toolbar, programs
 * driven from the annotation bar; and the arrangement of the toolbars. The stand-in programs in
 * src/test/bin record in $HOME/desktop.log what they got.
 */
class DesktopProgramsTest
{
	private static final Path LOG = Paths.get(System.getProperty("user.home"), "desktop.log");

	private static String log() throws Exception
	{
		return Files.exists(LOG) ? new String(Files.readAllBytes(LOG)) : "";
	}

	/** What was added to the log after it had the given length. */
	private static String logSince(int length) throws Exception
	{
		return log().substring(length);
	}

	private static String str(String key)
	{
		return ResourceManager.getInstance().getString(key);
	}

	private static <T> List<T> all(Component c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				found.addAll(all(k, type));
		return found;
	}

	/** The button whose text or tooltip is the text. */
	private static AbstractButton button(Component c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
				return b;
		return null;
	}

	/** Opens Tools > Options on the tab, lets the step fill it in, then presses OK. */
	private static void options(String tabKey, Consumer<Window> step) throws Exception
	{
		MainForm form = App.start();
		App.when(w -> w instanceof OptionDlg, w -> {
			JTabbedPane tp = App.find(w, JTabbedPane.class);
			tp.setSelectedIndex(tp.indexOfTab(str(tabKey)));
			step.accept(w);
			button(w, str("OK")).doClick();
		});
		App.edt(() -> form.doOptions());
		App.settle();
	}

	private static List<ProcessHandle> running(String command)
	{
		List<ProcessHandle> found = new ArrayList<ProcessHandle>();
		ProcessHandle.current().descendants().filter(p -> p.isAlive() && p.info().commandLine().orElse("").contains(command)).forEach(found::add);
		return found;
	}

	/** A program of the user's own in ~/.local/bin, a folder whose name has a dot; a copy of the xdg-open stand-in. */
	private static File userProgram() throws Exception
	{
		Path program = Paths.get(System.getProperty("user.home"), ".local", "bin", "lesson-timer");
		Files.createDirectories(program.getParent());
		Files.copy(Paths.get("src/test/bin/xdg-open"), program, StandardCopyOption.REPLACE_EXISTING);
		program.toFile().setExecutable(true);
		return program.toFile();
	}

	/** Presses "Back to Draw" on the annotation bar. */
	private static void backFromAnnotation(MainForm form) throws Exception
	{
		AnnotDlg bar = App.edt(() -> form.getAnnotationToolbar());
		App.edt(() -> button(bar.getContainer(), str("backtodrawtt")).doClick());
		App.settle();
		assertFalse(App.domain().annotating());
		assertTrue(App.edt(() -> form.isShowing() && form.getX() >= 0 && form.getX() < 100));
	}

	@Test
	void onScreenKeyboardSetInTheOptionsStartsOnceAndEndsWithTheTextTool() throws Exception
	{
		MainForm form = App.start();
		String before = App.domain().getVirtualKeyboardPath();
		int mark = log().length();
		options("virtual_keyboardtt", w -> App.find(App.find(w, JTabbedPane.class).getSelectedComponent(), JTextField.class).setText("onscreen-keyboard -compact"));
		assertEquals("onscreen-keyboard -compact", App.domain().getVirtualKeyboardPath());

		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		App.settle();
		AbstractButton keyboard = App.edt(() -> button(form, str("virtual_keyboardtt")));
		App.edt(() -> keyboard.doClick());
		App.edt(() -> keyboard.doClick());
		for (int i = 0; i < 50 && !logSince(mark).contains("onscreen-keyboard"); i++)
			Thread.sleep(100);
		assertEquals("onscreen-keyboard -compact\n", logSince(mark));
		assertEquals(1, running("sleep 120").size());

		// leaving the text tool ends the keyboard
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
		App.settle();
		for (int i = 0; i < 50 && !running("sleep 120").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(running("sleep 120").isEmpty());

		// a keyboard program that is not there starts nothing and shows the no-keyboard notice
		App.edt(() -> App.domain().setVirtualKeyboardPath("no-such-keyboard"));
		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		AtomicBoolean notice = new AtomicBoolean();
		App.when(w -> w instanceof DlgNoVK, w -> {
			notice.set(true);
			w.dispose();
		});
		App.edt(() -> button(form, str("virtual_keyboardtt")).doClick());
		App.settle();
		assertTrue(notice.get());
		assertTrue(running("keyboard").isEmpty());
		assertTrue(App.edt(() -> form.isShowing()));
		App.edt(() -> App.domain().setVirtualKeyboardPath(before));
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
	}

	@Test
	void customToolbarLinkAddedInTheOptionsOpensFromTheToolbar() throws Exception
	{
		MainForm form = App.start();
		String link = "https://example.org/lesson";
		App.when(w -> w instanceof DlgCustomToolbarAdd, w -> {
			DlgCustomToolbarAdd add = (DlgCustomToolbarAdd) w;
			add.filePathTf.setText(link);
			add.okBtn.doClick();
		});
		options("customtoolbaritem", w -> App.find(w, CustomToolbarPanel.class).addBtn.doClick());

		// View > Custom toolbar
		App.edt(() -> {
			if (form.mainMenu.customToolbarMenuItem.isSelected())
				form.mainMenu.customToolbarMenuItem.doClick();
			form.mainMenu.customToolbarMenuItem.doClick();
		});
		App.settle();
		assertTrue(App.edt(() -> form.getCustomToolbar().isShowing()));
		AbstractButton linkButton = App.edt(() -> button(form.getCustomToolbar(), link));
		assertNotNull(linkButton);

		int mark = log().length();
		App.edt(() -> linkButton.doClick());
		for (int i = 0; i < 50 && !logSince(mark).contains(link); i++)
			Thread.sleep(100);
		assertEquals("xdg-open " + link + "\n", logSince(mark));
		// the user then annotates over the page that opened
		App.settle();
		assertTrue(App.domain().annotating());
		backFromAnnotation(form);
	}

	@Test
	void customToolbarProgramBrowsedInAFolderWithADotRunsFromTheToolbar() throws Exception
	{
		MainForm form = App.start();
		File program = userProgram();
		AtomicReference<Icon> icon = new AtomicReference<Icon>();
		App.when(w -> w instanceof DlgCustomToolbarAdd, w -> {
			DlgCustomToolbarAdd add = (DlgCustomToolbarAdd) w;
			try {
				App.chooseFile(program);
				button(add, str("filesearchtt")).doClick();
				icon.set(add.imageWell.getIcon());
			} finally {
				add.okBtn.doClick();
			}
		});
		options("customtoolbaritem", w -> App.find(w, CustomToolbarPanel.class).addBtn.doClick());
		// browsing filled in the program's own icon in place of the search icon
		assertNotNull(icon.get());
		assertNotSame(ResourceManager.getInstance().getIcon("filesearch.png"), icon.get());

		App.edt(() -> {
			if (!form.mainMenu.customToolbarMenuItem.isSelected())
				form.mainMenu.customToolbarMenuItem.doClick();
		});
		App.settle();
		AbstractButton programButton = App.edt(() -> button(form.getCustomToolbar(), program.getPath()));
		int mark = log().length();
		App.edt(() -> programButton.doClick());
		for (int i = 0; i < 50 && !logSince(mark).contains("lesson-timer"); i++)
			Thread.sleep(100);
		// the program itself ran, rather than being handed to the desktop's opener
		assertEquals("lesson-timer \n", logSince(mark));
		App.settle();
		backFromAnnotation(form);
	}

	@Test
	void applicationBrowsedInAFolderWithADotGetsTheProgramsName() throws Exception
	{
		File program = userProgram();
		AtomicReference<String> name = new AtomicReference<String>();
		App.when(w -> w instanceof AddAppDlg, w -> {
			try {
				App.chooseFile(program);
				button(w, str("filesearchtt")).doClick();
				name.set(all(w, JTextField.class).get(1).getText());
			} finally {
				button(w, str("Cancel")).doClick();
			}
		});
		options("appcontrolitem", w -> button(App.find(w, ControledAppsPanel.class), str("add")).doClick());
		assertEquals("lesson-timer", name.get());
	}

	@Test
	void applicationSetUpInTheOptionsIsLaunchedFromTheAnnotationBarAndGetsItsKeystroke() throws Exception
	{
		MainForm form = App.start();
		String program = new File("src/test/bin/keysink").getAbsolutePath();
		// Add: the program and its short name; Edit: a keystroke button for the Right key
		App.when(w -> w instanceof AddAppDlg, w -> {
			List<JTextField> fields = all(w, JTextField.class);
			fields.get(0).setText(program);
			fields.get(1).setText("Key sink");
			button(w, str("OK")).doClick();
		});
		AtomicReference<String> toggle = new AtomicReference<String>();
		App.when(w -> w instanceof EditAppDlg, w -> {
			KeystrokeTextField keys = App.find(w, KeystrokeTextField.class);
			try {
				keys.dispatchEvent(new KeyEvent(keys, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
				button(w, str("add")).doClick();
				// and one for Ctrl+Home
				keys.dispatchEvent(new KeyEvent(keys, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
				button(w, str("add")).doClick();
				// A then "/" as the last key shows "A / "; Add lists it as "A/", then it is removed
				keys.dispatchEvent(new KeyEvent(keys, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
				keys.dispatchEvent(new KeyEvent(keys, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SLASH, '/'));
				button(w, str("add")).doClick();
				JList<?> list = App.find(w, JList.class);
				list.setSelectedIndex(list.getModel().getSize() - 1);
				toggle.set(String.valueOf(((Object[]) list.getSelectedValue())[0]));
				button(w, str("remove")).doClick();
			} finally {
				button(w, str("OK")).doClick();
			}
		});
		options("appcontrolitem", w -> {
			ControledAppsPanel apps = App.find(w, ControledAppsPanel.class);
			button(apps, str("add")).doClick();
			JList<?> list = App.find(apps, JList.class);
			list.setSelectedIndex(list.getModel().getSize() - 1);
			button(apps, str("editmenu")).doClick();
		});
		assertEquals("A/", toggle.get());

		// Tools > Annotation, then the application menu of the bar
		App.edt(() -> form.mainMenu.annToolMenuItem.doClick());
		App.settle();
		AnnotDlg bar = App.edt(() -> form.getAnnotationToolbar());
		assertTrue(App.edt(() -> bar.isVisible()));
		App.edt(() -> {
			for (AbstractButton b : all(bar.getContainer(), AbstractButton.class))
				if (b.getIcon() == ResourceManager.getInstance().getIcon("appmenu.png"))
					b.doClick();
		});
		App.settle();
		List<JMenuItem> items = App.edt(() -> {
			List<JMenuItem> showing = new ArrayList<JMenuItem>();
			for (Window w : Window.getWindows())
				for (JMenuItem m : all(w, JMenuItem.class))
					if (m.isShowing())
						showing.add(m);
			return showing;
		});
		JMenuItem sink = items.stream().filter(m -> m.getText().equals("Key sink")).findFirst().get();
		// a program whose file is not there is listed but cannot be chosen
		JMenuItem writer = items.stream().filter(m -> m.getText().equals("OpenOffice Writer")).findFirst().orElse(null);
		if (writer != null)
			assertEquals(new File("/usr/bin/oowriter").exists(), writer.isEnabled());

		int mark = log().length();
		App.edt(() -> sink.doClick());
		for (int i = 0; i < 150 && !logSince(mark).contains("keysink started"); i++)
			Thread.sleep(100);
		assertTrue(logSince(mark).contains("keysink started"));
		Thread.sleep(1000);
		AbstractButton right = App.edt(() -> all(bar.getContainer(), AbstractButton.class).stream().filter(b -> "Right ".equals(b.getActionCommand()) && b.isShowing()).findFirst().get());
		App.edt(() -> right.doClick());
		for (int i = 0; i < 50 && !logSince(mark).contains("keysink key"); i++)
			Thread.sleep(100);
		assertTrue(logSince(mark).contains("keysink key Right\n"), logSince(mark));

		// the Ctrl+Home button presses Home and types nothing more before the next button's Right
		int home = log().length();
		AbstractButton ctrlHome = App.edt(() -> all(bar.getContainer(), AbstractButton.class).stream().filter(b -> "Ctrl+Home ".equals(b.getActionCommand()) && b.isShowing()).findFirst().get());
		App.edt(() -> ctrlHome.doClick());
		App.edt(() -> right.doClick());
		for (int i = 0; i < 50 && !logSince(home).contains("keysink key Right"); i++)
			Thread.sleep(100);
		assertTrue(logSince(home).contains("keysink key Home\n"), logSince(home));
		assertFalse(logSince(home).contains("keysink key Space"), logSince(home));

		running("KeySink").forEach(ProcessHandle::destroy);
		backFromAnnotation(form);
	}

	@Test
	void toolbarsHideAndShowFoldAndShrinkAndThePageSorterDocksOnEitherSide() throws Exception
	{
		MainForm form = App.start();
		Page page = App.domain().getPageRenderer();
		PageSorter sorter = App.domain().getPageSorter();
		int height = App.edt(() -> page.getHeight());

		// View > Toolbars: action bar, drawing bar and standard bar off, then on again
		App.edt(() -> {
			form.mainMenu.toolbarViewMenuItem.doClick();
			form.mainMenu.shapesbarViewMenuItem.doClick();
			form.mainMenu.wordbarViewMenuItem.doClick();
		});
		App.settle();
		assertFalse(App.edt(() -> form.toolbar.isShowing() || form.shapesbar.isShowing() || form.wordbar.isShowing()));
		assertFalse(App.domain().getToolbarStateFlag("ACTIONBAR_TOOLBAR") || App.domain().getToolbarStateFlag("DRAWING_TOOLBAR"));
		assertTrue(App.edt(() -> page.getHeight()) > height);
		App.edt(() -> {
			form.mainMenu.toolbarViewMenuItem.doClick();
			form.mainMenu.shapesbarViewMenuItem.doClick();
			form.mainMenu.wordbarViewMenuItem.doClick();
		});
		App.settle();
		assertTrue(App.edt(() -> form.toolbar.isShowing() && form.shapesbar.isShowing() && form.wordbar.isShowing()));
		assertTrue(App.domain().getToolbarStateFlag("ACTIONBAR_TOOLBAR") && App.domain().getToolbarStateFlag("DRAWING_TOOLBAR"));
		assertEquals(height, (int) App.edt(() -> page.getHeight()));

		// the page sorter's dock button moves it to the other side and back
		String side = App.domain().getDockPosition();
		AbstractButton dock = App.edt(() -> {
			List<AbstractButton> buttons = all(sorter, AbstractButton.class);
			return buttons.get(buttons.size() - 1);
		});
		App.edt(() -> dock.doClick());
		App.settle();
		assertNotEquals(side, App.domain().getDockPosition());
		assertEquals(App.domain().getDockPosition().equals("West"), App.edt(() -> sorter.getX() < page.getX()));
		App.edt(() -> dock.doClick());
		App.settle();
		assertEquals(side, App.domain().getDockPosition());
		assertEquals(side.equals("West"), App.edt(() -> sorter.getX() < page.getX()));

		// full screen: the arrow folds the tools of the floating toolbar and unfolds them
		App.edt(() -> form.mainMenu.fullViewMenuItem.doClick());
		App.settle();
		FullScreenToolBar floating = App.edt(() -> ResourceManager.getInstance().getFullScreen().getFullScreenToolBar());
		JLabel arrow = App.edt(() -> all(floating, JLabel.class).stream().filter(l -> {
			for (MouseListener m : l.getMouseListeners())
				if (m.getClass().getName().startsWith(FullScreenToolBar.class.getName()))
					return true;
			return false;
		}).findFirst().get());
		int width = App.edt(() -> floating.getWidth());
		App.edt(() -> {
			for (MouseListener m : arrow.getMouseListeners())
				m.mouseClicked(new MouseEvent(arrow, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
		});
		App.settle();
		assertTrue(App.edt(() -> floating.getWidth()) < width);
		App.edt(() -> {
			for (MouseListener m : arrow.getMouseListeners())
				m.mouseClicked(new MouseEvent(arrow, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
		});
		App.settle();
		assertEquals(width, (int) App.edt(() -> floating.getWidth()));
		AbstractButton back = App.edt(() -> button(floating, str("drawtt")));
		App.edt(() -> back.doClick());
		App.settle();

		// View > Toolbar options > shrink: the next full screen shows only the fixed buttons
		App.edt(() -> form.mainMenu.fullScreenMinimiseMenuItem.doClick());
		assertTrue(App.domain().getShrinkFullScreenToolbar());
		App.edt(() -> form.mainMenu.fullViewMenuItem.doClick());
		App.settle();
		assertTrue(App.edt(() -> floating.isShowing() && !arrow.isShowing() && back.isShowing()));
		App.edt(() -> back.doClick());
		App.settle();
		App.edt(() -> form.mainMenu.fullScreenMinimiseMenuItem.doClick());
		assertFalse(App.domain().getShrinkFullScreenToolbar());
		assertFalse(App.domain().inFullScreen());
		assertTrue(App.edt(() -> form.isShowing() && !floating.isShowing()));
	}
}
