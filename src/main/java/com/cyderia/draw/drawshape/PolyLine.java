/*
 * Holds a freehand pen stroke as a page element: integer points in page space sit in growable
 * arrays, with unscaled copies kept in parallel vectors. Points arrive through addCoordinate,
 * which keeps gaps no wider than 20 pixels by adding midpoints, and then addPoint, which appends
 * both the scaled and the unscaled value. makeShape turns the points into a path of cubic curves
 * with straight-line tails, which getShape caches until the next move, scale or rotation rebuilds
 * it. The drawing methods all read that path and the stroke made by init, while drawPartial draws
 * the stroke in pieces as it is captured by advancing a marked index. scale, reverseScale and
 * originalToScale move values between the scaled arrays and the unscaled vectors, so any change to
 * the points must be followed by reverseScale to keep the two in step.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * PolyLine - Implements a line composed of many segments.
 *
 */

public class PolyLine extends TuioPageElement {

 	
	private static final long serialVersionUID = -5037481429504100833L;
	/**
	 * POINTSPERBEZIER is the number of points one cubic segment uses: a start, two control points
	 * and an end. In makeShape, neighbouring cubics share an endpoint, so each one after the first
	 * adds three new points.
	 */
	static final int INTERVALSPERBEZIER =  3;
	static final int MAXINT = 20;
	static final int POINTSPERBEZIER =  4;
	
	/**
	 * Distance is computed in double precision and then cast, so the fraction is dropped: points
	 * (0,0) and (3,5) give sqrt(34) = 5.83, which returns 5.
	 */
	protected static long euclideanDistance(long lineX, long lineY, long clickX, long clickY) {
		long dist = (long)Math.sqrt(Math.pow(clickX - lineX, 2) + Math.pow(clickY - lineY, 2));
		return dist;
	}
	
    /**
     * Rounds halves toward positive infinity because it floors after adding 0.5: 2.5 gives 3, and
     * -2.5 gives -2, not -3.
     */
    public static int round(double num) {
        return (int) StrictMath.floor(num + 0.5);
    }
	/**
	 * Opacity as a percentage from 0 to 100; makeComposite divides it by 100 to get the
	 * AlphaComposite alpha.
	 */
	protected float alpha = 100f;
    protected Rectangle bounds;
    
    public Color colour = Color.BLACK;
    protected int creativePenNo=0;
    protected String[] creativeShapeArray = null;
    protected Object[] creativeTextArray = null;
    protected boolean elementPicked;
    protected Color fillcolour;
    protected boolean filled = false;
    float[] fractions = new float[]{0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 0.9f, 1.0f};
    protected int gotoPage = 0;
    protected boolean hidden = false;
    protected boolean hideOnClick = false;
    protected boolean isClone = false;
    protected boolean isDragging = false;
    protected boolean isLocked = false;
    protected HashMap<String, String> iwbLineStyle ;
    /**
     * Index of the first point that drawPartial has not yet consumed; getPointsFromMark reads from
     * here, and incrementMark advances it.
     */
    protected int markedIndex = 0;
    protected String myLink = "";
    /**
     * Cached path built by makeShape; it is transient, so after deserialization getShape rebuilds
     * it on first use.
     */
    protected transient Shape myShape = null;
    /**
     * Number of slots in use in xpoints, ypoints and zpoints; the arrays can be longer, and
     * everything past npoints is ignored.
     */
    protected int npoints =0;
    /**
     * Unscaled originals, index-aligned with xpoints and ypoints; scale multiplies them back into
     * the working arrays, and reverseScale rebuilds them by dividing.
     */
    public Vector<Integer> oxpoints = new Vector<Integer>();
    public Vector<Integer> oypoints = new Vector<Integer>();
    protected float polyWidth ;
    protected transient RenderingHints renderingHints;
    protected double resizeScaleX = 1.0;
    protected double resizeScaleY = 1.0;
    protected double scalex = 1.0;
    protected double scaley = 1.0;
    protected transient BasicStroke stroke;
    protected int strokeStyle = BasicStroke.JOIN_ROUND;
    protected transient BasicStroke thstroke = null;
    /**
     * Thumbnail factors stay 0 until scaleToThumb stores nonzero ones, so getThumbShape collapses
     * the path to the origin before that call.
     */
    protected double thumbscaleX = 0;
    protected double thumbscaleY = 0;
    public int[] thumbxpoints = new int[0];
    public int[] thumbypoints = new int[0];
    protected float thwidth;
    protected transient AffineTransform transform = new AffineTransform();
    protected boolean usingGotoPage = false;
    protected boolean usingLink = false;
    /**
     * Start with room for four points and grow one slot at a time in addPoint.
     */
    protected int[] xpoints = new int[4];
    protected int[] ypoints = new int[4];
    protected float zfactor = 0.5f;
    protected float[] zpoints = new float[4];

    /**
     * Only stores the scale factors, because with factors of 1.0 scale does not read the
     * still-empty original vectors. init then builds the stroke and rendering hints from the
     * colour and width.
     */
    public PolyLine(Color pcolour, float penWidth) {
        colour = pcolour;
        polyWidth = penWidth;
        scale(1.0, 1.0);
        init();
    }
    
    /**
     * Copies the first points entries into arrays of exactly that length, so the next addPoint has
     * to grow them. reverseScale then fills the original vectors, which were still empty, with the
     * copied coordinates divided by the 1.0 factors.
     */
    public PolyLine(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, int points) {
        this(pcolour, penWidth);
        setXpoints(new int[points]);
        System.arraycopy(pxpoints, 0, getXpoints(), 0, points);
        setYpoints(new int[points]);
        System.arraycopy(pypoints, 0, getYpoints(), 0, points);
        setNpoints(points);
        scale(1.0, 1.0);
        reverseScale();
    }

    /**
     * Once at least two points exist, a target more than 20 pixels from the last point on either
     * axis is not stored; the midpoint is added instead and false is returned, so callers can
     * repeat until true. Example: last (100,100), target (150,110) adds (125,105) and returns
     * false; the next call, 25 away, adds a midpoint again. With zero or one stored point, the
     * target is always added directly.
     */
    public boolean addCoordinate(int x, int y) {
        boolean newPoint = false;
        int points = getNpoints() - 1;
        if (points > 0) {
            int lx = lastx();
            int ly = lasty();
            int diffx = x - lx;
            int diffy = y - ly;
            if (diffx > 20) {
                newPoint = true;
            } else if (diffx < -20) {
                newPoint = true;
            }
            if (diffy > 20) {
                newPoint = true;
            } else if (diffy < -20) {
                newPoint = true;
            }

            if (newPoint) {
                // The shift by one halves the difference and rounds toward negative infinity, so a
                // difference of -45 gives a step of -23.
                Point midPoint = new Point(lx + (diffx >> 1), ly + (diffy >> 1));
                addPoint(midPoint.x, midPoint.y);
                return false;
            }

        }
        addPoint(x, y);
        return true;
    }

    /**
     * Works the same as the two-argument version but carries the z value through to addPoint,
     * which stores it in zpoints alongside x and y.
     */
    public boolean addCoordinate(int x, int y, float z) {
        boolean newPoint = false;
        int points = getNpoints() - 1;
        if (points > 0) {
            int lx = lastx();
            int ly = lasty();
            int diffx = x - lx;
            int diffy = y - ly;
            if (diffx > 20) {
                newPoint = true;
            } else if (diffx < -20) {
                newPoint = true;
            }
            if (diffy > 20) {
                newPoint = true;
            } else if (diffy < -20) {
                newPoint = true;
            }

            if (newPoint) {
                Point midPoint = new Point(lx + (diffx >> 1), ly + (diffy >> 1));
                addPoint(midPoint.x, midPoint.y, z);
                return false;
            }

        }
        addPoint(x, y, z);
        return true;
    }
    
    /**
     * When every slot is full, each array grows by exactly one slot and the used values are copied
     * over. The unscaled copy is the coordinate divided by the current scale and truncated toward
     * zero, whereas reverseScale rounds.
     */
    public void addPoint(int x, int y) {

        if (getNpoints() == getXpoints().length) { // No room left
            int[] tmp = new int[getNpoints() + 1]; // temp array for old values
            System.arraycopy(getXpoints(), 0, tmp, 0, getNpoints()); // Copy old values to tmp
            setXpoints(tmp); // associate xpoints with tmp array
            tmp = new int[getNpoints() + 1]; // New bigger temp
            System.arraycopy(getYpoints(), 0, tmp, 0, getNpoints()); // Old to tmp
            setYpoints(tmp); // Tmp in

        }
        getXpoints()[getNpoints()] = x; // Put new values in array
        getYpoints()[getNpoints()] = y;
        setNpoints(getNpoints() + 1); // Increment points value
        oxpoints.add(new Integer((int) (x / scalex)));
        oypoints.add(new Integer((int) (y / scaley)));

    }

    
    /**
     * Grows zpoints together with the x and y arrays, so the three stay the same length when
     * points are added through this method.
     */
    public void addPoint(int x, int y, float z) {

        if (getNpoints() == getXpoints().length) { // No room left
            int[] tmp = new int[getNpoints() + 1]; // temp array for old values
            System.arraycopy(getXpoints(), 0, tmp, 0, getNpoints()); // Copy old values to tmp
            setXpoints(tmp); // associate xpoints with tmp array
            tmp = new int[getNpoints() + 1]; // New bigger temp
            System.arraycopy(getYpoints(), 0, tmp, 0, getNpoints()); // Old to tmp
            setYpoints(tmp); // Tmp in
            float[] tmp2 = new float[getNpoints() + 1]; // New bigger temp array
            System.arraycopy(getZpoints(), 0, tmp2, 0, getNpoints());
            setZpoints(tmp2);
        }
        getXpoints()[getNpoints()] = x; // Put new values in array
        getYpoints()[getNpoints()] = y;
        getZpoints()[getNpoints()] = z;
        setNpoints(getNpoints() + 1); // Increment points value
        oxpoints.add(new Integer((int) (x / scalex)));
        oypoints.add(new Integer((int) (y / scaley)));

    }

    @Override
    public Object clone() {
        // The copy is rebuilt point by point, and while its factors are still 1.0 its original
        // vectors hold unscaled coordinates. The reverseScale call at the end, after the factors
        // are copied, recomputes them from this line's scale.
        PolyLine myLine = new PolyLine(colour, polyWidth);
        for (int count = 0; count < getNpoints(); count++) {
            myLine.addPoint(getXpoints()[count], getYpoints()[count]);
        }
        myLine.scalex = scalex;
        myLine.scaley = scaley;
        myLine.hidden = hidden;
        myLine.hideOnClick = hideOnClick;
        myLine.usingGotoPage = usingGotoPage;
        myLine.gotoPage = gotoPage;
        myLine.usingLink = usingLink;
        myLine.myLink = myLink;
        myLine.alpha = alpha;
        myLine.filled = filled;
        // Fill colour is copied only for filled lines, so an unfilled copy keeps a null fill
        // colour.
        if (filled) {
           myLine.fillcolour = fillcolour;
        }
        myLine.creativePenNo = creativePenNo;
        myLine.isLocked = isLocked;
        myLine.isClone = isClone;
        myLine.reverseScale();
        return myLine;
    }

    /**
     * Even-odd crossing test on the closed polygon through the stored points, using straight edges
     * rather than the curved path. It needs more than two points and a hit inside the bare bounds.
     * A ray is cast toward positive x; odd crossings mean inside.
     */
    public boolean contains(double x, double y) {
        if (getNpoints() > 2 && getBareBounds().contains(x, y)) {
            int hits = 0;
            // Starting from the last point makes the first edge the closing edge from the last
            // point back to the first.
            int lastx = getXpoints()[getNpoints() -1];
            int lasty = getYpoints()[getNpoints() -1];

            for (int i = 0; i < getNpoints(); i++) {
                int curx = getXpoints()[i];
                int cury = getYpoints()[i];
                // Horizontal edges are skipped, since a horizontal ray can never cross them at a
                // single point.
                if (cury == lasty) {
                    lastx = curx;
                    lasty = cury;
                    continue;
                }

                int leftx;
                double test1; 
                double test2;
                
                // Edges lying wholly at or left of the test x cannot cross a ray heading right,
                // and leftx becomes the edge's smaller x.
                if (curx < lastx) {
                    if (x >= lastx) {
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }
                    leftx = curx;
                } else {
                    if (x >= curx) {
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }
                    leftx = lastx;
                }

                if (cury < lasty) {
                    // Half-open y range: the lower endpoint counts and the upper does not, so a
                    // ray through a shared vertex is counted once.
                    if (y < cury || y >= lasty) {
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }
                    // When the edge lies wholly to the right of the test point, the ray certainly
                    // crosses it and no slope check is needed.
                    if (x < leftx) {
                        hits++;
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }

                    test1 = x-curx;
                    test2 = y-cury;
                } else {

                    if (y < lasty || y >= cury) {
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }
                    
                    if (x < leftx) {
                        hits++;
                        lastx = curx;
                        lasty = cury;
                        continue;
                    }
                    
                    test1 = x -lastx;
                    test2 = y - lasty;
                }

                // Compares the point's x offset with the edge's x offset at the same height, both
                // measured from the edge's lower endpoint; a smaller offset puts the point left of
                // the edge, so the ray crosses it.
                if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
                hits++;
                }
                
                lastx = curx;
                lasty = cury;
            }

            if ((hits & 1) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void disappear() {
        // Toggles rather than sets; drawAll skips drawing only while both hidden and hideOnClick
        // are true.
        hidden = !hidden;
    }

    @Override
    public void dragMove(int deltaX, int deltaY, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
        move(deltaX, deltaY);
        drawAll(g2D, destImage, sourceImage);
    }

    /**
     * Rectangle.grow adds diffx to each side, so the width changes by 2*diffx. Example: bounds
     * 100x50 with diffx 10 and diffy 5 become 120x60, a ratio of 1.2 on both axes, which
     * multiplies the current scale factors.
     */
    @Override
    public void dragScale(int diffx, int diffy, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {

        Rectangle bounds = getBounds();
        Rectangle newBounds = new Rectangle(bounds);
        newBounds.grow(diffx, diffy);
        double scaleX = newBounds.getWidth() / bounds.getWidth();
        double scaleY = newBounds.getHeight() / bounds.getHeight();
        // scale recomputes the points from the unscaled originals, and makeShape must follow so
        // that getBounds measures the new points and not the cached path.
        scale(scalex * scaleX, scaley * scaleY);
        makeShape();
        Rectangle scaledBounds = getBounds();
        // Moves the scaled points onto the grown bounds, like ShapePageElement.dragScale.
        move(newBounds.x - scaledBounds.x, newBounds.y - scaledBounds.y);
        drawAll(g2D, destImage, sourceImage);

    }

    @Override
    public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
       // The element is skipped only when it is both hidden and set to hide on click; a hidden
       // line without hideOnClick still draws.
       if (hidden && hideOnClick) {
           return;
       }
       g2D.setRenderingHints(renderingHints);
       g2D.setComposite(makeComposite(alpha));
       g2D.setStroke(stroke);
       g2D.setColor(colour);
            // Pens 6 and 7 swap the plain colour for a texture loaded by name, tiled in squares as
            // wide as the pen; any other pen keeps the colour set just above.
            if(creativePenNo == 6){
          	g2D.setPaint(setTexturePaint("rainbow1.jpg", (int)polyWidth));
            }
           else if(creativePenNo == 7){
           	g2D.setPaint(setTexturePaint("rainbow2.jpg", (int)polyWidth));
           }

           else if(creativePenNo == 0){
          	 g2D.setColor(colour);
           }
       String styleAt = null;
       String shape = null;
       if (iwbLineStyle != null && !iwbLineStyle.isEmpty()){
	       // Every key is visited and the last one returned wins. shape takes the value of the
	       // last non-null key, and styleAt ends as the last key itself.
	       Set<String> e=iwbLineStyle.keySet();

	        Iterator<String> iter=e.iterator();
	        while (iter.hasNext()) {
	        	styleAt = iter.next();
	        	if (!(styleAt == null)){
	        		shape = iwbLineStyle.get(styleAt);
	        	}
	        }
	        
	    	// Style key "0" puts a circle 1.5 pen widths across near the first point, drawn before
	    	// the path.
	    	if ("0".equals(styleAt)){
	    		if (shape.equals("circle")){              
	              g2D.fill(new Ellipse2D.Float(getXpoints()[0]-polyWidth, getYpoints()[0]-polyWidth/2,
	          			(float)polyWidth*3/2, (float)polyWidth*3/2));}
	    		else if (shape.equals("line")){             
           		
            }
	    		else if (shape.equals("arrow")){                
           		
            }
        			
	    	}
       }
       g2D.draw(getShape());

       
       // Fill is painted after the outline, so it covers the inner half of the stroke.
       if (filled) {
           g2D.setColor(fillcolour);
           g2D.fill(getShape());
       }
       
       if (iwbLineStyle != null && !iwbLineStyle.isEmpty()){
	       // Style key "1" puts the same circle at the last point, drawn after the path and fill.
	       if ("1".equals(styleAt)){
	       
	       if (shape.equals("circle")){               
              g2D.fill(new Ellipse2D.Float(lastx()-polyWidth, lasty()-polyWidth/2,
          			(float)polyWidth*3/2, (float)polyWidth*3/2));}
    		else if (shape.equals("line")){            		
           		
        		}
    		else if (shape.equals("arrow")){               
       		
        		}

	       }
	       }

       // Overlays link, lock and clone icons last so they sit on top of the stroke.
       paintExtraImages(g2D);
    }

    @Override
    public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
        g2D.setRenderingHints(renderingHints);
        g2D.setComposite(makeComposite(alpha));
        // Unlike drawAll, the fill here goes down before the outline.
        if (filled && destImage != null) {
            g2D.setColor(fillcolour);
            g2D.fill(getShape());
        }
        g2D.setColor(colour);
        g2D.setStroke(stroke);
        
        if(creativePenNo == 6){
      	  g2D.setPaint(setTexturePaint("rainbow1.jpg", (int)polyWidth));
        }
        else if(creativePenNo == 7){
        	g2D.setPaint(setTexturePaint("rainbow2.jpg", (int)polyWidth));
        }
        else if(creativePenNo == 0){
       	 g2D.setColor(colour);
        }
        
        if (destImage == null) {
            g2D.draw(getShape());
            if (filled) {
                g2D.setColor(fillcolour);
                g2D.fill(getShape());
            }
            return getBounds();
        }
        
        // Padding of half the pen width plus one. Example: width 4 gives p = 3, so points spanning
        // x 10..40 and y 5..20 produce the box (7, 2, 37, 22).
        int p = (int) (polyWidth / 2 + 1);
        Rectangle boundingBox = new Rectangle(getXpoints()[0] - p, getYpoints()[0] - p, 2 * p, 2 * p);
        if (getNpoints() > 1) {
            Point[] pointsToDraw = getPointsFromMark(POINTSPERBEZIER);
            // A piece is drawn only once four unconsumed points exist, unless forceDraw asks for
            // the leftover points at the end of a stroke. Without forceDraw, fewer points return
            // only the box around the first point.
            if (pointsToDraw.length == POINTSPERBEZIER || forceDraw) {
                int minX = pointsToDraw[0].x;
                int maxX = pointsToDraw[0].x;
                int minY = pointsToDraw[0].y;
                int maxY = pointsToDraw[0].y;
                for (int i = 0; i < pointsToDraw.length - 1; i++) {
                    minX = Math.min(minX, pointsToDraw[i + 1].x);
                    minY = Math.min(minY, pointsToDraw[i + 1].y);
                    maxX = Math.max(maxX, pointsToDraw[i + 1].x);
                    maxY = Math.max(maxY, pointsToDraw[i + 1].y);
                }
                if (pointsToDraw.length != POINTSPERBEZIER) {
                    for (int i = 0; i < pointsToDraw.length - 1; i++) {
                        g2D.drawLine(pointsToDraw[i].x, pointsToDraw[i].y, pointsToDraw[i + 1].x, pointsToDraw[i + 1].y);
                    }

                } else {
                    CubicCurve2D c = new CubicCurve2D.Double();
                    c.setCurve(pointsToDraw[0], pointsToDraw[1], pointsToDraw[2], pointsToDraw[3]);
                    g2D.draw(c);
                }
                // The left and top are clamped at zero, but the width and height are not reduced
                // to match.
                boundingBox.setRect(minX - p >= 0 ? minX - p : 0,
                        minY - p >= 0 ? minY - p : 0,
                        maxX - minX + 1 + 2 * p,
                        maxY - minY + 1 + 2 * p);
                // The mark advances by one less than the number of points drawn, so the last point
                // becomes the start of the next piece and the curves join.
                incrementMark(pointsToDraw.length - 1);
                return boundingBox;
            }
        } else if (getNpoints() > 0) {
            // A single point is drawn as a zero-length line, which the round cap turns into a dot.
            g2D.drawLine(getXpoints()[0], getYpoints()[0], getXpoints()[0], getYpoints()[0]);

        }
        return boundingBox;
    }

    @Override
    public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage) {
        g2D.setRenderingHints(renderingHints);
        g2D.setComposite(makeComposite(alpha));
        if (filled) {
            g2D.setColor(fillcolour);
            g2D.fill(getScaledShape(pscalex, pscaley));
        }
        g2D.setColor(colour);
        g2D.setStroke(stroke);
        
        if(creativePenNo == 6){
      	  g2D.setPaint(setTexturePaint("rainbow1.jpg", (int)polyWidth));
        }
        else if(creativePenNo == 7){
        	g2D.setPaint(setTexturePaint("rainbow2.jpg", (int)polyWidth));
        }
        g2D.draw(getScaledShape(pscalex, pscaley));
    }

    @Override
    public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {

        g2D.setComposite(makeComposite(alpha));
        g2D.setStroke(thstroke);
        g2D.setRenderingHints(renderingHints);
        g2D.setColor(colour);
        
        if(creativePenNo == 6)
        {     
        	g2D.setPaint(setTexturePaint("rainbow1.jpg", (int)thwidth));
        }
        else if(creativePenNo == 7)
        {     
            g2D.setPaint(setTexturePaint("rainbow2.jpg", (int)thwidth));
        }
        g2D.draw(getThumbShape());
        if (filled) {
            g2D.setColor(fillcolour);
            g2D.fill(getThumbShape());
        }
    }

    @Override
    public float getAlpha() {
        return alpha;
    }


    /**
     * Returns a bounding rectangle around the path, but does not account for
     * the widening due to the width of the path.
     *
     * @return The bounding rectangle for the path.
     */
    @Override
    public Rectangle getBareBounds() {
        Rectangle myBounds = getShape().getBounds();
        return myBounds;
    }

    /**
     * Returns a bounding rectangle around the path taking into account
     * the nonzero width of the path.
     *
     * @return The bounding rectangle for the path.
     */
    @Override
    public Rectangle getBounds() {

        // A copy is taken so that growing it leaves the bounds of the cached path untouched.
        Rectangle myBounds = new Rectangle(getBareBounds());

        // Each side grows by half the pen width rounded half-up: width 5 gives 3 on every side,
        // and width 1 gives 1.
        myBounds.grow(round(polyWidth / 2), round(polyWidth / 2));

        return myBounds;

    }

    @Override
    public Color getColour() {
        return colour;
    }
    
    public int getCreativePenNo(){
    	return creativePenNo;
    }
    public String[] getCreativeShapeArray(){
    	return creativeShapeArray;
    }
    
    public Object[] getCreativeTextArray(){
    	// Writes the current pen width, as an int, into slot 3 before returning, so the array must
    	// already be set and hold at least four entries.
    	creativeTextArray[3]=(int)polyWidth;
    	return creativeTextArray;
    }
    @Override
    public Color getFillColour() {
        return fillcolour;
    }

    @Override
    public boolean getFilled() {
        return filled;
    }

    @Override
    public int getGotoPage() {
        return gotoPage;
    }

    @Override
    public boolean getIsClone() {
        return isClone;
    }

    @Override
    public boolean getIsLocked() {
        return isLocked;
    }

    @Override
    public float getLineWidth() {
        return polyWidth;
    }

    
    @Override
    public String getLink() {
        return myLink;
    }

    public int getNpoints() {
        return npoints;
    }

    /**
     * Returns null when there are no points; otherwise returns up to numPoints new Point copies
     * starting at markedIndex, fewer near the end. With 6 points and the mark at 3, asking for 4
     * gives 3.
     */
    public Point[] getPointsFromMark(int numPoints) {
        if (getNpoints() == 0) {
            return null;
        }
        numPoints = Math.min(numPoints, getNpoints() - markedIndex);
        Point fromMark[] = new Point[numPoints];
        for (int i = 0; i < numPoints; i++) {
                fromMark[i] = new Point(getXpoints()[i + markedIndex], getYpoints()[i + markedIndex]);
        }
        return fromMark;
    }

    public float getPolyWidth() {
        return polyWidth;
    }

    @Override
    public Shape getScaledShape(double pscalex, double pscaley) {
        AffineTransform scat = AffineTransform.getScaleInstance(pscalex, pscaley);
        return scat.createTransformedShape(getShape());
    }

    @Override
    public double getScalex() {
        return scalex;
    }

    @Override
    public double getScaley() {
        return scaley;
    }

    @Override
    public Shape getShape() {
        // Builds the path on first use; move, scale and rotation methods rebuild it through
        // makeShape rather than clearing it.
        if (myShape == null) {
            makeShape();
        }
        return myShape;
    }

    public BasicStroke getStroke() {
        return stroke;
    }

    @Override
    public int getStrokeStyle() {
        return strokeStyle;
    }

    /**
     * <br> Returns the shape scaled to thumbnail size.
     */
    @Override
    public Shape getThumbShape() {
        AffineTransform scat = AffineTransform.getScaleInstance(thumbscaleX, thumbscaleY);
        return scat.createTransformedShape(getShape());
    }

    @Override
    public AffineTransform getTransform() {
        return transform;
    }

    public int[] getXpoints() {
        return xpoints;
    }

    public int[] getYpoints() {
        return ypoints;
    }

    public float[] getZpoints() {
        return zpoints;
    }

    @Override
    public boolean hidden() {
        return hidden;
    }

    @Override
    public void hidden(boolean flag) {
        hidden = flag;
    }

    @Override
    public boolean hideOnClick() {
        return hideOnClick;
    }

    @Override
    public void hideOnClick(boolean p) {
        hideOnClick = p;
    }

    public void incrementMark(int inc) {
        // Never moves the mark past npoints, however large inc is.
        markedIndex = Math.min(getNpoints(), markedIndex + inc);
    }

    protected void init() {
        // Style 2 gives a dashed line whose dashes and gaps are each twice the pen width, with
        // speed-oriented rendering. Any other value, including the default BasicStroke.JOIN_ROUND,
        // gives a solid round-capped stroke with quality rendering.
        if (strokeStyle == 2) {
            float[] dash1 = {polyWidth*2, polyWidth*2};
            stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash1, 0.0f);
            renderingHints = new RenderingHints(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);
        }
        else {
            stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            renderingHints = new RenderingHints(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
        }
    }
    /**
     * This and the next three accessors return -1 when the line has no points.
     */
    public int lastx() {
        if (getNpoints() > 0) {
            return getXpoints()[getNpoints() - 1];
        }
        return -1;
    }

    public int firstx() {
        if (getNpoints() > 0) {
            return getXpoints()[0];
        }
        return -1;
    }

    public int lasty() {
        if (getNpoints() > 0) {
            return getYpoints()[getNpoints() - 1];
        }
        return -1;
    }
    public int firsty() {
        if (getNpoints() > 0) {
            return getYpoints()[0];
        }
        return -1;
    }

    /**
     * Converts a percentage to a source-over alpha: 50 gives 0.5. AlphaComposite rejects alphas
     * outside 0 to 1, so callers must keep the percentage between 0 and 100.
     */
    public AlphaComposite makeComposite(float palpha) {
        int type = AlphaComposite.SRC_OVER;
        float alph = palpha / 100;
        return (AlphaComposite.getInstance(type, alph));
    }

    @Override
    public void makeShape() {

        // Walks the points from index 0. While at least four points remain from i, it adds a cubic
        // through i+1..i+3 and jumps so the next segment starts at i+3; the remaining one or two
        // points become straight lines. Example: 7 points give two cubics (0-3, 3-6), and 6 points
        // give one cubic and then lines to 4 and 5.
        GeneralPath genPth = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        genPth.moveTo(getXpoints()[0], getYpoints()[0]);
        for (int i = 0; i < getNpoints() - 1; i++) {
            int pointsLeft = getNpoints() - i;
            if (pointsLeft / POINTSPERBEZIER > 0) {
                genPth.curveTo(getXpoints()[i + 1], getYpoints()[i + 1], getXpoints()[i + 2], getYpoints()[i + 2], getXpoints()[i + 3], getYpoints()[i + 3]);
                i += POINTSPERBEZIER - 2;
            } else {
                genPth.lineTo(getXpoints()[i + 1], getYpoints()[i + 1]);
            }
        }
        myShape = genPth;
    }

    public void mark(int ndx) {
        // Indexes at or beyond npoints are ignored and leave the mark where it was.
        if (ndx < getNpoints()) {
            markedIndex = ndx;
        }
    }

    @Override
    public void move(int deltaX, int deltaY) {
        AffineTransform at = AffineTransform.getTranslateInstance(deltaX, deltaY);

        // Each point is translated in double precision and rounded back to an int; the originals
        // are then rebuilt from the moved points, and the path is rebuilt.
        for (int i = 0; i < getNpoints(); i++) {
            Point2D.Double pnt = new Point2D.Double(getXpoints()[i], getYpoints()[i]);
            at.transform(pnt, pnt);
            getXpoints()[i] = round(pnt.x);
            getYpoints()[i] = round(pnt.y);
        }
        reverseScale();
        makeShape();
    }

    @Override
    public void originalToScale() {
        // Copies the unscaled originals into the working arrays. The following call then divides
        // those values by the current factors, so with scale 2 an original of 50 leaves the point
        // at 50 and the original at 25.
        for (int count = 0; count < getNpoints(); count++) {
            getXpoints()[count] = ((Integer) oxpoints.elementAt(count)).intValue();
            getYpoints()[count] = ((Integer) oypoints.elementAt(count)).intValue();
        }
        reverseScale(scalex, scaley); // This will set the origs to the scaled values.
    }

    @Override
    protected void paintExtraImages(Graphics2D g2D) {

        g2D.setComposite((makeComposite(50f)));

        // Link icons are hidden during a drag. A web address shows world.gif, a link ending in wav
        // shows sound.png, and a positive goto page shows page_link.png; otherwise the default
        // link image is used. The icon is drawn at the bounds' top-left corner.
        if ((usingLink || usingGotoPage) && !isDragging) {
            Image img = linkImg;
            int rectX = (int)getBounds().getX();
            int rectY= (int)getBounds().getY();
            if (myLink.startsWith("www") || myLink.startsWith("http")) {
                img = ResourceManager.getInstance().getBufferedImage("world.gif");
            } else if (myLink.toLowerCase().endsWith("wav")) {
                img = ResourceManager.getInstance().getBufferedImage("sound.png");
            } else if (gotoPage > 0) {
                img = ResourceManager.getInstance().getBufferedImage("page_link.png");
            }
            if (img != null) {
                g2D.drawImage(img,rectX, rectY, null);
            }
        }

        //add icon if polyline is locked or cloned
        if (isLocked)
        {
            int popupHandleX = (int)( getBounds().getX() + getBounds().getWidth() - 10);
            int popupHandleY = (int) (getBounds().getY() - 2); 
            if (isClone){
                g2D.drawImage(CLONE_IMG, popupHandleX, popupHandleY,
                      null);
            }
            else{
                g2D.drawImage(LOCK_IMG, popupHandleX, popupHandleY,
                      null);
            }
        }
    }
    
    @Override
    public boolean picked() {
        return elementPicked;
    }

    @Override
    public void picked(boolean p) {
        elementPicked = p;
    }

    /**
     * Clears the picked flag first and sets it again only when the halved distance is within the
     * caller's threshold, so a line far from the click ends up unpicked.
     */
    @Override
    public long pickElement(int px, int py, long minLineToClickDistance) {
        picked(false);
        long returnValue = Long.MAX_VALUE;
        Rectangle myBounds = getBounds();

        returnValue = pickElement(myBounds, px, py, minLineToClickDistance);

        if (minLineToClickDistance >= returnValue) {
            picked(true);
        } else {
            picked(false);
        }

        return returnValue;
    }

     /**
      * Measures from the click to the nearest of the four edges of rect, not to the stroke itself,
      * so a click at the centre of large bounds scores far away. Each distance is cast to long,
      * dropping the fraction.
      */
     public long pickElement(Rectangle rect, int px, int py, long minLineToClickDistance) {
         long a = (long) Line2D.ptSegDist(rect.x, rect.y, (int)rect.getMaxX(),
                                    rect.y, px, py);
         long b = (long) Line2D.ptSegDist( (int) rect.getMaxX(), rect.y,
                                    (int) rect.getMaxX(), (int) rect.getMaxY(),
                                    px, py);
         long c = (long) Line2D.ptSegDist( (int) rect.getMaxX(), (int) rect.getMaxY(),
                                    rect.x, (int) rect.getMaxY(), px, py);
         long d = (long) Line2D.ptSegDist(rect.x, (int) rect.getMaxY(), rect.x,
                                    rect.y, px, py);

         // find the line seg with min distance to click point
         long returnValue = Long.MAX_VALUE;
         if (a < returnValue) {
             returnValue = a;
         }
         if (b < returnValue) {
             returnValue = b;
         }
         if (c < returnValue) {

             returnValue = c;
         }
         if (d < returnValue) {

             returnValue = d;
         }
         // Halves by subtracting the floor of half, which rounds up: 7 gives 4, and 10 gives 5.
         returnValue = returnValue - (returnValue / 2); // halve the distance
         returnValue = (returnValue < 0) ? 0 : returnValue;
         return returnValue;
    }

    @Override
    public void reverseScale() {
        reverseScale(scalex, scaley);
    }

    /**
     * Clears and rebuilds both original vectors from the current points, dividing and rounding
     * half-up. Example: a point at 150 with factor 1.5 gives 100, so the vectors always end up
     * with exactly npoints entries.
     */
    @Override
    public void reverseScale(double pscalex, double pscaley) {
        oxpoints.removeAllElements();
        oypoints.removeAllElements();
        for (int count = 0; count < getNpoints(); count++) {
            oxpoints.add(new Integer(round(getXpoints()[count] / pscalex)));
            oypoints.add(new Integer(round(getYpoints()[count] / pscaley)));
        }
    }

    /**
     * Points are recomputed from the originals when either factor differs from 1.0; when both are
     * 1.0 only the factors are stored.
     */
    @Override
    public void scale(double pscalex, double pscaley) {
        scalex = pscalex;
        scaley = pscaley;
        if ((scalex != 1.0) || (scaley != 1.0)) {
            // Example: an original of 100 at factor 1.5 becomes 150. The original vectors must
            // already hold npoints entries.
            for (int i = 0; i < getNpoints(); i++) {
                getXpoints()[i] = round(oxpoints.elementAt(i).intValue() * scalex);
                getYpoints()[i] = round(oypoints.elementAt(i).intValue() * scaley);
            }
        }
    }

    @Override
    public void scaleToThumb(double thscalex, double thscaley) {
        // A zero factor on either axis skips the whole update. Thumbnail point arrays are sized to
        // the array capacity, and the coordinates are truncated, not rounded.
        if (thscaley != 0 && thscalex != 0) {
            thumbscaleX = thscalex;
            thumbscaleY = thscaley;
            thumbxpoints = new int[getXpoints().length];
            thumbypoints = new int[getYpoints().length];

            for (int i = 0; i < getNpoints(); i++) {
                thumbxpoints[i] = (int) (getXpoints()[i] * thscalex);
                thumbypoints[i] = (int) (getYpoints()[i] * thscaley);
            }
            // The thumbnail stroke is made once, with width equal to the pen width times the x
            // factor and at least 1. Later width or factor changes do not update it.
            if (thstroke == null) {
                thwidth = (float) (polyWidth * thumbscaleX);                                          
                if (thwidth <1.0f) thwidth = 1.0f;
                thstroke = new BasicStroke(thwidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f);                
            }
        }
    }

    @Override
    public void setAlpha(float newAlpha) {
        alpha = newAlpha;
    }

    @Override
    public void setColour(Color newColour) {
        colour = newColour;
    }
    
    public void setCreativePenNo(int creativePenNo){
    	this.creativePenNo = creativePenNo;
    }
    
    public void setCreativeShapeArray(String[] creativeShapeArray){
    	this.creativeShapeArray = creativeShapeArray;
        }
    
    public void setCreativeTextArray(Object[] creativeTextArray){
    	this.creativeTextArray = creativeTextArray;
        }
    @Override
    public void setFillColour(Color newFillColour) {
        fillcolour = newFillColour;
    }

    @Override
    public void setFilled(boolean pfilled) {
        filled = pfilled;
    }

    @Override
    public void setGotoPage(int page) {
        gotoPage = page;
    }

    public Paint setGradientPaint(){
        GradientPaint paint = new GradientPaint(5f, 25f, Color.yellow, //color gradient
                                  20f, 2f, Color.black, true);
        return paint;
    }

    @Override
    public void setIsClone(boolean isclone) {
        isClone = isclone;
    }

    @Override
    public void setIsDragging(boolean pisdragging) {
        isDragging = pisdragging;
    }

    @Override
    public void setIsLocked(boolean islock) {
        isLocked = islock;
    }

    public void setIWBLineStyle(HashMap<String, String> lineStyle) {
    	iwbLineStyle = lineStyle;
    }
    
    @Override
    public void setLineWidth(float newLineWidth) {
    	// Rebuilds the stroke through init, so the new width applies to the next draw; the cached
    	// path is unchanged because the points are not touched.
    	System.out.println("PolyLine setLineWidth: " +newLineWidth) ;
        polyWidth = newLineWidth;
        init();
    }

    
    @Override
    public void setLink(String link) {
        myLink = link;
    }

    public void setNpoints(int npoints) {
        this.npoints = npoints;
    }

    @Override
    public void setPageData(PageData pdata) {
    }
    
    public void setPathFromPPT(GeneralPath genPth) {
        // Builds the same cubic and line sequence as makeShape, but appends it to the path the
        // caller supplies, which may already hold segments; that path then becomes the cached
        // shape.
        genPth.moveTo(getXpoints()[0], getYpoints()[0]);
        for (int i = 0; i < getNpoints() - 1; i++) {
            int pointsLeft = getNpoints() - i;
            if (pointsLeft / POINTSPERBEZIER > 0) {
                genPth.curveTo(getXpoints()[i + 1], getYpoints()[i + 1], getXpoints()[i + 2], getYpoints()[i + 2], 
                		getXpoints()[i + 3], getYpoints()[i + 3]);
                i += POINTSPERBEZIER - 2;
            } else {
                genPth.lineTo(getXpoints()[i + 1], getYpoints()[i + 1]);
            }
        }
        myShape = genPth;
    }

    @Override
    public void setRotationTransform(AffineTransform at, float pAngle) {
        // Accumulates the angle in the inherited field while the points themselves are rotated by
        // the supplied transform and rounded.
        angle += pAngle;

        for (int i = 0; i < getNpoints(); i++) {
            Point2D.Double pnt = new Point2D.Double(getXpoints()[i],
                                                    getYpoints()[i]);
            at.transform(pnt, pnt);
            getXpoints()[i] = round(pnt.x);
            getYpoints()[i] = round(pnt.y);
        }
        // The originals are rebuilt from the rotated points.
        reverseScale();
        makeShape();
    }
   
    @Override
    public void setScaleTransform(AffineTransform at) {
       
       // The resize factors multiply, so two calls at 2.0 leave a total of 4.0.
       resizeScaleX *= at.getScaleX();
       resizeScaleY *= at.getScaleY();
       

       for (int i = 0; i < getNpoints(); i++) {

           Point2D.Double pnt = new Point2D.Double(getXpoints()[i], getYpoints()[i]);
           at.transform(pnt, pnt);
           getXpoints()[i] = round(pnt.x);
           getYpoints()[i] = round(pnt.y);
       }
      
       reverseScale();
      
       makeShape();
       
       // The thumbnail points are recomputed from the new points using the stored thumbnail
       // factors. The thumbnail arrays therefore must already hold at least npoints slots, as
       // sized by scaleToThumb.
       for (int i = 0; i < getNpoints(); i++) {
           thumbxpoints[i] = (int) (getXpoints()[i] * thumbscaleX);
           thumbypoints[i] = (int) (getYpoints()[i] * thumbscaleY);
       }
   }

    /**
     * Takes the width from the stroke but leaves strokeStyle unchanged, and the stroke is replaced
     * again on the next init.
     */
    public void setStroke(BasicStroke bs) {
        stroke = bs;
        polyWidth = bs.getLineWidth();
    }

    @Override
    public void setStrokeStyle(int newStrokeStyle) {
        strokeStyle = newStrokeStyle;
        init();
    }
    
    /**
     * Loads the named image through the shared ResourceManager and tiles it in width-by-width
     * squares anchored at the page origin, so the pattern stays fixed as the line moves.
     */
    public TexturePaint setTexturePaint(String imgname, int width){
    	BufferedImage img = ResourceManager.getInstance().getBufferedImage(imgname);
    	TexturePaint texture1;  //define texture paint
        Rectangle rect1 = new Rectangle(0, 0,width, width);
        texture1 = new TexturePaint(img, rect1); //create texture paint
    	return texture1;  	
    }
    
    @Override
    public void setTransform(AffineTransform at) {
        transform = at;
    }

    @Override
    public void setUsingGotoPage(boolean using) {
        usingGotoPage = using;
    }

    @Override
    public void setUsingLink(boolean using) {
        usingLink = using;
    }

    public void setXpoints(int[] xpoints) {
        this.xpoints = xpoints;
    }

    public void setYpoints(int[] ypoints) {
        this.ypoints = ypoints;
    }
    
    
    public void setZpoints(float[] tmp2) {
		this.zpoints = tmp2;
		
	}

	@Override
	public String toString() {
        String ret = "";
        try {
            // If the concatenation throws, for example on a null colour, ret is never assigned and
            // the result is an empty string.
            ret += this.getClass().getName() + ", " + "creativePen = "+this.creativePenNo+", " + "colour = "+this.colour.toString() + "]";
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return ret;
    }

    @Override
    public boolean usingGotoPage() {
        return usingGotoPage;
    }

    @Override
    public boolean usingLink() {
        return usingLink;
    }


}
