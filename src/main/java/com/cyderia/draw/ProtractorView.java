package com.cyderia.draw;

/**
 * The protractor view: the page over the whole screen under a ProtractorGlassPane, a protractor
 * that can be moved, sized and turned to measure angles on the page. The glass pane handles the
 * input and leaves the view on a double press, so the full-screen toolbar is not shown.
 */
public class ProtractorView extends FullScreen {

	private static final long serialVersionUID = 1L;

	public ProtractorView() throws Exception {
		setGlassPane(new ProtractorGlassPane());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			toolbar.setVisible(false);
		getGlassPane().setVisible(visible);
	}
}
