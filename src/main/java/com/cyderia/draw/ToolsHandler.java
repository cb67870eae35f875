package com.cyderia.draw;

import com.cyderia.draw.drawshape.TriangleShape;
import com.cyderia.draw.input.InputHandler;
import com.cyderia.draw.input.ManipulateInputHandler;
import com.cyderia.draw.input.SpotlightInputHandler;
import com.cyderia.draw.mathtools.MathToolController;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;

/**
 * Holds the tool groups of one drawing domain and the current group and tool within them. It also
 * keeps the shared default pen and the shape options used by the drawing handlers. Listeners are
 * told of changes through "penChanged", "penColour", "penWidth" and "groupChanged" events.
 */
public class ToolsHandler {
	public final static String GROUP_ARROW = "Group_Arrow";
	public final static String GROUP_CLIPBOARD_SELECT = "GROUP_CLIPBOARD_SELECT";
	public final static String GROUP_CREATIVEPOLY = "GROUP_CREATIVEPOLY";
	public final static String GROUP_ERASER = "GROUP_ERASER";

	public final static String GROUP_POLY = "GROUP_POLY";
	public final static String GROUP_SELECTION = "GROUP_SELECTION";
	public final static String GROUP_SHAPE = "GROUP_SHAPE";
	public final static String GROUP_TEXT = "GROUP_TEXT";
	private PropertyChangeSupport changes;

	private int creativePen = 1;

	private SelectSet currentGroup;
	/**
	 * Width 0 is replaced by 8 on the first switch to any tool other than POLY_LINE or
	 * POLY_ARROW7.
	 */
	private Pen defaultPen = new Pen(Color.black, 0f, 0);

	private Color fillColour = Color.WHITE;

	private SelectSet[] groups;
	private boolean isfilledPolygon = false;
	private boolean isPerfectCircle = false;
	private boolean isPrimary = true;
	private boolean isIn3D = false;
	private boolean isSelected = false;
	private boolean isSemiCircle = false;
	private boolean isSquare = false;

	private boolean isVariableColour = false;
	private SelectSet lastGroup;
	/**
	 * Name of the tool that was current before the latest switch. It is null until the second tool
	 * selection.
	 */
	private String lastTool;
	private int lineStyle = 1;
	protected DrawDomain myDomain;
	private int polygonSides = 5;

	private int customPolygonSides = 5;
	private int resize = 0;

	public boolean stillEditingFreeForm = false;
	private String triangleType = TriangleShape.EQUILATERAL;
	private MathToolController mathToolController = new MathToolController();

	/**
	 * Creates an empty ToolsHandler for the given DrawDomain.
	 *
	 * @param domain DrawDomain
	 * @param primary boolean
	 */
	public ToolsHandler(DrawDomain domain, boolean primary) {
		super();
		myDomain = domain;
		changes = new PropertyChangeSupport(this);
		isPrimary = primary;
	}

	/**
	 * Adds the specified listener to this ToolsHandler.
	 * 
	 * @param l PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	/**
	 * Adds the specified listener for the specified property to this ToolsHandler.
	 * 
	 * @param property String
	 * @param l PropertyChangeListener
	 */
	public void addPropertyChangeListener(String property, PropertyChangeListener l) {
		changes.addPropertyChangeListener(property, l);
	}

	/**
	 * Broadcasts the pen colour and pen width to any listeners.
	 */
	public void broadcastPen() {
		// PropertyChangeSupport fires when both old and new values are null, so listeners always
		// get these events and must read the values back from this handler.
		changes.firePropertyChange("penColour", null, null);
		changes.firePropertyChange("penWidth", null, null);
	}

	/**
	 * Broadcasts the current tool to any listeners.
	 */
	public void broadcastTool() {
		changes.firePropertyChange("penChanged", null, null);
	}

	private void changeCurrentTool(Tool tool) {
		if (getCurrentTool() != null) {
			lastTool = getCurrentTool().getName();
		}
		// Any failure while removing the eraser is swallowed so the switch still goes ahead. This
		// includes a null lastTool before any tool was ever selected.
		try {
			if (lastTool.startsWith("ERASER")) {
				if (this.isPrimary) {
					myDomain.getPageRenderer().getPrimaryInputHandler().removeEraser();
				} else {
					myDomain.getPageRenderer().getSecondaryInputHandler().removeEraser();
				}
			}
		} catch (Exception e) {
		}
		currentGroup.setSelectedTool(tool);
		myDomain.getPageRenderer().setCursor(tool.getCursor());
		// The tool must already be selected in its group before this line, because the handler is
		// built from getCurrentTool().
		InputHandler inHandler = getCurrentTool().getInputHandler(myDomain.getPageRenderer(), this);
		// isPrimary decides which of the renderer's two input handler slots this ToolsHandler
		// drives.
		if (this.isPrimary) {
			myDomain.getPageRenderer().setPrimaryInputHandler(inHandler);
		} else {
			myDomain.getPageRenderer().setSecondaryInputHandler(inHandler);
		}
		if (tool.getName().startsWith("POLY_ARROW")) {
			// the digits after "POLY_ARROW" give the arrow head style
			if (tool.getName().length() > 10) {
				String s = tool.getName().substring(10);
				lineStyle = Integer.valueOf(s).intValue();
			}

			// Arrow pens are capped at width 8. A width of 12 becomes 8, and a width of 5 is kept.
			if (getDefaultPen().getWidth() > 8) {
				getDefaultPen().setWidth(8f);
			}
		}

		if (getCurrentGroup().equals(GROUP_CREATIVEPOLY)) {
			if (getDefaultPen().getWidth() < 10) {
				getDefaultPen().setWidth(10f);
			}
		}

		// Only POLY_LINE and POLY_ARROW7 keep the variable colour flag and may keep a zero width.
		// Every other tool clears the flag and turns width 0 into 8.
		if (tool.getName().equals("POLY_LINE") || tool.getName().equals("POLY_ARROW7")) {
			// do nothing
		} else {
			isVariableColour = false;
			if (getDefaultPen().getWidth() == 0) {
				getDefaultPen().setWidth(8f);
			}
		}
		// Old value null and the tool name as new value means these three events always fire, even
		// when the same tool is chosen again.
		changes.firePropertyChange("penChanged", null, tool.getName());
		changes.firePropertyChange("penColour", null, tool.getName());
		changes.firePropertyChange("penWidth", null, tool.getName());
	}

	/**
	 * Pass the change property to property listener.
	 *
	 * @param str String
	 */
	public void firePropertyChange(String str) {
		changes.firePropertyChange(str, null, null);
	}

	/**
	 * Gets the creative pen no.
	 *
	 * @return the creative pen no
	 */
	public int getCreativePenNo() {
		if (getCurrentGroup().equals(GROUP_CREATIVEPOLY)) {
			// "PEN_STYLE1" has 10 characters. Longer names take the last two characters, so
			// "PEN_STYLE12" gives 12, and shorter ones take the last character, so "PEN_STYLE5"
			// gives 5. Every tool in the creative group must end in its number or parseInt throws.
			if (getCurrentTool().getName().length() > "PEN_STYLE1".length()) {
				creativePen = Integer
						.parseInt(getCurrentTool().getName()
								.substring((getCurrentTool().getName().length() - 2)));
			} else {
				creativePen = Integer
						.parseInt(getCurrentTool().getName()
								.substring((getCurrentTool().getName().length() - 1)));
			}
		} else {
			// Any other group resets the stored creative pen number to 0, overwriting what
			// setCreativePenNo stored.
			creativePen = 0;
		}
		return creativePen;
	}

	private String[] creativePenShapeArray = null;

	public String[] getCreativePenShapeArray() {
		return this.creativePenShapeArray;
	}

	private String creativePenText = " Text to go along path ";

	public String getCreativePenText() {
		return creativePenText;
	}

	private Object[] creativePenTextArray = null;

	public Object[] getCreativePenTextArray() {
		return creativePenTextArray;
	}

	/**
	 * Returns the name of the current selection category, or "NON_SELECTED" if
	 * there is none.
	 * 
	 * @return java.lang.String
	 */
	public String getCurrentGroup() {
		if (currentGroup != null) {
			return currentGroup.getName();
		} else {
			return "NON_SELECTED";
		}
	}

	/**
	 * Returns the tool's own pen for the highlighter, word select, eraser,
	 * spotlight and protractor tools, otherwise the default pen with the tool's
	 * pen type.
	 * 
	 * @return Pen
	 */
	public Pen getCurrentPen() {
		// Throws if no group is current, since getCurrentTool() is then null.
		String name = getCurrentTool().getName();
		if (name.equals("POLY_HIGHLIGHTER") || name.equals("WORD_SELECT")
				|| name.startsWith("ERASER") || name.equals("SPOT_LIGHT")
				|| name.equals(Tool.PROTRACTOR)) {
			return getCurrentTool().getPen();
		} else {
			// All other tools share the one default pen, so colour and width carry over between
			// them. Reading the pen also overwrites its type with the current tool's pen type.
			getDefaultPen().setType(getCurrentTool().getPen().getType());
			return getDefaultPen();
		}
	}

	/**
	 * Gets the current pen name.
	 *
	 * @return the current pen name
	 */
	public String getCurrentPenName() {
		return getCurrentTool().getName();
	}

	/**
	 * Returns the selected tool within the current category.
	 * 
	 * @return Tool
	 */
	public Tool getCurrentTool() {
		if (currentGroup != null) {
			return currentGroup.getSelectedTool();
		} else {
			return null;
		}
	}

	/**
	 * Returns the name of the selected pen within the current category.
	 * 
	 * @return String
	 */
	public String getCurrentToolName() {
		Tool t = getCurrentTool();
		if (t == null) {
			return "NON_SELECTED";
		} else {
			return t.getName();
		}
	}

	/**
	 * Return the default pen to use when drawing.
	 *
	 * @return the default pen
	 */
	public Pen getDefaultPen() {
		return defaultPen;
	}

	/**
	 * Return the current fill colour.
	 *
	 * @return Color
	 */
	public Color getFillColour() {
		return fillColour;
	}

	/**
	 * Return an array of this ToolHandler's selection categories. This is a group
	 * of tools with the same interface and functionality.
	 * 
	 * @return SelectSet[]
	 */
	public SelectSet[] getGroups() {
		return groups;
	}

	/**
	 * Return the highlighter colour: the current pen's colour for the
	 * highlighter and word select tools, otherwise a translucent yellow.
	 * 
	 * @return Color
	 */
	public Color getHighlightColour() {
		// Alpha 100 of 255 gives a translucent yellow for every tool other than the highlighter
		// and word select.
		Color retColour = new Color(255, 255, 0, 100);
		String currentTool = getCurrentToolName();
		if (currentTool.equals("POLY_HIGHLIGHTER")
				|| currentTool.equals("WORD_SELECT")) {
			Pen pen = getCurrentTool().getPen();
			retColour = pen.getColour();
		}
		return retColour;
	}

	public boolean getIsStarShape() {
		return isStarShape;
	}

	public boolean getIsVariableColour() {
		return this.isVariableColour;
	}

	/**
	 * Gets the last tool.
	 *
	 * @return the last tool
	 */
	public String getLastTool() {
		return lastTool;
	}

	/**
	 * Return the arrow head style.
	 *
	 * @return style
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * Gets the pen colour.
	 *
	 * @return the pen colour
	 */
	public Color getPenColour() {
		return getCurrentPen().getColour();
	}

	/**
	 * Gets the pen width.
	 *
	 * @return the pen width
	 */
	public float getPenWidth() {
		return getCurrentPen().getWidth();
	}

	public int getPolygonSides() {
		return polygonSides;
	}

	/**
	 * Returns the amount to resize based on the direction
	 * 
	 * @return int
	 */
	public int getResize() {
		return resize;
	}

	/**
	 * Return the type of triangle to use
	 * 
	 * @return String
	 */
	public String getTriangleType() {
		return triangleType;
	}

	/**
	 * Each call switches tools in turn, so the run ends with POLY_LINE current and lastTool
	 * holding "ERASER_LARGE". The first exception stops the remaining steps.
	 */
	public void init() {
		try {
			setCurrentTool("SELECT_TOOL");
			setCurrentTool("ERASER_LARGE");
			setCurrentTool("POLY_LINE");
		} catch (Exception e) {
			System.out.println("setCurrentTool - caught exception!");
		}
	}

	/**
	 * Return whether polygon shape should be filled.
	 *
	 * @return true, if is isfilled polygon
	 */
	public boolean isIsfilledPolygon() {
		return isfilledPolygon;
	}

	/**
	 * Returns whether perfect circle or ellipse should be drawn.
	 * 
	 * @return boolean
	 */
	public boolean isPerfectCircle() {
		return isPerfectCircle;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	/**
	 * Indicates whether or not a semi circle should be drawn
	 * 
	 * @return boolean
	 */
	public boolean isSemiCircle() {
		return isSemiCircle;
	}

	/**
	 * Indicates whether or not a square should be drawn
	 * 
	 * @return boolean
	 */
	public boolean isSquare() {
		return isSquare;
	}

	public void removeEraser() {
		// This only returns to the previous group while the eraser group is current. Otherwise it
		// does nothing.
		if (getCurrentGroup().equals(GROUP_ERASER)) {
			setLastUsedGroup();
		}
	}

	/**
	 * Removes the specified listener from this ToolsHandler.
	 * 
	 * @param l PropertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen() {
		setCurrentTool("POLY_ARROW1");
		lineStyle = 1;
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen3() {
		setCurrentTool("POLY_ARROW3");
		lineStyle = 3;
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen4() {
		setCurrentTool("POLY_ARROW4");
		lineStyle = 4;
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen5() {
		setCurrentTool("POLY_ARROW5");
		lineStyle = 5;
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen6() {
		setCurrentTool("POLY_ARROW6");
		lineStyle = 6;
	}

	/**
	 * Selects an arrow style pen.
	 */
	public void selectArrowPen7() {
		setCurrentTool("POLY_ARROW7");
		lineStyle = 7;
	}

	/**
	 * Selects a double-headed arrow style pen.
	 */
	public void selectbiArrowPen() {
		setCurrentTool("POLY_ARROW2");
		lineStyle = 2;
	}

	/**
	 * Select the Calligraphy pen.
	 */
	public void selectCalligraphyPen() {
		setCurrentTool("CALLIGRAPHY_LINE");
	}

	/**
	 * Selects tool to draw circle or ellipse.
	 */
	public void selectCircle() {
		setPerfectCircle(false);
		setSemiCircle(false);
		setCurrentTool("WIRE_CIRCLE");
	}

	/**
	 * Select the Clipart Selection Tool.
	 */
	public void selectClipartTool() {
		// Recording the current group as the last one makes setLastUsedGroup re-enter the same
		// group after the clipart viewer is shown. That re-applies its selected tool and fires the
		// group events.
		lastGroup = currentGroup;
		ResourceManager.getInstance().getMainForm().showClipartViewer(true);
		setLastUsedGroup();
	}

	/**
	 * Selects the Clipboard area tool.
	 */
	public void selectClipboardAreaTool() {
		setCurrentTool("CLIPBOARD_MULTI");
	}

	/**
	 * Selects the Clipboard tool.
	 */
	public void selectClipboardTool() {
		setCurrentTool("CLIPBOARD_TOOL");
	}

	/**
	 * Selects the multi Clip Cut tool.
	 */
	public void selectClipCutMultiTool() {
		setCurrentTool("CLIPCUT_MULTI");
	}

	/**
	 * Selects the Clip Cut tool.
	 */
	public void selectClipCutTool() {
		setCurrentTool("CLIPCUT_TOOL");
	}

	/**
	 * Selects the Creative Pen tool number 1.
	 */
	public void selectCreativePen1() {
		setCurrentTool("PEN_STYLE1");
	}

	/**
	 * Selects the Creative Pen tool number 10.
	 */
	public void selectCreativePen10() {
		setCurrentTool("PEN_STYLE10");
	}

	/**
	 * Selects the Creative Pen tool number 11.
	 */
	public void selectCreativePen11() {
		FontChooser fontChooser;
		if (DrawDomain.getInstance().inFullScreen()) {
			fontChooser = new FontChooser(ResourceManager.getInstance().getFullScreen().getFrame(),
					ResourceManager.getInstance().getString("text"), true, creativePenText, this);
		} else {
			fontChooser = new FontChooser(ResourceManager.getInstance().getMainForm(),
					ResourceManager.getInstance().getString("text"), true, getCreativePenText(),
					this);
		}
		fontChooser.setVisible(true);

		// These values are read only after setVisible returns. Array layout: text, font name, font
		// style, pen width, repeat flag. The width comes from the pen in use before PEN_STYLE11 is
		// selected and is truncated, so 2.7 becomes 2.
		setCreativePenTextArray(new Object[] { new String(fontChooser.getInitialText()),
				new String(fontChooser.fm.getCurrentFontName()),
				new Integer(fontChooser.fm.getFontStyle()), (int) this.getPenWidth(),
				new Boolean(fontChooser.isRepeat()) });
		setCurrentTool("PEN_STYLE11");
	}

	/**
	 * Select the Creative Pen tool number 12. Creative pen tool is a set of Tools
	 * groups which allow the user to select a predefined shape or text to be drawn
	 * along the path of the selected pen.
	 */
	public void selectCreativePen12() {
		if (myDomain.inFullScreen()) {
			new DlgCreativePen(ResourceManager.getInstance().getFullScreen().getFrame(),
					getCreativePenShapeArray(), this);
		} else {
			new DlgCreativePen(ResourceManager.getInstance().getMainForm(),
					getCreativePenShapeArray(), this);
		}
		setCurrentTool("PEN_STYLE12");

	}

	/**
	 * Selects the Creative Pen tool number 2.
	 */
	public void selectCreativePen2() {
		setCurrentTool("PEN_STYLE2");
	}

	/**
	 * Selects the Creative Pen tool number 3.
	 */
	public void selectCreativePen3() {
		setCurrentTool("PEN_STYLE3");
	}

	/**
	 * Selects the Creative Pen tool number 4.
	 */
	public void selectCreativePen4() {
		setCurrentTool("PEN_STYLE4");
	}

	/**
	 * Selects the Creative Pen tool number 5.
	 */
	public void selectCreativePen5() {
		setCurrentTool("PEN_STYLE5");
		creativePen = 5;
	}

	/**
	 * Selects the Creative Pen tool number 6.
	 */
	public void selectCreativePen6() {
		setCurrentTool("PEN_STYLE6");
	}

	/**
	 * Selects the Creative Pen tool number 7.
	 */
	public void selectCreativePen7() {
		setCurrentTool("PEN_STYLE7");
	}

	/**
	 * Selects the Creative Pen tool number 8.
	 */
	public void selectCreativePen8() {
		setCurrentTool("PEN_STYLE8");
	}

	/**
	 * Selects the Creative Pen tool number 9.
	 */
	public void selectCreativePen9() {
		setCurrentTool("PEN_STYLE9");
	}

	/**
	 * Selects dashed pen.
	 */
	public void selectDashedPen() {
		setCurrentTool("POLY_DASHED");
	}

	/**
	 * Select the Delete tool.
	 */
	public void selectDeleteTool() {
		setCurrentTool(Tool.DELETE_TOOL);
	}

	public void selectEmbedControlTool() {
		setCurrentTool("EMBED_CONTROL");
	}

	/**
	 * Selects the small eraser pen.
	 */
	public void selectEraserPen() {
		setCurrentTool("ERASER_SMALL");
	}

	/**
	 * Sets the current tool to the External Selection Tool
	 */
	public void selectExtSelectionTool() {
		setCurrentTool("SELECT_EXT");
	}

	/**
	 * Set the tool to the External Selection Tool
	 */
	public void selectExtSelectionTool(MouseEvent pEvt, boolean returnAfterAction) {
		// The tool is switched first so that the event below reaches the newly installed handler.
		setCurrentTool("SELECT_EXT");
		if (this.isPrimary) {
			if (returnAfterAction) {
				((ManipulateInputHandler) myDomain.getPageRenderer().getPrimaryInputHandler())
						.setReturnAfterAction();
			}
			// Forwarding the triggering mouse press lets the same press start the selection
			// action.
			myDomain.getPageRenderer().getPrimaryInputHandler().mouseDown(pEvt);
		} else {
			if (returnAfterAction) {
				((ManipulateInputHandler) myDomain.getPageRenderer().getSecondaryInputHandler())
						.setReturnAfterAction();
			}
			myDomain.getPageRenderer().getSecondaryInputHandler().mouseDown(pEvt);
		}
	}

	/**
	 * Select the Fill Colour tool.
	 */
	public void selectFillColour() {
		if (myDomain.inFullScreen()) {
			setFillColour(ToolbarHandler.showFullscreenColourChooser());
		} else {
			setFillColour(ToolbarHandler.showColourChooser());
		}
	}

	/**
	 * Fills circle
	 */
	public void selectFilledCircle() {
		setPerfectCircle(false);
		setSemiCircle(false);
		setCurrentTool("FILL_CIRCLE");
	}

	/**
	 * Selects tool to draw filled pentagon.
	 */
	public void selectFilledPentagon() {
		polygonSides = 5;
		setIsStarShape(false);
		setIsfilledPolygon(true);
		setCurrentTool("FILL_PENTAGON");
	}

	/**
	 * Fills circle or ellipse with perfect proportions.
	 */
	public void selectFilledPerfectCircle() {
		setPerfectCircle(true);
		setSemiCircle(false);
		setCurrentTool("FILL_PCIRCLE");
	}

	/**
	 * Fills a rectangle.
	 *
	 */
	public void selectFilledRectangle() {
		setSquare(false);
		setCurrentTool("FILL_RECTANGLE");
	}

	/**
	 * Selects tool to draw filled right triangle.
	 */
	public void selectFilledRightTriangle() {
		triangleType = TriangleShape.RIGHTTRIANGLE;
		setCurrentTool("FILL_RIGHT_TRIANGLE");
	}

	/**
	 * Fills a rounded rectangle.
	 */
	public void selectFilledRoundedRectangle() {
		setCurrentTool("FILL_ROUNDEDRECTANGLE");
	}

	/**
	 * Fills a semi circle
	 */
	public void selectFilledSemiCircle() {
		setPerfectCircle(false);
		setSemiCircle(true);
		setCurrentTool("FILL_SEMICIRCLE");
	}

	/**
	 * Fills a square
	 */
	public void selectFilledSquare() {
		setSquare(true);
		setCurrentTool("FILL_SQUARE");
	}

	public void selectFilledStar() {
		polygonSides = 5;
		setIsStarShape(true);
		setIsfilledPolygon(true);
		setCurrentTool(Tool.FILL_STAR);
	}

	/**
	 * Selects tool to draw filled triangle.
	 */
	public void selectFilledTriangle() {
		triangleType = TriangleShape.EQUILATERAL;
		setCurrentTool("FILL_TRIANGLE");
	}

	/**
	 * Select the free form tool.
	 */
	public void selectFreeForm() {
		setCurrentTool("FREE_FORM");
	}

	/**
	 * Selects the highlight pen.
	 */
	public void selectHighlightPen() {
		setCurrentTool("POLY_HIGHLIGHTER");
	}

	/**
	 * Selects the large eraser pen.
	 */
	public void selectLargeEraserPen() {
		setCurrentTool("ERASER_LARGE");
	}

	/**
	 * Returns the last non eraser pen to the user.
	 */
	public void selectLastNonEraserPen() {
		// With no earlier tool recorded this does nothing.
		if (lastTool != null) {
			setCurrentTool(lastTool);
			setLastUsedGroup();
		}
	}

	/**
	 * Select the Magnify tool.
	 */
	public void selectMagnifyTool() {
		setCurrentTool("MAGNIFY");
	}

	/**
	 * Selects the multi eraser pen.
	 */
	public void selectMultiEraserPen() {
		setCurrentTool("ERASER_MULTI");
	}

	public void selectMultiSelectionTool() {
		setCurrentTool("SELECT_MULTI");
	}

	public void selectMultiSelectionTool(MouseEvent pEvt, boolean returnAfterAction) {
		setCurrentTool("SELECT_MULTI");
		if (this.isPrimary) {
			myDomain.getPageRenderer().getPrimaryInputHandler().mouseDown(pEvt);
		} else {
			myDomain.getPageRenderer().getSecondaryInputHandler().mouseDown(pEvt);
		}
	}

	/**
	 * Selects tool to draw pentagon.
	 */
	public void selectPentagon() {
		polygonSides = 5;
		setIsStarShape(false);
		setIsfilledPolygon(false);
		setCurrentTool("WIRE_PENTAGON");
	}

	/**
	 * Selects tool to draw circle or ellipse with perfect proportions.
	 */
	public void selectPerfectCircle() {
		setPerfectCircle(true);
		setSemiCircle(false);
		setCurrentTool("WIRE_PCIRCLE");
	}

	/**
	 * Select the polygon tool.
	 */
	public void selectPolygon() {
		setIsStarShape(false);
		if (myDomain.inFullScreen()) {
			new DlgPolygon(ResourceManager.getInstance().getFullScreen().getFrame(), this);
		} else {
			new DlgPolygon(ResourceManager.getInstance().getMainForm(), this);
		}
		// The dialog may have changed polygonSides. A count of 2 or fewer draws a circle instead
		// of a polygon.
		if (this.polygonSides > 2) {
			setCurrentTool("WIRE_POLYGON");
		} else {
			setCurrentTool("WIRE_CIRCLE");
		}
	}

	/**
	 * Selects the protractor tool
	 */
	public void selectProtractorTool(boolean valueIsAdjusting) {
		// This handler's controller is installed only when the renderer has none. An existing
		// controller is left in place, while selectTool still goes to this handler's own
		// controller.
		if (myDomain.getPageRenderer().getMathToolController() == null) {
			myDomain.getPageRenderer().setMathToolController(mathToolController);
		}
		mathToolController.selectTool(MathToolController.MathToolType.PROTRACTOR,
				valueIsAdjusting, myDomain.getPageRenderer(), this);
	}

	/**
	 * Selects the ruler tool
	 */
	public void selectRulerTool(boolean valueIsAdjusting) {
		if (myDomain.getPageRenderer().getMathToolController() == null) {
			myDomain.getPageRenderer().setMathToolController(mathToolController);
		}
		mathToolController.selectTool(MathToolController.MathToolType.RULER, valueIsAdjusting,
				myDomain.getPageRenderer(), this);
	}

	/**
	 * Selects the Compass tool
	 */
	public void selectCompassTool(boolean valueIsAdjusting) {
		if (myDomain.getPageRenderer().getMathToolController() == null) {
			myDomain.getPageRenderer().setMathToolController(mathToolController);
		}
		mathToolController.selectTool(MathToolController.MathToolType.COMPASS, valueIsAdjusting,
				myDomain.getPageRenderer(), this);
	}

	/**
	 * Draws rectangle.
	 *
	 */
	public void selectRectangle() {
		setSquare(false);
		setCurrentTool("WIRE_RECTANGLE");
	}

	/**
	 * Selects tool to draw a right triangle.
	 */
	public void selectRightTriangle() {
		triangleType = TriangleShape.RIGHTTRIANGLE;
		setCurrentTool("WIRE_RIGHT_TRIANGLE");
	}

	/**
	 * Selects tool to draw a rounded rectangle.
	 */
	public void selectRoundedRectangle() {
		setCurrentTool("WIRE_ROUNDEDRECTANGLE");
	}

	/**
	 * Select the selection tool.
	 */
	public void selectSelectionTool() {
		setCurrentTool("SELECT_TOOL");
	}

	/**
	 * Select the selection tool.
	 */
	public void selectSelectionTool(MouseEvent pEvt, boolean returnAfterAction) {
		setCurrentTool("SELECT_TOOL");
		if (this.isPrimary) {
			myDomain.getPageRenderer().getPrimaryInputHandler().mouseDown(pEvt);
		} else {
			myDomain.getPageRenderer().getSecondaryInputHandler().mouseDown(pEvt);
		}
	}

	/**
	 * Selects tool to draw a semi circle
	 */
	public void selectSemiCircle() {
		setPerfectCircle(false);
		setSemiCircle(true);
		setCurrentTool("WIRE_SEMICIRCLE");
	}

	/**
	 * Selects the solid pen.
	 */
	public void selectSolidPen() {
		setCurrentTool("POLY_LINE");
	}

	/**
	 * Select the Spotlight tool.
	 */
	public void selectSpotlightTool() {
		// The spotlight handler is installed directly. The current tool and group are not changed.
		ResourceManager.getInstance().getMainForm().goSpotlight();
		myDomain.getPageRenderer()
				.setPrimaryInputHandler(
						new SpotlightInputHandler(this.myDomain.getPageRenderer(),
								this));
	}

	/**
	 * Selects tool to draw a square.
	 */
	public void selectSquare() {
		setSquare(true);
		setCurrentTool("WIRE_SQUARE");
	}

	/**
	 * Selects tool to draw a star.
	 */
	public void selectStar() {
		polygonSides = 5;
		setIsStarShape(true);
		setIsfilledPolygon(false);
		setCurrentTool(Tool.WIRE_STAR);
	}

	/**
	 * Selects the straight line pen.
	 */
	public void selectStraightLinePen() {
		setCurrentTool("POLY_STRAIGHT");
	}

	/**
	 * Selects the Text tool.
	 */
	public void selectTextTool() {
		setCurrentTool("TEXT_FONT");
	}

	/**
	 * Selects tool to draw triangle.
	 */
	public void selectTriangle() {
		triangleType = TriangleShape.EQUILATERAL;
		setCurrentTool("WIRE_TRIANGLE");
	}

	/**
	 * Select the Word Select tool.
	 */
	public void selectWordSelectTool() {
		setCurrentTool("WORD_SELECT");
	}

	/**
	 * Select the Word Wallet tool.
	 */
	public void selectWordWalletTool() {
		setCurrentTool(Tool.WORD_WALLET);
	}

	/**
	 * Sets the creative pen no.
	 *
	 * @param penno the new creative pen no
	 */
	public void setCreativePenNo(int penno) {
		this.creativePen = penno;
	}

	/**
	 * Sets the creative pen shape array.
	 *
	 * @param creativePenShapeArray the new creative pen shape array
	 */
	public void setCreativePenShapeArray(String[] creativePenShapeArray) {
		this.creativePenShapeArray = creativePenShapeArray;
	}

	/**
	 * Sets the creative pen text.
	 *
	 * @param creativePenText the new creative pen text
	 */
	public void setCreativePenText(String creativePenText) {
		this.creativePenText = creativePenText;
	}

	/**
	 * Sets the creative pen text array.
	 *
	 * @param creativePenTextArray the new creative pen text array
	 */
	public void setCreativePenTextArray(Object[] creativePenTextArray) {
		this.creativePenTextArray = creativePenTextArray;
	}

	/**
	 * Select the pen category for use.
	 * 
	 * @param groupName java.lang.String
	 */
	public void setCurrentGroup(String groupName) {
		// lastGroup is recorded only when a group name matches. An unknown name leaves both groups
		// unchanged.
		for (int count = 0; count < getGroups().length; count++) {
			if (groupName.equals(getGroups()[count].getName())) {
				lastGroup = currentGroup;
				currentGroup = getGroups()[count];
				if (getGroups()[count].getSelectedTool() != null) {
					String name = getGroups()[count].getSelectedTool().getName();
					// When a group is re-entered whose remembered tool is SELECT_MULTI or
					// SELECT_EXT, SELECT_TOOL is selected instead.
					if (name.equals("SELECT_MULTI") || name.equals("SELECT_EXT")) {
						setCurrentTool("SELECT_TOOL");
					} else {
						setCurrentTool(getGroups()[count].getSelectedTool().getName());
					}
				}
				break;
			}
		}
		// These events fire even when no group matched, so currentGroup must be non-null by this
		// point.
		changes.firePropertyChange("groupChanged", null, // old
				currentGroup.getName()); // new
		changes.firePropertyChange("penChanged", null, currentGroup.getName());
	}

	/**
	 * Select the pen for use within the current category.
	 * 
	 * @param toolName java.lang.String
	 */
	public void setCurrentTool(String toolName) {
		// While the resource manager reports a local change, every tool request is dropped
		// silently. No tool, group, pen or event changes, and nothing is logged.
		if (ResourceManager.getInstance().localChanged) {
			return;
		}
		Tool tool;

		// The current group is searched first. A tool name that appears in several groups
		// therefore resolves to the current group's copy, and no group change is fired.
		if (currentGroup != null) {// Check if the tool is in the current group.
			Enumeration<Object> en = currentGroup.elements();
			while (en.hasMoreElements()) {
				tool = (Tool) en.nextElement();
				if (tool.getName().equals(toolName)) {
					changeCurrentTool(tool);
					return;
				}
			}
		}

		// Not found in the current group, look for it in another group.
		for (int count = 0; count < getGroups().length; count++) {
			Enumeration<Object> toolList = getGroups()[count].elements();
			while (toolList.hasMoreElements()) {
				tool = (Tool) toolList.nextElement();
				if (tool.getName().equals(toolName)) {
					if (getGroups()[count] != currentGroup) {
						lastGroup = currentGroup;
						currentGroup = getGroups()[count];
						changes.firePropertyChange("groupChanged", null, // old
								currentGroup.getName()); // new
					}
					changeCurrentTool(tool);
					return;
				}
			}
		}
		// An unknown name only logs a message. The current tool and group stay as they were.
		System.out.println("tool not found " + toolName);
	}

	/**
	 * 
	 * Sets the default pen to use when drawing.
	 *
	 * @param defaultPen the new default pen
	 */
	public void setDefaultPen(Pen defaultPen) {
		this.defaultPen = defaultPen;
	}

	/**
	 * Sets the fill colour.
	 *
	 * @param fillColour Color
	 */
	public void setFillColour(Color fillColour) {
		// A null colour leaves the tool as it is but is still stored as the fill colour.
		if (fillColour != null) {
			setCurrentTool("FILL_COLOUR");
		}
		this.fillColour = fillColour;
	}

	/**
	 * Sets up the specified selection categories.
	 * 
	 * @param newGroups SelectSet[]
	 */
	public void setGroups(SelectSet[] newGroups) {
		groups = newGroups;
	}

	/**
	 * Sets the default colour for the highlighter
	 * 
	 * @param nColour java.awt.Color
	 */
	public void setHighlightColour(Color nColour) {
		String currentTool = getCurrentToolName();

		if (currentTool.equals("POLY_HIGHLIGHTER")
				|| currentTool.equals("WORD_SELECT")) {
			Pen pen = getCurrentTool().getPen();
			// For any tool other than the highlighter and word select this does nothing. The
			// colour is not kept for later.
			pen.setColour(nColour);
		}
	}

	/**
	 * Sets whether polygon shape should be filled.
	 * 
	 * @param isfilledPolygon boolean
	 */
	public void setIsfilledPolygon(boolean isfilledPolygon) {
		this.isfilledPolygon = isfilledPolygon;
	}

	/**
	 * Sets whether a star shape should be drawn.
	 */
	public void setIsStarShape(boolean starshapeflag) {
		this.isStarShape = starshapeflag;
	}

	/**
	 * Returns to the last selected selection category.
	 */
	public void setLastUsedGroup() {
		// lastGroup must be non-null. It stays null until a group or tool change has moved away
		// from an earlier group.
		setCurrentGroup(lastGroup.getName());
	}

	/**
	 * Set the arrow head style.
	 *
	 * @param style the new line style
	 */
	public void setLineStyle(int style) {
		this.lineStyle = style;
	}

	/**
	 * Sets the pen colour. This is ignored for the eraser, spotlight, magnify
	 * and protractor tools.
	 * 
	 * @param colour Color
	 */
	public void setPenColour(Color colour) {
		Tool current = getCurrentTool();
		try {
			// Colour changes are ignored for these tools so their own pens keep their fixed
			// colours.
			if ((current.getName().equals("ERASER_LARGE")
					|| current.getName().equals("ERASER_SMALL")
					|| current.getName().equals("ERASER_MULTI")
					|| current.getName().equals("SPOT_LIGHT")
					|| current.getName().equals("MAGNIFY")
					|| (current.getName().equals(Tool.PROTRACTOR)))) {
				// nothing
			} else {
				// new Color(int) ignores the alpha bits, so a translucent colour is stored fully
				// opaque. A null colour throws here and is only printed.
				getCurrentPen().setColour(new Color(colour.getRGB()));
				changes.firePropertyChange("penColour", null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getIs3D() {
		return this.isIn3D;
	}

	public void setIs3D(boolean flag) {
		this.isIn3D = flag;
	}

	/**
	 * Sets the pen width.
	 * 
	 * @param width float
	 */
	public void setPenWidth(float width, boolean propagate) {
		// With propagate false the width changes without a "penWidth" event, so listeners keep
		// showing the old width.
		getCurrentPen().setWidth(width);
		if (propagate) {
			changes.firePropertyChange("penWidth", null, null);
		}
	}

	/**
	 * Sets whether perfect circle or ellipse should be drawn.
	 * 
	 * @param isPerfectCircle boolean
	 */
	public void setPerfectCircle(boolean isPerfectCircle) {
		this.isPerfectCircle = isPerfectCircle;
	}

	/**
	 * Sets the polygon number of sides.
	 * 
	 * @param sides int
	 */
	public void setPolygonSides(int sides) {
		polygonSides = sides;
	}

	/**
	 * Sets the amount to resize based on the direction
	 * 
	 * @param direction int
	 */
	public void setResize(int direction) {
		this.resize = direction;
	}

	/**
	 * Set whether the tool handler has a selection. This is here as some tools
	 * interact with the selected objects.
	 *
	 * @param isSelected boolean
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Sets whether a semi circle should be drawn
	 * 
	 * @param isSemiCircle boolean
	 */
	public void setSemiCircle(boolean isSemiCircle) {
		this.isSemiCircle = isSemiCircle;
	}

	/**
	 * Sets whether or not to draw a square
	 * 
	 * @param isSquare boolean
	 */
	public void setSquare(boolean isSquare) {
		this.isSquare = isSquare;
	}

	/**
	 * 
	 * Sets whether a star shape should be drawn.
	 *
	 * @param isStarShape the new star shape
	 */
	public void setStarShape(boolean isStarShape) {
		this.isStarShape = isStarShape;
	}

	private boolean isStarShape = false;

	/**
	 * Gets a custom shape. allows the user to store a custom polygon shape for
	 * later use, default 5
	 */
	public int getCustomPolygonSides() {
		return customPolygonSides;
	}

	public void setCustomPolygonSides(int customSides) {
		// The custom count also becomes the active side count. Later picks of a pentagon or star
		// reset polygonSides to 5 but keep the custom value.
		customPolygonSides = customSides;
		polygonSides = customSides;
	}
}
