/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime;

public class QTException extends Exception {
	private static final long serialVersionUID = 1L;

	public QTException(String message) {
		super(message);
	}
}
