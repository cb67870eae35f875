package com.cyderia.draw;

import java.awt.Rectangle;

/**
 * Places movies on the page. The implementation is loaded by name and only where movies are
 * supported.
 */
public interface MovieImporter {
	/**
	 * Asks the user for a movie file and imports it.
	 */
	public void getMovieFilename();

	public void importMovie(String file, Rectangle bounds);
}
