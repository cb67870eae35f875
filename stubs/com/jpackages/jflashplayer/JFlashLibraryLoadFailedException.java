/*
 * Stand-in for JFlashPlayer (com.jpackages.jflashplayer, a Windows Flash player component), which
 * no package registry serves. Only the members the program calls are here. The player library
 * cannot load: every FlashPanel constructor throws JFlashLibraryLoadFailedException, which the
 * callers handle.
 */
package com.jpackages.jflashplayer;

public class JFlashLibraryLoadFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public JFlashLibraryLoadFailedException(String message) {
		super(message);
	}
}
