/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.io;

import quicktime.QTException;
import quicktime.std.StdQTException;

public class OpenMovieFile {

	private OpenMovieFile() {
	}

	public static OpenMovieFile asRead(QTFile file) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}
}
