/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.io;

import java.io.File;

public class QTFile {

	/** Nothing can open the file, so it is not kept. */
	public QTFile(File file) {
	}
}
