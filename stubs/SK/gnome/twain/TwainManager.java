/*
 * Stand-in for Morena/TWAIN (SK.gnome.morena, SK.gnome.twain, a scanner and camera interface),
 * which no package registry serves. Only the members the program calls are here. There is one
 * source, which delivers a blank white page, so the acquire code runs through.
 */
package SK.gnome.twain;

import java.awt.Component;

public class TwainManager {

	private static final TwainSource SOURCE = new TwainSource();

	/** Offers the one source; there is nothing to choose from. */
	public static TwainSource selectSource(Component parent) {
		return SOURCE;
	}

	public static TwainSource getDefaultSource() {
		return SOURCE;
	}

	/** Nothing is held open. */
	public static void close() {
	}
}
