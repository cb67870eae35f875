/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime;

import quicktime.std.StdQTException;

public class QTSession {

	private static final Object LOCK = new Object();

	public static void open() throws QTException {
		throw new StdQTException("QuickTime is not available");
	}

	/** Held while a session must not close. */
	public static Object terminationLock() {
		return LOCK;
	}
}
