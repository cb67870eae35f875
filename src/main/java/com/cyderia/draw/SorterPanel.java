package com.cyderia.draw;

import javax.swing.JPanel;

/**
 * Common base of the cells shown in the page sorter. A cell only knows whether it is selected;
 * subclasses decide how a selected cell looks.
 */
public abstract class SorterPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected boolean selected = false;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean flag) {
		selected = flag;
		repaint();
	}
}
