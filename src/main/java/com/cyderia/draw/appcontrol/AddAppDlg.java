/*
 * Modal dialog that collects a program path, a short name and an icon for one controlled
 * application and hands them to the ControledAppsPanel that opened it. The path can be typed,
 * chosen in a file chooser or dropped onto the path field as an .exe. A chosen or dropped path
 * goes through doFilePath, which also fills in the name and picks an icon. Passing an existing row
 * switches to editing, so OK calls replaceApp with the old name instead of addApp. Because the
 * dialog is modal, each constructor returns only after OK or Cancel has disposed it.
 */
package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ImageWell;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.fileIO.DrawFileFilter;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddAppDlg extends JDialog {
	private static final long serialVersionUID = -6006394759796181062L;
	protected JTextField filePathTf;
	protected JTextField appNameTf;
	protected ImageWell imageWell;
	protected ResourceManager resMan = ResourceManager.getInstance();

	protected JButton okBtn;
	protected JButton cancelBtn;
	protected ControledAppsPanel myParent;
	/**
	 * True only when the second constructor got a non-null row; doApply uses it to choose between
	 * replaceApp and addApp.
	 */
	protected boolean editing=false;
	protected ApplicationControlManager appMan;
	/**
	 * The name the row had when the dialog opened, so replaceApp can find the entry even after the
	 * name field is changed.
	 */
	protected String oldName;
	public AddAppDlg(ControledAppsPanel _parent){
		// The dialog is modal and owned by the main form, so setVisible(true) below blocks until
		// the dialog is disposed.
		super(ResourceManager.getInstance().getMainForm(),true);
		init(_parent);
		this.pack();
		this.setLocationRelativeTo(resMan.getMainForm());
		this.setVisible(true);
	}
	public AddAppDlg(ControledAppsPanel _parent, Object appObj){
		super(ResourceManager.getInstance().getMainForm(),true);
		// init must run first because it sets appMan, which the editing branch uses just below.
		init(_parent);
		if(appObj!=null){
			editing=true;
			// appObj must be an Object[] holding the name at index 0 and an ImageIcon at index 1,
			// or the casts fail.
			String appName = (String)((Object[])appObj)[0];
			String filePath = appMan.getAppPath(appName);
			oldName=appName;
			filePathTf.setText(filePath);
			appNameTf.setText(appName);
			imageWell.setIcon(((ImageIcon)((Object[])appObj)[1]));
		}
		else
			editing=false;
		this.pack();
		this.setLocationRelativeTo(resMan.getMainForm());
		this.setVisible(true);
		
	}
	protected void init(ControledAppsPanel _parent){
		appMan=resMan.getApplicationControlManager();
		myParent=_parent;
		this.setContentPane(Box.createVerticalBox());
		JPanel pathPanel=new JPanel();
		pathPanel.add(new JLabel(resMan.getString("apppath")));
		filePathTf=new JTextField();
		filePathTf.setPreferredSize(new Dimension(100,22));
		pathPanel.add(filePathTf);
		filePathTf.setDropTarget(new DropTarget(filePathTf,new DragAndDropHandler()));
		
		final JButton pathBtn=new JButton(resMan.getIcon("filesearch.png"));
		
		Dimension d=new Dimension(22,22);
		pathBtn.setMaximumSize(d);
		pathBtn.setPreferredSize(d);
		pathBtn.setMinimumSize(d);
		pathBtn.setToolTipText(resMan.getString("filesearchtt"));
		pathBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				DrawFileFilter programs=null;
				String desc=resMan.getString("open");
				
				// An exe filter is built only when M$Windoze() is true; otherwise programs stays
				// null and is passed on as null.
				if(resMan.M$Windoze()){
					programs = new DrawFileFilter("Programs","exe");
				}
				String path;
				path=resMan.getMainForm().getOpenFileName(desc, programs, false);
				// A null or empty result leaves every field as it was.
				if(path!=null && !path.equals(""))
					doFilePath(path);
				
			}
		});
		pathPanel.add(pathBtn);
		this.getContentPane().add(pathPanel);
		
		JPanel namePanel=new JPanel();
		namePanel.add(new JLabel(resMan.getString("appshortname")));
		appNameTf=new JTextField();
		appNameTf.setPreferredSize(new Dimension(100,22));
		namePanel.add(appNameTf);
		this.getContentPane().add(namePanel);
		
		JPanel imagePanel=new JPanel();
		imageWell=new ImageWell(resMan.getIcon("filesearch.png"));
		JLabel l= new JLabel(resMan.getString("icon"));
		imagePanel.add(l);
		imagePanel.add(imageWell);
		this.getContentPane().add(imagePanel);
		
		okBtn=new JButton(resMan.getString("OK"));
		okBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The changes are applied before dispose; Cancel disposes without calling doApply.
				doApply();
				AddAppDlg.this.setVisible(false);
				AddAppDlg.this.dispose();
			}
		});
		cancelBtn=new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AddAppDlg.this.setVisible(false);
				AddAppDlg.this.dispose();
			}
		});
		JPanel btnPanel=new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		this.getContentPane().add(btnPanel);
	}
	protected void doApply(){
		if(editing)
			myParent.replaceApp(filePathTf.getText(),oldName,appNameTf.getText(),imageWell.getIcon());
		else
			myParent.addApp(filePathTf.getText(),appNameTf.getText(),imageWell.getIcon());
	}
	protected void doFilePath(String path){
		filePathTf.setText(path);
		/*	The short name is the file name without extension; Office versions
		 * 	get their release year appended so a matching app_ icon can be found
		 */
		int startndx=path.lastIndexOf(File.separatorChar);
		// With '/' as separator, '/opt/office11/writer.bin' gives startndx 13 and endndx 20, so
		// app is 'writer' and then 'writer2003'.
		int endndx=path.lastIndexOf('.');
		// If the path has no dot, or only a dot before the last separator as in '/a.b/run', endndx
		// is not past startndx, so the rest of the name is kept: 'run'.
		if(endndx<=startndx)
			endndx=path.length();
		String app=path.substring(startndx+1, endndx);
		if(path.toLowerCase().indexOf("office11")!=-1)
			app+=2003;
		else if(path.toLowerCase().indexOf("office12")!=-1)
			app+=2007;
		appNameTf.setText(app);
		// When M$Windoze() is true, the icon always comes from getIconImage for the path.
		// Otherwise a bundled 'app_<name>.png' comes first, then the path's icon, then
		// filesearch.png.
		if(resMan.M$Windoze()){
			Image im = resMan.getMainForm().getControls().getIconImage(path).getImage();
			if(im!=null)
				imageWell.setIconImage(im);
		}
		else{
			if(ResourceManager.getInstance().imageFileExists("app_"+app+".png")){
				ImageIcon imic=ResourceManager.getInstance().getIcon("app_"+app+".png");
				if(imic!=null)
					imageWell.setIconImage(imic.getImage());
			}
			else{
				Image im = resMan.getMainForm().getControls().getIconImage(path).getImage();
				if(im!=null)
					imageWell.setIconImage(im);
				else{
					ImageIcon imic=ResourceManager.getInstance().getIcon("filesearch.png");
					if(imic!=null)
						imageWell.setIconImage(imic.getImage());
				}
			}
		}
	}
	public class DragAndDropHandler implements DropTargetListener{

		@Override
		public void dragEnter(DropTargetDragEvent dtde) {
			
		}

		@Override
		public void dragOver(DropTargetDragEvent dtde) {
			
		}

		@Override
		public void dropActionChanged(DropTargetDragEvent dtde) {
			
		}

		@Override
		public void dragExit(DropTargetEvent dte) {
			
		}

		@Override
		public void drop(DropTargetDropEvent dtde) {
			dtde.acceptDrop(dtde.getDropAction());
			String filename=getFileName(dtde.getTransferable());
			if(filename!=null){
				// Paths that don't end in .exe, in any letter case, change nothing.
				if(filename.toLowerCase().endsWith(".exe"))
					doFilePath(filename);
				dtde.dropComplete(false);
			}
			else
				dtde.dropComplete(false);
		}
		
		/**
		 * Returns the path of the first dropped file. It returns null if the file-list flavor is
		 * not offered, the data is not a List or its first element is not a File. An empty list
		 * throws on files[0], and the catch turns that into null as well.
		 */
		public String getFileName(Transferable transfer){
			try{
				if(!transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					return null;
				Object list = transfer.getTransferData(DataFlavor.javaFileListFlavor);
				if(!(list instanceof List))
					return null;
				Object[] files=((List)list).toArray();
				if(!(files[0] instanceof File))
					return null;
				return ((File)files[0]).getPath();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	}
}
