package com.cyderia.draw;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Fixed height gap between two thumbnails of the page sorter. Together with one
 * PageSorterPanel it makes the 107 pixel row that PageSorter.getPageIndex counts with.
 * It is built while DrawDomain is being constructed, so it touches neither the domain nor the
 * main form.
 */
public class SepPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int GAP = 107 - PageSorterPanel.sorterSize.height;

	public SepPanel() {
		Dimension size = new Dimension(PageSorterPanel.sorterSize.width, GAP);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setOpaque(false);
	}
}
