package com.cyderia.draw.toolbars;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shared by the toggle buttons of a toolbar: a selected button is drawn pressed in with a lowered
 * bevel, and gets its own border back once it is deselected.
 */
public class ToggleButtonListener implements ChangeListener
{
	protected static final Border SELECTED_BORDER = BorderFactory.createLoweredBevelBorder();

	/** Client property that keeps the border a button had before it was selected. */
	protected static final String PLAIN_BORDER = "ToggleButtonListener.plainBorder";

	public void stateChanged(ChangeEvent e)
	{
		AbstractButton button = (AbstractButton) e.getSource();
		if (button.isSelected())
		{
			if (button.getBorder() != SELECTED_BORDER)
			{
				button.putClientProperty(PLAIN_BORDER, button.getBorder());
				button.setBorder(SELECTED_BORDER);
			}
		}
		else if (button.getBorder() == SELECTED_BORDER)
		{
			button.setBorder((Border) button.getClientProperty(PLAIN_BORDER));
		}
	}
}
