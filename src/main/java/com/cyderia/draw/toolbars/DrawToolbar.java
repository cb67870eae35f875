/*
 * Builds the drawing toolbar: two eraser toggles, a radio group of pen colours including a custom
 * one, page buttons and a page-number label. Button clicks go to the pen tools handler from the
 * DrawDomain singleton or to the owning MainForm. The toolbar also listens for property changes on
 * that handler, so pen changes made elsewhere are shown by selecting the matching button. The dual
 * mode replaces these buttons with panels from two ToolbarHandler instances, and initComponents
 * rebuilds the normal layout.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.Tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

public class DrawToolbar extends JToolBar implements ActionListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds only the name and icon a colour button is built from; clicks go to the toolbar's own
	 * actionPerformed, which addToolBarButton registers.
	 */
	public class ColourAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		public ColourAction(String text, Icon icon)     {
			  super(text, icon);
		}
		
		public void actionPerformed(ActionEvent evt) {
		}
	}

    /**
     * The two non-standard preset colours; setColour compares with equals, so a pen colour must
     * match these RGB values exactly to select the brown or pink button.
     */
    public final static Color BROWN_COLOUR = new Color(163,96,63);
    public final static Color PINK_COLOUR = new Color(158,0,170);
    
    protected transient MainForm parent;
    protected String page;
    protected String of;
    protected JLabel pageNum;
    protected JToggleButton lgeEraseBtn;
    protected JToggleButton smEraseBtn;
	protected JToggleButton blackBtn;
	protected JToggleButton redBtn;
	protected JToggleButton brownBtn;
	protected JToggleButton greenBtn;
	protected JToggleButton pinkBtn;
	protected JToggleButton blueBtn;
	protected JToggleButton customBtn;
	protected JButton insertBtn;
	protected JButton copyBtn;
	protected JButton printBtn;
	protected JButton startBtn;
	protected JButton endBtn;
	protected JButton backBtn;
	protected JButton forwardBtn;
	protected ResourceManager resourceManager;
	protected GeneralPath cust1;
	protected GeneralPath cust2;
	/**
	 * Colour last given to the custom button, used when that button is clicked; set from
	 * parent.getColour() in initComponents and replaced by setCustomPen.
	 */
	protected Color customColour;
	/**
	 * One change listener shared by the eraser and colour toggles.
	 */
	protected ToggleButtonListener tblistener;
    private DrawDomain domain = DrawDomain.getInstance();

	private ToolbarHandler rightHandler;
	private ToolbarHandler leftHandler;

	public DrawToolbar(MainForm mainForm) {
		setFloatable(false);
		setBorderPainted(false);
		parent = mainForm;
		// initComponents needs parent already set, because it reads parent.getColour() for the
		// custom icon.
		initComponents();
	}
 
 	/**
 	 * Colour buttons carry their colour as a decimal RGB string in the action command; the custom
 	 * button uses customColour instead.
 	 */
 	public void actionPerformed(ActionEvent evt) {
 		try {
	 		Color c;
	 		if (evt.getSource() == customBtn) 
	 			c = customColour;
	 		else {
	    		// Color.decode drops alpha: black's command "-16777216" (0xFF000000) gives new
	    		// Color(0,0,0), which is opaque black.
	    		c = Color.decode(evt.getActionCommand());
    		} 
	    		
	  		// Leaves any eraser and switches to the solid pen before the colour is applied.
	  		domain.getToolshandler().removeEraser();
	  		// The old colour is read before selectSolidPen, and setPenColour is called only when
	  		// the RGB differs, so clicking the colour already in use only reselects the pen.
	  		int oldRGB = domain.getToolshandler().getPenColour().getRGB();
	    	domain.getToolshandler().selectSolidPen();
	    	if (oldRGB != c.getRGB())
	    		domain.getToolshandler().setPenColour(c); 
	    		  		
 		} catch(Exception ex) {
 			ex.printStackTrace();
 		}
 	}

 	public void addNotify() {
		super.addNotify();
    	Container where = getTopLevelAncestor();
    	// Orientation is forced horizontal only when the toolbar sits directly in the main window;
    	// in other containers it keeps whatever it has.
    	if(where == parent) 
      		setOrientation(HORIZONTAL);
  	}
 
  	/**
  	 * Builds a colour toggle from the action's icon, with a tooltip of the colour name plus the
  	 * localised "pen". The caller must set the action command afterwards, because actionPerformed
  	 * decodes it.
  	 */
  	protected JToggleButton addToolBarButton(ColourAction action) {
    	JToggleButton button = new JToggleButton((Icon)action.getValue(Action.SMALL_ICON));
    	button.setToolTipText((String)action.getValue(Action.NAME) + " " + resourceManager.getString("pen"));
    	button.addActionListener(this);
    	button.setFocusPainted(false);
    	button.addChangeListener(tblistener);
    	add(button);
    	return button;
  	}
	
	public void backBtnActionPerformed() {
		parent.showPreviousPage();
	}
	
	public void copyBtnActionPerformed() {
		parent.copyPage();
	}
		
	public void endBtnActionPerformed() {
		parent.showLastPage();
	}
	
	public void forwardBtnActionPerformed() {
		parent.showNextPage();
	}

	/**
	 * Clears every component. The two handlers are created on first use and reused; the left one
	 * drives getToolshandler() and the right one getSecondaryToolsHandler().
	 */
	public void goDualToolbar(boolean isIntersection){
		// Both branches start from an empty toolbar, so the else branch can rebuild every button
		// through initComponents.
		this.removeAll();
		if(isIntersection){
		  // INTERSECTION
	      if(leftHandler == null)    	
	    	  leftHandler = new DualToolbarHandler(parent,domain.getToolshandler());
	      // Layout from left to right: left handler panels, glue, the general controls drawn by
	      // the left handler, glue, then the right handler panels.
	      JPanel jp = new JPanel();
	      
		  leftHandler.drawPanels(jp);
		  this.add(jp);
		  leftHandler.addChangeListener(this);
		  this.add(Box.createHorizontalGlue());
		  
		  JPanel jp2 = new JPanel();
				  
		  leftHandler.drawGenerals(jp2);
		  this.add(jp2);
			 
		  this.add(Box.createHorizontalGlue());	  
	      
		  if(rightHandler==null)
			  rightHandler = new DualToolbarHandler(parent,domain.getSecondaryToolsHandler());
		  JPanel jp3 = new JPanel();
		  rightHandler.drawPanels(jp3);
		  this.add(jp3);
		  rightHandler.addChangeListener(this);
		  if(!this.isVisible()){
			  this.setVisible(true);
		  }
		  // validate is needed because components were swapped on a toolbar that may already be
		  // displayed.
		  this.validate();
		}else{
			// display the usual toolbar
			this.initComponents();
		}
	
		}
	
	protected void initComponents() {
	     // Called from the constructor and again from goDualToolbar, so each call creates new
	     // buttons, listeners and a new ButtonGroup.
	     resourceManager = ResourceManager.getInstance();
	     tblistener = new ToggleButtonListener();


		// draw custom-colour icons 
		cust1 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		cust1.moveTo(3f, 17f);
		cust1.lineTo(40f, 17f);
		cust1.lineTo(40f, 20f);
		cust1.lineTo(3f, 20f);
		cust1.closePath();
		cust2 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		cust2.moveTo(18f, 13f);
		cust2.lineTo(22f, 14f);
		cust2.lineTo(21f, 15f);
		cust2.lineTo(16f, 16f);
		cust2.closePath();

		lgeEraseBtn = new JToggleButton(resourceManager.getIcon("lgeErase.png"));
		lgeEraseBtn.addChangeListener(tblistener);
		lgeEraseBtn.setSelectedIcon(resourceManager.getIcon("lgeErsel.png"));

		smEraseBtn = new JToggleButton(resourceManager.getIcon("smErase.png"));
		smEraseBtn.setSelectedIcon(resourceManager.getIcon("smErsel.png"));
		smEraseBtn.addChangeListener(tblistener);
		
		smEraseBtn.setFocusPainted(false);
    	lgeEraseBtn.setFocusPainted(false);
    	
		smEraseBtn.setToolTipText(resourceManager.getString("smerasett"));
		smEraseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				smEraseBtnActionPerformed();
			}
		});
		add(smEraseBtn);		

		lgeEraseBtn.setToolTipText(resourceManager.getString("lgeerasett"));
		lgeEraseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lgeEraseBtnActionPerformed();
			}	
		});
		add(lgeEraseBtn);
		
	    ColourAction black = new ColourAction(resourceManager.getString("black"), resourceManager.getIcon("black.png"));
	    blackBtn = addToolBarButton(black);
	    // The command is the signed decimal ARGB value, and actionPerformed turns it back into a
	    // Color.
	    blackBtn.setActionCommand(new Integer(Color.black.getRGB()).toString());
	    blackBtn.setSelectedIcon(resourceManager.getIcon("blacksel.png"));
	    ColourAction red = new ColourAction(resourceManager.getString("red"), resourceManager.getIcon("red.png"));
	    redBtn = addToolBarButton(red);
	    redBtn.setActionCommand(new Integer(Color.red.getRGB()).toString());
	    redBtn.setSelectedIcon(resourceManager.getIcon("redsel.png"));
	    ColourAction brown = new ColourAction(resourceManager.getString("brown"), resourceManager.getIcon("brown.png"));
	    brownBtn = addToolBarButton(brown);
	    brownBtn.setActionCommand(new Integer(BROWN_COLOUR.getRGB()).toString());
	    brownBtn.setSelectedIcon(resourceManager.getIcon("brownsel.png"));
	    ColourAction green = new ColourAction(resourceManager.getString("green"), resourceManager.getIcon("green.png"));
	    greenBtn = addToolBarButton(green);
	    greenBtn.setActionCommand(new Integer(Color.green.getRGB()).toString());
	    greenBtn.setSelectedIcon(resourceManager.getIcon("greensel.png"));
	    ColourAction pink = new ColourAction(resourceManager.getString("pink"), resourceManager.getIcon("pink.png"));
	    pinkBtn = addToolBarButton(pink);
	    pinkBtn.setActionCommand(new Integer(PINK_COLOUR.getRGB()).toString());
	    pinkBtn.setSelectedIcon(resourceManager.getIcon("pinksel.png"));
	    ColourAction blue = new ColourAction(resourceManager.getString("blue"), resourceManager.getIcon("blue.png"));
	    blueBtn = addToolBarButton(blue);
	    blueBtn.setActionCommand(new Integer(Color.blue.getRGB()).toString());
	    blueBtn.setSelectedIcon(resourceManager.getIcon("bluesel.png"));
	    customBtn = new JToggleButton(resourceManager.getIcon("cust.png"));
	    customBtn.setToolTipText(resourceManager.getString("custom") + " " + resourceManager.getString("pen"));
	    customBtn.addActionListener(this); 
	    customBtn.addChangeListener(tblistener);
	    // At this point the selected icon is not yet set, so paintCustom only tints the normal
	    // icon. The selected icon set just below is shown untinted until setCustomPen repaints it.
	    customColour = parent.getColour(); 
	    paintCustom(customColour);
	    customBtn.setFocusPainted(false);
	    customBtn.setSelectedIcon(resourceManager.getIcon("custsel.png"));
    	add(customBtn);

    	copyBtn =    new JButton(resourceManager.getIcon("copy.png"));
	    printBtn =   new JButton(resourceManager.getIcon("print.png"));
	    startBtn =   new JButton(resourceManager.getIcon("start.png"));
	    endBtn =     new JButton(resourceManager.getIcon("end.png"));
	    backBtn =    new JButton(resourceManager.getIcon("back.png"));
	    forwardBtn = new JButton(resourceManager.getIcon("forward.png"));
	    
	    // Which insert button gets built depends on the domain flag at build time: an annotation
	    // button when it is set, a page insert otherwise. setBigT can switch it later.
	    if (domain.getIsBigT()) {
	    	insertBtn = new JButton(resourceManager.getIcon("bigt.png"));
	    	insertBtn.setToolTipText(resourceManager.getString("annotationtt"));
	    	insertBtn.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent evt) {
	    			parent.doAnnotation();
	    		}
	    	});
	    } else {
	    	insertBtn = new JButton(resourceManager.getIcon("insert.png"));
	    	insertBtn.setToolTipText(resourceManager.getString("inserttt"));
	    	insertBtn.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent evt) {
	    			insertBtnActionPerformed();
	    		}
	    	});
	    }
    	add(insertBtn);
    	
		copyBtn.setToolTipText(resourceManager.getString("copytt"));
    	copyBtn.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			copyBtnActionPerformed();
    		}
    	});
		add(copyBtn);


    	printBtn.setToolTipText(resourceManager.getString("printtt"));
   		printBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printBtnActionPerformed();
			}
		});		
		add(printBtn);
		   
		startBtn.setToolTipText(resourceManager.getString("starttt"));
	    startBtn.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) { 	
		   		startBtnActionPerformed();
		   	}
		});		
		add(startBtn);
		    
		backBtn.setToolTipText(resourceManager.getString("backtt"));
		backBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				backBtnActionPerformed();
			}
		});		
		add(backBtn);

		forwardBtn.setToolTipText(resourceManager.getString("forwardtt"));
		forwardBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				forwardBtnActionPerformed();
			}
		});		
		add(forwardBtn);	
	
		endBtn.setToolTipText(resourceManager.getString("endtt"));
		endBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				endBtnActionPerformed();
			}
		});		
		add(endBtn);
		
		// Only the buttons added so far get the raised bevel; the panel and page label added below
		// keep their default borders.
		for (int i = 0; i < getComponentCount(); i++)
			((JComponent)getComponent(i)).setBorder(BorderFactory.createBevelBorder(
				BevelBorder.RAISED, Color.white, Color.gray));			
		// Grouping makes the seven colour toggles mutually exclusive. The eraser toggles are
		// outside the group and are kept in sync by propertyChange.
		ButtonGroup bg = new ButtonGroup();
		bg.add(blackBtn);
		bg.add(redBtn);
		bg.add(brownBtn);
		bg.add(greenBtn);
		bg.add(pinkBtn);
		bg.add(blueBtn);
		bg.add(customBtn);
		JPanel jp = new JPanel();
		add(jp, BorderLayout.CENTER);
		// add page number
		page = resourceManager.getString("page");
		of = resourceManager.getString("of");
		
		// The trailing spaces pad the label; setPageNum writes the same padding, so the width
		// stays the same.
		pageNum = new JLabel(page + " 1 " + of + " 1         ") {
			// The tooltip repeats the label text, so a page count that is cut off can still be
			// read in full.
			public String getToolTipText() {
				return getText();
			}
		};
			    
		add(pageNum, BorderLayout.EAST);
		DrawDomain domain = DrawDomain.getInstance();
		// Registers for penColour and penChanged events, which are handled in propertyChange. The
		// local variable is the same singleton as the domain field.
		domain.getToolshandler().addPropertyChangeListener(this);
	}

	public void insertBtnActionPerformed() {
		// Inserts a page based on the page currently selected in the domain's page sorter.
		parent.insertPage(domain.getPageSorter().getPage());
	}
	
	/**
	 * Enables or disables only the print button.
	 */
	public void knobble(boolean flag) {
		printBtn.setEnabled(flag);		
	}
	
	public void lgeEraseBtnActionPerformed() {
	    domain.getToolshandler().selectLargeEraserPen();
	}

	/**
	 * Tints the custom button's icons by drawing each one into a new ARGB image and filling cust1
	 * and cust2 with the colour. Each call paints over the previous tint, since the same shapes
	 * are filled again.
	 */
	protected void paintCustom(Color c) {
		// alter the 'mixer' icon to show current user selected colour 
		ImageIcon imageIcon;
		// The cast assumes the icon is an ImageIcon, which holds for icons set here. A null icon
		// or image is skipped.
		imageIcon = (ImageIcon)customBtn.getIcon();
		if (imageIcon != null) {
			Image img = imageIcon.getImage();
			if (img != null) {
				BufferedImage myImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = myImage.createGraphics();
        		g2.drawImage(img, 0, 0, null);
				g2.setColor(c);
				g2.fill(cust1); 
				g2.fill(cust2);
				g2.dispose();
        		customBtn.setIcon(new ImageIcon(myImage));
       			myImage.flush();
       		}
		}
		// The selected icon is tinted the same way, so the colour also shows while the button is
		// pressed in.
		imageIcon = (ImageIcon)customBtn.getSelectedIcon();
		if (imageIcon != null) {
			Image img = imageIcon.getImage();
			if (img != null) {
				BufferedImage myImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = myImage.createGraphics();
        		g2.drawImage(img, 0, 0, null);
				g2.setColor(c);
				g2.fill(cust1); 
				g2.fill(cust2);
				g2.dispose();
        		customBtn.setSelectedIcon(new ImageIcon(myImage));
       			myImage.flush();
       		}
		}
	}
	
	public void printBtnActionPerformed() {
		parent.doDrawToolbarPrint();	
	}
	
	public void propertyChange(PropertyChangeEvent e) {
		// The tool name is read once and used by both event kinds.
		String currentTool = domain.getToolshandler().getCurrentTool().getName();
		 
		if (e.getPropertyName().equals("penColour")) {
			// With erasers, spotlight, magnifier or protractor active, colour changes do not move
			// the colour selection.
			if (!(currentTool.equals("ERASER_SMALL") || currentTool.equals("ERASER_LARGE") || 
				  currentTool.equals("ERASER_MULTI") || currentTool.equals("SPOT_LIGHT") ||
				  currentTool.equals("MAGNIFY") || currentTool.equals(Tool.PROTRACTOR)))
				setColour(domain.getToolshandler().getPenColour());
		} else if (e.getPropertyName().equals("penChanged")) {
			// Mirrors the handler's current tool onto the eraser toggles, so an eraser chosen
			// elsewhere shows as pressed and switching to a pen releases both.
			smEraseBtn.setSelected(currentTool.equals("ERASER_SMALL"));
			lgeEraseBtn.setSelected(currentTool.equals("ERASER_LARGE"));
		}
	}
	
	public void setColour(Color c) {
		// Rebuilding from getRGB forces alpha to 255, so new Color(255,0,0,128) compares equal to
		// Color.red and selects the red button.
		Color col = new Color(c.getRGB());
		// Each preset button is selected only if it is not already selected. Any colour outside
		// the six presets goes to the custom button.
		if (col.equals(Color.black)) {
			if (!blackBtn.isSelected())
				blackBtn.setSelected(true);
		} else if (col.equals(Color.red)) {
			if (!redBtn.isSelected())
				redBtn.setSelected(true);	
		} else if (col.equals(BROWN_COLOUR)) {
			if (!brownBtn.isSelected()) 
				brownBtn.setSelected(true);
		} else if (col.equals(Color.green)) {
			if (!greenBtn.isSelected()) 
				greenBtn.setSelected(true);	
		} else if (col.equals(PINK_COLOUR)) {
			if (!pinkBtn.isSelected()) 
				pinkBtn.setSelected(true);
		} else if (col.equals(Color.blue)) {
			if (!blueBtn.isSelected())
				blueBtn.setSelected(true);	
		} else
			setCustomPen(col);
	}

	/**
	 * Selects the custom toggle, which releases the other colours through the group, then stores
	 * the colour and repaints its icons. Only the button changes; the pen itself is not set here.
	 */
	public void setCustomPen(Color c) {
		if (!customBtn.isSelected()) 
			customBtn.setSelected(true);
		customColour = c;
		paintCustom(c);
	}
	
	public void setPageNum(int current, int total) {
		// Values are shown as passed, for example setPageNum(3, 10) gives "page 3 of 10" in the
		// localised words.
		pageNum.setText(page + " " + current + " " + of + " " + total + "         ");
	}

	public void smEraseBtnActionPerformed() {
	    // selectEraserPen is the small eraser, the counterpart of selectLargeEraserPen.
	    domain.getToolshandler().selectEraserPen();
	}
	
	public void startBtnActionPerformed() {
		parent.showFirstPage();
	}
		
	// simulate a button press by index
	public void wbButton(int buttonNum) {
		// Indexes 0 to 14 follow the layout order but skip the custom button, so index 8 is the
		// insert button. Any other index does nothing.
		switch (buttonNum) {
		case (0):
			// doClick runs the button's listeners as if the user had clicked it, including toggle
			// selection and pen changes.
			smEraseBtn.doClick();
			break;
		case (1):
			lgeEraseBtn.doClick();
			break;
		case (2):
			blackBtn.doClick();
			break;
		case (3):
			redBtn.doClick();
			break;
		case (4):
			brownBtn.doClick();
			break;
		case (5):
			greenBtn.doClick();
			break;
		case (6):
			pinkBtn.doClick();
			break;
		case (7):
			blueBtn.doClick();
			break;
		case (8):
			insertBtn.doClick();
			break;
		case (9):
			copyBtn.doClick();
			break;
		case (10):
			printBtn.doClick();
			break;
		case (11):
			startBtn.doClick();
			break;
		case (12):
			backBtn.doClick();
			break;
		case (13):
			forwardBtn.doClick();
			break;
		case (14):
			endBtn.doClick();
		}
	}
	
	// switches the insert button to the big "T" annotation button on the fly
	public void setBigT() {
		// Only switches to the annotation button. When the flag is clear nothing changes, so an
		// existing annotation button is not turned back into insert.
		if (domain.getIsBigT()) {
	    	insertBtn.setIcon(resourceManager.getIcon("bigt.png"));
	    	insertBtn.setToolTipText(resourceManager.getString("annotationtt"));
	    	// Every existing action listener is removed first so that a click runs only the
	    	// annotation and not the old page insert too.
	    	ActionListener[] als = insertBtn.getActionListeners();
	    	for (int i = 0; i < als.length; i++) {
	    		insertBtn.removeActionListener(als[i]);
	    	}
	    	insertBtn.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent evt) {
	    			parent.doAnnotation();
	    		}
	    	});
		}
	}
}
