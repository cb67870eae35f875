package com.cyderia.draw;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Options kept across a restart, the interface language, Help and About, and registration.
 */
class SettingsTest
{
	private static final Path LOG = Paths.get(System.getProperty("user.home"), "desktop.log");

	private static String str(String key)
	{
		return ResourceManager.getInstance().getString(key);
	}

	private static AbstractButton button(Component c, String text)
	{
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				AbstractButton b = button(k, text);
				if (b != null)
					return b;
			}
		return null;
	}

	private static <T> List<T> all(Component c, Class<T> type, List<T> out)
	{
		if (type.isInstance(c))
			out.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(k, type, out);
		return out;
	}

	private static String log() throws Exception
	{
		return Files.exists(LOG) ? new String(Files.readAllBytes(LOG)) : "";
	}

	/** Opens Tools > Options on the tab, lets the step fill it in, then presses OK. */
	private static void options(String tabKey, Consumer<Window> step) throws Exception
	{
		MainForm form = App.start();
		Thread t = App.when(w -> w instanceof OptionDlg, w -> {
			JTabbedPane tp = App.find(w, JTabbedPane.class);
			tp.setSelectedIndex(tp.indexOfTab(str(tabKey)));
			step.accept(w);
			button(w, str("OK")).doClick();
		});
		App.edt(() -> form.doOptions());
		t.join(20000);
		App.settle();
	}

	private static Component tab(Window w)
	{
		return App.find(w, JTabbedPane.class).getSelectedComponent();
	}

	@Test
	void optionsComeBackAfterRestart() throws Exception
	{
		MainForm form = App.start();
		DrawDomain d = App.domain();
		int autosave = d.getAutosave(), recent = d.getMaxRecentFiles(), shape = d.getSpotlightShape(), alpha = d.getSpotAlpha();
		boolean printAll = d.getPrintAllPages();
		String vk = d.getVirtualKeyboardPath();
		try {
			options("Autosave", w -> App.find(tab(w), JTextField.class).setText("7"));
			options("recentfiles", w -> App.find(tab(w), JTextField.class).setText("3"));
			options("printoptions", w -> all(tab(w), JRadioButton.class, new ArrayList<>()).get(3).setSelected(!printAll));
			options("spotopts", w -> {
				all(tab(w), JCheckBox.class, new ArrayList<>()).get(2).setSelected(true); // star
				App.find(tab(w), JSlider.class).setValue(50);
			});
			options("virtual_keyboardtt", w -> App.find(tab(w), JTextField.class).setText("/usr/bin/settings-keyboard"));
			assertEquals(7, d.getAutosave());

			// quitting saves the settings (exitDraw); change everything, then load as a start does
			App.edt(() -> form.saveSettings());
			App.edt(() -> {
				d.setAutosave(0);
				d.setMaxRecentFiles(9);
				d.setPrintAllPages(printAll);
				d.setSpotlightShape(0);
				d.setSpotAlpha(255);
				d.setVirtualKeyboardPath("");
			});
			App.edt(() -> form.loadSettings());

			assertEquals(7, d.getAutosave());
			assertEquals(3, d.getMaxRecentFiles());
			assertEquals(!printAll, d.getPrintAllPages());
			assertEquals(2, d.getSpotlightShape());
			assertEquals(155, d.getSpotAlpha());
			assertEquals("/usr/bin/settings-keyboard", d.getVirtualKeyboardPath());
		} finally {
			App.edt(() -> {
				form.setAutosave(autosave);
				d.setMaxRecentFiles(recent);
				d.setPrintAllPages(printAll);
				d.setSpotlightShape(shape);
				d.setSpotAlpha(alpha);
				d.setVirtualKeyboardPath(vk);
				form.saveSettings();
			});
		}
	}

	@Test
	void shippedLanguagesAreListedAndTheChoiceTakesEffect() throws Exception
	{
		MainForm form = App.start();
		List<String> listed = new ArrayList<>();
		options("locName", w -> {
			LocaleCombo combo = App.find(tab(w), LocaleCombo.class);
			for (int i = 0; i < combo.getItemCount(); i++)
				listed.add((String) combo.getItemAt(i));
			combo.setSelectedItem("German");
		});
		try {
			assertEquals(List.of("English", "German"), listed);
			assertEquals("de", ResourceManager.getInstance().getCurrentLocale().getLanguage());
			assertEquals("Datei", App.edt(() -> form.mainMenu.fileMenu.getText()));
			assertEquals("Hilfe", App.edt(() -> form.mainMenu.helpMenu.getText()));
		} finally {
			options("locName", w -> App.find(tab(w), LocaleCombo.class).setSelectedItem("English"));
		}
		assertEquals("en", ResourceManager.getInstance().getCurrentLocale().getLanguage());
		assertEquals("File", App.edt(() -> form.mainMenu.fileMenu.getText()));
	}

	/** Run from a jar, as installed, the language list is read from the jar's entries. */
	@Test
	void languagesAreListedFromAJar(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception
	{
		Path classes = Paths.get(ResourceManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = dir.resolve("draw.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getPlatformClassLoader())) {
			Class<?> rm = loader.loadClass(ResourceManager.class.getName());
			Object instance = rm.getMethod("getInstance").invoke(null);
			Method languages = rm.getMethod("getSupportedLanguages");
			Map<?, ?> map = (Map<?, ?>) languages.invoke(instance);
			assertArrayEquals(new String[] { "en" }, (String[]) map.get("English"));
			assertArrayEquals(new String[] { "de" }, (String[]) map.get("German"));
			assertEquals(2, map.size());
		}
	}

	@Test
	void helpOpensInTheDesktopsProgramAndAboutShowsTheVersion() throws Exception
	{
		MainForm form = App.start();
		// the user guide ships with the program, and Help Contents opens it in the desktop's program
		File help = new File(ResourceManager.getInstance().getHelpDir() + "DrawSA_UG_en.pdf");
		assertTrue(help.isAbsolute() && help.isFile(), help.getPath());
		assertEquals("%PDF-", new String(Files.readAllBytes(help.toPath()), 0, 5, "ISO-8859-1"));
		int mark = log().length();
		App.edt(() -> form.mainMenu.helpMenuItem.doClick());
		for (int i = 0; i < 100 && !log().substring(mark).contains("xdg-open"); i++)
			Thread.sleep(50);
		assertEquals("xdg-open " + help.getPath() + "\n", log().substring(mark));

		List<String> texts = new ArrayList<>();
		Thread t = App.when(w -> w instanceof AboutDraw, w -> {
			for (JLabel l : all(w, JLabel.class, new ArrayList<>()))
				texts.add(l.getText());
			button(w, str("OK")).doClick();
		});
		App.edt(() -> form.mainMenu.aboutMenuItem.doClick());
		t.join(20000);
		assertTrue(texts.contains(str("appName") + " " + str("drawversion")), texts.toString());
		assertTrue(texts.contains("UPDD " + str("unknown")), texts.toString());
		assertFalse(App.edt(() -> Stream.of(Window.getWindows()).anyMatch(w -> w instanceof AboutDraw && w.isShowing())));
	}

	@Test
	void helpDiagnosticsShowsWhatTheProgramPrints() throws Exception
	{
		MainForm form = App.start();
		JMenuItem item = App.edt(() -> App.find(form.mainMenu.helpMenu.getPopupMenu(), JMenuItem.class, m -> str("diagnosticsitem").equals(m.getText())));
		App.edt(() -> item.doClick());
		App.settle();
		DiagnosticsWindow window = DiagnosticsWindow.instance;
		try {
			assertTrue(App.edt(() -> window.isShowing()));
			// what the program prints from then on, here the guide it opens, shows in the window
			App.edt(() -> form.mainMenu.helpMenuItem.doClick());
			App.settle();
			assertTrue(App.edt(() -> window.textArea.getText()).contains("DrawSA_UG_en.pdf"));
		} finally {
			DiagnosticsWindow.cleanUp();
			DiagnosticsWindow.instance = null;
		}
	}

	/** Fills in the sign-up form, sends it, and gives back the message the program answered with. */
	private static String signUp(MainForm form) throws Exception
	{
		AtomicReference<Object> message = new AtomicReference<>();
		Thread answer = App.when(w -> App.find(w, JOptionPane.class) != null, w -> {
			message.set(App.find(w, JOptionPane.class).getMessage());
			w.dispose();
		});
		Thread fill = App.when(w -> w instanceof EmailRegistrationDlg, w -> {
			EmailRegistrationDlg dlg = (EmailRegistrationDlg) w;
			dlg.nameTf.setText("Ada");
			dlg.lastNameTf.setText("Lovelace");
			dlg.emailTf.setText("ada@school.example");
			dlg.company2Tf.setText("Analytical School");
			dlg.marketCb.setSelectedIndex(2);
			dlg.address1Tf.setText("1 Engine Street");
			dlg.cityTf.setText("London");
			dlg.stateTf.setText("Middlesex");
			dlg.countryTf.setText("UK");
			dlg.okBtn.doClick();
		});
		App.edt(() -> form.mainMenu.registerMenuItem.doClick());
		fill.join(20000);
		answer.join(20000);
		App.settle();
		return String.valueOf(message.get());
	}

	@Test
	void registrationPostsTheSignUpFormAndAcceptsNoNumber() throws Exception
	{
		MainForm form = App.start();
		RegistrationManager rm = ResourceManager.getInstance().getRegistrationManager();
		File regFile = new File(System.getProperty("user.home"), ".draw");
		regFile.delete();

		// a registration number is never accepted
		AtomicReference<Object> refused = new AtomicReference<>();
		Thread answer = App.when(w -> App.find(w, JOptionPane.class) != null, w -> {
			refused.set(App.find(w, JOptionPane.class).getMessage());
			w.dispose();
		});
		Thread number = App.when(w -> w instanceof LinRegistrationDialog, w -> {
			App.find(w, JTextField.class).setText("DRAW-1234-5678-9012");
			button(w, str("register")).doClick();
			button(w, str("Cancel")).doClick();
		});
		App.edt(() -> rm.showRegDlg());
		number.join(20000);
		answer.join(20000);
		assertEquals(str("invalidnum"), refused.get());
		assertFalse(regFile.exists());
		assertNotEquals(2, rm.registered());

		// the sign-up server, reached through Java's standard proxy settings
		AtomicInteger status = new AtomicInteger(500);
		List<String> posts = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			posts.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
			ex.sendResponseHeaders(status.get(), -1);
			ex.close();
		});
		server.start();
		String[] keys = { "http.proxyHost", "http.proxyPort", "java.net.useSystemProxies" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			saved[i] = System.getProperty(keys[i]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// the server fails: the user is told, and the program stays unregistered
			assertEquals(str("cantemail"), signUp(form));
			assertEquals(1, posts.size());
			assertNotEquals(2, rm.registered());

			status.set(200);
			assertEquals(str("regthank"), signUp(form));
			assertEquals(2, posts.size());
			assertTrue(posts.get(1).startsWith("POST http://signup.example/sa_reg_submit.php Name=Ada&lastname=Lovelace&Email=ada@school.example&"), posts.get(1));
			assertTrue(posts.get(1).contains("City=London&State=Middlesex&Country=UK&Zipcode="), posts.get(1));
			assertEquals(2, rm.registered());

			// the Register item is gone from the Help menu
			App.edt(() -> {
				form.mainMenu.helpMenu.setSelected(true);
				form.mainMenu.helpMenu.setSelected(false);
			});
			assertFalse(App.edt(() -> form.mainMenu.registerMenuItem.isVisible()));
		} finally {
			server.stop(0);
			for (int i = 0; i < keys.length; i++)
				if (saved[i] == null)
					System.clearProperty(keys[i]);
				else
					System.setProperty(keys[i], saved[i]);
		}
	}
}
