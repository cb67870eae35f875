/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;

public class MovieController {

	public MovieController(Movie movie) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setKeysEnabled(boolean enabled) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void activate() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public QDRect getBounds() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}
}
