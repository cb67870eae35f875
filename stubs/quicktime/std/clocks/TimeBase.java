/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.std.clocks;

import quicktime.std.StdQTException;

public class TimeBase {

	private TimeBase() {
	}

	public int getFlags() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setFlags(int flags) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}
}
