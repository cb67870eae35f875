/*
 * Panel, not a window, that lists the keystroke actions stored for one application together with
 * their icons, and lets the user append or remove entries. Each row is an Object[]{keystroke text,
 * icon} pair held by the ListWidget. The rows are loaded from appMan by appName when the panel is
 * built.
 */
package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ImageWell;
import com.cyderia.draw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AddKeystrokeDlg extends JPanel {
	private static final long serialVersionUID = 8129789632860025421L;
	
	protected ListWidget listWidget;
	protected JButton addBtn;
	protected JButton remBtn;
	protected JButton rmBtn;
	protected ImageWell imageWell;
	protected ResourceManager resMan = ResourceManager.getInstance();
	protected ApplicationControlManager appMan;
	
	protected EditAppDlg myParent;
	protected String appName;
	
	protected KeystrokeTextField keystrokeTf;
	public AddKeystrokeDlg(EditAppDlg _parent, String _appName){
		super();
		appName=_appName;
		// appName must be set before init, because init loads the rows for it; myParent is
		// assigned only after init, so init cannot use it.
		init();
		myParent=_parent;
	}
	protected void init(){
		appMan=resMan.getApplicationControlManager();
		addBtn=new JButton(resMan.getString("add"));
		addBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});
		rmBtn=new JButton("RM");
		rmBtn.setToolTipText(resMan.getString("addrmse"));
		rmBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				String text=keystrokeTf.getText();
				// Keeps the RM token apart from the previous key: 'Ctrl' becomes 'Ctrl RM ', while
				// 'Ctrl+' or 'Ctrl ' just get 'RM ' appended.
				if(!text.endsWith(" ") && !text.endsWith("+"))
					text+=" ";
				keystrokeTf.setText(text+"RM ");
			}
		});
		remBtn=new JButton(resMan.getString("remove"));
		remBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				removeItem();
			}
		});
		JPanel btnPanel=new JPanel();
		btnPanel.add(remBtn);
		
		JPanel detailPanel=new JPanel();
		keystrokeTf=new KeystrokeTextField();
		keystrokeTf.setPreferredSize(new Dimension(100,22));
		imageWell=new ImageWell(resMan.getIcon("spanner.png"));
		detailPanel.add(imageWell);
		detailPanel.add(keystrokeTf);
		detailPanel.add(addBtn);
		detailPanel.add(rmBtn);
		
		Vector<String> buttonActions = appMan.getActions(appName);
		Vector<ImageIcon> buttonImages = appMan.getImageIcons(appName);
		listWidget = new ListWidget(buttonActions,buttonImages);
		
		this.setLayout(new BorderLayout());
		this.add(detailPanel,BorderLayout.NORTH);
		this.add(listWidget,BorderLayout.CENTER);
		this.add(btnPanel,BorderLayout.SOUTH);
	}
	public void addItem(){
		// Empty text adds nothing. Otherwise the new row pairs the text as typed with the image
		// well's current icon, and the field is cleared afterwards.
		if(keystrokeTf.getText().equals(""))
			return;
		Object obj=new Object[]{keystrokeTf.getText(),imageWell.getIcon()};
		listWidget.addValue(obj);
		keystrokeTf.setText("");
	}
	public void removeItem(){
		listWidget.removeSelection();
	}
	/**
	 * Overwrites the currently selected list row with a new {keystroke, icon} pair.
	 */
	public void replaceKeystroke(String oldKey, String keystroke,Icon icon){
		Object obj=new Object[]{keystroke,icon};
		listWidget.setSelectedValue(obj);
	}
}
