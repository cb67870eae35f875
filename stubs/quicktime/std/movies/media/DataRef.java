/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.qd.Pict;
import quicktime.std.StdQTException;

public class DataRef {

	public DataRef(Pict pict, int type, String extension) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}
}
