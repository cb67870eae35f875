package com.cyderia.draw;

import com.cyderia.draw.toolbars.DrawToolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
 * Drop-down pen colour picker. Each item is an Object[]{Color, String name}: the six preset
 * colours of the colour menu and a last "custom" item that takes any other colour. Choosing an
 * item sets the pen colour of the handler, and "penColour" events from the handler keep the
 * selection in step. Dialogs that reuse the combo for another colour remove the action listener
 * and the property change listener and read the selected item themselves.
 */
public class PenColourCombo extends JComboBox implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private ToolsHandler handler;
	private Object[] custom = new Object[] { Color.white, "custom" };
	// Set while setColour selects an item, so that the selection fires no action event.
	private boolean settingColour = false;

	public PenColourCombo(Dimension size, ToolsHandler handler) {
		super();
		this.handler = handler;

		addItem(new Object[] { Color.black, "black" });
		addItem(new Object[] { Color.red, "red" });
		addItem(new Object[] { DrawToolbar.BROWN_COLOUR, "brown" });
		addItem(new Object[] { Color.green, "green" });
		addItem(new Object[] { DrawToolbar.PINK_COLOUR, "pink" });
		addItem(new Object[] { Color.blue, "blue" });
		addItem(custom);
		setRenderer(new ColourRenderer(false));
		setColour(handler.getPenColour());

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object[] colour = (Object[]) getItemAt(getSelectedIndex());
				PenColourCombo.this.handler.setPenColour((Color) colour[0]);
			}
		});

		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setRequestFocusEnabled(false);

		handler.addPropertyChangeListener(this);
	}

	/**
	 * Selects the preset with the same RGB value (alpha aside), or else puts the colour into the custom item and
	 * selects that. No action event is fired.
	 */
	public void setColour(Color colour) {
		int index = getItemCount() - 1;
		for (int i = 0; i < getItemCount() - 1; i++) {
			if ((((Color) ((Object[]) getItemAt(i))[0]).getRGB() & 0xFFFFFF) == (colour.getRGB() & 0xFFFFFF)) {
				index = i;
				break;
			}
		}
		if (index == getItemCount() - 1)
			custom[0] = colour;

		settingColour = true;
		setSelectedIndex(index);
		settingColour = false;
		repaint();
	}

	protected void fireActionEvent() {
		if (!settingColour)
			super.fireActionEvent();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("penColour"))
			setColour(handler.getPenColour());
	}
}
