package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.DrawPopup;
import com.cyderia.draw.Page;
import com.cyderia.draw.PageRenderer;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.TUIO.TuioCursor;
import com.cyderia.draw.TUIO.TuioListener;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.TUIO.TuioTime;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The InputHandler contains methods for translating input from the various 
 * devices to drawing operations on the page
 */
public abstract class InputHandler implements TuioListener
{
    transient protected float eraserWidth = 0F;
    protected transient int lastEraseX = 0;
    protected transient int lastEraseY = 0;

    protected OutputHandler outputHandler;
    /**
     * Reference to the page to draw on
     */
    public Page outputDevice;


    protected TuioPageElement selectedObject;

    public Cursor linkcur;

    public Cursor movecur;

    protected boolean buttonIsDown=false;


    protected long lastMouseDown = 0;
    protected Hashtable<Integer, Long> lastTouchUpTime = new Hashtable<Integer, Long>();
    protected Hashtable<Integer, Long> lastTouchTime = new Hashtable<Integer, Long>();
    protected boolean isDoubleClick=false;
    /**
     * Keyed by touch id. An entry means that id is currently down, as isButtonDown relies on.
     */
    protected Hashtable<Integer, TuioPageElement> currentMTShapes = new Hashtable<Integer, TuioPageElement>();  //hash containing current TUIO PageElements on page
    protected Hashtable<Integer, Float> lastZvalue = new Hashtable<Integer, Float>();  //hash containing current TUIO z values for the PageElements on page
    protected Hashtable<Integer, Float> firstZvalue = new Hashtable<Integer, Float>();  //hash containing first TUIO z value for the PageElements on page
    protected Hashtable<Integer, Point> originMTPt = new Hashtable<Integer, Point>();  //hash containing the origin points of the current TUIO touches
    protected Hashtable<Integer, Point> lastMTPt = new Hashtable<Integer, Point>();  //hash containing the last points of the current TUIO touches
    /**
     * This map is static, so every InputHandler instance shares the multi-touch selection
     * rectangles. A reset on any instance clears them all.
     */
    static protected Hashtable<Integer, Rectangle> selectionMTRects = new Hashtable<Integer, Rectangle>();
    protected Hashtable<Integer, Rectangle> previousMTSelectionRects = new Hashtable<Integer, Rectangle>();
    protected Vector<Integer> isManipulating = new Vector<Integer>();
    protected Point scrollAdjust = new Point();
    protected int originX;
    protected int originY;
    protected int lastX;
    protected int lastY;
    protected int lastx;
    protected int lasty;
    protected long lastdown=0;
    protected Robot rob;
    protected DrawDomain domain;
    protected ToolsHandler myHandler;
    /**
     * Static like selectionMTRects, so all instances share one selection rectangle.
     */
    static protected Rectangle selectionRect = null;
    protected Rectangle previousSelectionRect = null;
    /**
     * Dash pattern of 3 units drawn and 2 skipped, used with the 10 pixel wide stroke below.
     */
    static final float DASH1[] = {3.0f,2.0f};
    static final BasicStroke DASHED = new BasicStroke(10.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, DASH1, 0.0f);

    /**
     * Finds the page element at, or closest to, the given point.
     * Elements whose enlarged bounds contain the point are tried first, from the topmost down;
     * otherwise the element picked nearest to the point is returned.
     * @param outputDevice The page to search
     * @param x x position
     * @param y y position
     * @return TuioPageElement the closest element, or null if none is near enough
     */
    public static TuioPageElement getClosestElement(Page outputDevice, int x, int y) {
        TuioPageElement selectedObject = null;
        Point currentPoint = new Point(x, y);
        TuioPageElement element = null;
        TuioPageElement lastElement = null;
        Vector<TuioPageElement> vecPE = outputDevice.pageData.getLines();
        // Scan from the end of the list so the most recently added, topmost element wins. Bounds
        // grow by 10 pixels on each side, so a 20x20 element is hit anywhere in a 40x40 box. This
        // pass never returns an EraserLine.
        for (int j = vecPE.size() - 1; j >= 0; j--) {
            element = vecPE.elementAt(j);
            Rectangle r = element.getBounds();
            r.grow(10, 10);
            if (r.contains(currentPoint) && !(element instanceof EraserLine)) {
                selectedObject = element;
                return selectedObject;
            }
        }
        // No bounds hit, so fall back to the distance pickElement reports for every element, in
        // list order, EraserLine included.
        element = null;
        Enumeration<TuioPageElement> en = vecPE.elements();
        // Long.MIN_VALUE is passed to pickElement as its third argument. Any returned distance
        // below 15 makes the element a candidate.
        long minLineToClickDistance = Long.MIN_VALUE;
        double nearest = 0.0;
        while (en.hasMoreElements()) {
            element = en.nextElement();
            long distance = element.pickElement(x, y, minLineToClickDistance);
            if (distance < PageElement.MAX_DISTANCE) {
                // Each further candidate clears the picked flag of the previous best before being
                // compared with it.
                if (lastElement != null) {
                    lastElement.picked(false);
                } else {
                    // The first candidate only sets the baseline. It becomes selectedObject
                    // through the equal-distance branch below, where it is compared with itself
                    // and kept.
                    nearest = distance;
                    lastElement = element;
                }
                if (distance < nearest) {
                    nearest = distance;
                    selectedObject = element;
                    lastElement = selectedObject;
                    continue;
                }
                if (distance == nearest) {
                    // equally near: prefer the element whose origin, then centre, is closer to the point
                    selectedObject = element;
                    Point lastElementp = new Point((int) lastElement.getBounds().getX(),
                            (int) lastElement.getBounds().getY());
                    Point nextElementP = new Point((int) selectedObject.getBounds().getX(),
                            (int) selectedObject.getBounds().getY());
                    double l1 = currentPoint.distance(lastElementp);
                    double n1 = currentPoint.distance(nextElementP);
                    if (l1 < n1) {
                        selectedObject = lastElement;
                        continue;
                    }
                    if (l1 > n1) {
                        lastElement = selectedObject;
                        continue;
                    }
                    lastElementp = new Point((int) lastElement.getBounds().getCenterX(),
                            (int) lastElement.getBounds().getCenterY());
                    nextElementP = new Point((int) selectedObject.getBounds().getCenterX(),
                            (int) selectedObject.getBounds().getCenterY());
                    l1 = currentPoint.distance(lastElementp);
                    n1 = currentPoint.distance(nextElementP);
                    if (l1 < n1) {
                        selectedObject = lastElement;
                        continue;
                    }
                    // If the origin and centre checks both tie, the later element in the list
                    // wins.
                    lastElement = selectedObject;
                    continue;
                }
                // A farther candidate leaves the previous best selected.
                selectedObject = lastElement;
            }
        }
        return selectedObject;
    }

    /**
     * Finds the page element picked nearest to the given point.
     * @param outputDevice The page to search
     * @param x x position
     * @param y y position
     * @return TuioPageElement the nearest element, or null if none is near enough
     */
    public static TuioPageElement getClosestTuioElement(Page outputDevice, int x, int y) {
        Enumeration<TuioPageElement> en = outputDevice.pageData.getLines().elements();
        TuioPageElement element = null;
        long minLineToClickDistance = Long.MAX_VALUE;
        TuioPageElement tobj = null;
        double nearest = PageElement.MAX_TUIO_DISTANCE;
        while (en.hasMoreElements()) {
            element = en.nextElement();
            long distance = element.pickElement(x, y, minLineToClickDistance);
            // The distance must be strictly below 5 and below the best so far, so on a tie the
            // earlier element is kept. The result is null when nothing is closer than 5.
            if (distance < PageElement.MAX_TUIO_DISTANCE && distance < nearest) {
                nearest = distance;
                tobj = element;
            }
        }
        return tobj;
    }

    /**
     * Get the current selection rectangle.
     * @return Rectangle The selection rectangle
     */
    public static Rectangle getSelectionRect() {
        return selectionRect;
    }

    /**
     * Get the multi-touch selection rectangle for the given id.
     * @param intgr The touch id
     * @return Rectangle The selection rectangle, or null if there is none
     */
    public static Rectangle getSelectionRect(Integer intgr) {
        if (selectionMTRects.containsKey(intgr)) {
            return selectionMTRects.get(intgr);
        }
        return null;
    }

    /**
     * Creates a new instance of InputHandler
     */
    public InputHandler(Page output, ToolsHandler handler)
    {
        domain = DrawDomain.getInstance();
        setOutputDevice(output);
        myHandler = handler;
        // use the custom move cursor only where 32 pixel cursors are used
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The custom move cursor is used only when the best size for a 24x24 request is 32 pixels
        // wide. Its hotspot is at 12,12. Otherwise the predefined move cursor is used.
        Dimension bestSize = tk.getBestCursorSize(24, 24);
        if (bestSize.width==32)
        {
            movecur = ResourceManager.getInstance().getCursor("movecur.png", new Point(12, 12), "selection");
        }
        else
            movecur=Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        linkcur = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    /**
     * Adds the passed page element to the page and paints it on to the baackbuffer.
     * @param element The page element to be added
     * @param overideBounds The override bounds
     */
    public void addElementToPage(TuioPageElement element, Rectangle overideBounds)
    {
        // The element goes into the page data before it is drawn into the on-screen, thumbnail and
        // off-screen images.
        outputDevice.pageData.addPageElement(element);
        // add the shape to the GUI edit window
        Rectangle bounds=PageRenderer.drawLineSegment(
                element, true,
                outputDevice.onScreenImage,
                outputDevice.pageData.getThumbNail(),
                outputDevice.offScreenImage,
                outputDevice.pageData.getThumbBackground());
        // A caller-supplied rectangle replaces the bounds returned by the draw as the area
        // repainted.
        if (overideBounds != null)
            bounds=overideBounds;
        if (bounds != null)
        {
            Graphics g = outputDevice.getGraphics();
            if (g != null)
            {
                // With the screen blind showing, an element inside the screened area is painted
                // only through the exposed area.
                if (DrawDomain.getInstance().isShowingScreenBlind())
                    if (DrawDomain.getInstance().getPageRenderer().withinScreenedArea(bounds))
                        g.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
                    else
                        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                else
                    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                outputDevice.paintComponent(g);
                g.dispose();
            }
        }
        // fire the UpdateEvent
        outputDevice.repaint();
        outputDevice.fireUpdateEvent();
    }

    /**
     * Called from the TUIO code
     * @param tcur TuioCursor
     */
    @Override
    public void addTuioCursor(TuioCursor tcur)
    {
        // Only the first add for a session id is stored and repainted. A repeat add leaves the
        // stored cursor in place.
        if (!outputDevice.pageData.cursorList.containsKey(tcur.getSessionID())) {
            outputDevice.pageData.cursorList.put(tcur.getSessionID(), tcur);
            outputDevice.repaint();
        }
        System.out.println("add cur "+tcur.getCursorID()+" ("+tcur.getSessionID()+ ") "+tcur.getX()+" "+tcur.getY());
    }

    /**
     * Adjust the visbile scroll area.
     * @param evt MouseEvent to check for scrolling
     * @return MouseEvent adjusted MouseEvent for scrolling
     */
    protected MouseEvent adjustScrolling(MouseEvent evt) {
        return evt;
    }

    /**
     * Clear down any temporary variables used in the operation.
     */
    public void cleanUp() {
        reset();
    }

    /**
     * Turns a touch point into mouse input. Without an MT controller, a Robot drives the OS
     * pointer in screen coordinates. With one, synthetic events go straight to the main form or
     * the full-screen frame, with x and y taken relative to that component. buttonIsDown tracks
     * the press across calls in both modes.
     */
    public void convertToMouseInput(int x, int y, boolean buttonDown) {
        if (domain.getMTController() == null) {
            // The Robot is created lazily. If creation throws, rob stays null, the input is
            // dropped and the next call tries again.
            if (rob==null) {
                try {
                    rob =  new Robot();
                } catch (AWTException e) {e.printStackTrace(); }
            }
            if (rob!=null) {
                if (buttonDown) {
                    if (!buttonIsDown) {
                        buttonIsDown=true;
                        lastx=x;
                        lasty=y;
                        lastdown = System.currentTimeMillis();
                        rob.mouseMove(x, y);
                        rob.mousePress(InputEvent.BUTTON1_MASK);
                    } else {
                        // While the button is held, the pointer only follows moves of more than 5
                        // pixels on either axis from the last sent point. With lastx 100, x 105 is
                        // ignored and x 106 moves it.
                        if (x < lastx-5 || x> lastx+5 || y < lasty-5 || y> lasty+5) {
                            lastx = x; lasty=y;
                            rob.mouseMove(x, y);
                        }
                    }
                } else {
                    if (buttonIsDown) {
                        buttonIsDown=false;
                        rob.mouseRelease(InputEvent.BUTTON1_MASK);
                    } else {
                        rob.mouseMove(x, y);
                    }
                }
            }
        } else { // dispatch the mouse events straight to the main window
            // This path sends a drag for every update, with no 5 pixel threshold.
            if (buttonDown) {
                if (!buttonIsDown) {
                    buttonIsDown=true;
                    lastx=x;
                    lasty=y;
                    lastdown = System.currentTimeMillis();
                    Component c = ResourceManager.getInstance().getMainForm();
                    if (domain.inFullScreen())
                        c = ResourceManager.getInstance().getFullScreen().getFrame();
                    // Focus goes to the component under the point before the press, as a real
                    // click would give it.
                    Component subc = SwingUtilities.getDeepestComponentAt(c, x, y);
                    if (subc != null)
                        subc.requestFocus();
                    System.out.println("mousepressed ");
                    MouseEvent me = new MouseEvent(c ,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),0, x, y,1,false,1);
                    c.dispatchEvent(me);
                } else {
                    System.out.println("mousedrag EDT");
                    Component c = ResourceManager.getInstance().getMainForm();
                    if (domain.inFullScreen())
                        c = ResourceManager.getInstance().getFullScreen().getFrame();
                    MouseEvent me = new MouseEvent(c ,MouseEvent.MOUSE_DRAGGED,System.currentTimeMillis(),0, x, y,1,false,1);
                    c.dispatchEvent(me);
                }
            } else {
                if (buttonIsDown) {
                    buttonIsDown=false;
                    Component c = ResourceManager.getInstance().getMainForm();
                    if (domain.inFullScreen())
                        c = ResourceManager.getInstance().getFullScreen().getFrame();
                    System.out.println("mouseup ");
                    MouseEvent me = new MouseEvent(c,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0, x, y,1,false,1);
                    c.dispatchEvent(me); // called MouseReleased
                    // A release within 200 ms of the press is also sent as MOUSE_CLICKED. Down at
                    // 1000 ms and up at 1150 ms gives a click.
                    if (System.currentTimeMillis()-lastdown <200) {  // a short press is also sent as a click
                        System.out.println("mouseCLICK ");
                        MouseEvent m = new MouseEvent(c,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,x,y,1,false,1);
                        c.dispatchEvent(m);
                    }
                }
            }
        }
    }

    /**
     * Deletes the selected element from the Page
     */
    public void deleteElement() {
        // Locked elements are never deleted and stay selected.
        if ((selectedObject != null) && (!selectedObject.getIsLocked())) {
            outputDevice.pageData.deleteElement(selectedObject);
            outputDevice.render();
            outputDevice.fireUpdateEvent();
            selectedObject = null;
        }
    }

    /**
     * Deselects the passed selection rectangle.
     */
    protected void deselectObject() {
        deselectRect(selectionRect);
    }

    /**
     * Deselects the passed selection rectangle.
     * @param r Rectangle to be deselected 
     */
    protected void deselectRect(Rectangle r) {
        if (r!=null) {
            // XOR drawing: drawing the same rectangle again with the same colour and stroke
            // restores the pixels, so this erases a rectangle drawn that way.
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(Color.lightGray);
            g2.setXORMode(Color.white);
            g2.setStroke(DASHED);
            g2.draw(r);
            g2.dispose();
        }
    }

    /**
     * Deselects the passed selection rectangle.
     * @param r Rectangle to be deselected
     * @param colour Colour of a the rectangle
     */
    protected void deselectRect(Rectangle r, Color colour) {
        if (r!=null) {
            // A null colour falls back to lightGray, the colour deselectRect(Rectangle) uses.
            if (colour==null) colour = Color.lightGray;
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(colour);
            g2.setXORMode(Color.white);
            g2.setStroke(DASHED);
            g2.draw(r);
            g2.dispose();
        }
    }

    /**
     * Finds the unlocked elements lying inside the passed rectangle.
     * @param selRect Rectangle to contains the selected objects
     */
    protected Vector<TuioPageElement> findSelectedObjects(Rectangle selRect) {
        TuioPageElement element = null;
        Vector<TuioPageElement> vec = new Vector<TuioPageElement>();
        Enumeration<TuioPageElement> en = this.outputDevice.pageData.getLines().elements();
        while(en.hasMoreElements() ) {
            element = en.nextElement();
            if (element != null && !(element instanceof EraserLine)) {
                // Only elements wholly inside selRect count, and partial overlap does not select.
                // Locked and EraserLine elements are left out. The result is empty, never null,
                // when nothing matches.
                if (selRect.contains(element.getBounds()) && !element.getIsLocked())
                    vec.addElement(element);
            }
        }
        return vec;
    }

    /**
     * Get a the current OutputHandler.
     * @return OutputHandler The current OutputHandler
     */
    public OutputHandler getOutputHandler() {
        return outputHandler;
    }

    /**
     * Get a the selected Page element.
     * @return TuioPageElement The selectedObject
     */
    public TuioPageElement getSelectedObject() {
        return selectedObject;
    }

    /**
     * Returns true if the button is pressed.
     * @return boolean true if button is pressed
     */
    public boolean isButtonDown(int stylus) {
        boolean ret = false;
        // A stylus counts as down exactly while it has a shape in currentMTShapes.
        TuioPageElement pl = currentMTShapes.get(new Integer(stylus));
        if (pl != null)
            ret = true;
        return ret;
    }

    /**
     * Passes the keypress event to any selected object.
     * @param event KeyEvent to be passed to selected object.
     */
    public void keyPress(KeyEvent event) {
        //The selected object is deleted
        if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (selectedObject != null)
                deleteElement();
          } else
          if (event.getKeyCode() == KeyEvent.VK_COPY) {
            if (selectedObject != null) {
                ResourceManager resourceManager = ResourceManager.getInstance();
                resourceManager.getClipboardController().copyShapeToClipboard(selectedObject);
            }
          } else
          if (event.getModifiers()==Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
                  && event.getKeyCode()==KeyEvent.VK_A) {
              Enumeration<TuioPageElement> en = this.outputDevice.pageData.getLines().elements();
              TuioPageElement element;
              Vector<TuioPageElement> allElements=new Vector<TuioPageElement>();
              while(en.hasMoreElements() ) {
                element = (TuioPageElement)en.nextElement();
                if (!(element instanceof EraserLine))
                    allElements.addElement(element);

              }
              // Grouping needs at least one element, so a page that is empty or holds only erasers
              // does nothing.
              if (allElements.size()>0) {
                this.outputDevice.pageData.group(allElements.toArray(new TuioPageElement[0]));
                // need one to be selected - but how ? just get the first one
                Rectangle r = ((TuioPageElement)allElements.elementAt(0)).getBounds();
                // A synthetic left press at the centre of the first element hands the new group to
                // the selection tool.
                MouseEvent me = new MouseEvent(this.outputDevice, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(),InputEvent.BUTTON1_MASK,(int)r.getCenterX(),(int)r.getCenterY(),1,false,MouseEvent.BUTTON1);
                this.myHandler.selectExtSelectionTool(me, false);
              }

          }


    }

    /**
     * Passes the mouse down event.
     * Can be overridden for different actions.
     * */
    public void mouseDown(MouseEvent evt) {
    }

    /**
     * Passes the mouse dragged event.
     * Can be overridden for different actions.
     * */
    public void mouseDrag(MouseEvent evt) {
    }

    /**
     * Passes the mouse entered event.
     * Can be overridden for different actions.
     * */
    public void mouseEnter(MouseEvent evt) {
    }

    /**
     * Passes the mouse left event.
     * Can be overridden for different actions.
     * */
    public void mouseExit(MouseEvent evt) {
        // Leaving the page removes the eraser.
        removeEraser();
    }

    /**
     * Pasesses the mouse move event.
     * Can be overridden for different actions.
     * */
    public void mouseMove(MouseEvent evt) {
    }

    /**
     * Passes the mouse up event.
     * Can be overridden for different actions.
     * */
    public void mouseUp(MouseEvent evt) {
    }

    /**
     * Function to paint an area of the on-screen image onto the output device.
     * The requested area is limited to the bounds of the on-screen image.
     *@param rectToClip  The rectangle to copy in to the device.
     */
    protected void paintRemovedArea(Rectangle rectToClip)
    {
        //can't assume that the repaint area is the same as the requested area to clip
        Rectangle onScreenImageClip =
                new Rectangle(0, 0, outputDevice.onScreenImage.getWidth(), outputDevice.onScreenImage.getHeight());
        // Clamp to the image. Against an 800x600 image, (-1,-1,12,12) becomes (0,0,11,11).
        Rectangle area = rectToClip.intersection(onScreenImageClip);
        outputDevice.paintImmediately(area);
    }

    protected void quickRepaint(TuioPageElement tpe) {
        Graphics2D g2d = (Graphics2D) outputDevice.getGraphics();
        if (g2d != null) {
            // With the screen blind showing, clip to the exposed area rather than the element's
            // bounds.
            if (DrawDomain.getInstance().isShowingScreenBlind())
                g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
            else
                g2d.setClip(tpe.getBounds());
            tpe.drawAll(g2d,outputDevice.onScreenImage, outputDevice.offScreenImage);
            g2d.dispose();
        }
    }

    /**
     * Redraw a page element in the page onscreen and offscreen images.
     * @param tpe TuioPageElement to redraw
     * @param drawAll boolean, determines if all elements are drawn
     */
    protected void redrawComponent(TuioPageElement tpe, boolean drawAll) {
        // Nothing is redrawn while a menu is activated.
        if (!domain.menuActivated()) {
            // The thumbnail arguments are null, so only the on-screen and off-screen images are
            // updated here.
            Rectangle bounds= PageRenderer.drawLineSegment(tpe, drawAll,
                    outputDevice.onScreenImage,
                    null,
                    outputDevice.offScreenImage,
                    null);
            if (bounds != null) { // need to clear this area
                Graphics g = outputDevice.getGraphics();
                // drawAll paints the element straight onto the page. Otherwise the component
                // repaints itself within the returned bounds.
                if (drawAll) {
                    if (domain.isShowingScreenBlind())
                        g.setClip(outputDevice.getExposedArea());
                    tpe.drawAll((Graphics2D) g ,outputDevice.onScreenImage, outputDevice.offScreenImage);
                } else {
                    if (domain.isShowingScreenBlind())
                        if (outputDevice.withinScreenedArea(bounds))
                            g.setClip(outputDevice.getExposedArea());
                        else
                            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                    else
                        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                    outputDevice.paintComponent(g);
                }
                g.dispose();
            }
        }
    }

    /**
     * Called from TUIO when a refresh event is posted.
     * @param btime TuioTime
     */
    @Override
    public void refresh(TuioTime btime) {
    }

    /**
     * Removes the dimensioned area from the page by repainting it, with a one pixel border,
     * from the on-screen image.
     * @param x x position of the area
     * @param y y position of the area
     * @param width width of the area
     * @param height height of the area
     */
    public void removeArea (int x,int y,int width, int height) {
        // Grow by one pixel on each side, so (10,20,5,5) becomes (9,19,7,7).
        Rectangle clip = new Rectangle(x-1,y-1, width+2, height+2);
        paintRemovedArea(clip);
        clip = null;
    }

    /**
     * Removes the dimensioned area from the page by repainting it, with a one pixel border,
     * from the on-screen image.
     * @param a Rectangle to be removed
     */
    public void removeArea(Rectangle a) {
        removeArea(a.x, a.y, a.width, a.height);
    }

    /**
     * Removes the eraser from the page.
     * Does nothing here; can be overridden.
     */
    public void removeEraser() {
    }

    /**
     * Removes the shape defined by the Shape from the page and replaces the area behind with that from the onscreen image.
     * @param sh Shpape to be removed
     */
    public void removeShapeArea(Shape sh) {
        // get a graphics object for the page
        Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
        if (g2 == null) return;
        // clip to the area of the shpae
        g2.setClip(sh);
        //paint the on-screen image back into that area
        g2.drawImage(outputDevice.onScreenImage,0,0,null);
        //dispose of this object
        g2.dispose();
    }

    /**
     * Called from TUIO when a remove is posted.
     * @param tcur TuioCursor
     */
    @Override
    public void removeTuioCursor(TuioCursor tcur) {
       System.out.println("TUIO - removeTuioCursor");
    }

    /**
     * Called from TUIO when a TuioObject has been removed from the table.
     * @param tobj The removed TuioObject
     */
    @Override
    public void removeTuioObject(TuioObject tobj) {
       System.out.println("TUIO - removeTuioObject sessid = " + tobj.getSessionID());
    }

    /**
     * Clears the current multi-touch shapes and selection rectangles.
     */
    public void reset() {
        // selectionMTRects is static, so this clears the multi-touch rectangles of every instance.
        currentMTShapes.clear();
        //remove the selection boxes
        selectionMTRects.clear();
    }

    /**
     * Selects the selection rectangle.
     */
    protected void selectObject() {
        selectRects(previousSelectionRect, selectionRect);
    }

    /**
     * Selects the selection rectangle.
     * @param prev The previous selection rectangel to be removed
     * @param sel The current selection rectangle to be drawn
     */
    protected void selectRects(Rectangle prev, Rectangle sel) {
        // Nothing is drawn unless both rectangles exist. prev is XOR-drawn again to erase it, then
        // sel is drawn.
        if ((prev != null) && (sel != null)) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(Color.GRAY);
            g2.setXORMode(Color.white);
            g2.setStroke(DASHED);
            g2.draw(prev);
            g2.draw(sel);
            g2.dispose();
        }
    }

    /**
     * Set the Page being used.
     * @param output The page to be set
     */
    public void setOutputDevice(Page output) {
        outputDevice = output;
    }

    /**
     * Displays a popup menu at the location of the mouse.
     * @param evt MouseEvent; the mouse coordinates are used as location for the popup menu
     */
    public void showDrawPopup(MouseEvent evt) {
        Point p = new Point(evt.getX(),evt.getY());
        // The domain paste point is always set. The clipboard's paste point is set only when no
        // shape copy is in progress.
        DrawDomain.getInstance().setPastePoint(p);
        DrawPopup popup = new DrawPopup(DrawDomain.getInstance().getPageRenderer());
        ResourceManager rM = ResourceManager.getInstance();
        if (!rM.getClipboardController().isCopyingshapeToClipboard())
            rM.getClipboardController().setPastePoint(new Point(evt.getX(),evt.getY()));
        popup.show(evt.getComponent(),evt.getX(),evt.getY());
        DrawDomain.getInstance().setShowingDrawPopUp(true);
    }

    public abstract void upDateFromUPDD(int i, int x, int y, float z, boolean isdown);

    public abstract void upDateFromWT(int i,int x,int y,boolean isdown);

    /**
     * Called from the TUIO code
     * @param tcur TuioCursor
     */
    @Override
    public void updateTuioCursor(TuioCursor tcur) {
       System.out.println("TUIO - updateTuioCursor");
    }
}
