package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
 * Drop-down pen width selector. The standard combo offers the widths of the pen width menu
 * (PenWidths); the thin one offers the narrow widths used by arrows, and the creative one the
 * wide widths that creative pens need (they draw nothing narrower than 10). Choosing an item sets
 * the pen width of the handler, and "penWidth" events keep the selection in step; a width that is
 * not in the list leaves the combo without a selection.
 */
public class PenWidthCombo extends JComboBox implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private static final float[] thinWidths = { 1f, 2f, 2.5f, 3f, 4f, 5f, 6f, 8f };
	private static final float[] creativeWidths = { 10f, 15f, 20f, 25f, 30f, 40f, 50f, 60f };

	private ToolsHandler handler;
	private float[] widths;
	// Set while setWidth selects an item, so that the selection fires no action event.
	private boolean settingWidth = false;

	public PenWidthCombo(Dimension size, ToolsHandler handler) {
		this(size, false, false, handler);
	}

	public PenWidthCombo(Dimension size, boolean thin, boolean creative, ToolsHandler handler) {
		super();
		this.handler = handler;

		if (thin || creative) {
			widths = thin ? thinWidths : creativeWidths;
			for (int i = 0; i < widths.length; i++) {
				// 2.5 is shown as it is, whole widths without ".0".
				addItem(widths[i] == (int) widths[i] ? String.valueOf((int) widths[i]) : String.valueOf(widths[i]));
			}
		} else {
			PenWidths penWidths = new PenWidths();
			// The twelve widths of the pen width menu, in the same order.
			widths = new float[12];
			for (int i = 0; i < widths.length; i++) {
				widths[i] = penWidths.getRealWidth(penWidths.getDisplayWidth(i));
				addItem(penWidths.getStringDisplayWidth(i));
			}
		}
		setWidth(handler.getPenWidth());

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PenWidthCombo.this.handler.setPenWidth(widths[getSelectedIndex()], true);
			}
		});

		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setRequestFocusEnabled(false);

		handler.addPropertyChangeListener(this);
	}

	private void setWidth(float width) {
		int index = -1;
		for (int i = 0; i < widths.length; i++) {
			if (widths[i] == width)
				index = i;
		}
		settingWidth = true;
		setSelectedIndex(index);
		settingWidth = false;
	}

	protected void fireActionEvent() {
		if (!settingWidth)
			super.fireActionEvent();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("penWidth"))
			setWidth(handler.getPenWidth());
	}
}
