/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.qd;

import quicktime.std.StdQTException;

/** Picture data; it cannot be decoded here. */
public class Pict {

	private final byte[] data;

	public Pict(byte[] data) {
		this.data = data;
	}

	public QDRect getPictFrame() throws StdQTException {
		throw new StdQTException("QuickTime is not available");
	}

	public int getSize() {
		return data.length;
	}

	public void copyToArray(int offset, byte[] dest, int destOffset, int length) {
		System.arraycopy(data, offset, dest, destOffset, length);
	}
}
