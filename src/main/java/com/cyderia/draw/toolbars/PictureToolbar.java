/*
 * Builds the main command toolbar: document commands, undo and redo, deleting the selection, full
 * screen, clipart, screen recording, help and tutorial. initComponents overrides the base
 * toolbar's setup and creates each button through createButton or createToggleButton, which add
 * them in creation order. Most buttons are wired to named MainForm methods through
 * ReflectiveAction. The constructor then turns off border painting on the buttons, and the mouse
 * handlers paint a border only while the pointer hovers or while a toggle is selected. Public
 * enable, visibility and selection methods let other code keep the buttons in step with the
 * document, the selection and the recorder, whose threads are held in fields.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ReflectiveAction;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.screenrecorder.ScreenRecorder;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class PictureToolbar extends DockableToolbar implements
		MouseListener {
	private static final long serialVersionUID = 1L;
	protected JToggleButton clipartBtn;
	protected JButton deleteBtn;
	protected JButton fullScreenBtn;
	protected JButton helpBtn;
	protected JToggleButton tutorialBtn;
	/**
	 * Thread running the current recording; set when record is clicked and cleared when stop is
	 * clicked.
	 */
	Thread threadScreenRecorder;
	/**
	 * Thread that saves the finished recording under the main form's chosen file name after stop.
	 */
	Thread threadScreenRecorderSaving;
	ScreenRecorder sr;
	protected JButton stopRecBtn;
	protected JButton playBtn;
	protected JButton recordBtn;
	protected JButton newBtn;
	protected JButton openBtn;
	protected JButton printBtn;
	protected JButton printPVBtn;
	protected JButton redoBtn;
	protected JButton saveBtn;
	protected JButton undoBtn;
	protected boolean playbackPaused = false;

	public PictureToolbar(MainForm mf) {
		super(mf);
		// The borders are assigned here, after super(mf) returns; the loop below and the hover
		// handlers read them.
		rolloverBorder = BorderFactory.createRaisedBevelBorder();
		selectedToggleBorder = BorderFactory.createLoweredBevelBorder();

		if (resourceManager.isMac())
			buttonSize.setSize(29,29);
				
		// by default, set those buttons to not be highlighted when the mouse
		// passes over
		// just set a border when mouse actually does pass over them
		for (int i = 0; i < getComponentCount(); i++) {
			// JButton and JToggleButton extend AbstractButton separately, so at most one of these
			// two branches runs per component, and other components are skipped.
			if (getComponent(i) instanceof JButton) {
				JButton jb = (JButton) getComponent(i);
				jb.setBorder(rolloverBorder);
				jb.setBorderPainted(false);
			}
			if (getComponent(i) instanceof JToggleButton) {
				JToggleButton jtb = (JToggleButton) getComponent(i);
				jtb.setBorder(rolloverBorder);
				jtb.setBorderPainted(false);
			}
		}

		addSeparator(new Dimension(0, 26));

		// Record and stop start shown or hidden according to the domain's record-options flag,
		// while play stays hidden either way.
		viewRecordOptions(DrawDomain.getInstance().isRecordOptionsShowing());
	}
	
	/**
	 * Creates a fixed-size button whose icon and tooltip are looked up in the resource manager by
	 * file name and key, then appends it, so the order of calls in initComponents is the order on
	 * screen.
	 */
	private JButton createButton(String imageName, String toolTip, boolean enabled){
		JButton	btn = new JButton(resourceManager.getIcon(imageName));
		btn.setVerticalAlignment(SwingConstants.CENTER);
		btn.setHorizontalAlignment(SwingConstants.CENTER);
		btn.setToolTipText(resourceManager.getString(toolTip));		
		btn.setEnabled(enabled);
		btn.setFocusPainted(false);
		btn.setPreferredSize(buttonSize);
		btn.setMinimumSize(buttonSize);
		btn.setMaximumSize(buttonSize);
		add(btn);	
		return btn;	
	}
	
	/**
	 * Same as createButton but for a toggle button, whose selected state drives the clipart and
	 * tutorial views.
	 */
	private JToggleButton createToggleButton(String imageName, String toolTip, boolean enabled){
		JToggleButton btn = new JToggleButton(resourceManager.getIcon(imageName));
		btn.setVerticalAlignment(SwingConstants.CENTER);
		btn.setHorizontalAlignment(SwingConstants.CENTER);
		btn.setToolTipText(resourceManager.getString(toolTip));		
		btn.setEnabled(enabled);
		btn.setFocusPainted(false);
		btn.setPreferredSize(buttonSize);
		btn.setMinimumSize(buttonSize);
		btn.setMaximumSize(buttonSize);
		add(btn);	
		return btn;	
	}

	public void disableOpenSave(){
		openBtn.setEnabled(false);
		saveBtn.setEnabled(false);
	}

	public void disableSave() {
		saveBtn.setEnabled(false);
	}

	/**
	 * Delete is shown or hidden rather than enabled or disabled, so it appears only while
	 * something is selected.
	 */
	public void enableDeleteSelected(){
		deleteBtn.setVisible(true);
	}

	public void disableDeleteSelected(){
		deleteBtn.setVisible(false);
	}

	public void enableSave() {
		saveBtn.setEnabled(true);
	}

	@Override
	protected void initComponents(){
		// The base setup runs first, so the buttons below come after whatever it adds.
		super.initComponents();
		// new whiteboard
		newBtn = createButton("wbnew.png","newtt",true);
		newBtn.addActionListener(new ReflectiveAction(myParent,"doNew"));

		openBtn = createButton("wbopen.png","opentt",true);
		openBtn.addActionListener(new ReflectiveAction(myParent,"doOpen"));

		saveBtn = createButton("wbsave.png","savett",true);
		saveBtn.addActionListener(new ReflectiveAction(myParent,"doSave"));

		printBtn = createButton("wbprint.png","printtt",true);
		printBtn.addActionListener(new ReflectiveAction(myParent,"doPrint"));

		printPVBtn = createButton("wbprintpv.png","printpvtt",true);
		printPVBtn.addActionListener(new ReflectiveAction(myParent,"doPrintPreview"));

		// Undo and redo start disabled; setUndo and setRedo turn them on as history becomes
		// available.
		undoBtn = createButton("wbundo.png","undott",false);
		undoBtn.addActionListener(new ReflectiveAction(myParent,"undoLastLine"));

		redoBtn = createButton("wbredo.png","redott",false);
		redoBtn.addActionListener(new ReflectiveAction(myParent,"redoLastLine"));

		deleteBtn = createButton("delete.png","deletett",true);
		deleteBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// Deletes from the primary input handler when it holds a selected object,
				// otherwise from the secondary one, then hides the button because the selection is
				// gone.
				if (DrawDomain.getInstance().getPageRenderer().getPrimaryInputHandler().getSelectedObject() != null)
					DrawDomain.getInstance().getPageRenderer()
							.getPrimaryInputHandler().deleteElement();
				else
					DrawDomain.getInstance().getPageRenderer()
							.getSecondaryInputHandler().deleteElement();
				deleteBtn.setVisible(false);
			}
		});
		// Hidden until enableDeleteSelected is called.
		deleteBtn.setVisible(false);

		fullScreenBtn = createButton("wbfullscreen.png","fullscreentt",true);
		fullScreenBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				myParent.goFullScreen();
			}
		});

		clipartBtn = createToggleButton("clipart.png", "clipartviewer", true);
		clipartBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// The border follows the toggle state before the parent is told to show or hide
				// the clipart viewer.
				if (clipartBtn.isSelected())
					clipartBtn.setBorder(PictureToolbar.this.selectedToggleBorder);
				else clipartBtn.setBorder(PictureToolbar.this.rolloverBorder);
				myParent.showClipartViewer(clipartBtn.isSelected());
			}
		});

		// A construction failure is only printed, and sr stays null in that case.
		try {
			sr = new ScreenRecorder(10);
		} catch (Exception e) {
			e.printStackTrace();
		}

		recordBtn = createButton("record.png","recordsdtt",true);
		recordBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// Recording runs on its own thread so this handler returns to the event thread at
				// once; afterwards only stop is enabled among the recorder buttons.
				threadScreenRecorder = new Thread(new Runnable() {
					public void run() {
						sr.startRecording(DrawDomain.getInstance()
								.getPageRenderer().getRootPane());
					}
				});
				threadScreenRecorder.start();
				stopRecBtn.setEnabled(true);
				recordBtn.setEnabled(false);
				playBtn.setEnabled(false);

			}
		});

		stopRecBtn = createButton("stop_red.png","stoptt",false);
		stopRecBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// Recording is stopped on the event thread first, and only after that call returns
				// is a second thread started to save it under the file name the main form
				// supplies.
				sr.stopRecording();

				threadScreenRecorderSaving = new Thread(new Runnable() {
					public void run() {
						sr.saveRecording(resourceManager.getMainForm()
								.getScreenRecorderSaveAsFilename());
					}
				});
				threadScreenRecorderSaving.start();
				// Only the recording thread reference is dropped; the saving thread finishes on
				// its own.
				threadScreenRecorder = null;
				stopRecBtn.setEnabled(false);
				playBtn.setEnabled(true);
				recordBtn.setEnabled(true);
			}
		});

		// play
		playBtn = createButton("play.png", "playtt", true);
		playBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				// playback is not implemented
			}
		});

		// help
		helpBtn = createButton("wbhelp.png","helptt",true);
		helpBtn.addActionListener(new ReflectiveAction(myParent,"doHelp"));

		// On Windows the tutorial is a toggle that can show or hide it; tutorialBtn is created
		// only here, so it stays null when M$Windoze() returns false.
		if (ResourceManager.getInstance().M$Windoze()){
			tutorialBtn = createToggleButton("tutorial.png","tutorialtt",true);
			tutorialBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					if (tutorialBtn.isSelected())
						tutorialBtn.setBorder(selectedToggleBorder);
					else 
						tutorialBtn.setBorder(rolloverBorder);
					myParent.showTutorial(tutorialBtn.isSelected());
				}
			});
		}

		// On Mac a plain button only opens the tutorial, and it is not kept in a field.
		if (ResourceManager.getInstance().isMac()){		
			JButton tutBtn = createButton("tutorial.png","tutorialtt",true);
			tutBtn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					myParent.showTutorial(true);
				}
			});
		}
		
	}

	// enable or disable the print and save functions
	public void knobble(boolean flag) {
		// Print, print preview and save are switched on or off together.
		this.printBtn.setEnabled(flag);
		this.printPVBtn.setEnabled(flag);
		this.saveBtn.setEnabled(flag);
	}

	// mouse listener
	public void mouseClicked(MouseEvent me) {
	}

	// mouse listener
	public void mouseEntered(MouseEvent me) {
		// The source must be a JButton or a JToggleButton, because any other source makes the cast
		// in the else branch throw; hovering shows the border and resets the cursor to the
		// default.
		if (me.getSource() instanceof JButton) {
			JButton jb = (JButton) me.getSource();
			jb.setBorderPainted(true);
		}else{
			JToggleButton jb = (JToggleButton) me.getSource();
			jb.setBorderPainted(true);			
		}
		setCursor(Cursor.getDefaultCursor());
	}

	// mouse listener
	public void mouseExited(MouseEvent me) {
		if (me.getSource() instanceof JButton) {
			JButton jb = (JButton) me.getSource();
			jb.setBorderPainted(false);
		}else{
			// A selected toggle keeps its lowered border after the pointer leaves, matching
			// showingClipart and showingTutorial.
			JToggleButton jb = (JToggleButton) me.getSource();
			if (!jb.isSelected())
				jb.setBorderPainted(false);						
		}
	}

	// mouse listener
	public void mousePressed(MouseEvent me) {

	}

	// mouse listener
	public void mouseReleased(MouseEvent me) {

	}

	/**
	 * Returns the recorder buttons to the idle state: stop off, record and play on, with their
	 * default icons restored.
	 */
	public void playbackFinished() {
		stopRecBtn.setEnabled(false);
		recordBtn.setIcon(resourceManager.getIcon("record.png"));
		playBtn.setIcon(resourceManager.getIcon("play.png"));
		playBtn.setEnabled(true);
		recordBtn.setEnabled(true);
	}

	 public void togglePause() {
		 // doClick fires playBtn's action listener as if the user had pressed the button.
		 playBtn.doClick();
	}

	public void setRedo(boolean flag) {
		redoBtn.setEnabled(flag);
	}

	public void setUndo(boolean flag) {
		undoBtn.setEnabled(flag);
	}

	public void showingClipart(boolean isShowing){
		// setSelected fires no action event, so this syncs the button without calling
		// showClipartViewer again; the border is painted while the button is selected, matching
		// the hover rules.
		clipartBtn.setSelected(isShowing);
		if (clipartBtn.isSelected()){
			clipartBtn.setBorder(selectedToggleBorder);
			clipartBtn.setBorderPainted(true);
		}else{			
			clipartBtn.setBorder(rolloverBorder);
			clipartBtn.setBorderPainted(false);
		}
	}

	public void showingTutorial(boolean isShowing){
		// The same sync for the tutorial toggle, which exists only on Windows.
		tutorialBtn.setSelected(isShowing);
		if (tutorialBtn.isSelected()){
			tutorialBtn.setBorder(selectedToggleBorder);
			tutorialBtn.setBorderPainted(true);
		}else{			
			tutorialBtn.setBorder(rolloverBorder);
			tutorialBtn.setBorderPainted(false);
		}
	}
	
	public void viewRecordOptions(boolean view) {
		stopRecBtn.setVisible(view);
		recordBtn.setVisible(view);
		// Play is hidden whatever the value of view.
		playBtn.setVisible(false);
	}
	
}
