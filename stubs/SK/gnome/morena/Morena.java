/*
 * Stand-in for Morena/TWAIN (SK.gnome.morena, SK.gnome.twain, a scanner and camera interface),
 * which no package registry serves. Only the members the program calls are here. There is one
 * source, which delivers a blank white page, so the acquire code runs through.
 */
package SK.gnome.morena;

public class Morena {

	/** Nothing is held open. */
	public static void close() {
	}
}
