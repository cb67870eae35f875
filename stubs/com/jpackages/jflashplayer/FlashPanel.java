/*
 * Stand-in for JFlashPlayer (com.jpackages.jflashplayer, a Windows Flash player component), which
 * no package registry serves. Only the members the program calls are here. The player library
 * cannot load: every FlashPanel constructor throws JFlashLibraryLoadFailedException, which the
 * callers handle.
 */
package com.jpackages.jflashplayer;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JPanel;

/**
 * The panel that would show a Flash movie. No panel can be made, so the instance members are
 * never reached.
 */
public class FlashPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean loop = false;

	public FlashPanel(File movie) throws FileNotFoundException, JFlashLibraryLoadFailedException,
			JFlashInvalidFlashException {
		throw new JFlashLibraryLoadFailedException("The Flash player is not available");
	}

	public FlashPanel(File movie, Image noMovieImage) throws FileNotFoundException,
			JFlashLibraryLoadFailedException, JFlashInvalidFlashException {
		throw new JFlashLibraryLoadFailedException("The Flash player is not available");
	}

	/** There is no player to unlock. */
	public static void setRegistrationKey(String key) {
	}

	public void addFlashPanelListener(FlashPanelListener listener) {
	}

	public void dispose() {
	}

	public boolean isPlaying() {
		return false;
	}

	public void play() {
	}

	public void stop() {
	}

	public boolean getLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}
}
