/*
 * Draws a spotlight over the page: a translucent mask covers the whole pane except inside one
 * shape (an ellipse, rectangle or star framed by ovalBounds), where the page renderer's on-screen
 * image shows through. Mouse input and the touch samples passed to upDateFromUPDD both sort a
 * point with the same band test: a ring 12 pixels either side of the outline resizes, and anywhere
 * else moves the frame's centre to the point. Both paths then go through doDrag, which edits
 * ovalBounds and the ellipse that mirrors it. After each change only the union of the old and new
 * frames is repainted, and then oldBounds is updated. A quick second press or tap exits the view,
 * the shape is chosen from a popup menu or through setShape, and setVisible loads the shape from
 * DrawDomain and saves it back.
 */
package com.cyderia.draw;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SpotlightGlassPane extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Mask colour painted everywhere outside the shape; alpha 240 of 255 leaves the page faintly
	 * visible until setBackColour replaces it on each show.
	 */
	private Color backColour = new Color(0, 0, 0, 240);
	private Ellipse2D ellipse = new Ellipse2D.Double();
	protected Vector<Integer> isManipulating = new Vector<Integer>();
	/**
	 * Time of the previous accepted mouse press, checked against the next press for the 250 ms
	 * quick-press exit; reset to 0 on show so the first press never counts as a repeat.
	 */
	private long lastMouseDown = 0;
	/**
	 * Touch state keyed by stylus id; a stored point here means a touch is in progress.
	 */
	protected Hashtable<Integer, Point> lastPoint = new Hashtable<Integer, Point>();
	/**
	 * Start of the current hold or pressure-sample interval; removed whenever the touch moves more
	 * than 8 pixels.
	 */
	protected Hashtable<Integer, Long> lastTouchTime = new Hashtable<Integer, Long>();
	/**
	 * Time of the last release that ended inside the central box, used for double-tap detection;
	 * it is not cleared between touches.
	 */
	protected Hashtable<Integer, Long> lastTouchUpTime = new Hashtable<Integer, Long>();
	/**
	 * Previous pointer position, the reference for the resize deltas in doDrag.
	 */
	private int lastX, lastY;
	/**
	 * Pressure value, kept as a running average while press-and-hold resizing is active.
	 */
	protected Hashtable<Integer, Float> lastZvalue = new Hashtable<Integer, Float>();
	/**
	 * Size limits for the frame; both maximums are replaced by the pane size each time it becomes
	 * visible.
	 */
	private int MAX_HEIGHT = 500;
	private int MAX_WIDTH = 750;
	private int MIN_HEIGHT = 40;
	private int MIN_WIDTH = 80;
	private MouseAdapter mouseListener;
	private MouseMotionAdapter mouseMotionListener;
	/**
	 * 0 ellipse, 1 rectangle, 2 star; any other value is hit-tested and clipped as the ellipse.
	 */
	private int myShape = 0;
	private Point2D.Double[] nodes = new Point2D.Double[10];
	/**
	 * Frame as of the last repaint; the dirty region is the union of this and the new frame, so
	 * the old outline gets erased.
	 */
	private Rectangle oldBounds = new Rectangle(300, 200);
	/**
	 * Frame of the spotlight for all three shapes; the ellipse and the star are both derived from
	 * it.
	 */
	private Rectangle ovalBounds = new Rectangle(300, 200);
	private JPopupMenu popup = null;
	/**
	 * True once a stationary hold on the border has switched touch input into pressure-driven
	 * resizing.
	 */
	protected boolean pressing = false;
	private RenderingHints renderingHints;
	/**
	 * Set just before Robot moves the pointer, so that the next mouse-move event, caused by that
	 * jump, is swallowed.
	 */
	protected boolean resettingMouse = false;
	/**
	 * Corner being dragged: 2 NE, 4 SE, 6 SW, 8 NW, as set by calcResizeDirection.
	 */
	private int resize;
	/**
	 * Null if the Robot could not be created; the press-and-hold path checks for this before using
	 * it.
	 */
	protected Robot rob;
	private boolean showingPopup = false;
	private boolean sizing = false;
	/**
	 * Star from the most recent drawStar call on ovalBounds, rebuilt on every paint.
	 */
	protected Shape star;
	/**
	 * 4-pixel outline centred on the shape edge, so half of it lies outside the frame.
	 */
	private BasicStroke stroke = new BasicStroke(4.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	
	public SpotlightGlassPane() {
		
		super();
		
		setOpaque (false);
	
		// Antialiasing and quality rendering smooth the curved and diagonal outlines.
		renderingHints = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(
				RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		mouseListener = new MouseAdapter() {
			
			public void mouseClicked(MouseEvent evt) {
				doMouseClick(evt);
			}
		
			public void mousePressed(MouseEvent evt) {
				doMouseDown(evt);
			}
			
			public void mouseReleased(MouseEvent evt){
				doMouseUp(evt);
			}
		};
		
		mouseMotionListener = new MouseMotionAdapter(){
		  public void mouseDragged(MouseEvent evt){
		    doMouseDrag(evt);
		  }
		  public void mouseMoved(MouseEvent evt) {
		    doMouseMove(evt);
		  }
		};
		
		addListeners();
		
		// Robot creation throws AWTException where generating input is not allowed; the message is
		// printed and rob stays null.
		try {
			rob = new Robot();
			
		} catch (AWTException e) {
			System.out.println(e.getMessage());
		}
		
		setDoubleBuffered(true);
	}
	
	private void addListeners() {
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);
	}

	/**
	 * Picks the resize corner from the quadrant that p lies in relative to the frame centre, and
	 * shows a matching cursor. A point on a centre line matches the first test that allows
	 * equality, so the exact centre gives NW (8).
	 */
	private void calcResizeDirection(Point p) {
		double centreX = ovalBounds.getCenterX();
		double centreY = ovalBounds.getCenterY();
		// quad 2
		if (p.x <= centreX && p.y <= centreY) {
			setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			resize = 8;
			return;
		}
		// quad 4
		if (p.x >= centreX && p.y >= centreY) {
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			resize = 4;
			return;
		}
		// quad 1
		if (p.x >= centreX && p.y <= centreY) {
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			resize = 2;
			return;
		}
		// quad 3
		if (p.x <= centreX && p.y >= centreY) {
			setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			resize = 6;
			return;
		}
	}
	
	private void calculatePoints(Rectangle r) {
		Line2D.Double top = new Line2D.Double(r.x, r.getMaxY(),
				r.getMaxX(), r.getMaxY());
		int centreX = (int) top.getBounds().getCenterX();
		int centreY = (int) top.getBounds().getCenterY();
		
		for (int i=0; i < nodes.length; i++){
			nodes[i] = new Point2D.Double();
		}
		
		// Calculate the points on the circle.
		double radius = getRadius();
		double pntAngle = (Math.PI * 2) / 5;
		for (int i = 0; i < 5; i++) {	
			nodes[i] = new Point2D.Double(centreX + radius * Math.sin(pntAngle * i),
					centreY - radius * Math.cos(pntAngle * i) - (radius / 2));
		}	
		
		// Now calculate the 10 points of a star.
		Point2D.Double starP[] = new Point2D.Double[10];
		starP[0] = new Point2D.Double(nodes[0].x, nodes[0].y);
		starP[1] = new Point2D.Double(nodes[0].x + (nodes[2].x - nodes[0].x) / 3 + 2, nodes[1].y);
		starP[2] = new Point2D.Double(nodes[1].x, nodes[1].y);
		starP[3] = new Point2D.Double(starP[1].x + ((starP[1].x - nodes[0].x) * 2) / 3,
				                      nodes[1].y + ((nodes[1].y - nodes[0].y) * 2) / 3);
		starP[4] = new Point2D.Double(nodes[2].x, nodes[2].y);
		starP[5] = new Point2D.Double(nodes[0].x, starP[3].y + (starP[4].y - starP[3].y) / 3);
		starP[6] = new Point2D.Double(nodes[3].x, nodes[3].y);
		starP[7] = new Point2D.Double(nodes[0].x - (starP[3].x - nodes[0].x), starP[3].y);
		starP[8] = new Point2D.Double(nodes[4].x, nodes[4].y);
		starP[9] = new Point2D.Double(nodes[0].x - (starP[1].x - nodes[0].x), starP[2].y);
		
		for (int j=0; j < 10; j++){
			nodes[j] = new Point2D.Double(starP[j].x, starP[j].y);
		}
	}
	
	/**
	 * Builds the shape menu on first use and reuses it for every later trigger.
	 */
	protected void doContextMenu(MouseEvent me){
		
		// Raised while the menu is built and shown; mouse moves and releases are ignored, and
		// paintComponent draws its black block instead of the spotlight.
		showingPopup = true;
		
		if (popup == null){
			
			popup = new JPopupMenu();
			// Heavyweight popup, so the menu gets its own window instead of being painted inside
			// this pane.
			popup.setLightWeightPopupEnabled(false);
			//
			// add the circle option
			//
			JMenuItem menuItem = new JMenuItem(ResourceManager.getInstance().getIcon("circle.png"));
			menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						myShape = 0;
						repaint();
					}
				});
			popup.add(menuItem);
			//
			// add the rectangle option
			//
			menuItem = new JMenuItem(ResourceManager.getInstance().getIcon("rectangle.png"));
			menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						myShape = 1;
						repaint();
					}
				});
			popup.add(menuItem);
			//
			// add a star
			//
			menuItem = new JMenuItem(ResourceManager.getInstance().getIcon("star.png"));
			menuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						myShape = 2;
	        			// The star is built at once, so doMouseDrag has bounds to union before the
	        			// next paint.
	        			star = drawStar(ovalBounds);
						repaint();
					}
				});
			        		
			popup.add(menuItem);
			
		}
		
		Component c = me.getComponent();
		if (c != null && c.isShowing() ) {
	          // show returns without waiting for a choice, so the flag drops as soon as the menu
	          // appears; the chosen item later sets myShape and repaints.
	          popup.show(c, me.getX(), me.getY() );
	          showingPopup = false;
		}
		
	}
	
	/**
	 * In sizing mode, turns the pointer movement since the last call into a symmetric grow of the
	 * frame; otherwise it centres the frame on (x, y). Both paths resync the ellipse to
	 * ovalBounds.
	 */
	protected void doDrag(int x, int y){
		
		if (sizing){
			
			int difX = x - lastX;
			int difY = y - lastY;
			
			Rectangle bounds = ovalBounds.getBounds();
			
			// Flips the delta so that dragging away from the centre always grows the frame: for
			// the NW corner (8), a move 5 pixels left and up gives difX = difY = 5, which widens
			// the frame by 10.
			switch (resize){
			
				case 2: // up right 2
					difY = -difY;
					break;
				case 4: // down right 4
					// good as is
					break;
				case 6: // down left 6
					difX = -difX;
					break;
				case 8: // up left 8
					difX = -difX;
					difY = -difY;
					break;
			}
		
			// grow() applies the delta to both sides, so a delta of 5 widens the bounds by 10 and
			// the shape stays centred; the clamps below therefore work with half the room left.
			if (bounds.width + 2 * difX <= MIN_WIDTH){
				// For example, width 100 with difX -15 would give 70, so difX becomes (80 - 100) /
				// 2 = -10 and the width lands on 80. The max clamps run last and win if both
				// apply.
				difX = (MIN_WIDTH - bounds.width) / 2;
			}
			
			if (bounds.height + 2 * difY <= MIN_HEIGHT){
				difY = (MIN_HEIGHT - bounds.height) / 2;
			}
			
			if (bounds.width + 2 * difX >= MAX_WIDTH){
				difX = (MAX_WIDTH - bounds.width) / 2;
			}
			
			if (bounds.height + 2 * difY >= MAX_HEIGHT){
				difY = (MAX_HEIGHT - bounds.height) / 2;
			}
			
			bounds.grow(difX, difY);
			ovalBounds.setBounds(bounds);
			ellipse.setFrame(ovalBounds.getX(), ovalBounds.getY(),
					ovalBounds.getWidth(), ovalBounds.getHeight());
			
			// Updated only after a resize step, so the next delta is measured from here.
			lastX = x;
			lastY = y;
			
		}else{
			
			// moving
			
			lastX = x;
			lastY = y;
			// A move ignores where inside the shape the press started, so the centre jumps to the
			// pointer.
			ovalBounds.setLocation(lastX - (ovalBounds.width / 2), lastY - (ovalBounds.height / 2));
			ellipse.setFrame(ovalBounds.getX(), ovalBounds.getY(),
					         ovalBounds.getWidth(), ovalBounds.getHeight());

		}
	}

	/**
	 * Clicks are consumed; the double-click exit is decided by press timing in doMouseDown.
	 */
	public void doMouseClick(MouseEvent me) {
		me.consume();
		
	}

	public void doMouseDown(MouseEvent me) {
		
		// X reports the popup trigger on the press, other systems on the release.
		if (me.isPopupTrigger()) {
			doContextMenu(me);
			return;
		}
		
		long thisMouseDown = me.getWhen();
		// Either the system click count or two presses under 250 ms apart closes the spotlight;
		// lastMouseDown is not updated on this path.
		if (me.getClickCount() > 1 || (thisMouseDown - lastMouseDown < 250)) {
			exitSpotlight();
			return;
		}
		
		lastMouseDown = thisMouseDown;
		
		Point p2 = new Point(me.getX(), me.getY());
		// The outer test shape is the frame grown 12 pixels per side, and shrinking by 24 gives an
		// inner one 12 pixels inside it; a 300 by 200 frame gives 324 by 224 and 276 by 176.
		// Points between them resize, and points inside the inner shape or outside the outer one
		// move the frame.
		Rectangle rect = new Rectangle(ovalBounds);
    	rect.grow(12, 12);
	
    	Shape tempShape = null;
    	
    	if (myShape == 2){
    		tempShape = drawStar(rect);
    	}else if (myShape == 1){
    		tempShape = new Rectangle(rect);
    	}else{
    		tempShape = new Ellipse2D.Double();
    		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    	}
    	
    	if (tempShape.contains(p2)) {
    		
    		// within clickable area - but is it within the oval?
    		
    		rect.grow(-24, -24);
    		
    		if (myShape == 2){
        		tempShape = drawStar(rect);
        	}else if (myShape == 1){
        		tempShape = new Rectangle(rect);
        	}else{
        		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        	}
    		
    		if (!tempShape.contains(p2)){
    			
    			// Must be on the border, so resize.
    			
    			sizing = true;
    			
    			calcResizeDirection(p2);

    			lastX = p2.x;
    			lastY = p2.y;
    		
    		}else{
    			
    			// move
    			doMouseDrag(me);
    			
    		}
    		
    	}else{
    		
    		// move
    		doMouseDrag(me);
    		
    	}
  	
	}

	public void doMouseDrag(MouseEvent me) {
		
		doDrag(me.getX(), me.getY());
		
		// Get the bounds of the ellipse
		Rectangle rect = new Rectangle(ovalBounds.getBounds().union(oldBounds));
		// The 5-pixel margin covers the outer half of the 4-pixel stroke.
		rect.grow(5, 5);
		if (myShape == 2){
			if (star == null){
				star = drawStar(ovalBounds);
			}
			// star still holds the outline from the last paint, so its bounds also cover where the
			// previous star was drawn.
			rect = rect.union(star.getBounds());
		}
		
		// paintImmediately paints before returning, so oldBounds can be updated straight after.
		paintImmediately(rect);
	
		oldBounds.setBounds(ovalBounds);
	}

	public void doMouseMove(MouseEvent me) {
		// Swallows the single move event produced by the Robot pointer jump in upDateFromUPDD.
		if (resettingMouse) {
			me.consume();
			resettingMouse = false;
			return;
		}
		
		if (showingPopup){
			return;
		}
		
		// Same outer and inner band test as doMouseDown, used here only to pick the cursor.
		Point p2 = new Point(me.getX(), me.getY());
		Rectangle rect = new Rectangle(ovalBounds);
    	rect.grow(12, 12);
    	
    	
    	Shape tempShape = null;
    	
    	if (myShape == 2){
    		tempShape = drawStar(rect);
    	}else if (myShape == 1){
    		tempShape = new Rectangle(rect);
    	}else{
    		tempShape = new Ellipse2D.Double();
    		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    	}
    	
    	if (tempShape.contains(p2)) {
    		
    		// within clickable area - but is it within the oval?
    		
    		rect.grow(-24, -24);
    		
    		if (myShape == 2){
        		tempShape = drawStar(rect);
        	}else if (myShape == 1){
        		tempShape = new Rectangle(rect);
        	}else{
        		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        	}
    		
    		if (!tempShape.contains(p2)){
    			calcResizeDirection(p2);
    		}else{
    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		} 
    	}else{
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	}
    
	}

	public void doMouseUp(MouseEvent me) {
		
		// Ends any resize, whatever the button or popup state.
		sizing = false;
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		if (showingPopup){
			return;
		}
		
		// Release-time popup trigger, for platforms that report it here rather than on press.
		if (me.isPopupTrigger()) {
			doContextMenu(me);
			return;
		}

	}
	
	/**
	 * Places five points on the ellipse inscribed in r, at multiples of 72 degrees clockwise from
	 * the top, and visits them in the order (2i) mod 5, which is 0, 2, 4, 1, 3. Each edge
	 * therefore skips one vertex, and the path forms a pentagram.
	 */
	public Shape drawStar(Rectangle r){
		
	    // Calculate points for a centered star:

	    Point2D.Double star[] = new Point2D.Double[5];
	    Point2D.Double centre = new Point2D.Double(r.getCenterX(), r.getCenterY());
	    for (int i = 0; i < 5; i++) {
	      star[i] = new Point2D.Double(
	          centre.x + Math.sin(((Math.PI * 2) / 5) * ((i*2) % 5)) * r.width / 2,
	          centre.y - Math.cos(((Math.PI * 2) / 5) * ((i*2) % 5)) * r.height / 2
	          );
	    }

	    // Create the star as a shape:

	    GeneralPath points;
	    Shape s = null;

	    // Non-zero winding counts the central pentagon, which is crossed twice, as inside, so
	    // contains() and the clip both include the star's centre.
	    points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
	    // Coordinates are truncated to whole pixels.
	    points.moveTo((int)star[0].x, (int)star[0].y);
	    // closePath joins the last visited point back to the top vertex.
	    for (int i = 0; i < 5; i++) {
		      points.lineTo((int)star[i].x, (int)star[i].y);
	    }
	    points.closePath();
	    
	    s = points;
		return s;
        
	}
	
	/**
	 * Clears sizing before the main form leaves the spotlight view.
	 */
	private void exitSpotlight(){
		sizing = false;
		ResourceManager.getInstance().getMainForm().exitSpotlightView();
	}

	private double getRadius(){
		Line2D.Double top = new Line2D.Double(ovalBounds.x, ovalBounds.y,
				ovalBounds.getMaxX(), ovalBounds.y);
		double topCentreX = (int) top.getBounds().getCenterX();

		Line2D.Double right = new Line2D.Double(ovalBounds.getMaxX(), ovalBounds.y,
				ovalBounds.getMaxX(), ovalBounds.getMaxY());
		double rightCentreY = (int) right.getBounds().getCenterY();
		double cx = topCentreX;
		double cy = rightCentreY;
		double r = Math.sqrt(Math.pow((cx - ovalBounds.x), 2)
				+ Math.pow((cy - ovalBounds.y), 2));
		return r;
	}
	
	protected boolean isCentral(Point p){
		
		boolean isCentral = false;
		
		int x = (int) ovalBounds.getCenterX();
		int y = (int) ovalBounds.getCenterY();
		
		// small box around the centre, widened to a touchable target
		Rectangle rect = new Rectangle(x - 2, y - 2, 4, 4);
		// Rectangle(x-2, y-2, 4, 4) grown by 14 per side gives a 32 by 32 box from x-16 to x+16,
		// which is the double-tap target.
		rect.grow(14, 14);
		if (rect.contains(p)){
			isCentral = true;
		}
		
		return isCentral;
	}
	
	/**
	 * Same band test as doMouseDown; returns true only for points in the 12-pixel ring either side
	 * of the outline.
	 */
	protected boolean isSizing(Point p){
	
    boolean isSizing = false;
		
		Rectangle rect = new Rectangle(ovalBounds);
    	rect.grow(12, 12);
    	
    	Shape tempShape = null;
    	
    	if (myShape == 2){
    		tempShape = drawStar(rect);
    	}else if (myShape == 1){
    		tempShape = new Rectangle(rect);
    	}else{
    		tempShape = new Ellipse2D.Double();
    		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    	}
    	
    	if (tempShape.contains(p)) {
    		
    		// within clickable area - but is it within the oval?
    		
    		rect.grow(-24, -24);
    		
    		if (myShape == 2){
        		tempShape = drawStar(rect);
        	}else if (myShape == 1){
        		tempShape = new Rectangle(rect);
        	}else{
        		((Ellipse2D.Double) tempShape).setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        	}
    		
    		if (!tempShape.contains(p)){
    			isSizing = true;
    		}
    	}
    	
    	return isSizing;
    	
    }
	
	public void paintComponent(Graphics g) {
		// While the popup flag is set, paints an opaque black block the size of the popup at the
		// pane origin and nothing else.
		if (showingPopup){
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(new Color(0, 0, 0, 255));
			g2.fillRect(0, 0, popup.getWidth(), popup.getHeight());
			return;
		}
		
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(backColour);
		// The mask covers the whole pane first; inside the shape, the page image drawn through the
		// clip then replaces it.
		g2.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		g2.setRenderingHints(renderingHints);

		g2.setColor(Color.gray);
		g2.setStroke(stroke);

		if (myShape == 2){
			// The star outline is drawn before clipping, so its full stroke shows.
			star = drawStar(ovalBounds);
			g2.draw(star);
			g2.setClip(star);
		}else if (myShape == 1){
			g2.setClip(ovalBounds);
		}else{
			g2.setClip(ellipse);
		}
		
		g2.drawImage (
				DrawDomain.getInstance().getPageRenderer().onScreenImage,
				0, 0, null);

		// Rectangle and ellipse outlines are drawn with the clip still set, so only the inner 2
		// pixels of the stroke appear.
		if (myShape == 1){
			g2.draw(ovalBounds);
		}else if (myShape == 0) {
			g2.draw(ellipse);
		}
		
	}
	
	/**
	 * Rebuilds the mask from DrawDomain's spot colour and alpha; with a null colour, the previous
	 * mask, alpha included, is kept.
	 */
	protected void setBackColour(){
		// retrieve the alpha and colour to be used for the mask.
		Color col = DrawDomain.getInstance().getSpotColour();
		int alpha = DrawDomain.getInstance().getSpotAlpha();
		// create a new semi transparent colour
		if (col != null){
			backColour = new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha);
		}
	}
	
	public void setShape(int pShape){
		myShape = pShape;
		repaint();
	}
	
	public void setVisible(boolean aFlag){
		// On show, reloads the colour and shape and resyncs the ellipse; on hide, stores the
		// current shape back so the next show starts with it.
		if (aFlag){
			setBackColour();
			lastMouseDown = 0L;
			myShape = DrawDomain.getInstance().getSpotlightShape();
			ellipse.setFrame(ovalBounds);
		}else{
			DrawDomain.getInstance().setSpotlightShape(myShape);
		}
			
	    super.setVisible(aFlag);
	    // Limits are taken from the pane size after it is shown, so the resize clamps stop the
	    // frame at the pane's size.
	    if (isVisible()){
	    	MAX_WIDTH = this.getWidth();
	    	MAX_HEIGHT = this.getHeight();
	    	repaint();
	    }

	}
	
	/**
	 * Turns raw touch samples into spotlight actions. The first sample with the button down starts
	 * a touch, later down samples move, resize or press-and-hold, and an up sample ends the touch.
	 * Frame state changes on the calling thread, while cursor changes, repaints and exits are
	 * posted to the event dispatch thread.
	 */
	public void upDateFromUPDD (int stylus, int x, int y, float zfactor,
			boolean buttonDown){
		
		// Every sample is filed under key 1, whatever stylus is passed in.
		Integer stylusInt = new Integer(1);
		
		Point p = lastPoint.get(stylusInt);
		
		// No stored point means no touch is in progress; an up sample in that state matches
		// neither branch and is ignored.
		if (p == null && buttonDown){
			
			// must be the start, so lets try and donate a mousedown event
			
			final Point p2 = new Point(x, y);
			
			lastPoint.put(stylusInt, p2);
			lastZvalue.put(stylusInt, new Float (zfactor));
			
			// The touch-down point decides, for the whole touch, whether drags resize or move,
			// until press-and-hold clears sizing.
			sizing = isSizing(p2);
			
			if (sizing){	
				SwingUtilities.invokeLater (
						new Runnable() {
							public void run() {
								calcResizeDirection (p2);
							}
						}
				);
			}else{
				
				SwingUtilities.invokeLater (
						new Runnable() {
							public void run() {
								setCursor(Cursor.getDefaultCursor());
							}
						}
				);
				
			}
	
			// Seeds the reference for doDrag's resize deltas.
			lastX = x;
			lastY = y;
			
		}else if (p != null){
			
			if (!buttonDown){
				
				sizing = false;
				pressing = false;
				
				Point lastP = lastPoint.get(stylusInt);
				
				// Clearing lastPoint ends the touch, so the next down sample starts a new one.
				lastPoint.clear();
				lastTouchTime.clear();
				
				// try and initiate a mouseup event
				
				long thisTouchUp = System.currentTimeMillis();
				
				// Double tap: if this touch's last stored point is in the central box and an
				// earlier central release happened under 400 ms ago, the view exits.
				if (isCentral(lastP)){
					Long lastTouchUp = lastTouchUpTime.get(stylusInt);
					if (lastTouchUp != null){
						if ((thisTouchUp - lastTouchUp.longValue()) < 400L){
							System.out.println("converting to double click");
							SwingUtilities.invokeLater (new Runnable() {
								public void run() {
									exitSpotlight();
								}
							});
							return;
						}
					}	
				}
				
				SwingUtilities.invokeLater (
						new Runnable() {
							public void run() {
								setCursor(Cursor.getDefaultCursor());
							}
						}
				);
				
				// A release time is recorded only when the release lands inside the central box,
				// so only two central taps pair up.
				if (isCentral(new Point (x, y))){
					lastTouchUpTime.put(stylusInt, new Long(thisTouchUp));
				}
		
			}else{
				
				// Press-and-hold resizing: stored pressure above 0.5 grows the frame by 1 pixel
				// per side, and anything lower shrinks it. A step happens at most once per 20 ms
				// and only while zfactor is positive.
				if (pressing){
					
					long thisTouch = System.currentTimeMillis();
					Long lastTouch = lastTouchTime.get(stylusInt);
					
					// The first sample in this mode only seeds the time and pressure.
					if (lastTouch == null){
						lastTouchTime.put(stylusInt, new Long(thisTouch));
						lastZvalue.put(stylusInt, new Float (zfactor));
						return;
					}
					
					if (thisTouch - lastTouch.longValue() > 20L && zfactor > 0f){
						float zVal = lastZvalue.get(stylusInt).floatValue();
						int diffx = 0;
						int diffy = 0;
						if (zVal > 0.5){
							diffx = 1;
							diffy = 1;
						}else{
							diffx = -1;
							diffy = -1;
						}
						
						Rectangle bounds = ovalBounds.getBounds();
						
						// A step that would reach a limit is skipped rather than shortened, so the
						// frame stops just inside the minimum and maximum.
						if (bounds.width + diffx <= MIN_WIDTH){
							diffx = 0;
						}
						
						if (bounds.height + diffy <= MIN_HEIGHT){
							diffy = 0;
						}
						
						if (bounds.width + diffx >= MAX_WIDTH){
							diffx = 0;
						}
						
						if (bounds.height + diffy >= MAX_HEIGHT){
							diffy = 0;
						}
						
						bounds.grow(diffx, diffy);
						ovalBounds.setBounds(bounds);
						ellipse.setFrame(ovalBounds.getX(), ovalBounds.getY(),
								ovalBounds.getWidth(), ovalBounds.getHeight());
						
						lastZvalue.put(stylusInt, new Float (zfactor));
						lastTouchTime.put(stylusInt, new Long (thisTouch));
						
						// Must be on the EDT
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Get the bounds of the ellipse
								Rectangle rect = new Rectangle(ovalBounds
										.getBounds().union(oldBounds));
								rect.grow(20, 20);
								paintImmediately(rect);
								oldBounds.setBounds(ovalBounds);
							}
						});
					
					}
				
					// Running average of pressure. After a resize step the stored value was just
					// set to zfactor, so the average equals zfactor; otherwise, for example, 0.6
					// and 0.2 give 0.4.
					float z = lastZvalue.get(stylusInt).floatValue();
					z = (z + zfactor)/2;
					lastZvalue.put(stylusInt, z);
					return;
				}
				
				// Samples within 8 pixels of the last stored point count as standing still; the
				// stored point only moves on larger jumps, so slow drift builds up until it passes
				// 8.
				if (x >= p.x - 8 && x <= p.x + 8 && y >= p.y - 8 && y <= p.y + 8){
					
					if (sizing){
					
						// pressing or resizing?
						long thisTouch = System.currentTimeMillis();
						Long lastTouch = lastTouchTime.get(stylusInt);
						
						if (lastTouch == null){
							lastTouchTime.put(stylusInt, new Long(thisTouch));
						}else{
							// Holding still on the border for over 250 ms switches to pressure
							// resizing and uses Robot to move the pointer to the frame centre;
							// resettingMouse makes doMouseMove swallow the move event that
							// follows.
							if (thisTouch - lastTouch.longValue() > 250L){
								System.out.println("converting to press & hold");
								pressing = true;
								sizing = false;
								
				                SwingUtilities.invokeLater (new Runnable() {
				        	
				        			public void run() {
				        				if (rob != null) {
				        					resettingMouse = true;
				        					rob.mouseMove((int)ovalBounds.getCenterX(), (int)ovalBounds.getCenterY());
				        				}
				        			}
				                });
							}
						}
					
						return;
					
					}
				
					// Barely moved, so nothing to do.
				
					return;
							
				}
		
				// save the current point
				
				lastPoint.put(stylusInt, new Point (x, y));
				// Moving restarts the hold timer, so a hold must be unbroken.
				lastTouchTime.remove(stylusInt);
				
				// moving
				
				doDrag(x, y);
				
				// Must be on the EDT
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Get the bounds of the ellipse
						Rectangle rect = new Rectangle(ovalBounds
								.getBounds().union(oldBounds));
						// The 20-pixel margin around the old and new frames covers the stroke.
						rect.grow(20, 20);
						paintImmediately(rect);
						oldBounds.setBounds(ovalBounds);
					}
				});
			}
		}

	}
}
