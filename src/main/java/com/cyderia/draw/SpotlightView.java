package com.cyderia.draw;

/**
 * The spotlight view: the page over the whole screen under a SpotlightGlassPane, which masks all
 * of it except a movable circle, rectangle or star. The glass pane handles the input and leaves
 * the view on a double press, so the full-screen toolbar is not shown.
 */
public class SpotlightView extends FullScreen {

	private static final long serialVersionUID = 1L;

	public SpotlightView() throws Exception {
		// setGlassPane hides the pane, which stores its shape; it is given the chosen one first.
		SpotlightGlassPane glassPane = new SpotlightGlassPane();
		glassPane.setShape(DrawDomain.getInstance().getSpotlightShape());
		setGlassPane(glassPane);
	}

	@Override
	public SpotlightGlassPane getGlassPane() {
		return (SpotlightGlassPane) super.getGlassPane();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			toolbar.setVisible(false);
		getGlassPane().setVisible(visible);
	}
}
