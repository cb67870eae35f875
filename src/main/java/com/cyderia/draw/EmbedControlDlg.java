/*
 * A modal dialog sets what a page element does when clicked: nothing, show/hide, go to a page, or
 * run a file or web link. The constructor reads the element's current flags into four radio
 * buttons and then blocks in setVisible until the dialog closes. The radio, combo and path-field
 * listeners switch the dependent controls and the OK button on and off. OK calls doApply, which
 * writes the choices into the element and closes, or restores the old flags and stays open if the
 * link is rejected. OK and Cancel both re-render the page before exit hands control back to the
 * selection tool.
 */
package com.cyderia.draw;

import com.cyderia.draw.drawshape.PageElement;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Dialog for controlling buttons and linkage to embedded objects. 
 */
public class EmbedControlDlg extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	protected transient PageElement element;
	protected transient JTextField filePathTf;
	protected transient ResourceManager resMan = ResourceManager.getInstance();
	protected transient JButton okBtn, cancelBtn;
	private transient JButton virtKeyBtn;
	private JButton soundBtn;
	protected String appPath = null;
	protected JRadioButton hideButton, pageButton, runButton, noneButton;
	protected JButton pathBtn;
	protected JComboBox pageNumCombo;
	protected DrawDomain domain = DrawDomain.getInstance();

	/**
	 * Because the dialog is modal, the setVisible(true) call at the end does not return until the
	 * dialog is hidden. The element must be non-null, since initComponents reads its flags.
	 */
	public EmbedControlDlg(Frame fr, PageElement pe) {
		super(fr, true);// modal
		element = pe;
		initComponents();
		setTitle(resMan.getString("embeddlg"));
		pack();
		setLocationRelativeTo(fr);
		setVisible(true);
	}

	protected void initComponents() {
		resMan = ResourceManager.getInstance();
		// The vertical box stacks the link panel above the OK/Cancel panel in the order they are
		// added.
		setContentPane(Box.createVerticalBox());
		// initialise
		JPanel linkPanel = new JPanel(new GridLayout(4, 1));
		okBtn = new JButton(resMan.getString("OK"));
		// Link settings
		noneButton = new JRadioButton(resMan.getString("none"));
		// None starts disabled and is enabled once another option is chosen, or at setup if the
		// element already has a click action.
		noneButton.setEnabled(false); // until something has been done
		noneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageNumCombo.setEnabled(pageButton.isSelected());
				filePathTf.setEnabled(runButton.isSelected());
				pathBtn.setEnabled(runButton.isSelected());
				soundBtn.setEnabled(runButton.isSelected());
				okBtn.setEnabled(true);
			}
		});
		JPanel nonePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nonePanel.add(noneButton);
		linkPanel.add(nonePanel);
		hideButton = new JRadioButton(resMan.getString("showhide"));
		hideButton.setSelected(element.hideOnClick());
		hideButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageNumCombo.setEnabled(pageButton.isSelected());
				filePathTf.setEnabled(runButton.isSelected());
				pathBtn.setEnabled(runButton.isSelected());
				soundBtn.setEnabled(runButton.isSelected());
				noneButton.setEnabled(true);
				okBtn.setEnabled(true);
			}

		});
		JPanel cbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cbPanel.add(hideButton);
		linkPanel.add(cbPanel);

		JPanel pagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pageButton = new JRadioButton(resMan.getString("gotopage"));
		pageButton.setSelected(element.usingGotoPage());
		pageNumCombo = new JComboBox();
		pageNumCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okBtn.setEnabled(true);
			}
		});

		// Combo items are 1-based page labels, so index i stands for page i + 1.
		for (int i = 0; i < domain.getWorkBook().numberOfPages(); i++) {
			pageNumCombo.addItem(String.valueOf(i + 1));
		}
		// enable if necessary
		pageNumCombo.setEnabled(pageButton.isSelected());
		if (element.usingGotoPage()) {
			try {
				// A stored page past the page count makes setSelectedIndex throw; the message is
				// printed and the combo keeps its default selection.
				pageNumCombo.setSelectedIndex(element.getGotoPage() - 1);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}

		pageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageNumCombo.setEnabled(pageButton.isSelected());
				filePathTf.setEnabled(runButton.isSelected());
				pathBtn.setEnabled(runButton.isSelected());
				soundBtn.setEnabled(runButton.isSelected());
				noneButton.setEnabled(true);
				okBtn.setEnabled(true);
			}

		});
		pagePanel.add(pageButton);
		pagePanel.add(pageNumCombo);
		linkPanel.add(pagePanel);

		JPanel pathPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		runButton = new JRadioButton(resMan.getString("run"));
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing Run disables OK until the path field's caret listener next fires with
				// non-empty text, for example after typing, browsing or dropping a file.
				okBtn.setEnabled(false);
			}
		});
		runButton.setSelected(element.usingLink());
		pathPanel.add(runButton);
		filePathTf = new JTextField();
		filePathTf.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (filePathTf == null || filePathTf.getText().length() == 0) {
					okBtn.setEnabled(false);
				} else {
					okBtn.setEnabled(true);
				}
			}
		});
		filePathTf.setPreferredSize(new Dimension(150, 22));
		pathPanel.add(filePathTf);
		// Dropping a file onto the field fills in its path through DragAndDropHandler.
		filePathTf.setDropTarget(new DropTarget(filePathTf,
				new DragAndDropHandler()));
		filePathTf.setText(element.getLink());
		filePathTf.setToolTipText(resMan.getString("linktt"));
		pathBtn = new JButton(resMan.getIcon("filesearch.png"));
		Dimension btnSize = new Dimension(23, 23);
		pathBtn.setMaximumSize(btnSize);
		pathBtn.setPreferredSize(btnSize);
		pathBtn.setMinimumSize(btnSize);
		pathBtn.setToolTipText(resMan.getString("filesearchtt"));
		filePathTf.setEnabled(runButton.isSelected());
		pathBtn.setEnabled(runButton.isSelected());
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filePathTf.setEnabled(runButton.isSelected());
				pathBtn.setEnabled(runButton.isSelected());
				soundBtn.setEnabled(runButton.isSelected());
				pageNumCombo.setEnabled(pageButton.isSelected());
				noneButton.setEnabled(true);
			}
		});

		pathBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With null file types no filters are added, so the chooser lists every file.
				String[] fileTypes = null;
				String path = getOpenFileName(fileTypes, "", resMan
						.getString("attachitem"));
				if (path != null && !path.equals("")) {
					appPath = path;
					filePathTf.setText(appPath);
				}
			}
		});

		virtKeyBtn = new JButton(resMan.getIcon("virtual_keyboard.png"));
		virtKeyBtn.setToolTipText(resMan.getString("virtual_keyboardtt"));
		Dimension dim = new Dimension(26, 20);

		virtKeyBtn.setPreferredSize(dim);
		virtKeyBtn.setMinimumSize(dim);
		virtKeyBtn.setMaximumSize(dim);

		virtKeyBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				launchVK();
			}
		});

		soundBtn = new JButton(resMan.getIcon("sound.png"));
		soundBtn.setToolTipText(resMan.getString("soundtt"));
		soundBtn.setPreferredSize(dim);
		soundBtn.setMinimumSize(dim);
		soundBtn.setMaximumSize(dim);

		soundBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The sounds folder under the home directory is used as an absolute path only when
				// it exists as a directory.
				String sdir = resMan.getHomeDir() + "sounds"; // default
				File f = new File(sdir);
				if (f.exists() && f.isDirectory()) {
					sdir = f.getAbsolutePath();
				}

				// Each glob becomes its own chooser filter; for example, "*.mid" is shown as "MID
				// (*.mid)".
				String[] filetype = { "*.wav", "*.aif", "*.mid", "*.smf",
						"*.rmf" };

				String path = getOpenFileName(filetype, sdir, resMan
						.getString("attachitem"));
				if (path != null && !path.equals("")) {
					appPath = path;
					filePathTf.setText(appPath);
				}
			}
		});

		// Enablement is synced again here because soundBtn, which the earlier listeners also
		// touch, only exists from this point.
		pageNumCombo.setEnabled(pageButton.isSelected());
		filePathTf.setEnabled(runButton.isSelected());
		pathBtn.setEnabled(runButton.isSelected());
		soundBtn.setEnabled(runButton.isSelected());
		pathPanel.add(pathBtn);
		pathPanel.add(virtKeyBtn);
		pathPanel.add(soundBtn);
		linkPanel.add(pathPanel);
		linkPanel.setBorder(BorderFactory.createTitledBorder(resMan
				.getString("embeddlg")));
		// A ButtonGroup keeps only the first already-selected button added to it. If the element
		// has several flags set, hide wins over page, and page wins over run.
		ButtonGroup linkGroup = new ButtonGroup();
		linkGroup.add(noneButton);
		linkGroup.add(hideButton);
		linkGroup.add(pageButton);
		linkGroup.add(runButton);
		getContentPane().add(linkPanel);
		// None becomes available only when the element already has some click action.
		if (hideButton.isSelected() || pageButton.isSelected()
				|| runButton.isSelected()) {
			noneButton.setEnabled(true);
		}
		// button panel
		okBtn.setEnabled(false);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doApply();
			}
		});
		// Cancel leaves the element untouched. It only redraws the page, clears the input
		// handler's state and closes.
		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				domain.getPageRenderer().render();
				domain.getPageRenderer().fireUpdateEvent();
				domain.getPageRenderer().getPrimaryInputHandler().cleanUp();
				exit();
			}
		});

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		getContentPane().add(btnPanel);
	}

	/**
	 * Returns the absolute path of the chosen file or directory, or null if the chooser is
	 * cancelled. In both cases it then turns blocking IO off and starts the autosave timer.
	 */
	protected String getOpenFileName(String[] filetypes, String sdir,
			String title) {
		String fileName = null;
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		// set default directory
		fc.setCurrentDirectory(new File(sdir));
		fc.setDialogTitle(title);
		if (filetypes != null) {
			for (int i = 0; i < filetypes.length; i++) {
				String type = filetypes[i].toString();
				// The description is the text after the first dot, upper-cased: "*.wav" gives
				// "wav", and the filter reads "WAV (*.wav)".
				String desc = type.substring(type.indexOf(".") + 1);
				fc.addChoosableFileFilter(new SimpleFileFilter(desc
						.toUpperCase(), type));
			}
		}
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			fileName = file.getAbsolutePath();
		} else {
			System.out.println("Import command cancelled by user.");
		}
		domain.setBlockingIO(false);
		resMan.getMainForm().startAutosaveTimer();
		return fileName;
	}

	/**
	 * After the virtual keyboard starts, focus goes back to the path field, so keys typed on it
	 * land there.
	 */
	private void launchVK() {

		resMan.runVirtualKeyboard();
		filePathTf.requestFocus();
	}

	/**
	 * Saves the old flags and page first so a rejected link can be rolled back. For example, with
	 * Go to page selected and combo index 2, the element gets page 3; any other choice stores page
	 * 0.
	 */
	protected void doApply() {
		boolean oldHide = element.hideOnClick(), oldGoto = element.usingGotoPage(), oldLink = element.usingLink();
		int oldPage = element.getGotoPage();
		element.hideOnClick(hideButton.isSelected());
		element.setUsingGotoPage(pageButton.isSelected());
		element.setUsingLink(runButton.isSelected());
		if (pageButton.isSelected()) {
			element.setGotoPage(pageNumCombo.getSelectedIndex() + 1);
		} else {
			element.setGotoPage(0);
		}
		if (runButton.isSelected()) {
			File file = new File(filePathTf.getText());
			if (filePathTf.getText().toLowerCase().startsWith("www.")) {
				element.setLink(filePathTf.getText());
			} else if (filePathTf.getText().toLowerCase().startsWith("http://") || filePathTf.getText().toLowerCase().startsWith("https://")) {
				element.setLink(filePathTf.getText());
			} else if (file.exists() && file.isFile()) {
				element.setLink(filePathTf.getText());
			} else {
				// The element's link is only set on success, so the rollback does not need to
				// restore it.
				JOptionPane.showMessageDialog(this, resMan
						.getString("invalidlink"), resMan
						.getString("appName"), JOptionPane.INFORMATION_MESSAGE);
				// The dialog stays open, and the element keeps the settings it had before.
				element.hideOnClick(oldHide);
				element.setUsingGotoPage(oldGoto);
				element.setGotoPage(oldPage);
				element.setUsingLink(oldLink);
				return;
			}
			element.setUsingLink(runButton.isSelected());
		} else {
			// Any choice other than Run clears the stored link.
			element.setLink("");
		}

		domain.getPageRenderer().render();
		domain.getPageRenderer().fireUpdateEvent();
		domain.getPageRenderer().getPrimaryInputHandler().cleanUp();
		exit();
	}

	/**
	 * Hiding goes through the overridden setVisible, which updates the menu and full-screen
	 * toolbar state and cancels the keyboard. Dispose then releases the dialog, and the selection
	 * tool becomes active.
	 */
	protected void exit() {
		element.picked(false);
		setVisible(false);
		dispose();
		domain.getToolshandler().selectSelectionTool();

	}

	/**
	 * The full-screen and menu notifications fire only when visibility actually changes, but every
	 * hide request cancels the keyboard.
	 */
	public void setVisible(boolean b) {
		if (b != this.isVisible()) {
			if (domain.inFullScreen()) {
				resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
			}
			domain.menuActivated(b);
		}
		super.setVisible(b);
		if (!b) {
			resMan.getMainForm().getControls().cancelKeyboard();
		}
	}

	public class DragAndDropHandler implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		/**
		 * The drop is accepted before its content is checked. It is then reported as complete only
		 * if a file path could be read from it.
		 */
		public void drop(DropTargetDropEvent dtde) {
			dtde.acceptDrop(dtde.getDropAction());
			String filename = getFileName(dtde.getTransferable());
			if (filename != null) {
				// valid path
				appPath = filename;
				filePathTf.setText(appPath);
				dtde.dropComplete(true);
			} else {
				dtde.dropComplete(false);
			}
		}

		/**
		 * Only the first file of a dropped list is used. An empty list makes files[0] throw; that
		 * exception is caught and gives null, as does any flavour other than a file list.
		 */
		public String getFileName(Transferable transfer) {
			try {
				if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor) == false) {
					return null;
				} else {
					Object list = transfer
							.getTransferData(DataFlavor.javaFileListFlavor);
					if (list instanceof List) {
						Object[] files = ((List) list).toArray();
						if (files[0] instanceof File) {
							File f = (File) files[0];
							return f.getPath();
						} else {
							return null;
						}
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Chooser filter built from a "|"-separated list of "*.ext" globs; it matches by
	 * case-insensitive name suffix and by default also accepts directories so the user can
	 * navigate.
	 */
	public class SimpleFileFilter extends javax.swing.filechooser.FileFilter {
		private String desc;

		private java.util.List<String> extensions = new ArrayList<String>();

		private boolean showDirectories = true;

		public SimpleFileFilter(String name, String extension) {
			// Every piece must start with "*." or an IllegalArgumentException is thrown, so even
			// an empty string fails. As a result, extensions always has at least one entry.
			for (String ext : extension.split("\\|")) {
				if (!ext.startsWith("*."))
					throw new IllegalArgumentException(
							"expected list of extension like \"*.wav|*.aiff|*.mid|*.smf|*.rmf\"");

				// The leading "*" is dropped and the rest lower-cased: "*.WAV" is stored as
				// ".wav".
				extensions.add(ext.substring(1).toLowerCase());
			}

			desc = name + " (" + extension + ")";
		}

		public SimpleFileFilter(String name, String globs,
				boolean showDirectories) {
			this(name, globs);
			this.showDirectories = showDirectories;
		}

		/**
		 * If showDirectories is false, a directory passes only when its name ends with one of the
		 * extensions.
		 */
		public boolean accept(File file) {
			if (showDirectories && file.isDirectory())
				return true;

			String fileName = file.toString().toLowerCase();
			for (String extension : extensions) {
				if (fileName.endsWith(extension))
					return true;
			}

			return false;
		}

		public String getDescription() {
			return desc;
		}

		/**
		 * The constructor guarantees at least one extension, so get(0) cannot fail here.
		 */
		public String getFirstExtension() {
			return extensions.get(0);
		}
	}
}
