package com.cyderia.draw;

/**
 * The full-screen view on Linux: an undecorated frame over the whole screen with the page and the
 * floating FullScreenToolBar, all of which FullScreen provides.
 */
public class LinFullScreen extends FullScreen {

	private static final long serialVersionUID = 1L;

	public LinFullScreen() throws Exception {
	}
}
