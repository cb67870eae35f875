package com.cyderia.draw;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import com.cyderia.draw.IWB.IWBExporter;
import com.cyderia.draw.downloads.DirectoryTool;
import com.cyderia.draw.downloads.ZipFolder;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.fileIO.DrawFileFilter;
import com.cyderia.draw.fileIO.FastWorkBookFile;
import com.cyderia.draw.fileIO.ImageFilter;
import com.cyderia.draw.fileIO.TbdFileImporter;
import com.cyderia.draw.fileIO.WorkBookExporter;
import com.cyderia.draw.imaging.BmpExporter;
import com.cyderia.draw.imaging.HtmlExporter;
import com.cyderia.draw.imaging.ImageExporter;
import com.cyderia.draw.imaging.ImageFileImporter;
import com.cyderia.draw.imaging.ImageFileView;
import com.cyderia.draw.imaging.ImageImporter;
import com.cyderia.draw.imaging.ImagePreview;
import com.cyderia.draw.imaging.JpegExporter;
import com.cyderia.draw.imaging.PDFExporter;
import com.cyderia.draw.imaging.PPTExporter;
import com.cyderia.draw.imaging.PPTImporter;
import com.cyderia.draw.imaging.PngExporter;
import com.cyderia.draw.imaging.SVGExporter;
import com.cyderia.draw.imaging.TiffExporter;
import com.cyderia.draw.svg.SVGImporter;
import com.cyderia.draw.toolbars.AnnotDlg;
import com.cyderia.draw.toolbars.CustomToolbar;
import com.cyderia.draw.toolbars.DrawToolbar;
import com.cyderia.draw.toolbars.FullScreenToolBar;
import com.cyderia.draw.toolbars.PictureToolbar;
import com.cyderia.draw.toolbars.ShapesToolbar;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The main Draw form.
 */
public abstract class MainForm extends JFrame implements PropertyChangeListener, ViewContainerIF,InternalFrameListener
{
	/**
	 * Cached annotation dialog; formWindowDeiconified copies it from the domain while it is still
	 * null, and exitDraw clears both this field and the domain's copy.
	 */
	protected AnnotDlg annotDlg=null;
	/**
	 * Path of the temporary copy written by mailWorkbook, which passes sendmailAction as the
	 * follow-up so the mail step runs once that copy has been saved.
	 */
	protected String attachmentFilename;
	protected PlatformControls commonControls;
    protected ComponentAdapter compListener;
    protected CustomToolbar customToolbar;
    protected DockingTutorial dockingTutorial;

	protected DrawDomain domain;
	/**
	 * The string is the name of exitDraw in this class; promptToSaveChanges later runs the action
	 * through perform(), either after a successful save or at once when the user declines to save.
	 * newAction, openAction, openSavedFilename and sendmailAction below follow the same pattern
	 * with their own method names.
	 */
	protected ReflectiveAction exitAction = new ReflectiveAction(this,"exitDraw");

	/**
	 * Created lazily and shared by browseForImage, getOpenFileName and getSaveFileName; its
	 * filters, file view and accessory are reset on each use, and its dialog is placed at the
	 * domain's graphics offsets.
	 */
	protected JFileChooser fileChooser=null;
	protected boolean firstRecord=true;
	/**
	 * Full-screen view fetched lazily from the resource manager; it stays null until a path such
	 * as goFullScreen, failedScreenCapture or screenCaptured first needs it.
	 */
	protected ViewContainerIF fullScreen=null;

	/**
	 * Set by goProtractor and goSpotlight so the matching exit method knows whether to show the
	 * full-screen view again or return to this window.
	 */
	protected boolean fullScreenBeforeProtractor=false;
	protected boolean fullScreenBeforeSpotlight=false;

	protected MainMenu mainMenu;
	protected MTController mtController = null;
	protected ReflectiveAction newAction = new ReflectiveAction(this,"createNewWorkbook");
	protected Point onscreen;
	protected ReflectiveAction openAction = new ReflectiveAction(this,"openWorkbook");
	protected ReflectiveAction openSavedFilename = new ReflectiveAction(this,"openSavedFilename");
	/**
	 * Set when viewDualToolbars(true) hides a visible page sorter, so that turning dual toolbars
	 * off shows the sorter again.
	 */
	protected boolean pagesorterBeforeDualToolbars=false;
	protected PenWidths penWidths = new PenWidths();
	protected PrintPreview printPreview=null;
	protected ViewContainerIF protractorView=null;
	protected ResourceManager resourceManager;
	/**
	 * Holds a recent file chosen while the workbook had unsaved changes; openSavedFilename opens
	 * it after the save prompt and then clears it.
	 */
	protected String savedFilename=null;
	/**
	 * Queue filled by saveQTData and drained by a successful openNamedFile, which attaches each
	 * entry to the page whose number it carries.
	 */
	protected Vector <QTData>savedQTDetails=null;
    private boolean screenBlindBeforeProtractor;
	protected boolean screenBlindBeforeSpotlight;
	protected ReflectiveAction sendmailAction = new ReflectiveAction(this,"sendmail");
	protected ShapesToolbar shapesbar;
	protected SlideSorter slideshow=null;
	protected ViewContainerIF spotlightView=null;
	/**
	 * Autosave timer built in initComponents with a delay of the autosave setting in minutes times
	 * 60000 ms, e.g. a setting of 5 gives 300000 ms; each tick calls onTimer.
	 */
	protected Timer timer;
	protected DrawToolbar toolbar;
	/**
	 * BorderLayout holder for the toolbar rows: wordbarPanel sits north and fillerPanel, which
	 * carries the shapes bar, sits south.
	 */
	protected JPanel toolbarPanel = new JPanel();
	protected JPanel topToolbarPanel;

	protected Cursor transparentCursor;
	protected PictureToolbar wordbar;
	/**
	 * Flow panel holding the wordbar and, as a second child, the custom toolbar; viewCustomToolbar
	 * relies on that child count.
	 */
	protected JPanel wordbarPanel = new JPanel();
	
	JPanel fillerPanel = new JPanel();
	
	/**
	 * Order matters: initComponents builds the menu and toolbars that the later calls use, then
	 * the frame takes its saved size and position, starts listening to the tools handler, and
	 * restores the saved visibility of each toolbar and of the page sorter.
	 */
	public MainForm(){
				
    	resourceManager = ResourceManager.getInstance();
    	domain = DrawDomain.getInstance();
    	setIconImage(resourceManager.getImage("lgeicon.png"));
        initComponents();

        setSize(domain.getAppWidth(),domain.getAppHeight());
        // getMinimumSize is overridden to return a fixed size, so this pins the frame's minimum to
        // that size.
        setMinimumSize(getMinimumSize());
        setLocation(domain.getAppXPos(),domain.getAppYPos());
        setTitle(resourceManager.getString("appName")+" - "+ resourceManager.getString("default"));

		toolbar.setColour(domain.getToolshandler().getPenColour());
		domain.getToolshandler().addPropertyChangeListener(this);
		
		updateHistoryButtons();
		
		// The false reload argument keeps the bars built by createToolbars and only applies the
		// visibility saved under each toolbar key.
		viewShapesbar(domain.getToolbarStateFlag("DRAWING_TOOLBAR"),false);
		viewToolbar(domain.getToolbarStateFlag("ACTIONBAR_TOOLBAR"),false);
		viewWordbar(domain.getToolbarStateFlag("STANDARD_TOOLBAR"),false);
		
		viewPagesorter(domain.getPageSorterVisible());
    }

	/**
	 * Does nothing for a null colour. When the new background is black and the pen is black too,
	 * both the pen and the toolbar colour combo switch to white so strokes stay visible on the
	 * page.
	 */
	public void applyBackgroundColourToCurrentPage(Color newColour){
		PageData pageData=domain.getCurrentPage();
		if (newColour!=null)
		{
			pageData.setBackgroundColour(newColour,false);
			if (newColour.equals(Color.BLACK))
			{
				if (domain.getToolshandler().getPenColour().equals(Color.BLACK))
				{
					ToolbarHandler.colourCombo.setColour(Color.WHITE);
					domain.getToolshandler().setPenColour(Color.WHITE);
				}
			}
			domain.refreshRenderer();
		}
	}

	/**
	 * Copies the domain's current background posture and position to the page before setting the
	 * image, renders at once, then renders again on the event thread and refreshes the slideshow
	 * thumbnails or rebuilds the page sorter, whichever is in use.
	 */
	public void applyBackgroundToCurrentPage(PixelImage background) throws Exception{
			//apply the image to the current page
			PageData pageData=domain.getCurrentPage();
			pageData.setBackgroundPosture(domain.getBackgroundPosture());
			pageData.setBackgroundPosition(domain.getBackgroundPosition());
			pageData.setBackgroundImage(background,false);
		domain.getPageRenderer().render();
		SwingUtilities.invokeLater(
		new Runnable()
		{
			public void run()
			{
				domain.getPageRenderer().render();
				if (slideshow != null)
					slideshow.updateThumbnails();
				else
					domain.getPageSorter().rebuild();
			}
		}
		);
	}

	/**
	 * Returns at once while another blocking IO task runs. The chooser is shown on a new thread
	 * and the chosen file goes to the importer's addImageToPanel; the blocking flag is cleared
	 * when that thread ends, whether or not a file was picked.
	 */
	public void browseForImage(final ImageFileImporter ifi, boolean hasMovie) {
		if (domain.getBlockingIO())
			return;
		domain.setBlockingIO(true);
		if (fileChooser == null) {
			fileChooser = new JFileChooser() {
				protected JDialog createDialog(Component parent) throws HeadlessException {
					JDialog dialog = super.createDialog(parent);
					dialog.setLocation(domain.getGraphicsXoff(), domain.getGraphicsYoff());
					return dialog;
				}
			};
		}
		Thread doWork = new Thread() {
			public void run() {
				try {
					ImageFilter ff = new ImageFilter();
					String filename = getOpenFileName(resourceManager.getString("open"), ff, true);
					if (filename != null && filename != "") {
						ifi.addImageToPanel(filename);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				domain.setBlockingIO(false);
			}
		};
		doWork.start();
	}

	/**
	 * Leaves annotation and full-screen mode, reattaches the domain's view to this form, and puts
	 * the page renderer back at the centre of the content pane before resized() recomputes the
	 * layout.
	 */
	protected void cleanUpAfterFullScreen(){
		domain.annotating(false);
		domain.disableFullScreen();
		domain.attachViewToController(this);
		getContentPane().add(domain.getPageRenderer(),BorderLayout.CENTER);
		updateDisplayNumber();

		domain.getToolshandler().broadcastPen(); // change pen colour to application pen
		resized();
	}

	/**
	 * Clears only the current page's background image, then renders and redraws just that page's
	 * thumbnail in the sorter unless a slideshow is open.
	 */
	public void clearBackground(){
		PageData pageData=domain.getCurrentPage();
		pageData.clearBackgroundImage(false);
		domain.getPageRenderer().render();
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().redrawCurrentPage();

		updateHistoryButtons();
	}

	public void clearCurrentPage(){
		domain.clearCurrentPage();
		updateHistoryButtons();
	}

	/**
	 * Copy and cut do not touch the clipboard here; they only switch the tools handler to a tool
	 * in the clipboard selection group.
	 */
	public void copy(){
		domain.getToolshandler().setCurrentGroup("GROUP_CLIPBOARD_SELECT");
		domain.getToolshandler().setCurrentTool("CLIPBOARD_MULTI");
	}

	/**
	 * Copies the current page through the domain, then refreshes the page number, thumbnails and
	 * the modified mark. An exception whose message is exactly "Too many pages" shows the
	 * page-limit message; any other shows the generic copy error.
	 */
	public void copyPage(){
		try
		{
			domain.copyCurrentPage();
			updateDisplayNumber();
			if(slideshow!=null)
				slideshow.updateThumbnails();
			else
				domain.getPageSorter().rebuild();

			setDirty(true);
		}
		catch (Exception e){
			if (e.getMessage().equals("Too many pages"))
			{
				JOptionPane.showMessageDialog(null,resourceManager.getErrorString("tomanypages"));
			}
			else{
				JOptionPane.showMessageDialog(null,resourceManager.getErrorString("FailedToCopyPage"));
			}
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses must assign mainMenu, toolbar, wordbar, shapesbar and topToolbarPanel here:
	 * initComponents adds or lays out each of them straight after this call, and the constructor
	 * then uses toolbar and mainMenu.
	 */
	protected abstract void createToolbars();

	/**
	 * Clears the all-pages background setting before the domain builds the new workbook, then
	 * resets the titles, thumbnails or sorter, the page number and the modified mark.
	 */
	public void createNewWorkbook(){
		domain.setBackgroundToAllPages(false);
		domain.newWorkBook();
		SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					setTitle(resourceManager.getString("appName")+" - "+
									resourceManager.getString("default"));
				}
			});
		if (getPrintPreview()!=null)
			getPrintPreview().setTitle(getTitle());
		if(slideshow!=null)
		{
			slideshow.updateThumbnails();
			slideshow.setTitle(getTitle());
		}
		else
			domain.getPageSorter().rebuild();

		updateDisplayNumber();
		setDirty(false);
	}

	public void cut(){
		domain.getToolshandler().setCurrentGroup("GROUP_CLIPBOARD_SELECT");
		domain.getToolshandler().setCurrentTool("CLIPCUT_MULTI");
	}

/**
 * Removes the file that autosave writes for an unnamed workbook, the domain's default file name,
 * if it exists; any exception is only printed.
 */
public void deleteAutosaveFile(){
		String autosaveFilename = domain.getDefaultFileName();
		File saveFile = null;
		try {
		  saveFile = new File(autosaveFilename);
		  if(saveFile.exists())
		  {
		  	saveFile.delete();
		  	saveFile = null;
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		}
  	}

	/**
	 * Only when M$Windoze() is true, deletes the Temp directory under the home directory together
	 * with its contents.
	 */
	private void deleteIWBTempFiles(){
		if (resourceManager.M$Windoze()){
			String dirPath= resourceManager.getHomeDir()+ "Temp";

			File tempDir = new File(dirPath);
			if ( tempDir.exists() && tempDir.isDirectory())
			{
				DirectoryTool.deleteDirectory(tempDir);
			}
		}
	}

	public void disableOpenSave(){
		wordbar.disableOpenSave();
		mainMenu.disableOpenSave();
	}

	public void disableSave(){
		wordbar.disableSave();
		mainMenu.disableSave();
	}

	public void doAbout(){
		String upddVersion = domain.getUpddVersion();
		if(upddVersion == ""){
			upddVersion = resourceManager.getString("unknown");
		}
		AboutDraw aboutBox=new AboutDraw(this,upddVersion);
		aboutBox.setVisible(true);
	}

	public abstract void doAnnotation();

	/**
	 * The chooser follows the view: the full-screen chooser while in full screen and the normal
	 * one otherwise, with the background dialog parented to that frame. Nothing happens when the
	 * chooser returns null.
	 */
	public void doBackgroundColorImport() throws Exception{
		Color newColour=null;
		DlgBackground dlgBack=null;
		if(domain.inFullScreen())
		{
			newColour=ToolbarHandler.showFullscreenColourChooser();
			if (newColour!=null)
				dlgBack=new DlgBackground(resourceManager.getFullScreen().getFrame(),false );
		}
		else
		{
			newColour = ToolbarHandler.showColourChooser();

			if (newColour!=null)
				dlgBack=new DlgBackground(resourceManager.getMainForm(),false );
		}

		if (newColour!=null){
			// With the all-pages setting on and the dialog not limited to the current page, every
			// page gets the colour; with the dialog's current-page choice only this page does.
			if ((domain.isBackgroundToAllPages())&& (!dlgBack.applyTocurrentPage))
			{
				// The walk starts at the first page and moves with showNextPage, so each render
				// draws the page just coloured; afterwards goToPage(cPage-1) goes back, e.g. cPage
				// 3 gives goToPage(2), the same minus-one offset doDrawToolbarPrint uses for
				// printing.
				int cPage=domain.getCurrentPageNumber();
				domain.setBackgroundColForAllPages(newColour);
				showFirstPage();
				for (int i = 0; i < domain.getWorkBook().numberOfPages();i++)
				{
					PageData pageData=domain.getPageAt(i);
					pageData.setBackgroundColour(newColour,false);
					domain.getPageRenderer().render();
					if (domain.getCurrentPageNumber()<domain.getWorkBook().numberOfPages())
						showNextPage();
				}
				if (domain.getCurrentPageNumber()!= cPage-1 )
				{
					domain.goToPage(cPage-1);
					domain.getPageSorter().rebuild();
				}
			}
			else if (dlgBack.applyTocurrentPage)
				applyBackgroundColourToCurrentPage(newColour);

			// Repeats the black-on-black pen switch of applyBackgroundColourToCurrentPage so that
			// it also runs on the all-pages path.
			if (newColour.equals(Color.BLACK))
			{
				if (domain.getToolshandler().getPenColour().equals(Color.BLACK))
				{
					ToolbarHandler.colourCombo.setColour(Color.WHITE);
					domain.getToolshandler().setPenColour(Color.WHITE);
				}
			}
			domain.refreshRenderer();
			}

	}

	/**
	 * Places the page sorter at the given BorderLayout position and stores it in the domain, then
	 * sends synthetic resize and move events to this frame so its component listeners react as if
	 * the user had changed the window.
	 */
	public void dockPagesorter(String pos){
		getContentPane().add(domain.getPageSorter(),pos);
		domain.setDockPosition(pos);
		domain.getPageSorter().setVisible(true);

		domain.getPageSorter().setDockPosition(domain.getDockPosition());
		dispatchEvent(new ComponentEvent(this,ComponentEvent.COMPONENT_RESIZED));
		dispatchEvent(new ComponentEvent(this,ComponentEvent.COMPONENT_MOVED));
	}

	public abstract void dockTutorial();

	/**
	 * Clears the current page's content through PageData.clearPage, then refreshes thumbnails, the
	 * page number, the rendering and the undo/redo buttons, in that order.
	 */
	public void doClearPage(){
		PageData cPage=domain.getCurrentPage();
		cPage.clearPage();
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
		domain.getPageRenderer().render();
		updateHistoryButtons();
	}

	/**
	 * Copies the image into a new ARGB buffer of its own size so the page holds a BufferedImage,
	 * then adds it as an ImageObject at (100,100) with a scale of 1.0 on both axes. A null image
	 * adds nothing.
	 */
	public void doClipartImport(String filePath,Image im){

		if (im!=null){
			BufferedImage buf =new BufferedImage(im.getWidth(this),im.getHeight(this),BufferedImage.TYPE_INT_ARGB);
			Graphics g=buf.getGraphics();
			g.drawImage(im,0,0,null);
			g.dispose();

			ImageObject iobj =new ImageObject(buf,100,100,1.0,1.0);
			domain.getCurrentPage().addPageElement(iobj);
			domain.getPageRenderer().render();
			domain.getPageRenderer().fireUpdateEvent();
		}
	}

	/**
	 * Deletes the current page only after a Yes in the confirm dialog; No or closing the dialog
	 * leaves the workbook as it is.
	 */
	public void doDeletePage(){
		int retVal=JOptionPane.showConfirmDialog(this,resourceManager.getErrorString("DeleteCurrentPageTitle"),resourceManager.getErrorString("DeleteCurrentPage"),JOptionPane.YES_NO_OPTION);
		if (retVal==JOptionPane.YES_OPTION)
		{
			domain.deleteCurrentPage();
			if (slideshow != null)
				slideshow.updateThumbnails();
			else
				domain.getPageSorter().rebuild();
		}
	}

	/**
	 * The twain Thread object is never started; the SwingWorker's construct calls its run()
	 * directly, so the TWAIN source picker runs on the worker. With no source chosen the user is
	 * warned, and finished() closes Morena afterwards.
	 */
	public void doDeviceSelect(){
		if (domain.getBlockingIO())
			return;

		Thread twain = new Thread(){
			public void run(){
				TwainSource source = getTwainDevice(domain.getTwainDevice());
				if (source == null)
				{
					showAlert(resourceManager.getString("twainwarn"),
								resourceManager.getString("twaindesc"),
								resourceManager.getString("OK"));
						try
						{
							Morena.close();
						}
						catch (Exception e){
						e.printStackTrace();
						}
					 return;
				}
			}
			};

			SwingWorker worker = new SwingWorker(){
				public Object construct() {
					twain.run();
					return null;
				}

				public void finished(){
					try
					{
						Morena.close();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			};
			worker.start();
	}

	/**
	 * Prints without a print dialog: all pages when the domain's print-all setting is on,
	 * otherwise only the current page at index getCurrentPageNumber()-1, e.g. page 4 on screen
	 * prints index 3. The print thread clears the blocking flag and closes the progress dialog.
	 */
	public void doDrawToolbarPrint(){
		final Printer printer = new Printer();

			domain.setBlockingIO(true);
			final CloseableProgressDialog progressDialog = new CloseableProgressDialog(this);
			domain.setBlockingIO(true);
			progressDialog.setTitle(resourceManager.getString("Printing"));

			Thread print = new Thread()
			{
				public void run()
				{
					if(domain.getPrintAllPages())
					printer.print();
					else
					 printer.print(domain.getCurrentPageNumber()-1);

					domain.setBlockingIO(false);
					progressDialog.vape();
				}
			};

			progressDialog.doWork(print);

	}

	public abstract void doDrawUpdate();

	/**
	 * Shows the diagnostics window, which shows what the program prints from its first showing.
	 */
	public void doDiagnostics(){
		DiagnosticsWindow.getInstance().setLocationRelativeTo(this);
		DiagnosticsWindow.getInstance().setVisible(true);
	}

	public void doGraph(){
		new GraphOptionDlg().setVisible(true);
	}

	/**
	 * Opens the user guide PDF from the help directory with the desktop's default program; the
	 * file name and path are printed to standard output on the way.
	 */
	public void doHelp(){

		String helpfile = "DrawSA_UG_en.pdf";
		System.out.println(helpfile);
		String helpPath = resourceManager.getHelpDir() + helpfile;
        System.out.println(helpPath);
        File file = new File(helpPath);
        if(!file.exists())
        {
            helpPath =  resourceManager.getHelpDir() + "DrawSA_UG_en.pdf";
        }

		try{
			Desktop.getDesktop().open( new File(helpPath));
		}
		catch(IllegalArgumentException ex){
		    // the help file is missing
		    JOptionPane.showMessageDialog(null,ex.getMessage());
		}
		catch(Exception ex){
		    // No desktop, or it found no program for the file; xdg-open gets a try.
		    try{
		        new ProcessBuilder("xdg-open", helpPath).inheritIO().start();
		    }
		    catch(Exception e){
		        JOptionPane.showMessageDialog(null,ex.getMessage());
		    }
		}

	}

	/**
	 * Runs the chooser and the import on the calling thread. SVG files go through the SVG
	 * importer; any other file is decoded and placed resized at (10,10), after which the select
	 * tool is chosen and the page rendered again. Autosave is paused around the import itself.
	 */
	public void doImageImport(){
		if (domain.getBlockingIO())
			return;

		domain.setBlockingIO(true);

		try
		{
			ImageFilter ff = new ImageFilter();
			String fileName = getOpenFileName(resourceManager.getString("open"),ff,true);
			if (fileName != null && !fileName.equals(""))
			{
			    stopAutosaveTimer();
			    Point p = new Point(10,10);
			    if (fileName.toLowerCase().endsWith(".svg")){
			        SVGImporter.getInstance().importSVG(fileName,p);
			    }else{
            		Image im=ImageImporter.importImage(fileName);
            		if (im!=null)
            			domain.getPageRenderer().addResizedImageObject(p,im);
			    }
				domain.getToolshandler().setCurrentTool("SELECT_TOOL");
				domain.getPageRenderer().render();
				domain.getPageRenderer().fireUpdateEvent();
				startAutosaveTimer();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		domain.setBlockingIO(false);
	}

	/**
	 * Imports the chosen image as a page background through importBackground, which decodes
	 * non-vector files on its own thread and sets and clears the blocking flag there.
	 */
	public void doImport(){

		if (domain.getBlockingIO())
			return;

		domain.setBlockingIO(true);

		try
		{
			ImageFilter ff = new ImageFilter();

			String fileName = getOpenFileName("Images",ff,true);

			if (fileName != null && !fileName.equals(""))
			{
			    stopAutosaveTimer();
				importBackground(fileName);
				startAutosaveTimer();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		domain.setBlockingIO(false);
	}

	/**
	 * Shows only .iwb files in the chooser and passes the choice to importIWB with autosave paused
	 * around the call.
	 */
	public void doIWBImport(){
		try
		{
			DrawFileFilter ff = new DrawFileFilter("Interactive Whiteboard File Format","iwb");
			String fileName = getOpenFileName(resourceManager.getString("importitem"),ff,false);

			if (fileName != null )
			{
				stopAutosaveTimer();
				importIWB(fileName);
				startAutosaveTimer();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		domain.setBlockingIO(false);
	}

	/**
	 * Iconifies the frame and disables the menu's minimise item, which formWindowDeiconified
	 * enables again. The window listener then runs formWindowIconified, which starts annotation
	 * unless full screen is active.
	 */
	public void doMinimize(){
		setState(Frame.ICONIFIED);
		mainMenu.enableMinimise(false);
	}

	/**
	 * When resourceManager.isQTSuported() is true, the movie importer asks for the file and the
	 * select tool is chosen; otherwise DlgNoQuicktime is shown.
	 */
	public void doMovieImport(){

		if (domain.getBlockingIO())
			return;

		if (resourceManager.isQTSuported()){
			resourceManager.getMovieImporter().getMovieFilename();
			domain.getToolshandler().setCurrentTool("SELECT_TOOL");
		}
		else
			{
				new DlgNoQuicktime(this).setVisible(true);
			}
	}

	/**
	 * With unsaved changes the save prompt runs first and newAction builds the workbook after a
	 * successful save or a No; without changes swapOutFlash(true) is called on the current page
	 * and the new workbook is built at once with the page size reset. Unless the prompt is
	 * cancelled, the screen blind is then hidden and the modified mark cleared.
	 */
	public void doNew(){

		if (domain.getBlockingIO())
			return;

		if (domain.queryChanges()){
			if(!promptToSaveChanges(newAction))
				return;
		}
		else
		{
			domain.getCurrentPage().swapOutFlash(true);
			createNewWorkbook();
			domain.setPageSize();
		}

		if (domain.isShowingScreenBlind())
		domain.showScreenBlind(false);

		setDirty(false);

	}

	/**
	 * Clears the all-pages background setting first, even when the call then returns because
	 * blocking IO is running. With unsaved changes openAction runs openWorkbook after the save
	 * prompt; otherwise the open dialog comes up directly.
	 */
	public void doOpen(){
		domain.setBackgroundToAllPages(false);

		if (domain.getBlockingIO())
			return;

		if (domain.queryChanges()){
			if(!promptToSaveChanges(openAction))
				return;
		}
		else{
			openWorkbook();
		}
	}

	public void doOptions(){
		new OptionDlg(this,true).setVisible(true);
	}

	/**
	 * Exports only the current page, on a new thread. The extension picks the writer,
	 * case-sensitively: ppt, svg and iwb have their own exporters and every other choice goes to
	 * exportPage as an image. An existing target is asked about first; No reopens the chooser,
	 * while Cancel or a cancelled chooser ends the loop.
	 */
	public void doPageExport() {
		if (domain.getBlockingIO())
			return;
		domain.setBlockingIO(true);
		Thread doPageExport = new Thread() {
			public void run() {
				try {
					String fileName;
					int response = JOptionPane.NO_OPTION;
					FileNameExtensionFilter[] ffs = { new FileNameExtensionFilter("*.bmp", "bmp"), new FileNameExtensionFilter("*.tif", "tif"), new FileNameExtensionFilter("*.png", "png"),
							new FileNameExtensionFilter("*.pdf", "pdf"), new FileNameExtensionFilter("*.html", "html"), new FileNameExtensionFilter("*.ppt", "ppt"), new FileNameExtensionFilter("*.svg", "svg"),
							new FileNameExtensionFilter("*.iwb", "iwb"), new FileNameExtensionFilter("*.jpg", "jpg") };
					do {
						fileName = getSaveFileName(resourceManager.getString("exportitem"), ffs, false);
						if (fileName != null) {
							File dir = new File(fileName);
							if (dir.exists()) {
								response = showOverwriteDlg(fileName, resourceManager.getString("saveasitem"));
							} else
								response = JOptionPane.YES_OPTION;
							if (response == JOptionPane.YES_OPTION) {
								stopAutosaveTimer();
								// Removes any existing file before the export writes a new one;
								// for a name that does not exist yet this has no effect.
								dir.delete();
								if (fileName.endsWith("ppt")) {
									PPTExporter pptexporter = new PPTExporter(fileName);
									pptexporter.export();
								} else if (fileName.endsWith("svg")) {
									SVGExporter svgexporter = new SVGExporter(fileName);
									svgexporter.export();
								} else if (fileName.endsWith("iwb")) {
									// The iwb exporter gets the path without its four-character
									// extension, e.g. /d/slides.iwb becomes /d/slides.
									IWBExporter iwbexporter = new IWBExporter(fileName.substring(0, fileName.length() - 4));
									iwbexporter.export();
								} else {
									exportPage(fileName);
								}
								startAutosaveTimer();
							}
						} else {
							// page export was cancelled
							response = JOptionPane.CANCEL_OPTION;
						}
					} while (response == JOptionPane.NO_OPTION);
				} catch (Exception e) {
					e.printStackTrace();
				}
				domain.setBlockingIO(false);
			}
		};
		doPageExport.start();
	}

	public void doPageSetup(){
		Printer.pageSetup();
	}

	/**
	 * Handles one command-line argument. Leading and trailing double quotes are stripped first,
	 * e.g. /d/a.tmb wrapped in quotes becomes /d/a.tmb. -a or /a starts annotation and -l or /l a
	 * screen capture, both with the frame iconified; .tmb, .tbd, .iwb and .tbr files are opened;
	 * anything else just shows the window. The splash window is removed after each branch.
	 */
	public void doParams(String param){
		param = param.trim();
		while (param.startsWith("\"")){
	  		param=param.substring(1,param.length());
		}
		while (param.endsWith("\"")){
	  		param=param.substring(0,param.length()-1);
		}

		if ( param.equals("-a")|| param.equals("/a")){
			locateOffscreen();
			setVisible(true);
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					launchAnnotation();
				}
			});
		}
		else if ( param.equals("-l")|| param.equals("/l")){
			locateOffscreen();
			setVisible(true);
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){

					// For -l the workbook is emptied first, so the capture lands on a page
					// appended after the remaining current page; a null capture or an exception
					// goes to failedScreenCapture.
					BufferedImage screenCapture = ScreenCapturer.captureScreen();

					if (screenCapture!=null){
						try{
							domain.emptyWorkBook();
							PageData page= domain.appendScreenCapture(domain.getCurrentPage());
							page.setBackgroundImage(new PixelImage(screenCapture),false);
							domain.annotating(true);
							screenCaptured();
						}
						catch (Exception e){
							JOptionPane.showMessageDialog(null,e.getMessage());
							failedScreenCapture();
						}
					}else
					failedScreenCapture();
				}
			});
		}

		else if ((param.toLowerCase().endsWith(".tmb"))||
			 (param.toLowerCase().endsWith(".tbd"))||
			 (param.toLowerCase().endsWith(".iwb"))||
			 (param.toLowerCase().endsWith(".tbr")))
		{
			locateOnscreen();
			stopAutosaveTimer();
			openNamedFile(param);
			startAutosaveTimer();
		}
		else{
			locateOnscreen();
		}
		SplashWindow.removeSplash();
	}

	/**
	 * Shows only .ppt files in the chooser and passes the choice to importPPT, which reads it on
	 * its own thread.
	 */
	public void doPPTImport(){
		try
		{
			DrawFileFilter ff = new DrawFileFilter("PowerPoint Presentation File Format","ppt");
			String fileName = getOpenFileName(resourceManager.getString("importitem"),ff,false);

			if (fileName != null )
			{
				stopAutosaveTimer();
				importPPT(fileName);
				startAutosaveTimer();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		domain.setBlockingIO(false);
	}

	/**
	 * Unlike doDrawToolbarPrint, shows the print dialog first and then calls print() with no page
	 * index, the call doDrawToolbarPrint uses for all pages; nothing happens when the dialog is
	 * cancelled.
	 */
	public void doPrint(){
		final Printer printer = new Printer();

		 if (printer.displayPrintDialog()){

			domain.setBlockingIO(true);
			final CloseableProgressDialog progressDialog = new CloseableProgressDialog(this);
			domain.setBlockingIO(true);
			progressDialog.setTitle(resourceManager.getString("Printing"));

			Thread print = new Thread(){
				public void run(){
					printer.print();
					domain.setBlockingIO(false);
					progressDialog.vape();
				}
			};

			progressDialog.doWork(print);
		}

	}

	/**
	 * Creates the preview once; while it exists, later calls restore it from iconified and bring
	 * it to the front.
	 */
	public void doPrintPreview(){
		if (getPrintPreview()==null)
			setPrintPreview(new PrintPreview(this));
		else
		{
			getPrintPreview().setState(Frame.NORMAL);
			getPrintPreview().toFront();
		}
	}

	public void doSave(){

		if (domain.getBlockingIO())
			return;

		saveWorkbook(null);
	}

	public void doSaveAs(){
		if (domain.getBlockingIO())
			return;
		saveFileAs(null);
	}

	/**
	 * Runs on the event thread. The annotation toolbar is hidden before the capture, and the
	 * capture becomes the background image of a page appended after the current one before the
	 * full-screen view is shown for annotating.
	 */
	public void doScreenCapture(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if (getAnnotationToolbar().isVisible())
					getAnnotationToolbar().setVisible(false);

				BufferedImage screenCapture = ScreenCapturer.captureScreen();
				if (screenCapture!=null){
					try{
						PageData page= domain.appendScreenCapture(domain.getCurrentPage());
						page.setBackgroundImage(new PixelImage(screenCapture),false);
						domain.annotating(true);
						screenCaptured();
					}
					catch (Exception e){
						JOptionPane.showMessageDialog(null,e.getMessage());
						failedScreenCapture();
					}
				}else
				failedScreenCapture();
			}

		}
		);
	}

	public abstract void doTutorialImport();

	public abstract void doTutorialUpdate();

	public void doTwainAquire(){
		if (domain.getBlockingIO())
			return;

		twainAquire();
	}

	/**
	 * The name without its last extension is the base for most exporters, e.g. /d/pages.png gives
	 * /d/pages. PDF and IWB write one file, so the overwrite check is made on fileName; the other
	 * formats write into a directory named by that base, which is deleted with its contents when
	 * the user agrees to overwrite.
	 */
	public void doWorkBookExport() {
		// -------------------------------------------------------------------------
		// This method exports out all pages as one or more images of a common format
		// -------------------------------------------------------------------------
		if (domain.getBlockingIO())
			return;
		domain.setBlockingIO(true);
		try {
			int response = JOptionPane.NO_OPTION;
			FileNameExtensionFilter[] ff = { new FileNameExtensionFilter("*.bmp", "bmp"), new FileNameExtensionFilter("*.tif", "tif"), new FileNameExtensionFilter("*.png", "png"),
					new FileNameExtensionFilter("*.pdf", "pdf"), new FileNameExtensionFilter("*.html", "html"), new FileNameExtensionFilter("*.ppt", "ppt"), new FileNameExtensionFilter("*.svg", "svg"),
					new FileNameExtensionFilter("*.iwb", "iwb"), new FileNameExtensionFilter("*.jpg", "jpg") };

			// No from the overwrite prompt shows the chooser again; Yes and Cancel both leave the
			// loop, as does a cancelled chooser.
			do {
				String fileName = getSaveFileName(resourceManager.getString("exportitem"), ff, false);
				if (fileName != null) {
					// user has selected a name to save image as
					int dot = fileName.lastIndexOf(".");
					String name;
					if (dot != -1)
						name = fileName.substring(0, dot);
					else
						name = fileName;

					System.out.println("name = " + name + " filename = " + fileName);

					if (fileName.toLowerCase().endsWith(".pdf") || fileName.toLowerCase().endsWith(".iwb")) {
						File dir = new File(fileName);
						if (dir.exists() && dir.isFile()) {
							response = showOverwriteDlg(name, resourceManager.getString("exportitem"));
							if (response == JOptionPane.YES_OPTION)
								dir.delete();
						} else
							response = JOptionPane.YES_OPTION;
					}

					else {
						File directory = new File(name);
						if (directory.exists() && directory.isDirectory()) {
							// directory already exists...
							response = this.showOverwriteDlg(name, resourceManager.getString("exportitem"));
							if (response == JOptionPane.YES_OPTION) {
								// user has indicated to delete old directory
								DirectoryTool.deleteDirectory(directory);
							}
						} else
							// directory doesn't exist yet
							response = JOptionPane.YES_OPTION;
					}

					// The exporter is chosen by the lower-cased extension: html, jpg, png, bmp,
					// tif and iwb get the base name, while pdf, ppt and svg get the full file
					// name. An unmatched extension leaves exporter null, which exportWorkBook
					// reports and otherwise ignores.
					if (response == JOptionPane.YES_OPTION) {

						WorkBookExporter exporter = null;
						if (fileName.toLowerCase().endsWith("html"))
							exporter = new HtmlExporter(name);
						else if (fileName.toLowerCase().endsWith("jpg"))
							exporter = new JpegExporter(name);
						else if (fileName.toLowerCase().endsWith("png"))
							exporter = new PngExporter(name);
						else if (fileName.toLowerCase().endsWith("bmp"))
							exporter = new BmpExporter(name);
						else if (fileName.toLowerCase().endsWith("tif"))
							exporter = new TiffExporter(name);
						else if (fileName.toLowerCase().endsWith(".pdf"))
							exporter = new PDFExporter(fileName);
						else if (fileName.toLowerCase().endsWith(".ppt"))
							exporter = new PPTExporter(fileName);
						else if (fileName.toLowerCase().endsWith(".svg"))
							exporter = new SVGExporter(fileName);
						else if (fileName.toLowerCase().endsWith(".iwb"))
							exporter = new IWBExporter(name);
						stopAutosaveTimer();
						exportWorkBook(exporter);
						startAutosaveTimer();
					}
				} else {
					// workbook export was cancelled
					response = JOptionPane.CANCEL_OPTION;
				}
			} while (response == JOptionPane.NO_OPTION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		domain.setBlockingIO(false);
	}

	public void enableEdit(ShapePopupMenu popup){
		mainMenu.enableEdit(popup);
	}

	public void enableSave(){
		mainMenu.enableSave();
		wordbar.enableSave();
	}

	public void enableScaling(){
		mainMenu.enableScaling();
	}

	/**
	 * Stops audio, then exits straight away when there are no unsaved changes and either the
	 * workbook has a name or autosave is off; otherwise the save prompt runs, e.g. an unchanged
	 * unnamed workbook with autosave at 10 still gets the prompt. exitAction runs exitDraw after a
	 * successful save or a No.
	 */
	public void exit(){
		AudioPlayer.getInstance().destroy();

		boolean stencilsBefore=false;

		if (!domain.queryChanges() && (domain.getCurrentFileName() != null || (domain.getAutosave() <= 0)))
		{
			//No changes, just exit
			exitDraw();
		}
		else
		{
			// When the controller reports isCyderia3(), its stencils are removed before the
			// prompt, and if the prompt is then cancelled clientAreaChanged(true) is called when
			// there had been any.
			if(domain.getController() != null && domain.getController().isCyderia3())
			{
				stencilsBefore =domain.getController().hasStencils();
				domain.getController().removeAllStencils();
			}
			//Changes, ask if they want to save
			if(!promptToSaveChanges(exitAction))
			{
				if(stencilsBefore)
				{
					domain.getController().clientAreaChanged(true);
				}
				return;
			}
		}
	}

	/**
	 * The temp directory is skipped while an update of the program is in progress.
	 */
	protected void deleteTempDirectory(){
		String tempdir = domain.getTempDirectory();
		if (tempdir != null)
		{
			if(!domain.isUpdatingDraw())
			{
				File tempDir = new File(tempdir);

				if ( tempDir.exists() && tempDir.isDirectory())
				{
					DirectoryTool.deleteDirectory(tempDir);
				}
			}
		}
	}

	/**
	 * Final shutdown, ending in System.exit(0). Settings are saved first while the frame still
	 * reports its location and size; then the autosave file and temp directories are removed,
	 * domain, diagnostics, swap space, speech and audio are cleaned up, and any TUIO client is
	 * disconnected and stops feeding the page renderer's input handler.
	 */
	public void exitDraw(){
		setVisible(false);
		saveSettings();
		//delete autosave file
		deleteAutosaveFile();
		deleteIWBTempFiles();
		deleteTempDirectory();
		domain.cleanUp();
		DiagnosticsLogger.cleanUp();

		DiagnosticsWindow.cleanUp();
		annotDlg=null;
		domain.setAnnotDlg(null);
		ImageCacheManager.getInstance().removeSwapSpace();

		SpeechManager.getInstance().stopSpeaking();

		AudioPlayer.getInstance().destroy();
        if (domain.getTuioClient()!=null)
		{
			domain.getTuioClient().disconnect();
			domain.getTuioClient().removeTuioListener(domain.getPageRenderer().getPrimaryInputHandler());
		}
		System.exit(0);
	}

	/**
	 * The window listener routes closing here because initComponents sets DO_NOTHING_ON_CLOSE;
	 * exit is deferred to the event queue.
	 */
	protected void exitForm(){
		SwingUtilities.invokeLater(
		new Runnable()
		{
			public void run()
			{
				exit();
			}
		});

	}

	/**
	 * Hands the return to the full-screen view's returnFromAnnotation; as in resized(), the
	 * MAGNIFY tool causes setPageResized(true).
	 */
	public void exitFullScreen(){
		resourceManager.getFullScreen().returnFromAnnotation();
		if ( domain.getToolshandler().getCurrentTool().getName().equals("MAGNIFY"))
			domain.setPageResized(true);
	}

	/**
	 * goVisible true restores this window through returnToNormalView; false only leaves annotation
	 * and full-screen mode in the domain and leaves this frame as it is.
	 */
	public void exitFullScreen(boolean goVisible){
		if (goVisible)
		{
			returnToNormalView();
		}
		else
		{
			domain.annotating(false);
			domain.disableFullScreen();
		}
		if ( domain.getToolshandler().getCurrentTool().getName().equals("MAGNIFY"))
			domain.setPageResized(true);
	}

	/**
	 * Goes back to the mode recorded by goProtractor: the full-screen view if it was active,
	 * otherwise this window with the tool in use before. The screen blind is shown again when its
	 * flag is set.
	 */
	public void exitProtractorView(){
		protractorView.setVisible(false);

		if (fullScreenBeforeProtractor)
			fullScreen.setVisible(true);
		else
		{

			returnToNormalView();
			domain.getToolshandler().setCurrentTool(domain.getToolshandler().getLastTool());
		}
		if (screenBlindBeforeProtractor)
			domain.showScreenBlind(true);
	}

	/**
	 * Same restore as exitProtractorView, using the flags goSpotlight recorded, including
	 * screenBlindBeforeSpotlight.
	 */
	public void exitSpotlightView(){
		spotlightView.setVisible(false);

		if (fullScreenBeforeSpotlight)
			fullScreen.setVisible(true);
		else
		{
			returnToNormalView();
			domain.getToolshandler().setCurrentTool(domain.getToolshandler().getLastTool());
		}

		if (screenBlindBeforeSpotlight)
			domain.showScreenBlind(true);
	}

	/**
	 * Draws the current page into an RGB image of the renderer's screen size and writes it through
	 * ImageExporter in a SwingWorker; finished() hides the progress dialog and clears the blocking
	 * flag.
	 */
	public void exportPage(final String fileName){
		final InfiniteProgressDialog progressDialog = new InfiniteProgressDialog(this);

		domain.setBlockingIO(true);
		progressDialog.setTitle(resourceManager.getString("ExportingPage"));
		progressDialog.doWork();

		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{

				try{
					int w=domain.getPageRenderer().screenDimension.width;
					int h=domain.getPageRenderer().screenDimension.height;

					// For PDF each axis is capped separately at 800 by 600 without keeping the
					// aspect, e.g. 1024x768 becomes 800x600 and 1024x500 becomes 800x500; smaller
					// pages keep their size.
					if (fileName.endsWith("pdf")||fileName.endsWith("PDF"))
					{
						w =w<=800 ? w:800;
						h=h<=600 ? h:600;
					}
					BufferedImage exportImage = new BufferedImage(w, h,
										  BufferedImage.TYPE_INT_RGB);

					// A conversion exception returns before ImageExporter is called, so no file is
					// written.
					try{
					PageData2BufferedImage.convert(exportImage,domain.getCurrentPage(),new Dimension(w,h));
					}
					catch(Exception e){
					e.printStackTrace();
					return null;
					}

					ImageExporter.export(exportImage,fileName);
					exportImage.flush();
				}
				catch (Exception e){
					e.printStackTrace();
				}
				return null;
			}

			public void finished()
			{
				try
				{
					progressDialog.setVisible(false);
					domain.setBlockingIO(false);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		worker.start();
	}

	/**
	 * Runs the exporter on a thread handed to the closeable progress dialog, which the exporter
	 * also receives for its progress. A NotEnoughMemoryException shows the memory message; in
	 * every outcome the blocking flag is cleared and the dialog disposed.
	 */
	public void exportWorkBook(final WorkBookExporter exporter){
		if (exporter!=null){
			domain.setBlockingIO(true);
			final CloseableProgressDialog progressDialog = new CloseableProgressDialog(this);
			progressDialog.setTitle(resourceManager.getString("exportworkbooktooltip"));

			Thread doWork=new Thread()
			{
				public void run(){

				try{
					exporter.export(progressDialog);
					}catch (NotEnoughMemoryException e){
					    e.printStackTrace();

						JOptionPane.showMessageDialog(null,resourceManager.getErrorString("NotEnoughMemoryForPDF"));
						domain.setBlockingIO(false);
						progressDialog.dispose();
						return;
					}catch (Exception e)
					{
						e.printStackTrace();
					}

					domain.setBlockingIO(false);

					progressDialog.dispose();
				}
			};

			progressDialog.doWork(doWork);
		}
		else
			System.out.println("exporter null in Mainform.export workbook");
	}

	/**
	 * Falls back to annotating without a capture: a page is inserted after the page the sorter
	 * returns from getPage(), the solid pen is selected and the full-screen view shown.
	 */
	public void failedScreenCapture(){

		insertPage(domain.getPageSorter().getPage());
		if (fullScreen == null)
			fullScreen=resourceManager.getFullScreen();
		domain.getToolshandler().selectSolidPen();
		fullScreen.setVisible(true);
	}

	/**
	 * Each activation also runs formWindowOpened, so the frame is raised and focused again unless
	 * full screen or annotation is active.
	 */
	public void formWindowActivated(){
		domain.appDoesHaveFocus();
		formWindowOpened();
	}

	public void formWindowDeactivated(){
		domain.appDoesNotHaveFocus();
	}

	/**
	 * Restoring the frame resumes whichever mode was active: a visible annotation dialog redraws,
	 * otherwise an active full-screen view is left. A workbook with no pages gets one before the
	 * relayout and render.
	 */
	public void formWindowDeiconified(){
		domain.setMainFormMinimised(false);
		if (annotDlg==null && domain.getAnnotDlg()!=null)
			annotDlg =domain.getAnnotDlg();

		if (annotDlg!=null && annotDlg.isVisible()){
			annotDlg.doDraw();
		}
		else
		{
			if( domain.inFullScreen())
			{
				if (fullScreen == null)
					fullScreen=resourceManager.getFullScreen();

				fullScreen.exitFullScreen(true);
			}
		}
		mainMenu.enableMinimise(true);

		if (domain.getWorkBook().numberOfPages()==0){
			insertPage();
		}

		invalidate();
		validate();
		domain.getPageRenderer().render();
		domain.getPageSorter().requestFocus();
	}

	/**
	 * Minimising the main window starts annotation through doAnnotation unless full screen is
	 * already active.
	 */
	public void formWindowIconified()
	{
		domain.setMainFormMinimised(true);
		mainMenu.enableMinimise(false);
		if (!domain.inFullScreen())
			doAnnotation();
	}

	public void formWindowOpened(){
		if (!domain.inFullScreen() && !domain.annotating()){
			requestFocus();
			toFront();
		}
		domain.getPageSorter().requestFocus();
	}

	public abstract AnnotDlg getAnnotationToolbar();

	public abstract String getApplicationDataDirectory();

	/**
	 * Autosave writes to the current file itself when the workbook has a name, and to the domain's
	 * default file otherwise, which deleteAutosaveFile removes on exit.
	 */
	String getAutosaveFileName(){

		String name =domain.getCurrentFileName();

		if (name==null){
			name= domain.getDefaultFileName();
		}
		return name;
	}

	/**
	 * Falls back to yellow when the tools handler has no pen colour.
	 */
	public Color getColour(){
		Color colour = domain.getToolshandler().getPenColour();
		if (colour == null)
			colour = Color.yellow;

		return colour;
	}

	public PlatformControls getControls(){
		return commonControls;
	}

	public CustomToolbar getCustomToolbar(){
		if (customToolbar == null)
			customToolbar = new CustomToolbar(this);
		return customToolbar;
	}

	public JFrame getFrame(){
		return (javax.swing.JFrame) this;
	}

	/**
	 * Null until the full-screen view has been fetched once.
	 */
	public FullScreenToolBar getFullScreenToolBar(){
		if (fullScreen==null)
			return null;
		return fullScreen.getFullScreenToolBar();
	}

	/**
	 * Requests a garbage collection, then prints the heap's total and free bytes.
	 */
	public void getMemory(){
		System.gc();
    	Runtime rt=Runtime.getRuntime();
    	System.out.println("TOTAL MEM KEPT BY THE VM= "+rt.totalMemory()); //heap size
    	System.out.println("FREE MEM (IN THE VM)= "+rt.freeMemory());
	}

	public MainMenu getMainMenu(){
		return mainMenu;
	}

	/**
	 * Fixed minimum of 873 by 550 pixels, applied to the frame in the constructor.
	 */
	public Dimension getMinimumSize(){
		return new Dimension(873,550);
	}

	public MTController getMTController()
	{
		return mtController;
	}

	/**
	 * Returns the canonical path of the chosen file, or null when the dialog is cancelled or the
	 * path cannot be resolved. It sets the blocking flag while the dialog is up and clears it
	 * before returning, then restarts autosave, so callers that set the flag themselves find it
	 * cleared. A null action label falls back to the localised open text.
	 */
	public String getOpenFileName(String action,FileFilter filetypes,boolean isImages){
		String fileName=null;
		domain.setBlockingIO(true);

		if (fileChooser==null){
			fileChooser=new JFileChooser(){
				protected JDialog createDialog(Component parent)
					throws HeadlessException
				{
					JDialog dialog = super.createDialog(parent);
					dialog.setLocation(domain.getGraphicsXoff(),domain.getGraphicsYoff());
					return dialog;
				}
			};
		}
		// The shared chooser keeps the filters from its last use, so they are removed before this
		// call's filter is added.
		fileChooser.resetChoosableFileFilters();

		if (filetypes!=null)
			fileChooser.addChoosableFileFilter(filetypes);

		if (action==null || action==""){
			action =resourceManager.getString("open");
		}

		// Image dialogs get thumbnail file icons and a preview pane; other dialogs drop any left
		// over from an earlier image dialog.
		if (isImages){
			fileChooser.setFileView(new ImageFileView());
			fileChooser.setAccessory(new ImagePreview(fileChooser));
		}
		else
		{
			fileChooser.setFileView(null);
			fileChooser.setAccessory(null);
		}

		fileChooser.setSelectedFile(new File(""));
		int ret=fileChooser.showDialog(this,action);

		if (ret==JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile()!=null){
			try{
				fileName = fileChooser.getSelectedFile().getCanonicalPath();
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
		domain.setBlockingIO(false);
		startAutosaveTimer();
		return fileName;
	}

	/**
	 * Works like getOpenFileName but takes several filters, turns the accept-all filter off and
	 * defaults to a save label; the result may gain an extension from the selected filter.
	 */
	public String getSaveFileName(String action,FileNameExtensionFilter[] filetypes,boolean isImages){
		String fileName=null;
		domain.setBlockingIO(true);

		if (fileChooser==null){
			fileChooser=new JFileChooser(){
				protected JDialog createDialog(Component parent)
					throws HeadlessException
				{
					JDialog dialog = super.createDialog(parent);
					dialog.setLocation(domain.getGraphicsXoff(),domain.getGraphicsYoff());
					return dialog;
				}
			};
		}
		fileChooser.resetChoosableFileFilters();

		// With accept-all off and filters given, the selected filter is one of those, and the
		// extension fallback below reads its description.
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (filetypes!=null)
		{
			for (int i=0;i<filetypes.length;i++)
				fileChooser.addChoosableFileFilter(filetypes[i]);
		}

		if (isImages){
			fileChooser.setFileView(new ImageFileView());
			fileChooser.setAccessory(new ImagePreview(fileChooser));
		}
		else
		{
			fileChooser.setFileView(null);
			fileChooser.setAccessory(null);
		}

		if (action==null || action==""){
			action=resourceManager.getString("saveitem");
		}

		fileChooser.setSelectedFile(new File(""));
		int ret=fileChooser.showDialog(this,action);
		if (ret==JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile()!=null){
			try{
				fileName = fileChooser.getSelectedFile().getCanonicalPath();

				// When the chosen file name has no dot, the current filter description is consulted.
				// The name changes only if that description has a dot past its first character.
				if (fileChooser.getSelectedFile().getName().indexOf('.')<0){
					// E.g. a name typed as report with the filter described as *.png: the first
					// dot is at index 1, so .png is appended, giving report.png. A description
					// with no dot leaves the name as typed.
					String ext=fileChooser.getFileFilter().getDescription();

					if (ext.indexOf('.') > 0)
						fileName+=ext.substring(1);
				}
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
		domain.setBlockingIO(false);
		startAutosaveTimer();
		System.out.println(fileName);
		return fileName;
	}

	public PrintPreview getPrintPreview(){
		return printPreview;
	}

	/**
	 * Asks for a .tbr file name and appends .tbr when the chosen name lacks it. When M$Windoze()
	 * is false the virtual keyboard is started first, and cancelKeyboard runs whether or not a
	 * name was chosen.
	 */
	public String getScriptSaveAsFilename(){
		String fileName=null;

		try
		{
			domain.setBlockingIO(true);
			stopAutosaveTimer();
			if (!ResourceManager.getInstance().M$Windoze()){
		        ResourceManager.getInstance().runVirtualKeyboard();
			}

			FileNameExtensionFilter[]ff={new FileNameExtensionFilter("Record files", "tbr") };
			fileName = getSaveFileName(resourceManager.getString("saveitem"),ff,false);

			if (fileName != null && fileName != "" && !fileName.toLowerCase().endsWith("tbr"))
				fileName += ".tbr";

		}
		catch (Exception e){
			e.printStackTrace();
		}
		domain.setBlockingIO(false);
		commonControls.cancelKeyboard();
		return fileName;
	}

	/**
	 * Same flow as getScriptSaveAsFilename, for .mp4 file names.
	 */
	public String getScreenRecorderSaveAsFilename(){
		String fileName=null;

		try
		{
			domain.setBlockingIO(true);
			stopAutosaveTimer();

			if (!ResourceManager.getInstance().M$Windoze())
			        ResourceManager.getInstance().runVirtualKeyboard();

                FileNameExtensionFilter[]ff={new FileNameExtensionFilter("MP4 files", "mp4") };
			fileName = getSaveFileName(resourceManager.getString("saveitem"),ff,false);

			if (fileName != null && fileName != "" && !fileName.toLowerCase().endsWith("mp4"))
				fileName += ".mp4";

		}
		catch (Exception e){
			e.printStackTrace();
		}
		domain.setBlockingIO(false);
		commonControls.cancelKeyboard();
		return fileName;
	}

	public ShapesToolbar getShapesToolbar(){
		return shapesbar;
	}

	public DrawToolbar getToolbar(){
		return toolbar;
	}

	public JPanel getTopToolbarPanel(){
		return topToolbarPanel;
	}

	/**
	 * Shows the TWAIN source picker and stores the chosen source's toString() as the domain's
	 * device name. Returns the source, or null when the user picks none or the picker throws; the
	 * manager is closed after a choice and after an exception.
	 */
	protected TwainSource getTwainDevice(String name){

		File f;
		// hide the SMARTDocCamera data source while a source is being selected
		if (ResourceManager.getInstance().M$Windoze()){
			f = new File("C:\\Windows\\twain_32\\SMARTDocCamera.ds");
			if (f.exists()){
				f.renameTo(new File("C:\\Windows\\twain_32\\SMARTDocCamera.dsd"));
			}
		}

		try{
			TwainSource src= TwainManager.selectSource(null);
			if (src==null){
				return null;
			}
			domain.setTwainDevice(src.toString());
			TwainManager.close();
			return src;
		}
		catch(Exception e){
			try{
				TwainManager.close();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		finally{
			// Runs on every return, so the data source file renamed above gets its original name
			// back even when the selection throws.
			if (ResourceManager.getInstance().M$Windoze()){
				f = new File("C:\\Windows\\twain_32\\SMARTDocCamera.dsd");
				if (f.exists()){
					f.renameTo(new File("C:\\Windows\\twain_32\\SMARTDocCamera.ds"));
				}
			}
		}
	}

	public PictureToolbar getWordbar(){
		return wordbar;
	}

	/**
	 * Closes any print preview, switches the domain to full screen and iconifies this frame before
	 * showing the full-screen view.
	 */
	public void goFullScreen(){
		if (getPrintPreview()!=null)
			getPrintPreview().closePreview();

		if (fullScreen == null)
			fullScreen=resourceManager.getFullScreen();
		domain.enableFullScreen();
		locateOffscreen();

		fullScreen.setVisible(true);
	}

	/**
	 * Records whether full screen was active so exitProtractorView can return to it; from the
	 * normal window, swapOutFlash is called on the current page's shapes first. Either way the
	 * domain then enters full-screen mode and this frame is iconified.
	 */
	public void goProtractor(){
		if (printPreview!=null)
			printPreview.closePreview();

		if (protractorView == null)
			protractorView=resourceManager.getProtractorView();

		if (domain.inFullScreen())
		{
			fullScreenBeforeProtractor=true;
			resourceManager.getFullScreen().setVisible(false);
		}
		else
		{
			fullScreenBeforeProtractor=false;
			 MoviePlayer.swapOutFlash(domain.getCurrentPage().scShapes.elements(),true);
		}
		domain.enableFullScreen();
		locateOffscreen();
		protractorView.setVisible(true);
	}

	/**
	 * A showing full-screen toolbar counts as full screen too. A visible screen blind is hidden
	 * for the spotlight and remembered for exitSpotlightView.
	 */
	public void goSpotlight(){
		if (getPrintPreview()!=null)
			 getPrintPreview().closePreview();

		if (domain.inFullScreen() || (getFullScreenToolBar()!=null && getFullScreenToolBar().isShowing()))
		{

			fullScreenBeforeSpotlight =true;
			resourceManager.getFullScreen().setVisible(false);
		}
		else
		{
			fullScreenBeforeSpotlight=false;
			 MoviePlayer.swapOutFlash(domain.getCurrentPage().scShapes.elements(),true);
			 locateOffscreen();
		}

		if (domain.isShowingScreenBlind())
		{
			screenBlindBeforeSpotlight =true;
			domain.showScreenBlind(false);
		}
		else
			screenBlindBeforeSpotlight=false;

		if (spotlightView == null)
			spotlightView=resourceManager.getSpotlightView();
		spotlightView.setVisible(true);

	}

	public void imageImport(String filename,Point p){
		BufferedImage im=null;

		if (filename.startsWith("http://"))
		{
			try
			{
				URL url = new URL(filename);
				im = ImageIO.read(url);
			}catch (Exception e){
				System.out.println(e.getMessage());
			}
		}
		else
			im=ImageImporter.importImage(filename);

		if (im!=null){
			int w=im.getWidth(this);
			int h=im.getHeight(this);
			if (im != null)
			{
				if (w>0 && h>0)
				{
					// Files under the clipart Background folder become page backgrounds, others
					// image objects. Separators and case are normalised and the test is a
					// substring match, so subfolders count too, e.g. clipart dir /opt/app/clipart
					// gives /opt/app/clipart/background, found in the folder
					// /opt/app/clipart/Background once lower-cased.
					String clipPath = resourceManager.getClipartDirPath() +File.separatorChar+"Background";
					clipPath = clipPath.toLowerCase();
					String curDirPath = filename.substring(0, filename.replace('/',File.separatorChar).lastIndexOf(File.separatorChar));

					clipPath = clipPath.replace('/',File.separatorChar);
					curDirPath= curDirPath.replace('/',File.separatorChar);
					int index = curDirPath.toLowerCase().indexOf(clipPath);

					if (index != -1)
					{
						importBackground(filename);
					}
					else
						domain.getPageRenderer().addResizedImageObject(p,im);
					im.flush();
					im = null;
				}
				domain.getToolshandler().selectSelectionTool();
			}
		}
	}

	/**
	 * Draws the image at the origin into a buffer created by PageRenderer.getBufferedImage at the
	 * image's own width and height.
	 */
	public BufferedImage imageToBufferedImage(Image image){
		BufferedImage returnImage = PageRenderer.getBufferedImage(image.getWidth(null) , image.getHeight(null));

		Graphics2D g2D = (Graphics2D) returnImage.createGraphics();

		g2D.drawImage(image, 0, 0, null);
		g2D.dispose();

		return returnImage;
	}

	/**
	 * SVG and EMF files go to importSVG on the calling thread; other images are decoded on a new
	 * thread and applied through importImageToBackground, and a decode or store failure is shown
	 * as a message before the blocking flag is cleared.
	 */
	public void importBackground(final String imageName){
		if ((imageName.toLowerCase().endsWith(".svg"))||(imageName.toLowerCase().endsWith(".emf")))
			importSVG(imageName);
		else{
			domain.setBlockingIO(true);
			Thread doImport = new Thread()
			{
				public void run(){
					BufferedImage background=ImageImporter.importImage(imageName);
					String error=null;
					if (background!=null)
					{
						try{
							importImageToBackground(background);
						}
						catch (Exception e){
							error=resourceManager.getErrorString("FailedToStoreImages");
						}
					}
					else
						error=resourceManager.getErrorString("Failedtoimportimage");

					if (error!=null)
						JOptionPane.showMessageDialog(resourceManager.getMainForm(),error);

					domain.setBlockingIO(false);
				}
			};
			doImport.start();
		}
	}

	/**
	 * Places the movie at a quarter of the renderer's width and height with a fixed 300 by 225
	 * size, e.g. an 800x600 page puts it at (200,150).
	 */
	public void importFlash(String filename){

		Rectangle pageBounds =domain.getPageRenderer().getBounds();
		com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle(0,0,	(int)pageBounds.getWidth(),(int)pageBounds.getHeight());
		int x=  (int) (pageSize.width()/4);
		int y= (int)(pageSize.height()/4);
		int width=300;
		int height=225;
		Rectangle movieRect =new Rectangle(x,y,width,height);
		importFlash(filename,movieRect);

	}

	/**
	 * SWF files are refused with the notmovie message; any other file needs isQTSuported() to be
	 * true, else DlgNoQuicktime is shown.
	 */
	public void importFlash(String filename,Rectangle movieRect){
		if(filename.toLowerCase().endsWith("swf"))
			JOptionPane.showMessageDialog(this,ResourceManager.getInstance().getErrorString("notmovie"));
		else if (resourceManager.isQTSuported())
			resourceManager.getMovieImporter().importMovie(filename,movieRect);
		else
			new DlgNoQuicktime(this).setVisible(true);

	}

	/**
	 * The DlgBackground answer decides the spread, as in doBackgroundColorImport: every page when
	 * the all-pages setting is on and the dialog is not limited to the current page, the current
	 * page alone when it is.
	 */
	public void importImageToBackground(BufferedImage background) throws Exception{
		DlgBackground dlgBack=null;

		if (domain.inFullScreen())
			dlgBack =new DlgBackground(resourceManager.getFullScreen().getFrame(),true );
		else
			dlgBack=new DlgBackground(resourceManager.getMainForm(),true );

		PixelImage pixImg=new PixelImage(background);

		if ((domain.isBackgroundToAllPages()) && (!dlgBack.applyTocurrentPage))
		{
			int cPage=domain.getCurrentPageNumber();
			domain.setBackgroundImgForAllPages(pixImg);
			showFirstPage();
			// Each page gets the domain's posture and position together with the image. With a
			// slideshow open only its thumbnails are refreshed and showNextPage is not called.
			for (int i = 0; i < domain.getWorkBook().numberOfPages();i++)
			{
				PageData pageData=domain.getPageAt(i);
				pageData.setBackgroundPosture(domain.getBackgroundPosture());
				pageData.setBackgroundPosition(domain.getBackgroundPosition());
				pageData.setBackgroundImage(pixImg,false);
				domain.getPageRenderer().render();
				if (slideshow != null)
					slideshow.updateThumbnails();
				else
				{
					domain.getPageSorter().rebuild();
					if (domain.getCurrentPageNumber()<domain.getWorkBook().numberOfPages())
							showNextPage();
				}
			}
			// Returns to the page the walk started from, with the same minus-one offset as
			// doBackgroundColorImport.
			if (domain.getCurrentPageNumber()!= cPage-1 )
			{
				domain.goToPage(cPage-1);
				domain.getPageSorter().rebuild();
			}
		}
		else if (dlgBack.applyTocurrentPage)
			applyBackgroundToCurrentPage(pixImg);
		System.gc();
	}

    /**
     * Zipped files are extracted on a new thread into a fresh folder under the domain's temp
     * directory, named from the file's base name plus a yyMMddHHmmss stamp, e.g. /d/lesson.iwb
     * gives lesson followed by twelve digits; a content.xml found there goes to
     * getIWBtoSVG().setFileName with the zip's path. A file that is not zipped is passed over
     * directly if it exists.
     */
    private void importIWB(final String fileName){
    		if ((fileName != null ) && (fileName != "")){
	        	ZipFolder zip = new ZipFolder();
	        	if (zip.isZipped(new File(fileName))){
		            final File zipfile = new File (fileName);
		            String tempDir = domain.getTempDirectory(); // folder where the temp files will be kept

			        //Extract folder name from file name
					String folderName = fileName.substring(fileName.lastIndexOf(File.separator)+1 , fileName.lastIndexOf('.'));

					DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
			        	Date date = new Date();
			        	tempDir = tempDir + File.separator + folderName +dateFormat.format(date)+ File.separator;
			        	final File zipFolder=new File(tempDir);
			        	
			        	try{
		            	 zipFolder.mkdirs();
			        	}catch(Exception e){
			        	e.printStackTrace();
			        	 }

			            	Thread doImport = new Thread(){
					        public void run(){
						        if (zipFolder.exists() && zipFolder.isDirectory())
						        {

						        	final File unZipedFolder=zip.unzip(zipfile,zipFolder);

						            if (unZipedFolder.exists())
						            {
								    	String xmlfile =unZipedFolder.getAbsolutePath()+ File.separator+"content.xml";
								    	if (new File(xmlfile).exists())
								    	{
									   	ResourceManager.getInstance().getIWBtoSVG().setFileName(xmlfile,zipfile.getAbsolutePath());
								    	}
						            }
						            else
						            	System.out.println("unzipped folder doesn't exist: "+ unZipedFolder.toString());
				                	}
						          else
							         System.out.println("folder doesn't exist: "+ zipFolder.toString());
						}
			            	};
			            doImport.start();
		        	}
		        else
		        {
		            if (new File(fileName).exists())
				    	ResourceManager.getInstance().getIWBtoSVG().setFileName(fileName,fileName);
		        }
      		}
    	}

	/**
	 * Builds a PPTImporter for the file on a new thread, with the main form as its second
	 * argument.
	 */
	protected void importPPT(final String fileName){
		if ((fileName != null ) && (fileName != "")){
			Thread doImport = new Thread()
			{
				public void run(){
					new PPTImporter(fileName,ResourceManager.getInstance().getMainForm());
				}
			};
			doImport.start();
		}
	}

	/**
	 * SVG files imported through this path are placed at the origin.
	 */
	protected void importSVG(String fileName){
		SVGImporter.getInstance().importSVG(fileName,new Point());
	}

	/**
	 * Also reruns after a locale change, when the resource manager's localChanged is set: the
	 * window listener, panel layout, content pane and autosave timer are then left as built, while
	 * the toolbars are created again and the menu bar set again.
	 */
	public void initComponents(){
		loadSettings();
		if (!ResourceManager.getInstance().localChanged)
		{

			domain.getPageRenderer().addPropertyChangeListener("lines",this);

			// Window events are forwarded to the form methods; closing goes through exitForm
			// because the default close operation is set to do nothing below.
			addWindowListener(new WindowAdapter()
			{
				public void windowActivated(WindowEvent we)
				{
					formWindowActivated();
				}

				public void windowClosing(WindowEvent we)
				{
					exitForm();
				}

				public void windowDeactivated(WindowEvent we)
				{
					formWindowDeactivated();
				}

				public void windowDeiconified(WindowEvent we)
				{
					formWindowDeiconified();
				}

				public void windowIconified(WindowEvent we)
				{
					formWindowIconified();
				}

				public void windowOpened(WindowEvent we)
				{
					formWindowOpened();
				}
			});
		}

		// rebuild the clipart viewer after a locale change
		if (ResourceManager.getInstance().localChanged&&(domain.getPageSorter() != null)&&(domain.getPageSorter().displayingClipart))
		{
			showClipartViewer(false);
			if (domain.getPageSorter().getDockingClipart() != null)
			{
				domain.getPageSorter().getDockingClipart().repaint();
				showClipartViewer(true);
			}
		}

		createToolbars();

		if (!ResourceManager.getInstance().localChanged)
		{
			toolbarPanel.setLayout(new BorderLayout());
			wordbarPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			wordbarPanel.add(wordbar);

			fillerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			fillerPanel.add(shapesbar);

			toolbarPanel.add(wordbarPanel, BorderLayout.NORTH);
			toolbarPanel.add(fillerPanel, BorderLayout.SOUTH);

			if(domain.isCustomToolbarShowing())
			{
				if(ResourceManager.getInstance().localChanged&&customToolbar.isVisible())
					viewCustomToolbar(true,true);
				else
					viewCustomToolbar(true,false);
			}

			JButton annotBtn = new JButton(resourceManager.getIcon("cyderia_logo.png"));

			annotBtn.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					doAnnotation();
				}
			});

			annotBtn.setVerticalAlignment(javax.swing.SwingConstants.CENTER);
			annotBtn.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
			annotBtn.setToolTipText(resourceManager.getString("annotationtt"));
			annotBtn.setEnabled(true);
			annotBtn.setFocusPainted(false);
			// The logo button is fixed at 45 by 45 pixels and starts annotation when pressed.
			Dimension buttonSize = new Dimension(45,45);
			annotBtn.setPreferredSize(buttonSize);
			annotBtn.setMinimumSize(buttonSize);
			annotBtn.setMaximumSize(buttonSize);

			// Both cells fill horizontally; the annotation button goes in with zero weight and the
			// toolbar panel with weightx 0.5, so extra width goes to the toolbars.
			topToolbarPanel.setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();

			gc.fill = GridBagConstraints.HORIZONTAL;
			topToolbarPanel.setBorder(null);
			if (!ResourceManager.getInstance().localChanged)
				topToolbarPanel.add(annotBtn, gc);
			gc.weightx = 0.5;
			topToolbarPanel.add(toolbarPanel, gc);
			topToolbarPanel.setBorder(BorderFactory.createMatteBorder(0,0,1,0,SystemColor.controlDkShadow));
			topToolbarPanel.doLayout();
		}
		Container c=getContentPane();

		// LayeredPane is set up with the renderer's display dimension and added inside the page
		// renderer.
		LayeredPane.setLayeredPane(domain.getPageRenderer().displayDimension);

		JPanel pageArea = domain.getPageRenderer();
		pageArea.add(LayeredPane.getLayeredPane());

		setJMenuBar(mainMenu);
		if (!ResourceManager.getInstance().localChanged)
		{
			c.add(topToolbarPanel, BorderLayout.NORTH);
			c.add(pageArea, BorderLayout.CENTER);
			c.add(toolbar,BorderLayout.SOUTH);
			domain.getPageSorter().setDockPosition(domain.getDockPosition());
			c.add(domain.getPageSorter(), domain.getDockPosition());

			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			// Created even when autosave is off, so setAutosave and startAutosaveTimer can use it
			// later; it only starts here when the setting is above zero.
			timer = new Timer(domain.getAutosave() * 60 * 1000, new ActionListener()
			{

				public void actionPerformed(ActionEvent evt)
				{
					onTimer();
				}

			});

			if (domain.getAutosave() > 0)
			timer.start();
		}
	}

	/**
	 * Inserts a blank page before the given one; an exception from the domain is reported with the
	 * too-many-pages message.
	 */
	public void insertNewPage(PageData insertBeforeThisPage){
		try{
			domain.insertNewPage(insertBeforeThisPage);
		} catch(Exception e){
		JOptionPane.showMessageDialog(null,resourceManager.getErrorString("tomanypages"));
		System.out.println("JDraw only supports 300 pages in a workbook");
		}
		if(slideshow!=null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
	}

	public void insertPage(){
		insertPage(domain.getCurrentPage());
	}

	/**
	 * Appends after the given page, or inserts before the first page when given null; audio stops
	 * and a current FILL_COLOUR tool is swapped for selection first. The new page's background
	 * comes from the first that applies: the all-pages image, the annotation background while
	 * annotating, or the all-pages colour, which is ignored when null.
	 */
	public void insertPage(PageData insertAfterThisPage){
		AudioPlayer.getInstance().destroy();
		if(domain.getToolshandler().getCurrentToolName().equals("FILL_COLOUR"))
			domain.getToolshandler().setCurrentTool("SELECT_TOOL");

		try
		{
			if (insertAfterThisPage == null)
				domain.insertNewPage(domain.getPageAt(0));
			else
				domain.appendNewPage(insertAfterThisPage);
		} catch(Exception e){
			JOptionPane.showMessageDialog(null,resourceManager.getErrorString("tomanypages"));
			System.out.println("JDraw only supports 300 pages in a workbook");
		}

		if (domain.isBackgroundToAllPages() && domain.getBackgroundImgForAllPages() != null)
			try{
				applyBackgroundToCurrentPage(domain.getBackgroundImgForAllPages());
			}
			catch (Exception e){
			e.printStackTrace();}
		else
			if (domain.annotating())
			try{
				applyBackgroundToCurrentPage(domain.getAnnotateBackground());
			}
			catch (Exception e){
			e.printStackTrace();}
			else
				applyBackgroundColourToCurrentPage(domain.getBackgroundColForAllPages());

		if(slideshow!=null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();

		setDirty(true);
	}

	public void internalFrameActivated(InternalFrameEvent e){

	}

	public void internalFrameClosed(InternalFrameEvent e){

	}

	/**
	 * Closing the slideshow frame closes the slideshow through viewSlideshow, which toggles on
	 * whether one exists.
	 */
	public void internalFrameClosing(InternalFrameEvent e){
		viewSlideshow(false);
	}

	public void internalFrameDeactivated(InternalFrameEvent e){

	}

	public void internalFrameDeiconified(InternalFrameEvent e){

	}

	public void internalFrameIconified(InternalFrameEvent e){

	}

	public void internalFrameOpened(InternalFrameEvent e){

	}

	/**
	 * Annotation starts from an emptied workbook.
	 */
	public void launchAnnotation(){
		domain.emptyWorkBook();
		doAnnotation();
	}

	public void legit(boolean flag){
		mainMenu.knobble(flag);
		toolbar.knobble(flag);
		wordbar.knobble(flag);
	}

	public void loadSettings(){

		domain.loadSettings(getApplicationDataDirectory());
	}

	/**
	 * Moving offscreen here means iconifying; the window listener then runs formWindowIconified.
	 */
	public void locateOffscreen(){

		if (getState()!= Frame.ICONIFIED)
			setState(Frame.ICONIFIED);
	}

	/**
	 * Refreshes thumbnails or the sorter, restores the frame from iconified and shows it if it is
	 * hidden.
	 */
	public void locateOnscreen(){
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();

		setState(Frame.NORMAL);

		if (!isVisible())
			setVisible(true);
	}

	/**
	 * Writes a copy into the temp folder on a new thread and lets sendmailAction run after that
	 * save; an unnamed workbook is copied under the localised default name plus .tmb.
	 */
	public void mailWorkbook(){
		if (domain.getBlockingIO())
			return;

		domain.setBlockingIO(true);

		Thread doSave = new Thread(){
			public void run(){
				FileNameToolbox fileNameTools=new FileNameToolbox();
				boolean changed=domain.queryChanges();

				if (domain.getCurrentFileName()==null)
					attachmentFilename =fileNameTools.createFileInTemp(resourceManager.getString("default")+".tmb");
				else
					attachmentFilename =fileNameTools.createFileInTemp(domain.getCurrentFileName());

				saveToNamedFile(attachmentFilename,sendmailAction,false);

				// The mail copy leaves the change state as it was.
				if (changed)
					domain.setChanges();

			}
		};
		doSave.start();
	}

	public void objectCopy(){
		domain.getToolshandler().setCurrentGroup("GROUP_CLIPBOARD_SELECT");
		domain.getToolshandler().setCurrentTool("CLIPBOARD_TOOL");
	}

	public void objectCut(){
		domain.getToolshandler().setCurrentGroup("GROUP_CLIPBOARD_SELECT");
		domain.getToolshandler().setCurrentTool("CLIPCUT_TOOL");
	}

	/**
	 * Each tick saves only when no blocking IO is running and there are unsaved changes, on a new
	 * thread, to getAutosaveFileName's target. For an unnamed workbook the change mark is set
	 * again once the save has been started, so the autosave copy does not count as a real save.
	 */
	public void onTimer(){
		if (domain.getBlockingIO())
			return;
		if (!domain.queryChanges())
			return;

		domain.setBlockingIO(true);
		final String filename =getAutosaveFileName();
		Thread doSave = new Thread(){
			public void run(){
				saveToNamedFile(filename,null,false);
				if (domain.getCurrentFileName() == null)
					domain.setChanges();
				// saveToNamedFile clears the blocking flag when its own save thread finishes.
			}
		};
		doSave.start();
	}

	/**
	 * .tbd files go to openTbdFile and .iwb files to importIWB; all other files load as workbooks
	 * on a new thread behind a progress dialog. The blocking flag is cleared on the event thread
	 * after a success, or right after a failure has been queued.
	 */
	public void openNamedFile(final String file){

		if (file.toLowerCase().endsWith(".tbd"))
		{
			openTbdFile(file);
			return;
		}
		else if (file.toLowerCase().endsWith(".iwb"))
		{
			importIWB(file);
			return;
		}

		domain.setBlockingIO(true);
		final InfiniteProgressDialog progressDialog = new InfiniteProgressDialog(this);
		progressDialog.setTitle(resourceManager.getString("openworkbook"));
		progressDialog.doWork();

		Thread doUpdate = new Thread(){
			public void run(){
				FastWorkBookFile workBookFile = new FastWorkBookFile(file,domain.getWorkBook());

				workBookFile.isZippedFile();
				boolean loadSuccess = workBookFile.load();

				// A failed load shows the error, starts a new workbook and removes the file from
				// the recent list, all on the event thread.
				if (!loadSuccess){
					progressDialog.setVisible(false);
					SwingUtilities.invokeLater(
						new Runnable()
						{
							public void run()
							{
								JOptionPane.showMessageDialog(resourceManager.getMainForm(),resourceManager.getErrorString("workbookopenfailure"));
								createNewWorkbook();
								domain.removeFilename(file);
								updateRecentFiles();
							}
						});
					domain.setBlockingIO(false);
				}
				else{
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							setCurrentFile(file);

							// QTData entries queued through saveQTData are attached to pages only
							// now that the workbook exists, and the queue is then dropped.
							if (savedQTDetails != null){
								Enumeration <QTData>en = savedQTDetails.elements();
								while (en.hasMoreElements()){
									QTData qtd=(QTData)en.nextElement();
									domain.getPageAt(qtd.getMyPageNum()).addQTData(qtd);
								}
								savedQTDetails.removeAllElements();
								savedQTDetails=null;
							}
							progressDialog.setVisible(false);
							domain.goToFirstPage();
							domain.getPageSorter().rebuild();
							if (slideshow != null){
								slideshow.updateThumbnails();
								slideshow.setTitle(resourceManager.getString("appName")+" "+domain.getCurrentFileName());
							}
							setDirty(false);
							updateDisplayNumber();
							domain.setBlockingIO(false);
						}
					});
				}
			}
		};
		doUpdate.start();
	}

	/**
	 * With unsaved changes the name waits in savedFilename for the openSavedFilename action that
	 * runs after the save prompt.
	 */
	public void openRecentFile(String filename){

		if (domain.queryChanges()){
			savedFilename=filename;
			if(!promptToSaveChanges(openSavedFilename))
				return;
		}
		else
			openNamedFile(filename);
	}

	public void openSavedFilename(){
		if (savedFilename!=null){
			openNamedFile(savedFilename);
			savedFilename=null;
		}
	}

	/**
	 * Imports a .tbd file synchronously on the calling thread behind a progress dialog. On success
	 * the file becomes current but saving is disabled, and the renderer is pointed at the current
	 * page on the event thread.
	 */
	public void openTbdFile(final String filename){

		TbdFileImporter tbdImport=new TbdFileImporter(filename,domain.getWorkBook());
		final InfiniteProgressDialog progressDialog = new InfiniteProgressDialog(this);
		domain.setBlockingIO(true);

		progressDialog.setTitle(resourceManager.getString("openworkbook"));
		progressDialog.doWork();
		boolean loadSuccess=tbdImport.openTbdFile();

		progressDialog.setVisible(false);
		progressDialog.dispose();

		if (!loadSuccess)
			JOptionPane.showMessageDialog(this,resourceManager.getErrorString("FailedToLoadTBD"));
		else
		{
			setCurrentFile(filename);
			disableSave();
			SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					domain.getPageRenderer().setPageData(domain.getCurrentPage());

					domain.getPageRenderer().render();
					domain.getPageSorter().rebuild();

					if (slideshow != null)
						slideshow.updateThumbnails();
				}
			});
		}
		updateDisplayNumber();
		domain.setBlockingIO(false);
	}

	/**
	 * Display a File Open dialog and open the selected file
	 */
	public void openWorkbook() {
		// Offers .tmb and .tbd files. getOpenFileName clears the blocking flag itself, and the
		// open methods set it again for their own work.
		domain.setBlockingIO(true);
		FileNameExtensionFilter ff = new FileNameExtensionFilter("Cyderia files", "tmb", "tbd");
		String fileName = getOpenFileName(resourceManager.getString("open"), ff, false);
		if (fileName != null) {
			stopAutosaveTimer();
			String fn = fileName.toLowerCase();
			if (fn.endsWith(".tbd"))
				openTbdFile(fileName);
			else
				openNamedFile(fileName);
			startAutosaveTimer();
		}
		else
			domain.setBlockingIO(false);
	}

	public void paste(){
		resourceManager.getClipboardController().getClipboardData();
	}

	/**
	 * Escape closes an open slideshow; the left and right arrows only print a log line; the undo,
	 * copy and paste keys map to undoLastLine, copy and paste.
	 */
	public void processKeyEvent(KeyEvent ke){

		switch (ke.getKeyCode())
		{
			case KeyEvent.VK_ESCAPE: // kill slideshow
			{
				if (slideshow != null)
					viewSlideshow(false);
					break;
			}
			case KeyEvent.VK_LEFT:
			{
				System.out.println("MF - VK_LEFT");
				break;
			}
			case KeyEvent.VK_RIGHT:
			{
				System.out.println("MF - VK_RIGHT");
				break;
			}
			case KeyEvent.VK_UNDO:
			{
				undoLastLine();
				break;
			}
			case KeyEvent.VK_COPY:
			{
				copy();
				break;
			}
			case KeyEvent.VK_PASTE:
			{
				paste();
				break;
			}
		}
	}

	/**
	 * Returns false only for Cancel or a closed dialog, after swapOutFlash(false) undoes the swap
	 * made before the dialog and the renderer recomputes its size. Yes saves with the action as
	 * follow-up, so it runs only if the save succeeds; No re-enables saving and runs the action at
	 * once.
	 */
	public boolean promptToSaveChanges(ReflectiveAction postSaveAction){

		domain.getCurrentPage().swapOutFlash(true);

		int retVal = showSaveDlg();

		if (retVal == JOptionPane.CANCEL_OPTION)
		{
			domain.getCurrentPage().swapOutFlash(false);
			domain.getPageRenderer().onSize();
			return false;
		}

		if (retVal == JOptionPane.YES_OPTION)
			saveWorkbook(postSaveAction);
		else {
			enableSave();
			if (postSaveAction != null)
				postSaveAction.perform();
		}
		return true;
	}

	/**
	 * Tools handler events: penWidth passes the truncated width to synchPenWidths and pageUpdate
	 * refreshes undo/redo. Any other source, such as the renderer's lines events registered in
	 * initComponents, refreshes undo/redo and the current page's thumbnail.
	 */
	public void propertyChange(PropertyChangeEvent pce){
		if(pce.getSource() instanceof ToolsHandler){
			if(pce.getPropertyName().equals("penWidth"))
			{
				int currentWidth=(int)domain.getToolshandler().getPenWidth();
				synchPenWidths(currentWidth);
			}
			else if (pce.getPropertyName().equals("pageUpdate"))
			updateHistoryButtons();
		}
		else
		{
			// the case of the undo and redo
			updateHistoryButtons();

			if (slideshow != null)
				slideshow.updateThumbnails();
			else
				domain.getPageSorter().redrawCurrentPage();
		}
	}

	public void prt(String s){
		domain.prt(s);
	}

	/**
	 * Redoes on the current page, then updates the buttons and redraws; undoLastLine mirrors this
	 * with undo.
	 */
	public void redoLastLine(){
			PageData pageData=domain.getCurrentPage();
			pageData.redo();
			updateHistoryButtons();
			updatePage(pageData);
	}

	public void register(){
		resourceManager.getEmailRegistration().setVisible(true);
	}

	/**
	 * Resets the primary input handler, then lets the renderer recompute for the new size; the
	 * MAGNIFY tool also gets setPageResized(true).
	 */
	public void resized(){
		Page pageRenderer=domain.getPageRenderer();
		if (pageRenderer!=null){
		 	pageRenderer.getPrimaryInputHandler().reset();
			pageRenderer.onSize();
		}
		if ( domain.getToolshandler().getCurrentTool().getName().equals("MAGNIFY"))
			domain.setPageResized(true);
	}

	/**
	 * Makes sure at least one page exists before returning; an exception while creating it is
	 * ignored.
	 */
	public void returnFromAnnotation(){
		if (domain.numPages()<=0)
		{
			try
			{
				domain.newPage();
			}
			catch(Exception e){}
		}
		returnToNormalView();
	}

	/**
	 * Full-screen state is cleaned up and the renderer reattached before the frame is shown, then
	 * the tool is broadcast and the sorter rebuilt.
	 */
	protected void returnToNormalView(){
		cleanUpAfterFullScreen();
		locateOnscreen();
		domain.getToolshandler().broadcastTool();
		domain.getPageSorter().rebuild();
		requestFocus();
	}

	public abstract void runLink(String link);

	/**
	 * Saves the current file in the format supported by this class to a new file name
	 */
	public void saveFileAs(ReflectiveAction postSaveAction) {
		System.out.println("MainForm saveFileAs");
		try {
			domain.setBlockingIO(true);
			stopAutosaveTimer();
			// Only .tmb is offered, and a name without that ending gets .tmb added, e.g. lesson
			// becomes lesson.tmb, since the filter description has no dot for getSaveFileName to
			// take an extension from.
			FileNameExtensionFilter[] ff = { new FileNameExtensionFilter("Cyderia files", "tmb") };
			String fileName = getSaveFileName(resourceManager.getString("saveitem"), ff, false);
			System.out.println("filename = " + fileName);
			if (fileName != null && fileName != "") {
				if (!fileName.toLowerCase().endsWith("tmb"))
					fileName += ".tmb";
				saveToNamedFile(fileName, postSaveAction, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startAutosaveTimer();
	}

	/**
	 * Queues the values for openNamedFile to attach once the workbook has loaded; the queue is
	 * created on first use.
	 */
	public void saveQTData(String name,Point loc,int pageNum,Rectangle bounds){
		if (savedQTDetails==null)
			savedQTDetails=new Vector<QTData>();

		savedQTDetails.add(new QTData(name,loc,pageNum,bounds));
	}

	/**
	 * Stores the frame's current location and size with the other settings.
	 */
	public void saveSettings(){
		domain.saveSettings(getApplicationDataDirectory(),getLocation(),getWidth(),getHeight());
	}

	/**
	 * Writes the workbook on a new thread behind a progress dialog; isSaveAs is passed to
	 * FastWorkBookFile. The blocking flag is cleared when the thread ends, whatever the result.
	 */
	protected void saveToNamedFile(final String filename,final ReflectiveAction postSaveAction,final boolean isSaveAs){
		System.out.println("saveToNamedFile called with "+filename);
		final InfiniteProgressDialog progressDialog = new InfiniteProgressDialog(this);

		domain.setBlockingIO(true);
		progressDialog.setTitle(resourceManager.getString("saveworkbook"));
		progressDialog.doWork();

		Thread doSave = new Thread(){
			public void run(){
				FastWorkBookFile workBookFile = new FastWorkBookFile(filename,domain.getWorkBook(),isSaveAs);
				boolean saveOk = workBookFile.save();

				progressDialog.setVisible(false);

				if (!saveOk)
					JOptionPane.showMessageDialog(null,resourceManager.getErrorString("FailedtoSaveWorkbook"));
				// The autosave copy of an unnamed workbook and the mail copy in the temp folder
				// leave the workbook marked as changed.
				else if (!filename.equals(domain.getDefaultFileName()) && !(filename.startsWith(new FileNameToolbox().getTempDir())))
					domain.workBookSaved();

				// Only a real target becomes the current file, changing the title and recent-files
				// menu; the autosave default and temp copies do not.
				if ((saveOk) && (!filename.equals(domain.getDefaultFileName())) && !(filename.startsWith(new FileNameToolbox().getTempDir())))
					setCurrentFile(filename);
                // The follow-up action runs on the save thread, after the save has finished,
                // and only when it succeeded.
                if (saveOk && postSaveAction!=null) {

					postSaveAction.perform();
				}
				domain.setBlockingIO(false);
			}
		};
		doSave.start();
	}

	/**
	 * Saves in place only when the current name ends in tmb in any case and the domain does not
	 * flag it as an old tmb file, e.g. lesson.TMB saves directly while lesson.tbd goes to save-as.
	 * The save-as path also clears the old-file flag.
	 */
	public void saveWorkbook(ReflectiveAction postSaveAction){
		domain.setBlockingIO(true);
		if ((domain.getCurrentFileName() != null)&&
			(domain.getCurrentFileName().toLowerCase().endsWith("tmb"))&&
			(domain.isOpenedOldtmbFile() == false))
		{
			saveToNamedFile(domain.getCurrentFileName(),postSaveAction,false);
		}
		else
		{
			domain.setOpenedOldtmbFile(false);
			saveFileAs(postSaveAction);
		}
	}

	/**
	 * Shows the full-screen view for annotating the capture, fetching it on first use.
	 */
	public void screenCaptured(){
		if (fullScreen==null)
			fullScreen=resourceManager.getFullScreen();
		fullScreen.setVisible(true);
	}

	/**
	 * Leaves annotation, returns to this window and adds the image object to the current page or
	 * to a new page inserted after the sorter's page.
	 */
	public void screenCaptured(ImageObject imObj,boolean onCurrentPage){

		domain.displayingAnnotDlg(false);
		domain.annotating(false);

		returnFromAnnotation();
		domain.getToolshandler().setCurrentTool("SELECT_TOOL");
		if (!onCurrentPage)
			insertPage(domain.getPageSorter().getPage());
		domain.getCurrentPage().addPageElement(imObj);
		domain.refreshRenderer();
	}

	/**
	 * Deferred to the event thread: selects the SELECT_EXT tool, then feeds its input handler a
	 * synthetic menu-shortcut+A key press, Ctrl on most platforms and Command on macOS.
	 */
	public void selectAll(){
		SwingUtilities.invokeLater(
			new Runnable(){
				public void run(){
					domain.getToolshandler().setCurrentTool("SELECT_EXT");
					domain.getPageRenderer().getPrimaryInputHandler().keyPress(new KeyEvent(domain.getPageRenderer(),0,0,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),KeyEvent.VK_A,'A'));
				}
			}
		);
	}

	public void selectCustomToolbarMenuItem(boolean flag){
		mainMenu.selectCustomToolbarMenuItem(flag);
	}

	public abstract void sendEmailTo(String address);

	public void sendLink(String link){

		if (link.trim().startsWith("http://") || link.trim().startsWith("https://") || link.trim().startsWith("www"))
		{
			try{
				BrowserLauncher.openURL(link);
			}
			catch(Exception ex){
			    JOptionPane.showMessageDialog(null,ex.getMessage());
			}
		}
		else
		{
			sendEmailTo(link);
		}
	}

	public abstract void sendmail();

	/**
	 * Stops any running timer first, so a setting of zero or less leaves autosave off (a zero
	 * delay, which startAutosaveTimer does not restart). Otherwise the delay, and the wait for the
	 * first save, is reset to mins*60*1000, e.g. 10 gives 600000 ms.
	 */
	public void setAutosave(int mins){
		domain.setAutosave(mins);
		if (timer.isRunning())
			timer.stop();
		timer.setDelay(domain.getAutosave()*60*1000);
		timer.setInitialDelay(timer.getDelay());
		if (mins>0){
			timer.start();
		}
	}

	/**
	 * The title uses the text after the last separator only when that separator is past index 0,
	 * e.g. /data/lesson.tmb gives lesson.tmb but /lesson.tmb keeps the whole string. Title,
	 * preview title and recent files update on the event thread.
	 */
	protected void setCurrentFile(String filename){
		domain.setCurrentFileName(filename);
		int pos = filename.lastIndexOf(System.getProperty("file.separator"));
		String name;

		if (pos > 0)
			name = filename.substring(pos+1);
		else
			name = filename;

		final String title = new String(resourceManager.getString("appName")+" " + name);

		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					setTitle(title);
					if (getPrintPreview()!=null)
						getPrintPreview().setTitle(title);

					mainMenu.updateRecentFiles();
				}
			});
	}

	/**
	 * Sets the root pane's windowModified client property, which some look and feels show as an
	 * unsaved mark on the window.
	 */
	public void setDirty(boolean flag){

		if (flag)
			getRootPane().putClientProperty("windowModified",Boolean.TRUE);
		else
			getRootPane().putClientProperty("windowModified",Boolean.FALSE);
	}

	/**
	 * The index is mapped to a display width and that to a real width before it reaches the tools
	 * handler; the width then stored is passed to synchPenWidths.
	 */
	public void setPenWidth(int index){
		domain.getToolshandler().setPenWidth(penWidths.getRealWidth(penWidths.getDisplayWidth(index)),true);
		synchPenWidths(domain.getToolshandler().getPenWidth());
	}

	public void setPrintPreview(PrintPreview printPreview){
		this.printPreview =printPreview;
	}

	/**
	 * Re-renders only when the grid setting actually changes.
	 */
	public void setViewGrid(boolean flag){
		if (domain.getCurrentPage().getViewGrid()!=flag){
			domain.getCurrentPage().setViewGrid(flag);
			domain.refreshRenderer();
		}
	}

	/**
	 * Every show refreshes thumbnails or the sorter. The first call also does one-time setup,
	 * marked by compListener being null: grid menu state, record options, the renderer's resize
	 * listener, and the shapes bar's dual mode, on when the controller reports isCyderia3() or an
	 * MTController is set.
	 */
	public void setVisible(boolean aFlag){
		if (aFlag){
			if (slideshow != null)
				slideshow.updateThumbnails();
			else
				domain.getPageSorter().rebuild();
		}
		if (compListener == null){
			if (domain.getCurrentPage().getViewGrid()){
				mainMenu.setGridViewMenuItem(true);
				domain.getPageRenderer().render();
			}

			viewRecordOptions(true);

			compListener = new ComponentAdapter(){
				public void componentResized(ComponentEvent e){
					resized();
				}
			};
			domain.getPageRenderer().addComponentListener(compListener);

			if ((domain.getController() != null && domain.getController().isCyderia3())
			    || (mtController != null))
				shapesbar.setOpenDual(true);
            else
				shapesbar.setOpenDual(false);
            toolbar.setBigT();
		}
		super.setVisible(aFlag);
	}

	public abstract void setWelcomeWindow(boolean show);

	public void showAlert(String warn,String desc,String buttonText){
		JOptionPane.showMessageDialog(this,desc);
	}

	/**
	 * Swaps the sorter's content to or from clipart, makes the sorter visible if it was hidden,
	 * and clears the tutorial menu item.
	 */
	public void showClipartViewer(boolean showClipart){

		domain.getPageSorter().swapContent(showClipart,false);

		if(domain.getPageSorter().isVisible()==false) // default behaviour is to show the contents of the pagesorter

			viewPagesorter(true);

		wordbar.showingClipart(showClipart);

		mainMenu.setTutorialMenuItem(false);
	}

    /**
     * Targets the full-screen toolbar while in full screen and the wordbar otherwise;
     * hideDeleteOption mirrors this.
     */
    public void showDeleteOption(){
        if ( domain.inFullScreen() ) {
            getFullScreenToolBar().enableDeleteSelected();
        } else {
            wordbar.enableDeleteSelected();
        }
    }

	public void hideDeleteOption(){
        if ( domain.inFullScreen() ) {
            getFullScreenToolBar().disableDeleteSelected();
        } else {
            wordbar.disableDeleteSelected();
        }
	}

	/**
	 * Each page-navigation method moves the domain's current page, then refreshes thumbnails or
	 * rebuilds the sorter and updates the page number display.
	 */
	public void showFirstPage(){
		domain.goToFirstPage();
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
	}

	public void showLastPage(){
		domain.goToLastPage();
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
	}

	public void showNextPage(){
		domain.nextPage();
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
	}

	/**
	 * Builds the Yes/No/Cancel pane by hand so each button gets its label's first character as
	 * mnemonic, and a key typed in the dialog clicks the button whose label starts with that
	 * character upper-cased, e.g. y clicks a button labelled Yes. Closing the dialog counts as
	 * Cancel.
	 */
	protected int showOverwriteDlg(String fileName,String title){
		JOptionPane overwriteDlg =
					new JOptionPane(fileName+" "+resourceManager.getString("overwrite"),
									JOptionPane.QUESTION_MESSAGE,
									JOptionPane.YES_NO_CANCEL_OPTION);
		// Component 1 of the option pane is taken to be its button panel, with every child a
		// JButton.
		JPanel jp=(JPanel)overwriteDlg.getComponent(1);
		for (int i=0;i<jp.getComponentCount();i++)
		{
			((JButton)jp.getComponent(i)).setMnemonic((((JButton)jp.getComponent(i)).getText()).charAt(0));
		}
		JDialog dialog=overwriteDlg.createDialog(this,title);
		dialog.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e){
				for (int i=0;i<jp.getComponentCount();i++){
					if ((((JButton)jp.getComponent(i)).getText()).charAt(0)==Character.toUpperCase(e.getKeyChar())){
						((JButton)jp.getComponent(i)).doClick();
						break;
					}
				}
			}
		});

		dialog.setVisible(true);
		dialog.requestFocus();
		return chosenOption(overwriteDlg, JOptionPane.CANCEL_OPTION);
	}

	/**
	 * The option chosen in pane, or whenClosed when its window was closed without a choice.
	 */
	protected static int chosenOption(JOptionPane pane, int whenClosed){
		// JOptionPane.getValue holds the chosen option as an Integer, or a non-Integer value when
		// the window was closed without a choice.
		Object value = pane.getValue();
		return (value instanceof Integer) ? ((Integer)value).intValue() : whenClosed;
	}

	/**
	 * pageno goes straight to goToPage, the numbering doBackgroundColorImport reaches through
	 * cPage-1.
	 */
	public void showPageAt(int pageno){
		domain.goToPage(pageno);
		if (slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
	}

	public void showPreviousPage(){
		domain.prevPage();
		if(slideshow != null)
			slideshow.updateThumbnails();
		else
			domain.getPageSorter().rebuild();
		updateDisplayNumber();
	}

	/**
	 * Asks whether to save first; closing the dialog counts as Cancel.
	 */
	protected int showSaveDlg(){
		JOptionPane saveAsDlg =
				new JOptionPane(resourceManager.getString("SaveCurrentFileFirst"),
									JOptionPane.QUESTION_MESSAGE,
									JOptionPane.YES_NO_CANCEL_OPTION);
		JDialog dialog=saveAsDlg.createDialog(this,resourceManager.getString("saveitem"));
		dialog.setVisible(true);
		dialog.toFront();
		dialog.requestFocus();
		return chosenOption(saveAsDlg, JOptionPane.CANCEL_OPTION);
	}

	public void showScreen(boolean flag){
		domain.showScreenBlind(flag);
	}

	public void showTutorial(boolean selected){

	}

	/**
	 * restart() begins a full fresh interval, so each pause and resume around IO puts off the next
	 * autosave by a whole period. A zero delay, from an autosave setting of 0, keeps the timer
	 * stopped.
	 */
	public void startAutosaveTimer(){

		if (!timer.isRunning() && timer.getDelay() > 0)
			timer.restart();
	}

	public void stopAutosaveTimer(){
		if (timer.isRunning())
			timer.stop();
	}

	/**
	 * Empty in this class; propertyChange and setPenWidth call it with the current width.
	 */
	protected void synchPenWidths(float penWidth){

	}

	public void terminate(){
		exit();
	}

	/**
	 * Runs the whole scan on the event thread. With no stored device name the source picker runs
	 * first; then the default source is asked for 100 dpi colour, and if it still reports more
	 * than 100 dpi a scaling of 0.5 is set on each axis, e.g. for a 200 dpi source.
	 */
	public void twainAquire(){
		Runnable twain = new Runnable()
		{
			public void run()
			{
				Image image=null;
				TwainSource source=null;
				BufferedImage background=null;

				try
				{
					// Chosen here, not through doDeviceSelect's worker thread, so the check below
					// sees the device.
					if (domain.getTwainDevice().equals(""))
						getTwainDevice(domain.getTwainDevice());

						if (!domain.getTwainDevice().equals(""))
						{
							source = TwainManager.getDefaultSource();

							if (source != null)
							{
							// Get an image

							source.setColorMode();
							source.setResolution(100.0);
							source.setXResolution(100.0);
							source.setYResolution(100.0);

							if (source.getResolution() > 100.0)
							{
								source.setXScaling(0.5);
								source.setYScaling(0.5);
							}

							MorenaImage morenaImage = new MorenaImage(source);
							int imageStatus = morenaImage.getStatus();

							// Only a fully delivered static image is used; DlgSetCapturedAs then
							// picks a new or the current page, and a background or an image object
							// at (100,100).
							if (imageStatus == ImageConsumer.STATICIMAGEDONE)
							{
								image = Toolkit.getDefaultToolkit().createImage(morenaImage);

								if (image != null)
								{
									try{
										background= imageToBufferedImage(image);

										DlgSetCapturedAs dlgcaptured=new DlgSetCapturedAs(resourceManager.getMainForm(),false);
										if (!dlgcaptured.isCanceled)
										{
											if(!dlgcaptured.capturenOnCurrentPage)
												insertPage(domain.getPageSorter().getPage());
											if (dlgcaptured.isBackground )
												importImageToBackground(background);
											else
											{
												ImageObject imObj= new ImageObject(background,100,100,1.0,1.0);
												domain.getCurrentPage().addPageElement(imObj);
												domain.refreshRenderer();
											}
										}
									}
									catch (Exception ex){
										ex.printStackTrace();
									}
								}
								else
									showAlert(resourceManager.getString("twainwarn"),
											  resourceManager.getErrorString("UnableToAquireImage"),
											  resourceManager.getString("OK"));

								if (imageStatus == ImageConsumer.IMAGEABORTED)
									System.out.println("Aborted, try again ...");
								else if (imageStatus == ImageConsumer.IMAGEERROR)
									System.out.println("Failed, try again ...");
							}
							}
							else
								showAlert(resourceManager.getString("twainwarn"),
										  resourceManager.getString("twaindesc"),
										  resourceManager.getString("OK"));
						}
				} catch (java.lang.NoSuchMethodError error){
						// A NoSuchMethodError gets its own message about an older Morena install
						// under java.home; any other Throwable is shown as its text. Morena is
						// closed in every case by the finally block.
						JOptionPane.showMessageDialog(resourceManager.getMainForm(),
						"Previous version of Morena is installed in "+ System.getProperty("java.home")+".\nYou have to remove it first.\n",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				} catch (Throwable exception){
						JOptionPane.showMessageDialog(resourceManager.getMainForm(),
						exception.toString(),
						"Error",
						JOptionPane.ERROR_MESSAGE);
						exception.printStackTrace();
						System.out.println("Failed, try again ...");
				}
						finally	{
							try{
								Morena.close();
							}
							catch (Exception ex){
								ex.printStackTrace();
							}
						}
			}
		};

		SwingUtilities.invokeLater(twain);
	}

	public void undoLastLine(){

			PageData pageData = domain.getCurrentPage();
			pageData.undo();
			updateHistoryButtons();
			updatePage(pageData);
	}

	/**
	 * Drops the slideshow reference without closing the slideshow, so later calls treat it as
	 * gone.
	 */
	public void unselectSlideviewMenuItem(){
		mainMenu.setSlideviewMenuItem(false);
		if (slideshow != null)
			slideshow=null;
	}

	/**
	 * Shows the domain's current page number and page count on the action toolbar.
	 */
	public void updateDisplayNumber(){
		int num=domain.getCurrentPageNumber();
		toolbar.setPageNum(num,domain.numPages());
	}

	/**
	 * Mirrors the current page's undo and redo availability to the wordbar, the menu and, while in
	 * full screen, the full-screen toolbar.
	 */
	public void updateHistoryButtons(){
		PageData pageData=domain.getCurrentPage();

		wordbar.setRedo(pageData.anyUndoneLines());
		wordbar.setUndo(pageData.havePast());
		mainMenu.setRedo(pageData.anyUndoneLines());
		mainMenu.setUndo(pageData.havePast());
		if (domain.inFullScreen() && fullScreen != null)
		{
			fullScreen.getFullScreenToolBar().setRedo(pageData.anyUndoneLines());
			fullScreen.getFullScreenToolBar().setUndo(pageData.havePast());
		}
	}

	protected void updatePage(PageData pageData){

			domain.getPageRenderer().render();

			if (slideshow != null)
				slideshow.updateThumbnails();
			else
				domain.getPageSorter().redrawCurrentPage();
	}

	public void updateRecentFiles(){
		mainMenu.updateRecentFiles();
	}

	/**
	 * reload discards the current custom toolbar and builds a new one. It is added to wordbarPanel
	 * only while that panel has fewer than two children, so it sits once beside the wordbar. If
	 * canBeShown() is false it stays hidden and the domain records it as not showing.
	 */
	public void viewCustomToolbar(boolean view,boolean reload){

		//remove the panel if it's on the wordbar panel
		if(reload&&(customToolbar!=null))
		{
			wordbarPanel.remove(customToolbar);
			customToolbar.setVisible(false);
			customToolbar=null;
			wordbarPanel.validate();
		}
		if (customToolbar == null)
			customToolbar = new CustomToolbar(this);

		if (wordbarPanel.getComponentCount() <2)
		{
			wordbarPanel.add(customToolbar);
		}
		if (! customToolbar.canBeShown())
			view=false;

		customToolbar.setVisible(view);

		domain.setCustomToolbarShowing(view);
		wordbarPanel.validate();
		topToolbarPanel.updateUI();
	}

	/**
	 * Turning dual toolbars on hides a visible page sorter and notes that; turning them off shows
	 * it again when noted and puts the shapes bar back in the toolbar panel.
	 */
	public void viewDualToolbars(boolean flag){
		domain.setShowingDualToolbars(flag);
		shapesbar.goDualToolbar(flag);
		mainMenu.enableDualToolbars(flag);
		if (flag && domain.getPageSorter().visible())
		{
			pagesorterBeforeDualToolbars=true;
			viewPagesorter(!flag);
		}
		if(!flag && pagesorterBeforeDualToolbars)
		{
			viewPagesorter(!flag);
		}
		if(!flag )
		{
			 toolbarPanel.add(shapesbar);
		}

		validate();
	}

	/**
	 * Showing the sorter first turns dual toolbars off, then rebuilds it and adds it again at the
	 * dock position; hiding only changes visibility. The menu item follows the flag.
	 */
	public void viewPagesorter(boolean flag){
		if (flag)
		{
			if (domain.getDualToolbarVisible()){
				viewDualToolbars(false);
			}
			domain.getPageSorter().rebuild();
			domain.getPageSorter().setDockPosition(domain.getDockPosition());
			getContentPane().add(domain.getPageSorter(),domain.getDockPosition());
		}
		domain.getPageSorter().setVisible(flag);
		mainMenu.setViewPageSorter(flag);

	}

	public void viewRecordOptions(boolean view){
		wordbar.viewRecordOptions(view);
		domain.setRecordOptionsShowing(view);
	}

	/**
	 * reload discards the shapes bar, and a new one is built only when flag is true. The
	 * visibility is saved under DRAWING_TOOLBAR whenever a bar exists.
	 */
	public void viewShapesbar(boolean flag,boolean reload){

		if (reload)
		{
			shapesbar.setVisible(false);
			fillerPanel.remove(shapesbar);
			shapesbar=null;
			fillerPanel.validate();
		}

		if (flag && shapesbar == null)
		{
			shapesbar=new ShapesToolbar(this);
			toolbarPanel.add(shapesbar);
			shapesbar.setVisible(flag);
			domain.setToolbarStateFlag("DRAWING_TOOLBAR",flag);
			toolbarPanel.validate();
		}
		else if (shapesbar != null)
		{
			shapesbar.setVisible(flag);
			domain.setToolbarStateFlag("DRAWING_TOOLBAR",flag);
		}
	}

	/**
	 * Toggles on whether a slideshow exists, not on flag, which goes to swapOutFlash and
	 * menuActivated. Closing rebuilds the content pane from scratch with renderer, sorter, action
	 * toolbar and top toolbar panel in their BorderLayout places.
	 */
	public void viewSlideshow(boolean flag){
		domain.getCurrentPage().swapOutFlash(flag);
		if (slideshow == null){
				domain.getPageSorter().deactivate();
				slideshow=new SlideSorter(this);
				slideshow.setIconifiable(false);
				slideshow.requestFocus();
				mainMenu.disableCopy();
		}
		else{
				slideshow.closeSlideshow();
				Container c=new Container();

				c.setLayout(new BorderLayout());
				c.add(domain.getPageRenderer(),BorderLayout.CENTER);
				c.add(domain.getPageSorter(),domain.getDockPosition());
				c.add(toolbar,BorderLayout.SOUTH);
				c.add(topToolbarPanel, BorderLayout.NORTH);
				setContentPane(c);
				domain.getPageSorter().activate();
				slideshow=null;
				mainMenu.enableCopy();
		}
		domain.menuActivated(flag);
		invalidate();
		validate();
		domain.getPageRenderer().render();
		domain.getPageSorter().requestFocus();
	}

	/**
	 * Same pattern as viewShapesbar for the action toolbar, saved under ACTIONBAR_TOOLBAR. In
	 * flag&toolbar==null the == binds first, so & combines flag with the null test; a new bar
	 * takes the current pen colour.
	 */
	public void viewToolbar(boolean flag,boolean reload){
		if (reload)
		{
			toolbar.setVisible(false);
			getContentPane().remove(toolbar);
			toolbar=null;
			getContentPane().validate();
		}
		if (flag&toolbar==null)
		{
			toolbar=new DrawToolbar(this);
			toolbar.setVisible(flag);
			getContentPane().add(toolbar,BorderLayout.SOUTH);
			toolbar.setColour(domain.getToolshandler().getPenColour());
			domain.setToolbarStateFlag("ACTIONBAR_TOOLBAR",flag);
		}
		else 	if (toolbar!=null)
		{
			toolbar.setVisible(flag);
			domain.setToolbarStateFlag("ACTIONBAR_TOOLBAR",flag);
		}
	}

	/**
	 * reload also removes the custom toolbar, remembering whether it was showing and allowed, and
	 * builds it again beside the new wordbar when flag is true. The visibility is saved under
	 * STANDARD_TOOLBAR.
	 */
	public void viewWordbar(boolean flag,boolean reload){
		// Boolean remember the showing state of the custom toolbar
		boolean showCustometoolbar=false;
		if (reload)
		{
			wordbar.setVisible(false);
			if(domain.isCustomToolbarShowing()&& customToolbar.canBeShown())
			 	showCustometoolbar=true;

			//remove the custom toolbar panel from the wordbar panel
			if (customToolbar != null)
				wordbarPanel.remove(customToolbar);
			wordbarPanel.validate();
			customToolbar=null;

			wordbarPanel.remove(wordbar);
			wordbar=null;
			wordbarPanel.validate();
		}
		if (flag & wordbar == null)
		{
			wordbar=new PictureToolbar(this);
			wordbarPanel.add(wordbar);
			wordbarPanel.validate();

			toolbarPanel.add(wordbarPanel, BorderLayout.NORTH);

			if (showCustometoolbar)
			{
				viewCustomToolbar(true,true);
			}
			wordbar.setVisible(flag);
			domain.setToolbarStateFlag("STANDARD_TOOLBAR",flag);
			toolbarPanel.validate();
		}
		else if (wordbar != null)
		{
			wordbar.setVisible(flag);
			domain.setToolbarStateFlag("STANDARD_TOOLBAR",flag);
		}
	}

	public boolean wasFullscreenBeforeProtractor(){
		return fullScreenBeforeProtractor;
	}

	public boolean wasFullscreenBeforeSpotlight(){
		return fullScreenBeforeSpotlight;
	}
}
