package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Line whose stroke width follows each point's zfactor scaled by maxPen, eased toward new widths
 * by averaging.
 */
public class VariableWidthLine extends PolyLine
{
	private static final long serialVersionUID = 5609965169711948391L;

	protected int minPen = 1; // minimum pen width, set to half the pen width by the constructors
	protected int maxPen = 40; // maximum pen width, set to twice the pen width by the constructors

	public VariableWidthLine(Color pcolour, float penWidth)
	{
		super(pcolour, penWidth);
		// The cast applies to polyWidth before doubling, so fractions are dropped: penWidth 5.7
		// gives maxPen 10 and minPen 2.
		maxPen = (int) polyWidth * 2;
		minPen = (int) polyWidth / 2;
	}
	
	public VariableWidthLine(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, float[] pzpoints, int points)
	{
		super(pcolour, penWidth, pxpoints, pypoints, points);
		
		// if we are going to use zoom on polyline objects, we need a zfactor for each coordinate.
		// each zfactor is used to multiply up to stroke width for a coordinate.
		zpoints = pzpoints;
		maxPen = (int) polyWidth * 2;
		minPen = (int) polyWidth / 2;
	}
	
	/** Adds a point to the end of the line. Need to know the zfactor (roughly the zoom) of the point relative
	 *  to the main draw area */
	@Override
	public boolean addCoordinate(int x, int y)
	{
		// Each point keeps the primary zfactor in force when it was added.
		zfactor = DrawDomain.getInstance().getPrimaryZValue();
		return addCoordinate(x, y, zfactor);
	}
	
	/** creates a copy of the VariableWidthLine object */
	@Override
	public Object clone()
	{
		VariableWidthLine myLine = new VariableWidthLine(this.colour, this.polyWidth);
		for (int count = 0; count < getNpoints(); count++)
		{
			myLine.addPoint(getXpoints()[count], getYpoints()[count], getZpoints()[count]);
		}
		myLine.scalex = this.scalex;
        myLine.scaley = this.scaley;
        myLine.hidden = this.hidden;
        myLine.hideOnClick = this.hideOnClick;
        myLine.usingGotoPage = this.usingGotoPage;
        myLine.gotoPage = this.gotoPage;
        myLine.usingLink = this.usingLink;
        myLine.myLink = this.myLink;
        myLine.alpha = this.alpha;
        myLine.filled = this.filled;
        if (this.filled) myLine.fillcolour= this.fillcolour;
        myLine.creativePenNo = this.creativePenNo;
        myLine.isLocked = this.isLocked;
        myLine.isClone = this.isClone;
        myLine.maxPen = this.maxPen;
        myLine.minPen = this.minPen;
        
	   myLine.reverseScale(); // don't want any scaling
	   // The pen range is set again after reverseScale, so the copy ends with this line's range.
	   myLine.minPen = this.minPen;
	   myLine.maxPen = this.maxPen;
		return myLine;
	}
	
	/** Draw the polyline using the default color etc */
	@Override
    public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
    {
        // Drawing is skipped only when both hidden and hideOnClick are set.
        if (hidden && hideOnClick) return; 
        g2D.setRenderingHints(renderingHints);
        g2D.setComposite(makeComposite(alpha));
        g2D.setColor(colour);
        
        
        // work on averages
        float lastWidth = maxPen * zpoints[0];

        BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2D.setStroke(bs);
       
        // With fewer than two points no segment is drawn.
        for (int i =0; i < npoints - 1; i++)
        {
        	float thisWidth = maxPen * zpoints[i];
              
        	if (thisWidth != lastWidth)
        	{
        		// Width moves halfway toward the new point's width instead of jumping: 20 then 10
        		// gives 15, and a further 10 gives 12.5.
        		lastWidth = (thisWidth+lastWidth)/2;  
        		bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        		g2D.setStroke(bs);
        	}
        	g2D.drawLine(xpoints[i], ypoints[i], xpoints[i+1], ypoints[i+1]);
        }
        
        if (filled) {
            g2D.setColor(fillcolour);
            g2D.fill(getShape());
        }
        
        paintExtraImages(g2D);  // draw any images
    }

	/**
	 * Draw part of a shape during live drawing.
	 * A bit cheaper than drawAll()
	 */
	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);

		// Padding is half the widest stroke plus one; maxPen 10 gives 6.
		int p = (int) ((maxPen / 2.0f) + 1);
		// remember the affected area around the first point
		Rectangle boundingBox = new Rectangle(getXpoints()[0] - p, getYpoints()[0] - p, p * 2, p * 2);

		// With exactly two points only the first segment is drawn. With one point nothing is drawn
		// and the box around that point is returned.
		if (getNpoints() > 2)
		{
			Point[] pointsToDraw = getPointsFromMark(4);
			if (pointsToDraw.length == 4 || forceDraw)			// don't draw unless 4 points received
			{
				// Calculate affected area
				int maxX, maxY;
				int minX, minY;
				minX = maxX = pointsToDraw[0].x;
				minY = maxY = pointsToDraw[0].y;
				for (int i = 0; i < pointsToDraw.length - 1; i++) {
					minX = Math.min(minX, pointsToDraw[i + 1].x);
					minY = Math.min(minY, pointsToDraw[i + 1].y);
					maxX = Math.max(maxX, pointsToDraw[i + 1].x);
					maxY = Math.max(maxY, pointsToDraw[i + 1].y);
				}

				// work on averages
				float lastWidth = maxPen * zpoints[markedIndex];
				// During live drawing widths never fall below minPen, unlike in drawAll.
				if (lastWidth < minPen)
					lastWidth = minPen;

				BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2D.setStroke(bs);

				for (int i = 0; i < pointsToDraw.length - 1; i++) {
					float thisWidth = maxPen * zpoints[markedIndex + i];

					if (thisWidth != lastWidth) {
						lastWidth = (thisWidth + lastWidth) / 2;
						if (lastWidth < minPen)
							lastWidth = minPen;

						bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
						g2D.setStroke(bs);
					}
					g2D.drawLine(pointsToDraw[i].x, pointsToDraw[i].y, pointsToDraw[i + 1].x, pointsToDraw[i + 1].y);
				}

				boundingBox.setRect(minX - p >= 0 ? minX - p : 0, minY - p >= 0 ? minY - p : 0, maxX - minX + 1 + (p * 2), maxY - minY + 1 + (p * 2));

				// The mark advances by one less than the number of points drawn, so the last
				// point, whose zfactor is at markedIndex + i, starts the next batch.
				incrementMark(pointsToDraw.length - 1);

				// This box is not trimmed to the image size.
				return boundingBox;

			}		
		}
		else if (getNpoints() > 1)                          
		{
			float lastWidth = maxPen * zpoints[0];
			float thisWidth = maxPen * zpoints[1];
			lastWidth = (lastWidth+thisWidth)/2;  
			BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2D.setStroke(bs);
		
			g2D.drawLine(getXpoints()[0], getYpoints()[0], getXpoints()[1], getYpoints()[1]);		
		}
		// Also reached when fewer than 4 points are waiting and forceDraw is false; only the box
		// around the first point is reported.
		return boundingBox;
	}

	/** Draw the polyline using the default color etc */
	@Override
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setComposite(makeComposite(alpha));
		g2D.setStroke(thstroke);
		g2D.setRenderingHints(renderingHints);
		g2D.setColor(colour);
		g2D.draw(getThumbShape());
		if (filled)
		{
			g2D.setColor(fillcolour);
			g2D.fill(getThumbShape());
		}
	}
	
	 @Override
	 public Shape getShape(){
	        // The shape is built on first request and kept afterwards.
	        if (myShape == null) makeShape();
	        return myShape;
	    }
	  /** sets up the stroke and rendering hints */
    @Override
    protected void init()  {
        // Every draw method here applies these hints; antialiasing smooths the varying-width
        // segments.
        stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);     
    }
}
