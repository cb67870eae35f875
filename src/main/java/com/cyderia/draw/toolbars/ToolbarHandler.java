/*
 * Builds and drives a Swing toolbar for a drawing tool set: one button per tool, a row of
 * group-selector buttons, one hidden JToolBar per group, and an options area with width and colour
 * combos, a colour chooser button and the reveal, protractor, ruler, compass and spotlight
 * controls. Construction runs initButtons, then initGroupList, then registers this panel as a
 * listener on the ToolsHandler and replays a group change and a pen change. Each "penChanged" or
 * "groupChanged" event shows the bar for the handler's current group, recomputes which option
 * controls are visible, and selects the button of the current tool. The drawPanels, drawGroups,
 * drawTools and drawOptions methods place these pieces into one or two containers, and the
 * toolsFolded flag hides the tool bars and most options. The static colourCombo and
 * standardToolbarSize are shared by every instance.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.ColourChooser;
import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Pen;
import com.cyderia.draw.PenColourCombo;
import com.cyderia.draw.PenWidthCombo;
import com.cyderia.draw.ReflectiveAction;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.SelectSet;
import com.cyderia.draw.SpeechManager;
import com.cyderia.draw.Tool;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

//This class decodes the data in the Draw domain objects and creates the
//appropriate button, group and option cross reference table and
//creates a class that allows switching of the buttons.
public class ToolbarHandler extends JPanel implements PropertyChangeListener {

	/**
	 * Attached to each group-selector button; it records the chosen group on the shared
	 * ToolsHandler first and then swaps the visible group bar locally, so the handler and the
	 * toolbar agree on the current group.
	 */
	protected class GroupsActionListener implements ActionListener {
		protected String group;

		public GroupsActionListener(String group) {
			this.group = group;
		}

		/**
		 * The handler is updated before changeGroup runs, so any listener reacting to the
		 * handler's group change already sees the new group name.
		 */
		public void actionPerformed(ActionEvent e) {
			// Show the appropriate bar.
			myHandler.setCurrentGroup(group);
			changeGroup(group);
		}
	}

	/**
	 * Every button gets its own copy of this size in createButton and createToggleButton, so no
	 * two buttons hold the same mutable Dimension object.
	 */
	public static final Dimension buttonSize = new Dimension(26, 26);
	/**
	 * Holds the chooser from the most recent non-full-screen request; each call to
	 * showColourChooser replaces it with a new instance.
	 */
	private static ColourChooser colourChooser = null;
	/**
	 * Static, so it is reassigned by initButtons of every ToolbarHandler built, and
	 * getPenColourCombo on any instance returns whichever combo was created last.
	 */
	public static PenColourCombo colourCombo;

	public static final Dimension fontComboSize = new Dimension(150, 22);
	public static final boolean HORIZONTAL = true;

	private static final long serialVersionUID = 1L;
	/**
	 * Mutable and static: the constructors widen it to 60 by 22 when resMan.M$Windoze() is false,
	 * before init runs, so the combos created in initButtons pick up the widened size.
	 */
	public static Dimension standardToolbarSize = new Dimension(45, 22);
	public static final boolean VERTICAL = false;

	/**
	 * Returns a JToolBar.Separator of the appropriate size for the current look
	 * and feel.
	 */
	public static JToolBar.Separator makeSeparator() {
		// Five pixels wide and zero high, so it adds a small horizontal gap without forcing any
		// height on the bar.
		JToolBar.Separator sep = new JToolBar.Separator(new Dimension(5, 0));
		return sep;
	}

	/**
	 * Seeds the chooser with the handler's current pen colour, titles it from the
	 * "choosepencolour" resource and parents it to the main form; the colour button treats a null
	 * result as no change.
	 */
	public static Color showColourChooser() {
		Color colour = DrawDomain.getInstance().getToolshandler().getPenColour();
		String title = ResourceManager.getInstance().getString("choosepencolour");
		colourChooser = new ColourChooser(colour, ResourceManager.getInstance().getMainForm(), title, true);
		colourChooser.setVisible(true);
		return colourChooser.getColour();
	}

	/**
	 * Same as showColourChooser except the chooser is owned by the full-screen frame and is kept
	 * only in a local variable, leaving the static colourChooser untouched.
	 */
	public static Color showFullscreenColourChooser() {
		Color colour = DrawDomain.getInstance().getToolshandler().getPenColour();
		String title = ResourceManager.getInstance().getString("choosepencolour");
		ColourChooser fullscreenChooser = new ColourChooser(colour, ResourceManager.getInstance().getFullScreen()
				.getFrame(), title, true);
		fullscreenChooser.setVisible(true);
		return fullscreenChooser.getColour();
	}

	/**
	 * Both old and new values are null, and PropertyChangeSupport only suppresses an event when
	 * the two values are non-null and equal, so this "fontSize" event always reaches the font
	 * manager's listeners.
	 */
	public static void updateFontInfo() {
		ResourceManager resMan = ResourceManager.getInstance();
		resMan.getFontManager().getPropertyChangeSupport().firePropertyChange("fontSize", null, null);
	}

	protected final DrawDomain domain = DrawDomain.getInstance();
	protected JToggleButton circleBtn, circleFillBtn;
	protected JToggleButton embedControlBtn; // Embed Control
	protected JToggleButton eraserOption;
	protected JToggleButton fillColourBtn;

	// Logical names of the groups
	protected final String[] groups = { "GROUP_POLY", "GROUP_ERASER", "GROUP_SHAPE", "GROUP_CREATIVEPOLY",
			"GROUP_TEXT", "GROUP_SELECTION", "GROUP_CLIPBOARD_SELECT" };
	/**
	 * Parallel to groups: groupBar[i] holds the buttons of groups[i] and is filled by
	 * initGroupList.
	 */
	protected final JToolBar[] groupBar = new JToolBar[groups.length];

	// The actual buttons and groups of buttons
	protected Hashtable<String, Vector<Object>> groupsHash;
	/**
	 * Holds the group-selector buttons added by drawGroups.
	 */
	protected final JToolBar groupsToolbar = new JToolBar();
	protected JToggleButton hightlighterBtn;
	protected JToggleButton largeEraserBtn; // Large Eraser
	protected JToggleButton lineBtn;
	protected JToggleButton lineDrawingOption;
	protected JToggleButton magnifyBtn; // Magnify Tool

	protected JToggleButton multiSelectBtn;
	protected Window myParent = null;
	// Logical names for each of the options.
	protected Hashtable<String, AbstractButton> optionsHash;
	/**
	 * Filled by drawOptions with the fill panel, combos, colour controls and, in single-bar mode,
	 * the general tools.
	 */
	protected final JToolBar optionsToolbar = new JToolBar();
	protected JToggleButton pcircleBtn;
	protected JToggleButton pcircleFillBtn;
	protected JToggleButton pentagonBtn;
	protected JToggleButton pentagonFillBtn;
	protected PenWidthCombo penWidthCombo;
	protected JToggleButton pointerOption;
	protected JToggleButton polygonBtn;
	protected JToggleButton polyLineBtn;
	protected JToggleButton rectangleBtn;
	protected JToggleButton rectangleFillBtn;
	protected final ResourceManager resMan = ResourceManager.getInstance();
	protected JToggleButton revealBtn; // Reveal Tool
	protected JToggleButton selectBtn; // Selection Tool
	protected JToggleButton sentanceSpeakBtn;
	/**
	 * sep1 follows the width combos and sep2 follows the colour combo; updateOptionsPanel shows
	 * each only when the controls around it are shown.
	 */
	protected JToolBar.Separator sep1 = makeSeparator(), sep2 = makeSeparator();
	protected final JToolBar.Separator sep3 = makeSeparator();
	protected final JToolBar.Separator sep4 = makeSeparator();
	protected JToggleButton shapedLineDrawingOption;
	protected JToggleButton smallEraserBtn; // Small Eraser

	protected JButton spotLightBtn; // Spot light Tool
	protected JToggleButton squareBtn;
	protected JToggleButton squareFillBtn;
	/**
	 * One shared listener is added as a change listener to every toggle made through
	 * createToggleButton.
	 */
	protected final ToggleButtonListener tblistener = new ToggleButtonListener();
	protected JToggleButton textInputBtn;
	protected JToggleButton textOption;
	protected PenWidthCombo thinPenWidthCombo;
	/**
	 * Flipped by setToolsFolded and read by the layout methods at the moment they run, and by
	 * changeGroup and updateOptionsPanel, which hide the group bars and the width and colour
	 * controls while it is true.
	 */
	protected boolean toolsFolded = false;
	protected JToggleButton triangleBtn;
	protected JToggleButton rightTriangleBtn;
	protected JToggleButton rightTriangleFillBtn;
	protected JToggleButton triangleFillBtn;

	protected JButton virtualKeyboard;
	protected JToggleButton wireShapeOption;
	protected JToggleButton wordSelectBtn;
	protected JToggleButton wordSpeakBtn;
	protected JToggleButton wordWalletBtn;
	protected JToggleButton fillCB;
	protected JLabel fillLabel;
	protected JPanel fillPanel;

	/**
	 * myHandler is taken from the domain before init, because initButtons binds every tool action
	 * to it and init subscribes to it.
	 */
	public ToolbarHandler(Window myParent, boolean direction) {
		this.myParent = myParent;
		this.direction = direction; // Direction of tool bars. Currently not
									// used.
		myHandler = DrawDomain.getInstance().getToolshandler();
		if (!resMan.M$Windoze()) {
			standardToolbarSize = new Dimension(60, 22);
		}
		init();
	}

	/**
	 * Uses the given handler instead of the domain's; direction keeps its default of false here.
	 */
	public ToolbarHandler(Window parent, ToolsHandler handler) {
		this.myParent = parent;
		myHandler = handler;
		if (!resMan.M$Windoze()) {
			standardToolbarSize = new Dimension(60, 22);
		}
		init();
	}

	// Build the tool bars based on the bar data.
	protected void init() {
		// Buttons must exist before the group list is built, because initGroupList looks each tool
		// up in buttonsHash, which initButtons fills.
		initButtons();
		initGroupList();

		changes = new PropertyChangeSupport(this);
		// Subscribing before broadcastPen lets the broadcast reach this panel as well as other
		// listeners.
		myHandler.addPropertyChangeListener(this);
		myHandler.broadcastPen();

		// Replays both events so the visible group bar, option controls and selected tool reflect
		// the handler's state at start-up; if the dual toolbar is showing outside full screen,
		// propertyChange ignores both.
		propertyChange(new PropertyChangeEvent(this, "groupChanged", null, null));
		propertyChange(new PropertyChangeEvent(this, "penChanged", null, null));
		// The arrow label is set only here, so drawTools and the two-container drawPanels need the
		// constructor to have finished before they are called.
		setArrowLabel(new JLabel(resMan.getIcon("arrow.gif")));
	}

	public void addChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Recolours only the object currently selected by the primary input handler; with nothing
	 * selected it does nothing, and the pen colour itself is set separately by the caller.
	 */
	public void changeColour(Color nColour) {
		TuioPageElement pe = domain.getPageRenderer().getPrimaryInputHandler().getSelectedObject();
		if (pe != null) {
			domain.getCurrentPage().setColour(pe, nColour);
			// Render, notify, then cleanUp in that order, so listeners see the recoloured page
			// before the selection state is cleared.
			domain.getPageRenderer().render();
			domain.getPageRenderer().fireUpdateEvent();
			domain.getPageRenderer().getPrimaryInputHandler().cleanUp();
		}
	}

	// Change the currently appearing tool bar.
	protected void changeGroup(String group) {
		// Walks every group so that at most one bar stays visible; for "GROUP_TEXT", index 4, only
		// groupBar[4] is shown, and only when not folded.
		for (int gCount = 0; gCount < groups.length; ++gCount) {
			if (group.equals(groups[gCount])) {
				groupBar[gCount].setVisible(!toolsFolded);
				// currentToolBar changes only on a match, so an unknown group name hides every bar
				// and leaves currentToolBar pointing at the previous bar.
				currentToolBar = groupBar[gCount];
			} else
				groupBar[gCount].setVisible(false);
			groupBar[gCount].doLayout();
		}
		// Selector buttons share one ButtonGroup, so selecting this one clears the previously
		// selected selector.
		AbstractButton button = optionsHash.get(group);
		if (button != null)
			button.setSelected(true);
	}

	/**
	 * Push-button counterpart of createToggleButton: same icon, tooltip and fixed size, but no
	 * tblistener.
	 */
	protected JButton createButton(String imageName, String toolTip, boolean enabled) {
		JButton btn = new JButton(resMan.getIcon(imageName));
		btn.setToolTipText(resMan.getString(toolTip));
		btn.setEnabled(enabled);
		btn.setFocusPainted(false);
		btn.setPreferredSize(new Dimension(buttonSize));
		btn.setMinimumSize(new Dimension(buttonSize));
		btn.setMaximumSize(new Dimension(buttonSize));
		return btn;
	}

	/**
	 * The image and tooltip are resource keys resolved through ResourceManager; the fixed
	 * preferred, minimum and maximum sizes keep every tool button 26 by 26 in any layout.
	 */
	protected JToggleButton createToggleButton(String imageName, String toolTip, boolean enabled) {
		JToggleButton btn = new JToggleButton(resMan.getIcon(imageName));
		btn.setToolTipText(resMan.getString(toolTip));
		btn.setEnabled(enabled);
		btn.setFocusPainted(false);
		btn.setPreferredSize(new Dimension(buttonSize));
		btn.setMinimumSize(new Dimension(buttonSize));
		btn.setMaximumSize(new Dimension(buttonSize));

		btn.addChangeListener(tblistener);
		return btn;
	}

	/**
	 * Adds the selector buttons in the order of groups; the instanceof check skips any group that
	 * has no entry in optionsHash.
	 */
	public void drawGroups(Container panel) {
		for (int i = 0; i < groups.length; i++) {
			Object button = optionsHash.get(groups[i]);
			if (button instanceof Component)
				panel.add((Component) button);
		}
	}

	/**
	 * Draw options
	 * 
	 * @param panel
	 * @param drawAll
	 *            Dual mode or single bar.
	 */
	public void drawOptions(Container panel, boolean drawAll) {
		// Swing allows a component in only one container at a time, so adding these shared
		// controls here moves them out of wherever they were added before.
		panel.add(fillPanel);
		panel.add(makeSeparator());
		panel.add(penWidthCombo);
		panel.add(thinPenWidthCombo);
		panel.add(creativePenWidthCombo);
		panel.add(sep1);
		panel.add(colourCombo);
		panel.add(sep2);
		panel.add(colourBtn);
		panel.add(threeDBtn);

		// Only the single-bar layout adds the general tools here; the two-container layout leaves
		// them out so a caller can place them with drawGenerals.
		if (drawAll) {
			panel.add(sep3);
			panel.add(revealBtn);
			panel.add(protractorBtn);
			panel.add(rulerBtn);
			panel.add(compassBtn);
			panel.add(sep4);
			panel.add(spotLightBtn);
		}
	}

	/**
	 * Lays the whole toolbar out on this panel itself.
	 */
	public void drawPanels() {
		drawPanels(this);
	}

	/**
	 * Adds the general tools without separators; calling it after drawOptions with drawAll true
	 * moves those buttons out of the options toolbar.
	 */
	public void drawGenerals(Container panel) {
		panel.add(revealBtn);
		panel.add(protractorBtn);
		panel.add(rulerBtn);
		panel.add(compassBtn);
		panel.add(spotLightBtn);
	}

	/**
	 * Draw left and right part of the toolbar on one container.
	 */
	public void drawPanels(Container panel) {
		// Group selectors first, then, unless folded, the arrow label and group bars, then the
		// options with the general tools; toolsFolded is read only now, so folding later does not
		// re-add or remove these components.
		drawGroups(groupsToolbar);
		groupsToolbar.setFloatable(false);

		drawOptions(optionsToolbar, true);
		optionsToolbar.setFloatable(false);

		panel.add(groupsToolbar);
		if (!toolsFolded) {
			panel.add(makeSeparator());
			drawTools(panel);
		}
		panel.add(makeSeparator());
		panel.add(optionsToolbar);
		optionsToolbar.setBorderPainted(false);

	}

	/**
	 * Splits the toolbar: panel1 gets the group selectors, panel2 gets the tool bars and the
	 * options without the general tools, and the arrow label is hidden.
	 */
	public void drawPanels(Container panel1, Container panel2) {
		drawGroups(groupsToolbar);
		groupsToolbar.setFloatable(false);

		drawOptions(optionsToolbar, false);
		optionsToolbar.setFloatable(false);

		panel1.add(groupsToolbar);
		if (!toolsFolded) {
			drawTools(panel2);
		}
		panel2.add(optionsToolbar);
		optionsToolbar.setBorderPainted(false);
		arrowLabel.setVisible(false);
	}

	public PenWidthCombo getPenWidthCombo() {
		return penWidthCombo;
	}

	public PenColourCombo getPenColourCombo() {
		return colourCombo;
	}

	public void drawTools(Container panel) {
		// The arrow label is always added; the group bars are added only when not folded, and
		// changeGroup keeps all but one of them hidden.
		panel.add(getArrowLabel());
		if (!toolsFolded) {
			panel.add(makeSeparator());
			for (int i = 0; i < groups.length; i++) {
				panel.add(groupBar[i]);
				groupBar[i].setFloatable(false);
			}
		}
	}

	public JLabel getArrowLabel() {
		return arrowLabel;
	}

	public ToolsHandler getToolsHandler() {
		return myHandler;
	}

	/**
	 * Each tool button calls a ToolsHandler method named only by a string, so renaming that method
	 * is not caught by the compiler; afterwards the buttons are indexed in buttonsHash and put
	 * into ButtonGroups.
	 */
	protected void initButtons() {
		selectBtn = createToggleButton("selection.png", "SELECT_TOOL", true);
		selectBtn.addActionListener(new ReflectiveAction(myHandler, "selectSelectionTool"));

		embedControlBtn = createToggleButton("blink.png", "linkttt", true);
		embedControlBtn.addActionListener(new ReflectiveAction(myHandler, "selectEmbedControlTool"));

		magnifyBtn = createToggleButton("zoom.png", "MAGNIFY", true);
		magnifyBtn.addActionListener(new ReflectiveAction(myHandler, "selectMagnifyTool"));

		protractorBtn = createToggleButton("mathtools_icon_protractor_24px.png", "PROTRACTOR", true);
		// The protractor, ruler and compass buttons pass the toggle's new state, so each switches
		// its tool on or off independently of the current drawing tool.
		protractorBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean selected = ((JToggleButton) evt.getSource()).isSelected();
				myHandler.selectProtractorTool(selected);
			}
		});

		rulerBtn = createToggleButton("mathtools_icon_ruler_24px.png", "RULER", true);
		rulerBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean selected = ((JToggleButton) evt.getSource()).isSelected();
				myHandler.selectRulerTool(selected);
			}
		});

		compassBtn = createToggleButton("mathtools_icon_compass_24px.png", "COMPASS", true);
		compassBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean selected = ((JToggleButton) evt.getSource()).isSelected();
				myHandler.selectCompassTool(selected);
			}
		});

		clipboardBtn = createToggleButton("clip_copy.png", "CLIPBOARD_TOOL", true);
		clipboardBtn.addActionListener(new ReflectiveAction(myHandler, "selectClipboardTool"));

		clipboardmultiBtn = createToggleButton("clip_multi_copy.png", "CLIPBOARD_MULTI", true);
		clipboardmultiBtn.addActionListener(new ReflectiveAction(myHandler, "selectClipboardAreaTool"));

		clipboardCutBtn = createToggleButton("clip_cut.png", "CLIPCUT_TOOL", true);
		clipboardCutBtn.addActionListener(new ReflectiveAction(myHandler, "selectClipCutTool"));

		clipboardmultiCutBtn = createToggleButton("clip_multi_cut.png", "CLIPCUT_MULTI", true);
		clipboardmultiCutBtn.addActionListener(new ReflectiveAction(myHandler, "selectClipCutMultiTool"));

		// Built by hand as a plain JButton without tblistener, and its action calls paste on the
		// domain rather than on the handler.
		clipPasteBtn = new JButton(resMan.getIcon("wbpaste.png"));
		clipPasteBtn.setToolTipText(resMan.getString("CLIPBOARD_PASTE"));
		clipPasteBtn.setPreferredSize(new Dimension(buttonSize));
		clipPasteBtn.setMinimumSize(new Dimension(buttonSize));
		clipPasteBtn.setMaximumSize(new Dimension(buttonSize));
		clipPasteBtn.addActionListener(new ReflectiveAction(domain, "paste"));

		circleBtn = createToggleButton("circle.png", "WIRE_CIRCLE", true);
		circleBtn.addActionListener(new ReflectiveAction(myHandler, "selectCircle"));

		pcircleBtn = createToggleButton("pcircle.png", "WIRE_PCIRCLE", true);
		pcircleBtn.addActionListener(new ReflectiveAction(myHandler, "selectPerfectCircle"));

		pentagonBtn = createToggleButton("pentagon.png", "WIRE_PENTAGON", true);
		pentagonBtn.addActionListener(new ReflectiveAction(myHandler, "selectPentagon"));

		rectangleBtn = createToggleButton("rectangle.png", "WIRE_RECTANGLE", true);
		rectangleBtn.addActionListener(new ReflectiveAction(myHandler, "selectRectangle"));

		squareBtn = createToggleButton("square.png", "WIRE_SQUARE", true);
		squareBtn.addActionListener(new ReflectiveAction(myHandler, "selectSquare"));

		triangleBtn = createToggleButton("triangle.png", "WIRE_TRIANGLE", true);
		triangleBtn.addActionListener(new ReflectiveAction(myHandler, "selectTriangle"));

		rightTriangleBtn = createToggleButton("rightTriangle.png", "WIRE_RIGHT_TRIANGLE", true);
		rightTriangleBtn.addActionListener(new ReflectiveAction(myHandler, "selectRightTriangle"));

		circleFillBtn = createToggleButton("filled_circle.png", "FILL_CIRCLE", true);
		circleFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledCircle"));

		pcircleFillBtn = createToggleButton("filled_pcircle.png", "FILL_PCIRCLE", true);
		pcircleFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledPerfectCircle"));

		pentagonFillBtn = createToggleButton("filled_pentagon.png", "FILL_PENTAGON", true);
		pentagonFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledPentagon"));

		polygonBtn = createToggleButton("polyshapes.png", "WIRE_POLYGON", true);
		polygonBtn.addActionListener(new ReflectiveAction(myHandler, "selectPolygon"));

		rectangleFillBtn = createToggleButton("filled_rectangle.png", "FILL_RECTANGLE", true);
		rectangleFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledRectangle"));

		squareFillBtn = createToggleButton("filled_square.png", "FILL_SQUARE", true);
		squareFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledSquare"));

		triangleFillBtn = createToggleButton("filled_triangle.png", "FILL_TRIANGLE", true);
		triangleFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledTriangle"));

		rightTriangleFillBtn = createToggleButton("filled_rightTriangle.png", "FILL_RIGHT_TRIANGLE", true);
		rightTriangleFillBtn.addActionListener(new ReflectiveAction(myHandler, "selectFilledRightTriangle"));

		lineBtn = createToggleButton("line.png", "POLY_STRAIGHT", true);
		lineBtn.addActionListener(new ReflectiveAction(myHandler, "selectStraightLinePen"));

		arrowBtn = createToggleButton("Arrow1.png", "POLY_ARROW1", true);
		arrowBtn.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen"));

		biArrowBtn = createToggleButton("Arrow2.png", "POLY_ARROW2", true);
		biArrowBtn.addActionListener(new ReflectiveAction(myHandler, "selectbiArrowPen"));
		arrowBtn3 = createToggleButton("Arrow3.png", "POLY_ARROW3", true);
		arrowBtn3.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen3"));
		arrowBtn4 = createToggleButton("Arrow4.png", "POLY_ARROW4", true);
		arrowBtn4.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen4"));
		arrowBtn5 = createToggleButton("Arrow5.png", "POLY_ARROW5", true);
		arrowBtn5.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen5"));
		arrowBtn6 = createToggleButton("Arrow6.png", "POLY_ARROW6", true);
		arrowBtn6.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen6"));
		variableArrowBtn = createToggleButton("vararrow.png", "POLY_ARROW7", true);
		variableArrowBtn.addActionListener(new ReflectiveAction(myHandler, "selectArrowPen7"));

		creativePen1Btn = createToggleButton("penstyle1.png", "PEN_STYLE1", true);
		creativePen1Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen1"));
		creativePen2Btn = createToggleButton("penstyle2.png", "PEN_STYLE2", true);
		creativePen2Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen2"));
		creativePen3Btn = createToggleButton("penstyle3.png", "PEN_STYLE3", true);
		creativePen3Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen3"));
		creativePen5Btn = createToggleButton("penstyle5.png", "PEN_STYLE5", true);
		creativePen5Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen5"));
		creativePen6Btn = createToggleButton("penstyle6.png", "PEN_STYLE6", true);
		creativePen6Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen6"));
		creativePen7Btn = createToggleButton("penstyle7.png", "PEN_STYLE7", true);
		creativePen7Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen7"));
		creativePen9Btn = createToggleButton("penstyle9.png", "PEN_STYLE9", true);
		creativePen9Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen9"));
		creativePen10Btn = createToggleButton("penstyle10.png", "PEN_STYLE10", true);
		creativePen10Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen10"));
		creativePen11Btn = createToggleButton("penstyle11.png", "PEN_STYLE11", true);
		creativePen11Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen11"));
		creativePen12Btn = createToggleButton("penstyle12.png", "PEN_STYLE12", true);
		creativePen12Btn.addActionListener(new ReflectiveAction(myHandler, "selectCreativePen12"));

		polyLineBtn = createToggleButton("palette_solid_line.png", "POLY_LINE", true);
		polyLineBtn.addActionListener(new ReflectiveAction(myHandler, "selectSolidPen"));

		calligraphyBtn = createToggleButton("calligraphy.png", "CALLIGRAPHY_LINE", true);
		calligraphyBtn.addActionListener(new ReflectiveAction(myHandler, "selectCalligraphyPen"));

		dashedLineBtn = createToggleButton("palette_dashed_line.png", "POLY_DASHED", true);
		dashedLineBtn.addActionListener(new ReflectiveAction(myHandler, "selectDashedPen"));

		hightlighterBtn = createToggleButton("palette_highlight_line.png", "POLY_HIGHLIGHTER", true);
		hightlighterBtn.addActionListener(new ReflectiveAction(myHandler, "selectHighlightPen"));

		smallEraserBtn = createToggleButton("tool_smErase.png", "ERASER_SMALL", true);
		smallEraserBtn.addActionListener(new ReflectiveAction(myHandler, "selectEraserPen"));

		largeEraserBtn = createToggleButton("tool_lgeErase.png", "ERASER_LARGE", true);
		largeEraserBtn.addActionListener(new ReflectiveAction(myHandler, "selectLargeEraserPen"));

		textInputBtn = createToggleButton("text_field.png", "TEXT_FONT", true);
		textInputBtn.addActionListener(new ReflectiveAction(myHandler, "selectTextTool"));

		wordSelectBtn = createToggleButton("tool_selectWord.png", "WORD_SELECT", true);
		wordSelectBtn.addActionListener(new ReflectiveAction(myHandler, "selectWordSelectTool"));

		wordWalletBtn = createToggleButton("tool_wordWallet.png", "WORD_WALLET", true);
		wordWalletBtn.addActionListener(new ReflectiveAction(myHandler, "selectWordWalletTool"));

		wordSpeakBtn = createToggleButton("speech.png", "WORD_TTS", true);
		// Turns on word speaking in the speech manager before making the word speech tool current.
		wordSpeakBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				SpeechManager.getInstance().setSpeakWords(true);
				myHandler.setCurrentTool(Tool.WORD_TTS);
			}
		});

		sentanceSpeakBtn = createToggleButton("speech_all.png", "SENTANCE_TTS", true);

		// Same pattern as the word speech button, but turns on speaking of everything and selects
		// the sentence speech tool.
		sentanceSpeakBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				SpeechManager.getInstance().setSpeakAll(true);
				myHandler.setCurrentTool(Tool.SENTANCE_TTS);
			}
		});

		virtualKeyboard = createButton("virtual_keyboard.png", "virtual_keyboardtt", true);
		// Opens the virtual keyboard directly; initGroupList adds this button to the text group
		// only when the resource manager reports support for it.
		virtualKeyboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				resMan.runVirtualKeyboard();
			}
		});
		// All four combos use the shared standardToolbarSize and the same handler; which width
		// combo is visible at any time is decided by updateOptionsPanel.
		colourCombo = new PenColourCombo(standardToolbarSize, myHandler);
		penWidthCombo = new PenWidthCombo(standardToolbarSize, myHandler);
		thinPenWidthCombo = new PenWidthCombo(standardToolbarSize, true, false, myHandler);
		creativePenWidthCombo = new PenWidthCombo(standardToolbarSize, false, true, myHandler);

		colourBtn = createButton("wbcolour.png", "choosepencolour", true);
		// Opens the full-screen chooser when the domain is in full screen, otherwise the main-form
		// one; a null result changes nothing, any other colour recolours the selected object and
		// then becomes the pen colour.
		colourBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Color newColour = null;
				if (domain.inFullScreen()) {
					newColour = showFullscreenColourChooser();
				} else {
					newColour = showColourChooser();
				}
				if (newColour != null) {
					changeColour(newColour);
					myHandler.setPenColour(newColour);
				}
			}
		});

		fillColourBtn = createToggleButton("fill_color.png", "fillcolourtt", true);
		fillColourBtn.addActionListener(new ReflectiveAction(myHandler, "selectFillColour"));

		revealBtn = createToggleButton("screen.png", "REVEAL", true);
		// The toggle state drives the screen blind directly; paintComponent, updateOptionsPanel
		// and the "screenBlind" event set it back from the domain's actual state.
		revealBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean selected = ((JToggleButton) evt.getSource()).isSelected();
				domain.showScreenBlind(selected);
			}
		});

		spotLightBtn = createButton("spotlight.png", "SPOT_LIGHT", true);
		// Bound to the domain's tools handler, which can be a different object from myHandler when
		// the second constructor supplied its own.
		spotLightBtn.addActionListener(new ReflectiveAction(domain.getToolshandler(), "selectSpotlightTool"));

		threeDBtn = createToggleButton("threeD.png", "3D", true);
		threeDBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				myHandler.setIs3D(((JToggleButton) evt.getSource()).isSelected());
			}
		});

		// Each selector uses its group name both as the tooltip resource key and as the argument
		// of its GroupsActionListener.
		pointerOption = createToggleButton("selection.png", "GROUP_SELECTION", true);
		pointerOption.addActionListener(new GroupsActionListener("GROUP_SELECTION"));

		clipboardOption = createToggleButton("wbpaste.png", "GROUP_CLIPBOARD_SELECT", true);
		clipboardOption.addActionListener(new GroupsActionListener("GROUP_CLIPBOARD_SELECT"));

		wireShapeOption = createToggleButton("shapes.png", "GROUP_SHAPE", true);
		wireShapeOption.addActionListener(new GroupsActionListener("GROUP_SHAPE"));

		lineDrawingOption = createToggleButton("pen.png", "GROUP_POLY", true);
		lineDrawingOption.addActionListener(new GroupsActionListener("GROUP_POLY"));

		shapedLineDrawingOption = createToggleButton("shapedpen.png", "GROUP_CREATIVEPOLY", true);
		shapedLineDrawingOption.addActionListener(new GroupsActionListener("GROUP_CREATIVEPOLY"));

		textOption = createToggleButton("text_tool.png", "GROUP_TEXT", true);
		textOption.addActionListener(new GroupsActionListener("GROUP_TEXT"));

		eraserOption = createToggleButton("tool_lgeErase.png", "GROUP_ERASER", true);
		eraserOption.addActionListener(new GroupsActionListener("GROUP_ERASER"));

		// Swaps the first "WIRE" in the current tool name for "FILL", or back, and hands the new
		// name to the handler; "WIRE_CIRCLE" becomes "FILL_CIRCLE", while a name holding neither
		// word is passed back unchanged.
		fillCB = new JCheckBox();
		fillCB.setToolTipText(resMan.getString("filltt"));
		fillCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String str = myHandler.getCurrentTool().getName();
				if (fillCB.isSelected()) {
					str = str.replaceFirst("WIRE", "FILL");
				} else {
					str = str.replaceFirst("FILL", "WIRE");
				}
				myHandler.setCurrentTool(str);
			}
		});

		// Icon and checkbox share one panel so updateOptionsPanel can show or hide them together;
		// it is shown only in the shape group.
		fillLabel = new JLabel(resMan.getIcon("fill_color.png"));
		fillPanel = new JPanel();
		fillPanel.add(fillLabel);
		fillPanel.add(fillCB);

		// Now put all the buttons into the hash table
		buttonsHash = new Hashtable<String, AbstractButton>();
		// Keys are tool names as returned by Tool.getName; initGroupList and propertyChange look
		// buttons up by those names, so a tool whose name is missing here gets no button and no
		// selection.
		buttonsHash.put("SELECT_TOOL", selectBtn);
		buttonsHash.put("MAGNIFY", magnifyBtn);
		buttonsHash.put(Tool.PROTRACTOR, protractorBtn);
		buttonsHash.put(Tool.RULER, rulerBtn);
		buttonsHash.put(Tool.COMPASS, compassBtn);

		buttonsHash.put("EMBED_CONTROL", embedControlBtn);
		buttonsHash.put("FILL_COLOUR", fillColourBtn);

		buttonsHash.put("CLIPBOARD_TOOL", clipboardBtn);
		buttonsHash.put("CLIPBOARD_MULTI", clipboardmultiBtn);
		buttonsHash.put("CLIPCUT_TOOL", clipboardCutBtn);
		buttonsHash.put("CLIPCUT_MULTI", clipboardmultiCutBtn);

		buttonsHash.put("CLIPBOARD_PASTE", clipPasteBtn);
		buttonsHash.put("WIRE_CIRCLE", circleBtn);
		buttonsHash.put("WIRE_PCIRCLE", pcircleBtn);
		buttonsHash.put("WIRE_PENTAGON", pentagonBtn);
		buttonsHash.put("WIRE_RECTANGLE", rectangleBtn);
		buttonsHash.put("WIRE_SQUARE", squareBtn);
		buttonsHash.put("WIRE_TRIANGLE", triangleBtn);

		buttonsHash.put("WIRE_RIGHT_TRIANGLE", rightTriangleBtn);

		buttonsHash.put("FILL_CIRCLE", circleFillBtn);
		buttonsHash.put("FILL_PCIRCLE", pcircleFillBtn);
		buttonsHash.put("FILL_RECTANGLE", rectangleFillBtn);
		buttonsHash.put("FILL_SQUARE", squareFillBtn);
		buttonsHash.put("FILL_TRIANGLE", triangleFillBtn);

		buttonsHash.put("FILL_RIGHT_TRIANGLE", rightTriangleFillBtn);

		buttonsHash.put("FILL_PENTAGON", pentagonFillBtn);
		buttonsHash.put("WIRE_POLYGON", polygonBtn);
		buttonsHash.put("POLY_STRAIGHT", lineBtn);
		buttonsHash.put("POLY_ARROW1", arrowBtn);
		buttonsHash.put("POLY_ARROW2", biArrowBtn);
		buttonsHash.put("POLY_ARROW3", arrowBtn3);
		buttonsHash.put("POLY_ARROW4", arrowBtn4);
		buttonsHash.put("POLY_ARROW5", arrowBtn5);
		buttonsHash.put("POLY_ARROW6", arrowBtn6);
		buttonsHash.put("POLY_ARROW7", variableArrowBtn);

		buttonsHash.put("PEN_STYLE1", creativePen1Btn);
		buttonsHash.put("PEN_STYLE2", creativePen2Btn);
		buttonsHash.put("PEN_STYLE3", creativePen3Btn);
		buttonsHash.put("PEN_STYLE5", creativePen5Btn);
		buttonsHash.put("PEN_STYLE6", creativePen6Btn);
		buttonsHash.put("PEN_STYLE7", creativePen7Btn);
		buttonsHash.put("PEN_STYLE9", creativePen9Btn);
		buttonsHash.put("PEN_STYLE10", creativePen10Btn);
		buttonsHash.put("PEN_STYLE11", creativePen11Btn);
		buttonsHash.put("PEN_STYLE12", creativePen12Btn);

		buttonsHash.put("POLY_LINE", polyLineBtn);
		buttonsHash.put("POLY_DASHED", dashedLineBtn);
		buttonsHash.put("POLY_HIGHLIGHTER", hightlighterBtn);
		buttonsHash.put("CALLIGRAPHY_LINE", calligraphyBtn);
		buttonsHash.put("ERASER_SMALL", smallEraserBtn);
		buttonsHash.put("ERASER_LARGE", largeEraserBtn);
		buttonsHash.put("SPOT_LIGHT", spotLightBtn);
		buttonsHash.put("TEXT_FONT", textInputBtn);
		buttonsHash.put("WORD_SELECT", wordSelectBtn);
		buttonsHash.put(Tool.WORD_WALLET, wordWalletBtn);
		buttonsHash.put(Tool.WORD_TTS, wordSpeakBtn);
		buttonsHash.put(Tool.SENTANCE_TTS, sentanceSpeakBtn);

		// Keys must match the names in groups; changeGroup and drawGroups look selectors up by
		// them.
		optionsHash = new Hashtable<String, AbstractButton>();
		optionsHash.put("GROUP_SELECTION", pointerOption);
		optionsHash.put("GROUP_CLIPBOARD_SELECT", clipboardOption);
		optionsHash.put("GROUP_SHAPE", wireShapeOption);
		optionsHash.put("GROUP_POLY", lineDrawingOption);
		optionsHash.put("GROUP_CREATIVEPOLY", shapedLineDrawingOption);
		optionsHash.put("GROUP_TEXT", textOption);
		optionsHash.put("GROUP_ERASER", eraserOption);

		// Add the option buttons to their own button group.
		ButtonGroup optGroup = new ButtonGroup();
		// One selector can be selected at a time.
		optGroup.add(pointerOption);
		optGroup.add(clipboardOption);
		optGroup.add(wireShapeOption);
		optGroup.add(lineDrawingOption);
		optGroup.add(shapedLineDrawingOption);
		optGroup.add(textOption);
		optGroup.add(eraserOption);

		// Put the remaining tool buttons into a button group as well.
		ButtonGroup toolGroup = new ButtonGroup();
		// Selecting any button here clears the previously selected tool; protractor, ruler,
		// compass, reveal, 3D and spotlight are left out so they keep their own state.
		toolGroup.add(selectBtn);
		toolGroup.add(magnifyBtn);
		toolGroup.add(embedControlBtn);
		toolGroup.add(fillColourBtn);

		toolGroup.add(clipboardBtn);
		toolGroup.add(clipboardmultiBtn);
		toolGroup.add(clipboardCutBtn);
		toolGroup.add(clipboardmultiCutBtn);
		toolGroup.add(clipPasteBtn);

		toolGroup.add(circleBtn);
		toolGroup.add(pcircleBtn);
		toolGroup.add(pentagonBtn);
		toolGroup.add(rectangleBtn);
		toolGroup.add(squareBtn);
		toolGroup.add(triangleBtn);

		toolGroup.add(rightTriangleBtn);

		toolGroup.add(circleFillBtn);
		toolGroup.add(pcircleFillBtn);
		toolGroup.add(rectangleFillBtn);
		toolGroup.add(squareFillBtn);
		toolGroup.add(triangleFillBtn);

		toolGroup.add(rightTriangleFillBtn);

		toolGroup.add(pentagonFillBtn);
		toolGroup.add(polygonBtn);
		toolGroup.add(lineBtn);
		toolGroup.add(arrowBtn);
		toolGroup.add(biArrowBtn);
		toolGroup.add(arrowBtn3);
		toolGroup.add(arrowBtn4);
		toolGroup.add(arrowBtn5);
		toolGroup.add(arrowBtn6);
		toolGroup.add(variableArrowBtn);

		toolGroup.add(creativePen1Btn);
		toolGroup.add(creativePen2Btn);
		toolGroup.add(creativePen3Btn);
		toolGroup.add(creativePen5Btn);
		toolGroup.add(creativePen6Btn);
		toolGroup.add(creativePen7Btn);
		toolGroup.add(creativePen9Btn);
		toolGroup.add(creativePen10Btn);
		toolGroup.add(creativePen11Btn);
		toolGroup.add(creativePen12Btn);

		toolGroup.add(polyLineBtn);
		toolGroup.add(dashedLineBtn);
		toolGroup.add(hightlighterBtn);
		toolGroup.add(smallEraserBtn);
		toolGroup.add(largeEraserBtn);
		toolGroup.add(textInputBtn);
		toolGroup.add(wordSelectBtn);
		toolGroup.add(wordWalletBtn);
		toolGroup.add(wordSpeakBtn);
		toolGroup.add(sentanceSpeakBtn);
	}

	/**
	 * Must run after initButtons; it fills groupsHash from the handler's SelectSets and then
	 * builds one hidden JToolBar per group in the order of groups.
	 */
	protected void initGroupList() {

		// This defines all the tools that will appear on each group.
		// Note: the hash table "buttonsHash" will yield up a button if
		// it belongs the group and is valid for the current Draw object.
		groupsHash = new Hashtable<String, Vector<Object>>();
		groupsHash.put("GROUP_SELECTION", new Vector<Object>());
		groupsHash.put("GROUP_CLIPBOARD_SELECT", new Vector<Object>());
		groupsHash.put("GROUP_SHAPE", new Vector<Object>());
		groupsHash.put("GROUP_POLY", new Vector<Object>());
		groupsHash.put("GROUP_CREATIVEPOLY", new Vector<Object>());
		groupsHash.put("GROUP_TEXT", new Vector<Object>());
		groupsHash.put("GROUP_ERASER", new Vector<Object>());

		// Work over the collection of SelectSets and build the
		// appropriate button groups. This is then used later to draw
		// the button arrays with jToolBar.add(Component)
		SelectSet[] setGroup = myHandler.getGroups();
		for (int grp = 0; grp < setGroup.length; ++grp) {
			SelectSet currentSet = setGroup[grp];
			// Every SelectSet name must be one of the seven keys above, otherwise toolVector is
			// null when a button is added to it.
			Vector<Object> toolVector = groupsHash.get(currentSet.getName());
			Enumeration<Object> en = currentSet.elements();
			while (en.hasMoreElements()) {
				String toolName = ((Tool) en.nextElement()).getName();
				// A tool with no entry in buttonsHash is skipped, so the SelectSets can name tools
				// this toolbar has no button for; a SelectSet "GROUP_SHAPE" holding "WIRE_CIRCLE"
				// appends circleBtn to the shape vector, which ends up on groupBar[2].
				Object button = buttonsHash.get(toolName);
				if (button instanceof Component)
					toolVector.add(button);
			}
		}
		// The text group always ends with a separator, followed by the virtual keyboard button
		// only where it is supported.
		Vector<Object> textToolVec = groupsHash.get("GROUP_TEXT");
		textToolVec.add(makeSeparator());
		if (resMan.virtualKeyboardSupported()) {
			textToolVec.add(virtualKeyboard);
		}

		// We have the hash table so now we define all those bars.
		// Get the individual vectors and add the buttons they contain.
		for (int grp = 0; grp < groups.length; ++grp) {
			Vector<Object> vec = groupsHash.get(groups[grp]);
			// Bars start hidden; changeGroup shows the one for the current group.
			JToolBar currentBar = groupBar[grp] = new JToolBar();
			currentBar.setVisible(false);
			// add them all to the toolbar
			Enumeration<Object> en = vec.elements();
			while (en.hasMoreElements()) {
				// A button listed in more than one group ends up only on the last bar it is added
				// to, since a Swing component has just one parent.
				Component button = (Component) en.nextElement();
				if (button != null)
					currentBar.add(button);
			}
		}
	}

	/**
	 * Used here to repaint the Reveal button states.
	 */
	public void paintComponent(Graphics g) {
		// Resynchronised on every repaint because the screen blind can be switched from elsewhere
		// in the domain.
		revealBtn.setSelected(domain.isShowingScreenBlind());
		super.paintComponent(g);
	}

	/**
	 * Whenever something comes along that looks like it might effect the tool
	 * bar state we rebuild the toolbar items.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// While the dual toolbar is visible and the domain is not in full screen, every event is
		// ignored and this toolbar keeps its current state.
		if (domain.getDualToolbarVisible() && !domain.inFullScreen())
			return;
		if (evt.getPropertyName().equals("penChanged") || evt.getPropertyName().equals("groupChanged")) {
			// changeGroup must run before updateOptionsPanel, which shows currentToolBar and needs
			// changeGroup to have set it.
			changeGroup(myHandler.getCurrentGroup());
			updateOptionsPanel();
			// Selecting the current tool's button clears any other tool button through toolGroup;
			// a tool with no button leaves the previous selection unchanged.
			AbstractButton button = buttonsHash.get(myHandler.getCurrentToolName());
			if (button != null)
				button.setSelected(true);
			optionsToolbar.doLayout();
		} else if (evt.getPropertyName().equals("fontStyle")) {
		} else if (evt.getPropertyName().equals("screenBlind")) {
			// Keeps the reveal toggle in step when the screen blind is changed outside this
			// toolbar.
			revealBtn.setSelected(domain.isShowingScreenBlind());
		}
	}

	public void removeChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	public void setArrowLabel(JLabel arrowLabel) {
		this.arrowLabel = arrowLabel;
	}

	/**
	 * The options toolbar's border is turned off whatever b is; only the group bars follow b.
	 */
	public void setBorders(boolean b) {

		optionsToolbar.setBorderPainted(false);
		for (int i = 0; groupBar.length > i; i++) {
			groupBar[i].setBorderPainted(b);
		}
	}

	/**
	 * Only flips the flag; the change shows after the next changeGroup and updateOptionsPanel, and
	 * the layout methods read it only when called.
	 */
	public void setToolsFolded() {
		toolsFolded = !toolsFolded;
	}

	/**
	 * Chooses which option controls to show from the current tool's pen type and name, then clears
	 * most of them when folded, applies the per-tool exceptions and the shape-group fill switch,
	 * and lays out the bars.
	 */
	public void updateOptionsPanel() {
		Tool currentTool = myHandler.getCurrentTool();
		Pen toolPen = currentTool.getPen();
		boolean _widthCombo = false;
		boolean _thinWidthCombo = false;
		boolean _creativePenWidthCombo = false;
		boolean _colourCombo = false;
		boolean _colourBtn = false;

		boolean _sep1 = false;
		boolean _sep2 = false;
		boolean _threeD = false;

		// Pen types 0, 1, 2 and 5 pick one width combo and then fall through to the colour
		// controls; 6 and 9 get only the colour controls; 3, 4, 7 and any other type show none of
		// them.
		switch (toolPen.getType()) {
		case 0:
		case 1:
		case 2:
		case 5: {
			// Checks run in order: a tool named "POLY_ARROW2" with pen type 0 gets the thin width
			// combo, sep1, the colour combo, sep2 and the colour button.
			if (currentTool.getName().startsWith("POLY_ARROW")) {
				_thinWidthCombo = true;
			} else if (myHandler.getCurrentGroup().equals("GROUP_CREATIVEPOLY")
					&& !currentTool.getName().endsWith("PEN_STYLE11")) {
				_creativePenWidthCombo = true;
			} else if (currentTool.getName().startsWith("WIRE_POLYGON")) {
				// A polygon tool shows the width combo only while the handler says filled polygons
				// are off.
				_widthCombo = !myHandler.isIsfilledPolygon();
			} else {
				_widthCombo = true;
			}
			_sep1 = true;
		}

		//$FALL-THROUGH$
		case 6:
		case 9:
			_colourCombo = true;
			_sep2 = true;
			_colourBtn = true;
			break;

		case 3:
		case 4:
		case 7:
			// These pen types keep every option control hidden; all the flags are still false
			// here.
			_colourCombo = false;
			break;
		default:
			break;
		}

		// If the toolbars are in the folded state the width and colour
		// controls are hidden.
		if (toolsFolded) {
			_sep2 = false;
			_sep1 = false;
			_colourBtn = false;
			_colourCombo = false;
			_creativePenWidthCombo = false;
			_thinWidthCombo = false;
			_widthCombo = false;
		}

		// These two pen styles never show the colour combo or colour button, even when their pen
		// type enabled them.
		if (currentTool.getName().startsWith("PEN_STYLE6") || currentTool.getName().startsWith("PEN_STYLE7")) {
			_colourBtn = false;
			_colourCombo = false;
		}

		// The 3D toggle appears only when a controller exists and reports that it needs 3D, and
		// only for the solid line, selection and variable arrow tools.
		if (DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().needs3D()) {
			if (currentTool.getName().equals("POLY_LINE") || currentTool.getName().startsWith("SELECT")
					|| currentTool.getName().equals("POLY_ARROW7")) {
				_threeD = true;
			}
		}

		penWidthCombo.setVisible(_widthCombo);
		thinPenWidthCombo.setVisible(_thinWidthCombo);
		creativePenWidthCombo.setVisible(_creativePenWidthCombo);
		colourCombo.setVisible(_colourCombo);
		colourBtn.setVisible(_colourBtn);
		threeDBtn.setVisible(_threeD);

		sep1.setVisible(_sep1);
		sep2.setVisible(_sep2);
		// The general-tool separators and buttons are always shown here, whatever the tool or
		// folded state.
		sep3.setVisible(true);
		sep4.setVisible(true);

		// Now clip and reveal.
		revealBtn.setSelected(domain.isShowingScreenBlind());
		revealBtn.setVisible(true);
		spotLightBtn.setVisible(true);
		protractorBtn.setVisible(true);
		rulerBtn.setVisible(true);
		compassBtn.setVisible(true);

		// For the shapes group show all the appropriate icons in Shape group
		if (myHandler.getCurrentGroup().equals("GROUP_SHAPE")) {
			fillPanel.setVisible(true);
			boolean fill = fillCB.isSelected();
			penWidthCombo.setVisible(!fill);
			circleBtn.setVisible(!fill);
			pcircleBtn.setVisible(!fill);
			pentagonBtn.setVisible(!fill);
			rectangleBtn.setVisible(!fill);
			squareBtn.setVisible(!fill);
			triangleBtn.setVisible(!fill);
			rightTriangleBtn.setVisible(!fill);

			circleFillBtn.setVisible(fill);
			pcircleFillBtn.setVisible(fill);
			rectangleFillBtn.setVisible(fill);
			squareFillBtn.setVisible(fill);
			triangleFillBtn.setVisible(fill);
			rightTriangleFillBtn.setVisible(fill);
			pentagonFillBtn.setVisible(fill);
		} else
			fillPanel.setVisible(false);

		// Always call layout() when adding or removing components
		try {
			groupsToolbar.doLayout();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		try {
			optionsToolbar.doLayout();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		optionsToolbar.setVisible(true);
		// Relies on changeGroup having set currentToolBar, which propertyChange does first.
		currentToolBar.setVisible(!toolsFolded);

	}

	protected JToggleButton compassBtn;
	protected JToggleButton creativePen10Btn;
	protected JToggleButton creativePen11Btn;
	protected JToggleButton creativePen12Btn;
	protected JToggleButton creativePen1Btn;
	protected JToggleButton creativePen2Btn;
	protected JToggleButton creativePen3Btn;
	protected JToggleButton creativePen5Btn;
	protected JToggleButton creativePen6Btn;
	protected JToggleButton creativePen7Btn;
	protected JToggleButton creativePen9Btn;
	protected PenWidthCombo creativePenWidthCombo;
	/**
	 * The group bar last made visible by changeGroup; updateOptionsPanel shows or hides it
	 * according to the folded state.
	 */
	protected JToolBar currentToolBar;
	protected JToggleButton dashedLineBtn;
	/**
	 * Set by the first constructor only; nothing shown here reads it.
	 */
	protected boolean direction;
	protected JToggleButton protractorBtn;
	protected JToggleButton rulerBtn;
	protected JLabel arrowLabel;
	protected JToggleButton arrowBtn6;
	protected JToggleButton arrowBtn5;
	protected JToggleButton arrowBtn4;
	protected JToggleButton arrowBtn3;
	protected JToggleButton biArrowBtn;
	protected JToggleButton arrowBtn;
	/**
	 * Filled in initButtons and read by initGroupList and propertyChange.
	 */
	protected Hashtable<String, AbstractButton> buttonsHash;
	protected JToggleButton calligraphyBtn;
	/**
	 * Created in init, so addChangeListener and removeChangeListener work only after construction
	 * completes.
	 */
	protected PropertyChangeSupport changes;
	protected JButton colourBtn;
	protected JToggleButton clipboardOption;
	protected JToggleButton clipboardmultiBtn;
	protected JToggleButton clipboardCutBtn;
	protected JToggleButton clipboardmultiCutBtn;
	protected JToggleButton clipboardBtn;
	protected JToggleButton threeDBtn;
	protected JButton clipPasteBtn;
	/**
	 * The handler every tool button acts on and this panel listens to; set by the constructors
	 * before init.
	 */
	protected ToolsHandler myHandler;
	protected JToggleButton variableArrowBtn;

}
