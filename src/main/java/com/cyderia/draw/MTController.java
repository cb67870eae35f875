package com.cyderia.draw;

/**
 * Windows 7 multi-touch input for one window, through the native library MTController.dll in the
 * installation folder. Windows only.
 */
public class MTController {

	/**
	 * Loads the native library. Throws UnsatisfiedLinkError when it is missing.
	 */
	public MTController() {
		System.load(ResourceManager.getInstance().getWin32LibraryPath("MTController"));
	}

	/**
	 * Stops touch input and frees the native resources.
	 */
	public native void freeResources();

	/**
	 * Registers the window (its HWND) whose touch messages are to be delivered.
	 */
	public native void setWindow(long hwnd);
}
