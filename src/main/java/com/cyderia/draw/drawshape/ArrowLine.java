/*
 * Draws a straight line from (x, y) to (x2, y2) with an arrow head at the end, and the integer
 * arrowLine adds decoration. Styles 2 and 6 add a second head at the start, 3 adds a small ellipse
 * there, 4 fills an ellipse at the start after stroking, 4 to 6 are dashed, and 7 shortens the
 * barbs. makeShape() builds the whole outline as one GeneralPath, which drawPartial() and
 * drawScaled() fill and stroke. pickElement() measures a click's distance for selection.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class ArrowLine extends ShapePageElement implements Cloneable
{
    private static final long serialVersionUID = 1L;

    protected int arrowLine;
       
    /**
     * Each barb leaves its tip 30 degrees off the line's direction.
     */
    final double PHI = Math.toRadians(30.0);          // Angle of the arrow head barbs

    public ArrowLine()
    {
        super();
    }

    public ArrowLine(ArrowLine srcShape)
    {
 
        // Delegates geometry, scale, colour, width and style to the coordinate constructor, then
        // copies the remaining display and behaviour flags.
        this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2, srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, srcShape.colour, srcShape.lineWidth, srcShape.arrowLine );

        this.hidden = srcShape.hidden;
        this.hideOnClick = srcShape.hideOnClick;
        this.usingGotoPage = srcShape.usingGotoPage;
        this.gotoPage= srcShape.gotoPage;
        this.usingLink = srcShape.usingLink;
        this.myLink = srcShape.myLink;
        this.arrowLine = srcShape.arrowLine;
        this.alpha = srcShape.alpha;
        this.isLocked = srcShape.isLocked;
        this.isClone = srcShape.isClone;
        this.strokeStyle = srcShape.strokeStyle;
    }

    public ArrowLine (int x, int y, int width, int height, double scalex,
            double scaley, Color colour, float lineWidth, int parrowline)
    {
        super(x, y, width, height, scalex, scaley, colour, lineWidth);
        this.arrowLine = parrowline;
 
		// Styles 4, 5 and 6 are dashed, and this is recorded as strokeStyle 2 so the draw methods
		// also dash them.
		if ((this.arrowLine == 4) || (this.arrowLine == 5) || (this.arrowLine == 6))
		{
        	this.strokeStyle = 2;
		}
    }

    public ArrowLine(int px, int py, int px1, int py1, int px2, int py2,
			int px3, int py3, double pscalex, double pscaley, Color pcolour,
			float plineWidth, int parrowLine)
	{
		this.ox = px;
	    this.oy = py;
	    this.ox1 = px1;
	    this.oy1 = py1;
	    this.ox2 = px2;
	    this.oy2 = py2;
	    this.ox3 = px3;
	    this.oy3 = py3;
		this.scalex = pscalex;
		this.scaley = pscaley;
		this.colour = pcolour;
		this.lineWidth = plineWidth;
		this.arrowLine = parrowLine;
		this.scale(this.scalex, this.scaley);
        this.init();
	}

    public Object clone(){
        ArrowLine strl= new ArrowLine(this);
        return strl;
    }
    
    public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		
		// Dash and gap are each twice the line width; for example, width 2 gives 4 on and 4 off.
		// Other styles get a solid round stroke.
		if(arrowLine == 4 || arrowLine == 5 ||arrowLine == 6 || this.strokeStyle ==2)
		{
			float [] dash1 = {lineWidth*2};
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, dash1, 0.1f );
			g2D.setStroke(stroke);
		}
		else
		{
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		g2D.setStroke(stroke);
		
		// If shape is hidden until clicked then do not draw it
		if(hidden && hideOnClick)
		{
				// Returns before any fill or draw, but the composite, hints and stroke have
				// already been set on g2D.
				return this.getBounds();
		}
			
		if(filled)
		{
			g2D.setColor(fillcolour);
			g2D.fill(this.getShape());
		}
		g2D.setColor(colour);
		g2D.draw(this.getShape());

		stroke = new BasicStroke(lineWidth,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2D.setStroke(stroke); 	

		// fill ellipse at start
		if (arrowLine == 4)
		{
			// The ellipse box is 2 × lineWidth square with its corner at (x − lineWidth, y −
			// lineWidth/2); width 4 at (10, 10) gives an 8×8 box starting at (6, 8).
			g2D.fill(new  Ellipse2D.Float(x - lineWidth, y - (lineWidth/2), (lineWidth *2), (lineWidth *2)));			
		}
	
        paintExtraImages(g2D);

        return this.getBounds();
	}
    
    public void drawScaled(Graphics2D g2D, double pscalex, double pscaley,
            int width, int height, BufferedImage destImage,
            PixelImage sourceImage)
    {
        g2D.setComposite(makeComposite(alpha));
        g2D.setRenderingHints(renderingHints);
        if (arrowLine == 4 || arrowLine == 5 || arrowLine == 6
                || this.strokeStyle == 2)
        {
            float[] dash1 = { lineWidth * 2 };
            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND, 1f, dash1, 0.1f);
        }
        else
        {
            stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND);
        }
        g2D.setStroke(stroke);

        // If shape is hidden until clicked then do not draw it
        if (hidden && hideOnClick) { return; }
        if (filled)
        {
            g2D.setColor(fillcolour);
            g2D.fill(this.getScaledShape(pscalex, pscaley));
        }
        g2D.setColor(colour);
        g2D.draw(this.getScaledShape(pscalex, pscaley));

        stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);
        g2D.setStroke(stroke);


		// fill ellipse at start
		if (arrowLine == 4)
		{
			// Here the ellipse is 1.5 × lineWidth across, and both its position and its size are
			// multiplied by the draw-time scale factors.
			g2D.fill(new  Ellipse2D.Double((x - lineWidth) * pscalex, (y - (lineWidth/2)) * pscaley, (lineWidth *3f/2f) * pscalex, (lineWidth *3f/2f) * pscaley));
		}
	}

    public int getArrowLine() 
    { 
        return arrowLine; 
    }
	
	/**
	 * Create a barb line of the arrow head starting at point p at the given angle.
	 */
	private Line2D getLine(Point2D p, double theta)
	{
	   // Barb length is five line widths, or three for style 7, truncated to an int; for example,
	   // width 1.5 gives 7.
	   int BARB = (int)(lineWidth * 5);
	   if (arrowLine == 7)
		{
			BARB	= (int)(lineWidth * 3);
		}
	   double x = p.getX() + BARB * Math.cos(theta);
	   double y = p.getY() + BARB * Math.sin(theta);
	   return new Line2D.Double(p.getX(), p.getY(), x, y);
	}

	
	/**
	 * Create a point one unit away from the node in the direction of theta.
	 */
	private Point2D getPoint(Point node, double theta)
	{
		Point2D.Double p = new Point2D.Double();

		p.x= node.x + Math.cos(theta);
		p.y = node.y + Math.sin(theta);
		return p;
	}


	/**
	 * Build the shape of an arrow from the x,y coords to the x2,y2 coords.
	 */
	public void makeShape()
	{
	   GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
	   
	   Point [] nodes = new Point[2]; 
	   nodes[0] = new Point(x, y);
	   nodes[1] = new Point(x2, y2);
	   
	   	// get points
	   	double dy = nodes[1].y - nodes[0].y;
	   	double dx = nodes[1].x - nodes[0].x;
	   	// theta is the direction from start to end; atan2 also handles vertical lines where dx is
	   	// zero.
	   	double theta = Math.atan2(dy, dx);
	
	   	// p0 lies one unit from the start toward the end, and p1 one unit beyond the end. For
	   	// example, (0,0) to (10,0) gives p0 (1,0) and p1 (11,0).
	   	Point2D p0 = getPoint(nodes[0], theta); 
	   	Point2D p1 = getPoint(nodes[1], theta);

	   	// Draw main lines for arrow
	  	points.moveTo(x, y);	   
	   	if ((arrowLine == 2) || (arrowLine == 6))
		{
	   		// Barbs at theta ± 30° from p0 point forward along the line, forming a head that faces
	   		// away from the end.
	   		points.append(getLine(p0,theta - PHI), false);
	   		points.append(getLine(p0,theta + PHI), false);
		}
	   else if (arrowLine == 3)
		{
	   		 points.append(new  Ellipse2D.Float(x - lineWidth, y - (lineWidth/2), (lineWidth *3f/2f), (lineWidth *3f/2f)),false);			
		}	   
	   	points.moveTo(x, y);
	   	points.append(new Line2D.Double(p0, p1), true);
	   	// Reversing theta makes the end barbs point back toward the start; in the example above
	   	// they leave (11,0) at 150 and 210 degrees.
	   	theta = theta + Math.PI;
	   	points.append(getLine(p1,theta - PHI), false);
	   	points.append(getLine(p1,theta + PHI), false);

		this.myShape = points;
	}
	
	public long pickElement(int px, int py, long minLineToClickDistance ) 
	{
		long distance = 0;	
		
		// Line without length: use the distance to the start point
		
		if ( (x1 - x == y2 - y) && (y2 - y == 0))
		{
			distance = (long)Math.sqrt(Math.pow((double)x - px,2) + Math.pow((double)y - py,2) );
		}		
		else 
		{
			distance = (long) Line2D.ptSegDist(x, y, x1, y2, px, py);                   // It calculates the distance of the point to the drawn line
		}
		// Half the line width is taken off so clicks on the stroke's edge count, and the result is
		// clamped at zero. For example, 5.7 truncates to 5, and subtracting 2 for width 4 gives 3.
		distance = distance - (long) (lineWidth/2);
		if (distance < 0)
		{
			distance = 0;
		}		
		
	    // Set picked to true or false depending on outcome
		picked ( distance <= minLineToClickDistance );		
		
		return distance;
	}
	
    
	public void setArrowLine( int pArrowLine)
	{
		this.arrowLine = pArrowLine;
	}
}
