/*
 * Modal dialog that adds or edits a custom toolbar entry, made of a program path and an icon, and
 * passes the result to a CustomToolbarPanel. The path can be typed, picked with a file browser, or
 * dropped as a file onto the text field. The last two routes go through doFilePath, which fills in
 * the field and picks an icon for the image well. OK is disabled while the field is empty. On OK,
 * doApply either adds a new entry or, in edit mode, replaces the entry found by its old path.
 */
package com.cyderia.draw;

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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class DlgCustomToolbarAdd extends JDialog {
	/**
	 * Drop target for the path field: it takes the first dropped file and feeds its path to
	 * doFilePath; the drag feedback methods do nothing.
	 */
	public class DragAndDropHandler implements DropTargetListener {

	    // implemented methods of the DropTargetListener interface
	    public void dragEnter(DropTargetDragEvent dtde) {
	    }

	    public void dragExit(DropTargetEvent dte) {
	    }

	    public void dragOver(DropTargetDragEvent dtde) {
	    }

	    @SuppressWarnings("unchecked")
		public void drop(DropTargetDropEvent dtde) {
	        // accept the dnd event
	        dtde.acceptDrop(dtde.getDropAction());

	        // extract the name of the dropped file from the drop event
	        String filename = getFileName(dtde.getTransferable());
	        // A failed extraction still ends the drop, reporting it as unsuccessful.
	        if (filename != null) {
	            doFilePath(filename);
	            dtde.dropComplete(true);
	        } else {
	            dtde.dropComplete(false);
	        }
	    }

	    public void dropActionChanged(DropTargetDragEvent dtde) {
	    }

	    /**
	     * Returns the path of the first file in a file-list drop. It returns null when the data is
	     * not a file list, when the first item is not a File, or when reading throws. An empty
	     * list makes files[0] throw, which the catch also turns into null.
	     */
	    public String getFileName(Transferable transfer) {
	        try {
	            // check if the Transferable object contains a file (typically
	            // a List<File>; if not, the dnd event isn't targetted at us
	            if (!transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
	                return null;
	            }

	            // get the dropped file list, which is a List<File>
	            Object list = transfer.getTransferData(DataFlavor.javaFileListFlavor);
	            if (!(list instanceof List)) {
	                return null;
	            }

	            // if the list doesn't contain any files, we have no target
	            // to dnd to
	            Object [] files = ((List)list).toArray();
	            if (!(files[0] instanceof File)) {
	                return null;
	            }

	            // file is OK, so return its name
	            return ((File)files[0]).getPath();

	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
	}

	private static final long serialVersionUID = 1L;
	private JPanel pathPanel;
	protected transient JTextField filePathTf;
	protected transient ResourceManager resMan = ResourceManager.getInstance();
	protected transient JButton okBtn, cancelBtn;
	private transient JButton virtKeyBtn;
	
	private JButton pathBtn;
	protected ImageWell imageWell;
	/**
	 * Panel that receives the new or edited entry.
	 */
	protected CustomToolbarPanel myParent;
	
	/**
	 * Set only by the edit constructor; it makes doApply call replaceApp instead of addApp.
	 */
	protected boolean editing = false;
	/**
	 * The path the entry had when editing began, used to find the entry to replace even after the
	 * field text has changed.
	 */
	protected String oldPath = null;

	
	/** 
	 * Add a custom command.
	 */
	public DlgCustomToolbarAdd(CustomToolbarPanel parent) {
		super(ResourceManager.getInstance().getMainForm(), true);
		myParent = parent;
		
		initComponents();
		// Stays disabled until the caret listener sees text in the path field.
		okBtn.setEnabled(false);
		setLocationRelativeTo(ResourceManager.getInstance().getMainForm());
		pack();
	}

	/** 
	 * Edit: double-clicked on an existing one 
	 */
	public DlgCustomToolbarAdd(OptionDlg dlg, CustomToolbarPanel parent, Object info) {
		super(dlg, true);
		
		myParent = parent;
		initComponents();
		editing = true;

		// info must be an Object[] holding the path at index 0 and its ImageIcon at index 1.
		String pathName = (String) ((Object[]) info)[0];
		oldPath = pathName;
		ImageIcon icon = (ImageIcon) ((Object[]) info)[1];
		imageWell.setIconImage(icon.getImage());
		filePathTf.setText(pathName);
		
		setLocationRelativeTo(ResourceManager.getInstance().getMainForm());
		pack();
	}
	
	protected void doApply() {
		if (editing) {
			myParent.replaceApp(filePathTf.getText(), oldPath, imageWell.getIcon());
		} else {
			myParent.addApp(filePathTf.getText(), imageWell.getIcon());
		}
	}


	/**
	 *  Automatically select image for selection; format is "C:\folder\...\exe"
	 */
	protected void doFilePath(String path) {
		filePathTf.setText(path);
		// Both indices are -1 when the character is absent. A '.' before the last separator counts
		// as no extension: in "C:\my.dir\app" the '.' index is below the separator index, so the
		// name runs to the end.
		int startndx = path.lastIndexOf(File.separatorChar);
		int endndx = path.lastIndexOf('.');		
		if (endndx <= startndx) {
			endndx = path.length();
		}
		// With "\" as the separator, "C:\tools\app.exe" gives "app"; with no separator the name
		// starts at index 0, and with no '.' in the file name it runs to the end.
		String app = path.substring(startndx + 1, endndx);
		
		// A path containing "office11" or "office12" gets 2003 or 2007 appended.
		// "C:\apps\office11\edit.exe" yields "edit2003", so the resource looked up below is
		// app_edit2003.png.
		if(path.toLowerCase().indexOf("office11") != -1)
			app += 2003;
		else if(path.toLowerCase().indexOf("office12") != -1)
			app += 2007;
		
		filePathTf.setText(path);
		// On this branch the icon comes only from getControls().getIconImage(path); if that image
		// is null, the well keeps its previous icon.
		if(resMan.M$Windoze()) {
			Image im = (Image)(resMan.getMainForm().getControls().getIconImage(path).getImage());
				if(im != null) {
					imageWell.setIconImage(im);
					return;
				}			
		}
		else {
			// Otherwise a bundled app_<name>.png is preferred, then the icon from getIconImage,
			// and finally filesearch.png.
			if (ResourceManager.getInstance().
					imageFileExists("app_" + app + ".png")) {
				ImageIcon imic = ResourceManager.getInstance().getIcon("app_" + app + ".png");
				if(imic != null) {
					imageWell.setIconImage(imic.getImage());
				}
			}
			else {
				Image im = (Image)(resMan.getMainForm().getControls().getIconImage(path).getImage());
				if(im != null) {
					imageWell.setIconImage(im);
					return;
				}			
				ImageIcon imic = ResourceManager.getInstance().getIcon("filesearch.png");
				if(imic != null)
					imageWell.setIconImage(imic.getImage());
			}
		}
	}
			
	
	protected void initComponents() {
		resMan = ResourceManager.getInstance();
		setContentPane(Box.createVerticalBox());
		
		// the image
		JPanel imagePanel = new JPanel();
		imageWell = new ImageWell(resMan.getIcon("filesearch.png"));
		JLabel label = new JLabel(resMan.getString("icon"));
		imagePanel.add(label);
		imagePanel.add(imageWell);
		getContentPane().add(imagePanel);
		
		
		pathPanel = new JPanel();
		
		pathPanel.add(new JLabel(resMan.getString("run")));
		
		filePathTf = new JTextField();
		filePathTf.setPreferredSize(new Dimension(100, 22));
		pathPanel.add(filePathTf);		
		
		// Each caret update re-checks the text, so typing or deleting the last character toggles
		// OK.
		filePathTf.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (filePathTf != null && filePathTf.getText().length() != 0) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
			}
			
		});
		
		filePathTf.setPreferredSize(new Dimension(150, 22));
		pathPanel.add(filePathTf);
		// Files dropped on the field are handled by DragAndDropHandler.drop.
		filePathTf.setDropTarget(new DropTarget(filePathTf, new DragAndDropHandler()));
		
		filePathTf.setToolTipText(resMan.getString("linktt"));			
		
		pathBtn = new JButton(resMan.getIcon("filesearch.png"));
		Dimension btnSize = new Dimension(23, 23);
		pathBtn.setMaximumSize(btnSize);
		pathBtn.setPreferredSize(btnSize);
		pathBtn.setMinimumSize(btnSize);
		pathBtn.setToolTipText(resMan.getString("filesearchtt"));
		pathBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String path = resMan.getMainForm().getOpenFileName(resMan.getString("open"), null, false);
				// A null or empty result leaves the field and icon unchanged.
				if (path != null && !path.equals("")) {
					doFilePath(path);
				}
			}
		});
		
		pathPanel.add(pathBtn);	
		getContentPane().add(pathPanel);
		
		// virtual keyboard button
		virtKeyBtn = new JButton(resMan.getIcon("virtual_keyboard.png"));
		virtKeyBtn.setToolTipText(resMan.getString("virtual_keyboardtt"));
		Dimension dim = new Dimension(26, 20);
		virtKeyBtn.setPreferredSize(dim);
		virtKeyBtn.setMinimumSize(dim);
		virtKeyBtn.setMaximumSize(dim);
		virtKeyBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resMan.runVirtualKeyboard();
			}
		});
		
		okBtn = new JButton(resMan.getString("OK"));
		// Applies before disposing, because doApply reads the field and the image well.
		okBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {			
				doApply();
				setVisible(false);
				dispose();
			}			
		});
		
		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}			
		});

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);		
		btnPanel.add(cancelBtn);
		getContentPane().add(btnPanel);
	}
}
