/*
 * Toolbar that shows one icon button for each link entry from the CustomToolbarController, and
 * each button runs its link through the main form. The superclass constructor calls
 * initComponents, which fills the buttons before this constructor sets the bevel borders. Calling
 * update again replaces every button with the current data.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.appcontrol.CustomToolbarController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Custom toolbar
 *
 */
public class CustomToolbar extends DockableToolbar {
	private static final long serialVersionUID = 1L;
	protected CustomToolbarController ctController;

	public CustomToolbar(MainForm mf) {
		super(mf);
		// Indent selected button
		rolloverBorder = BorderFactory.createRaisedBevelBorder();
		selectedToggleBorder = BorderFactory.createLoweredBevelBorder();
		// Without mnemonic support, the shared button size becomes 29x29.
		if(!resourceManager.mneumonicsSupported())
			buttonSize.setSize(29, 29);
	}
	
	protected void initComponents() {
		super.initComponents();
		update();
	}
	
	/**
	 * Add a button for each link
	 */
	public void update () {
		this.removeAll();
		// Get toolbar data
		ctController = CustomToolbarController.getInstance();
		Vector<Object[]> v = ctController.getToolbarData();
		// Add a button for each Object[]
		for(Object[] o: v) {
			final String next = (String)o[0];
			ImageIcon im = (ImageIcon) o[1];
			JButton btn = new JButton(im);
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					ResourceManager.getInstance().getMainForm().runLink(next);
				}
			});
			btn.setToolTipText(next);
			this.add(btn);
		}
		this.validate();
	}
	
	/**
	 * True once update has added at least one button.
	 */
	public boolean canBeShown() {
		return this.getComponentCount()!=0;
	}
}
