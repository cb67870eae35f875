package com.cyderia.draw;

import java.awt.Container;

import javax.swing.ImageIcon;

/**
 * The services of the host system that the main form offers to the rest of Draw: the on-screen
 * keyboard, the icon of a program file and raising a window above the others. Each platform form
 * sets its own implementation as MainForm.commonControls.
 */
public interface PlatformControls {

	/**
	 * Closes the on-screen keyboard started by runKeyboard. Does nothing when none is running.
	 */
	public void cancelKeyboard();

	/**
	 * Brings the window that holds c in front of all other windows.
	 */
	public void forceWindowToTop(Container c);

	/**
	 * Returns the icon the system shows for a file. Never null; the icon's image is null when the
	 * system has no icon for the file.
	 */
	public ImageIcon getIconImage(String filePath);

	/**
	 * Starts the on-screen keyboard program at path.
	 */
	public void runKeyboard(String path);
}
