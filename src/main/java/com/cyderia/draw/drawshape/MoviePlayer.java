/*
 * Provides the common behaviour of movie elements on a drawing page: each player draws its movie
 * in its own JWindow, which is positioned over the page rectangle it occupies, and the page itself
 * draws only a title strip, an image or overlay icons. Geometry is kept twice: the corner
 * coordinates at the current scale and the unscaled originals, with reverseScale and scale
 * converting between them and makeShape pushing the result to the window's screen position.
 * Listeners on the page, the main frame and the tools handler hide the window or bring it back as
 * the page moves, hides, iconifies or stops being current. The static swappedOutFlash flag is
 * shared by every player and switches all of them between live windows and still images painted
 * onto the page, while subclasses supply playback, frame grabbing and resource release.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.Page;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/*
* This class is an abstract base class for the movie players
*/
public abstract class MoviePlayer extends TuioPageElement implements PropertyChangeListener {
    //the amount of space in pixels at the top of the image that is reserved for the movie controls
    public static final int TOP_BORDER = 15;
    //flag to indicate that the flash movies have been swapped out for images
    public static boolean swappedOutFlash=false;
    /**
     * Paints a still image for every movie player in the enumeration onto g, using a live frame
     * when the player is playing and visible, otherwise getStoredImage (which falls back to a
     * grabbed frame), and then sets the shared flag. It does nothing while the flag is already
     * set, and it leaves the movie windows as they are.
     */
    public static void replaceFlashWithImage(Enumeration<TuioPageElement> scShapes, Graphics g) {
        if (!swappedOutFlash){
        while(scShapes.hasMoreElements()){
            TuioPageElement element = scShapes.nextElement();
            if (element instanceof MoviePlayer){
                MoviePlayer mp = (MoviePlayer) element;
                java.awt.Image im=null;
                if (mp.isPlaying() && mp.isVisible()) {
                    im = mp.grabMovieImage();
                }else{
                    im = mp.getStoredImage();
                }
                if (im!=null){
                    Rectangle r = mp.getPageRelativeBounds();
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setColor(SystemColor.activeCaption);
                    // The strip starts TOP_BORDER above the image rectangle, so it covers the
                    // element's own top band from y to y+TOP_BORDER.
                    g2.fillRect(r.x,r.y-MoviePlayer.TOP_BORDER,r.width,MoviePlayer.TOP_BORDER);
                    g2.drawImage(im,r.x,r.y,r.width,r.height,null);
                }
            }
        }
        swappedOutFlash=true;
        }
        
    }
    
    /**
     * Switches all players between live windows and painted stills, and acts only when the
     * requested state differs from the current one. The flag is set before the loop so that
     * callbacks made during the loop see the new state.
     */
    public static void swapOutFlash(Enumeration<TuioPageElement> scShapes,boolean flag){
        if (flag != swappedOutFlash){
            swappedOutFlash=flag;
            while(scShapes.hasMoreElements()){
                TuioPageElement element = scShapes.nextElement();
                if (element instanceof MoviePlayer){
                    if (flag){
                        MoviePlayer mp = (MoviePlayer) element;
                        java.awt.Image im=null;
                        if (mp.isPlaying() && mp.isVisible()) {
                            im = mp.grabMovieImage();
                            
                        }else
                            im = mp.getStoredImage();
                        
                        if (im!=null){
                            Rectangle r = mp.getPageRelativeBounds();
                            // The window is hidden before painting; a player with no image keeps
                            // its window visible.
                            mp.disablePlay();
                            // A fresh Graphics is taken and disposed for each player, so nothing
                            // is held between iterations.
                            Graphics g = DrawDomain.getInstance().getPageRenderer().getGraphics();
                            Graphics2D g2 = (Graphics2D) g;
                            g2.setColor(SystemColor.activeCaption);
                            g2.fillRect(r.x,r.y-MoviePlayer.TOP_BORDER,r.width,MoviePlayer.TOP_BORDER);
                            g2.drawImage(im,r.x,r.y,r.width,r.height,null);
                            g2.dispose();
                        }
                    }else {
                        // Restoring re-renders the whole page once per player before each window
                        // is shown again.
                        DrawDomain.getInstance().getPageRenderer().render();
                        ((MoviePlayer)element).enableReplay();
                        
                    }
                }
            }
        }
    }
    public boolean dragging = false;
    protected boolean hidden = false;
    protected boolean hideOnClick = false; 
    protected boolean usingLink = false; 
    protected boolean usingGotoPage = false; 
    protected int gotoPage = 0;
    protected String myLink = "";
    /**
     * Returned by getFilePath; nothing shown here assigns it.
     */
    protected String filename;
    protected boolean isDeleted = false;
    /**
     * The x/y families below hold the four corners at the current scale: (x,y) top left, (x1,y1)
     * top right, (x2,y2) bottom right and (x3,y3) bottom left, as originalToScaleFullScreen lays
     * them out.
     */
    protected int lastx = 0, lasty = 0;
    protected ComponentListener mainFormListener = null;
    /**
     * Derived as y2 - y by makeShape, scale and originalToScale, and includes the TOP_BORDER
     * strip.
     */
    protected int myHeight;
    //in screen coordinates
    protected Point myLocationOnScreen;
    protected transient Page myPage = null;
    protected transient PageData myPageData = null;
    protected transient MainForm myParent = null;
    protected transient TuioPageElement myself = null;
    protected transient Shape myShape = null;
    protected int myWidth;
    /**
     * Unscaled originals of the corners; reverseScale rewrites them from the current corners, and
     * scale rebuilds the corners from them.
     */
    protected int ox,ox1,ox2,ox3,oy,oy1,oy2,oy3;
    protected int pageHeight;
    protected transient ComponentListener pageListener = null;
    //in screen coordinates
    protected Point pageLocationOnScreen;
    protected int pageWidth;
    
    protected boolean elementPicked = false;
    protected int discard = 60;
    protected long lastMouseDown = 0;
    protected long lastWhen = 0;
    protected int lastX;
    protected int lastY;
    protected int originX;
    protected int originY;
    protected double scalex = 1;
    protected double scaley = 1;
    protected transient Image storedImage = null;
    protected transient Image storedPoster = null;
    protected int thheight;
    /**
     * Thumbnail scale factors; they start at 0, and scaleToThumb ignores any zero value passed to
     * it.
     */
    protected double thumbscaleX = 0;
    protected double thumbscaleY = 0;
    /** Width and height of the thumb-view image. */
    protected int thwidth;
    protected int thx,thx1,thx2,thx3,thy,thy1,thy2,thy3;
    protected transient  AffineTransform transform = null;
    protected transient WindowAdapter windowAdapter = null;
    protected transient JWindow myWindow;
    protected int x,x1,x2,x3,y,y1,y2,y3;
    protected boolean isLocked =false;
    protected boolean isClone =false;
    private boolean isDragging = false;
    protected boolean isFullScreenmode = false;
    
    /**
     * This constructor makes the window a child of the ResourceManager's main form without setting
     * always-on-top; the other constructor sets it.
     */
    public MoviePlayer() {
        myWindow = new JWindow(ResourceManager.getInstance().getMainForm());
    }
    
    public MoviePlayer(MainForm mf) {
        myWindow = new JWindow(mf);
        myWindow.setAlwaysOnTop(true);
    }
    
    /**
     * Shifts the window's screen origin by however far the page has moved since the last call. For
     * example, if the page was at (100,50) and is now at (120,40), the window origin moves by
     * (+20,-10), and the new page position is stored for the next delta.
     */
    protected void adjustOriginPosition() {
        Point pp = myPage.getLocationOnScreen();
        int difx = pp.x - pageLocationOnScreen.x;
        int dify = pp.y - pageLocationOnScreen.y;
        myLocationOnScreen.x += difx;
        myLocationOnScreen.y += dify;
        pageLocationOnScreen = pp;
    }
    
    public abstract Object clone();
    /**
     * create listeners which update the display, and show/hide the movie window as appropriate
     */
    public void createListeners() {
        // Attached to the movie window itself; removeListeners does not detach it, so it stays
        // registered across hideWindow and showWindow.
        ComponentAdapter myListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                doDelayedThumbUpdate();
            }
            
            public void componentShown(ComponentEvent e) {
                if (DrawDomain.getInstance().getCurrentPage().equals(myPageData)) {
                }
            }
        };
        myWindow.addComponentListener(myListener);
        // Requires myPage, myParent and myPageData to be set before this method runs.
        pageListener = new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                disablePlay();
            }
            
            public void componentMoved(ComponentEvent e) {
                // The origin is adjusted first so that setBounds uses the shifted screen position.
                adjustOriginPosition();
                myWindow.setBounds(myLocationOnScreen.x, myLocationOnScreen.y, myWidth, myHeight);
            }
            
            public void componentShown(ComponentEvent e) {
                if (DrawDomain.getInstance().getCurrentPage().equals(myPageData)) {
                    enableReplay();
                }
            }
            
            public void componentResized(ComponentEvent e) {
                adjustOriginPosition();
            }
        };
        myPage.addComponentListener(pageListener);
        mainFormListener = new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                disablePlay();
            }
            
            public void componentMoved(ComponentEvent e) {
                adjustOriginPosition();
                myWindow.setBounds(myLocationOnScreen.x, myLocationOnScreen.y, myWidth, myHeight);
            }
            
            // When the frame is shown again, the window reappears only if this player's page is
            // current; otherwise it is kept hidden.
            public void componentShown(ComponentEvent e) {
                if (DrawDomain.getInstance().getCurrentPage().equals(myPageData)) {
                    enableReplay();
                }else
                    setVisible(false);
            }
        };
        myParent.addComponentListener(mainFormListener);
        windowAdapter = new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            }
            
            public void windowDeiconified(WindowEvent we) {
                if (DrawDomain.getInstance().getCurrentPage().equals(myPageData)) {
                    enableReplay();
                }else
                    setVisible(false);
            }
            
            public void windowIconified(WindowEvent we) {
                disablePlay();
            }
        };
        myParent.addWindowListener(windowAdapter);
        DrawDomain.getInstance().getToolshandler().addPropertyChangeListener(this);
        if (ResourceManager.getInstance().M$Windoze()) {
        }else {
        }
    }
    
    /**
     * delete by hiding, freeing resources and deleting link to data
     */
    public void deleteMovie() {
        // Order matters: the window is hidden and playback stopped before resources are freed, and
        // the element is removed from the page data last. The page is re-rendered only when the
        // element was picked.
        disablePlay();
        freeResources();
        myPageData.deleteElement(myself);
        if (elementPicked) {
            myPage.render();
        }
    }
    
    public void disablePlay() {
        if (myWindow.isVisible()) {
            setVisible(false);
        }
    }
    
    /**
     * Each call flips the hidden flag, but the window follows the flag only when hideOnClick is
     * set; otherwise only the flag changes.
     */
    public void disappear() {
        hidden = !hidden;
        if (hideOnClick) {
            setVisible(!hidden);
        }
    }
    
    /**
     * Sleeps on the calling thread for 300 ms before queuing the thumbnail refresh; when called
     * from the window's resize listener, that thread is the event dispatch thread.
     */
    protected void doDelayedThumbUpdate() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        updateThumb();
    }
    
    /** drag the shape */
    public void dragMove(int deltaX,int deltaY,Graphics2D g2D,BufferedImage destImage,PixelImage sourceImage) {
        // The move is applied only when the whole translated rectangle stays inside the page's
        // display dimension. For example, x=10 with deltaX=-15 gives r.x=-5 and the move is
        // refused. Playback restarts only when the move is accepted.
        boolean wasPlaying = isPlaying();
        stopPlaying();
        Rectangle r = new Rectangle(x,y,myWidth,myHeight);
        r.translate(deltaX,deltaY);
        if (r.x>=0 && r.y>=0 && r.x+myWidth<=myPage.displayDimension.width && r.y + myHeight <= myPage.displayDimension.height) {
            if (g2D == null)
                g2D = (Graphics2D) DrawDomain.getInstance().getPageRenderer().getGraphics();
            moveLocation(deltaX,deltaY,g2D);
            if (wasPlaying)
                startPlaying();
        }
    }
    
    /** drag scales the shape */
    public void dragScale(int diffx,int diffy,Graphics2D g2D,BufferedImage destImage,PixelImage sourceImage) {
        boolean wasPlaying = isPlaying();
        stopPlaying();
        // Grows symmetrically about the centre: with x=10, x1=110 and diffx=5, x becomes 5 and x1
        // becomes 115, so the width grows by 2*diffx (100 to 110). Height changes the same way
        // through diffy.
        x -= diffx;
        y -= diffy;
        x1 +=diffx;
        y1 -=diffy;
        x2 += diffx;
        y2 += diffy;
        x3 -=diffx;
        y3 +=diffy;
        // The originals are refreshed from the new corners before makeShape recomputes the size
        // and moves the window.
        reverseScale();
        makeShape();
        if (wasPlaying)
            startPlaying();
    }
    
    public void drawAll(Graphics2D g2D,BufferedImage destImage,PixelImage sourceImage) {
        drawPartial(g2D,true,destImage,sourceImage);
    }
    
    public Rectangle drawPartial(Graphics2D g2D,boolean forceDraw,BufferedImage destImage,PixelImage sourceImage){
        // While stills are swapped in, only the cached storedImage is painted; unlike
        // getStoredImage, this does not fall back to grabbing a frame.
        if (swappedOutFlash){
            Image im = storedImage;
            if (im!=null){
                Rectangle r = getPageRelativeBounds();
                g2D.setColor(SystemColor.activeCaption);
                g2D.fillRect(r.x,r.y-MoviePlayer.TOP_BORDER,r.width,MoviePlayer.TOP_BORDER);
                
                g2D.drawImage(im,r.x,r.y,r.width,r.height,null);
            }
        }
        Rectangle newBounds = new Rectangle(x,y,myWidth,myHeight);
        // Page-relative bounds become screen bounds; for example, x=30 and y=40 on a page at
        // (200,100) place the window at (230,140).
        newBounds.translate(pageLocationOnScreen.x,pageLocationOnScreen.y);
        myWindow.setBounds(newBounds);
        // Paints the overlay icons on the page graphics and returns the window's screen bounds,
        // not page coordinates.
        paintExtraImages(g2D);
        
        return newBounds;
    }
    /**
     * draw a scaled image - defaults to scaling image at top left
     */
    
    public void drawScaled(Graphics2D g2D,double pscalex, double pscaley,int width, int height,BufferedImage destImage,PixelImage sourceImage) {
        // Playback is stopped and not restarted. The image fills the area from (x, y+TOP_BORDER)
        // to (x2, y2) under the extra scale, and the caller's transform is restored afterwards.
        stopPlaying();
        if (storedImage != null) {
            AffineTransform at = AffineTransform.getScaleInstance(pscalex,pscaley);
            AffineTransform def = g2D.getTransform();
            g2D.transform(at);
            g2D.drawImage(storedImage,x,y+TOP_BORDER,x2,y2,0,0,storedImage.getWidth(null),storedImage.getHeight(null),null);
            g2D.setTransform(def);
        }
    }
    
    public void drawThumb(Graphics2D g2D,BufferedImage destImage, PixelImage sourceImage) {
        if (!swappedOutFlash) {
                java.awt.Image im = grabMovieImage();
                if (im!=null) {
                    AffineTransform at = AffineTransform.getScaleInstance(thumbscaleX, thumbscaleY);
                    AffineTransform def = g2D.getTransform();
                    // setTransform replaces the caller's transform rather than combining with it,
                    // so the thumbnail scale applies from device origin; the previous transform is
                    // restored after drawing.
                    g2D.setTransform(at);
                    g2D.drawImage(im, x, y+TOP_BORDER, null);
                    g2D.setTransform(def);
                    
                } else {
                    System.out.println("image was null in drawThumb");
                }
        }
        
    }
    
    //enables replay of the movie by checking for window visibility a re-opening the window if it needs to be
    
    public void enableReplay() {
        // Clears the static flag shared by every player, not just this one.
        swappedOutFlash = false;
        if (!myWindow.isVisible()){
            setVisible(true);
        }
    }
    
    public JPopupMenu evaluatePopup() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem playItem = new JMenuItem(ResourceManager.getInstance().getString("movieplay"));
        playItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                startPlaying();
            }
        });
        popup.add(playItem);
        JMenuItem stopItem = new JMenuItem(ResourceManager.getInstance().getString("moviestop"));
        stopItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                stopPlaying();
            }
        });
        popup.add(stopItem);
        
        JMenuItem deleteItem = new JMenuItem(ResourceManager.getInstance().getString("delete"));
        deleteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                deleteMovie();
            }
        });
        popup.add(deleteItem);
        JMenuItem resizeItem = new JMenuItem(ResourceManager.getInstance().getString("resize"));
        resizeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setupResize();
            }
        });
        // The separator is always added, but the resize item after it appears only when the
        // element is not picked.
        popup.addSeparator();
        if (!elementPicked) {
            popup.add(resizeItem);
        }
        // Exactly one of play and stop is enabled, chosen by the current playback state.
        if (isPlaying()) {
            playItem.setEnabled(false);
        } else {
            stopItem.setEnabled(false);
        }
        
        return popup;
    }
    
    public abstract void freeResources();
    
    /** Answer the alpha (transparency) of the shape, or 100 if the shape cannot be transparent. */
    public float getAlpha(){
        return 100f;
    }
    
    /** return bounds of the element, excluding any additional handlebars */
    public Rectangle getBareBounds() {
        return getBounds();
    }
    
    /** Get the bounds enclosing the shape. */
    public Rectangle getBounds(){
        // Grown by 6 pixels on each side: x=10, y=20, 100x80 becomes (4,14) with size 112x92.
        // paintExtraImages anchors its icons to these grown bounds.
        Rectangle rect = new Rectangle (x,y, myWidth, myHeight);
        rect.grow(6,6);
        return rect;
    }
    
    /** Answer the colour of the element */
    public Color getColour(){
        return Color.white;
    }
    
    public String getFilePath(){
        return filename;
    }
    
    public int getGotoPage(){
        return gotoPage;
    }
    
    public ImageObject getImageObject() {
        ImageObject imobj = null;
        Image im = getStoredImage();
        if (im!=null) {
            // The image object is anchored below the title strip and is given the current scale
            // and thumbnail scale factors.
            Point p = new Point(x,y+TOP_BORDER);
            imobj = new ImageObject(im,p.x,p.y,1,1);
            imobj.scale(scalex,scaley);
            imobj.originalToScale();
            imobj.scaleToThumb(thumbscaleX,thumbscaleY);
        }else {
            System.out.println("getImageObject == null");
        }
        return imobj;
    }
    
    public boolean getIsClone(){
        return this.isClone;
    }
    
    public boolean getIsDragging(){
        return this.isDragging;
    }
    
    public boolean getIsLocked(){
        return this.isLocked;
    }
    
    /** Answer the width of the outline, or 0 if the shape does not have an outline
     that can be changed */
    public float getLineWidth(){
        return 0;
    }
    
    public String getLink(){
        return myLink;
    }
    
    public abstract String getMovieURL();
    
    public Rectangle getPageRelativeBounds() {
        // The image area without the title strip: y=40 and height 200 become y=55 and height 185.
        return new Rectangle(x,y + TOP_BORDER,myWidth,myHeight - TOP_BORDER);
    }
    
    
    public double getScalex(){
        return scalex;
    }
    public double getScaley(){
        return scaley;
    }
    
    public Shape getShape(){
        return getBounds();
    }
    
    public Shape getScaledShape(double pscalex, double pscaley) {
        AffineTransform scat = AffineTransform.getScaleInstance(pscalex,pscaley);
        return scat.createTransformedShape(getBounds());
    }
    
    public Image getStoredImage(){
        // Returns the cached image when one exists, otherwise asks the subclass for a live frame,
        // which may be null.
        if (storedImage!=null)
            return storedImage;
        return grabMovieImage();
    }
    
    /** Answer an integer that represents the stroke style of the shape;
     * the style of stroke cannot be modified here.
     */
    public int getStrokeStyle(){
        return 1;
    }
    
    public Shape getThumbShape(){
        return null;
    }
    
    public AffineTransform getTransform(){
        return new AffineTransform();
    }
    
    public abstract  Image grabMovieImage();
    
    public boolean hidden(){
        return hidden;
    }
    
    public void hidden(boolean flag){
        hidden = flag;
    }
    
    public boolean hideOnClick(){
        return this.hideOnClick;
    }
    
    public void hideOnClick(boolean p){
        hideOnClick = p;
    }
    
    public void hideWindow(){
        removeListeners();
        disablePlay();
    }
    
    /**
     * initialise graphic display components
     */
    protected abstract void initComponents();
    
    protected abstract boolean isPlaying();
    
    public static boolean isSwappedOutFlash(){
            return swappedOutFlash;
    }
    
    public boolean isVisible(){
        return myWindow.isVisible();
    }
    
    public AlphaComposite makeComposite(float palpha) {
        int type = AlphaComposite.SRC_OVER;
        // Converts a percentage to the 0..1 range that AlphaComposite expects: 50 becomes 0.5.
        // Values above 100 or below 0 fall outside that range, and AlphaComposite.getInstance
        // rejects them.
        float lalpha = palpha/100;
        
        return(AlphaComposite.getInstance(type,lalpha));
    }
    
    public void makeShape() {
        // Requires pageLocationOnScreen and myLocationOnScreen to be set. Width and height come
        // from the top-right and bottom-left corners, and the window is moved but not resized
        // here. For example, x=30 and y=40 on a page at (200,100) put the window at (230,140).
        myWidth = x1-x;
        myHeight = y2 - y;
        Rectangle newBounds = new Rectangle(x + pageLocationOnScreen.x, y + pageLocationOnScreen.y,myWidth,myHeight);
        myLocationOnScreen.x = newBounds.x;
        myLocationOnScreen.y = newBounds.y;
        myWindow.setLocation(newBounds.x,newBounds.y);
    }
    
    public void move(int deltaX,int deltaY) {
        Graphics2D g2d = (Graphics2D) DrawDomain.getInstance().getPageRenderer().getGraphics();
        moveLocation(deltaX,deltaY,g2d);
    }
    
    public void moveLocation(int deltaX,int deltaY,Graphics2D g2d) {
        // All four corners shift together, so the size is unchanged. Playback is stopped and stays
        // stopped; dragMove restarts it itself.
        x += deltaX;
        x1 += deltaX;
        x2 += deltaX;
        x3 += deltaX;
        y += deltaY;
        y1 += deltaY;
        y2 += deltaY;
        y3 += deltaY;
        stopPlaying();
        reverseScale();
        makeShape();
    }
    
    /** go from original coordinates to scale coordinates and reverse scales */
    public void originalToScale() {
        // The stored originals are copied into the current corners, and then new originals are
        // derived by dividing by the scale. With ox=100 and scalex=2, x becomes 100 and ox becomes
        // 50.
        x = ox;
        y = oy;
        x1 = ox1;
        y1 = oy1;
        x2 = ox2;
        y2 = oy2;
        x3 = ox3;
        y3 = oy3;
        myWidth = x1-x;
        myHeight = y2 - y;
        reverseScale(scalex,scaley);
    }
    
    /** set the shape coords to fill the page (full screen), then reverse scale */
    public void originalToScaleFullScreen(){
        // Fills the page with a 5-pixel margin budget and starts at (1,1): an 800x600 page gives
        // corners from (1,1) to (791,591).
        myWidth = myPage.getWidth()-10;
        myHeight = myPage.getHeight() -10;
        x = 1;
        y = 1;
        x1 = x + myWidth;
        y1 = y;
        x2 = x1;
        y2 = y+myHeight;
        x3 = x;
        y3 = y2;
        reverseScale(scalex,scaley);
    }
    
    
    protected void paintExtraImages(Graphics2D g2D) {
        // The 50% composite is left set on g2D, so anything drawn later with the same graphics is
        // also half transparent.
        g2D.setComposite(makeComposite(50f));
        if ((usingLink || usingGotoPage) && !isDragging) {
            java.awt.Image img=linkImg;
            int rectX = (int) getBounds().getX();
            int rectY = (int) getBounds().getY();
            // Icon choice goes in order: a link starting with "www" or "http" gives the world
            // icon, one ending in "wav" (case-insensitive) gives the sound icon, a positive goto
            // page gives the page icon, and otherwise the inherited linkImg is used. The icon is
            // drawn at the top left of the grown bounds.
            if ((myLink.startsWith("www") || myLink.startsWith("http"))){
                img = ResourceManager.getInstance().getBufferedImage("world.gif");
            }else if (myLink.toLowerCase().endsWith("wav")) {
                img = ResourceManager.getInstance().getBufferedImage("sound.png");
            }else if (gotoPage>0){
                img = ResourceManager.getInstance().getBufferedImage("page_link.png");
            }
            if (img!=null)
                g2D.drawImage(img,rectX,rectY,null);
        }
        if (isLocked) {
            // The badge sits 10 pixels in from the right edge and 2 pixels above the grown bounds.
            // The clone image takes priority when the element is both locked and a clone.
            int popupHandleX = (int) (getBounds().getX() +getBounds().getWidth() - 10);
            int popupHandleY = (int) (getBounds().getY() -2);
            if (isClone){
                g2D.drawImage(CLONE_IMG,popupHandleX,popupHandleY,null);
            }else {
                g2D.drawImage(LOCK_IMG,popupHandleX,popupHandleY,null);
            }
        }
    }
    
    public boolean picked(){
        return elementPicked;
    }
    
    public void picked(boolean flag) {
        elementPicked = flag;
        if (elementPicked) {
            stopPlaying();
        }
    }
    
    public long pickElement(int px,int py,long minLineToClickDistance) {
        // Distance is measured only to the four edges, so a click in the middle of a large element
        // counts as far away. The smallest edge distance d becomes d - d/2, which rounds the half
        // upward: 7 gives 4. The element is picked, which also stops playback, when the threshold
        // is at least that value.
        picked(false);
        long a = (long) Line2D.ptSegDist(x,y,x1,y1,px,py);
        long b = (long) Line2D.ptSegDist(x1,y1,x2,y2,px,py);
        long c = (long) Line2D.ptSegDist(x2,y2,x3,y3,px,py);
        long d = (long) Line2D.ptSegDist(x3,y3,x,y,px,py);
        long returnValue = Long.MAX_VALUE;
        if (a < returnValue)
            returnValue = a;
        if (b < returnValue)
            returnValue = b;
        if (c < returnValue)
            returnValue = c;
        if (d < returnValue)
            returnValue = d;
        returnValue = returnValue - returnValue/2;
        returnValue = returnValue < 0 ? 0:returnValue;
        picked(minLineToClickDistance >= returnValue);
        
        return returnValue;
    }
    //turn off media player if page is not current page
    
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "pageUpdate" events matter: the window is hidden when this player's page is no
        // longer current and shown when it is.
        if (evt.getPropertyName().equals("pageUpdate")) {
            if (!DrawDomain.getInstance().getCurrentPage().equals(myPageData))
                disablePlay();
            else
                enableReplay();
        }
    }
    
    /**
     * Detaches the page, frame and tools-handler listeners; replaceListeners adds the same objects
     * back, so the two calls must alternate to avoid duplicate registrations.
     */
    public void removeListeners() {
        myPage.removeComponentListener(pageListener);
        myParent.removeComponentListener(mainFormListener);
        myParent.removeWindowListener(windowAdapter);
        DrawDomain.getInstance().getToolshandler().removePropertyChangeListener(this);
    }
    
    public void replaceListeners() {
        myPage.addComponentListener(pageListener);
        myParent.addComponentListener(mainFormListener);
        myParent.addWindowListener(windowAdapter);
        DrawDomain.getInstance().getToolshandler().addPropertyChangeListener(this);
    }
    
    public void reverseScale() {
        reverseScale(scalex,scaley);
    }
    
    public void reverseScale(double pscalex,double pscaley) {
        // Divides by the scale and rounds: x=151 at scale 1.5 gives 100.67, stored as 101.
        ox = round(x / pscalex);
        oy = round(y / pscaley);
        ox1 = round(x1 / pscalex);
        oy1 = round(y1 / pscaley);
        ox2 = round(x2 / pscalex);
        oy2 = round(y2 / pscaley);
        ox3 = round(x3 / pscalex);
        oy3 = round(y3 / pscaley);
    }
    
    protected int round(double num) {
        // Rounds half upward: 2.5 becomes 3 and -2.5 becomes -2.
        return((int) StrictMath.floor(num + 0.5));
    }
    
    public void scale(double pscalex, double pscaley) {
        // The recomputation is skipped only when the old scale and the requested scale are both 1
        // and the current top-left and bottom-right corners already equal the originals. Otherwise
        // the corners are rebuilt from the originals; for example, ox=100 at scale 1.5 gives
        // x=150.
        if ((scalex != 1) || (pscalex != 1) || (scaley != 1) || (scaley != pscaley) || (x != ox) || (y != oy) || (x2!=ox2) || (y2 != oy2)){
            scalex = pscalex;
            scaley = pscaley;
            x = round(ox*scalex);
            y = round(oy*scaley);
            x1 = round(ox1*scalex);
            y1 = round(oy1*scaley);
            x2 = round(ox2*scalex);
            y2 = round(oy2*scaley);
            x3 = round(ox3*scalex);
            y3 = round(oy3*scaley);
            myWidth = x1 - x;
            myHeight = y2 - y;
        }
    }
    public void scaleToThumb(double pThscalex,double pThscaley) {
        // A zero on either axis discards the whole update, so both factors keep their previous
        // values.
        if  (pThscalex!=0 && pThscaley!=0){
        thumbscaleX = pThscalex;
        thumbscaleY = pThscaley;
        }
    }
    public void setAlpha(float newAlpha){
    }
    public void setColour(Color newColour){
    }
    
    public void setGotoPage(int page) {
        gotoPage = page;
    }
    
    /** set a flag which denotes whether this shape is a clone,
     *for which certain actions are unavailable */
    public void setIsClone(boolean isclone){
        this.isClone = isclone;
    }
    
    /** set a flag which denotes whether shape is being dragged */
    public void setIsDragging(boolean pisdragging){
        this.isDragging = pisdragging;
    }
    
    /** set a flag which denotes whether this shape is locked,
     *for which certain actions are unavailable */
    public void setIsLocked(boolean islock){
        this.isLocked = islock;
    }
    
    public void setLineWidth(float newLineWidth){
    }
    public void setLink(String link) {
        myLink = link;
    }
    
    public void setPageData(PageData page) {
        myPageData = page;
    }
    
    public void setRotationTransform(AffineTransform at, float angle){
    }
    
    public void setScaleTransform(AffineTransform at) {
        // Each corner is transformed in place, and then only the top-left coordinates are clamped
        // at 0; the other corners may stay negative.
        Point2D.Double pnt1 = new Point2D.Double (x,y);
        at.transform(pnt1,pnt1);
        Point2D.Double pnt2 = new Point2D.Double (x1,y1);
        at.transform(pnt2,pnt2);
        Point2D.Double pnt3 = new Point2D.Double (x2,y2);
        at.transform(pnt3,pnt3);
        Point2D.Double pnt4 = new Point2D.Double (x3,y3);
        at.transform(pnt4,pnt4);
        x = round(pnt1.x);
        if (x<0){
            x = 0;
        }
        y = round(pnt1.y);
        if (y<0){
            y = 0;
        }
        x1 = round(pnt2.x);
        y1 = round(pnt2.y);
        x2 = round(pnt3.x);
        y2 = round(pnt3.y);
        x3 = round(pnt4.x);
        y3 = round(pnt4.y);
        reverseScale();
        makeShape();
    }
    
    /** Set an integer that represents the stroke style to be used
     * to draw the shape.
     */
    public void setStrokeStyle(int newStrokeStyle){
    }
    
    public void setTransform(AffineTransform at){
    }
    
    protected void setupResize() {
        // Switches to the extended select tool and then fakes a single click at the bottom-left
        // corner (x3,y3) through the page's input handler, so that the handler selects this
        // element for resizing.
        DrawDomain.getInstance().getToolshandler().setCurrentTool("SELECT_EXT");
        MouseEvent evt = new MouseEvent(myPage,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,x3,y3,1,false);
        myPage.getPrimaryInputHandler().mouseDown(evt);
        myPage.getPrimaryInputHandler().mouseUp(evt);
    }
    
    public void setUsingGotoPage(boolean using) {
        usingGotoPage = using;
    }
    
    public void setUsingLink(boolean using) {
        usingLink = using;
    }
    
    public void setVisible(boolean flag) {
        // The window is never shown while the screen blind or full-screen mode is active; such a
        // request becomes a hide.
        if (DrawDomain.getInstance().isShowingScreenBlind() || DrawDomain.getInstance().inFullScreen()){
            flag = false;
        }
        if (flag) {
            myWindow.show();
            // The window is positioned only after it is shown, using the current corners.
            makeShape();
        }else {
            // Hiding stops playback and re-enables scaling on the main frame. When
            // ResourceManager's M$Windoze check is true, the window is disposed instead of hidden.
            stopPlaying();
            myParent.enableScaling();
            if (ResourceManager.getInstance().M$Windoze()){
                myWindow.dispose();
            }else {
                myWindow.hide();
            }
        }
    }
    
    public void showWindow(){
        // Listeners are added back before the window is shown, and then the page and its thumbnail
        // are redrawn.
        replaceListeners();
        setVisible(true);
        myPage.render();
        myPage.updateThumb();
    }
    
    public abstract void startPlaying();
    
    public abstract void stopPlaying();

    public void updateThumb() {
        // Skipped while stills are swapped in. Otherwise the refresh is queued on the event
        // dispatch thread, so it runs after the current event finishes.
        if (!swappedOutFlash) {
            SwingUtilities.invokeLater(new Runnable() { 
                public void run() { 
                    myPage.updateThumb();  
                    myPage.fireUpdateEvent();
                } 
            });

        }
    }
    
    /** Answer true if the shape has a goto page item, false otherwise */
    public boolean usingGotoPage(){
        return usingGotoPage;
    }
    
    /** Answer true if the shape has a hyper link, false otherwise */
    public boolean usingLink(){
        return usingLink;
    }
}
