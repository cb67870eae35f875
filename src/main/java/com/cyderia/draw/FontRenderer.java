package com.cyderia.draw;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders font family names, each in its own typeface at the size of the list's font, in cells
 * of the given width and of the list font's line height. A font that cannot show its own name,
 * and any value that names no font (the font sizes), is drawn in the list's font.
 */
public class FontRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private Font baseFont;
	private HashMap<String, Font> fonts = new HashMap<String, Font>();

	public FontRenderer(FontMetrics metrics, int width) {
		baseFont = metrics.getFont();
		setOpaque(true);
		setPreferredSize(new Dimension(width, metrics.getHeight() + 4));
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		String name = (value == null) ? "" : value.toString();
		Font font = fonts.get(name);
		if (font == null) {
			font = new Font(name, Font.PLAIN, baseFont.getSize());
			// Unknown names come back as the "Dialog" family.
			if ((font.getFamily().equals(Font.DIALOG) && !name.equals(Font.DIALOG)) || font.canDisplayUpTo(name) != -1)
				font = baseFont;
			fonts.put(name, font);
		}
		setFont(font);
		setText(name);
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
