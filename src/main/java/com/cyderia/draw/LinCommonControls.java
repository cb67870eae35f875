package com.cyderia.draw;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * The Linux implementation of PlatformControls. The on-screen keyboard is the program set in the
 * options (for example onboard or xvkbd), run as a child process.
 */
public class LinCommonControls implements PlatformControls {

	/** The running on-screen keyboard, or null */
	private Process keyboard = null;

	public void cancelKeyboard() {
		if (keyboard != null) {
			keyboard.destroy();
			keyboard = null;
		}
	}

	public void forceWindowToTop(Container c) {
		Window w = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w != null)
			w.toFront();
	}

	/**
	 * The look and feel's icon for the file. Icons that are not images are painted into one.
	 */
	public ImageIcon getIconImage(String filePath) {
		Icon icon = FileSystemView.getFileSystemView().getSystemIcon(new File(filePath));
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
			return new ImageIcon();
		if (icon instanceof ImageIcon)
			return (ImageIcon) icon;
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		icon.paintIcon(new JLabel(), g, 0, 0);
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * path is a command line, so options may follow the program, as in "xvkbd -compact". A
	 * keyboard that is still running is left as it is, so repeated requests open only one. A
	 * program that cannot be started gets the no-keyboard notice.
	 */
	public void runKeyboard(String path) {
		if (keyboard != null && keyboard.isAlive())
			return;
		try {
			// its output is discarded, so a full pipe can never stop it
			keyboard = new ProcessBuilder(path.trim().split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			keyboard = null;
			System.out.println(e.getMessage());
			new DlgNoVK(ResourceManager.getInstance().getMainForm()).setVisible(true);
		}
	}
}
