package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Slide sorter view: every page of the workbook as a numbered thumbnail in a grid, in a frame
 * that fills the main window in place of the page and the page sorter. Pressing a thumbnail makes
 * its page the current page, dragging it onto another thumbnail moves the page there, and a
 * double click (or Escape, or closing the frame) returns to the page. MainForm takes the
 * renderer, the sorter and the toolbars back when it closes the view.
 */
public class SlideSorter extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	private static final int GAP = 10;

	private MainForm mf;
	private DrawDomain domain = DrawDomain.getInstance();
	private JPanel grid;
	private JScrollPane scroller;
	// Grid index of the thumbnail last pressed, where a drag starts.
	private int pressedIndex = -1;

	private MouseAdapter slideMouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent me) {
			pressedIndex = indexOf(me.getComponent());
			for (int i = 0; i < grid.getComponentCount(); i++)
				((PageSorterPanel) grid.getComponent(i)).setSelected(i == pressedIndex);
			if (domain.getPageAt(pressedIndex) != domain.getCurrentPage()) {
				domain.goToPage(pressedIndex);
				mf.updateDisplayNumber();
			}
		}

		public void mouseReleased(MouseEvent me) {
			Point p = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), grid);
			int target = indexOf(grid.getComponentAt(p));
			// pressedIndex is the current page, which movePages moves one step at a time.
			if (target >= 0 && target != pressedIndex) {
				domain.getPageSorter().movePages(pressedIndex, target);
				mf.setDirty(true);
				updateThumbnails();
			}
		}

		public void mouseClicked(MouseEvent me) {
			if (me.getClickCount() == 2)
				mf.viewSlideshow(false);
		}
	};

	public SlideSorter(MainForm mf) {
		super(mf.getTitle(), true, true, true, false);
		this.mf = mf;

		// The sorter now builds its panels for the slide view.
		domain.getPageSorter().setSlideshow(true);

		grid = new JPanel(new GridLayout(0, 1, GAP, GAP));
		JPanel holder = new JPanel(new FlowLayout(FlowLayout.LEFT, GAP, GAP));
		holder.add(grid);
		scroller = new JScrollPane(holder);
		scroller.getVerticalScrollBar().setUnitIncrement(20);
		scroller.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setColumns();
			}
		});
		getContentPane().add(scroller, BorderLayout.CENTER);

		grid.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeAction");
		grid.getActionMap().put("closeAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent ae) {
				SlideSorter.this.mf.viewSlideshow(false);
			}
		});

		// Closing the frame goes through MainForm.internalFrameClosing, which calls
		// closeSlideshow.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(mf);

		JDesktopPane desktop = new JDesktopPane();
		desktop.add(this);
		Container c = new Container();
		c.setLayout(new BorderLayout());
		c.add(desktop, BorderLayout.CENTER);
		c.add(mf.topToolbarPanel, BorderLayout.NORTH);
		c.add(mf.toolbar, BorderLayout.SOUTH);
		mf.setContentPane(c);
		mf.validate();

		updateThumbnails();
		setVisible(true);
		try {
			setMaximum(true);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}

	private int indexOf(Component c) {
		for (int i = 0; i < grid.getComponentCount(); i++) {
			if (grid.getComponent(i) == c)
				return i;
		}
		return -1;
	}

	/**
	 * As many columns as fit the width of the view.
	 */
	private void setColumns() {
		int columns = (scroller.getViewport().getWidth() - GAP) / (PageSorterPanel.sorterSize.width + 2 * GAP);
		((GridLayout) grid.getLayout()).setColumns(Math.max(1, columns));
		grid.revalidate();
	}

	/**
	 * Rebuilds the thumbnails from the pages of the workbook and marks the current page.
	 */
	public void updateThumbnails() {
		grid.removeAll();
		Vector<PageSorterPanel> panels = domain.getPageSorter().getPagePanels();
		int current = domain.getPageIndex(domain.getCurrentPage());
		for (int i = 0; i < panels.size(); i++) {
			PageSorterPanel p = panels.get(i);
			p.setSelected(i == current);
			p.addMouseListener(slideMouseListener);
			grid.add(p);
		}
		setColumns();
		grid.repaint();
	}

	/**
	 * Closes the frame; MainForm puts its own content back afterwards.
	 */
	public void closeSlideshow() {
		removeInternalFrameListener(mf);
		domain.getPageSorter().setSlideshow(false);
		mf.unselectSlideviewMenuItem();
		dispose();
	}
}
