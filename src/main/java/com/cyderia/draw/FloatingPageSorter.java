/*
 * Hosts the page sorter in its own dialog window, owned by the MainForm, with keyboard shortcuts
 * for deleting, inserting and moving between pages. Page work goes to the DrawDomain singleton and
 * its page sorter, or to the parent form for inserting, deleting, copying and paging. Closing the
 * window does not dispose it; it asks the page sorter to dock instead. isAbleToDock compares the
 * dialog's x position with the parent's edges and records "West" or "East" in dockPosition as a
 * side effect.
 */
package com.cyderia.draw;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class FloatingPageSorter extends JDialog implements MultiplePageView
{
	private static final long serialVersionUID = 1L;
	/**
	 * Parent form used by the key actions and the docking test to change pages, refresh the page
	 * number and read the parent's location and width.
	 */
	private MainForm myParent;

	/** Creates new form FloatingPageSorter */
	public FloatingPageSorter(MainForm parent)
	{
		super(parent);
		myParent = parent;
		initComponents();
	}

	private void initComponents()
	{
		// Starts with the domain's saved dock position; setDockPosition turns a null value into
		// "East".
		setDockPosition(DrawDomain.getInstance().getDockPosition());
		// The window is kept alive on close because the windowClosing handler below docks the page
		// sorter rather than letting the dialog be disposed.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				DrawDomain.getInstance().getPageSorter().dock();
			}
		});

		mapKeys();
	}

	@Override
	public void mapKeys()
	{
		// The last argument true binds the action to the key release rather than the press.
		KeyStroke ksdel = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);
		// Each keystroke goes into both root pane input maps so the action fires whichever
		// component inside the dialog has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksdel, "deleteAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksdel, "deleteAction");
		getRootPane().getActionMap().put("deleteAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Only an explicit Yes deletes; No or closing the confirmation box leaves the page
				// untouched.
				int retVal = JOptionPane.showConfirmDialog(null, resourceManager.getErrorString("DeleteCurrentPageTitle"), resourceManager.getErrorString("DeleteCurrentPage"), JOptionPane.YES_NO_OPTION);
				if (retVal == JOptionPane.YES_OPTION) doDeletePage();
			}
		});

		KeyStroke ksins = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true);
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksins, "insertAction");
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksins, "insertAction");
		getRootPane().getActionMap().put("insertAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				doInsertPage();
			}
		});

		// Up and Left share one action, as Down and Right do below, so either arrow moves the
		// sorter selection.
		KeyStroke ksup = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true);
		KeyStroke ksl = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksup, "upAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksup, "upAction");
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksl, "upAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksl, "upAction");
		getRootPane().getActionMap().put("upAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				selectPrevious();
				// The selection has just changed, so the parent's page number display is refreshed
				// to match.
				myParent.updateDisplayNumber();
			}
		});

		KeyStroke ksdwn = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
		KeyStroke ksr = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksdwn, "dwnAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksdwn, "dwnAction");
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksr, "dwnAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksr, "dwnAction");
		getRootPane().getActionMap().put("dwnAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				selectNext();
				myParent.updateDisplayNumber();
			}
		});

		KeyStroke kspu = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, true);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(kspu, "pageupAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(kspu, "pageupAction");
		getRootPane().getActionMap().put("pageupAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Page Up and Page Down page through the parent form directly instead of moving
				// the sorter selection.
				myParent.showPreviousPage();
			}
		});

		KeyStroke kspd = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(kspd, "pagedwnAction");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(kspd, "pagedwnAction");
		getRootPane().getActionMap().put("pagedwnAction", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				myParent.showNextPage();
			}
		});
	}

	/**
	 * Whether the pane is close enough to the left or right edge of the parent to dock there
	 */
	public boolean isAbleToDock()
	{
		boolean dockable = false;

		// Docking needs the dialog's left edge strictly within 2 pixels of the parent's left edge,
		// or of the parent's right edge less the dialog width; e.g. parent at x=100, width 800,
		// dialog width 200 docks West for x 98 to 102 and East for x 698 to 702. West is tested
		// first.
		Point parentLocation = myParent.getLocation();
		Point floatingLocation = getLocation();

		// left hand side test
		if (floatingLocation.x < (parentLocation.x + 3) && floatingLocation.x > (parentLocation.x - 3))
		{
			setDockPosition("West");
			dockable = true;
		}
		else if (floatingLocation.x < (parentLocation.x + 3 + myParent.getWidth() - getWidth()) && floatingLocation.x > (parentLocation.x - 3 + myParent.getWidth() - getWidth()))
		{
			setDockPosition("East");
			dockable = true;
		}

		// A false result leaves dockPosition at its previous value.
		return dockable;
	}

	/**
	 * Written by the constructor from the domain's setting and by isAbleToDock when a dock edge is
	 * found.
	 */
	private String dockPosition;

	public String getDockPosition()
	{
		return dockPosition;
	}

	public void setDockPosition(String position)
	{
		if (position == null) position = "East";

		dockPosition = position;
	}

	@Override
	public void doInsertPage()
	{
		DrawDomain domain = DrawDomain.getInstance();
		// Inserts relative to the page currently selected in the domain's page sorter.
		myParent.insertPage(domain.getPageSorter().getPage());
	}

	@Override
	public void doDeletePage()
	{
		myParent.doDeletePage();
	}

	@Override
	public void doMovePageUp()
	{
		DrawDomain.getInstance().movePageUp();
	}

	@Override
	public void doMovePageDown()
	{
		DrawDomain.getInstance().movePageDown();
	}

	@Override
	public void selectNext()
	{
		DrawDomain.getInstance().getPageSorter().selectNext();
	}

	@Override
	public void selectPrevious()
	{
		DrawDomain.getInstance().getPageSorter().selectPrevious();
	}

	/**
	 * Static, so it is set at class load and ready before any key action uses it.
	 */
	private static ResourceManager resourceManager = ResourceManager.getInstance();

	 @Override
	public void doCopyPage()
	 {
		 // Reaches the main form through ResourceManager instead of myParent.
		 ResourceManager.getInstance().getMainForm().copyPage();
	 }
}
