/*
 * Builds and updates one vertical side toolbar tied to one tools handler. initButtons creates the
 * buttons, combos, separators and a table from tool name to icon. initGroupList reads that table
 * to make one options button per tool group, so the table has to be filled first. drawPanels and
 * drawPanelsUp then lay the parts out top-down or as a bottom-up mirror. After that,
 * propertyChange keeps the visible group, the selected tool and the pen, colour and 3D controls in
 * step with the handler.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Pen;
import com.cyderia.draw.PenColourCombo;
import com.cyderia.draw.PenWidthCombo;
import com.cyderia.draw.ReflectiveAction;
import com.cyderia.draw.SelectSet;
import com.cyderia.draw.Tool;
import com.cyderia.draw.ToolsHandler;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 *
 * ToolbarHandler for one of the two side toolbars
 *
 */
public class DualToolbarHandler extends ToolbarHandler {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Group chooser shared by both layouts; changeGroup keeps its selection matched to the
	 * handler's current group.
	 */
	protected ToolOptionCombo toolGroupsBtn;
	/**
	 * One button per entry of myHandler.getGroups(), in the same order; changeGroup and drawTools
	 * both rely on that index match.
	 */
	protected OptionsToolbarBtn[] optionsToolbarBtns;
	/**
	 * Keyed by exact Tool.getName() strings; a name with no key yields a null icon in
	 * initGroupList.
	 */
	protected Hashtable<String,ImageIcon> toolsHash;
    protected PenColourCombo  colCombo;  // Drop-down style Pen Colour Combo Button
    /**
     * Head of the top-down layout; arrowUpLabel plays the same part at the foot of the bottom-up
     * layout.
     */
    protected JLabel arrowDownLabel;
    protected JLabel arrowUpLabel;

    public DualToolbarHandler( Window myParent, boolean direction ) {
        super( myParent, direction );
        System.out.println( "DUALTOOLBARHANDLER sans handler");
    }
    public DualToolbarHandler( Window parent, ToolsHandler handler ){
        super( parent, handler );
    }

    @Override
	public void drawGroups(Container panel){
    	// Only the group combo goes here, so both layouts can place it at their own end.
    	panel.add(toolGroupsBtn);
    }

    /* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#drawPanels(java.awt.Container)
     */
    @Override
	public void drawPanels(Container panel) {
    	// Draw the standard panel above
    	panel.add(Box.createVerticalStrut(22));
    	// Top-down order: strut, group chooser, strut, tool area, strut.
    	drawGroups(panel);
    	panel.add(Box.createVerticalStrut(22));
    	drawTools(panel);
    	panel.add(Box.createVerticalStrut(22));
    }
    public void drawPanelsUp( Container panel ){
    	// Glue first pushes everything after it to the bottom; drawToolsUp then goes before the
    	// group chooser, so the whole column mirrors drawPanels.
    	panel.add(Box.createVerticalGlue());
    	drawToolsUp( panel );
    	panel.add(Box.createVerticalStrut(22));
    	drawGroups(panel);
    	panel.add(Box.createVerticalStrut(22));
    }
    
    /* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#drawTools(java.awt.Container)
     */
    @Override
	public void drawTools( Container panel ){
        panel.add(arrowDownLabel);
        panel.add(Box.createVerticalStrut(22)); // May have to change number
    	// Loops to the inherited groups.length but indexes optionsToolbarBtns, so both must have
    	// the same length.
    	for ( int i = 0; i < groups.length; i++ ){
    		// Every group's button is added here; changeGroup hides all but one, so only the
    		// current group shows.
    		panel.add(optionsToolbarBtns[i]);
    	}
       
    	panel.add(Box.createVerticalStrut(22));
        // All three width combos are added, but updateOptionsPanel makes at most one of them
        // visible at a time.
        panel.add(penWidthCombo);
        panel.add(thinPenWidthCombo);
        panel.add(creativePenWidthCombo);
        panel.add(sep1);
        panel.add(colCombo);
        panel.add(sep2);
        panel.add(threeDBtn);
    }
    /**
     * Exact reverse of drawTools, with arrowUpLabel at the end in place of arrowDownLabel, so the
     * bottom-up toolbar reads as a mirror image.
     */
    public void drawToolsUp( Container panel ){
        panel.add(threeDBtn);
        panel.add(sep2);
        panel.add(colCombo);
        panel.add(sep1);
        panel.add(creativePenWidthCombo);
        panel.add(thinPenWidthCombo);
        panel.add(penWidthCombo);
    	panel.add(Box.createVerticalStrut(22));
    	for ( int i = 0; i < groups.length; i++ ){
    		panel.add(optionsToolbarBtns[i]);
    	}
    	panel.add(Box.createVerticalStrut(22));
    	panel.add(arrowUpLabel);
    }

    /* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#initButtons()
     */
    @Override
	protected void initButtons(){

    	// Zero width and 22 pixels tall, matching the struts used between sections.
    	sep1 = new JToolBar.Separator( new Dimension( 0, 22 ) );
    	sep2 = new JToolBar.Separator( new Dimension( 0, 22 ) );
    	arrowDownLabel = new JLabel( resMan.getIcon( "arrowdown.gif" ) );
    	arrowUpLabel = new JLabel( resMan.getIcon( "arrowup.gif" ) );
        // Gets this handler so the combo can call back into it.
        toolGroupsBtn = new ToolOptionCombo( this );
        magnifyBtn = createToggleButton( "zoom.png", "MAGNIFY", true );
        // ReflectiveAction wires the button to myHandler's selectMagnifyTool by name, so a rename
        // there breaks this link with no compile error.
        magnifyBtn.addActionListener( new ReflectiveAction( myHandler, "selectMagnifyTool" ) );

        protractorBtn = createToggleButton( "mathtools_icon_protractor_24px.png",
                "PROTRACTOR", true );
        protractorBtn.addActionListener( new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            // Passes the toggle's new state, so one button both turns the tool on and turns it
            // off.
            myHandler.selectProtractorTool( ((JToggleButton) evt.getSource())
                    .isSelected() );
          }
        } );

        rulerBtn = createToggleButton( "mathtools_icon_ruler_24px.png",
                "RULER", true );
        rulerBtn.addActionListener( new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            myHandler.selectRulerTool( ((JToggleButton) evt.getSource())
                    .isSelected() );
          }
        } );

        compassBtn = createToggleButton( "mathtools_icon_compass_24px.png",
                "COMPASS", true );
        compassBtn.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
              myHandler.selectCompassTool( ((JToggleButton) evt.getSource())
                      .isSelected() );
            }
          } );

      // Pen-colour combo
      colCombo = new PenColourCombo( standardToolbarSize, myHandler );
      // Pen-size combo
      penWidthCombo = new PenWidthCombo( standardToolbarSize, myHandler );
      // The two boolean flags pick the thin and creative variants that updateOptionsPanel chooses
      // between, depending on tool and group.
      thinPenWidthCombo = new PenWidthCombo( standardToolbarSize, true, false, myHandler );
      creativePenWidthCombo =
              new PenWidthCombo( standardToolbarSize, false, true, myHandler );
        fillColourBtn = createToggleButton( "fill_color.png", "fillcolourtt", true);
        fillColourBtn.addActionListener( new ReflectiveAction( myHandler, "selectFillColour" ));

        revealBtn = createToggleButton( "screen.png", "REVEAL", true );
          revealBtn.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
              // Goes to the domain rather than to myHandler; propertyChange syncs the button back
              // when a "screenBlind" event arrives.
              domain.showScreenBlind( ((JToggleButton) evt.getSource())
                      .isSelected() );
            }
          } );

          threeDBtn = createToggleButton( "threeD.png", "3D", true );
          threeDBtn.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
              // The 3D flag is set on this toolbar's own handler; updateOptionsPanel decides when
              // the button is visible.
              myHandler.setIs3D( ((JToggleButton) evt.getSource())
                      .isSelected() );
            }
          } );

            // A plain button, not a toggle, and it always calls the domain's main tools handler,
            // even on the toolbar built for the secondary handler.
            spotLightBtn = createButton( "spotlight.png", "SPOT_LIGHT", true );
            spotLightBtn.addActionListener( new ReflectiveAction( domain.getToolshandler(), "selectSpotlightTool" ) );

            // Must be filled before initGroupList runs, since that method looks up each tool's
            // icon here.
            toolsHash = new Hashtable<String,ImageIcon>();
        		// Selection tools
            toolsHash.put("SELECT_TOOL", resMan.getIcon( "selection.png" ) );
            toolsHash.put("EMBED_CONTROL", resMan.getIcon( "blink.png" ) );
            toolsHash.put("FILL_COLOUR", resMan.getIcon( "fill_color.png" ) );
        		// Clipboard tools
            toolsHash.put("CLIPBOARD_TOOL", resMan.getIcon( "clip_copy.png" ) );
            toolsHash.put("CLIPBOARD_MULTI", resMan.getIcon( "clip_multi_copy.png" ) );
            toolsHash.put("CLIPCUT_TOOL", resMan.getIcon( "clip_cut.png" ) );
            toolsHash.put("CLIPCUT_MULTI", resMan.getIcon( "clip_multi_cut.png" ) );
            toolsHash.put("CLIPBOARD_PASTE", resMan.getIcon( "wbpaste.png" ) );
        				// Wire Tools
            toolsHash.put("WIRE_CIRCLE", resMan.getIcon( "circle.png" ) );
            toolsHash.put("WIRE_PCIRCLE", resMan.getIcon( "pcircle.png" ) );
            toolsHash.put("WIRE_PENTAGON", resMan.getIcon( "pentagon.png" ) );
            toolsHash.put("WIRE_RECTANGLE", resMan.getIcon( "rectangle.png" ) );
            toolsHash.put("WIRE_SQUARE", resMan.getIcon( "square.png" ) );
            toolsHash.put("WIRE_TRIANGLE", resMan.getIcon( "triangle.png" ) );
            toolsHash.put("WIRE_RIGHT_TRIANGLE", resMan.getIcon( "rightTriangle.png" ) );
        				// Fill tools
            toolsHash.put("FILL_CIRCLE", resMan.getIcon( "filled_circle.png" ) );
            toolsHash.put("FILL_PCIRCLE", resMan.getIcon( "filled_pcircle.png" ) );
            toolsHash.put("FILL_RECTANGLE", resMan.getIcon( "filled_rectangle.png" ) );
            toolsHash.put("FILL_SQUARE", resMan.getIcon( "filled_square.png" ) );
            toolsHash.put("FILL_TRIANGLE", resMan.getIcon( "filled_triangle.png" ) );
            toolsHash.put("FILL_RIGHT_TRIANGLE", resMan.getIcon( "filled_rightTriangle.png" ) );
            toolsHash.put("FILL_PENTAGON", resMan.getIcon( "filled_pentagon.png" ) );
        				// Arrow Tools
            toolsHash.put("POLY_STRAIGHT", resMan.getIcon( "line.png" ) );
            toolsHash.put("POLY_ARROW1", resMan.getIcon( "Arrow1.png" ) );
            toolsHash.put("POLY_ARROW2", resMan.getIcon( "Arrow2.png" )  );
            toolsHash.put("POLY_ARROW3", resMan.getIcon( "Arrow3.png" ) );
            toolsHash.put("POLY_ARROW4", resMan.getIcon( "Arrow4.png" ) );
            toolsHash.put("POLY_ARROW5", resMan.getIcon( "Arrow5.png" )  );
            toolsHash.put("POLY_ARROW6", resMan.getIcon( "Arrow6.png" )  );
            toolsHash.put("POLY_ARROW7", resMan.getIcon( "vararrow.png" )  );
            toolsHash.put("FREE_FORM", resMan.getIcon( "freeform.png" )  );
        				// Creative Polygon
            toolsHash.put("PEN_STYLE1", resMan.getIcon( "penstyle1.png" ) );
            toolsHash.put("PEN_STYLE2", resMan.getIcon( "penstyle2.png" ) );
            toolsHash.put("PEN_STYLE3", resMan.getIcon( "penstyle3.png" ) );
            toolsHash.put("PEN_STYLE5", resMan.getIcon( "penstyle5.png" ) );
            toolsHash.put("PEN_STYLE6", resMan.getIcon( "penstyle6.png" ) );
            toolsHash.put("PEN_STYLE7", resMan.getIcon( "penstyle7.png" ) );
            toolsHash.put("PEN_STYLE9", resMan.getIcon( "penstyle9.png" ) );
            toolsHash.put("PEN_STYLE10", resMan.getIcon( "penstyle10.png" ) );
        	  			// Freehand tools
            toolsHash.put("POLY_LINE", resMan.getIcon( "palette_solid_line.png" ) );
            toolsHash.put("POLY_DASHED", resMan.getIcon( "palette_dashed_line.png" ) );
            toolsHash.put("POLY_HIGHLIGHTER", resMan.getIcon( "palette_highlight_line.png" ) );
        	  			// Eraser Tools
            toolsHash.put("ERASER_SMALL", resMan.getIcon( "tool_smErase.png" ) );
            toolsHash.put("ERASER_LARGE", resMan.getIcon( "tool_lgeErase.png" ) );
        }

    /* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#initGroupList()
     */
    @Override
	protected void initGroupList() {
        // Initialise the group menu
        SelectSet[] setGroup = myHandler.getGroups();

            // now do the optionsToolbarBtns
            optionsToolbarBtns =
                    new OptionsToolbarBtn[setGroup.length];
            // Builds parallel name and icon arrays per group, in the group's own element order.
            for ( int grp = 0; grp < setGroup.length; grp++){
                SelectSet currentSet = setGroup[grp];
                String tools[] = new String[currentSet.size()];
                ImageIcon images[] = new ImageIcon[currentSet.size()];
                for ( int i = 0; i < currentSet.size(); i++){
                    // The cast requires every SelectSet element to be a Tool.
                    tools[i] = ((Tool)currentSet.elementAt( i )).getName();
                    images[i] = toolsHash.get( tools[i] );
                }
                // Stored at the group's index so that changeGroup can find it by index.
                optionsToolbarBtns[grp] = new OptionsToolbarBtn( this,
                        tools, images );
            }


    }

	/* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#changeGroup(java.lang.String)
     */
    @Override
    protected void changeGroup(String group) {
            // Ensure the combo is showing the correct group
        toolGroupsBtn.selectGroup( group );
        // Show the correct optionsToolbarBtn
        SelectSet[] setGroup = myHandler.getGroups();
        // Exact string match on the group name; if no group matches, every options button ends up
        // hidden.
        for ( int grp = 0; grp < setGroup.length; grp++){
            if (setGroup[grp].getName().equals( group ))
                optionsToolbarBtns[grp].setVisible( true );
            else
                optionsToolbarBtns[grp].setVisible( false );

         }
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // "penChanged" and "groupChanged" switch the shown group, and "screenBlind" resyncs the
        // reveal button; any event then falls through to the tool reselection and the options
        // refresh below.
        if (evt.getPropertyName().equals("penChanged") ||
                evt.getPropertyName().equals("groupChanged") ){
              // Set the correct Group
            changeGroup( myHandler.getCurrentGroup() );
        } else
            if (evt.getPropertyName().equals("screenBlind")) {
                    revealBtn.setSelected( domain.isShowingScreenBlind() );
                }

        // Make sure all optionsToolbarBtns are correct
        for (OptionsToolbarBtn oBtn:optionsToolbarBtns) {
            // Each group button gets the current tool name, hidden ones too, so a group shows the
            // right tool when it becomes visible.
            oBtn.selectTool( myHandler.getCurrentToolName() );
        }
        updateOptionsPanel();
    }

    /* (non-Javadoc)
     * @see com.cyderia.draw.toolbars.ToolbarHandler#updateOptionsPanel()
     */
    @Override
    public void updateOptionsPanel(){
        // called whenever the current tool or pen changes

        // As the current pen/tool changes, so the options available change too.
        // In this method we work out which options should be shown and which
        // ones we won't. Essentially we use the pen to find out which options
        // to display. The, if this tool needs one of these options we leave it
        // on, otherwise we hide it.
        Tool currentTool = myHandler.getCurrentTool();
        Pen toolPen = currentTool.getPen();

        // Every flag starts false, so a control shows only when a branch below turns it on.
        boolean showWidthCombo = false;
        boolean showThinWidthCombo = false;
        boolean showCreativePenWidthCombo = false;
        boolean showColourCombo = false;
        boolean showSep1 = false;
        boolean showSep2 = false;
        boolean showThreeD = false;


        // pen types fall through: width options, then colour options
        switch ( toolPen.getType() ){
            // Cases fall through on purpose. For example, a type 0 pen with tool "POLY_ARROW3"
            // sets the thin combo and sep1, then colour and sep2 at case 6, then stops at case 7's
            // break. Type 6 or 9 gets only colour and sep2. Type 7 and types 3, 4 and any others
            // leave everything hidden.
            case 0:
            case 1:
            case 2:
            case 5:
                // The arrow test comes first, so an arrow tool in "GROUP_CREATIVEPOLY" gets the
                // thin combo, not the creative one.
                if ( currentTool.getName().startsWith( "POLY_ARROW" ))
                    showThinWidthCombo = true;
                else if ( myHandler.getCurrentGroup().equals( "GROUP_CREATIVEPOLY" ))
                    showCreativePenWidthCombo = true;
                else if ( currentTool.getName().startsWith( "WIRE_POLYGON" ))
                    showWidthCombo = !myHandler.isIsfilledPolygon();
                else 
                    showWidthCombo = true;
                showSep1 = true;
            case 6:
            case 9:
                showColourCombo = true;
                showSep2 = true;
            case 7:
                String cmd = currentTool.getName();
                if ( cmd.equals( "SELECT_EXT" )){
                }
                break;
            case 3:
            case 4:
                showColourCombo = false;
                break;
            default:
                break;
            }
            // Folded tools hide every pen-driven option, but not the 3D button, which is worked
            // out afterwards.
            if (this.toolsFolded) {
                showSep2 = false;
                showSep1 = false;
                showColourCombo = false;
                showCreativePenWidthCombo = false;
                showThinWidthCombo = false;
                showWidthCombo = false;
            }
            
            // We don't use colour combo, make sure that it is not visible
            if ( currentTool.getName().startsWith( "PEN_STYLE6" )
                    || currentTool.getName().startsWith( "PEN_STYLE7" ))
                showColourCombo = false;
            
            // if 3D needed
            if ( (DrawDomain.getInstance().getController() != null ) && 
            		(DrawDomain.getInstance().getController().needs3D()) &&
                 ((currentTool.getName().equals("POLY_LINE") ||
                  currentTool.getName().startsWith("SELECT") || 
                  currentTool.getName().equals("POLY_ARROW7")))) {
                    	showThreeD = true;
            }
            
            // display the combos - if appropriate
            penWidthCombo.setVisible( showWidthCombo );
            thinPenWidthCombo.setVisible( showThinWidthCombo );
            creativePenWidthCombo.setVisible( showCreativePenWidthCombo );
            colCombo.setVisible( showColourCombo );
            threeDBtn.setVisible(showThreeD);
            sep1.setVisible( showSep1 );
            sep2.setVisible( showSep2 );
        
            // The following shouldn't be hidden regardless of the context
            revealBtn.setSelected( domain.isShowingScreenBlind() );
            // These are made visible on every update, whatever the current pen or tool.
            revealBtn.setVisible( true );
            spotLightBtn.setVisible( true );
            protractorBtn.setVisible( true );
            rulerBtn.setVisible( true );
            compassBtn.setVisible( true );
    }

}
