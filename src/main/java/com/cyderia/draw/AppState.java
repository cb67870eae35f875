/*
 * Keeps the application's user settings and toolbar tool groups in memory and moves them to and
 * from a java.util.Properties object. loadAppState first checks that the "Version" entry equals
 * FILE_VERSION, then reads each setting by key and calls loadTools to rebuild the tool groups. Any
 * exception while reading sends it to useDefaults, which resets the fields and builds the groups
 * from the defaultValues and groupNames tables. saveAppState writes the same keys back, including
 * the TOOLBAR_STATE_ entries and the per-tool _COLOUR, _WIDTH, _TYPE and _CLASS entries that
 * loadTools reads. The Printer class's page format is stored and restored alongside these
 * settings.
 */
package com.cyderia.draw;

import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one set of settings. The constructor leaves the field initialisers in place, so callers
 * are expected to run loadAppState, whose failure path is useDefaults, before reading values or
 * calling saveAppState.
 */
public class AppState {


	/**
	 * loadAppState compares the "Version" property with this value, and saveAppState writes it. A
	 * file with any other number, or with no Version entry, is discarded, and the defaults are
	 * used instead.
	 */
	public static final int FILE_VERSION = 417;

	/* HELPER DATA FOR DEFAULT TOOLSET
	 * The tools which are added are the following:
	 * 1) Tool name (primary key, also used for internal mapping)
	 * 2) Default colour of pen
	 * 3) Default width of pen
	 * 4) Default pen type
	 * 5) Input handler
	 */
	private static final Object[][] defaultValues = {
		/* Tool Name				Colour			Width			PenType				InputHandler */

		{Tool.WORD_TTS,   				Color.white,				null,			new Integer(8),			"com.cyderia.draw.input.TTSInputHandler"},
		{Tool.SENTANCE_TTS,				Color.white,				null,			new Integer(8),			"com.cyderia.draw.input.TTSInputHandler"},
		{"WORD_SELECT",				new Color(255,255,0,100),	null,			new Integer(9),			"com.cyderia.draw.input.WordSelectInputHandler"},
		{Tool.WORD_WALLET,				Color.white,				null,			new Integer(8),			"com.cyderia.draw.input.WordWalletInputHandler"},

		// BEGIN - SELECTION GROUP
		{"SELECT_MULTI",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.MultiSelectInputHandler"}, 
		{"SELECT_TOOL",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.SelectInputHandler"},
		{Tool.DELETE_TOOL,				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.DeleteInputHandler"},
		{"SELECT_EXT",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ManipulateInputHandler"},
		{"MAGNIFY",					Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.MagnifyInputHandler"},

		// BEGIN - CLIPBOARD SELECT GROUP
		{"CLIPBOARD_MULTI",			Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ClipboardMultiSelectInputHandler"}, 
		{"CLIPBOARD_TOOL",			Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ClipboardSelectInputHandler"},

		// BEGIN - CLIPBOARD CUT GROUP
		{"CLIPCUT_MULTI",			Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ClipboardMultiCutInputHandler"}, 
		{"CLIPCUT_TOOL",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ClipboardCutInputHandler"},

		{"CLIPBOARD_PASTE",			Color.white,				null,			new Integer(9),			"com.cyderia.draw.input.SelectInputHandler"},

		// BEGIN - SHAPE GROUP
		// Outlines
		{"WIRE_CIRCLE",				Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.CircleInputHandler"},		//id:13

		{"WIRE_PCIRCLE",				Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.CircleInputHandler"}, 

		{"WIRE_RECTANGLE",			Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.RectangleInputHandler"}, 

		{"WIRE_SQUARE",				Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.RectangleInputHandler"}, 

		{"WIRE_TRIANGLE",			Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.TriangleInputHandler"}, 

		{"WIRE_RIGHT_TRIANGLE",		Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.TriangleInputHandler"}, 

		{"WIRE_PENTAGON",			Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.PolygonShapeInputHandler"}, 

		{"WIRE_POLYGON",				Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.PolygonShapeInputHandler"}, 

		{"WIRE_SEMICIRCLE",			Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.CircleInputHandler"},

		{"WIRE_ROUNDEDRECTANGLE",	Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.RoundedRectangleInputHandler"},

		{Tool.WIRE_STAR,				Color.black,				new Float(2.5),			new Integer(5),			"com.cyderia.draw.input.PolygonShapeInputHandler"},

		// Filled in
		{"FILL_CIRCLE",				Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillCircleInputHandler"},		//id:21

		{"FILL_PCIRCLE",				Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillCircleInputHandler"}, 

		{"FILL_RECTANGLE",			Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillRectangleInputHandler"}, 

		{"FILL_SQUARE",				Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillRectangleInputHandler"}, 

		{"FILL_TRIANGLE",  			Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillTriangleInputHandler"}, 

		{"FILL_RIGHT_TRIANGLE",		Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillTriangleInputHandler"},

		{"FILL_PENTAGON",			Color.black,				new Float(2.5),			new Integer(6),			"com.cyderia.draw.input.PolygonShapeInputHandler"}, 

		{"FILL_SEMICIRCLE",			Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillCircleInputHandler"},

		{"FILL_ROUNDEDRECTANGLE",	Color.black,				null,			new Integer(6),			"com.cyderia.draw.input.FillRoundedRectangleInputHandler"},

		{Tool.FILL_STAR,				Color.black,				new Float(2.5),			new Integer(6),			"com.cyderia.draw.input.PolygonShapeInputHandler"},

		// BEGIN - POLY GROUP
		{"POLY_LINE",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.PenInputHandler"},

		{"POLY_DASHED",				Color.black,				new Float(2.5),			new Integer(1),			"com.cyderia.draw.input.DashedInputHandler"},

		{"POLY_HIGHLIGHTER",			new Color(255,255,0,100),	new Float(14),			new Integer(2),			"com.cyderia.draw.input.HiLiteInputHandler"},

		{"POLY_STRAIGHT",  			Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.StraightLineInputHandler"},

		{"FREE_FORM",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.FreeFormShapeInputHandler"},

		{"CALLIGRAPHY_LINE",			Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.CalligraphyInputHandler"},

		// BEGIN - TEXT GROUP
		{"TEXT_FONT",  				Color.black,				new Float(12f),			new Integer(8),			"com.cyderia.draw.input.TextInputHandler"},

		{"TEXT_VIRTKEY",  			Color.black,				new Float(12f),			new Integer(8),			"com.cyderia.draw.input.TextInputHandler"},

		// BEGIN - ERASER GROUP
		{"ERASER_SMALL",  			Color.white,				new Float(12f),			new Integer(3),			"com.cyderia.draw.input.EraserInputHandler"},

		{"ERASER_LARGE",  			Color.white,				new Float(55f),			new Integer(4),			"com.cyderia.draw.input.EraserInputHandler"},

		{"ERASER_MULTI",  			Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.MultiDeleteInputHandler"},


		{"EMBED_CONTROL",  			Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.EmbedControlInputHandler"},

		{"SPOT_LIGHT",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.SpotlightInputHandler"},
		{"POLY_ARROW1",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW2",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW3",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW4",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW5",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW6",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},
		{"POLY_ARROW7",				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ArrowLineInputHandler"},

		{"PEN_STYLE1",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE2",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE3",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE5",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE6",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.PenInputHandler"},
		{"PEN_STYLE7",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.PenInputHandler"},
		{"PEN_STYLE9",  				Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE10",  			Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE11",  			Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},
		{"PEN_STYLE12",  			Color.black,				new Float(2.5),			new Integer(0),			"com.cyderia.draw.input.ShapedPenInputHandler"},

		{"FILL_COLOUR",				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.FillColourInputHandler"},

		{Tool.PROTRACTOR,				Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.ProtractorInputHandler"},

		{Tool.RULER,					Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.RulerInputHandler"},

		{Tool.COMPASS,					Color.white,				null,			new Integer(7),			"com.cyderia.draw.input.CompassInputHandler"},
	};


	// The toolbars which will be created are as follows:
	private static final String[][][] groupNames = {			
			{ 	/* Group Name  */       {"GROUP_SELECTION"},
				/* INT Name's of tools */{"SELECT_MULTI","SELECT_TOOL","SELECT_EXT","MAGNIFY","EMBED_CONTROL", "FILL_COLOUR"}

		},
		{ 	/* Group Name  */       {"GROUP_CLIPBOARD_SELECT"},
			/* INT Name's of tools */{"CLIPBOARD_MULTI","CLIPBOARD_TOOL","CLIPCUT_MULTI","CLIPCUT_TOOL","CLIPBOARD_PASTE"}

		},
			{ 	/* Group Name  */       {"GROUP_SHAPE"},
				/* INT Name's of tools */{"WIRE_CIRCLE","WIRE_PCIRCLE","WIRE_SEMICIRCLE","WIRE_RECTANGLE","WIRE_SQUARE","WIRE_ROUNDEDRECTANGLE","WIRE_TRIANGLE","WIRE_RIGHT_TRIANGLE","WIRE_PENTAGON","WIRE_POLYGON",Tool.WIRE_STAR,
					"FILL_CIRCLE","FILL_PCIRCLE","FILL_SEMICIRCLE","FILL_RECTANGLE","FILL_SQUARE","FILL_ROUNDEDRECTANGLE","FILL_TRIANGLE","FILL_RIGHT_TRIANGLE","FILL_PENTAGON",Tool.FILL_STAR}

			},
				{ 	/* Group Name  */       {"GROUP_POLY"},
					/* INT Name's of tools */{"POLY_LINE","POLY_DASHED","POLY_HIGHLIGHTER","CALLIGRAPHY_LINE","POLY_STRAIGHT","FREE_FORM",
						"POLY_ARROW1","POLY_ARROW2","POLY_ARROW3","POLY_ARROW4","POLY_ARROW5","POLY_ARROW6","POLY_ARROW7"}
				},
					{ 	/* Group Name  */       {"GROUP_CREATIVEPOLY"},
						/* INT Name's of tools */{"PEN_STYLE1","PEN_STYLE2","PEN_STYLE3","PEN_STYLE5","PEN_STYLE6","PEN_STYLE7","PEN_STYLE8",
							"PEN_STYLE9","PEN_STYLE10","PEN_STYLE11","PEN_STYLE12"}
					},
						{ 	/* Group Name  */       {"GROUP_TEXT"},
							/* INT Name's of tools */{"TEXT_FONT",
								"TEXT_VIRTKEY",
								"WORD_SELECT",
								Tool.WORD_WALLET,
								Tool.WORD_TTS,
								Tool.SENTANCE_TTS}

						},
							{ 	/* Group Name  */       {"GROUP_ERASER"},
								/* INT Name's of tools */{"ERASER_SMALL","ERASER_LARGE","ERASER_MULTI",Tool.DELETE_TOOL}
							}}; 



							/**
							 * Written by saveAppState only when non-null. loadAppState always
							 * creates it from annotationlocationx and annotationlocationy, and
							 * useDefaults sets it to (20,20).
							 */
							private Point annotationLocation;

							/**
							 * The default value comes from DrawDomain's tools handler in
							 * useDefaults. Otherwise it is read from the lineStyle key.
							 */
							private int lineStyle;

							/**
							 * Kept non-negative. setAutosave clamps negative values to 0, and
							 * loadAppState resets a negative loaded value to 0.
							 */
							private int autosave;
							private boolean customToolbarShowing = true;
							/**
							 * Must be set before saveAppState runs, because saving reads this
							 * field directly rather than going through getDefaultPen.
							 */
							private Pen defaultPen;
							private String defaultTwainDeviceName = "";
							/**
							 * Starts at "East". setDockPosition maps null back to "East", but
							 * loadAppState stores whatever the dockPosition key holds, null
							 * included.
							 */
							private String dockPosition = "East";
							private String fontName;
							private int fontSize;
							/**
							 * Saved with a direct properties.put. Hashtable rejects null values,
							 * so this must be non-null when saving.
							 */
							private String fullscreenPassword = "";
							/**
							 * saveAppState calls getRGB on this, so it must be non-null before
							 * saving. It is reloaded with new Color(int), which gives an opaque
							 * colour.
							 */
							private Color gridColour; 
							private double gridHeight;

							/**
							 * Saved through String.valueOf, so a null unit is written as the text
							 * "null" and read back as that string.
							 */
							private String gridUnit;

							private double gridWidth;

							public Point getAnnotationToolbarLocation() {
								return annotationLocation;
							}
							public int getLineStyle() {
								return lineStyle;
							}
							public int getAutosave() {
								return autosave;
							}
							/**
							 * When no pen has been loaded, returns a fresh black pen of width 2.5
							 * and type 0 without storing it. A stored pen of width 0, such as one
							 * built from a null width entry, is widened to 8 in place, so the
							 * stored pen itself changes.
							 */
							public Pen getDefaultPen() { 
								if(defaultPen == null) {
									// Default is black, 2.5 px
									return new Pen(Color.black, 2.5f, 0);
								} else if (defaultPen.getWidth() == 0){
									defaultPen.setWidth(8);
								}
								return defaultPen; 
							}
							public String getDockPosition() {
								return dockPosition;
							}	
							public String getFont() {
								return fontName;
							}
							public int getFontSize() {
								return fontSize;
							}
							public String getFullscreenPassword() { return fullscreenPassword; }
							public Color getGridColour() {
								return gridColour;
							}
							public double getGridHeight() { return gridHeight; }
							public String getGridUnit() { return gridUnit; } 
							public double getGridWidth() { return gridWidth; }
							public int getMaxRecentFiles() { return maxRecentFiles; }
							/**
							 * Builds a new Vector on every call, so callers can change the result
							 * without touching the stored array. The result is empty when no names
							 * are stored. Entries are null where a fileN key was missing at load
							 * time.
							 */
							public Vector<String> getRecentFilenames() {
								Vector<String> ret = new Vector<String>();
								if(recentFilenames != null) {
									for(int i=0; i < recentFilenames.length; i++) {
										ret.add(recentFilenames[i]);
									}
									return ret;
								}
								return ret;
							}
							public int getRecordAutoDelay() { return recordAutoDelay; }
							public boolean getScaling() { return scaling; }
							/**
							 * Kept separately from spotColour. The colour is saved with getRGB but
							 * reloaded through new Color(int), which drops alpha, so this value
							 * carries the transparency across a save and load.
							 */
							public int getSpotAlpha() {
								return spotAlpha;

							}
							public Color getSpotColour() {  
								return spotColour;

							}
							public int getSpotShape() {
								return spotShape;
							}
							/**
							 * Returns the live table, not a copy. loadTools clears and refills
							 * this same object, and saveAppState writes every entry.
							 */
							public Hashtable<String,Boolean> getToolbarState() { return toolsHash; }
							public String getTwainDevice() { return defaultTwainDeviceName; }
							public boolean getViewGrid() { return viewGrid; }
							public String getVirtualKeyboardPath() {
								return virtualKeyboardPath;

							}
							/**
							 * Each stored element is cast to String. An array given to
							 * setWordWalletWords that holds any other type makes this throw
							 * ClassCastException.
							 */
							public Vector<String> getWordWalletWords() {
								Vector<String> ret = new Vector<String>();
								if(wwWords != null) {
									for(int i=0; i < wwWords.length; i++) {
										ret.add((String)(wwWords[i]));
									}
									return ret;
								}
								return ret;
							}
							public boolean isCustomToolbarShowing() { return customToolbarShowing; }
							private boolean isGridAll = false;
	public boolean isGridAll() { return isGridAll; }
							private boolean passwordFullscreen;
	public boolean isPasswordFullscreen() { return passwordFullscreen; }
							private boolean printAllPages = false;
	public boolean isPrintAllPages() { return printAllPages; }

							private boolean printPageDate = true;
	public boolean isPrintDate() { return printPageDate; } 
							private boolean printFilename = true;
	public boolean isPrintFilename() { return printFilename; }
							private boolean printPageNumber = true;
	public boolean isPrintPageNumbers() { return  printPageNumber; }
							/**
							 * Only stored and saved here. Nothing in this class trims
							 * recentFilenames to this count. useDefaults sets it to 4.
							 */
							private int maxRecentFiles;
							private String[] recentFilenames;
							private boolean recordOptionsShowing = true;
	public boolean isRecordOptionsShowing() { return recordOptionsShowing; }

							/**
							 * Starts at 7. loadAppState overwrites it from recordautodelay, and
							 * useDefaults does not touch it.
							 */
							private int recordAutoDelay = 7;
							private boolean scaling;  
	public boolean isShowWelcomeScreen() { return showWelcomeScreen; }
							private boolean showWelcomeScreen = true;

							/**
							 * Starts at 240. loadAppState overwrites it from spotAlpha, and
							 * useDefaults leaves it unchanged.
							 */
							private int spotAlpha = 240;

							/**
							 * useDefaults sets this to black with alpha 240. Only the RGB part
							 * survives a save and load, because of the opaque Color(int)
							 * constructor.
							 */
							private Color spotColour = Color.black;

							private int spotShape = 0;

							/**
							 * Maps a toolbar name, stored without the TOOLBAR_STATE_ prefix, to
							 * whether that toolbar is shown. useDefaults replaces it with three
							 * entries, all true.
							 */
							private Hashtable<String,Boolean> toolsHash = new Hashtable<String,Boolean>();

							private boolean viewGrid = false;

	private String virtualKeyboardPath = "";
	/**
	 * Held as Object[] so that setWordWalletWords can take any array. loadAppState fills it with
	 * Strings read from word0, word1 and so on.
	 */
	private Object[] wwWords;
							public AppState() { }	

							/**
							 * Returns the tool groups to show, either from the properties or from
							 * useDefaults. Settings are read in a fixed order, and the first
							 * missing or malformed numeric entry aborts the rest. Because of this
							 * the result is never null, but the fields may hold a mix of loaded
							 * values and earlier values when defaults take over part-way.
							 */
							public SelectSet[] loadAppState(Properties properties) {
								SelectSet[] returnState;
								String propValue;
								String[] pf;
								try {
									// Get the version of the file
									propValue = properties.getProperty("Version");
									// A missing Version key makes Integer.valueOf(null) throw
									// NumberFormatException, which also leads to the defaults.
									if (stringToInt(propValue) != FILE_VERSION) {
										// Empties the caller's Properties before falling back, so
										// a later saveAppState into the same object starts from a
										// clean table.
										properties.clear();
										throw new Exception("Wrong properties version");
									}

									// Read the general settings
									passwordFullscreen = stringToBoolean(properties.getProperty("passwordfullscreen"));
									fullscreenPassword = properties.getProperty("fullscreenpass");
									viewGrid = stringToBoolean(properties.getProperty("viewgrid"));
									scaling = stringToBoolean(properties.getProperty("scaling"));
									recordOptionsShowing = stringToBoolean(properties.getProperty("recordoptions"));
									customToolbarShowing = stringToBoolean(properties.getProperty("customtoolbar"));
									// The welcome-screen flag is only read, and only written by
									// saveAppState, when ResourceManager's M$Windoze() returns
									// true. Otherwise it keeps its current value.
									if(ResourceManager.getInstance().M$Windoze()) {
										showWelcomeScreen = stringToBoolean(properties.getProperty("showwelcomescreen"));
									}

									// Missing boolean keys simply read as false, but a missing or
									// non-numeric count key like this one throws, and loadAppState
									// falls back to defaults.
									maxRecentFiles = stringToInt(properties.getProperty("maxRecentFiles"));
									int actualFiles = stringToInt(properties.getProperty("actualRecentFiles"));
									// The count decides how many keys are read. For example,
									// actualRecentFiles=2 reads file0 and file1. A negative count
									// throws NegativeArraySizeException, which also leads to the
									// defaults.
									recentFilenames = new String[actualFiles];
									for(int i=0; i < actualFiles; i++) {
										recentFilenames[i] = properties.getProperty("file"+i);
									}
									// Same scheme as the recent files. actualWords=3 reads word0,
									// word1 and word2, and a missing wordN gives a null entry.
									int actualWords = stringToInt(properties.getProperty("actualWords"));
									wwWords = new String[actualWords];
									for(int i=0; i < actualWords; i++) {
										wwWords[i] = properties.getProperty("word"+i);
									}

									// Get the location of the annotation toolbar (if put in the draw area)
									int x = stringToInt(properties.getProperty("annotationlocationx"));
									int y = stringToInt(properties.getProperty("annotationlocationy"));
									annotationLocation = new Point(x,y);

									// The check below only acts on negative values, because an int
									// can never exceed Integer.MAX_VALUE.
									autosave = stringToInt(properties.getProperty("autosave"));

									// Reset an out-of-range autosave value
									if (autosave<0 || autosave > (int)Integer.MAX_VALUE) {
										autosave = 0;
									}

									defaultTwainDeviceName = properties.getProperty("TwainDevice");
									setPrintPageNumbers(stringToBoolean(properties.getProperty("PrintPageNumbers")));
									setPrintDate(stringToBoolean(properties.getProperty("PrintPageDate")));
									setPrintFilename(stringToBoolean(properties.getProperty("PrintFilename")));
									setPrintAllPages(stringToBoolean(properties.getProperty("PrintAllPages")));						

									fontName = properties.getProperty("Font");
									// Uses parseInt directly, so a missing or bad FontSize throws
									// and triggers the defaults. Sizes below 6 are raised to 6,
									// for example 4 becomes 6, which is a stricter floor than the
									// 0 applied by setFontSize.
									fontSize = Integer.parseInt(properties.getProperty("FontSize"));
									if (fontSize<6) fontSize = 6;

									dockPosition = properties.getProperty("dockPosition");
									// Stored as a signed getRGB integer, for example -16776961 for
									// opaque blue. new Color(int) takes the low 24 bits and makes
									// the colour opaque.
									gridColour = new Color(stringToInt(properties.getProperty("gridcolour")));
									gridWidth = stringToDouble(properties.getProperty("gridwidth"));
									gridHeight = stringToDouble(properties.getProperty("gridheight"));
									gridUnit = properties.getProperty("gridunit");
									isGridAll = (stringToBoolean(properties.getProperty("gridall")));
									lineStyle = stringToInt(properties.getProperty("lineStyle"));
									
									virtualKeyboardPath = properties.getProperty("vkpath");

									// Default pen
									defaultPen = new Pen( new Color(stringToInt(properties.getProperty("DEFAULT_PEN_COLOUR"))), //colour
											stringToFloat(properties.getProperty("DEFAULT_PEN_WIDTH")), 
											Integer.parseInt(properties.getProperty("DEFAULT_PEN_TYPE")));			
									spotColour = new Color(stringToInt(properties.getProperty("spotcolour")));
									spotAlpha = stringToInt(properties.getProperty("spotAlpha"));
									spotShape = stringToInt(properties.getProperty("spotShape"));							
									recordAutoDelay = stringToInt(properties.getProperty("recordautodelay"));
									dualToolbarsDown = stringToBoolean(properties.getProperty("dualDown"));
									// Load tools
									returnState = loadTools(properties);
									// Load saved page paper format and page rendering adjustments
									if(stringToInt(properties.getProperty("pageFormat")) == 0) {
										Printer.setPageFormatFromString(null);
									} else {
									 pf = new String[13];
									 pf[0] = properties.getProperty("pf_width");
									 pf[1] = properties.getProperty("pf_height");
									 pf[2] = properties.getProperty("pf_im_width");
									 pf[3] = properties.getProperty("pf_im_height");
									 pf[4] = properties.getProperty("pf_im_x");
									 pf[5] = properties.getProperty("pf_im_y");
									 pf[6] = properties.getProperty("pf_orient");
									 pf[7] = properties.getProperty("p_width");
									 pf[8] = properties.getProperty("p_height");
									 pf[9] = properties.getProperty("p_im_width");
									 pf[10] = properties.getProperty("p_im_height");
									 pf[11] = properties.getProperty("p_im_x");
									 pf[12] = properties.getProperty("p_im_y");
									 Printer.setPageFormatFromString(pf);
									}
									return returnState;
								} catch (Exception e) {}

								// Couldn't load custom tool information - so use defaults
								returnState = useDefaults();
								return returnState;
							}

							/**
							 * Builds one SelectSet per GROUP_ key, using that key's
							 * comma-separated tool list. It also refills toolsHash from the
							 * TOOLBAR_STATE_ keys. Properties has no defined key order, so the
							 * order of groups in the result follows the enumeration, not the order
							 * in which they were saved.
							 */
							public SelectSet[] loadTools(Properties properties) {
								SelectSet[] returnSet = new SelectSet[0];
								// For each tool (if exists)

								Enumeration<String> en = (Enumeration<String>)(properties.propertyNames());

								String element = null;
								String line = null;
								String tool = null;
								// Indexes the most recent group in the groups Vector. It starts at
								// -1 so that the first GROUP_ key brings it to 0.
								int count = -1;
								final String GROUPSTRING = "GROUP_";
								final String TSTATESTRING = "TOOLBAR_STATE_";

								Vector<SelectSet> groups = new Vector<SelectSet>();

								// Cleared before reading so that toolbar entries absent from this
								// file do not survive from earlier state. If setToolbarState was
								// given an outside table, that table is what gets cleared.
								toolsHash.clear();

								try {

									while (en.hasMoreElements()) {
										element = en.nextElement();

										if (element.startsWith(GROUPSTRING)) {

											groups.add(new SelectSet(element));
											count++;

											line = properties.getProperty(element);
											// Commas and spaces both separate tokens. A value like
											// "POLY_LINE,POLY_DASHED" yields two tools, and empty
											// tokens are skipped.
											StringTokenizer tok = new StringTokenizer(line, ", ");

											// While we have tokens
											while(tok.hasMoreTokens()) {
												// Get the actual tool name
												tool = tok.nextToken();

												Tool newTool = null;

												// Build the pen from the saved colour, width and type
												Pen myPen = new Pen(new Color(stringToInt(properties.getProperty(tool+"_COLOUR"))),
														stringToFloat(properties.getProperty(tool+"_WIDTH")),
														stringToInt(properties.getProperty(tool+"_TYPE")));

												// A missing _CLASS entry makes Class.forName(null)
												// throw NullPointerException, which also escapes
												// this method. Only an unknown class name is handled
												// below.
												newTool = new Tool(tool,
														myPen,
														Class.forName(properties.getProperty(tool+"_CLASS")));

												groups.elementAt(count).add(newTool);
											}
										} else if (element.startsWith(TSTATESTRING)) {
											try {
												// Strips the prefix, so
												// TOOLBAR_STATE_DRAWING_TOOLBAR becomes the key
												// DRAWING_TOOLBAR. Any value other than "true",
												// ignoring case, is stored as false.
												toolsHash.put(element.substring(TSTATESTRING.length()),
														Boolean.valueOf(properties.getProperty(element)));
											} catch (Exception f) {
											}
										}
									}

									// Copies the groups into an array in the order they were
									// found. With no GROUP_ keys the result is empty rather than
									// null.
									returnSet = new SelectSet[groups.size()];
									for (int i=0; i<returnSet.length; i++) {
										returnSet[i] = groups.elementAt(i);
									}
									return returnSet;
								} catch (ClassNotFoundException cnf) {
									// The tool variable still holds the token being processed, so
									// the message names the _CLASS entry that failed.
									System.err.println("Class not found: "+properties.getProperty(tool+"_CLASS")+", running by default tool settings"); 
									cnf.printStackTrace();
									// Couldn't load custom tool information - so use defaults
									returnSet = useDefaults();
								}
								return returnSet;
							}

							/**
							 * Writes every setting under the same keys loadAppState reads, plus
							 * the Version entry. gridColour, spotColour and defaultPen must be
							 * non-null, as must the password and each recent file and word entry,
							 * because Hashtable.put rejects null values.
							 */
							public void saveAppState(SelectSet[] toolGroups, Properties properties) {
								// The location keys are skipped when no location is set. A later
								// loadAppState on these properties then fails on the missing
								// numbers and uses the defaults.
								if (annotationLocation!=null) {
									properties.put("annotationlocationx", String.valueOf(annotationLocation.x));
									properties.put("annotationlocationy", String.valueOf(annotationLocation.y));
								}
								properties.put("passwordfullscreen",String.valueOf(passwordFullscreen));
								properties.put("fullscreenpass",fullscreenPassword);
								properties.put("viewgrid",String.valueOf(viewGrid));
								properties.put("scaling",String.valueOf(scaling));
								properties.put("recordoptions",String.valueOf(recordOptionsShowing));
								properties.put("customtoolbar",String.valueOf(customToolbarShowing));
								// Keeps the welcome flag symmetric with loadAppState, which only
								// reads it when M$Windoze() is true.
								if(ResourceManager.getInstance().M$Windoze()) {
									properties.put("showwelcomescreen",String.valueOf(showWelcomeScreen));
								}

								properties.put("maxRecentFiles",String.valueOf(maxRecentFiles));	
								int actualFiles = 0;
								if(recentFilenames != null) {
									actualFiles = recentFilenames.length;
								}
								// Writes the count followed by one key per entry. Two recent files
								// produce actualRecentFiles=2, file0 and file1.
								properties.put("actualRecentFiles",String.valueOf(actualFiles));
								for(int i=0; i < actualFiles; i++) {
									properties.put("file"+i,recentFilenames[i]);
								}
								int actualWords = 0;
								if(wwWords != null) {
									actualWords = wwWords.length;
								}
								properties.put("actualWords",String.valueOf(actualWords));
								for(int i=0; i < actualWords; i++) {
									properties.put("word"+i,wwWords[i]);
								}

								properties.put("autosave",Integer.toString(autosave));
								properties.put("gridwidth",Double.toString(gridWidth));
								properties.put("gridheight",Double.toString(gridHeight));
								properties.put("gridunit",String.valueOf(gridUnit));
								properties.put("gridall",String.valueOf(isGridAll));
								properties.put("TwainDevice",String.valueOf(defaultTwainDeviceName));
								properties.put("Font",String.valueOf(fontName));
								// Written as a plain integer because loadAppState reads it with
								// Integer.parseInt.
								properties.put("FontSize",new Integer(fontSize).toString());
								properties.put("dockPosition",String.valueOf(dockPosition));
								properties.put("Version",new Integer(AppState.FILE_VERSION).toString());
								properties.put("PrintPageNumbers",new Boolean(isPrintPageNumbers()).toString());
								properties.put("PrintPageDate",new Boolean(isPrintDate()).toString());
								properties.put("PrintFilename",new Boolean(isPrintFilename()).toString());
								properties.put("PrintAllPages",new Boolean(isPrintAllPages()).toString());

								properties.put("gridcolour",new Integer(gridColour.getRGB()).toString());
								properties.put("spotcolour",new Integer(spotColour.getRGB()).toString());
								properties.put("spotAlpha",new Integer(spotAlpha).toString());
								properties.put("spotShape",new Integer(spotShape).toString());							
								properties.put("dualDown",new Boolean(isDualToolbarsDown()).toString());

								// Default pen
								properties.put("DEFAULT_PEN_COLOUR",new Integer(defaultPen.getColour().getRGB()).toString());
								properties.put("DEFAULT_PEN_WIDTH",new Float(defaultPen.getWidth()).toString());
								properties.put("DEFAULT_PEN_TYPE",new Integer(defaultPen.getType()).toString());

								properties.put("lineStyle",String.valueOf(lineStyle));
								properties.put("vkpath",String.valueOf(virtualKeyboardPath));
								properties.put("recordautodelay",String.valueOf(recordAutoDelay));
								// save page rendering format and position
								String[][] pf = Printer.getPageFormatToString();
								if(pf != null) {
									properties.put("pageFormat",String.valueOf(pf.length));
									for(int i=0; i < pf.length; i++) {
										properties.put(String.valueOf(pf[i][0]),String.valueOf(pf[i][1]));
									}
								} else {
									properties.put("pageFormat",String.valueOf(0));
								}
								// Keys get the TOOLBAR_STATE_ prefix that loadTools strips again
								// on reading.
								Enumeration<String> tEnum = toolsHash.keys();
								while (tEnum.hasMoreElements()) { 
									String key = tEnum.nextElement();
									properties.put("TOOLBAR_STATE_" + key, toolsHash.get(key).toString());
								}

								// For each group
								for(int gCount = 0; gCount < toolGroups.length; gCount++) {
									for (int tCount=0; tCount<toolGroups[gCount].size(); tCount++) {
										//Get all the tool properties
										Tool tool = (Tool)toolGroups[gCount].elementAt(tCount);

										if (tool!=null) {
											String toolName = tool.getName();

											properties.put(toolName+"_COLOUR",new Integer(tool.getPen().getColour().getRGB()).toString());

											properties.put(toolName+"_WIDTH",new Float(tool.getPen().getWidth()).toString());
											properties.put(toolName+"_TYPE",new Integer(tool.getPen().getType()).toString());

											// The handler class name stored here is what loadTools
											// passes to Class.forName, so it must be a fully
											// qualified class name.
											properties.put(toolName + "_CLASS",tool.getInputHandlerName());
										}
									}
									// Joins the tool names with commas, for example SELECT_MULTI,
									// SELECT_TOOL and MAGNIFY become
									// "SELECT_MULTI,SELECT_TOOL,MAGNIFY". The trailing comma is
									// avoided by checking hasMoreElements.
									String line = "";

									// Add to toolbar properties
									for (Enumeration<Object> en=toolGroups[gCount].elements(); en.hasMoreElements(); ) { 
										String toolName = ((Tool)en.nextElement()).getName();

										line = line+toolName;

										if (en.hasMoreElements()) line = line+",";
									}

									// The group's name is the key. loadTools only recognises it as
									// a group if that name starts with GROUP_, which every name in
									// groupNames does.
									properties.put(toolGroups[gCount].getName(),line);
								}
							}
							public void setAnnotationToolbarLocation(Point p) { annotationLocation = p; }
							public void setLineStyle(int pLineStyle) {lineStyle = pLineStyle; }
							/**
							 * Negative values become 0, matching the reset loadAppState applies to
							 * loaded values.
							 */
							public void setAutosave(int value) { autosave = (value < 0) ? 0 : value; }
							public void setCustomToolbarShowing(boolean showing) {
								customToolbarShowing = showing;
							}
							public void setDefaultPen(Pen pen) {
								// Stores a new Pen built from the argument rather than the
								// argument itself.
								defaultPen = new Pen(pen);
							}

							public void setDockPosition(String pDockPosition) {
								if(pDockPosition == null)
									pDockPosition = "East";
								dockPosition = pDockPosition;
							}
							public void setFont(String fontName) {
								this.fontName = fontName;
							}
							/**
							 * Negative sizes become 0, while loadAppState raises anything under 6
							 * to 6.
							 */
							public void setFontSize(int size) { fontSize = (size < 0) ? 0 : size; }
							public void setFullscreenPassword(String pw) {
								fullscreenPassword = pw;
							}
							public void setGridAll(boolean ga) {
								isGridAll = ga;
							}
							public void setGridColour(Color col) {
								gridColour = col;
							}
							public void setGridHeight(double height) {
								gridHeight = height; 
							}
							public void setGridUnit(String unit) {
								gridUnit = unit;
							}
							public void setGridWidth(double width) {
								gridWidth = width; 
							}
							public void setMaxRecentFiles(int num) {
								maxRecentFiles = num;
							}
							public void setPasswordFullscreen(boolean flag) {
								passwordFullscreen = flag;
							}
							public void setPrintAllPages(boolean flag) {
								printAllPages = flag;
							}
							public void setPrintDate(boolean flag) {
								printPageDate = flag;
							}
							public void setPrintFilename(boolean flag) {
								printFilename = flag;
							}
							public void setPrintPageNumbers(boolean flag) {
								printPageNumber = flag;
							}
							/**
							 * Keeps the caller's array reference, so later changes to that array
							 * show up in getRecentFilenames and in saveAppState.
							 */
							public void setRecentFilenames(String[] files) {
								recentFilenames = files;
							}
							public void setRecordAutoDelay(int secs) {
								recordAutoDelay = secs;

							}
							public void setRecordOptionsShowing(boolean showing) {
								recordOptionsShowing = showing;
							}
							public void setScaling(boolean enabled) {
								scaling = enabled;
							}
							public void setShowWelcomeScreen(boolean showWelcomeScreen) {
								this.showWelcomeScreen = showWelcomeScreen;
							}

							public void setSpotAlpha(int alpha) {
								spotAlpha = alpha;
							}

							public void setSpotColour(Color col) {
								spotColour = col;
							} 

							public void setSpotShape(int shape) {
								spotShape = shape;
							}
							/**
							 * Replaces the table reference. The next loadTools will clear and
							 * refill this same object.
							 */
							public void setToolbarState(Hashtable<String,Boolean> toolsHash) {
								this.toolsHash = toolsHash;
							}
							public void setTwainDevice(String deviceName) { defaultTwainDeviceName = deviceName; }

							public void setViewGrid(boolean flag) {
								viewGrid = flag;
							}
							public void setVirtualKeyboardPath(String newPath) {
								virtualKeyboardPath = newPath;
							}
							/**
							 * Every element should be a String, because getWordWalletWords casts
							 * each one.
							 */
							public void setWordWalletWords(Object[] words) {
								wwWords = words;
							}
							/**
							 * Returns true only for "true" in any letter case. null and anything
							 * else give false, so missing flags load as false without an
							 * exception.
							 */
							private boolean stringToBoolean(String text) {
								return Boolean.valueOf(text).booleanValue();
							}
							private double stringToDouble(String text) {
								return Double.valueOf(text).doubleValue();
							}
							private float stringToFloat(String text) {
								return Float.valueOf(text).floatValue();
							}
							/**
							 * Throws NumberFormatException for null or non-numeric text.
							 * loadAppState depends on this to fall back to the defaults when a key
							 * is missing.
							 */
							private int stringToInt(String text) {
								return Integer.valueOf(text).intValue();
							}
							/**
							 * Resets the persistent settings to fixed defaults and builds the tool
							 * groups from defaultValues and groupNames. spotAlpha,
							 * recordAutoDelay, wwWords and dualToolbarsDown are left as they are.
							 * It needs ResourceManager and DrawDomain to be ready, because it
							 * reads from both.
							 */
							private SelectSet[] useDefaults() {
								System.out.println("AppState::useDefaults");
								scaling = true;
								showWelcomeScreen = true;
								viewGrid = false;
								maxRecentFiles = 4;
								recentFilenames = null;
								autosave = 0;
								gridColour = Color.blue;
								spotColour = new Color(0,0,0,240);
								gridWidth = 100;
								gridHeight = 100;
								gridUnit = ResourceManager.getInstance().getString("pixels");
								lineStyle = (DrawDomain.getInstance().getToolshandler().getLineStyle());
								annotationLocation = new Point(20,20);
								fullscreenPassword = "";
								passwordFullscreen = false;
								defaultTwainDeviceName = "";
								recordOptionsShowing = true;
								customToolbarShowing = true;
								// Chinese, Japanese and Korean default locales get SimSun, so that
								// their characters can be shown. Every other language gets
								// SansSerif.
								if(Locale.getDefault().getLanguage().equals ( (new Locale("zh", "","")).getLanguage()) || Locale.getDefault().getLanguage().equals ( (new Locale("ja", "","")).getLanguage()) || Locale.getDefault().getLanguage().equals ( (new Locale("ko", "","")).getLanguage())) {
									fontName = "SimSun";
								}
								else {
									fontName = "SansSerif";
								}
								fontSize = 10;
								dockPosition = "East";
								setPrintPageNumbers(true);
								setPrintDate(true);
								setPrintFilename(true);
								setPrintAllPages(false);
								Printer.setPageFormat(null);
								// Only on Linux is a default virtual keyboard path filled in.
								// Elsewhere the field keeps its previous value.
								if(ResourceManager.getInstance().isLinux() == true)
									virtualKeyboardPath = "/opt/tbupddlx/xvkbd";

								toolsHash = new Hashtable<String,Boolean>();
								toolsHash.put("STANDARD_TOOLBAR", true);
								toolsHash.put("DRAWING_TOOLBAR", true);
								toolsHash.put("ACTIONBAR_TOOLBAR", true);

								// Parallel to defaultValues, one slot per row. A row whose handler
								// class cannot be loaded leaves its slot null, and the group
								// search below skips null slots.
								Tool[] tools = new Tool[defaultValues.length];

								String name;
								Color colour;	
								Float width;
								Integer type;
								String inputHandler;

								// For each defined value
								for (int toolCount = 0; toolCount<defaultValues.length; toolCount++) {
									try {
										// Parse the data in
										name = (String)defaultValues[toolCount][0];
										colour = (Color)defaultValues[toolCount][1];
										width = (Float)defaultValues[toolCount][2];
										type = (Integer)defaultValues[toolCount][3];
										inputHandler = (String)defaultValues[toolCount][4];
										// If there was a input handler, create the tool,
										// otherwise set only the other values
										if (inputHandler!=null) {
											// Null colour, width or type fall back to white, 0 and
											// 0. The WORD_SELECT row, for example, becomes a
											// translucent yellow pen of width 0 and type 9.
											tools[toolCount] = new Tool(name, new Pen((colour!=null) ? colour : Color.white,
													(width!=null) ? width.floatValue() : 0,
															(type!=null) ? type.intValue() : 0),
															Class.forName(inputHandler));
										} else {
											tools[toolCount] = new Tool(name, new Pen((colour!=null) ? colour : Color.white,
													(width!=null) ? width.floatValue() : 0,
															(type!=null) ? type.intValue() : 0),null);
										}
									}

									// Skip tools whose input handler class cannot be found
									catch (ClassNotFoundException cnf) {
										// The failed tool is only reported, so the remaining rows
										// are still built.
										System.out.println("Unable to find "+(String)(defaultValues[toolCount][4]));
									}
								}

								// One group per groupNames entry, in table order, each named by
								// the entry's single group-name string.
								SelectSet[] returnSet = new SelectSet[groupNames.length];
								// For each group
								for(int groupCount = 0; groupCount < groupNames.length; groupCount++) {
									// Add the group
									returnSet[groupCount] = new SelectSet(groupNames[groupCount][0][0]);

									// Add the tools as specified by the group
									for(int toolCount = 0; toolCount < groupNames[groupCount][1].length; toolCount++) {
										String toolName = groupNames[groupCount][1][toolCount];

										// Search for the tool from defaults
										int toolSearch = 0;
										// A linear search takes the first tool with a matching
										// name. A listed name with no row in defaultValues, such
										// as PEN_STYLE8, is skipped without notice, leaving
										// GROUP_CREATIVEPOLY with 10 of its 11 listed tools.
										boolean found = false;
										// While there are still tools left and we haven't found the tool
										while((toolSearch < tools.length) && (found == false)) {
											// If this tool isn't null and the name's the same, add the tool
											if ((tools[toolSearch] != null) && (tools[toolSearch].getName().equals(toolName))) {
												returnSet[groupCount].add(tools[toolSearch]);
												found = true;
											}
											toolSearch++;

										}
									}
								}

								// remove virtual keyboard if not supported
								if (!(ResourceManager.getInstance().virtualKeyboardSupported())) {

									for (int i=0; i<returnSet.length; i++) {
										if (returnSet[i].getName().equals("GROUP_TEXT")) {

											try {
												// GROUP_TEXT lists TEXT_FONT then TEXT_VIRTKEY, so
												// index 1 is the virtual keyboard tool only when
												// TEXT_FONT was built. If the group has fewer than
												// two tools, the exception is caught and only a
												// message is printed.
												returnSet[i].removeElementAt(1);
											} catch (Exception g) {
												System.out.println("trying to remove virtKb");
											}
											break;
										}
									}
								}
								return returnSet;
							}
							/**
							 * Returns whether the dual toolbars are placed down.
							 */
							public boolean isDualToolbarsDown() {
								return dualToolbarsDown;
							}
							/**
							 * Sets whether the dual toolbars are placed down.
							 */
							public void setDualToolbarsDown(boolean dualToolbarsDown) {
								this.dualToolbarsDown = dualToolbarsDown;
							}

							/**
							 * Starts true. It is read from the dualDown key and saved through
							 * isDualToolbarsDown, and useDefaults leaves it unchanged.
							 */
							private boolean dualToolbarsDown = true;
}
