/*
 * Stand-in for Morena/TWAIN (SK.gnome.morena, SK.gnome.twain, a scanner and camera interface),
 * which no package registry serves. Only the members the program calls are here. There is one
 * source, which delivers a blank white page, so the acquire code runs through.
 */
package SK.gnome.twain;

/**
 * The one source: a blank Letter page (8.5 by 11 inches) at the resolution and scaling set.
 */
public class TwainSource {

	private double resolution = 100.0;
	private double xResolution = 100.0;
	private double yResolution = 100.0;
	private double xScaling = 1.0;
	private double yScaling = 1.0;

	TwainSource() {
	}

	/** The page is white in any colour mode. */
	public void setColorMode() {
	}

	public void setResolution(double dpi) {
		resolution = dpi;
	}

	public double getResolution() {
		return resolution;
	}

	public void setXResolution(double dpi) {
		xResolution = dpi;
	}

	public void setYResolution(double dpi) {
		yResolution = dpi;
	}

	public void setXScaling(double scale) {
		xScaling = scale;
	}

	public void setYScaling(double scale) {
		yScaling = scale;
	}

	/** Width of the page in pixels. */
	public int getWidth() {
		return (int) (8.5 * xResolution * xScaling);
	}

	/** Height of the page in pixels. */
	public int getHeight() {
		return (int) (11 * yResolution * yScaling);
	}

	/** The device name the program stores. */
	public String toString() {
		return "Blank page";
	}
}
