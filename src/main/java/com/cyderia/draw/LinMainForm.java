package com.cyderia.draw;

import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.DrawToolbar;
import com.cyderia.draw.toolbars.LinAnnotationDialog;
import com.cyderia.draw.toolbars.PictureToolbar;
import com.cyderia.draw.toolbars.ShapesToolbar;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class implements the methods of the MainForm class for the Linux version of Draw. Links,
 * files and mail go to the desktop's own programs (java.awt.Desktop, xdg-open, xdg-email). The
 * tutorials, the welcome window and the updater exist only on Windows.
 */
public class LinMainForm extends MainForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor. Constructs base components
	 */
	public LinMainForm() {
		commonControls = new LinCommonControls();
	}

	/**
	 * Create toolbars
	 */
	protected void createToolbars() {
		mainMenu = new LinMainMenu(this);
		if (!ResourceManager.getInstance().localChanged) {
			toolbar = new DrawToolbar(this);
			wordbar = new PictureToolbar(this);
			shapesbar = new ShapesToolbar(this);
			topToolbarPanel = new JPanel();
		}
	}

	public void doAnnotation() {
		locateOffscreen();
		if (annotDlg == null)
			annotDlg = new LinAnnotationDialog(this);
		if (domain.getAnnotationDialogLocation() != null)
			annotDlg.setLocation(domain.getAnnotationDialogLocation());
		annotDlg.setVisible(true);
	}

	/**
	 * There is no tutorial on Linux
	 */
	public void dockTutorial() {
	}

	/**
	 * The updater installs Windows builds only
	 */
	public void doDrawUpdate() {
	}

	/**
	 * There is no tutorial on Linux
	 */
	public void doTutorialImport() {
	}

	/**
	 * There is no tutorial on Linux
	 */
	public void doTutorialUpdate() {
	}

	/**
	 * Also closes the on-screen keyboard, which would outlive Draw as a separate process.
	 */
	public void exitDraw() {
		commonControls.cancelKeyboard();
		super.exitDraw();
	}

	public AnnotDlg getAnnotationToolbar() {
		if (annotDlg == null)
			annotDlg = new LinAnnotationDialog(this);
		return annotDlg;
	}

	/**
	 * The directory for applications to store their user data: $XDG_CONFIG_HOME, by default
	 * ~/.config. Called from the MainForm constructor, before this class's own fields are set.
	 */
	public String getApplicationDataDirectory() {
		String dir = System.getenv("XDG_CONFIG_HOME");
		if (dir == null || dir.equals(""))
			dir = System.getProperty("user.home") + File.separator + ".config";
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * Get the desktop to run the link: web pages in the browser, addresses in the mail program,
	 * sounds in Draw, a program file is run, anything else (a file) in the program the desktop
	 * has for it. Annotation starts afterwards, unless a sound was played.
	 */
	public void runLink(final String link) {
		if (!link.equals("")) {
			SwingUtilities.invokeLater(new java.lang.Runnable() {
				public void run() {
					String newLink = link;
					boolean isSoundLink = false;
					try {
						if (newLink.startsWith("www"))
							newLink = "http://" + newLink;
						if (newLink.startsWith("http://") || newLink.startsWith("https://")) {
							BrowserLauncher.openURL(newLink);
						} else if (newLink.indexOf('@') > 0) {
							sendEmailTo(link);
						} else if (newLink.toLowerCase().endsWith(".wav") || newLink.toLowerCase().endsWith(".aiff") || newLink.toLowerCase().endsWith(".au")) {
							isSoundLink = true;
							AudioPlayer.getInstance().playAudio(newLink);
						} else if (newLink.toLowerCase().endsWith(".mid") || newLink.toLowerCase().endsWith(".smf") || newLink.toLowerCase().endsWith(".rmf")) {
							isSoundLink = true;
							AudioPlayer.getInstance().playMidi(newLink);
						} else if (new File(newLink).isFile() && new File(newLink).canExecute()) {
							new ProcessBuilder(newLink).inheritIO().start();
						} else {
							try {
								Desktop.getDesktop().open(new File(newLink));
							} catch (Exception e) {
								// No desktop, or it found no program for the file; xdg-open gets a try.
								new ProcessBuilder("xdg-open", newLink).inheritIO().start();
							}
						}
						if (!isSoundLink) {
							if (domain.inFullScreen())
								fullScreen.doAnnotation();
							else
								doAnnotation();
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Opens a new message to recipient (an address, or a mailto: link) in the desktop's mail
	 * program.
	 */
	public void sendEmailTo(String recipient) {
		String address = recipient.startsWith("mailto:") ? recipient.substring(7) : recipient;
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
				Desktop.getDesktop().mail(new URI("mailto", address, null));
			else
				new ProcessBuilder("xdg-email", address).inheritIO().start();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, resourceManager.getErrorString("FailedToLaunchMail"));
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new message with the saved workbook attached in the desktop's mail program. A
	 * mailto: link cannot carry an attachment, so this goes through xdg-email.
	 */
	public void sendmail() {
		try {
			new ProcessBuilder("xdg-email", "--subject", attachmentFilename.substring(attachmentFilename.lastIndexOf(File.separator) + 1), "--body",
					resourceManager.getString("msgBody"), "--attach", attachmentFilename).inheritIO().start();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, resourceManager.getErrorString("FailedToLaunchMail"));
			e.printStackTrace();
		}
		domain.setBlockingIO(false);
	}

	/**
	 * There is no welcome window on Linux
	 */
	public void setWelcomeWindow(boolean show) {
	}
}
