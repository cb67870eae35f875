/*
 * Holds the drawing application's shared model as one lazily created instance: the workbook of
 * pages, the page renderer, the primary and secondary tools handlers, and the toolbar, grid,
 * print, spotlight, dock and fullscreen settings. Page operations go to the WorkBook first and
 * then usually call refreshRenderer, which puts the current page into the renderer, renders it and
 * fires "pageUpdate" through the tools handler. loadSettings and saveSettings move these settings
 * between a properties file, AppState, UIState and other managers. The constructor builds the
 * workbook, renderer and tools handler before anything else runs. Calls that forward to the
 * controller do nothing until attachController has been called.
 */
package com.cyderia.draw;

import com.cyderia.draw.TUIO.TuioClient;
import com.cyderia.draw.appcontrol.CustomToolbarController;
import com.cyderia.draw.input.EmbedControlInputHandler;
import com.cyderia.draw.input.InputHandler;
import com.cyderia.draw.input.TextInputHandler;
import com.cyderia.draw.toolbars.AnnotDlg;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents the application's model. The model is updated in
 * response to changes by the controller or other external factors.
 */
public final class DrawDomain extends Observable {
	/**
	 * Toolbar names used as keys in toolbarHash. getToolbarStateFlag reads a name with no entry as
	 * true, so a toolbar with no stored flag counts as visible and not shrunk.
	 */
	public final static String ANNOTATION_TOOLBAR = "ANNOTATION_TOOLBAR";

	public final static String DRAWING_TOOLBAR = "DRAWING_TOOLBAR";

	public final static String FULLSCREEN_TOOLBAR = "FULLSCREEN_TOOLBAR";

	public final static String STANDARD_TOOLBAR = "STANDARD_TOOLBAR";

	public final static String ACTIONBAR_TOOLBAR = "ACTIONBAR_TOOLBAR";

	/** Standard size page */
	public static String STANDARD_PAGESIZE = "STANDARD_PAGESIZE";

	/** Options for pagesize */
	public static String CUSTOM_PAGESIZE = "CUSTOM_PAGESIZE";
	/**
	 * Page size values chosen by setPageSize() from the screen's reduced aspect ratio. Any ratio
	 * with no matching value becomes CUSTOM_PAGESIZE followed by "_" and the ratio.
	 */
	public final static String WIDESCREEN_PAGESIZE_16_10 = "WIDESCREEN_PAGESIZE_16_10";
	public final static String WIDESCREEN_PAGESIZE_16_9 = "WIDESCREEN_PAGESIZE_16_9";

	/**
	 * The one shared instance, created on the first getInstance call and never replaced after
	 * that.
	 */
	private static DrawDomain instance = null;

	/**
	 * Every call locks on the class object, so only one thread can build the instance. The first
	 * call also runs the constructor's setup, which builds the workbook, renderer and tools
	 * handler and creates the TuioClient.
	 */
	public static DrawDomain getInstance() {
		synchronized (DrawDomain.class) {
			if (instance == null) {
				synchronized (DrawDomain.class) {
					final DrawDomain singleton = new DrawDomain();
					instance = singleton;
				}
			}
		}
		return instance;
	}

	/**
	 * Set by setApplicationRunning and cleared by reset. getApplicationRunning returns it.
	 */
	private boolean allReadyRunning = false;
	private boolean annotating = false;
	private AnnotDlg annotDlg = null;
	private Point annotDlgLocation = null;
	private AppState appState;

	/**
	 * Autosave interval in minutes. setAutosave changes negative values to 0.
	 */
	private int autosaveMins = 0;
	private Color backgroundColForAllPages = Color.WHITE;
	private PixelImage backgroundImgForAllPages = null;
	/**
	 * Set together with backgroundPosture by setBackgroundPosture. It stays null until that method
	 * is first called.
	 */
	private Point backgroundPosition;
	private String backgroundPosture = "stretched-to-fill";
	private boolean backgroundToAllPages = false;
	private boolean blockingIO = false;
	private boolean blockingCyderia = false;
	public BufferedImage buffBackgroundImgForAllPages;

	private String currentFile; // file name of current workbook
	/**
	 * Index into the local GraphicsEnvironment's screen devices. setCurrentGraphicsDevice updates
	 * it together with graphicsXoff, graphicsYoff and curentGraphicsDim.
	 */
	private int currentGraphicsDevice = 0;
	/**
	 * Default toolkit screen size until setCurrentGraphicsDevice picks a device and replaces it
	 * with that device's bounds.
	 */
	private Dimension curentGraphicsDim = Toolkit.getDefaultToolkit().getScreenSize();
	private boolean customToolbarShowing = true;
	private String defaultFileName;
	private boolean displayingAnnotationDialog = false;
	private String dockPosition;
	private boolean dualToolbarsGoingDown = true;
	private boolean fullscreen = false;
	private String fullscreenPassword = "";

	/**
	 * Origin of the selected screen in desktop coordinates. The annotation dialog location is
	 * stored relative to this origin and turned back into an absolute point on read.
	 */
	private int graphicsXoff = 0;
	private int graphicsYoff = 0;
	private Color gridColour = Color.blue;
	private double gridHeight = 10.0D;
	/**
	 * Holds a localized string from ResourceManager. drawGrid compares it with the localized "cm"
	 * and "inches" strings and treats any other value as pixels.
	 */
	private String gridUnit = ResourceManager.getInstance().getString("pixels");
	private double gridWidth = 10.0D;
	private boolean isBigT = false;
	private boolean isColorComboInstanceFromColourChooser = false;
	private boolean isDisplayingTutorial;
	private boolean isEditingPoints = false;
	private boolean isGridAll;
	private boolean isMoved = false;
	private boolean isMovingObject = false;
	private boolean isPageResized = false;
	private boolean isShowingDrawPopUp = false;
	private boolean isUpdatingDraw = false;
	private boolean keepRunning = false;
	/**
	 * Upper bound on the length of recentFiles. setCurrentFileName trims the list to this size.
	 */
	private int maxFilenames = 4;
	/**
	 * Count of menus currently open. menuActivated(boolean) adds or subtracts one, and reset and
	 * setShowingDualToolbars set it back to 0.
	 */
	private int menuActive = 0;
	private CyderiaController myController;
	private MTController myMTController;
	private boolean openedOldtmbFile;
	private Page pageRenderer;
	/**
	 * Starting value only. loadSettings ends with setPageSize(), which sets this from the screen's
	 * aspect ratio.
	 */
	private String pageSize = WIDESCREEN_PAGESIZE_16_10;
	private PageSorter pageSorter;
	private boolean passwordFullscreen;
	private Point pastePoint = new Point(1, 1);
	private boolean printAllPages = false;
	private boolean printFilename = true;
	private boolean printPageDate = true;
	private boolean printPageNumber = true;
	/**
	 * Recent file names, most recent first. loadSettings replaces this vector with the one
	 * AppState returns.
	 */
	private Vector<String> recentFiles;
	private boolean recordOptionsShowing;
	private PixelImage screenCapturedImage = null;
	private boolean showingDualToolbars;
	private boolean showingFontchooser = false;
	private boolean showingScreenBlind;
	private boolean showWelcomeScreen;
	private int spotAlpha = 240;

	private Color spotColour = Color.black;
	private int spotlightShape = 0;
	private boolean stillEditingFreeForm = false;
	private boolean supportTBDFiles;
	/**
	 * Toolbar visibility flags keyed by the toolbar constants. getToolbarState hands out this same
	 * table, and loadSettings replaces it with AppState's table.
	 */
	private Hashtable<String, Boolean> toolbarHash;
	/**
	 * Kept at 1 or more by setToolbarPercentageSize.
	 */
	private int toolbarPercentageSize = 100;
	private ToolsHandler toolsHandler;
	/**
	 * Null until getSecondaryToolsHandler first builds it from the primary handler's settings.
	 */
	private ToolsHandler secondaryToolsHandler;
	protected TuioClient tuioClient = null;
	private String tutorialDockPosition = "West";
	private String twainDevice;
	private UIState uiState;
	private String virtualKeyboardPath;
	private WorkBook workBook;
	private float primaryZValue = 0.5F;
	private float secondaryZValue = 0.5F;

	/** Creates new form DrawDomain */
	private DrawDomain() {
		annotating = false;
		appState = null;
		printPageNumber = true;
		printPageDate = true;
		printAllPages = false;
		annotDlgLocation = null;
		isGridAll = false;
		supportTBDFiles = false;
		blockingIO = false;
		blockingCyderia = false;
		myController = null;
		myMTController = null;
		dualToolbarsGoingDown = true;
		dockPosition = "East";
		passwordFullscreen = false;
		isDisplayingTutorial = false;
		stillEditingFreeForm = false;
		toolbarHash = new Hashtable<String, Boolean>();
		customToolbarShowing = true;
		openedOldtmbFile = false;
		showWelcomeScreen = false;
		recordOptionsShowing = false;
		menuActive = 0;
		// Must run before anything touches workBook, pageRenderer or toolsHandler, since most
		// methods read them without a null check.
		initComponents();
		// Only created here. loadSettings connects it, and reset disconnects it.
		tuioClient = new TuioClient(); // initialise TUIO client
	}

	public boolean annotating() {
		return annotating;
	}

	public void annotating(boolean b) {
		annotating = b;
	}

	/**
	 * Passes the focus change to the controller. Without an attached controller it does nothing.
	 */
	public void appDoesHaveFocus() {
		if (myController != null) {
			myController.setAppDoesHaveFocus();
		}
	}

	public void appDoesNotHaveFocus() {
		if (myController != null) {
			myController.setAppDoesNotHaveFocus();
		}
	}

	/**
	 * Adds a page after the given one. If isGridAll is set, the page the workbook reports as
	 * current afterwards gets its grid turned on. The renderer then shows that page, and in
	 * whiteboard mode the eraser pen is selected.
	 */
	public void appendNewPage(final PageData appendAfterThisPage) throws Exception {
		workBook.appendNewPage(appendAfterThisPage);
		if (isGridAll) {
			workBook.currentPage().setViewGrid(true);
		}
		refreshRenderer();
		if (inWhiteBoardMode()) {
			toolsHandler.selectEraserPen();
		}
	}

	/**
	 * Like appendNewPage but without refreshing the renderer or changing the pen. It returns the
	 * new current page so the caller can fill it with the captured image first.
	 */
	public PageData appendScreenCapture(final PageData appendAfterThisPage) throws Exception {
		workBook.appendNewPage(appendAfterThisPage);
		if (isGridAll) {
			workBook.currentPage().setViewGrid(true);
		}
		return getCurrentPage();
	}

	public void attachController(final CyderiaController controller) {
		myController = controller;
	}

	public void attachViewToController(final ViewContainerIF view) {
		if (myController != null) {
			myController.attachView(view);
		}
	}

	public void blockCyderia(final boolean block) {
		blockingCyderia = block;
	}

	/**
	 * Unregisters and resets the controller if there is one, and drops the multi-touch controller
	 * reference. The controller reference itself is kept.
	 */
	public void cleanUp() {
		if (myController != null) {
			myController.deRegisterWithCyderia();
			myController.reset();
		}
		if (myMTController != null) {
			myMTController = null;
		}
	}

	/**
	 * Cleans up only the primary input handler. A secondary handler is left alone.
	 */
	public void cleanupInputHandler() {
		final InputHandler inHandler = pageRenderer.getPrimaryInputHandler();
		if (inHandler != null) {
			inHandler.cleanUp();
		}

	}

	public void clearCurrentPage() {
		workBook.clearCurrentPage();
		refreshRenderer();
	}

	/**
	 * Calls the two-argument appendNewPage with the current page in both places to produce the
	 * copy. An exception is printed and then rethrown, and the renderer is refreshed only on
	 * success.
	 */
	public void copyCurrentPage() throws Exception {
		try {
			workBook.appendNewPage(workBook.currentPage(), workBook.currentPage());
			refreshRenderer();
		} catch (final Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void deleteCurrentPage() {
		workBook.deletePage(workBook.currentPage());
		refreshRenderer();
	}

	public void deletePage(final PageData page) {
		workBook.deletePage(page);
		refreshRenderer();
	}

	public void disableFileIOSupport() {
		ResourceManager.getInstance().getMainForm().disableOpenSave();
	}

	public void disableFullScreen() {
		if (myController != null) {
			myController.disableFullScreen();
		}
		fullscreen = false;
	}

	public boolean displayingAnnotDlg() {
		return displayingAnnotationDialog;
	}

	public void displayingAnnotDlg(final boolean b) {
		displayingAnnotationDialog = b;
		if (myController != null) {
			myController.showingAnnotationToolbar(b);
		}
	}

	/**
	 * Converts the grid cell size to pixels at the screen resolution before drawing. Example at 96
	 * dpi: a 1 cm cell becomes 96 / 2.54, about 37.8 px, and a 0.5 inch cell becomes 48 px. Pixel
	 * sizes pass through unchanged. A null unit is reset to pixels, and this call draws with the
	 * raw sizes.
	 */
	public void drawGrid(final BufferedImage image) {
		double w, h;
		w = getGridWidth();
		h = getGridHeight();

		final double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		final double centi = 2.54D;

		if (getGridUnit() != null) {
			if (getGridUnit().equals(ResourceManager.getInstance().getString("cm"))) {
				w = w * dpi / centi;
				h = h * dpi / centi;
			} else if (getGridUnit().equals(ResourceManager.getInstance().getString("inches"))) {
				w *= dpi;
				h *= dpi;
			}

		} else {
			setGridUnit(ResourceManager.getInstance().getString("pixels"));
		}

		PageRenderer.drawGrid(image, getGridColour(), w, h);
	}

	/**
	 * Unlike newWorkBook, this builds the new WorkBook with false, keeps the image cache and does
	 * not refresh the renderer. It needs a non-null workBook.
	 */
	public void emptyWorkBook() {
		workBook.removeAllPages();
		currentFile = null;
		workBook = null;
		workBook = new WorkBook(false);
	}

	public void enableFullScreen() {
		if (myController != null) {
			myController.enableFullScreen();
		}
		fullscreen = true;
	}

	/**
	 * When the instance is finalized, asks the JVM to delete the autosave file named by
	 * defaultFileName when it exits.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		final File deleteFile = new File(getDefaultFileName());
		deleteFile.deleteOnExit();
	}

	public boolean getActionbarVisible() {
		return getToolbarStateFlag(ACTIONBAR_TOOLBAR);
	}

	public PixelImage getAnnotateBackground() {
		return screenCapturedImage;
	}

	/**
	 * Returns a new Point: the stored relative location plus the current device offset, so callers
	 * can change it without touching the stored value. Example: stored (100, 50) on a screen at x
	 * = 1920 gives (2020, 50). A location must have been set or loaded first, since the copy is
	 * built from annotDlgLocation.
	 */
	public Point getAnnotationDialogLocation() {
		final Point p = new Point(annotDlgLocation);
		p.x = p.x + graphicsXoff;
		p.y = p.y + graphicsYoff;
		return p;
	}

	public AnnotDlg getAnnotDlg() {
		return annotDlg;
	}

	public int getAppHeight() {
		return getUiState().getHeight();
	}

	public boolean getApplicationRunning() {
		return allReadyRunning;
	}

	public AppState getAppState() {
		return appState;
	}

	public int getAppWidth() {
		return getUiState().getWidth();
	}

	public int getAppXPos() {
		return getUiState().getXPos();
	}

	public int getAppYPos() {
		return getUiState().getYPos();
	}

	public int getAutosave() {
		return autosaveMins;
	}

	public Color getBackgroundColForAllPages() {
		return backgroundColForAllPages;
	}

	public PixelImage getBackgroundImgForAllPages() {
		return backgroundImgForAllPages;
	}

	public Point getBackgroundPosition() {
		return backgroundPosition;
	}

	public String getBackgroundPosture() {
		return backgroundPosture;
	}

	public boolean getBlockingIO() {
		return blockingIO;
	}

	public BufferedImage getBuffBackgroundImgForAllPages() {
		return buffBackgroundImgForAllPages;
	}

	public CyderiaController getController() {
		return myController;
	}

	public String getCurrentFileName() {
		return currentFile;
	}

	/**
	 * Creates a default WorkBook if none exists, so this never reads from a null workbook.
	 */
	public PageData getCurrentPage() {
		if (workBook == null) {
			workBook = new WorkBook();
		}
		return workBook.currentPage();
	}

	public int getCurrentPageIndex() {
		return workBook.getCurrentPageNumber();
	}

	public int getCurrentPageNumber() {
		return workBook.getCurrentPageNumber();
	}

	public String getDefaultFileName() {
		return defaultFileName;
	}

	public String getDockPosition() {
		return dockPosition;
	}

	public boolean getDualToolbarVisible() {
		return showingDualToolbars;
	}

	public String getFullscreenPassword() {
		return fullscreenPassword;
	}

	/**
	 * Euclid's algorithm. Example: (1920, 1080) goes to (1080, 840), (840, 240), (240, 120), (120,
	 * 0), and returns 120.
	 */
	private int getGreatestCommonDivisor(final int width, final int height) {
		if (height == 0) {
			return width;
		} else {
			return getGreatestCommonDivisor(height, width % height);

		}
	}

	public boolean getGridAll() {
		return isGridAll;
	}

	public Color getGridColour() {
		return gridColour;
	}

	public double getGridHeight() {
		return gridHeight;
	}

	public String getGridUnit() {
		return gridUnit;
	}

	public double getGridWidth() {
		return gridWidth;
	}

	public boolean getIsBigT() {
		return isBigT;
	}

	public boolean getKeepRunning() {
		return keepRunning;
	}

	public int getMaxRecentFiles() {
		return maxFilenames;
	}

	/**
	 * Uses the controller's device name and falls back to "Unknown Device" when there is no
	 * controller or the name is null or empty.
	 */
	public String getMostRecentDevice() {
		String deviceName = null;
		if (myController != null) {
			deviceName = myController.getMostRecentDevice();
		}
		if (deviceName == null || deviceName.length() == 0) {
			deviceName = "Unknown Device";
		}
		return deviceName;
	}

	public PageData getPageAt(final int i) {
		return workBook.pageAt(i);
	}

	public int getPageIndex(final PageData p) {
		return workBook.getIndex(p);
	}

	public Page getPageRenderer() {
		return pageRenderer;
	}

	public String getPageSize() {
		return pageSize;
	}

	public PageSorter getPageSorter() {
		return pageSorter;
	}

	public boolean getPageSorterVisible() {
		return getUiState().getPageSorterVisible();
	}

	public Point getPastePoint() {
		return pastePoint;
	}

	public float getPrimaryZValue() {
		return primaryZValue;
	}

	public boolean getPrintAllPages() {
		return printAllPages;
	}

	public boolean getPrintDate() {
		return printPageDate;
	}

	public boolean getPrintFilename() {
		return printFilename;
	}

	public boolean getPrintPageNumbers() {
		return printPageNumber;
	}

	/**
	 * Builds the settings file path in the working directory. The overload below builds the same
	 * file name under a given folder.
	 */
	public String getPropsPath() {
		final String wholeFileName = System.getProperty("user.dir") + System.getProperty("file.separator") + "Cyderia" + "Props" + ".txt";
		return wholeFileName;
	}

	public String getPropsPath(final String prefPath) {
		final String wholeFileName = prefPath + System.getProperty("file.separator") + "Cyderia" + "Props" + ".txt";
		return wholeFileName;
	}

	public Vector<String> getRecentFilenames() {
		return recentFiles;
	}

	public float getSecondaryZValue() {
		return secondaryZValue;
	}

	/**
	 * Shrink is the inverse of the stored toolbar flag, so a toolbar with no entry reads as not
	 * shrunk.
	 */
	public boolean getShrinkAnnotationToolbar() {
		return !getToolbarStateFlag(ANNOTATION_TOOLBAR);
	}

	public boolean getShrinkFullScreenToolbar() {
		return !getToolbarStateFlag(FULLSCREEN_TOOLBAR);
	}

	public int getSpotAlpha() {
		return spotAlpha;
	}

	public Color getSpotColour() {
		return spotColour;
	}

	public int getSpotlightShape() {
		return spotlightShape;
	}

	public boolean getTBDSupport() {
		return supportTBDFiles;
	}

	/**
	 * When ResourceManager reports neither M$Windoze nor isMac, this uses a Temp/Draw folder under
	 * the user's home. Otherwise it uses java.io.tmpdir. The directory is created with any missing
	 * parents before the path is returned.
	 */
	public String getTempDirectory() {

		String tempDirectory = "";
		if (!ResourceManager.getInstance().M$Windoze() && !ResourceManager.getInstance().isMac()) {
			tempDirectory = System.getProperty("user.home") + System.getProperty("file.separator") + "Temp" + File.separator + "Draw";
		} else {

			final String property = "java.io.tmpdir";
			tempDirectory = System.getProperty(property);
		}
		final File dir = new File(tempDirectory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return tempDirectory;
	}

	public int getToolbarPercentageSize() {
		return toolbarPercentageSize;
	}

	/**
	 * Returns the live table, so changes the caller makes show up in later flag reads and in
	 * saveSettings.
	 */
	public Hashtable<String, Boolean> getToolbarState() {
		return toolbarHash;
	}

	public boolean getToolbarStateFlag(final String toolbarName) {
		final Object obj = toolbarHash.get(toolbarName);
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		return true;
	}

	public ToolsHandler getToolshandler() {
		return toolsHandler;
	}

	/**
	 * Built on first use from the primary handler: the same groups, a new Pen copied from its
	 * default pen, init(), and then a red pen colour. It is a snapshot, so later changes to the
	 * primary handler are not copied across.
	 */
	public ToolsHandler getSecondaryToolsHandler() {
		if (secondaryToolsHandler == null) {

			secondaryToolsHandler = new ToolsHandler(this, false);
			secondaryToolsHandler.setGroups(toolsHandler.getGroups());
			secondaryToolsHandler.setDefaultPen(new Pen(toolsHandler.getDefaultPen()));
			secondaryToolsHandler.init();
			secondaryToolsHandler.setPenColour(Color.red);
		}
		return secondaryToolsHandler;
	}

	public TuioClient getTuioClient() {
		return tuioClient;
	}

	/** @return Value of property tutorialDockPosition. */
	public String getTutorialDockPosition() {
		return tutorialDockPosition;
	}

	public String getTwainDevice() {
		return twainDevice;
	}

	public UIState getUiState() {
		return uiState;
	}

	/**
	 * Returns an empty string when no controller is attached.
	 */
	public String getUpddVersion() {
		if (myController != null) {
			return myController.getUPDDVersion();
		}
		return "";
	}

	public String getVirtualKeyboardPath() {
		return virtualKeyboardPath;
	}

	public WorkBook getWorkBook() {
		return workBook;
	}

	public void goToFirstPage() {
		workBook.goTofirstPage();
		refreshRenderer();
	}

	public void goToLastPage() {
		workBook.goTolastPage();
		refreshRenderer();
	}

	public void goToPage(final int index) {
		workBook.goToPage(index);
		refreshRenderer();
	}

	public boolean inFullScreen() {
		return fullscreen;
	}

	/**
	 * WorkBook comes first because the Page renderer is built from getCurrentPage. The tools
	 * handler starts with an empty group array until loadSettings supplies groups. setupFilename
	 * then builds the autosave file name.
	 */
	private void initComponents() {
		workBook = new WorkBook();
		setUiState(new UIState());
		appState = new AppState();

		pageRenderer = new Page(getCurrentPage());
		pageSorter = new PageSorter();
		toolsHandler = new ToolsHandler(this, true);
		toolsHandler.setGroups(new SelectSet[0]);
		recentFiles = new Vector<String>();
		setupFilename();
	}

	/**
	 * Throws a plain Exception, without adding a page, once the workbook holds MAX_NUMBER_OF_PAGES
	 * or more. With isGridAll set, the new current page copies its grid flag from the page it was
	 * inserted before.
	 */
	public void insertNewPage(final PageData insertBeforeThisPage) throws Exception {
		if (workBook.numberOfPages() >= WorkBook.MAX_NUMBER_OF_PAGES) {
			throw new Exception();
		}
		workBook.insertNewPage(insertBeforeThisPage);

		if (isGridAll) {
			workBook.currentPage().setViewGrid(insertBeforeThisPage.getViewGrid());
		}

		// redraw page
		refreshRenderer();
		if (inWhiteBoardMode()) {
			toolsHandler.selectEraserPen();
		}

	}

	/**
	 * False when no controller is attached.
	 */
	public boolean inWhiteBoardMode() {
		if (myController != null) {
			return myController.isWhiteBoardMode();
		}
		return false;
	}

	public boolean isBackgroundToAllPages() {
		return backgroundToAllPages;
	}

	public boolean isBlockingCyderia() {
		return blockingCyderia;
	}

	public boolean isColorComboInstanceFromColourChooser() {
		return isColorComboInstanceFromColourChooser;
	}

	public boolean isCustomToolbarShowing() {
		return customToolbarShowing;
	}

	public boolean isDisplayingTutorial() {
		return isDisplayingTutorial;
	}

	public boolean isEditingPoints() {
		return isEditingPoints;
	}

	public boolean isMoved() {
		return isMoved;
	}

	public boolean isMovingObject() {
		return isMovingObject;
	}

	public boolean isOpenedOldtmbFile() {
		return openedOldtmbFile;
	}

	public boolean isPageResized() {
		return isPageResized;
	}

	public boolean isRecordOptionsShowing() {
		return recordOptionsShowing;
	}

	public boolean isShowingDrawPopUp() {
		return isShowingDrawPopUp;
	}

	public boolean isShowingFontchooser() {
		return showingFontchooser;
	}

	public boolean isShowingScreenBlind() {
		return showingScreenBlind;
	}

	public boolean isShowWelcomeScreen() {
		return showWelcomeScreen;
	}

	public boolean isStillEditingFreeForm() {
		return stillEditingFreeForm;
	}

	public boolean isUpdatingDraw() {
		return isUpdatingDraw;
	}

	public void keepRunning() {
		keepRunning = true;
	}

	/**
	 * If the file cannot be opened or read, the error is printed and loading goes on with an empty
	 * Properties, so each loader below gets nothing from the file.
	 */
	public void loadSettings(final String prefPath) {
		FileInputStream fis = null;

		final Properties appProps = new Properties();
		try {
			fis = new FileInputStream(getPropsPath(prefPath));
			appProps.load(fis);
			fis.close();
		} catch (final IOException e) {
			prt("error opening props file " + e.toString());
		}

		getUiState().loadUIState(appProps);

		// loadAppState receives the properties before any appState getter below is read. The
		// groups it returns become the tools handler's groups before init runs.
		toolsHandler.setGroups(appState.loadAppState(appProps));

		// The welcome-screen setting is read only when ResourceManager reports M$Windoze, which
		// matches the condition in saveSettings.
		if (ResourceManager.getInstance().M$Windoze()) {
			setShowWelcomeScreen(appState.isShowWelcomeScreen());
		}
		setAutosave(appState.getAutosave());
		setTwainDevice(appState.getTwainDevice());
		ResourceManager.getInstance().getFontManager().setCurrentFont(appState.getFont());
		setDockPosition(appState.getDockPosition());
		ResourceManager.getInstance().getFontManager().setFontSize(appState.getFontSize());
		setPrintPageNumbers(appState.isPrintPageNumbers());
		setPrintDate(appState.isPrintDate());
		setPrintAllPages(appState.isPrintAllPages());
		setPrintFilename(appState.isPrintFilename());
		setToolbarState(appState.getToolbarState());
		setMaxRecentFiles(appState.getMaxRecentFiles());
		// Takes AppState's vector itself, so later changes to recent files go into that object.
		recentFiles = appState.getRecentFilenames();
		WordWallet.setWordList(appState.getWordWalletWords().toArray(new String[0]));
		isGridAll = appState.isGridAll();
		gridColour = appState.getGridColour();
		gridWidth = appState.getGridWidth();
		gridHeight = appState.getGridHeight();
		gridUnit = appState.getGridUnit();

		dualToolbarsGoingDown = appState.isDualToolbarsDown();
		toolsHandler.setLineStyle(appState.getLineStyle());
		annotDlgLocation = appState.getAnnotationToolbarLocation();
		virtualKeyboardPath = appState.getVirtualKeyboardPath();
		spotColour = appState.getSpotColour();
		spotAlpha = appState.getSpotAlpha();
		spotlightShape = appState.getSpotShape();
		passwordFullscreen = appState.isPasswordFullscreen();
		fullscreenPassword = appState.getFullscreenPassword();
		recordOptionsShowing = appState.isRecordOptionsShowing();
		customToolbarShowing = appState.isCustomToolbarShowing();
		if (!ResourceManager.getInstance().isMac()) {
			ResourceManager.getInstance().getApplicationControlManager().loadProperties(appProps);
		}
		CustomToolbarController.getInstance().loadProperties(appProps);
		// The TuioClient connects here unless ResourceManager.localChanged is set.
		if (!ResourceManager.getInstance().localChanged) {
			getTuioClient().connect();
		}
		// init runs before the default pen is set, so the pen from the saved settings is the one
		// that stays.
		toolsHandler.init();
		toolsHandler.setDefaultPen(new Pen(appState.getDefaultPen()));

		// Last step: sets the page size from the screen directly, without the resize notification
		// that setPageSize(String) sends.
		setPageSize();
	}

	/**
	 * True while at least one menu counts as open. A count pushed below zero by extra closes also
	 * reads as false.
	 */
	public boolean menuActivated() {
		if (menuActive > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Every call changes the open-menu count. Except on M$Windoze, the current page's flash
	 * content is swapped out while a menu opens and back in when one closes.
	 */
	public void menuActivated(final boolean flag) {
		if (flag) {
			menuActive++;
		} else {
			menuActive--;
		}
		if (!ResourceManager.getInstance().M$Windoze()) {
			getCurrentPage().swapOutFlash(flag);
		}
		// On Cyderia3, focus is handed back only once every menu is closed, and only if no text
		// or embedded-control input handler is active. The secondary handler is checked only while
		// dual toolbars are showing.
		if ((myController != null) && myController.isCyderia3()) {
			if (menuActive > 0) {
				myController.setAppDoesNotHaveFocus();
			} else {
				boolean setStencil = true;
				if (getDualToolbarVisible()) {
					if (getPageRenderer().getPrimaryInputHandler() instanceof TextInputHandler || getPageRenderer().getPrimaryInputHandler() instanceof EmbedControlInputHandler || getPageRenderer().getSecondaryInputHandler() instanceof TextInputHandler || getPageRenderer().getSecondaryInputHandler() instanceof EmbedControlInputHandler) {
						setStencil = false;
					}
				} else {
					if (getPageRenderer().getPrimaryInputHandler() instanceof TextInputHandler || getPageRenderer().getPrimaryInputHandler() instanceof EmbedControlInputHandler) {
						setStencil = false;
					}
				}

				if (setStencil) {
					System.out.println("setting stencil");
					myController.setAppDoesHaveFocus();
				}
			}
		} else {
			// On other setups, only the two eraser tools change the cursor: the default cursor
			// while a menu opens, and the eraser's own cursor again when one closes.
			if (toolsHandler.getCurrentTool().getName().equals("ERASER_LARGE") || toolsHandler.getCurrentTool().getName().equals("ERASER_SMALL")) {
				if (flag) {
					getPageRenderer().setCursor(Cursor.getDefaultCursor());
				} else {
					getPageRenderer().setCursor(toolsHandler.getCurrentTool().getCursor());
				}
			}
		}

	}

	/**
	 * Moves the page and fires "pageUpdate" without refreshRenderer, so the renderer keeps its
	 * current page data.
	 */
	public void movePageDown() {
		workBook.movePageDown();
		toolsHandler.firePropertyChange("pageUpdate");
	}

	public void movePageUp() {
		workBook.movePageUp();
		toolsHandler.firePropertyChange("pageUpdate");
	}

	/**
	 * When isGridAll is set and there are at least two pages, the new current page copies its grid
	 * flag from the page at index numberOfPages - 2.
	 */
	public void newPage() throws Exception {

		workBook.newPage();

		if ((workBook.numberOfPages() > 1) && isGridAll) {
			workBook.currentPage().setViewGrid(workBook.pageAt(workBook.numberOfPages() - 2).getViewGrid());
		}

		// redraw page
		refreshRenderer();
	}

	/**
	 * Unlike emptyWorkBook, this clears every image cache entry and refreshes the renderer so the
	 * empty workbook is shown.
	 */
	public void newWorkBook() {
		if (workBook != null) {
			workBook.removeAllPages();
		}
		ImageCacheManager.getInstance().deleteAllCacheElements();
		currentFile = null;
		workBook = null;
		workBook = new WorkBook();
		refreshRenderer();
	}

	public void nextPage() {
		workBook.nextPage();
		refreshRenderer();
	}

	public int numPages() {
		return workBook.numberOfPages();
	}

	/** @return Value of property passwordFullscreen. */
	public boolean passwordFullscreen() {
		return passwordFullscreen;
	}

	/** @param passwordFullscreen New value of property passwordFullscreen. */
	public void passwordFullscreen(final boolean passwordFullscreen) {
		this.passwordFullscreen = passwordFullscreen;
	}

	public void paste() {
		ResourceManager.getInstance().getMainForm().paste();
	}

	public void prevPage() {
		workBook.prevPage();

		refreshRenderer();
	}

	public void prt(final String text) {
		System.out.println(text);
	}

	public boolean queryChanges() {
		return workBook.pagesChanged();
	}

	/**
	 * Resets the primary input handler before the page data changes. It then hands the renderer
	 * the current page (creating a workbook if none exists), renders it, and fires "pageUpdate" so
	 * listeners on the tools handler update. The primary input handler must not be null.
	 */
	public void refreshRenderer() {

		pageRenderer.getPrimaryInputHandler().reset();
		pageRenderer.setPageData(getCurrentPage());
		pageRenderer.render();

		toolsHandler.firePropertyChange("pageUpdate");
	}

	/**
	 * Uses Vector.remove(Object), which removes the first entry equal to the given name.
	 */
	public void removeFilename(final String filename) {
		for (int i = 0; i < recentFiles.size(); i++) {
			if (recentFiles.elementAt(i).equals(filename)) {
				recentFiles.remove(filename);
			}
		}
	}

	/**
	 * Restores session defaults, but unlike the constructor it does not reset grid, dock-tutorial
	 * or toolbar-table values. It detaches the primary input handler from the TuioClient before
	 * disconnecting, then resets ResourceManager and clears the running flag. The renderer is not
	 * refreshed here.
	 */
	public void reset() {
		annotDlg = null;
		if (workBook != null) {
			workBook.removeAllPages();
		}
		workBook = new WorkBook();
		displayingAnnotationDialog = false;

		toolbarPercentageSize = 100;
		annotating = false;
		fullscreen = false;
		dockPosition = "East";
		blockingIO = false;
		annotDlgLocation = null;
		printPageNumber = true;
		printPageDate = true;
		printAllPages = false;
		blockingCyderia = false;
		menuActive = 0;
		if (tuioClient != null) {
			tuioClient.removeTuioListener(getPageRenderer().getPrimaryInputHandler());
			tuioClient.disconnect();
		}
		ResourceManager.getInstance().reset();
		allReadyRunning = false;

	}

	public void resetKeepRunning() {
		keepRunning = false;
	}

	/**
	 * Copies every setting into appState first, because saveAppState writes appState into
	 * appProps. Application control (skipped on Mac) and custom toolbar properties are then added,
	 * and the whole set is written to the props file.
	 */
	public void saveSettings(final String prefPath, final Point appLocation, final int appWidth, final int appHeight) {
		FileOutputStream fos = null;

		final Properties appProps = new Properties();
		getUiState().saveUIState(appProps, appLocation.x, appLocation.y, appWidth, appHeight, pageSorter.visible());

		appState.setTwainDevice(getTwainDevice());
		appState.setFont(ResourceManager.getInstance().getFontManager().getCurrentFontName());
		appState.setFontSize(ResourceManager.getInstance().getFontManager().getFontSize());
		if (ResourceManager.getInstance().M$Windoze()) {
			appState.setShowWelcomeScreen(showWelcomeScreen);
		}
		appState.setAutosave(getAutosave());
		appState.setDefaultPen(toolsHandler.getDefaultPen());
		appState.setPrintPageNumbers(getPrintPageNumbers());
		appState.setPrintDate(getPrintDate());
		appState.setPrintFilename(getPrintFilename());
		appState.setPrintAllPages(getPrintAllPages());
		// Saves the page sorter's last dock position, not the dockPosition field.
		appState.setDockPosition(pageSorter.getLastDockPosition());
		appState.setToolbarState(getToolbarState());
		appState.setMaxRecentFiles(maxFilenames);
		// Only a negative x is checked. A stored location such as (-300, 40) is replaced by (10,
		// 10), both in the field and in what is saved.
		if (annotDlgLocation != null) {
			if (annotDlgLocation.x < 0) {
				annotDlgLocation = new Point(10, 10);
			}
		}

		appState.setAnnotationToolbarLocation(annotDlgLocation);

		appState.setGridAll(isGridAll);

		appState.setGridColour(gridColour);
		appState.setGridWidth(gridWidth);
		appState.setGridHeight(gridHeight);
		appState.setGridUnit(gridUnit);
		appState.setLineStyle(toolsHandler.getLineStyle());
		appState.setPasswordFullscreen(passwordFullscreen);
		appState.setFullscreenPassword(fullscreenPassword);
		appState.setRecentFilenames(getRecentFilenames().toArray(new String[0]));
		appState.setWordWalletWords(WordWallet.getInstance().getStoredWords());
		appState.setVirtualKeyboardPath(virtualKeyboardPath);
		appState.setSpotColour(spotColour);
		appState.setSpotAlpha(spotAlpha);
		appState.setSpotShape(spotlightShape);
		appState.setRecordOptionsShowing(recordOptionsShowing);
		appState.setCustomToolbarShowing(customToolbarShowing);
		appState.setDualToolbarsDown(dualToolbarsGoingDown);

		appState.saveAppState(toolsHandler.getGroups(), appProps);

		if (!ResourceManager.getInstance().isMac()) {
			ResourceManager.getInstance().getApplicationControlManager().saveProperties(appProps);
		}

		CustomToolbarController.getInstance().saveProperties(appProps);
		// A write failure is only printed. The properties are cleared either way.
		try {
			fos = new FileOutputStream(getPropsPath(prefPath));
			appProps.store(fos, "Cyderia Properties");
			fos.flush();
			fos.close();
		} catch (final IOException e) {
			System.out.println("error creating user properties file");
		}
		appProps.clear();
	}

	public void setAnnotateBackground(final PixelImage image) {
		screenCapturedImage = image;
	}

	/**
	 * Keeps the caller's Point object and shifts it in place into coordinates relative to the
	 * current screen, so the caller's Point changes too. Example: (2020, 50) with a 1920 offset
	 * becomes (100, 50). A null location throws.
	 */
	public void setAnnotationDialogLocation(final Point location) {
		annotDlgLocation = location;
		annotDlgLocation.x = annotDlgLocation.x - graphicsXoff;
		annotDlgLocation.y = annotDlgLocation.y - graphicsYoff;

	}

	public void setAnnotDlg(final AnnotDlg dlg) {
		annotDlg = dlg;
	}

	public void setApplicationRunning() {
		allReadyRunning = true;
	}

	public void setAppState(final AppState appState) {
		this.appState = appState;
	}

	/**
	 * Example: -5 is stored as 0, and 15 as 15.
	 */
	public void setAutosave(final int mins) {
		autosaveMins = (mins < 0) ? 0 : mins;
	}

	public void setBackgroundColForAllPages(final Color backgroundColForAllPages) {
		this.backgroundColForAllPages = backgroundColForAllPages;
	}

	/**
	 * Setting the shared background image also switches on backgroundToAllPages.
	 */
	public void setBackgroundImgForAllPages(final PixelImage backgroundImgForAllPages) {
		this.backgroundImgForAllPages = backgroundImgForAllPages;
		setBackgroundToAllPages(true);
	}

	public void setBackgroundPosture(final String backgroundPosture, final Point position) {
		this.backgroundPosture = backgroundPosture;
		backgroundPosition = position;
	}

	public void setBackgroundToAllPages(final boolean backgroundToAllPages) {
		this.backgroundToAllPages = backgroundToAllPages;
	}

	public void setBigT() {
		isBigT = true;
	}

	/**
	 * Blocking IO also blocks Cyderia and tells the renderer that IO has started or finished.
	 */
	public void setBlockingIO(final boolean blocking) {
		blockingIO = blocking;
		blockCyderia(blocking);
		if (blocking) {
			pageRenderer.startingIO();
		} else {
			pageRenderer.finishedIO();
		}

	}

	public void setBuffBackgroundImgForAllPages(final BufferedImage buffBackgroundImgForAllPages) {
		this.buffBackgroundImgForAllPages = buffBackgroundImgForAllPages;
	}

	public void setChanges() {
		workBook.setChanged();
	}

	public void setColorComboInstanceFromColourChooser(final boolean isColorComboInstanceFromColourChooser) {
		this.isColorComboInstanceFromColourChooser = isColorComboInstanceFromColourChooser;
	}

	/**
	 * Names that do not end in tmb or tbd (compared in lower case) get ".tmb" appended. The name
	 * then moves to the front of recentFiles, and the list is cut to maxFilenames. Example:
	 * "notes" becomes "notes.tmb" at index 0. A null name clears currentFile and leaves the list
	 * as it is.
	 */
	public void setCurrentFileName(String filename) {

		if (filename != null) {
			final String file = filename.toLowerCase(Locale.getDefault());
			if (!(file.endsWith("tmb") || file.endsWith("tbd"))) {
				filename = filename + ".tmb";
			}
			if (recentFiles.contains(filename)) {
				recentFiles.remove(filename);
			}
			recentFiles.add(0, filename);
			// Keeps removing the entry at index maxFilenames. With a limit of 4 and 5 entries, the
			// oldest at index 4 goes. With a limit of 0, the list ends up empty.
			while (recentFiles.size() > maxFilenames) {
				recentFiles.remove(maxFilenames);
			}
		}
		currentFile = filename;
	}

	public void setCustomToolbarShowing(final boolean showing) {
		customToolbarShowing = showing;
	}

	public void setDisplayingTutorial(final boolean flag) {
		isDisplayingTutorial = flag;
	}

	/**
	 * The literal text "null" is ignored, and a real null throws. Only when ResourceManager
	 * reports M$Windoze does the tutorial dock move to the opposite side.
	 */
	public void setDockPosition(final String dockPos) {
		if (!dockPos.equals("null")) {
			dockPosition = dockPos;

			if (ResourceManager.getInstance().M$Windoze()) {
				if (dockPosition.equals("East")) {
					tutorialDockPosition = "West";
				} else {
					tutorialDockPosition = "East";
				}
			}
		}
	}

	public void setEditingPoints(final boolean isEditingPoints) {
		this.isEditingPoints = isEditingPoints;
	}

	public void setFullscreenPassword(final String password) {
		fullscreenPassword = password;
	}

	public void setGridAll(final boolean all) {
		isGridAll = all;
	}

	public void setGridColour(final Color colour) {
		gridColour = colour;
	}

	public void setGridHeight(final double h) {
		gridHeight = h;
	}

	public void setGridUnit(final String unit) {
		gridUnit = unit;
	}

	public void setGridWidth(final double w) {
		gridWidth = w;
	}

	public void setMainFormMinimised(final boolean flag) {
		if (myController != null) {
			myController.setMainFormMinimised(flag);
		}
	}

	public void setMaxRecentFiles(final int num) {
		maxFilenames = num;
	}

	public void setMoved(final boolean isMoved) {
		this.isMoved = isMoved;
	}

	public void setMovingObject(final boolean isMovingObject) {
		this.isMovingObject = isMovingObject;
	}

	public void setMTController(final MTController mt) {
		myMTController = mt;
	}

	public MTController getMTController() {
		return myMTController;
	}

	public void setOpenedOldtmbFile(final boolean openedOldtmbFile) {
		this.openedOldtmbFile = openedOldtmbFile;
	}

	public void setPageResized(final boolean isPageResized) {
		this.isPageResized = isPageResized;
	}

	/**
	 * Reduces the screen size by its greatest common divisor to name the ratio. Examples:
	 * 1920x1080 gives 16:9 and WIDESCREEN_PAGESIZE_16_9, 1024x768 gives 4:3 and STANDARD_PAGESIZE,
	 * and 1280x1024 gives 5:4 and "CUSTOM_PAGESIZE_5:4". The field is set directly, so no resize
	 * is triggered.
	 */
	public void setPageSize() {
		final java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		final int width = screen.width;
		final int height = screen.height;
		final int gcd = getGreatestCommonDivisor(width, height);
		final String ps = (width / gcd) + ":" + (height / gcd);
		if (ps.equals("16:10")) 
			pageSize = WIDESCREEN_PAGESIZE_16_10;
		else 
			if (ps.equals("16:9")) 
				pageSize = WIDESCREEN_PAGESIZE_16_9;
			else 
				if (ps.equals("4:3")) 
					pageSize = STANDARD_PAGESIZE;
				else 
					pageSize = CUSTOM_PAGESIZE+"_"+ps;
		System.out.println("width = "+width+" height = "+height+" GCD = "+gcd+" ps = "+ps+" pagesize = "+pageSize);
	}

	/**
	 * Unlike setPageSize(), this marks the page as resized and has the main form resize and
	 * revalidate its content pane.
	 */
	public void setPageSize(final String pageSize) {

		this.pageSize = pageSize;
		setPageResized(true);
		ResourceManager.getInstance().getMainForm().resized();
		ResourceManager.getInstance().getMainForm().getContentPane().validate();
	}

	public void setPastePoint(final Point pastePoint) {
		this.pastePoint = pastePoint;
	}

	public void setPrimaryZValue(final float z) {
		primaryZValue = z;
	}

	public void setPrintAllPages(final boolean flag) {
		printAllPages = flag;
	}

	public void setPrintDate(final boolean flag) {
		printPageDate = flag;
	}

	public void setPrintFilename(final boolean flag) {
		printFilename = flag;
	}

	public void setPrintPageNumbers(final boolean flag) {
		printPageNumber = flag;
	}

	public void setRecordOptionsShowing(final boolean showing) {
		recordOptionsShowing = showing;
	}

	public void setSecondaryZValue(final float z) {
		secondaryZValue = z;
	}

	public void setShowingDrawPopUp(final boolean isShowingDrawPopUp) {
		this.isShowingDrawPopUp = isShowingDrawPopUp;
	}

	/**
	 * Setting the dual toolbar state also resets the open-menu count to zero.
	 */
	public void setShowingDualToolbars(final boolean flag) {
		menuActive = 0;
		showingDualToolbars = flag;
	}

	public void setShowingFontchooser(final boolean flag) {
		showingFontchooser = flag;
	}

	public void setShowWelcomeScreen(final boolean show) {
		showWelcomeScreen = show;
	}

	public void setShrinkAnnotationToolbar(final boolean b) {
		setToolbarStateFlag(ANNOTATION_TOOLBAR, !b);
	}

	public void setShrinkFullScreenToolbar(final boolean b) {
		setToolbarStateFlag(FULLSCREEN_TOOLBAR, !b);
	}

	public void setSpotAlpha(final int alpha) {
		spotAlpha = alpha;
	}

	public void setSpotColour(final Color spotColour) {
		this.spotColour = spotColour;
	}

	public void setSpotlightShape(final int shape) {
		spotlightShape = shape;
	}

	public void setStillEditingFreeForm(final boolean stillEditingFreeForm) {
		this.stillEditingFreeForm = stillEditingFreeForm;
	}

	public void setTBDSupport(final boolean tbdSupport) {
		supportTBDFiles = tbdSupport;
	}

	/**
	 * Zero or negative values are stored as 1.
	 */
	public void setToolbarPercentageSize(final int value) {
		toolbarPercentageSize = value > 0 ? value : 1;
	}

	private void setToolbarState(final Hashtable<String, Boolean> toolbarState) {
		toolbarHash = toolbarState;
	}

	public void setToolbarStateFlag(final String toolbarName, final boolean enabled) {
		toolbarHash.put(toolbarName, new Boolean(enabled));
	}

	/** @param tutorialDock New value of property tutorialDockPosition. */
	public void setTutorialDockPosition(final String tutorialDock) {
		tutorialDockPosition = tutorialDock;
		if (tutorialDockPosition.equals("West")) {
			dockPosition = "East";
		} else {
			dockPosition = "West";
		}

	}

	public void setTwainDevice(final String d) {
		twainDevice = d;
	}

	public void setUiState(final UIState uiState) {
		this.uiState = uiState;
	}

	public void setUpdatingDraw(final boolean isUpdatingDraw) {
		this.isUpdatingDraw = isUpdatingDraw;
	}

	/**
	 * Builds an autosave path in user.dir, or in user.home if user.dir is unset, of the form
	 * draw.autosave.<current millis>.tmb. finalize uses this path for its deletion request.
	 */
	void setupFilename() {
		if (System.getProperty("user.dir") != null) {
			defaultFileName = System.getProperty("user.dir");
		} else {
			defaultFileName = System.getProperty("user.home");
		}
		defaultFileName = defaultFileName + System.getProperty("file.separator");
		defaultFileName = defaultFileName + "draw.autosave.";
		defaultFileName = defaultFileName + System.currentTimeMillis();
		defaultFileName = defaultFileName + ".tmb";
	}

	public void setVirtualKeyboardPath(final String newPath) {
		virtualKeyboardPath = newPath;
	}

	/**
	 * Swaps the current page's flash content, fires "screenBlind" and renders. It does not reset
	 * the input handler the way refreshRenderer does.
	 */
	public void showScreenBlind(final boolean flag) {
		showingScreenBlind = flag;
		getCurrentPage().swapOutFlash(flag);
		toolsHandler.firePropertyChange("screenBlind");
		pageRenderer.render();
	}

	public void workBookSaved() {
		workBook.pagesSaved();
	}

	public boolean isDualToolbarsGoingDown() {
		return dualToolbarsGoingDown;
	}

	/** @param goingDown New value of property dualToolbarsGoingDown. */
	public void setDualToolbarsGoingDown(final boolean goingDown) {
		this.dualToolbarsGoingDown = goingDown;
	}

	public int getCurrentGraphicsDevice() {
		return currentGraphicsDevice;
	}

	/**
	 * An unchanged or out-of-range index is ignored. Otherwise the selected screen's bounds become
	 * the offsets and size, and the main form moves to its origin. Example: a screen with bounds
	 * (1920, 0, 1280, 1024) gives offsets 1920 and 0 and a size of 1280x1024.
	 */
	public void setCurrentGraphicsDevice(final int deviceIndex) {
		if (currentGraphicsDevice != deviceIndex) {
			final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			final GraphicsDevice[] gs = ge.getScreenDevices();
			if ((deviceIndex > -1) && (deviceIndex < gs.length)) {
				currentGraphicsDevice = deviceIndex;
				final GraphicsConfiguration gc = gs[currentGraphicsDevice].getDefaultConfiguration();
				final Rectangle gcBounds = gc.getBounds();
				graphicsXoff = gcBounds.x;
				graphicsYoff = gcBounds.y;
				curentGraphicsDim = new Dimension(gcBounds.width, gcBounds.height);
				ResourceManager.getInstance().getMainForm().setLocation(graphicsXoff, graphicsYoff);
			}
		}
	}

	public int getGraphicsXoff() {
		return graphicsXoff;
	}

	public int getGraphicsYoff() {
		return graphicsYoff;
	}

	public Dimension getCurentGraphicsDim() {
		return curentGraphicsDim;
	}
}
