package com.cyderia.draw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders colour entries, each an Object[]{Color, String name}, as a colour swatch. With
 * showName the localised colour name follows the swatch; "3D" has no string of its own and is
 * shown as it is.
 */
public class ColourRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private boolean showName;
	private Color colour = Color.black;

	public ColourRenderer(boolean showName) {
		this.showName = showName;
		setOpaque(true);
		setIcon(new Icon() {
			public int getIconHeight() {
				return 14;
			}

			public int getIconWidth() {
				return 24;
			}

			public void paintIcon(Component c, Graphics g, int x, int y) {
				g.setColor(colour);
				g.fillRect(x, y, 24, 14);
				g.setColor(Color.gray);
				g.drawRect(x, y, 23, 13);
			}
		});
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A combo with no selection asks for a null value.
		if (value != null) {
			Object[] entry = (Object[]) value;
			colour = (Color) entry[0];
			if (showName) {
				String name = (String) entry[1];
				setText(name.equals("3D") ? name : ResourceManager.getInstance().getString(name));
			}
		}
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
