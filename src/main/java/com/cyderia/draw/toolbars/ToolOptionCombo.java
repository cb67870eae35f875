package com.cyderia.draw.toolbars;

import com.cyderia.draw.ResourceManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Combo box with one icon per tool group, used by the side toolbars of the dual layout. Choosing
 * an icon makes its group current on the handler's tools handler and shows that group's tools.
 */
public class ToolOptionCombo extends JComboBox
{
	private static final long serialVersionUID = 1L;

	protected ToolbarHandler myHandler;

	/** Set while selectGroup moves the selection, so the handler is not told back. */
	protected boolean selecting = false;

	protected String[] GROUPS = {"GROUP_SELECTION", "GROUP_CLIPBOARD_SELECT", "GROUP_SHAPE", "GROUP_POLY", "GROUP_CREATIVEPOLY", "GROUP_TEXT", "GROUP_ERASER"};

	/** Parallel to GROUPS. */
	protected ImageIcon[] images = {
			ResourceManager.getInstance().getIcon("selection.png"),
			ResourceManager.getInstance().getIcon("wbpaste.png"),
			ResourceManager.getInstance().getIcon("shapes.png"),
			ResourceManager.getInstance().getIcon("pen.png"),
			ResourceManager.getInstance().getIcon("shapedpen.png"),
			ResourceManager.getInstance().getIcon("text_tool.png"),
			ResourceManager.getInstance().getIcon("tool_lgeErase.png")
	};

	public ToolOptionCombo(ToolbarHandler handler)
	{
		myHandler = handler;
		setRequestFocusEnabled(false);
		Dimension dim = new Dimension(48, 36);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setMinimumSize(dim);

		// The icons are the items, so the default renderer draws them.
		for (int i = 0; i < images.length; i++)
			addItem(images[i]);

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (selecting || getSelectedIndex() < 0)
					return;
				String group = GROUPS[getSelectedIndex()];
				myHandler.getToolsHandler().setCurrentGroup(group);
				myHandler.changeGroup(group);
			}
		});
	}

	/**
	 * Shows the icon of the named group without notifying the handler. An unknown name leaves the
	 * selection unchanged.
	 */
	public void selectGroup(String group)
	{
		for (int i = 0; i < GROUPS.length; i++)
		{
			if (GROUPS[i].equals(group))
			{
				if (getSelectedIndex() != i)
				{
					selecting = true;
					setSelectedIndex(i);
					selecting = false;
				}
				break;
			}
		}
	}
}
