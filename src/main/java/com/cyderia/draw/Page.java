/*
 * Shows one page of the drawing as a Swing panel and routes mouse, key and drag-and-drop input to
 * it. render() chains the drawing steps: prepareImages builds onScreenImage from the PageData
 * background, drawPage draws the page elements over it, and paintComponent hands both images to
 * the primary input handler's output handler. Mouse and key listeners pass events to the math tool
 * controller when one is set, otherwise to the primary input handler. While the screen blind is
 * shown, presses and drags on its rectangle (fillPanel) resize it instead. displayDimension is the
 * size every step uses: correctSize sets it from the panel or the screen, then rescales the page
 * lines and the blind.
 */
package com.cyderia.draw;

import com.cyderia.draw.TUIO.TuioClient;
import com.cyderia.draw.clipboard.ClippedImage;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.input.EmbedControlInputHandler;
import com.cyderia.draw.input.InputHandler;
import com.cyderia.draw.input.MathToolInputHandler;
import com.cyderia.draw.input.PenInputHandler;
import com.cyderia.draw.input.SelectInputHandler;
import com.cyderia.draw.input.SpotlightInputHandler;
import com.cyderia.draw.input.TTSInputHandler;
import com.cyderia.draw.input.TextInputHandler;
import com.cyderia.draw.input.WordWalletInputHandler;
import com.cyderia.draw.mathtools.MathToolController;
import com.cyderia.draw.output.OutputHandler;
import com.cyderia.draw.svg.SVGImporter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** This component displays the onScreenImage of the page that is currently
 * under view and passes mouse and key input on to the active input handlers. */
public class Page extends JPanel implements MultiplePageView {

    private static final long serialVersionUID = 1L;

	/**
	 * Drop target for the page: a drag is accepted only while it offers an image, file-list or
	 * string flavour, and drop() either fills a dashed word (word wallet tool) or opens, imports
	 * or adds what was dropped.
	 */
	public class DragAndDropHandler implements DropTargetListener {
        /**
         * Fetched from the resource manager on the first drop and kept; addImageObject does not
         * need it.
         */
        private MainForm mf;
        /**
         * Adds the image at the drop point at scale 1.0, without the fitting that
         * addResizedImageObject does, then redraws the page and notifies listeners.
         */
        protected void addImageObject(Point p, Image im) {
            ImageObject imObj = new ImageObject(im, p.x, p.y, 1.0, 1.0);
            pageData.addPageElement(imObj);
            render();
            fireUpdateEvent();
        }

        /**
         * dragEnter and dragOver make the same flavour check, so the drop cursor stays correct
         * while the pointer moves over the page.
         */
        public void dragEnter(DropTargetDragEvent dtde) {  
            if (!isDragOk(dtde)) {  
                dtde.rejectDrag();  
                return;  
            }  
            dtde.acceptDrag(dtde.getDropAction());
        }  
  
        public void dragExit(DropTargetEvent dte) {}

        public void dragOver(DropTargetDragEvent dtde) {  
            if (!isDragOk(dtde)) {  
                dtde.rejectDrag();  
                return;  
            }  
            dtde.acceptDrag(dtde.getDropAction()); 
        }

        /**
         * Two paths. With the word wallet as primary handler, the dropped string replaces a dashed
         * word under the pointer. Otherwise the drop is treated as a file path or as raw image
         * data.
         */
        public void drop(DropTargetDropEvent dtde) {
            if (mf == null)
                mf = ResourceManager.getInstance().getMainForm();
            InputHandler ih = getPrimaryInputHandler();
            // The word is whatever getFileName returns: the dragged string, or the path of the
            // first file when files were dragged.
            if (ih instanceof WordWalletInputHandler) {
                dtde.acceptDrop(dtde.getDropAction());
                String word = getFileName(dtde.getTransferable());
                Point p = dtde.getLocation();
                // call locate to find if any text element under cursor
                PageElement pe = SelectInputHandler.getClosestTextElement(DrawDomain.getInstance().getPageRenderer(), p.x, p.y);
                Sentance currentSentance = null;
                // Only a TextObject, or a group whose members are all text, is kept; anything else
                // sets pe to null, and then only the redraw and focus steps below run.
                if (!(pe instanceof TextObject) && !(pe instanceof DrawingGroup && ((DrawingGroup)pe).allText()))
                	pe = null;
                if (pe != null){
                	// drill down to get at textobject, might be in multiple groups
                	while ((pe instanceof DrawingGroup)){
                		if (pe instanceof Sentance) // identify any sentance in group
                			currentSentance = (Sentance)pe;
                		// Each pass descends one level to the picked member, so the loop ends at
                		// the first element that is not a group; currentSentance is the innermost
                		// Sentance passed on the way down.
                		pe = ((DrawingGroup)pe).getPickedShape();
                	}
                	// Only a dashed text object takes the word, and it is undashed at once, so a
                	// second drop on the same word leaves it unchanged.
                	if ((pe instanceof TextObject) && ((TextObject)pe).isDashed() && word != null){
                		((TextObject)pe).replaceString(word);
                		((TextObject)pe).setDashed(false);
                	}
                }
                if (currentSentance != null)    // repositionWords since replacement word might be different size
                	currentSentance.repositionWords();
                // This path returns here without marking the form dirty or switching to the select
                // tool, unlike the general path below.
                dtde.dropComplete(true);
                DrawDomain.getInstance().getPageRenderer().render();       
                DrawDomain.getInstance().getPageRenderer().fireUpdateEvent();
                DrawDomain.getInstance().getPageRenderer().requestFocus();
                mf.toFront();
                return;
            }
            
            // General path: a name from the transferable decides what happens; with no name, raw
            // image data is tried instead.
            dtde.acceptDrop(dtde.getDropAction());
            String filename = getFileName(dtde.getTransferable());
            if (filename != null){
                if (filename.startsWith("file://"))
                    filename = filename.substring(7);
                filename = filename.replaceAll("%20", " ").trim();
                Point p = dtde.getLocation();
                // Extension tests are case-insensitive. The "Background" test is case-sensitive,
                // and the localised name from the resources is tried only when the locale string
                // ends with "ES".
                if (filename.toLowerCase().endsWith(".tmb") || filename.toLowerCase().endsWith(".tbr"))
                    mf.openRecentFile(filename);
                else if (filename.contains("Background") || resMan.currentLocale.toString().endsWith("ES") && filename.contains(resMan.getString("backimport")))
                    mf.importBackground(filename);
                else {
                    // SVG is imported at the drop point; the listed media extensions are opened in
                    // a fixed 300 by 225 box whose top-left is the drop point; any other file goes
                    // to the image import.
                    if (filename.toLowerCase().endsWith(".svg"))
                        SVGImporter.getInstance().importSVG(filename, p);
                    else if (filename.toLowerCase().endsWith(".swf") 
                    		|| filename.toLowerCase().endsWith(".avi") 
                    		|| filename.toLowerCase().endsWith(".3gp") 
                    		|| filename.toLowerCase().endsWith(".mov")
                    		|| filename.toLowerCase().endsWith(".mpg")
                    		|| filename.toLowerCase().endsWith(".mp3")
                    		|| filename.toLowerCase().endsWith(".wav")
                    		|| filename.toLowerCase().endsWith(".aiff")
                    		|| filename.toLowerCase().endsWith(".au")
                    		|| filename.toLowerCase().endsWith(".mid")
                    		|| filename.toLowerCase().endsWith(".smf")
                    		|| filename.toLowerCase().endsWith(".rmf")){
                    	int width = 300;
                    	int height = 225;
                        Rectangle movieRect = new Rectangle(p.x, p.y, width, height);
                        mf.importFlash(filename, movieRect);
                    }
                    else
                        mf.imageImport(filename, p);
                }
            }
            else {
                // No name came from the transferable, so the image data itself (ClippedImage's
                // flavour) is added at the drop point through addImageObject.
                Image img = getImageIcon(dtde.getTransferable());
                if (img != null){
                    Point p = dtde.getLocation();
                    addImageObject(p, img);
                    img.flush();
                    img = null;
                }
            }
            dtde.dropComplete(true);
            mf.toFront();
            mf.setDirty(true);
            // Reached after every non-wallet drop, even when neither a name nor an image was
            // found, so the form is marked dirty and the select tool is chosen in every such case.
            DrawDomain.getInstance().getToolshandler().setCurrentTool("SELECT_TOOL");
            System.gc();        
        }

  
        public void dropActionChanged(DropTargetDragEvent dtde) {}
  
        /**
         * Prefers the file-list flavour and returns the path of its first file; otherwise returns
         * the string flavour, or null when neither is offered.
         */
        public String getFileName(Transferable transfer) {
            try {
                if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    Object list = transfer.getTransferData(DataFlavor.javaFileListFlavor);
                    if (list instanceof List) {
                        Object[] files = ((List<?>) list).toArray();
                        // An empty file list makes files[0] throw; the catch below prints it and
                        // null is returned. A first element that is not a File falls through to
                        // the string flavour.
                        if (files[0] instanceof File) {
                            return ((File)files[0]).getPath();
                        }
                    }                    
                }
                if (!transfer.isDataFlavorSupported(DataFlavor.stringFlavor))
                    return null;
                String str = (String)transfer.getTransferData(DataFlavor.stringFlavor);
                return str;
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
  
        /**
         * Reads the transferable using ClippedImage's first flavour and returns the icon's image;
         * any failure, including data that is not an ImageIcon, prints a message and returns null.
         */
        public Image getImageIcon(Transferable transfer) {
            Image img = null;
            ClippedImage clipim = new ClippedImage(null);
            try {
                // Get the image data from the transferable
                Object imageIcon = transfer.getTransferData(clipim.getTransferDataFlavors()[0]);
                if (imageIcon != null) {
                    img = ((ImageIcon)imageIcon).getImage();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            return img;
        }
        
        /**
         * Returns the transferable's string flavour, or null after printing the exception message
         * when it cannot be read.
         */
        public String getStringFlavor(Transferable transfer) {
            String path = null;
            try {
                path = (String)transfer.getTransferData(DataFlavor.stringFlavor);
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
            return path;
        }
        
        /**
         * A drag qualifies if it offers any of three flavours: ClippedImage's first flavour, the
         * file list or a plain string.
         */
        private boolean isDragFlavorSupported(DropTargetDragEvent e) {  
            boolean ok = false;
            ClippedImage clipim = new ClippedImage(null);
            if (e.isDataFlavorSupported(clipim.getTransferDataFlavors()[0]))
                ok = true;
            else
                if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                    ok = true;
                else
                    if (e.isDataFlavorSupported(DataFlavor.stringFlavor))
                        ok = true;
            return ok;  
        }

        /**
         * Logs and rejects a drag that offers none of the flavours isDragFlavorSupported accepts.
         */
        private boolean isDragOk(DropTargetDragEvent e) {  
            if (!isDragFlavorSupported(e)) {  
                System.out.println("isDragOk:no flavors chosen");
                return false;  
            }  
            return true;  
        }
    }

    /**
     * Nearly opaque black (alpha 250 of 255) used to fill the screen blind.
     */
    private final Color backColour = new Color(0, 0, 0, 250);
    /**
     * Receives all key events, and mouse events whenever no math tool controller is set and the
     * blind is not being sized; its output handler paints the page.
     */
    private InputHandler primaryInputHandler;
    /**
     * Only stored and swapped as a TUIO listener here; no mouse or key event is passed to it in
     * this class.
     */
    private InputHandler secondaryInputHandler;
    /**
     * Once set, it takes press, release, drag and move events in place of primaryInputHandler.
     */
    private MathToolController mathToolController = null;

    // Logical dimensions of drawing space
    public Dimension displayDimension;
    /**
     * The page rectangle minus fillPanel; recomputed whenever fillPanel changes through
     * calcExposedArea.
     */
    private Shape exposedArea = null;
    /**
     * Rectangle covered by the screen blind, in page coordinates; null until resetScreenBlind
     * creates it.
     */
    private Rectangle fillPanel = null;
    /**
     * Grab images loaded at construction and waited for; this class only loads them.
     */
    private Image horizIm;
    private int imageHeight;
    private int imageWidth;
    /**
     * Icon anchor points around the blind's edges, set by calcImageLocations whenever fillPanel
     * settles.
     */
    private int imBx;
    private int imBy;
    private int imLx;
    private int imLy;
    private int imRx;
    private int imRy;
    private int imTx;
    private int imTy;
    /**
     * Time of the last accepted press, used to spot two quick presses on the blind.
     */
    private long lastMouseDown = 0;
    /**
     * Pointer position at the last sizing step; each drag moves the blind by the change since this
     * point.
     */
    private int lastX;
    private int lastY;
    /**
     * Copy of onScreenImage made after the background is drawn; it stays null when the page has no
     * background image.
     */
    public PixelImage offScreenImage = null;
    // bitmap to display within the view window
    public BufferedImage onScreenImage;
    /**
     * Size of the display when the blind was last reset or rescaled; scaleScreenBlind compares the
     * new size against it.
     */
    private Rectangle origPanel = null;
    // Object holding the data on a single page
    public PageData pageData;
    /**
     * A null adapter means that listener is not installed; createInputListeners installs only the
     * missing ones.
     */
    private KeyAdapter pageKeyAdapter = null;
    private MouseAdapter pageMouseAdapter = null;
    private MouseMotionAdapter pageMouseMotionAdapter = null;
    /**
     * Edge being dragged, set by calcResizeDirection: 1 top, 2 top-right, 3 right, 4 bottom-right,
     * 5 bottom, 6 bottom-left, 7 left, 8 top-left.
     */
    private int resize;
    // Dimensions of the screen
    public Dimension screenDimension;
    /**
     * True from a press inside the shown blind until the next release; while it is true, drags
     * resize the blind.
     */
    private boolean sizing = false;
    /**
     * Built on the first call to setTransparentCursor and reused afterwards.
     */
    private Cursor transparentCursor;
    private Image vertIm;
      
    private ResourceManager resMan = ResourceManager.getInstance();
    
    /** Create a new instance of the drawing canvas */
    public Page() {
        // This constructor sets no page data and installs no input listeners; finishedIO installs
        // them later.
        initComponents();
        setEnabled(true);
        setDropTarget (new DropTarget(this, new DragAndDropHandler()));
    }
    
    public Page(PageData pData) {
        initComponents();
        pageData = pData;
        // Lines are scaled against displayDimension, which initComponents has just set to 0 by 0.
        pageData.scaleLines(displayDimension);
        createInputListeners();
        setEnabled(true);
        setDropTarget (new DropTarget(this, new DragAndDropHandler()));
    }
    
    /**
     * Adds an image shrunk, when needed, by the smallest whole divisor that fits it inside the
     * display; does nothing for a null image.
     */
    public void addResizedImageObject(Point p, Image im) {
        int w = 0;
        int h = 0;
        Image originalImg = im;
        if (im != null) {
            w = im.getWidth(null);
            h = im.getHeight(null);
            if ((w > displayDimension.width) || (h > displayDimension.height)){
                double scalex = 1.0;
                double scaley = 1.0;
                int i = 1;
                while (true){
                    // w/i is integer division. Example: a 2000 by 900 image on an 800 by 600
                    // display tries i = 1 (2000 wide), i = 2 (1000), then i = 3, giving 666 by
                    // 300, which fits.
                    scalex = w/i;
                    scaley = h/i;
                    if (scalex <= displayDimension.width && scaley <= displayDimension.height)
                        break;
                    i += 1;
                }
                im = im.getScaledInstance((int)scalex, (int)scaley, Image.SCALE_DEFAULT);
            }
            // The element keeps both the possibly scaled image and the original.
            ImageObject imObj = new ImageObject(im, originalImg, p.x, p.y, 1.0, 1.0);
            originalImg.flush();
            originalImg = null;
            im.flush();
            im = null;
            pageData.addPageElement(imObj);
            render();
            fireUpdateEvent();
        }
    }
    
    /**
     * Needs fillPanel to be set, since it copies it; the result is the whole page area with the
     * blind cut out.
     */
    private void calcExposedArea() {
        Rectangle filledRect = new Rectangle(fillPanel);
        Area pageArea = null;
        pageArea = new Area(new Rectangle(displayDimension));
        Area filledArea = new Area(filledRect);
        pageArea.subtract(filledArea);
        exposedArea = pageArea;
    }
    
    /**
     * Top and bottom anchors sit on the blind's horizontal centre and the left and right anchors
     * on its vertical centre, each inset from its edge.
     */
    private void calcImageLocations() {
        //recalculate the location of each image icon
        imTx = fillPanel.x + fillPanel.width / 2 - 13;
        imTy = fillPanel.y + 40;
        imBx = fillPanel.x + fillPanel.width / 2 - 13;
        imBy = (int)fillPanel.getMaxY() - 48;
        imLx = fillPanel.x + 40;
        imLy = fillPanel.y + fillPanel.height / 2;
        imRx = (int)fillPanel.getMaxX() - 48;
        imRy = fillPanel.y + fillPanel.height / 2;
    }
    
    /**
     * Example with fillPanel (100, 100, 400, 300) and tolerance 70: point (120, 130) lies within
     * 70 pixels of both the left and top edges, so the top-left cursor is set and resize becomes
     * 8.
     */
    private void calcResizeDirection(Point p, int tolerance) {
        // calc which edge of the panel, point is closest
        // and set the cursor accordingly.
        Rectangle r = fillPanel.getBounds();
        // am I in corner 1 ?
        if (p.x < r.getMinX() + tolerance && p.y < r.getMinY() + tolerance) {
            // The chain tests a corner band before the borders; a point in a corner band that
            // fails this inner test skips the border tests and ends with the default cursor.
            if (p.x > r.getMinX() && p.y > r.getMinY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                resize = 8;
                return;
            }
        }
        // am I in corner 2 ?
        else if (p.x > r.getMaxX() - tolerance && p.y > r.getMaxY() - tolerance) {
            if (p.x < r.getMaxX() && p.y < r.getMaxY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                resize = 4;
                return;
            }
        }
        // am I in corner 3 ?
        else if (p.x > r.getMaxX() - tolerance && p.y < r.getMinY() + tolerance) {
            if (p.x < r.getMaxX() && p.y > r.getMinY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                resize = 2;
                return;
            }
        }
        // am I in corner 4 ?
        else if (p.x < r.getMinX() + tolerance && p.y > r.getMaxY() - tolerance) {
            if (p.x > r.getMinX() && p.y < r.getMaxY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                resize = 6;
                return;
            }
        }
        // am I in border 1 ?
        else if (p.x < r.getMinX() + tolerance) {
            if (p.x > r.getMinX()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                resize = 7;
                return;
            }
        }
        // am I in border 2 ?
        else if (p.x > r.getMaxX() - tolerance) {
            if (p.x < r.getMaxX()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                resize = 3;
                return;
            }
        }
        // am I in border 3 ?
        else if (p.y < r.getMinY() + tolerance) {
            if (p.y > r.getMinY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                resize = 1;
                return;
            }
        }
        // am I in border 4 ?
        else if (p.y > r.getMaxY() - tolerance) {
            if (p.y < r.getMaxY()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                resize = 5;
                return;
            }
        }
        // if you get here, set cursor back to default
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Inside the main form the panel's own size is used; under any other top-level window the full
     * screen size is used; with no top-level window nothing changes.
     */
    protected void correctSize() {
        Container c = getTopLevelAncestor();
        if(c == null) return;
        if(c instanceof MainForm) {
            int width = getWidth();
            int height = getHeight();
            displayDimension.setSize(width, height);
        }
        else {
            screenDimension = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
            displayDimension.setSize(screenDimension.width, screenDimension.height);
        }
        // Lines are rescaled to the new size first, then the blind is rescaled from its old
        // reference size.
        pageData.scaleLines(displayDimension);
        scaleScreenBlind();
    }
    
    /**
     * Safe to call more than once, since only missing listeners are created; finishedIO calls it
     * again after destroyMouseListeners removed the mouse ones.
     */
    private void createInputListeners() {
        if (pageMouseAdapter == null) {
            pageMouseAdapter = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent evt) {
                    // Enter and exit reach the handler unless the blind is shown and the point
                    // lies inside it.
                    if (!DrawDomain.getInstance().isShowingScreenBlind() || !inFillPanel(evt.getPoint())) {
                        primaryInputHandler.mouseEnter(evt);
                    }
                }
                @Override
                public void mouseExited(MouseEvent evt) {
                    if (!DrawDomain.getInstance().isShowingScreenBlind() || !inFillPanel(evt.getPoint())) {
                        primaryInputHandler.mouseExit(evt);
                    }
                }
                @Override
                public void mousePressed(MouseEvent evt) {
                    if (evt.getX() == 0)    // ignore events reported at x == 0
                        return;
                    // two quick presses inside the screen blind close it
                    long thisMouseDown = evt.getWhen();
                    // Example: presses 250 ms apart inside the shown blind hide it, and the second
                    // press does nothing else.
                    if ((thisMouseDown - lastMouseDown < 300) &&
                        DrawDomain.getInstance().isShowingScreenBlind() && inFillPanel(evt.getPoint())){
                        DrawDomain.getInstance().showScreenBlind(false);
                        return;
                    }
                    // hack to ignore mousedown at same time button released on the toolbar
                    if (DrawDomain.getInstance().inFullScreen()){
                        long tbFocus = ResourceManager.getInstance().getFullScreen().getFullScreenToolBar().getLostFocus();
                        // Example: the toolbar lost focus at time 1000 and this press came at
                        // 1020, a difference of minus 20, so the press is dropped; lastMouseDown
                        // is still updated so the double-press timing counts from it.
                        if (tbFocus - thisMouseDown < 30 && tbFocus - thisMouseDown > -30){
                            lastMouseDown = thisMouseDown;
                            return;
                        }
                    }
                    lastMouseDown = thisMouseDown;
                    // The page takes the keyboard so its key listener reaches the input handler.
                    requestFocusInWindow();
                    
                    // A press on the blind starts sizing; calcResizeDirection picks the edge from
                    // where the press lands, using a 70-pixel band.
                    if (DrawDomain.getInstance().isShowingScreenBlind() && inFillPanel(evt.getPoint())){
                        // then screenBlind is on and pointer is within screened area
                        calcResizeDirection(evt.getPoint(), 70);
                        sizing = true;
                        lastX = evt.getX();
                        lastY = evt.getY();
                    }
                    else{
                        // The math tool controller takes priority; the tool cursor is set only
                        // when the event goes to the input handler.
                        if (mathToolController != null) 
                            mathToolController.mouseDown(evt);
                        else {
                            setCursor(DrawDomain.getInstance().getToolshandler().getCurrentTool().getCursor());
                            primaryInputHandler.mouseDown(evt);
                        }
                    }
                }
                @Override
                public void mouseReleased(MouseEvent evt) {
                    if (evt.getX() == 0)    // ignore events reported at x == 0
                        return;
                    // Ending a resize recomputes the icon anchors, which drags do not, and the
                    // release is not passed to any handler.
                    if (sizing){
                        sizing = false;
                        calcImageLocations();
                        repaint();
                        return;
                    }
                    
                    if (mathToolController != null)
                        mathToolController.mouseUp(evt);
                    else 
                        primaryInputHandler.mouseUp(evt);
                }
            };
            addMouseListener(pageMouseAdapter);
        }
        if (pageMouseMotionAdapter == null) {
            pageMouseMotionAdapter = new MouseMotionAdapter() {
                @Override
                public void mouseDragged(MouseEvent evt) {
                    // Drags are ignored at x == -1, while the other mouse handlers ignore x == 0.
                    if (evt.getX() == -1)   // ignore events reported at x == -1
                        return;
                    // Uses the clock at handling time rather than the event time, compared with
                    // the toolbar's lost-focus time in the same ±30 ms window.
                    long thisMouseEvent = System.currentTimeMillis();
                    // hack to ignore mousedown at same time button released on the toolbar
                    if (DrawDomain.getInstance().inFullScreen()){
                        long tbFocus = ResourceManager.getInstance().getFullScreen().getFullScreenToolBar().getLostFocus();
                        if (tbFocus - thisMouseEvent < 30 && tbFocus - thisMouseEvent > -30){
                            return;
                        }
                    }
                    if (sizing) {
                        int xShift = evt.getX() - lastX;
                        int yShift = evt.getY() - lastY;
                        Rectangle r = fillPanel.getBounds();
                        // The opposite edge stays fixed. Example for case 8, a drag by (10, 5): x
                        // grows by 10 and y by 5 while width shrinks by 10 and height by 5, so the
                        // bottom-right corner does not move.
                        switch (resize) {
                            case 1: {
                                r.height -= yShift;
                                r.y += yShift;
                                xShift = 0;
                                break;
                            }
                            case 2: {
                                r.height -= yShift;
                                r.width += xShift;
                                r.y += yShift;
                                break;
                            }
                            case 3: {
                                r.width += xShift;
                                yShift = 0;
                                break;
                            }
                            case 4: {
                                r.height += yShift;
                                r.width += xShift;
                                break;
                            }
                            case 5: {
                                r.height += yShift;
                                xShift = 0;
                                break;
                            }
                            case 6: {
                                r.height += yShift;
                                r.width -= xShift;
                                r.x += xShift;
                                break;
                            }
                            case 7: {
                                r.width -= xShift;
                                r.x += xShift;
                                yShift = 0;
                                break;
                            }
                            case 8: {
                                r.height -= yShift;
                                r.width -= xShift;
                                r.x += xShift;
                                r.y += yShift;
                                break;
                            }
                        }
                        // recalculate screenblindRect to fit within displaydimensions
                        int x = (int)(r.getMinX() < 0 ? 0 : r.getMinX()); 
                        int y =(int)( r.getMinY() < 0 ? 0 : r.getMinY());
                        if (x > (displayDimension.width -20))
                            x = displayDimension.width - 20;
                        if (y > (displayDimension.height - 20))
                            y = displayDimension.height - 20;
                        // When the right edge passes the page, the width is cut to reach exactly
                        // the page edge from the clamped x; the height below works the same way.
                        int width = r.getMaxX() > displayDimension.width ? displayDimension.width - x : r.width;
                        if (width < 20)
                            width = 20;
                        int height = r.getMaxY() > displayDimension.height ? displayDimension.height - y : r.height;
                        if (height < 20)
                            height = 20;
                        r.setBounds(x, y, width, height);
                        
                        // Only the exposed area is recomputed per drag step; the icon anchors wait
                        // for the release.
                        fillPanel.setBounds(r);
                        calcExposedArea();
                        // The reference point moves with each step, so shifts are incremental
                        // rather than measured from the press.
                        lastX = evt.getX();
                        lastY = evt.getY();
                        repaint();
                        return;
                    }
                    
                    if (mathToolController != null)
                        mathToolController.mouseDrag(evt);
                    else { 
                        setCursor(DrawDomain.getInstance().getToolshandler().getCurrentTool().getCursor());
                        primaryInputHandler.mouseDrag(evt);
                    }
                }
                @Override
                public void mouseMoved(MouseEvent evt) {
                    if (evt.getX() == 0)    // ignore events reported at x == 0
                        return;
                    // Over the shown blind, moving only updates the resize cursor and the move is
                    // passed to no handler.
                    if (DrawDomain.getInstance().isShowingScreenBlind() && inFillPanel(evt.getPoint())){
                        // then screenBlind is on and pointer is within screened area
                        calcResizeDirection(evt.getPoint(), 70);
                    }
                    else {
                        if (mathToolController != null)
                            mathToolController.mouseMove(evt);
                        else { 
                            setCursor(DrawDomain.getInstance().getToolshandler().getCurrentTool().getCursor());
                            primaryInputHandler.mouseMove(evt);
                        }
                    }
                }
            };
            addMouseMotionListener(pageMouseMotionAdapter);
        }
        // Enter and Backspace go to the handler from keyPressed and every other character from
        // keyTyped; keyTyped skips newline, return and backspace so those keys are not delivered
        // twice.
        if (pageKeyAdapter == null){
            pageKeyAdapter = new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                        primaryInputHandler.keyPress(e);
                }
                @Override
                public void keyTyped(KeyEvent e) {
                    if (e.getKeyChar() == '\n' || e.getKeyChar() == '\r' || e.getKeyChar() == '\b')
                        return;
                    primaryInputHandler.keyPress(e);
                }
            };
            addKeyListener(pageKeyAdapter);
        }
    }
    
    /**
     * The key listener is left installed; only the two mouse listeners are removed.
     */
    public void destroyMouseListeners(){
        removeMouseListener(pageMouseAdapter);
        pageMouseAdapter = null;
        removeMouseMotionListener(pageMouseMotionAdapter);
        pageMouseMotionAdapter = null;
    }
    
    /**
     * Page operations are delegated to the page sorter; copying goes through the main form
     * instead.
     */
    public void doClearPage(){
        DrawDomain.getInstance().getPageSorter().doClearPage();
    }
    
    public void doCopyPage(){
        ResourceManager.getInstance().getMainForm().copyPage();
    }
    
    public void doDeletePage(){
        DrawDomain.getInstance().getPageSorter().doDeletePage();
    }
    
    public void doInsertPage(){
        DrawDomain.getInstance().getPageSorter().doInsertPage();
    }

    public void doMovePageDown(){
        DrawDomain.getInstance().getPageSorter().doMovePageDown();
    }

    public void doMovePageUp(){
        DrawDomain.getInstance().getPageSorter().doMovePageUp();
    }
    
    // Procedure is called by render()
    // to draw the page elements onto the prepared images.
    private void drawPage() {
        // Nothing is drawn while either display dimension is 0; the elements are drawn onto the
        // page images, the thumbnail and the thumbnail background.
        if (displayDimension.width > 0 & displayDimension.height > 0) {
            PageRenderer.drawPage(pageData.getLines().elements(), onScreenImage, pageData.getThumbNail(), offScreenImage, pageData.getThumbBackground());
        }
    }
    
    /**
     * Draws at the full screen size rather than at displayDimension.
     */
    public void drawToGraphics2D(Graphics2D g2) {
        screenDimension = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
        PageRenderer.drawScaledPage(screenDimension.width, screenDimension.height,
                                                        pageData.getLines().elements(), g2,
                                                        onScreenImage, offScreenImage);
    }
    
    /**
     * Paired with startingIO: input listeners are removed while IO runs and put back when it
     * finishes.
     */
    public void finishedIO(){
        createInputListeners();
    }
    
    /**
     * Old and new values differ (0 and 1), so every call notifies the "lines" property listeners.
     */
    public void fireUpdateEvent() {
        firePropertyChange("lines", 0, 1);
    }
    
    /**
     * Returns null when no math tool controller is set.
     */
    public MathToolInputHandler getMathToolInputHandler(MathToolController.MathToolType mathToolType) {
        if (mathToolController == null)
            return null;
        else
            return mathToolController.getMathToolInputHandler(mathToolType);
    }
    
    public InputHandler getPrimaryInputHandler() {
        return primaryInputHandler;
    }
        
    public InputHandler getSecondaryInputHandler() {
        return secondaryInputHandler;
    }
        
    /**
     * Needs fillPanel to be set when exposedArea is still null, since calcExposedArea copies it.
     */
    public Shape getExposedArea() {
        if (exposedArea == null)
            calcExposedArea();
        return exposedArea;
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    
    /**
     * Each call resizes displayDimension through correctSize and returns that same object, not a
     * copy.
     */
    public Dimension getPreferredSize() {
        correctSize();
        return displayDimension;
    }
    
    public Rectangle getScreenBlindRect() {
        return fillPanel;
    }
    
    /**
     * New size over the reference size. Example: reference 1000 by 800, new 500 by 400 gives (0.5,
     * 0.5). A zero on either side gives 0 for that axis, and a null argument gives (0, 0).
     */
    public Point2D.Double getScreenBlindScalingFactor(Rectangle newDimensions) {
        double scalex = 0.0;
        double scaley = 0.0;
        
        if (newDimensions != null) {
            if (newDimensions.width != 0 & origPanel.width != 0) {
                scalex = (double)newDimensions.width / origPanel.width;
            } else {
                scalex = 0.0;
            }
            if (newDimensions.height != 0 & origPanel.height != 0) {
                scaley = (double)newDimensions.height / origPanel.height;
            } else {
                scaley = 0.0;
            }
        }
        Point2D.Double returnFactor = new Point2D.Double(scalex, scaley);
        return returnFactor;
    }
    
    /**
     * False while no blind rectangle exists.
     */
    public boolean inFillPanel(Point p) {
        boolean ret = false;
        if (fillPanel != null && fillPanel.contains(p)) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * The display starts at 0 by 0, so drawing is skipped until correctSize sets a real size; the
     * grab images are loaded and waited for before the constructor returns.
     */
    private void initComponents() {
        screenDimension = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
        displayDimension = new Dimension(0, 0);
        setDoubleBuffered(true);
        setBackground(Color.white);
           
        horizIm = ResourceManager.getInstance().getImage("grabh.gif");
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(horizIm, 0);
        try{  tracker.waitForID(0);  }
        catch (InterruptedException e){ System.out.println(e.getMessage()); }
        vertIm = ResourceManager.getInstance().getImage("grabv.gif");
        tracker.addImage(vertIm, 1);
        try{  tracker.waitForID(1);  }
        catch (InterruptedException e){ System.out.println(e.getMessage()); }
        // Fixed pixel size of the grab images.
        imageWidth = 23;
        imageHeight = 14;
    }

    // creates a plain background image filled with the page's background colour
    private void makeBackground() {
        // With no display size there is nothing to fill, and the page keeps its current
        // background.
        if (displayDimension.width <= 0 || displayDimension.height <= 0)
            return;
        // create a background image for the display
        try {
            // The filled image becomes the page's background image, so hasBackgroundImage holds
            // for the prepareImages step that follows.
            BufferedImage buf = PageRenderer.getBufferedImage(displayDimension.width, displayDimension.height);
            Graphics2D g2D = buf.createGraphics();
            g2D.setColor(pageData.getBackgroundColour());
            g2D.fillRect(0, 0, displayDimension.width, displayDimension.height);
            g2D.dispose();
            pageData.setBackgroundImage(new PixelImage(buf), false);
            pageData.pageSaved();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void mapKeys(){
        DrawDomain.getInstance().getPageSorter().mapKeys();
    }
    
    /**
     * Redraws only when the new size is not empty; the layered pane and any math tool are moved to
     * the new size first.
     */
    public void onSize() {
        correctSize();
        if (displayDimension.width > 0 && displayDimension.height > 0){
            LayeredPane.setLayeredPane(displayDimension);
            if (mathToolController != null)
                mathToolController.reLocate(displayDimension);
            render();
        }
    }
    
    // Procedure is called by Swing engine to render display
    public void paintComponent(Graphics g) {
        // The first paint, or any paint after prepareImages left no image, sizes the page and
        // builds its images before drawing.
        if (onScreenImage == null){
            correctSize();
            prepareImages();
        }
        // The primary input handler's output handler does the drawing, with the page images and
        // the display size.
        OutputHandler output = primaryInputHandler.getOutputHandler();
        if (DrawDomain.getInstance().getToolshandler().getCurrentGroup().equals("GROUP_ERASER")){
            output.render((Graphics2D)g, onScreenImage, offScreenImage, 
                                    displayDimension.width, displayDimension.height, null);
        } 
        else 
            output.render((Graphics2D)g, onScreenImage, offScreenImage, 
                                    displayDimension.width, displayDimension.height, null);
        // Embedded Flash is swapped for images while the blind or full screen is showing; the
        // blind is then painted over everything.
        if (DrawDomain.getInstance().isShowingScreenBlind() || DrawDomain.getInstance().inFullScreen())
            pageData.replaceFlashWithImage(g);    // get any embedded flash files to behave as images
        if (DrawDomain.getInstance().isShowingScreenBlind())
            paintScreenBlind(g);
    }
  
    /**
     * Creates the blind at full page size when none exists yet, then fills it and draws two nested
     * 6-pixel borders.
     */
    public void paintScreenBlind(Graphics g) {
        if (fillPanel == null)
            resetScreenBlind();
        
        Graphics2D g2 = (Graphics2D)g;
        Rectangle r = new Rectangle(fillPanel);
        // draw the filled panel
        g2.setPaint(backColour);
        g2.fill(r);
        
        // draw border around fillPanel
        r.setBounds(fillPanel);
        // Example: a 400 by 300 blind gets a grey border rectangle of 388 by 288 and a dark grey
        // one of 376 by 276, giving a raised look.
        r.grow(-6, -6);
        g2.setStroke(new BasicStroke(6));
        g2.setPaint(Color.gray);
        g2.draw(r);
        // draw 3d effect by drawing another rectangle
        g2.setPaint(Color.darkGray);
        r.grow(-6, -6);
        g2.draw(r);
    }
  
    /**
     * Releases the previous images before building new ones; with an empty display both stay null,
     * which makes paintComponent try again.
     */
    private void prepareImages(){
        if (offScreenImage != null) {
            offScreenImage.freeImages();
            offScreenImage = null;
        }
        if (onScreenImage != null) {
            onScreenImage.flush();
            onScreenImage = null;
        }
       if (displayDimension.width <= 0 || displayDimension.height <= 0)
            return;
       // When the grid is on and the page lacks a background, or its colour is not white, a plain
       // coloured background image is made first so the grid has something to draw on.
       if (pageData.getViewGrid() && (!pageData.hasBackground || pageData.getBackgroundColour().getRGB() != Color.WHITE.getRGB())) {
           makeBackground(); // create a background image for the grid
       }
       // Plot the background-image on the Cyderia screen
       if (pageData.hasBackgroundImage()) {
            try {
                onScreenImage = PageRenderer.getBufferedImage(displayDimension.width, displayDimension.height);
                Graphics2D g2D = onScreenImage.createGraphics();
                g2D.setColor(pageData.getBackgroundColour());
                // The page colour is filled first, so any area the posture leaves uncovered shows
                // it.
                g2D.fillRect(0, 0, displayDimension.width, displayDimension.height);
                // Now choose the required stretching to fill onScreenImage
                if (pageData.getBackgroundPosture().equals("stretched-to-fill")) {
                    // Stretch the image to fill the background
                    PixelImage pimg = pageData.getBackground(displayDimension.width, displayDimension.height);
                    // Stretched: the image is drawn at exactly the display size, so it may be
                    // distorted.
                    BufferedImage img = pimg.getBufferedImage(displayDimension.width, displayDimension.height, pageData.getViewGrid());
                    g2D.drawImage(img, 0, 0, displayDimension.width, displayDimension.height, this);
                    
                } else  if (pageData.getBackgroundPosture().equals("scaled-to-fit")) {
                    // Scale the image to fit the background
                    PixelImage pimg = pageData.getBackground(pageData.getBackgroundWidth(),
                                                    pageData.getBackgroundWidth());
                    BufferedImage img = pimg.getBufferedImage(pageData.getBackgroundWidth(),
                            pageData.getBackgroundHeight(), pageData.getViewGrid());
                    // Scaled to fit keeps the aspect ratio. Example: display 800 by 600 and image
                    // 400 by 400 give scales 2 and 1.5; the smaller, 1.5, draws 600 by 600 at the
                    // top-left.
                    double xScale = (double)displayDimension.width/img.getWidth(null);
                    double yScale = (double)displayDimension.height/img.getHeight(null);
                    double scale = Math.min(xScale, yScale);
                    int w = (int)(scale*img.getWidth(null));
                    int h = (int)(scale*img.getHeight(null));
                    g2D.drawImage(img, 0, 0, w, h, this);
                    
                } else  if (pageData.getBackgroundPosture().equals("repeated")) {
                    // Repeat the image at original size
                    PixelImage pimg = pageData.getBackground(pageData.getBackgroundWidth(),
                                                    pageData.getBackgroundWidth());
                    BufferedImage img = pimg.getBufferedImage(pageData.getBackgroundWidth(),
                            pageData.getBackgroundHeight(), pageData.getViewGrid());
                    // Tiles the image at its own size from the top-left until the display is
                    // covered.
                    int width = displayDimension.width;
                    int height = displayDimension.height;
                    if (width > 0 && height > 0){
                        for (int x = 0; x < width; x += img.getWidth(null)){
                            for (int y = 0; y < height; y += img.getHeight(null)){
                                g2D.drawImage(img, x, y, null);
                            }
                        }
                    }
                    
                } else  if (pageData.getBackgroundPosture().equals("by-position")) {
                    // Position the image at background
                    PixelImage pimg = pageData.getBackground(pageData.getBackgroundWidth(),
                                                pageData.getBackgroundWidth());
                    BufferedImage img = pimg.getBufferedImage(pageData.getBackgroundWidth(),
                            pageData.getBackgroundHeight(), pageData.getViewGrid());
                    // Drawn unscaled at the position stored in the page data.
                    Point backgroundPosition = pageData.getBackgroundPosition();
                    g2D.drawImage(img, backgroundPosition.x, backgroundPosition.y, null);
                } else if (pageData.getBackgroundPosture().equals("center")) {
                    // Position the image in center and unscaled.
                    PixelImage pimg = pageData.getBackground(pageData.getBackgroundWidth(),
                                                    pageData.getBackgroundWidth());
                    BufferedImage img = pimg.getBufferedImage(pageData.getBackgroundWidth(),
                            pageData.getBackgroundHeight(), false);
                    // Example: display 800 by 600 and image 200 by 100 give (300, 250); the
                    // position is written back to the page data, and the grid is not drawn on this
                    // posture.
                    int centerX = displayDimension.width/2 - img.getWidth()/2;
                    int centerY = displayDimension.height/2 - img.getHeight()/2;
                    Point backgroundPosition = new Point(centerX, centerY);
                    pageData.setBackgroundPosition(backgroundPosition);
                    g2D.drawImage(img, backgroundPosition.x, backgroundPosition.y, null);
                }
                g2D.dispose();
                // The finished background is wrapped as the off-screen image before any element is
                // drawn.
                offScreenImage = new PixelImage(onScreenImage);
                // With the grid on, the thumbnail is taken from the background without the grid;
                // otherwise it is onScreenImage itself.
                if (pageData.getViewGrid())
                    pageData.setThumbNail((pageData.getBackground(displayDimension.width, displayDimension.height)).getBufferedImage(displayDimension.width, displayDimension.height, false));
                else
                    pageData.setThumbNail(onScreenImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else {
            // Plain background in the page's background colour
            onScreenImage = PageRenderer.getBufferedImage(displayDimension.width, displayDimension.height);
            Graphics2D g2D = onScreenImage.createGraphics();
            g2D.setColor(pageData.getBackgroundColour());
            g2D.fillRect(0, 0, displayDimension.width, displayDimension.height);
            g2D.dispose();
            // On this path offScreenImage stays null and the thumbnail is cleared.
            pageData.clearThumbNail();
        } 
    }
    
    /*
     *  Rebuilds the page images, draws the page and repaints it
     */
    public void render() {
        // The same grid-background step as in prepareImages but with a simpler test, then the
        // images are rebuilt, the elements drawn and a repaint requested.
        if (pageData.getViewGrid() && !pageData.hasBackground) {
            makeBackground();
        }
        prepareImages();
        drawPage();
        repaint();
        
        // re-import any saved quicktime movies at their scaled location
        if (pageData.savedQTData != null) {
            // Saved QuickTime data is re-imported once at the scaled location; the list is then
            // emptied and set to null, so later renders skip this step.
            java.util.Enumeration<QTData> en = pageData.savedQTData.elements();
            while(en.hasMoreElements()) {
                QTData qtd = en.nextElement();
                qtd.scaleLocation(pageData.getScalingFactor());
                ResourceManager.getInstance().getMainForm().importFlash(qtd.getMyFileName(), qtd.getMyBounds());
            }
            pageData.savedQTData.removeAllElements();
            pageData.savedQTData = null;
        }
        // Tells the domain the page was resized whenever the magnify tool is current.
        if ((DrawDomain.getInstance().getToolshandler().getCurrentTool().getName()).equals("MAGNIFY"))
            DrawDomain.getInstance().setPageResized(true);

    }
    
    /**
     * Paints straight onto the panel, clipped to the area outside the blind; getGraphics returns
     * null when the panel is not displayable, so the page must be on screen.
     */
    public void repaintExposedArea() {
        Graphics g = getGraphics();
        g.setClip(exposedArea);
        paintComponent(g);
        g.dispose();
    }
    
    /**
     * The blind covers the whole page and origPanel records the size used to scale it later; with
     * an empty display nothing is created.
     */
    protected void resetScreenBlind() {
        if (displayDimension.width == 0 || displayDimension.height == 0) {
            return;
        }

        fillPanel = new Rectangle(displayDimension);
        origPanel = new Rectangle(fillPanel);

        calcImageLocations();
        calcExposedArea();

    }
    
    /**
     * Does nothing before the first resetScreenBlind or when the size has not changed; otherwise
     * it scales the blind by the new size over the old reference size.
     */
    private void scaleScreenBlind() {
        if (displayDimension.width != 0 & displayDimension.height != 0) {
            if (fillPanel == null) {
                // this is the first time, so just return
                return;
            }
            Rectangle newSize = new Rectangle(displayDimension);
            if (newSize.getSize().equals(origPanel.getSize())) 
                return;
            // Example: reference 1000 by 800, blind (0, 200, 1000, 600), new size 500 by 400. x
            // stays on the left edge at 0, y becomes 100, the width reaches the new right edge
            // (500) and the height is 300, which also reaches the new bottom at 400.
            Point2D.Double scale = getScreenBlindScalingFactor(newSize);
            
            // scale fillpanel by old panel /new panel
            // but only if the location of fillpanel isn't equal to panel
            int x = (fillPanel.x == origPanel.x) ? newSize.x : (int)(fillPanel.x * scale.x);
            int y = (fillPanel.y == origPanel.y) ? newSize.y : (int)(fillPanel.y * scale.y);
            int width = (int)(fillPanel.width * scale.x);
            // An edge that lay on the old page edge is pinned to the new page edge instead of
            // scaled, so rounding cannot leave a gap.
            if (fillPanel.getMaxX() == origPanel.getMaxX()) {
                width = newSize.width - x;
            }
            int height = (int)(fillPanel.height * scale.y);
            if (fillPanel.getMaxY() == origPanel.getMaxY()) {
                height = newSize.height - y;
            }
            fillPanel.setBounds(x, y, width, height);
            // The new size becomes the reference for the next rescale.
            origPanel.setBounds(newSize);
            
            calcImageLocations();
            calcExposedArea();
        }
    }
    
    public void selectNext() {
        DrawDomain.getInstance().getPageSorter().selectNext();
    }
    
    public void selectPrevious() {
        DrawDomain.getInstance().getPageSorter().selectPrevious();
    }
    
    public MathToolController getMathToolController(){
        return mathToolController;
    }
    
    /**
     * Only the first controller is kept; later calls are ignored. Once one is set, mouse press,
     * release, drag and move go to it instead of primaryInputHandler.
     */
    public void setMathToolController(MathToolController mathToolControl){
        if (mathToolController == null)
            this.mathToolController = mathToolControl;
    }
    
    /**
     * Ignored when no math tool controller is set.
     */
    public void setMathToolInputHandler(MathToolInputHandler inputHandler, MathToolController.MathToolType mathToolType) {
        if (mathToolController != null)
            mathToolController.setMathTool(inputHandler, mathToolType);
    }

    /**
     * Refused while the current pen handler is mid-stroke. Otherwise the TUIO listener is moved to
     * the new handler, an on-screen keyboard for text input is cancelled, the old handler is
     * cleaned up, and stencils are updated when the page is showing.
     */
    public void setPrimaryInputHandler(final InputHandler inputHandler) {
        if (primaryInputHandler != null) {
            // The old handler keeps the TUIO input too, so the listeners stay in step with it.
            if (primaryInputHandler instanceof PenInputHandler && (((PenInputHandler) primaryInputHandler).isDrawing())){
                return;
            }
            // Swapped even while the page is not showing (as when it moves to or from full
            // screen), else the old handler stays a TUIO listener after it is replaced.
            final TuioClient client = DrawDomain.getInstance().getTuioClient();
            // With no TUIO client, handlers are swapped without any listener change.
            if (client != null){
                // multi-pointer switches listeners to new handler
                client.removeTuioListener(primaryInputHandler);
                client.addTuioListener(inputHandler);
            }
            if (primaryInputHandler instanceof TextInputHandler)
                resMan.getMainForm().getControls().cancelKeyboard();
            // Switching from a word wallet handler to another word wallet handler, or between TTS
            // handlers, skips cleanUp on the old one.
            if (!(primaryInputHandler instanceof WordWalletInputHandler && inputHandler instanceof WordWalletInputHandler))
                if (!(primaryInputHandler instanceof TTSInputHandler && inputHandler instanceof TTSInputHandler))
                    primaryInputHandler.cleanUp();
        }
        primaryInputHandler = inputHandler;
        // Text, word wallet and embed handlers remove all stencils; in full screen any handler but
        // the spotlight resets the toolbar stencil, and otherwise the client area is reported as
        // changed.
        if (isVisible() && isShowing()) 
            if ((DrawDomain.getInstance().getController() != null) && DrawDomain.getInstance().getController().isCyderia3()){
                if (primaryInputHandler instanceof TextInputHandler || primaryInputHandler instanceof WordWalletInputHandler 
                        || primaryInputHandler instanceof EmbedControlInputHandler)
                    DrawDomain.getInstance().getController().removeAllStencils();
                else
                    if (DrawDomain.getInstance().inFullScreen() && !(inputHandler instanceof SpotlightInputHandler))
                        ResourceManager.getInstance().getMainForm().getFullScreenToolBar().setStencil();
                    else
                        DrawDomain.getInstance().getController().clientAreaChanged(false);
            }
    }
    
    /**
     * The TUIO listener is moved only while the page is showing, and that happens before the pen
     * check, so a refused change has already moved the listener.
     */
    public void setSecondaryInputHandler(InputHandler inputHandler) {
        if(secondaryInputHandler != null){
            if (isShowing()){
                TuioClient client = DrawDomain.getInstance().getTuioClient();
                if (client != null){
                    // multi-pointer switches listeners to new handler
                    client.removeTuioListener(secondaryInputHandler);
                    client.addTuioListener(inputHandler);
                }
            }
            if (secondaryInputHandler instanceof PenInputHandler && (((PenInputHandler) secondaryInputHandler).isDrawing()))
                return;
        }
        secondaryInputHandler = inputHandler;
        if (isVisible() && isShowing()) 
            if ((DrawDomain.getInstance().getController() != null) && DrawDomain.getInstance().getController().isCyderia3()){
                if (secondaryInputHandler instanceof TextInputHandler || secondaryInputHandler instanceof EmbedControlInputHandler)
                    DrawDomain.getInstance().getController().removeAllStencils();
                else
                    DrawDomain.getInstance().getController().clientAreaChanged(false);
            }
    }
    
    // Associates a PageData object with this drawing panel
    public void setPageData(PageData pPageData) {
        // When the data really changes, the old page's background images are freed and its TUIO
        // shapes renumbered before the new data and its colour are taken; the size is corrected in
        // every case.
        if (pageData != pPageData) {
            if (pageData != null){
                try {
                    // A failure while freeing is printed and the switch goes on.
                    PixelImage background = pageData.getBackground();
                    if (background != null)
                        background.freeImages();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                java.util.Enumeration<TuioPageElement> en = pageData.scShapes.elements();
                java.util.Hashtable<Long, TuioPageElement> renumbered = new java.util.Hashtable<Long, TuioPageElement>();
                while(en.hasMoreElements()) {
                    // This is a post-decrement, so the first shape takes the current
                    // defaultSessionId and each following shape takes one less. The table is
                    // keyed afresh by the new ids.
                    TuioPageElement element = en.nextElement();
                    element.setSessionID(pageData.defaultSessionId--);
                    renumbered.put(element.getSessionID(), element);
                }
                // The old page keeps the renumbered table, so each shape can be found by its new
                // session id.
                pageData.scShapes = renumbered;
            }
            pageData = pPageData;
            // The eraser paints with the new page's background colour.
            EraseRenderer.setBackgroundColour(pageData.getBackgroundColour());
        }
        correctSize();
    }
            
    /**
     * Changes the existing rectangle in place, so it needs a blind to exist; the exposed area and
     * icon anchors are not recomputed here.
     */
    public void setScreenBlindRect (Rectangle newBounds) {
        fillPanel.setBounds(newBounds);
    }
 
    /**
     * The 16 by 16 pixel array is all zeros, which is fully transparent in the default colour
     * model, so the pointer disappears.
     */
    public void setTransparentCursor() {
        if (transparentCursor == null){
            int[] pixels = new int[16*16];
 
            Image image = Toolkit.getDefaultToolkit().createImage(
                    new MemoryImageSource(16, 16, pixels, 0, 16));
            transparentCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "invisibleCursor");        
        }
        // Bypasses this class's own setCursor path and sets the cursor on the panel directly.
        super.setCursor(transparentCursor); 
    }
    
    /**
     * Showing the page registers the primary handler with the TUIO client unless it is already
     * listed; hiding it unregisters the handler.
     */
    @Override
    public void setVisible(boolean aFlag){
        super.setVisible(aFlag);
        if (aFlag){
            if (!DrawDomain.getInstance().getTuioClient().listnerListContains(primaryInputHandler))
                DrawDomain.getInstance().getTuioClient().addTuioListener(primaryInputHandler);
        }
        else {
            DrawDomain.getInstance().getTuioClient().removeTuioListener(primaryInputHandler);
        }
    }
    
    public void startingIO(){
        destroyMouseListeners();
    }
    
    /**
     * Rebuilds the thumbnail like prepareImages does, then draws the page's TUIO shapes onto it; a
     * failure building the thumbnail is printed and the shapes are still drawn.
     */
    public void updateThumb(){
        try {
            if (pageData.getViewGrid())
                pageData.setThumbNail((pageData.getBackground(displayDimension.width, displayDimension.height)).getBufferedImage(displayDimension.width, displayDimension.height, false));
            else
                pageData.setThumbNail(onScreenImage);
        } catch (Exception e) {
            System.out.println("setThumbnail threw "+e.getMessage());
        }
        PageRenderer.updateCurrentThumb(pageData.scShapes.elements(), pageData.getThumbNail(), pageData.getThumbBackground());
    }
    
    /**
     * True when the rectangle overlaps the blind at all; needs the blind to exist.
     */
    public boolean withinScreenedArea(Rectangle rect) {
        boolean ret = false;
        if (rect.intersects(fillPanel))
            ret = true;
        return ret;
    }

}
