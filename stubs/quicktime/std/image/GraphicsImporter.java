/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.DataRef;

public class GraphicsImporter {

	public GraphicsImporter(int fileType) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setDataReference(DataRef ref) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}
}
