/*
 * Lists even font sizes in a combo box, writes the picked size into the shared font manager and
 * moves the selection when that manager reports a size change. The setHere flag makes the next
 * fontSize event only clear the flag and leave the selection alone.
 */
package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

/**
 * This class represents font size combo box.
 * 
 */
public class FontSizeCombo extends JComboBox implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	
	private boolean isCreativePen = false;

	/**
	 * Creates the combo box with the given size.
	 * @param size
	 * @param pIsCreativePen
	 */
	public FontSizeCombo(Dimension size, boolean pIsCreativePen) {
		super();
		isCreativePen = pIsCreativePen;
		
		initComponents();
		
		setMaximumSize(size);
		setPreferredSize(size);
		setMinimumSize(size);		
		
		fontManager.addPropertyChangeListener(this);
	}
	
	// Initializes components.
	private void initComponents() {
		int currentSize = fontManager.getFontSize();
		// An odd size is raised to the next even entry, so 13 selects 14 at index 3.
		if ((currentSize % 2) != 0) {
			currentSize += 1;
		}
		// Entries run 8, 10, … 106; the creative-pen variant stops after 32, giving 13 entries.
		for (int i = 0; i < 50; i++) {
			int no = ((i * 2) + 8);
			if (isCreativePen) {
				if (no > 32) {
					break;
				}
			}
			addItem(new Integer(no));
			if (currentSize == no) {
				setSelectedIndex(i);
			}
		}
		
		// Added after filling, so the first addItem's automatic selection does not push a size
		// into the manager.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				Integer size = (Integer)cb.getItemAt(cb.getSelectedIndex());
				fontManager.setFontSize(size.intValue());
				setHere = true;
			}
		});

		setRequestFocusEnabled(false);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("fontSize")) {
			
			if (!setHere) {
				int currentSize = fontManager.getFontSize();
				for (int i = 0; i < getItemCount(); i++) {
					if (getItemAt(i).equals(new Integer(currentSize))) {
						setSelectedIndex(i);
					}
				}
			}
			else {
				setHere = false;
			}
		}
	}
	
	protected FontManager fontManager = ResourceManager.getInstance().getFontManager();
	private boolean setHere = false;
}
