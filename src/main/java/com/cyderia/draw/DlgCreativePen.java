/*
 * Lets the user build an ordered list of creative pen shapes in a modal dialog and hands the
 * chosen names to a ToolsHandler when OK is pressed. Clicking a shape in the left palette appends
 * a small copy to the selection panel while fewer than six are selected. Clicking a copy removes
 * it, and the remove-all button clears the whole list. The selection lives in two vectors, one of
 * buttons and one of image names, which must stay index-aligned. doOK turns the stored names into
 * bare shape names, and the overridden setVisible keeps the full screen toolbar and menu state in
 * step.
 */
package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DlgCreativePen extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Being transient, this field is not serialized; initComponents fetches the singleton again
	 * before using it.
	 */
	private  transient ResourceManager resMan = ResourceManager.getInstance();
	
	private DrawDomain domain = DrawDomain.getInstance();
	
	protected JButton okBtn, cancelBtn;

	private JPanel shapePanel;
	
	private JPanel creativePenPanel;

	/**
	 * One row with as many columns as buttons are added; it holds only the remove-all button.
	 */
	private JPanel editPanel = new JPanel(new GridLayout(1, 0));
	
	/**
	 * Palette buttons, one per entry of labelImgNm at the same index.
	 */
	private JButton []shapesButton;

	/**
	 * Buttons currently in the selection panel, in display order; position i always matches
	 * position i of selectedShapeImage.
	 */
	private Vector<JButton> selectedShapeButton = new Vector<JButton>();
	
	/**
	 * Names for the selection, parallel to selectedShapeButton: full image file names for palette
	 * picks, bare shape names for entries preloaded by the constructor; doOK reads this list.
	 */
	private Vector<String> selectedShapeImage = new Vector<String>();
	
	private String[] labelImgNm;
	
	private JButton removeAllBtn;
	
	protected JLabel polygonSidesLabel;
		
	private final JPanel cbPanel = new JPanel();
	
	/**
	 * Receives the final shape array from doOK.
	 */
	private ToolsHandler myHandler;
	
	

	/** 
	 * Shows the dialog with the given shapes already selected.
	 */
	public DlgCreativePen(Frame fr, String[] shapeArray, ToolsHandler handler) {
		// The dialog is modal, so the setVisible(true) at the end of this constructor blocks, and
		// the constructor returns only after the dialog is hidden.
		super(fr, true);			
		myHandler = handler;
		
		// Must run before the loop below, which uses creativePenPanel, removeAllBtn and okBtn, all
		// created there.
		initComponents();
		setTitle(resMan.getString("creativependlg"));
		setIconImage(resMan.getImage("lgeicon.png"));
		
		// Preloaded names are bare, e.g. "square": the icon is looked up as filled_square.png, but
		// the bare name is what goes into selectedShapeImage. A null array leaves the selection
		// empty, with OK and remove-all disabled.
		if(shapeArray != null) {
			for(int i = 0; i < shapeArray.length; i++) {
				ImageIcon img = resMan.getIcon("filled_" + shapeArray[i] + ".png");
				JButton newBtn = new JButton(img);
				newBtn.setVerticalAlignment(JButton.CENTER);
				newBtn.setHorizontalAlignment(JButton.CENTER);
				newBtn.setContentAreaFilled(false);
				newBtn.setBorderPainted(false);
				newBtn.setPreferredSize(new Dimension(26, 26));
				selectedShapeButton.add(newBtn);
				selectedShapeImage.add(shapeArray[i]);
				creativePenPanel.add(newBtn);
			}
			// Enabled even for a zero-length array, since only null skips this block.
			removeAllBtn.setEnabled(true);
			okBtn.setEnabled(true);
		}	
		// Packing after the buttons are added sizes the dialog to fit them.
		pack();
		setLocationRelativeTo(fr);
		setVisible(true);
	}	


	protected void initComponents() {
		resMan = ResourceManager.getInstance();
		JPanel btnPanel = new JPanel();
		
		/***********************************************************************
		 * Choose Shapes from available shapes
		 */
		labelImgNm = new String[] {"filled_pcircle.png", "filled_triangle.png", "filled_square.png", 
				"filled_pentagon.png", "filled_hexagon.png", "filled_star.png"}; 


		shapesButton = new JButton[labelImgNm.length];
		shapePanel = new JPanel(new GridLayout(labelImgNm.length, 0));		

		// A vertical box stacks the shape, edit and selection row above the OK/Cancel row, in the
		// order they are added.
		setContentPane(Box.createVerticalBox());
		creativePenPanel = new JPanel(new FlowLayout());
		// When added buttons change the selection panel's size, revalidating the content pane lets
		// the rest of the layout follow.
		creativePenPanel.addComponentListener( new ComponentAdapter() {
		
			public void componentResized(ComponentEvent e) {
				DlgCreativePen.this.getContentPane().validate();
				DlgCreativePen.this.getContentPane().repaint();
			}
		});
		
		int height = 0;
		for(int i = 0; i < shapesButton.length; i++) {		
			ImageIcon img = resMan.getIcon(labelImgNm[i]);
			shapesButton[i] = new JButton(img);
			
			// Final copy of the loop index, so the listener below knows which palette entry it
			// belongs to.
			final int k = i;		
			
			shapesButton[i].setPreferredSize(new Dimension(28, 28));
			shapesButton[i].setBorderPainted(false);
			shapesButton[i].addMouseListener( new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Caps the selection at six entries; further clicks add nothing and only
					// enable remove-all.
					if (selectedShapeButton.size() < 6) {												
						ImageIcon img = resMan.getIcon(labelImgNm[k]);
						final JButton newBtn = new JButton(img);
						newBtn.setVerticalAlignment(JButton.CENTER);
						newBtn.setHorizontalAlignment(JButton.CENTER);
						newBtn.setContentAreaFilled(false);
						newBtn.setBorderPainted(false);
						newBtn.setPreferredSize(new Dimension(26, 26));
						selectedShapeButton.add(newBtn);
						selectedShapeImage.add(labelImgNm[k]);
						creativePenPanel.add(newBtn);
						removeAllBtn.setEnabled(true);
						okBtn.setEnabled(true);
						creativePenPanel.validate();
						cbPanel.validate();
						getContentPane().validate();
						// Grows the dialog so the new button is not clipped.
						pack();
						newBtn.addActionListener( new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// The index is read before removal so the name at the same
								// position can be dropped, keeping both vectors aligned; removing
								// the second of three entries takes index 1 from each.
								int i = selectedShapeButton.indexOf(newBtn);
								selectedShapeButton.remove(newBtn);
								creativePenPanel.remove(newBtn);
								selectedShapeImage.remove(i);
								creativePenPanel.validate();									
								cbPanel.validate();
								getContentPane().validate();
								// With nothing left, OK is disabled so an empty array cannot be
								// sent.
								if (selectedShapeButton.isEmpty()) {
									removeAllBtn.setEnabled(false);
									okBtn.setEnabled(false);
								}
							}
						});
					}
					removeAllBtn.setEnabled(true);
				}
			});
					
			
			
        	shapePanel.add(shapesButton[i]);
        	height = height + (int)(shapesButton[i].getHeight()); 
		}
		shapePanel.setSize(resMan.getString("shapessel").length()+10, height);
	    /***************************************************************************************/
		
		
		/*************Edit
		 * to edit the various shapes
		 */
		removeAllBtn = new JButton(resMan.getIcon("removeall.gif"));
		removeAllBtn.setPreferredSize(new Dimension(25, 25));
		removeAllBtn.setVerticalAlignment(JButton.CENTER);
		removeAllBtn.setHorizontalAlignment(JButton.CENTER);
		// Starts disabled; it is enabled when a shape is added and disabled again when the
		// selection is cleared.
		removeAllBtn.setEnabled(false);
		removeAllBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the panel and both vectors together so they stay aligned.
				creativePenPanel.removeAll();
				selectedShapeButton.removeAllElements();
				selectedShapeImage.removeAllElements();
				creativePenPanel.validate();
				cbPanel.repaint();
				cbPanel.validate();
				getContentPane().validate();
				getContentPane().repaint();
				removeAllBtn.setEnabled(false);
				okBtn.setEnabled(false);
			}
		});
		
		editPanel.add(removeAllBtn);
		/******************************************************************************************/
		
		cbPanel.add(shapePanel);
		cbPanel.add(editPanel);
		cbPanel.add(creativePenPanel);
		getContentPane().add(cbPanel);			
		
		
		/****************** buttons
		 * 
		 */
		
		okBtn = new JButton(resMan.getString("OK"));
		// Hands the selection to the handler, then closes through exit so the overridden
		// setVisible resets the menu state.
		okBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOK();
				exit();
			}			
		});
		
		cancelBtn = new JButton(resMan.getString("Cancel"));
		cancelBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}			
		});
		
		btnPanel.add(okBtn);		
		btnPanel.add(cancelBtn);
					
		getContentPane().add(btnPanel);
		setMinimumSize(new Dimension(220, 330));
		pack();
	}

	 
	/**
	 * Strips the prefix and extension from each stored name. In "filled_square.png" the last '_'
	 * is at index 6, so the substring from 7 up to the '.' gives "square". Names with no '_' past
	 * position 0, such as the bare names preloaded by the constructor, pass through unchanged.
	 */
	protected void doOK() {
		String[] imgnm = new String [selectedShapeButton.size()];
		String nm;
		for(int i = 0; i < selectedShapeButton.size(); i++) {
			nm = (String) selectedShapeImage.get(i);
			if (nm.lastIndexOf('_') > 0) 
				nm = nm.substring(nm.lastIndexOf('_') + 1, nm.lastIndexOf('.'));
			imgnm[i] = nm ;
		}
		myHandler.setCreativePenShapeArray(imgnm);
	}
	
	/*
	 * adds to the selected shapes panel
	 */
	protected void doAdd() {
		// Turns every disabled palette button into a new selection entry and re-enables that
		// button. If no palette button is disabled, nothing is added, though remove-all and OK are
		// still enabled.
		for(int i=0; i < shapesButton.length; i++) {
			if(!shapesButton[i].isEnabled()){
				ImageIcon img = resMan.getIcon(labelImgNm[i]);
				final JButton newBtn = new JButton(img);
				newBtn.setVerticalAlignment(JButton.CENTER);
				newBtn.setHorizontalAlignment(JButton.CENTER);
				newBtn.setContentAreaFilled(false);
				newBtn.setBorderPainted(false);
				newBtn.setPreferredSize(new Dimension(26, 26));
				selectedShapeButton.add(newBtn);
				selectedShapeImage.add(labelImgNm[i]);
				creativePenPanel.add(newBtn);
				creativePenPanel.validate();									
				cbPanel.validate();
				getContentPane().validate();
				pack();
				newBtn.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int i = selectedShapeButton.indexOf(newBtn);
						selectedShapeButton.remove(newBtn);
						creativePenPanel.remove(newBtn);
						selectedShapeImage.remove(i);
						creativePenPanel.validate();									
						cbPanel.validate();
						getContentPane().validate();							
					}					
				});				
				shapesButton[i].setEnabled(true);
			}			
		}
		removeAllBtn.setEnabled(true);
		okBtn.setEnabled(true);
	}


	/**
	 * Hides the dialog first so the overridden setVisible updates the toolbar and menu state, then
	 * releases the window.
	 */
	protected void exit() {
		setVisible(false);
		dispose();
	}	

	
	/**
	 * Keeps the full screen toolbar and the menu state in step with the dialog's visibility
	 */
	public void setVisible(boolean b) {
	   	// Acts only on a real change, so repeated calls with the same value do not call
	   	// menuActivated twice.
	   	if (b != isVisible()) {
	   		if (domain.inFullScreen()) {
	   			resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
	   		}
	   		DrawDomain.getInstance().menuActivated(b);
	   	}
	    super.setVisible(b);		
	}
}
