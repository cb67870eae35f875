import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test stand-in for a controlled program (run by the keysink script): shows a window in the middle
 * of the screen, where the annotation bar's keystrokes land, and appends "keysink started" and
 * "keysink key <name>" for each key pressed in it to $HOME/desktop.log. It ends itself after a
 * minute.
 */
public class KeySink
{
	static synchronized void log(String line)
	{
		try {
			Files.write(Paths.get(System.getenv("HOME"), "desktop.log"), ("keysink " + line + "\n").getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("keysink");
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setBounds(screen.width / 2 - 150, screen.height / 2 - 100, 300, 200);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
				if (e.getID() == KeyEvent.KEY_PRESSED)
					log("key " + KeyEvent.getKeyText(e.getKeyCode()));
				return false;
			});
			frame.setVisible(true);
			log("started " + String.join(" ", args));
			new Timer(60000, e -> System.exit(0)).start();
		});
	}
}
