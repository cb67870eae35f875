/*
 * Stand-in for QuickTime for Java (Apple QTJava), which no package registry serves. Only the
 * members the program calls are here. QuickTime is not available: opening a session or a movie
 * throws QTException, so no movie is ever made.
 */
package quicktime.app.view;

import java.awt.Dimension;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

import quicktime.QTException;
import quicktime.std.StdQTException;

/** Would produce the drawer's picture; it cannot be made here. */
public class QTImageProducer implements ImageProducer {

	public QTImageProducer(GraphicsImporterDrawer drawer, Dimension size) throws QTException {
		throw new StdQTException("QuickTime is not available");
	}

	public void addConsumer(ImageConsumer ic) {
	}

	public boolean isConsumer(ImageConsumer ic) {
		return false;
	}

	public void removeConsumer(ImageConsumer ic) {
	}

	public void startProduction(ImageConsumer ic) {
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
	}
}
