/*
 * Keeps the list of keystroke shortcuts for one application and lets the user compose, add,
 * replace and remove rows; each row is an Object[]{text, icon}. Add, Replace, Remove and Clear
 * start disabled and are switched on by typing, focus and clicks in the list. A double click
 * copies a row back into the editor for replacing. Nothing is stored until doApply writes every
 * row to appMan under the short name it is given.
 */
package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ImageWell;
import com.cyderia.draw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AppKeystrokesPanel extends JPanel {
	private static final long serialVersionUID = 4303457529792673039L;
	
	/**
	 * This panel is used for handling keystrokes in the editappdlg.
	 */
	
	protected ListWidget listWidget;
	protected JButton addBtn;
	protected JButton remBtn;
	protected JButton clearBtn;
	protected JButton repBtn;
	protected JButton rmBtn;
	protected ImageWell imageWell;
	protected ResourceManager resMan = ResourceManager.getInstance();
	protected ApplicationControlManager appMan;
	protected EditAppDlg myParent;
	protected String appName;
	protected KeystrokeTextField keystrokeTf;
	protected Dimension buttonSize=new Dimension(23,23);
	public AppKeystrokesPanel(EditAppDlg _parent, String _appName){
		super();
		appName=_appName;
		myParent=_parent;
		// appName and myParent are set before init, which loads the rows for appName.
		init();
	}
	protected void init(){
		appMan=resMan.getApplicationControlManager();
		
		rmBtn=new JButton(resMan.getIcon("right_mouse.gif"));
		rmBtn.setToolTipText(resMan.getString("addrmse"));
		
		Dimension rmsize = new Dimension(32,32);
		rmBtn.setMaximumSize(rmsize);
		rmBtn.setMinimumSize(rmsize);
		rmBtn.setPreferredSize(rmsize);
		rmBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				String text=keystrokeTf.getText();
				// 'Alt' becomes 'Alt RM ' and 'Alt+' becomes 'Alt+RM ', so the token is always
				// separated from the previous key.
				if(!text.endsWith(" ") && !text.endsWith("+"))
					text+=" ";
				keystrokeTf.setText(text+"RM ");
			}
		});
		remBtn=new JButton(resMan.getString("remove"));
		remBtn.setToolTipText(resMan.getString("removett"));
		remBtn.setEnabled(false);
		remBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				removeItem();
				// Remove switches itself off once the list is empty; Replace keeps its state.
				if(listWidget.getLength()<1)
					remBtn.setEnabled(false);
			}
		});
		addBtn=new JButton(resMan.getString("add"));
		addBtn.setToolTipText(resMan.getString("addtt"));
		addBtn.setEnabled(false);
		addBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem();
				// Remove is enabled after each press of Add.
				remBtn.setEnabled(true);
			}
		});
		
		repBtn=new JButton(resMan.getString("replace"));
		repBtn.setToolTipText(resMan.getString("replacett"));		
		repBtn.setEnabled(false);
		repBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				replaceItem();
			}
		});
		
		clearBtn=new JButton(resMan.getString("ksclear"));
		clearBtn.setToolTipText(resMan.getString("kscleartt"));
		clearBtn.setEnabled(false);
		clearBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		
		JPanel btnPanel=new JPanel();

		btnPanel.add(remBtn);
		btnPanel.add(addBtn);
		btnPanel.add(repBtn);
		btnPanel.add(clearBtn);
		
		JPanel detailPanel=new JPanel();
		detailPanel.setBorder(BorderFactory.createTitledBorder(resMan.getString("newshortcut")));
		keystrokeTf=new KeystrokeTextField();
		keystrokeTf.setPreferredSize(new Dimension(100,22));
		keystrokeTf.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				clearBtn.setEnabled(true);
				addBtn.setEnabled(true);
				// Replace needs a row to overwrite, so typing enables it only when the list has
				// entries.
				if(listWidget.getLength()>0)
					repBtn.setEnabled(true);
			}
		});
		keystrokeTf.addFocusListener(new FocusAdapter(){
			@Override
			public void focusGained(FocusEvent e){
				clearBtn.setEnabled(true);
			}
		});
			
		imageWell=new ImageWell(resMan.getIcon("spanner.png"));
		detailPanel.add(imageWell);
		detailPanel.add(keystrokeTf);
		detailPanel.add(rmBtn);
		
		Vector<String> buttonActions = appMan.getActions(appName);
		Vector<ImageIcon> buttonImages = appMan.getImageIcons(appName);
		listWidget = new ListWidget(buttonActions,buttonImages);
		
		// Rows loaded from appMan make Remove and Replace usable from the start.
		if(listWidget.getLength()>0){
			remBtn.setEnabled(true);
			repBtn.setEnabled(true);
		}
		MouseListener mouseListener = new MouseAdapter() {
		     @Override
		     public void mouseClicked(MouseEvent e) {
		    	 remBtn.setEnabled(true);
		    	 repBtn.setEnabled(true);
		         // A double click loads the selected row's text and icon into the editor and
		         // disables Add until a key is pressed again.
		         if (e.getClickCount() == 2) {
		        	 Object obj=listWidget.getSelectedItem();
		        	 keystrokeTf.setText((String)((Object[])obj)[0]);
		        	 imageWell.setIcon(((ImageIcon)((Object[])obj)[1]));
		        	 addBtn.setEnabled(false);
		        	 clearBtn.setEnabled(true);
		         }
		     }
		};
		listWidget.addMouseListener(mouseListener);
		
		this.setLayout(new BorderLayout());
		this.add(detailPanel,BorderLayout.NORTH);
		this.add(listWidget,BorderLayout.CENTER);
		this.add(btnPanel,BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createCompoundBorder(  BorderFactory.createEmptyBorder(2,2,2,2),BorderFactory.createEtchedBorder()));
	}

	/**
	 * The short name comes from the caller rather than from appName, so the rows are stored under
	 * whatever name is passed.
	 */
	public void doApply(String appShortName) {
		appMan.updateKeys(appShortName,listWidget.getAllValues());
	}
	public void addItem(){
		if(keystrokeTf.getText().equals(""))
			return;
		System.out.println("adding keystroke - AppKeystrokesPanel");
		String temp=keystrokeTf.getText().trim();
		// Drops the spaces on each side of the last slash in the trimmed text, so "A / B"
		// becomes "A/B". A slash at index 0 is left alone.
		if(temp.lastIndexOf('/')>0){
			temp=temp.substring(0,temp.lastIndexOf('/')).trim()+'/'+temp.substring(temp.lastIndexOf('/')+1).trim();
			keystrokeTf.setText(temp);
		}
		Object obj=new Object[]{keystrokeTf.getText(),imageWell.getIcon()};
	
		listWidget.addValue(obj);
		reset();
		// The icon goes back to the default spanner, ready for the next entry.
		imageWell.setIcon(resMan.getIcon("spanner.png"));
	}
	public void replaceItem(){
		if(keystrokeTf.getText().equals(""))
			return;
		System.out.println("replacing keystroke");
		// Same slash tidying as addItem: ' Ctrl+S / save ' trims to 'Ctrl+S / save' and then
		// becomes 'Ctrl+S/save'.
		String temp=keystrokeTf.getText().trim();
		if(temp.lastIndexOf('/')>0){
			temp=temp.substring(0,temp.lastIndexOf('/')).trim()+'/'+temp.substring(temp.lastIndexOf('/')+1).trim();
			keystrokeTf.setText(temp);
		}
		Object obj=new Object[]{keystrokeTf.getText(),imageWell.getIcon()};
		// Overwrites the selected row in place instead of appending a new one.
		listWidget.setSelectedValue(obj);
		reset();
		imageWell.setIcon(resMan.getIcon("spanner.png"));
	}
	
	protected void reset(){
		keystrokeTf.setText("");
		// Focus returns to the field so the next shortcut can be typed at once.
		keystrokeTf.requestFocus();
	}
	
	public void removeItem(){
		listWidget.removeSelection();
	}
	/**
	 * Sets the selected row to the given {keystroke, icon} pair without the slash tidying that
	 * replaceItem does.
	 */
	public void replaceKeystroke(String oldKey, String keystroke,Icon icon){
		System.out.println("replacing keystroke in AddKeyStrokeDlg");
		Object obj=new Object[]{keystroke,icon};
		listWidget.setSelectedValue(obj);
	}
}
