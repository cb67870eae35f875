/*
 * Swing panel that lists the custom toolbar's applications in a list widget, with Add, Remove and
 * Edit buttons below it. Each list entry is an Object[] of name and icon. addApp, replaceApp and
 * Remove change the list widget and the shared CustomToolbarController singleton together.
 * updateChanges sends the whole list to the controller only when the widget reports changes.
 */
package com.cyderia.draw;

import com.cyderia.draw.appcontrol.CustomToolbarController;
import com.cyderia.draw.appcontrol.ListWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CustomToolbarPanel extends JPanel{

	private static final long serialVersionUID = 1L;
	ListWidget listWidget;
	protected JButton addBtn;
	protected JButton remBtn;
	protected JButton editBtn;
	
	protected CustomToolbarController ctController;
	protected ResourceManager resMan = ResourceManager.getInstance();

	/**
	 * Holds this panel so the anonymous listeners, where this means the listener, can pass it to
	 * the dialogs.
	 */
	protected CustomToolbarPanel customToolbarPanel;
	
	public CustomToolbarPanel( ) {
		customToolbarPanel = this;
		init();
	}
	
	public void addApp(String name, Icon imageIcon) {
		Object obj = new Object[]{name, imageIcon};
		listWidget.addValue(obj);
		// The icon must really be an ImageIcon, or the cast fails after the list has already been
		// updated.
		ctController.addApplication(name, (ImageIcon) imageIcon);
	}
	
	protected void init() {
		ctController = CustomToolbarController.getInstance();
		addBtn = new JButton(resMan.getString("add"));
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				new DlgCustomToolbarAdd(customToolbarPanel).setVisible(true);
			}
		});
		
		remBtn = new JButton(resMan.getString("remove"));
		remBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(listWidget.getSelectedItem() != null) {
					int retVal = JOptionPane.showConfirmDialog(
							resMan.getMainForm(), resMan.getString("deleteapp"), 
							resMan.getString("deletedesc"), JOptionPane.YES_NO_OPTION);
					if(retVal == JOptionPane.YES_OPTION) {
						Object obj = listWidget.getSelectedItem();
						// The first element of the selected entry, its name, is what deleteApp
						// receives.
						String appPath = (String) (((Object[]) obj)[0]);
						ctController.deleteApp(appPath);
						listWidget.removeSelection();
					}
				}
			}
		}); 
		
		editBtn = new JButton(resMan.getString("editmenu"));
		editBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(listWidget.getSelectedItem() != null) {
					// Climbs exactly five containers up to reach the enclosing OptionDlg, so
					// changing how this panel is nested breaks the cast.
					OptionDlg dlg = (OptionDlg) customToolbarPanel.getParent().getParent().getParent().getParent().getParent();
					new DlgCustomToolbarAdd(dlg, customToolbarPanel, listWidget.getSelectedItem()).setVisible(true);
				}
			}
		});
		
		// Creating the list widget last is fine because the listeners only read it when clicked.
		listWidget = new ListWidget(ctController.getToolbarData());
		JPanel btnPanel = new JPanel(); 
		btnPanel.add(addBtn); btnPanel.add(remBtn); btnPanel.add(editBtn);
		setLayout(new BorderLayout());
		add(listWidget, BorderLayout.CENTER); add(btnPanel, BorderLayout.SOUTH);
	}
	
	public void replaceApp(String appName, String origAppPath, Icon imageIcon) {
		Object obj = new Object[]{appName, imageIcon};
		listWidget.setSelectedValue(obj);
		ctController.replaceApplication(appName, origAppPath, appName, (ImageIcon) imageIcon);
	}

	public void updateChanges() {
		if(listWidget.hasChanges()) {
			ctController.updateAll(listWidget.getAllObjects());
		}
	}
}
