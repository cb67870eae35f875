/*
 * A vertical, non-floatable toolbar that holds the shared DrawTutorial panel and a small dock
 * button that switches the tutorial between the east and west sides. The dock button flips the
 * stored tutorial position, gives DrawDomain the opposite side for the page sorter, and has the
 * main form redock. setDockPosition and setDockedPosition both move the button to the tutorial's
 * inner edge and set its icon for the current side. The displayingTutorial flag decides whether
 * dock and setDockedPosition re-add the tutorial and the button.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class DockingTutorial extends JToolBar
{
	private static final long serialVersionUID = 1L;

	private transient ComponentListener componentListener;

	public boolean displayingTutorial = false;

	/**
	 * Expected to hold "East" or "West". Any other value makes the positioning methods leave the
	 * dock button off the tutorial.
	 */
	private String dockedPosition = "West";

	protected transient DrawTutorial drawTutorial = null;

	protected transient DrawDomain domain = DrawDomain.getInstance();

	private boolean isVisible = false;

	protected ResourceManager resourceManager = ResourceManager.getInstance();

	protected JButton dockBtn = new JButton();

	public DockingTutorial()
	{
		super(JToolBar.VERTICAL);

		if (drawTutorial == null)
		{
			drawTutorial = ResourceManager.getInstance().getDrawTutorial();
			add(drawTutorial);
		}

		// On each resize the tutorial is told to re-layout, and this toolbar is validated,
		// repainted and has its UI refreshed so the new size shows at once.
		componentListener = new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{

				if (drawTutorial != null)
				{
					drawTutorial.resized();
					validate();
					repaint();

					DockingTutorial.this.updateUI();
				}
			}

		};

		addComponentListener(componentListener);
		initComponents();
		// Not floatable, so the toolbar can only move through the dock button, never by dragging.
		setFloatable(false);
	}

	public void dock()
	{
		if (displayingTutorial)
		{
			add(drawTutorial);
			drawTutorial.showCloseLabel(true);
		}
	}

	public String getLastDockPosition()
	{
		// Read lazily from DrawDomain only when no position has been recorded yet.
		if (dockedPosition == null)
		{
			dockedPosition = domain.getTutorialDockPosition();
		}

		return dockedPosition;
	}

	private void initComponents()
	{

		dockBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Switches sides from DrawDomain's stored tutorial position. For example, stored
				// "East" puts the tutorial "West" and gives the domain "East", so the page sorter
				// takes the side the tutorial left.
				String dockPos = domain.getTutorialDockPosition();

				if (dockPos.equals("East"))
				{
					dockedPosition = "West";
					domain.setDockPosition("East");
				}
				else
				{
					dockedPosition = "East";
					domain.setDockPosition("West");
				}

				setDockPosition(dockedPosition);

				/*
				 * Save setting for next use.
				 */
				domain.setTutorialDockPosition(dockedPosition);

				dock();

				resourceManager.getMainForm().dockPagesorter(domain.getDockPosition());

				// The main form redocks the tutorial only when ResourceManager's M$Windoze() is
				// true.
				if (ResourceManager.getInstance().M$Windoze())
				{
					ResourceManager.getInstance().getMainForm().dockTutorial();
				}
			}
		});

		dockBtn.setVerticalAlignment(SwingConstants.CENTER);
		dockBtn.setHorizontalAlignment(SwingConstants.CENTER);

		dockBtn.setEnabled(true);
		
		Dimension buttonSize = new Dimension(12, 12);
		dockBtn.setPreferredSize(buttonSize);
		dockBtn.setMinimumSize(buttonSize);
		dockBtn.setMaximumSize(buttonSize);

		setDockPosition(domain.getTutorialDockPosition());
	}

	protected void setDockPosition(String dPosition)
	{
		dockedPosition = dPosition;

		if (drawTutorial != null)
		{
			// The button is removed first so it never sits on two edges after a switch.
			drawTutorial.remove(dockBtn);

			// On the east side the button goes on the tutorial's west edge with the left.png icon.
			// On the west side it goes on the east edge with right.png.
			if (dockedPosition.equals("East"))
			{
				dockBtn.setIcon(resourceManager.getIcon("left.png"));
				drawTutorial.add(dockBtn, BorderLayout.WEST);
			}
			else if (dockedPosition.equals("West"))
			{
				dockBtn.setIcon(resourceManager.getIcon("right.png"));
				drawTutorial.add(dockBtn, BorderLayout.EAST);
			}
		}
	}

	public void swapContent(boolean showTutorial)
	{
		if (showTutorial)
		{
			if (drawTutorial == null)
			{
				drawTutorial = ResourceManager.getInstance().getDrawTutorial();
			}

			if (drawTutorial != null)
			{
				add(drawTutorial);
				displayingTutorial = true;
				drawTutorial.showCloseLabel(true);

				updateUI();
			}
		}

		// The dock position is applied again even when showTutorial is false, so the button is
		// placed even when nothing is added.
		setDockPosition(dockedPosition);
	}

	public boolean visible()
	{
		return isVisible;
	}

	public DrawTutorial getDrawTutorial()
	{
		if (drawTutorial == null)
		{
			drawTutorial = ResourceManager.getInstance().getDrawTutorial();
		}

		return drawTutorial;
	}

	public boolean isDisplayingTutorial()
	{
		return displayingTutorial;
	}

	/**
	 * Unlike setDockPosition, this adds the button back only while the tutorial is displayed.
	 * drawTutorial must be non-null, because remove is called on it before any check.
	 */
	public void setDockedPosition(String dPosition)
	{
		dockedPosition = dPosition;

		dockedPosition = dPosition;

		drawTutorial.remove(dockBtn);

		if (dockBtn == null)
		{
			dockBtn = new JButton();
		}

		if (dockedPosition.equals("East"))
		{
			dockBtn.setIcon(resourceManager.getIcon("left.png"));
			if (displayingTutorial)
			{
				drawTutorial.add(dockBtn, BorderLayout.WEST);
			}
		}
		else if (dockedPosition.equals("West"))
		{
			dockBtn.setIcon(resourceManager.getIcon("right.png"));
			if (displayingTutorial)
			{
				drawTutorial.add(dockBtn, BorderLayout.EAST);
			}
		}

		// Repaint and validate make the moved or removed button show without waiting for another
		// layout pass.
		repaint();
		validate();
	}

	public void setDisplayingTutorial(boolean flag)
	{
		// The toolbar's visibility changes before the flag, so listeners that fire during
		// setVisible still see the old displayingTutorial value.
		setVisible(flag);

		displayingTutorial = flag;

		repaint();
		validate();
	}
}
