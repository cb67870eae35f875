/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.qd.Pict;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeBase;

public class Movie {

	private Movie() {
	}

	public static Movie fromFile(OpenMovieFile file) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setDrawingCompleteProc(int flags, MovieDrawingComplete proc) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void removeDrawingCompleteProc() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public Pict getPict(int time) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setActive(boolean active) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void setRate(float rate) throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public float getRate() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void start() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void stop() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public TimeBase getTimeBase() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public int getTimeScale() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}
}
