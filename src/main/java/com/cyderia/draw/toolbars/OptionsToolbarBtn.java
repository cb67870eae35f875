/*
 * Shows a set of tools as an icon-only drop-down and turns each pick into a call on the handler's
 * tools handler. The constructor passes the name and icon arrays to initComponents. That method
 * drops pairs without an icon, so both arrays stay index-aligned with the combo items. The action
 * listener then maps the selected index to a name and dispatches on it. selectTool works the other
 * way, moving the shown icon to match a tool chosen elsewhere, and the inner renderer draws every
 * item from the shared IMAGES array.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.Tool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class OptionsToolbarBtn extends JComboBox {
	private static final long serialVersionUID = 1L;
	ToolbarHandler myHandler;
	
	/**
	 * Index of the last tool applied, kept current by both the action listener and selectTool.
	 */
	protected int currentNdx = 0;
	
	/**
	 * Tool names, parallel to IMAGES; after initComponents, entry i names the tool whose icon is
	 * combo item i.
	 */
	protected String[] TOOLS;
	
	protected ImageIcon[] IMAGES;
	
	/**
	 * images must have at least as many entries as toolName, since initComponents reads IMAGES[i]
	 * for each name.
	 */
	public OptionsToolbarBtn(ToolbarHandler handler, String[] toolName, ImageIcon[] images) {		
		myHandler = handler;
		TOOLS = toolName;
		IMAGES = images;
		
		initComponents();
	}
	
    protected void initComponents() {
        setRequestFocusEnabled(false);
    
    	ToolRenderer tr = new ToolRenderer();
    	Dimension dim = new Dimension(48, 36);
    	
    	setPreferredSize(dim);
    	// The maximum size is left unset on Mac, so there only the preferred and minimum sizes pin
    	// the width and height.
    	if (!ResourceManager.getInstance().isMac())
    		setMaximumSize(dim);
    	
    	setMinimumSize(dim);
    	setRenderer(tr);
    	
    	Vector<String> tempToolVec = new Vector<String>();
    	Vector<ImageIcon> tempImVec = new Vector<ImageIcon>();
		
		// Only pairs with an icon become items; for example names {A,B,C} with icons {a,null,c}
		// give two items and leave TOOLS {A,C} and IMAGES {a,c}, so selected index 1 maps to C.
		for (int i=0; i<TOOLS.length; i++) {
			if (IMAGES[i] != null) {
				tempToolVec.add(TOOLS[i]);
				tempImVec.add(IMAGES[i]);
				addItem(IMAGES[i]);
			}
		}
		
		// Replacing both arrays after the loop is what lets getSelectedIndex be used directly as
		// an index into TOOLS and IMAGES below.
		TOOLS = tempToolVec.toArray(new String[0]);
		IMAGES = tempImVec.toArray(new ImageIcon[0]);
		
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int ndx = getSelectedIndex();				
				
				// This test is a separate if, not part of the else-if chain that follows, so
				// WIRE_POLYGON also reaches the final else and is passed to setCurrentTool after
				// selectPolygon.
				if (TOOLS[ndx].equals("WIRE_POLYGON")) {
					myHandler.getToolsHandler().selectPolygon();
				}
				if (TOOLS[ndx].equals("WIRE_PCIRCLE")) {
					myHandler.getToolsHandler().setPerfectCircle(true);
				}
				else if (TOOLS[ndx].equals("PEN_STYLE11")) {
					myHandler.getToolsHandler().selectCreativePen11();
				}
				else if (TOOLS[ndx].equals("PEN_STYLE12")) {
					myHandler.getToolsHandler().selectCreativePen12();
				}
				else if (TOOLS[ndx].equals("FILL_PENTAGON")) {
					myHandler.getToolsHandler().selectFilledPentagon();
				}
				else if (TOOLS[ndx].equals("FILL_PCIRCLE")) {
					myHandler.getToolsHandler().selectFilledPerfectCircle();
				}
				else if (TOOLS[ndx].equals("FILL_CIRCLE")) {
					myHandler.getToolsHandler().selectFilledCircle();
				}
				else if (TOOLS[ndx].equals("FILL_SEMICIRCLE")) {
					myHandler.getToolsHandler().selectFilledSemiCircle();
				}
				else if (TOOLS[ndx].equals("FILL_SQUARE")) {
					myHandler.getToolsHandler().selectFilledSquare();
				}
				else if (TOOLS[ndx].equals("FILL_RECTANGLE")) {
					myHandler.getToolsHandler().selectFilledRectangle();
				}
				else if (TOOLS[ndx].equals(Tool.FILL_STAR)) {
					myHandler.getToolsHandler().selectFilledStar();
				}
				else if (TOOLS[ndx].equals("FILL_TRIANGLE")) {
					myHandler.getToolsHandler().selectFilledTriangle();
				}
				else if (TOOLS[ndx].equals("WIRE_RECTANGLE")) {
					myHandler.getToolsHandler().selectRectangle();
				}
				else if (TOOLS[ndx].equals("WIRE_RIGHT_TRIANGLE")) {
					myHandler.getToolsHandler().selectRightTriangle();
				}
				else if (TOOLS[ndx].equals("WIRE_SEMICIRCLE")) {
					myHandler.getToolsHandler().selectSemiCircle();
				}
				else if (TOOLS[ndx].equals("WIRE_SQUARE")) {
					myHandler.getToolsHandler().selectSquare();
				}
				else if (TOOLS[ndx].equals(Tool.WIRE_STAR)) {
					myHandler.getToolsHandler().selectStar();
				}
				else if (TOOLS[ndx].equals("WIRE_TRIANGLE")) {
					myHandler.getToolsHandler().selectTriangle();
				}
				else if (TOOLS[ndx].equals("WIRE_PENTAGON")) {
					myHandler.getToolsHandler().selectPentagon();
				}
				else if (TOOLS[ndx].equals("FILL_RIGHT_TRIANGLE")) {
					myHandler.getToolsHandler().selectFilledRightTriangle();
				}
				else if(TOOLS[ndx].equals("CLIPBOARD_PASTE")){
					DrawDomain.getInstance().paste();
				} else if (TOOLS[ndx].equals("FILL_COLOUR")) {
					myHandler.getToolsHandler().selectFillColour();
				}
				else {
					// Any name without its own case is passed through unchanged as the current
					// tool.
					myHandler.getToolsHandler().setCurrentTool(TOOLS[ndx]);
				}				
				currentNdx = ndx;				
			}});
    }
	
	//sets the tools button icon to correspond to the cursor 
	public void selectTool(String tool) {	
		// These three names are ignored, leaving the shown icon and currentNdx unchanged.
		if ((!tool.equals("SELECT_EXT")) && (!tool.equals("SELECT_MULTI")) && (!tool.equals("TEXT_VIRTKEY"))) {						
			for (int i=0; i<TOOLS.length; i++) {
				if (TOOLS[i].equals(tool)) {
					// The update happens only when the match is not already selected; a name with
					// no match leaves both the selection and currentNdx untouched.
					if (this.getSelectedIndex() != i) {
						currentNdx = i;
						this.setSelectedItem(IMAGES[i]);
						break;
					}
				}												
			}
		}			
	}
	
	/**
	 * Renders each combo item as a centred opaque label carrying the item's icon; the same label
	 * instance is returned for every cell.
	 */
	class ToolRenderer extends JLabel implements ListCellRenderer {		

        public ToolRenderer() {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);    
            setSize(new Dimension(26, 26));    
        }

        /*
         * This method finds the image corresponding
         * to the selected value and returns the label, set up
         * to display the image.
         */
        public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) {            
            // The opacity set in the constructor is what makes this background colour visible.
            if (isSelected) {
                setBackground(list.getSelectionBackground());                
            } else {
                setBackground(list.getBackground());
                
            }
            
            //Look up the value's position among the images rather than
            //relying on the index param.
            int selectedNdx = 0;
            boolean found = false;
            // The match uses equals on the icon objects, so the first equal entry wins.
            for (int i=0; i<IMAGES.length; i++) {
            	if (value.equals(IMAGES[i])) {
            		selectedNdx = i;
            		found = true;
            		break;
            	}
            }            

            //Set the icon if one was found.
            if (found) {          
                ImageIcon icon = IMAGES[selectedNdx];                
                if (icon != null) {                    
                    setIcon(icon);                   
                }
            }                        
            return this;
        }
    }

}
