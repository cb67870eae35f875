/*
 * Stand-in for JFlashPlayer (com.jpackages.jflashplayer, a Windows Flash player component), which
 * no package registry serves. Only the members the program calls are here. The player library
 * cannot load: every FlashPanel constructor throws JFlashLibraryLoadFailedException, which the
 * callers handle.
 */
package com.jpackages.jflashplayer;

/** Receives the commands a Flash movie sends to its host. */
public interface FlashPanelListener {

	void FSCommand(String command, String arg);
}
