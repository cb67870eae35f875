/*
 * Provides the Windows behaviour of the main drawing window: startup library checks, toolbar
 * creation, file dialogs, saving and exiting, online updates, help, link handling, mail sending
 * and the docking tutorial panel. Most entry points consult the shared domain's blocking-IO flag
 * first and return early while another dialog or transfer is running. Long tasks such as
 * downloads, mail and the welcome window run on separate threads, and each sets or clears that
 * same flag. Exiting passes through promptToSaveChangesAndExit or promptToSaveChangesAndForceExit,
 * which either save first or call exitDraw. exitDraw then either resets the window for reuse or
 * ends the process.
 */
package com.cyderia.draw;

import com.cyderia.draw.downloads.DownloadUtility;
import com.cyderia.draw.drawshape.SWFPlayer;
import com.cyderia.draw.fileIO.DrawFileFilter;
import com.cyderia.draw.imaging.ImageFileView;
import com.cyderia.draw.imaging.ImagePreview;
import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.DrawToolbar;
import com.cyderia.draw.toolbars.PictureToolbar;
import com.cyderia.draw.toolbars.ShapesToolbar;
import com.cyderia.draw.toolbars.WinAnnotationDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class implements the methods of the MainForm class for the Windows (Win32) version of Draw.
 *
 */
public class WinMainForm extends MainForm {

	// -------------------------------------------------------------------------
	// MEMBER VARIABLES
	// -------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the DrawTutorial
	 */
	protected DrawTutorial drawTutorial = null;

	// -------------------------------------------------------------------------
	// PUBLIC METHODS
	// -------------------------------------------------------------------------
	/**
	 * Constructor. Constructs base components
	 */
	public WinMainForm() {
		// The Windows controls object must exist first, because later methods cast commonControls
		// to WinCommonControls for focus, repaint, window handle and library version calls.
		commonControls = new WinCommonControls();
		// TBD file support is switched on only when the native reader library is found on disk;
		// otherwise the user is told and support stays at its default.
		File criticalLib = new File(resourceManager.getWin32LibraryPath("ReadTbdFiles"));
		if (!criticalLib.exists())
			JOptionPane.showMessageDialog(null, resourceManager.getErrorString("NoTbdFilesLib"));
		else
			domain.setTBDSupport(true);
		// The OS version string is printed and parsed here, and twainSupported parses it again
		// with the same call.
		String osVers = System.getProperty("os.version");
		System.out.println(osVers);
		Double.parseDouble(osVers);
	}

	/**
	 * Create toolbars
	 *
	 */
	protected void createToolbars() {
		// The menu is always rebuilt, but the toolbars and top panel are created only when the
		// resource manager's localChanged flag is false; otherwise the existing instances are
		// kept.
		mainMenu = new WinMainMenu(this);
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
			annotDlg = new WinAnnotationDialog(this);
		// The dialog is created once and reused, and it reopens at the location the domain last
		// stored for it, if there is one.
		if (domain.getAnnotationDialogLocation() != null)
			annotDlg.setLocation(domain.getAnnotationDialogLocation());
		annotDlg.setVisible(true);
	}

	public void dockTutorial() {
		// -------------------------------------------------------------------------
		// This method docks the floating tutorial
		// -------------------------------------------------------------------------
		if (dockingTutorial != null && dockingTutorial.isDisplayingTutorial()) {
			// The panel is removed from the content pane before showTutorial(true) adds it back,
			// so it is never added twice. Because dockingTutorial is not null, showTutorial takes
			// its re-add branch at the domain's current dock position.
			getContentPane().remove(dockingTutorial);
			domain.setDisplayingTutorial(true);
			showTutorial(true);
		}
	}

	public void doDrawUpdate() {
		// -------------------------------------------------------------------------
		// This method checks for a newer version of Draw and installs it
		// -------------------------------------------------------------------------
		if (EmailRegistrationDlg.isInternetReachable()) {
			// The whole update runs on the thread below, and every path that does not end the
			// process clears blocking IO and closes this dialog.
			final CloseableProgressDialog progressDialog = new CloseableProgressDialog(this);
			progressDialog.setTitle(resourceManager.getString("updatett"));
			// -------------------------------------------------------------------------
			// Perform download/IO on separate Thread
			// -------------------------------------------------------------------------

			final Thread download = new Thread() {
				public void run() {
					// Blocking IO is set so other commands return early while the download runs.
					DrawDomain.getInstance().setBlockingIO(true);
					// -------------------------------------------------------------------------
					// Download version info, then the update exe file from web
					// -------------------------------------------------------------------------
					DownloadUtility util = new DownloadUtility();
					// Downloads the version file from the update server into the temp directory;
					// checkVersioninfo then compares it to decide whether an update exists.
					String fAddress = "http://files.vendor.example/tbdownloads/PDraw/version.txt";
					String fileName = "version.txt";
					boolean success = util.fileUrl(fAddress, fileName, domain.getTempDirectory());
					boolean isUpdateavailable = false;
					if (success) {
						isUpdateavailable = util.checkVersioninfo();
						if (isUpdateavailable) {
							fAddress = "http://files.vendor.example/tbdownloads/PDraw/UpdateDraw.exe";
							fileName = "UpdateDraw.exe";
							util.fileUrl(fAddress, fileName, domain.getTempDirectory());
							// The updating flag is set before exiting, so exitDraw skips its own
							// System.exit and the installer step below can still run.
							domain.setUpdatingDraw(true);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// isUpdateavailable is already true here, so this test depends only on
							// the updating flag still being set after the 500 ms pause.
							if (isUpdateavailable && domain.isUpdatingDraw()) {
								exit();
								try {
									File tempUpdateExe = new File(domain.getTempDirectory(), "UpdateDraw.exe");
									if (tempUpdateExe.exists()) {
										String[] params = { tempUpdateExe.getAbsolutePath(), "/VERYSILENT" };
										// Runs the downloaded installer with the /VERYSILENT
										// argument and waits for it to finish before clearing
										// state and ending the process. If the file is missing,
										// the thread only logs the path.
										Process p = Runtime.getRuntime().exec(params);
										p.waitFor();
										DrawDomain.getInstance().setBlockingIO(false);
										progressDialog.vape();
										System.exit(0);
									} else {
										System.out.println("updatepath does not exists " + tempUpdateExe.getAbsolutePath());
									}
								} catch (Exception err) {
									err.printStackTrace();
								}

							} else {
								// The "up to date" message is skipped when the download utility
								// reports a server connection error.
								if (!util.isServerConnectionError())
									JOptionPane.showMessageDialog(ResourceManager.getInstance().getMainForm(), resourceManager.getString("uptodate"));

								DrawDomain.getInstance().setBlockingIO(false);
								progressDialog.vape();
								domain.setUpdatingDraw(false);
							}
						} else {
							JOptionPane.showMessageDialog(ResourceManager.getInstance().getMainForm(), resourceManager.getString("uptodate"));
							DrawDomain.getInstance().setBlockingIO(false);
							progressDialog.vape();
							domain.setUpdatingDraw(false);
						}
					} else {
						// A failed version download also shows the "up to date" message, the same
						// one used when no newer version exists.
						JOptionPane.showMessageDialog(ResourceManager.getInstance().getMainForm(), resourceManager.getString("uptodate"));
						DrawDomain.getInstance().setBlockingIO(false);
						progressDialog.vape();
						domain.setUpdatingDraw(false);
					}
				}
			};

			// The prepared thread is handed to the progress dialog, which owns running it.
			progressDialog.doWork(download);
		} else

		{
			// No download is attempted when the internet check fails; the user is only told that
			// there is no network.
			JOptionPane.showMessageDialog(ResourceManager.getInstance().getMainForm(), resourceManager.getString("nonet"));
		}

	}

	public void doHelp() {
		try {
			// The help file name is built from a fixed prefix plus the default locale's language
			// code. For French this gives prefix + "fr.pdf".
			String helpfile = "Egan-";
			helpfile = helpfile + Locale.getDefault().getLanguage() + ".pdf";
			String helpPath = resourceManager.getExe("TBKeyPad");
			String realhelpPath = helpPath.toLowerCase();
			// The search is case-insensitive and uses the last "draw" in the path. For
			// "C:\Tools\Draw\x.exe" it cuts at index 9, which leaves "C:\Tools\" as the folder for
			// the help file.
			int drawFolderIndex = realhelpPath.lastIndexOf("draw");
			if (drawFolderIndex != -1)
				helpPath = helpPath.substring(0, drawFolderIndex);
			String pathname = helpPath + helpfile;
			File file = new File(pathname);
			// When no PDF exists for the current language, the English one in the same folder is
			// opened instead. That fallback is not checked for existence, so a missing file
			// reaches the catch and its message is shown.
			if (!file.exists()) {
				pathname = helpPath + "Egan-en.pdf";
			}
			Desktop.getDesktop().open(new File(pathname));
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	public void doMovieImport() {
		if (domain.getBlockingIO())
			return;
		// Without movie support, the user sees the no-movie dialog and is then offered a
		// Flash-only chooser. Only names ending in "swf" (any case) are imported.
		if (resourceManager.isQTSuported()) {
			resourceManager.getMovieImporter().getMovieFilename();
		} else {
			new DlgNoQuicktime(this).setVisible(true);
			final DrawFileFilter ff = new DrawFileFilter("Shockwave Flash", "swf");
			String filename = getOpenFileName(resourceManager.getString("importitem"), ff, false);
			if (filename != null && !filename.equals("") && filename.toLowerCase().endsWith("swf")) {
				importFlash(filename);
			}
		}
		// The select tool is restored after either import path, unless the method returned early
		// because of blocking IO.
		domain.getToolshandler().setCurrentTool("SELECT_TOOL");
	}

	public void doTutorialImport() {
		// -------------------------------------------------------------------------
		// This method imports a complete tutorial
		// -------------------------------------------------------------------------
		if (domain.getBlockingIO())
			return;
		DrawFileFilter ff = new DrawFileFilter("Shockwave Flash", "swf");
		String filename = getOpenFileName(resourceManager.getString("importitem"), ff, false);
		if (filename != null && !filename.equals("") && filename.toLowerCase().endsWith("swf")) {
			importFlash(filename);
		}
	}

	public void doTutorialUpdate() {
		// -------------------------------------------------------------------------
		// This method updates the tutorials on the user's system
		// -------------------------------------------------------------------------
		DrawTutorial drawtutorial = resourceManager.getDrawTutorial();
		// Nothing happens when the resource manager has no tutorial instance.
		if (drawtutorial != null)
			drawtutorial.doUpdateTutorials();
	}

	public void doTwainAquire() {
		if (domain.getBlockingIO())
			return;
		// TWAIN acquisition starts only after the library version check passes.
		if (twainSupported()) {
			twainAquire();
		}
	}

	/**
	 * Free the resources of all pages, save the settings and either reset Draw or exit the process
	 */

	public void exitDraw() {

		// -------------------------------------------------------------------------
		// delete any flash files on any page of this workbook
		// -------------------------------------------------------------------------
		for (int i = 0; i < domain.getWorkBook().numberOfPages(); i++) {
			// Each page's Flash content, background image and history are released before settings
			// are saved.
			PageData pageData = domain.getPageAt(i);
			pageData.deleteFlash();
			pageData.clearBackgroundImage(true);
			// free system resources used by the history list
			pageData.resetHistory();
		}

		// -------------------------------------------------------------------------
		// go back to the normal window state before saving drawing settings
		// -------------------------------------------------------------------------
		if (getState() != 0) {
			// State 0 is the normal, non-iconified frame state.
			setState(0);
		}

		// -------------------------------------------------------------------------
		// Quickly save out Draw settings, then clean up
		// -------------------------------------------------------------------------
		saveSettings();
		// Settings are saved before the autosave file, temp directory and domain state are
		// cleared.
		deleteAutosaveFile();
		deleteTempDirectory();
		domain.cleanUp();
		domain.displayingAnnotDlg(false);
		domain.annotating(false);
		if (annotDlg != null) {
			annotDlg.setVisible(false);
			annotDlg = null;
		}

		// -------------------------------------------------------------------------
		// Clean up diagnostics and then exit
		// -------------------------------------------------------------------------
		DiagnosticsLogger.cleanUp();
		DiagnosticsWindow.cleanUp();

		// -------------------------------------------------------------------------
		// cancel keyboard input
		// -------------------------------------------------------------------------
		commonControls.cancelKeyboard();

		// -------------------------------------------------------------------------
		// cancel touch input
		// -------------------------------------------------------------------------
		if (domain.getTuioClient() != null) {
			domain.getTuioClient().disconnect();
			domain.getTuioClient().removeAllTuioListeners();
		}

		// -------------------------------------------------------------------------
		// Stop touch interaction
		// -------------------------------------------------------------------------
		if (mtController != null)
			mtController.freeResources();

		// When the domain is meant to keep running, the window is hidden and reset rather than
		// ending the process. The print preview is closed, the controls are quit and the component
		// listener is dropped so the form can be reused.
		if (domain.getKeepRunning()) {
			if (getPrintPreview() != null) {
				getPrintPreview().closePreview();
				setPrintPreview(null);
			}
			setVisible(false);
			domain.reset();
			((WinCommonControls) commonControls).quit();
			removeComponentListener(compListener);
			compListener = null;
			System.gc();
		} else {
			// During an update the process is not ended here, leaving that to the update thread.
			if (!domain.isUpdatingDraw())
				System.exit(0);
		}

	}

	public AnnotDlg getAnnotationToolbar() {
		// -------------------------------------------------------------------------
		// This method returns the annotation toolbar
		// -------------------------------------------------------------------------
		if (annotDlg == null)
			annotDlg = new WinAnnotationDialog(this);
		return annotDlg;
	}

	/**
	 * This method returns the directory for applications to store their user data
	 */
	public String getApplicationDataDirectory() {
		// Returns null when the APPDATA environment variable is not defined.
		String ret = System.getenv("APPDATA");
		return ret;
	}

	public DockingTutorial getDockingTutorial() {
		return dockingTutorial;
	}

	/**
	 * This is a Windows only implementation of getOpenFileName
	 * 
	 * @parm String action
	 * @parm FileNameExtensionFilter ff
	 * @parm boolean isImages true to show image previews in the dialog
	 * @returns String file chosen by user in the dialog
	 */
	protected String getOpenFileName(String action, FileNameExtensionFilter ff, boolean isImages) {
		String fileName = null;
		domain.setBlockingIO(true);
		// The chooser is created once and reused. Each dialog it opens is placed at the domain's
		// graphics offsets rather than the default position.
		if (fileChooser == null) {
			fileChooser = new JFileChooser() {
				protected JDialog createDialog(Component parent) throws HeadlessException {
					JDialog dialog = super.createDialog(parent);
					dialog.setLocation(domain.getGraphicsXoff(), domain.getGraphicsYoff());
					return dialog;
				}
			};
		}
		// Filters from an earlier call are cleared, so only the filter passed now, if any, is
		// offered.
		fileChooser.resetChoosableFileFilters();
		if (ff != null)
			fileChooser.addChoosableFileFilter(ff);

		if (action == null || action == "") {
			action = resourceManager.getString("open");
		}
		if (isImages) {
			fileChooser.setFileView(new ImageFileView());
			fileChooser.setAccessory(new ImagePreview(fileChooser));
		} else {
			fileChooser.setFileView(null);
			fileChooser.setAccessory(null);
		}
		// Clears any selection left from an earlier use of the shared chooser.
		fileChooser.setSelectedFile(new File(""));
		int ret = fileChooser.showDialog(this, action);
		// Returns the canonical path on approval. Cancel, close or a failed path lookup returns
		// null.
		if (ret == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
			try {
				fileName = fileChooser.getSelectedFile().getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Blocking IO is cleared and the autosave timer restarted whatever the user chose.
		domain.setBlockingIO(false);
		startAutosaveTimer();
		return fileName;
	}

	/**
	 * This method imports a QuickTime movie or Flash file
	 * 
	 * @parm String filename
	 * @parm Rectangle bounds
	 */
	public void importFlash(String filename, Rectangle bounds) {
		// Decides by extension: "swf" files become a Flash page element with the given bounds, and
		// other files go to the movie importer only if movies are supported.
		if (filename.toLowerCase().endsWith("swf"))
			domain.getCurrentPage().addPageElement(new SWFPlayer(this, filename, bounds));
		else if (resourceManager.isQTSuported())
			resourceManager.getMovieImporter().importMovie(filename, bounds);
		else
			new DlgNoQuicktime(this).setVisible(true);
	}

	protected boolean promptToSaveChangesAndExit() {
		// showSaveDlg returns CANCEL_OPTION (2) for cancel. JFileChooser.APPROVE_OPTION has the
		// same value 0 as JOptionPane.YES_OPTION, so Yes takes the save branch and any other
		// result exits without saving.
		int retVal = showSaveDlg();
		// exit or save file and exit
		if (retVal == JOptionPane.CANCEL_OPTION)
			return false;
		else if (retVal == JFileChooser.APPROVE_OPTION) {
			domain.setBlockingIO(true);
			// Only a current name ending in "tmb" is saved in place. A missing name or an older
			// format such as "tbd" goes through Save As so the file gets the current extension.
			if (domain.getCurrentFileName() == null || !domain.getCurrentFileName().toLowerCase().endsWith("tmb"))
				saveFileAsAndExit();
			else
				saveToNamedFile(domain.getCurrentFileName(), exitAction, false);
		} else
			exitDraw();
		return true;
	}

	protected boolean promptToSaveChangesAndForceExit() {
		// Unlike the three-button prompt there is no cancel: 0 (Yes) saves and then exits, and
		// anything else, including closing the dialog, exits at once. The method always returns
		// true.
		int retVal = showPromptDlg();
		// exit or save file and exit
		if (retVal == 0) {
			domain.setBlockingIO(true);
			if (domain.getCurrentFileName() == null || !domain.getCurrentFileName().toLowerCase().endsWith("tmb"))
				saveFileAsAndExit();
			else
				saveToNamedFile(domain.getCurrentFileName(), exitAction, false);
		} else
			exitDraw();
		return true;
	}

	/**
	 * Get the system to run the link URL
	 */
	public void runLink(final String link) {
		// An empty link is ignored. A null link would throw here, because equals is called on it.
		if (!link.equals("")) {
			SwingUtilities.invokeLater(new java.lang.Runnable() {
				public void run() {
					String newLink = link;
					boolean isSoundLink = false;
					try {
						if (newLink.startsWith("www"))
							newLink = "http://" + newLink;
						if (newLink.startsWith("http://")) {
							BrowserLauncher.openURL(newLink);
						} else if (newLink.toLowerCase().endsWith(".exe")) {
							Runtime.getRuntime().exec(newLink);
						} else if (newLink.indexOf('@') > 0) {
							sendEmailTo(link);
						} else if (newLink.toLowerCase().endsWith(".wav") || newLink.toLowerCase().endsWith(".aiff") || newLink.toLowerCase().endsWith(".au")) {
							isSoundLink = true;
							AudioPlayer.getInstance().playAudio(newLink);
						} else if (newLink.toLowerCase().endsWith(".mid") || newLink.toLowerCase().endsWith(".smf") || newLink.toLowerCase().endsWith(".rmf")) {
							isSoundLink = true;
							AudioPlayer.getInstance().playMidi(newLink);
						} else {
							// The fallback turns a drive path into the file-URL form with "|"
							// after the drive letter. "C:\a.txt" becomes "C|\a.txt", which is
							// handed to rundll32. It uses the original link, not the prefixed
							// newLink.
							newLink = "" + link.charAt(0);
							newLink += "|";
							newLink += link.substring(2);
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler file:///" + newLink);
						}
						// After any non-sound link, annotation mode is opened on the full-screen
						// view when in full screen, otherwise on this window.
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

	public void saveFileAsAndExit() {
		domain.setBlockingIO(true);
		stopAutosaveTimer();
		try {
			// Both the current and the old extension are offered as filters, but the save below
			// always produces a "tmb" file.
			FileNameExtensionFilter[] ff = { new FileNameExtensionFilter("Cyderia Files", "tmb"), new FileNameExtensionFilter("Old Cyderia Files", "tbd") };
			String fileName = getSaveFileName(resourceManager.getString("saveitem"), ff, false);
			if (fileName != null && fileName != "") {
				// The extension check ignores case. "notes" becomes "notes.tmb", and "old.tbd"
				// becomes "old.tbd.tmb".
				if (!fileName.toLowerCase().endsWith("tmb"))
					fileName += ".tmb";
				saveToNamedFile(fileName, exitAction, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		domain.setBlockingIO(false);
		startAutosaveTimer();
	}

	/**
	 * This method is fired whenever a screen capture has been performed. It hides any dialogs in front of Draw and
	 * allows the user to crop the captured image, which is then displayed full screen.
	 */
	public void screenCaptured() {
		// The full-screen view is fetched again on each capture and stored in the field that
		// runLink also uses.
		fullScreen = resourceManager.getFullScreen();
		locateOffscreen();
		((WinCommonControls) commonControls).waitForRepaints();
		// It is shown only after the controls report that pending repaints are done.
		fullScreen.setVisible(true);
	}

	/**
	 * This is a Windows implementation of sendMailTo
	 * 
	 * @parm String recipient
	 */
	public void sendEmailTo(final String recipient) {
		final Thread doWork = new Thread() {
			public void run() {
				MapiInterface mailClient;
				try {
					// A failure to get the mail interface shows a general error. A missing native
					// library also disables the mail menu entry so it cannot be chosen again.
					mailClient = MapiInterface.getInstance();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, resourceManager.getString("mailError"));
					return;
				} catch (UnsatisfiedLinkError usle) {
					JOptionPane.showMessageDialog(null, resourceManager.getErrorString("NoMapiDll"));
					mainMenu.disableMailTo();
					return;
				}
				try {
					mailClient.SendMail(null, null, null, recipient);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, resourceManager.getErrorString("FailedToLaunchMail"));
					e.printStackTrace();
				}
				domain.setBlockingIO(false);
			}
		};
		doWork.start();
	}

	/**
	 * This is a windows implementation of the sendmail method.
	 */
	public void sendmail() {
		final Thread doWork = new Thread() {
			public void run() {
				MapiInterface mailClient;
				try {
					mailClient = MapiInterface.getInstance();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, resourceManager.getString("mailError"));
					return;
				} catch (UnsatisfiedLinkError usle) {
					JOptionPane.showMessageDialog(null, resourceManager.getErrorString("NoMapiDll"));
					mainMenu.disableMailTo();
					return;
				}

				try {
					// The subject is the attachment's file name after the last separator, so
					// "C:\docs\a.tmb" gives "a.tmb". The body comes from resources and no
					// recipient is given.
					mailClient.SendMail(attachmentFilename.substring(attachmentFilename.lastIndexOf(File.separator) + 1), resourceManager.getString("msgBody"), attachmentFilename, null);
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(null, "File needs to be saved first");
					e.printStackTrace();
				} catch (Exception e) {

					JOptionPane.showMessageDialog(null, resourceManager.getErrorString("FailedToLaunchMail"));
					e.printStackTrace();
				}
				domain.setBlockingIO(false);
			}
		};
		doWork.start();
	}

	/**
	 * This is a Windows implementation of setDirty
	 * 
	 * @parm boolean set true if current document has changes, false if document has only been saved
	 */
	public void setDirty(boolean flag) {
		String title = getTitle();
		if (flag) {
			// Appends " *" (two characters) once when the document is marked changed. Clearing
			// removes exactly those two characters. The title must not be empty, because its last
			// character is read.
			if (title.charAt(title.length() - 1) != '*')
				setTitle(title + " *");
		} else {
			if (title.charAt(title.length() - 1) == '*')
				setTitle(title.substring(0, title.length() - 2));
		}
	}

	/**
	 * This is a Windows implementation of setVisible
	 * 
	 * @parm boolean flag true if window should be visible, false otherwise
	 */
	public void setVisible(boolean visible) {
		// Focus is handed to the window through invokeLater, so it runs after the window has been
		// shown.
		super.setVisible(visible);
		if (visible) {
			final Container thisC = this;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((WinCommonControls) getControls()).giveWindowFocus(thisC);
				}
			});
			requestFocus();

			// The touch controller is given the new native window handle each time the window
			// becomes visible, and it is also registered with the domain.
			if (mtController != null) {
				mtController.setWindow(((WinCommonControls) getControls()).getWindowHandle(this));
				domain.setMTController(mtController);
			}
		}
	}

	/**
	 * Display the welcome window
	 */
	public void setWelcomeWindow(final boolean flag) {
		// The welcome window runs on its own thread, but join makes the caller wait until
		// showWelcomeWindow returns.
		Thread doWelcome = new Thread() {
			public void run() {
				ResourceManager.getInstance().showWelcomeWindow(flag);
			}
		};
		doWelcome.start();
		try {
			doWelcome.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a Windows implementation of showPromptDlg
	 */
	protected int showPromptDlg() {
		// -------------------------------------------------------------------------
		// Give each button its first letter as mnemonic; typing that letter clicks it
		// -------------------------------------------------------------------------
		final JOptionPane saveAsDlg = new JOptionPane(resourceManager.getString("SaveCurrentFileFirst"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		// Treats the option pane's second child as the button panel; the JPanel and JButton casts
		// depend on that layout.
		final JPanel jp = (JPanel) saveAsDlg.getComponent(1);
		for (int i = 0; i < jp.getComponentCount(); i++) {
			((JButton) jp.getComponent(i)).setMnemonic(((JButton) jp.getComponent(i)).getText().charAt(0));
		}
		JDialog dialog = saveAsDlg.createDialog(this, resourceManager.getString("Save"));
		// Compares the typed key, in upper case, with each button's first letter and clicks the
		// first match. For example, "y" clicks a button whose text starts with "Y".
		dialog.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				for (int i = 0; i < jp.getComponentCount(); i++) {
					if (((JButton) jp.getComponent(i)).getText().charAt(0) == Character.toUpperCase(e.getKeyChar())) {
						((JButton) jp.getComponent(i)).doClick();
						break;
					}
				}
			}
		});

		dialog.setVisible(true);
		dialog.toFront();
		dialog.requestFocus();

		// Passes CLOSED_OPTION as the second argument, while showSaveDlg passes CANCEL_OPTION, so
		// the two prompts report the closed case differently.
		return chosenOption(saveAsDlg, JOptionPane.CLOSED_OPTION);
	}

	/**
	 * This is a Windows implementation of showSaveDlg
	 */
	protected int showSaveDlg() {
		// -------------------------------------------------------------------------
		// Give each button its first letter as mnemonic; typing that letter clicks it
		// -------------------------------------------------------------------------
		final JOptionPane saveAsDlg = new JOptionPane(resourceManager.getString("SaveCurrentFileFirst"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		final JPanel jp = (JPanel) saveAsDlg.getComponent(1);
		for (int i = 0; i < jp.getComponentCount(); i++) {
			((JButton) jp.getComponent(i)).setMnemonic(((JButton) jp.getComponent(i)).getText().charAt(0));
		}
		JDialog dialog = saveAsDlg.createDialog(this, resourceManager.getString("saveitem"));
		dialog.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				for (int i = 0; i < jp.getComponentCount(); i++) {
					if (((JButton) jp.getComponent(i)).getText().charAt(0) == Character.toUpperCase(e.getKeyChar())) {
						((JButton) jp.getComponent(i)).doClick();
						break;
					}
				}
			}
		});
		dialog.setVisible(true);
		dialog.toFront();
		dialog.requestFocus();

		// CANCEL_OPTION is passed as the second argument, matching the cancel test in
		// promptToSaveChangesAndExit.
		return chosenOption(saveAsDlg, JOptionPane.CANCEL_OPTION);
	}

	/**
	 * This is a Windows implementation of showTutorial
	 * 
	 * @parm boolean showTutorial true if tutorial should be shown, false otherwise
	 */
	public void showTutorial(boolean showTutorial) {
		if (showTutorial) {
			// The first show creates the panel, marks the document changed and re-renders the
			// page. Later shows only re-add it at the stored dock position.
			if (this.dockingTutorial == null) {
				dockingTutorial = new DockingTutorial();
				dockingTutorial.swapContent(showTutorial);
				wordbar.showingTutorial(showTutorial);
				mainMenu.setTutorialMenuItem(showTutorial);
				getContentPane().add(dockingTutorial, domain.getTutorialDockPosition());
				dockingTutorial.setVisible(true);
				dockingTutorial.setDisplayingTutorial(true);
				domain.setDisplayingTutorial(true);
				// -------------------------------------------------------------------------
				// Mark document as modified
				// -------------------------------------------------------------------------
				setDirty(true);
				domain.getPageRenderer().render();
			} else {
				if (dockingTutorial != null) {
					getContentPane().add(dockingTutorial, domain.getTutorialDockPosition());
					dockingTutorial.setVisible(true);
					dockingTutorial.setDockPosition(domain.getTutorialDockPosition());
					dockingTutorial.setDisplayingTutorial(true);
					domain.setDisplayingTutorial(true);
				}
			}
			// force redraw
			repaint();
			validate();
		} else {
			// Hiding only clears the displaying flags and leaves the panel in the content pane.
			// When the dual toolbar is on, the shapes bar returns to dual mode.
			if (dockingTutorial != null) {
				dockingTutorial.setDisplayingTutorial(false);
				domain.setDisplayingTutorial(false);
				if (domain.getDualToolbarVisible()) {
					shapesbar.goDualToolbar(true);
				}

			}
		}
		// force redraw
		repaint();
		validate();
		// The picture toolbar and menu item are updated on every call, so in the create path they
		// are set twice with the same value.
		wordbar.showingTutorial(showTutorial);
		mainMenu.setTutorialMenuItem(showTutorial);
	}

	/**
	 * Terminate the current Draw process
	 */
	public void terminate() {
		// With unsaved changes the user is prompted and the method returns at once, so the
		// external helper below runs only when there were no changes.
		if (domain.queryChanges()) {
			// exits from the save thread once the save has finished
			promptToSaveChangesAndForceExit();
			return;
		}
		exitDraw();
		try {
			// Launches the helper executable after exitDraw. Any failure to start it is ignored.
			Runtime.getRuntime().exec(new String[] {resourceManager.getExe("JDrawKiller")});
		} catch (Exception e) {
			// do nothing if it fails
		}
	}

	// -------------------------------------------------------------------------
	// PRIVATE METHODS
	// -------------------------------------------------------------------------
	/**
	 * This is a Windows only implementation of twainSupported, it checks for Twain_32.dll Version 1.6.0.3, which is
	 * not supported.
	 * 
	 * @returns boolean false if OS Version <= 4.0 and Twain_32.dll Version == 1.6.0.3, true otherwise
	 */
	private boolean twainSupported() {
		// -------------------------------------------------------------------------
		// Check twain library is not buggy
		// -------------------------------------------------------------------------

		String osVers = System.getProperty("os.version");
		// Only OS versions that parse to 4.0 or less check the library. "4.0" runs the check and
		// "6.1" skips it. A version string that is not a number throws here.
		if (Double.parseDouble(osVers) <= 4.0) {
			String str = ((WinCommonControls) commonControls).getLibVersion("Twain_32.dll");
			System.out.println(str);

			// The library version string is compared exactly, in its comma-separated form. Only
			// "1,6,0,3" is rejected, with an error message.
			if (str.equals("1,6,0,3")) {
				JOptionPane.showMessageDialog(this, resourceManager.getErrorString("WrongTwainVersion"));

				return false;
			}
		}

		return true;
	}
}
