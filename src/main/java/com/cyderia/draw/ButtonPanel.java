package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Strip of page commands under the page sorter: insert, copy, delete and clear the current page,
 * move it up or down, and float the sorter in its own window. PageSorter rebuilds the strip after
 * a locale change, so the tooltips are read here. It is first built while DrawDomain is being
 * constructed, so nothing here reaches the domain or the main form until a button is pressed.
 */
public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Dimension buttonSize = new Dimension(22, 22);

	protected PageSorter sorter;
	protected ResourceManager resMan = ResourceManager.getInstance();

	/**
	 * @param mode only mode 0, the docked sorter strip, is in use
	 * @param sorter the page sorter the buttons act on
	 */
	public ButtonPanel(int mode, PageSorter sorter) {
		super(new GridLayout(1, 0));
		this.sorter = sorter;

		addButton("insert.png", "inserttt", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doInsertPage();
			}
		});
		addButton("copy.png", "copypagett", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doCopyPage();
			}
		});
		addButton("delete.png", "deletepagett", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doDeletePage();
			}
		});
		addButton("removeall.gif", "clearpagett", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doClearPage();
			}
		});
		addButton("arrowup.gif", "movepageuptt", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doMovePageUp();
				resMan.getMainForm().updateDisplayNumber();
			}
		});
		addButton("arrowdown.gif", "movepagedowntt", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonPanel.this.sorter.doMovePageDown();
				resMan.getMainForm().updateDisplayNumber();
			}
		});
		addButton("grabh.gif", "undocktt", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Already floating: the button has nothing to do. The window opens a little
				// inside the place the docked sorter had, away from the edges where it would dock
				// again at once.
				if (!ButtonPanel.this.sorter.isFloating()) {
					Point p = ButtonPanel.this.sorter.getLocationOnScreen();
					ButtonPanel.this.sorter.undock();
					// undock packs the window, which makes its native window at 0,0; that one is
					// let go so the window is made afresh where it is put (else X may show it at
					// 0,0, on the left edge, where it docks at once)
					ButtonPanel.this.sorter.getFloatingPageSorter().dispose();
					ButtonPanel.this.sorter.getFloatingPageSorter().setLocation(p.x + 40, p.y + 40);
					ButtonPanel.this.sorter.setVisible(true);
				}
			}
		});
	}

	private void addButton(String icon, String tooltip, ActionListener action) {
		JButton btn = new JButton(resMan.getIcon(icon));
		btn.setToolTipText(resMan.getString(tooltip));
		btn.setPreferredSize(buttonSize);
		btn.setFocusable(false);
		btn.addActionListener(action);
		add(btn);
	}
}
