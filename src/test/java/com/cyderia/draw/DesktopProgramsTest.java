package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class DesktopProgramsTest
{
	private static final Path LOG = Paths.get(System.getProperty("user.home"), "desktop.log");

	private static String log() throws Exception
	{
		return Files.exists(LOG) ? new String(Files.readAllBytes(LOG)) : "";
	}

	static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText())))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				AbstractButton b = button(k, text);
				if (b != null) return b;
			}
		return null;
	}

	static String str(String key)
	{
		return ResourceManager.getInstance().getString(key);
	}

	/** Opens Tools > Options on the tab, lets the step fill it in, then presses OK. */
	private static void options(String tabKey, java.util.function.Consumer<Window> step) throws Exception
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

	@Test
	void exploreApp() throws Exception
	{
		MainForm form = App.start();
		String sink = Paths.get("src/test/bin/keysink").toAbsolutePath().toString();
		App.when(w -> w instanceof com.cyderia.draw.appcontrol.AddAppDlg, w -> {
			com.cyderia.draw.appcontrol.AddAppDlg d = (com.cyderia.draw.appcontrol.AddAppDlg) w;
			((javax.swing.JTextField) App.find(w, javax.swing.JTextField.class)).setText(sink);
			java.util.List<javax.swing.JTextField> tfs = new java.util.ArrayList<>();
			collect(w, javax.swing.JTextField.class, tfs);
			tfs.get(1).setText("Key sink");
			button(w, str("OK")).doClick();
		});
		App.when(w -> w instanceof com.cyderia.draw.appcontrol.EditAppDlg, w -> {
			com.cyderia.draw.appcontrol.KeystrokeTextField tf = App.find(w, com.cyderia.draw.appcontrol.KeystrokeTextField.class);
			tf.requestFocusInWindow();
			tf.dispatchEvent(new java.awt.event.KeyEvent(tf, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_RIGHT, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			System.out.println("KS '" + tf.getText() + "'");
			button(w, str("add")).doClick();
			button(w, str("OK")).doClick();
		});
		options("appcontrolitem", w -> {
			com.cyderia.draw.appcontrol.ControledAppsPanel p = App.find(w, com.cyderia.draw.appcontrol.ControledAppsPanel.class);
			button(p, str("add")).doClick();
			javax.swing.JList<?> list = App.find(p, javax.swing.JList.class);
			list.setSelectedIndex(list.getModel().getSize() - 1);
			button(p, str("editmenu")).doClick();
		});
		com.cyderia.draw.appcontrol.ApplicationControlManager am = ResourceManager.getInstance().getApplicationControlManager();
		System.out.println("APPS " + am.getAppPath("Key sink") + " " + am.getActions("Key sink"));
		App.edt(() -> form.mainMenu.annToolMenuItem.doClick());
		App.settle();
		com.cyderia.draw.toolbars.AnnotDlg ad = App.edt(() -> form.getAnnotationToolbar());
		System.out.println("ANN " + App.edt(() -> ad.isVisible()));
		Window bar = (Window) ad.getContainer();
		App.edt(() -> { for (Object o : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()) {} });
		// menu button
		javax.swing.JPopupMenu[] menu = new javax.swing.JPopupMenu[1];
		App.edt(() -> {
			java.util.List<AbstractButton> bs = new java.util.ArrayList<>();
			collect(bar, AbstractButton.class, bs);
			for (AbstractButton b : bs) System.out.println("BARBTN " + b.getToolTipText() + " " + b.getIcon());
			bs.get(5).doClick();
		});
		App.settle();
		javax.swing.JMenuItem item = App.edt(() -> { for (Window w : Window.getWindows()) { if (!w.isShowing()) continue; java.util.List<javax.swing.JMenuItem> l = new java.util.ArrayList<>(); collect(w, javax.swing.JMenuItem.class, l); for (javax.swing.JMenuItem m : l) if ("Key sink".equals(m.getText()) && m.isShowing()) return m; } return null; });
		System.out.println("ITEM " + item + " en=" + (item == null ? null : item.isEnabled()));
		App.edt(() -> item.doClick());
		for (int i = 0; i < 100 && !log().contains("keysink started"); i++) Thread.sleep(100);
		Thread.sleep(1000);
		System.out.println("LOG " + log());
		AbstractButton key = App.edt(() -> { java.util.List<AbstractButton> l = new java.util.ArrayList<>(); collect(bar, AbstractButton.class, l); for (AbstractButton b : l) if ("Right ".equals(b.getActionCommand())) return b; return null; });
		System.out.println("KEY " + key);
		App.edt(() -> key.doClick());
		Thread.sleep(1500);
		System.out.println("LOG " + log());
		ProcessHandle.current().descendants().forEach(p -> System.out.println("CHILD " + p.pid() + " " + p.info().commandLine().orElse("?")));
	}

	static <T> void collect(Component c, Class<T> type, java.util.List<T> out)
	{
		if (type.isInstance(c)) out.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) collect(k, type, out);
	}

	@Test
	void exploreBars() throws Exception
	{
		MainForm form = App.start();
		System.out.println("BARS " + App.edt(() -> form.toolbar.isShowing() + " " + form.shapesbar.isShowing() + " " + form.wordbar.isShowing()));
		System.out.println("ITEMS " + App.edt(() -> form.mainMenu.toolbarViewMenuItem.isSelected() + " " + form.mainMenu.shapesbarViewMenuItem.isSelected() + " " + form.mainMenu.wordbarViewMenuItem.isSelected()));
		App.edt(() -> { form.mainMenu.toolbarViewMenuItem.doClick(); form.mainMenu.shapesbarViewMenuItem.doClick(); form.mainMenu.wordbarViewMenuItem.doClick(); });
		App.settle();
		System.out.println("BARS " + App.edt(() -> form.toolbar.isShowing() + " " + form.shapesbar.isShowing() + " " + form.wordbar.isShowing()) + " flags " + App.domain().getToolbarStateFlag("ACTIONBAR_TOOLBAR") + App.domain().getToolbarStateFlag("DRAWING_TOOLBAR") + App.domain().getToolbarStateFlag("STANDARD_TOOLBAR"));
		System.out.println("PAGE " + App.edt(() -> App.domain().getPageRenderer().getBounds()));
		App.edt(() -> { form.mainMenu.toolbarViewMenuItem.doClick(); form.mainMenu.shapesbarViewMenuItem.doClick(); form.mainMenu.wordbarViewMenuItem.doClick(); });
		App.settle();
		System.out.println("BARS " + App.edt(() -> form.toolbar.isShowing() + " " + form.shapesbar.isShowing() + " " + form.wordbar.isShowing()) + " flags " + App.domain().getToolbarStateFlag("ACTIONBAR_TOOLBAR") + App.domain().getToolbarStateFlag("DRAWING_TOOLBAR") + App.domain().getToolbarStateFlag("STANDARD_TOOLBAR"));
		System.out.println("PAGE " + App.edt(() -> App.domain().getPageRenderer().getBounds()));
		System.out.println("SORTER " + App.edt(() -> App.domain().getPageSorter().isShowing() + " " + App.domain().getPageSorter().getBounds() + " " + App.domain().getDockPosition()));
		App.edt(() -> form.mainMenu.pagesortViewMenuItem.isSelected());
		System.out.println("SORTITEM " + App.edt(() -> form.mainMenu.pagesortViewMenuItem.isSelected()));
		java.util.List<AbstractButton> bs = new java.util.ArrayList<>();
		App.edt(() -> collect(App.domain().getPageSorter(), AbstractButton.class, bs));
		for (AbstractButton b : bs) System.out.println("SB " + b.getToolTipText() + " " + b.getIcon() + " " + b.getBounds());
	}

	@Test
	void exploreFold() throws Exception
	{
		MainForm form = App.start();
		AbstractButton dock = App.edt(() -> { java.util.List<AbstractButton> bs = new java.util.ArrayList<>(); collect(App.domain().getPageSorter(), AbstractButton.class, bs); return bs.get(bs.size() - 1); });
		App.edt(() -> dock.doClick());
		App.settle();
		System.out.println("SORTER " + App.edt(() -> App.domain().getPageSorter().isShowing() + " " + App.domain().getPageSorter().getBounds() + " " + App.domain().getDockPosition() + " page " + App.domain().getPageRenderer().getBounds()));
		App.edt(() -> dock.doClick());
		App.settle();
		System.out.println("SORTER " + App.edt(() -> App.domain().getPageSorter().isShowing() + " " + App.domain().getPageSorter().getBounds() + " " + App.domain().getDockPosition() + " page " + App.domain().getPageRenderer().getBounds()));

		App.edt(() -> form.mainMenu.fullViewMenuItem.doClick());
		App.settle();
		com.cyderia.draw.toolbars.FullScreenToolBar fst = App.edt(() -> ResourceManager.getInstance().getFullScreen().getFullScreenToolBar());
		System.out.println("FST " + App.edt(() -> fst.isShowing() + " " + fst.getSize()));
		javax.swing.JLabel arrow = App.edt(() -> { java.util.List<javax.swing.JLabel> ls = new java.util.ArrayList<>(); collect(fst, javax.swing.JLabel.class, ls); for (javax.swing.JLabel l : ls) for (java.awt.event.MouseListener m : l.getMouseListeners()) if (m.getClass().getName().contains("FullScreenToolBar")) return l; return null; });
		App.edt(() -> { for (java.awt.event.MouseListener l : arrow.getMouseListeners()) l.mouseClicked(new java.awt.event.MouseEvent(arrow, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false)); });
		App.settle();
		System.out.println("FST folded " + App.edt(() -> fst.isShowing() + " " + fst.getSize()));
		App.edt(() -> { for (java.awt.event.MouseListener l : arrow.getMouseListeners()) l.mouseClicked(new java.awt.event.MouseEvent(arrow, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false)); });
		App.settle();
		System.out.println("FST unfolded " + App.edt(() -> fst.isShowing() + " " + fst.getSize()));
		AbstractButton back = App.edt(() -> button(fst, str("drawtt")));
		App.edt(() -> back.doClick());
		App.settle();
		System.out.println("FS " + App.domain().inFullScreen() + " " + App.edt(() -> form.getLocation()));
		App.edt(() -> form.mainMenu.fullScreenMinimiseMenuItem.doClick());
		App.edt(() -> form.mainMenu.fullViewMenuItem.doClick());
		App.settle();
		System.out.println("FST shrunk " + App.edt(() -> fst.isShowing() + " " + fst.getSize()));
		App.edt(() -> back.doClick());
		App.settle();
		App.edt(() -> form.mainMenu.fullScreenMinimiseMenuItem.doClick());
		System.out.println("FS " + App.domain().inFullScreen() + " " + App.edt(() -> form.getLocation()) + App.domain().getShrinkFullScreenToolbar());
	}

	@Test
	void explore() throws Exception
	{
		MainForm form = App.start();
		// keyboard
		options("virtual_keyboardtt", w -> App.find(((JTabbedPane) App.find(w, JTabbedPane.class)).getSelectedComponent(), javax.swing.JTextField.class).setText("onscreen-keyboard -compact"));
		System.out.println("VK " + App.domain().getVirtualKeyboardPath());
		App.edt(() -> App.domain().getToolshandler().selectTextTool());
		App.settle();
		AbstractButton vk = App.edt(() -> button(form, str("virtual_keyboardtt")));
		System.out.println("VKBTN " + vk + " " + App.edt(() -> vk.isShowing()));
		App.edt(() -> vk.doClick());
		Thread.sleep(500);
		System.out.println("LOG " + log());
		ProcessHandle.current().descendants().forEach(p -> System.out.println("CHILD " + p.pid() + " " + p.info().commandLine().orElse("?")));
		App.edt(() -> App.domain().getToolshandler().selectSolidPen());
		App.settle();
		Thread.sleep(300);
		ProcessHandle.current().descendants().forEach(p -> System.out.println("CHILD2 " + p.pid() + " " + p.info().commandLine().orElse("?")));

		// custom toolbar
		App.when(w -> w instanceof DlgCustomToolbarAdd, w -> {
			DlgCustomToolbarAdd d = (DlgCustomToolbarAdd) w;
			d.filePathTf.setText("https://example.org/lesson");
			d.okBtn.doClick();
		});
		options("customtoolbaritem", w -> App.find(w, CustomToolbarPanel.class).addBtn.doClick());
		App.edt(() -> { form.mainMenu.customToolbarMenuItem.doClick(); });
		App.settle();
		System.out.println("CT " + App.edt(() -> form.getCustomToolbar().isShowing()) + " " + App.edt(() -> form.getCustomToolbar().getComponentCount()));
		AbstractButton ct = App.edt(() -> button(form.getCustomToolbar(), "https://example.org/lesson"));
		System.out.println("CTBTN " + ct);
		App.edt(() -> ct.doClick());
		App.settle();
		Thread.sleep(500);
		System.out.println("LOG " + log());
		System.out.println("ANNOT " + App.edt(() -> form.getAnnotationToolbar().isVisible()) + " " + App.domain().annotating());
	}
}
