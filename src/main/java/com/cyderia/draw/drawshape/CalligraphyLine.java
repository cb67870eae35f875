package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * A poly line with varying width produces a calligraphy effect.
 *
 */
public class CalligraphyLine extends PolyLine 
{
	private static final long serialVersionUID = -2050462437896104627L;
	
	/**
	 * Store the amplitude (pen width) of each point.
	 */
	protected int[] amplitude = new int[4];
	/** Maximum distance between the flattened line segments and the original curve. */
	private static final float FLATNESS = 1;
	
	/**
	 * Constructor
	 * 
	 * @param pcolour Line draw colour
	 * @param penWidth Line draw pen width
	 */
	public CalligraphyLine(Color pcolour, float penWidth) 
	{
		super(pcolour, penWidth);
	}
	
	/**
	 * Constructor for already existing lines.
	 * 
	 * @param pcolour Line draw colour
	 * @param pwidth Line draw pen width
	 * @param pxpoints Array of x coordinates for the points
	 * @param pypoints Array of y coordinates for the points
	 * @param points Number of points
	 */
	public CalligraphyLine(Color pcolour, float pwidth, int[] pxpoints, int[] pypoints, int points) 
	{
		super(pcolour, pwidth, pxpoints, pypoints, points);
		// Every supplied point starts with amplitude zero.
		amplitude=new int[points];
	}
	
	/**
	 * Add coordinate for drawing.
	 * 
	 * @param x The x location of the point to add
	 * @param y The y location of the point to add
	 * @param amp The draw pen width amplitude
	 * @return true if actual x,y point has been added to the Line, false if midpoint added instead
	 */
	public boolean addCoordinate(int x, int y, int amp) 
	{
		boolean newPoint = false;
		int points = getNpoints() - 1;
		// The jump check applies only once the line has at least two points, so the first two
		// points are always added as given.
		if(points > 0) 
		{
			int lx = lastx();
			int ly = lasty();
			int diffx = x - lx;
			int diffy = y - ly;
			if(diffx > 20)
				newPoint = true;
			else if(diffx < -20)
				newPoint = true;
			if(diffy > 20)
				newPoint = true;
			else if(diffy < -20)
				newPoint = true;
			// A jump of more than 20 on either axis adds the midpoint instead and returns false,
			// so the caller can resend the same target until it is close enough. Example: last
			// (0,0) and target (50,10) add (25,5); the shift rounds down, so a difference of -5
			// moves by -3.
			if(newPoint) 
			{
				Point midPoint = new Point(lx + (diffx >> 1), ly + (diffy >> 1));
				addPoint(midPoint.x, midPoint.y, amp);
				return false;
			}
		}
		addPoint(x, y, amp);
		return true;
	}
	
	/**
	 * Add a point with amplitude zero, so that the amplitudes grow with the points when a line is
	 * drawn through PolyLine.addCoordinate.
	 */
	public void addPoint(int x, int y) 
	{
		addPoint(x, y, 0);
	}
	
	/**
	 * Add a point at the specified location.
	 * 
	 * @param x The x location of the point to add
	 * @param y The y location of the point to add
	 * @param amp The draw pen width amplitude
	 */
	public void addPoint(int x, int y, int amp) 
	{
		// When full, the arrays grow by a single slot, which keeps all three the same length.
		if(getNpoints() == getXpoints().length) 
		{
			int[] tmp = new int[getNpoints() + 1];
			System.arraycopy(getXpoints(), 0, tmp, 0, getNpoints());
			this.setXpoints(tmp);
			tmp = new int[getNpoints() + 1];
			System.arraycopy(getYpoints(), 0, tmp, 0, getNpoints());
			this.setYpoints(tmp);
			tmp = new int[getNpoints() + 1];
			System.arraycopy(amplitude, 0, tmp, 0, getNpoints());
			amplitude = tmp;
		}
		getXpoints()[getNpoints()] = x;
		getYpoints()[getNpoints()] = y;
		amplitude[getNpoints()] = amp;
		setNpoints(getNpoints() + 1);
		// The o-arrays store the coordinate divided by the current scale.
		oxpoints.add(new Integer((int)(x / scalex)) );
		oypoints.add(new Integer((int)(y / scaley)) );
	}
	
	/**
	 * Clones a line and all its properties. Note that pen width is doubled for a calligraphy line instead of copied.
	 */
 	public Object clone() 
	{
		// polyWidth holds half the pen width because init halves it, so doubling passes the full
		// width to the copy.
		CalligraphyLine myLine = new CalligraphyLine(colour, polyWidth * 2);
		for (int count =0; count < this.getNpoints(); count++) 
		{
			myLine.addPoint(this.getXpoints()[count], this.getYpoints()[count], this.amplitude[count]);
		}
		myLine.scalex = scalex;
		myLine.scaley = scaley;
		myLine.hidden=hidden;
		myLine.hideOnClick=hideOnClick;
		myLine.usingGotoPage=usingGotoPage;
		myLine.gotoPage=gotoPage;
		myLine.usingLink=usingLink;
		myLine.myLink=myLink;
		myLine.alpha=alpha;
		myLine.filled=filled;
		if(filled) 
		{
			myLine.fillcolour=fillcolour;
		}
		myLine.isLocked=isLocked;
		myLine.isClone=isClone;
		// reverseScale runs last, after the points and scale factors are both copied.
		myLine.reverseScale();
		return myLine;
	}	
	/**
	 * Draw and fill the shape, then paint any extra images.
	 */
	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) 
	{
		if(hidden && hideOnClick) return;
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);
		g2D.setStroke(stroke);
		// getShape rebuilds myShape, so the fill on the next line uses the outline just computed.
		g2D.draw(getShape());
		g2D.fill(myShape);
		paintExtraImages(g2D);
	}
	
	/**
	 * Draw the whole shape and return its bounding box.
	 */
	public Rectangle drawPartial(Graphics2D g2D,boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) 
	{
		// forceDraw is ignored; the whole line is always redrawn.
		drawAll(g2D,destImage,sourceImage);
		return getBounds();
	}
	
	/**
	 * Draw and fill the thumbnail shape.
	 */
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) 
	{
		g2D.setComposite(makeComposite(alpha));
		g2D.setStroke(thstroke);
		g2D.setRenderingHints(renderingHints);
		g2D.setColor(colour);
		g2D.draw(getThumbShape());
		g2D.fill(getThumbShape());
	}

	/**
	 * Returns the pen width
	 */
	public float getPolyWidth() 
	{
		// Undoes the halving in init so callers see the full pen width.
		return polyWidth * 2;
	}
	
	/**
	 * Builds and returns the line shape.
	 */
	public Shape getShape() 
	{
		makeShape();
		return myShape;
	}
	
	/**
	 * Stores half the pen width and sets up the stroke and rendering hints.
	 */
	protected void init()
	{
		// Example: pen width 12 gives polyWidth 6 and a stroke 2 wide.
		polyWidth /= 2;
		stroke = new BasicStroke(polyWidth / 3,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
		renderingHints =  new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON) ;
		renderingHints.put(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_QUALITY) ;
	}
	
	/**
	 * Called by getShape(). Construct the line from curve and line segments
	 * and stroke it based on the amplitude (pen width) of each point.
	 */
	public void makeShape() 
	{
		GeneralPath genPth = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		Vector<Integer> amps = new Vector<Integer>();
		// Needs at least one point, because index 0 is read unconditionally.
		genPth.moveTo(getXpoints()[0] , getYpoints()[0] );
		amps.add(amplitude[0]);
		for (int i=0;i < getNpoints() - 1;i++)
		{
			int pointsLeft = getNpoints() - i;
			// With four or more points left from i, points i+1 to i+3 form a cubic curve and i
			// advances by three; the rest are joined with straight lines. Example: 5 points give
			// one curve to point 3 and a line to point 4.
			if (pointsLeft / 4 > 0)
			{
				genPth.curveTo(getXpoints()[i + 1], getYpoints()[i + 1], getXpoints()[i + 2], getYpoints()[i + 2], getXpoints()[i + 3], getYpoints()[i + 3]);
				// One amplitude per segment: a curve takes that of its first control point, a line
				// that of its start point.
				amps.add(amplitude[i + 1]);
				i += 2;
			}
			else
			{
				genPth.lineTo(getXpoints()[i + 1] , getYpoints()[i + 1] );
				amps.add(amplitude[i]);
			}
		}
		
		myShape = createStrokedShape(genPth,amps.toArray(new Integer[0]));		
	}
	
	/**
     * Creates a <code>Shape</code> for the stroked outline of the given
     * <code>Shape</code>.
     * @param shape the <code>Shape</code> to stroke.
     * @param amps the pen width amplitudes.
     * @return the <code>Shape</code> of the stroked outline.
     */
	public Shape createStrokedShape(Shape shape, Integer[] amps)
	{
		GeneralPath result=new GeneralPath();
		// The path is first outlined with a fixed 10-unit stroke, and the amplitudes then offset
		// that outline.
		shape = new BasicStroke(10).createStrokedShape(shape);
		PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null),
		FLATNESS);
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		int type = 0;
		float next = 0;
		int ampCount = 0;
		int ampsAvailable = amps.length;
		while (!it.isDone()) 
		{
			type = it.currentSegment(points);
			switch(type)
			{
			case PathIterator.SEG_MOVETO:
				moveX = lastX = points[0] + amps[ampCount] * 2;
				moveY = lastY = points[1] + amps[ampCount] * 2;
				result.moveTo(moveX, moveY);
				// ampCount advances only at each subpath start of the outline and stops at the
				// last entry, so it never runs past amps.
				if (ampCount < ampsAvailable - 1)
				{
					ampCount++;
				}
				next = 0;
				break;
				
			// Falls through so the closing edge back to the subpath start is resampled like any
			// other edge.
			case PathIterator.SEG_CLOSE:
				points[0] = moveX;
				points[1] = moveY;
			case PathIterator.SEG_LINETO:
				thisX = points[0] + amps[ampCount] * 2;
				thisY = points[1] + amps[ampCount] * 2;
				float dx = thisX - lastX;
				float dy = thisY - lastY;
				float distance = (float)Math.sqrt(dx * dx + dy * dy);
				// Samples the edge every 2 units, each sample shifted diagonally by twice the
				// current amplitude.
				if (distance >= next)
				{
					float r=1.0f/distance;
					while (distance >= next)
					{
						float x = lastX + next * dx * r;
						float y = lastY + next * dy * r;
						result.lineTo(x + amps[ampCount] * 2, y + amps[ampCount] * 2);
						next += 2;
					}
				}
				// Carries the leftover into the next edge so samples stay 2 apart across corners.
				// Example: an edge of length 5 with next 0 samples at 0, 2 and 4 and leaves next
				// at 1.
				next -= distance;
				lastX = thisX;
				lastY = thisY;
				break;
			}
			it.next();
		}
		return result;

	}

}
