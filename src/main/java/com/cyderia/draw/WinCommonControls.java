package com.cyderia.draw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * The Windows implementation of PlatformControls. Its work is done in the native library
 * WinCommonControls.dll in the installation folder: the Windows clipboard, window focus and order,
 * the on-screen keyboard and file icons. Windows only; the library is never loaded elsewhere.
 */
public class WinCommonControls implements PlatformControls {

	/**
	 * Loads the native library. Throws UnsatisfiedLinkError when it is missing.
	 */
	public WinCommonControls() {
		System.load(ResourceManager.getInstance().getWin32LibraryPath("WinCommonControls"));
	}

	public native void cancelKeyboard();

	public native void forceWindowToTop(Container c);

	/**
	 * Returns the usable screen size (without the task bar) as a new Dimension, which callers may
	 * change.
	 */
	public native Dimension getAvailableScreenSize();

	public native ImageIcon getIconImage(String filePath);

	/**
	 * Returns the file version of a system library as "a,b,c,d", e.g. "1,6,0,3".
	 */
	public native String getLibVersion(String dllName);

	/**
	 * Returns the window handle (HWND) of the window that holds c.
	 */
	public native long getWindowHandle(Component c);

	public native void giveWindowFocus(Container c);

	/**
	 * Activates the window below the one that holds c.
	 */
	public native void nextWindow(Container c);

	/**
	 * Pastes the Windows clipboard into the application that has the focus.
	 */
	public native void paste();

	/**
	 * Frees the native resources before Draw is hidden or exits.
	 */
	public native void quit();

	public native void runKeyboard(String path);

	public native void sendImageToClipboard(String bmpFile, boolean append);

	public native void sendObjectToClipboard(String wmfFile, boolean append);

	public native void sendTextToClipboard(String text, boolean append);

	/**
	 * Returns once every window has handled its pending paint messages.
	 */
	public native void waitForRepaints();
}
