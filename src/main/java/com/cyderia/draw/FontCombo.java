package com.cyderia.draw;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Combo box that will show a drop down of fonts currently available from the local system
 */
public class FontCombo extends JComboBox implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Combo box that will show a drop down of fonts currently available from the local system
	 */
	public FontCombo(Dimension size)
	{
		// Fill the list and set up the renderer.
		initComponents();
		// Minimum, preferred and maximum are all set, so layouts keep the combo at exactly this
		// size.
		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);

		// Keeps the selection in step with font changes made elsewhere, see propertyChange.
		fontManager.addPropertyChangeListener(this);
	}

	/**
	 * Setup the respective GUI components to show and permit the user to alter the font characters
	 */
	private void initComponents()
	{
		// The current font is selected while the list is filled. The listener is added only after
		// the loop, so filling the list does not write back to the font manager.
		String[] fontNames = fontManager.getAvailableFonts();
		String currentFont = fontManager.getCurrentFontName();

		// Add fonts to combobox
		for (int i = 0; i < fontNames.length; i++)
		{
			this.addItem(fontNames[i]);

			if (fontNames[i].equals(currentFont))
			{
				this.setSelectedIndex(i);
			}
		}

		this.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fontManager.setCurrentFont((String) getItemAt(getSelectedIndex()));
			}
		});

		// Mouse clicks on the combo do not take focus away from the component being edited.
		setRequestFocusEnabled(false);
		FontMetrics metrics = this.getFontMetrics(this.getFont());

		this.setRenderer(new FontRenderer(metrics, 200));
	}

	/**
	 * Set the current font, if available
	 *
	 * @param font
	 *            String representing the font name to select
	 * @return true if available, false otherwise
	 */
	public boolean setFontName(String font)
	{
		// Case-insensitive match, and the first match wins. font must not be null. The selection
		// is unchanged when nothing matches.
		int count;
		boolean found = false;
		for (count = 0; count < this.getItemCount(); count++)
		{
			if (font.equalsIgnoreCase((String) this.getItemAt(count)))
			{
				this.setSelectedIndex(count);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Get the current font name from the drop down.
	 */
	public String getFontName()
	{
		String item = (String) this.getSelectedItem();
		return item;
	}

	/**
	 * If notified via property change, update the current selection in the drop down field.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("fontType") || evt.getPropertyName().equals("fontStyle"))
		{
			String fontName = fontManager.getCurrentFontName();
			setCurrentSelectedFont(fontName);
		}
	}

	/**
	 * Attempt to locate the font name passed in
	 */
	public void setCurrentSelectedFont(String fontName)
	{
		// Fallback chain, for example for "Sans Bold Italic": exact name, then "Sans Bold
		// Oblique", then "Sans Bold" minus its last word ("Sans"), then the first item starting
		// with "Sans". If all fail, the selection is unchanged.
		int i;
		boolean found = this.setFontName(fontName);
		if (!found)
		{
			i = fontName.indexOf("Italic");
			if (i > 0)
			{
				// Assumes a single separator character before "Italic". The trimmed name is
				// carried into the later steps.
				fontName = fontName.substring(0, i - 1);
				found = this.setFontName(fontName + " Oblique");
			}

			if (!found)
			{
				i = fontName.lastIndexOf(" ");
				if (i > 0)
				{
					fontName = fontName.substring(0, i);
					found = this.setFontName(fontName);
				}
			}

			if (!found)
			{
				// fall back to the first available font whose name starts with what is left of the name
				for (int count = 0; count < this.getItemCount(); count++)
				{
					if (((String) this.getItemAt(count)).startsWith(fontName))
					{
						this.setSelectedIndex(count);
						return;
					}
				}
			}
		}
	}

	/** Local instance of the global font manager */
	protected FontManager fontManager = ResourceManager.getInstance().getFontManager();

	/**
	 * Class for rendering the cell in the drop down
	 */
	class FontComboBoxRenderer extends BasicComboBoxRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// A null value renders as empty text.
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}
}
