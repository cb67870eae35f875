package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;

/**
 * The main drawing-tool palette: group buttons, the tools of the current group and the pen
 * options, all built by a ToolbarHandler. It also switches to the two side toolbars of the dual
 * layout and back.
 */
public class ShapesToolbar extends DockableToolbar
{
	private static final long serialVersionUID = 1L;

	protected ToolbarHandler handler;

	/** Opens the dual toolbars; shown only when a two-pen board is attached. */
	protected JButton openDualBtn;

	/** Built the first time the dual layout is shown. */
	protected DualToolbars dualToolbars;

	/**
	 * Built while the main form is being constructed, so it uses the form passed in and never asks
	 * ResourceManager for it.
	 */
	public ShapesToolbar(MainForm mf)
	{
		super(mf);
		handler = new ToolbarHandler(mf, ToolbarHandler.HORIZONTAL);
		handler.drawPanels(this);

		openDualBtn = new JButton(resourceManager.getString("dualtoolbaritem"));
		openDualBtn.setToolTipText(resourceManager.getString("dualtoolbaritemtt"));
		openDualBtn.setFocusPainted(false);
		openDualBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				myParent.viewDualToolbars(true);
			}
		});
		openDualBtn.setVisible(false);
		add(openDualBtn);
	}

	public void setOpenDual(boolean flag)
	{
		openDualBtn.setVisible(flag);
	}

	/**
	 * Shows the dual toolbars at the sides of the main form and takes this palette out of its
	 * panel, or hides them again. MainForm.viewDualToolbars puts the palette back on the way out.
	 */
	public void goDualToolbar(boolean flag)
	{
		if (flag)
		{
			if (dualToolbars == null)
				dualToolbars = new DualToolbars(DrawDomain.getInstance().isDualToolbarsGoingDown());
			dualToolbars.display(true);
			Container parent = getParent();
			if (parent != null)
			{
				parent.remove(this);
				parent.validate();
			}
		}
		else
		{
			if (dualToolbars != null)
				dualToolbars.display(false);
			// The handler ignored tool changes while the dual toolbars were showing.
			handler.propertyChange(new PropertyChangeEvent(this, "groupChanged", null, null));
		}
	}
}
