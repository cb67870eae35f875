/*
 * Stand-in for Morena/TWAIN (SK.gnome.morena, SK.gnome.twain, a scanner and camera interface),
 * which no package registry serves. Only the members the program calls are here. There is one
 * source, which delivers a blank white page, so the acquire code runs through.
 */
package SK.gnome.morena;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;

import SK.gnome.twain.TwainSource;

/**
 * The image acquired from a source: a white page of the source's size.
 */
public class MorenaImage implements ImageProducer {

	private final MemoryImageSource page;

	public MorenaImage(TwainSource source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0xFFFFFFFF);
		page = new MemoryImageSource(w, h, pixels, 0, w);
	}

	/** The page is always complete. */
	public int getStatus() {
		return ImageConsumer.STATICIMAGEDONE;
	}

	public void addConsumer(ImageConsumer ic) {
		page.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return page.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		page.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		page.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		page.requestTopDownLeftRightResend(ic);
	}
}
