/*
 * Draws an open line made of straight segments through stored points, with an optional dashed
 * stroke. The copy constructor rebuilds a shape from any PolyLine, and init() picks the stroke and
 * rendering hints. makeShape() turns the points into a GeneralPath. drawScaled() scales that path
 * at draw time and strokes it with the colour, stroke and alpha composite.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class AngleShape extends PolyLine implements Cloneable
{
	private static final long serialVersionUID = -3911640302952425909L;
	/**
	 * When true, init() replaces the stroke with a dashed one built from dash.
	 */
	private boolean hasDash = false;
	private float dash[];
	
	public AngleShape(Color colour, float penWidth)
	{
		super(colour, penWidth);
	}
	
	public AngleShape(Color colour, float penWidth,int [] xpoints, int [] ypoints, int points)
	{
		super(colour, penWidth);
		for(int i=0;i<points;i++)
		{
			this.addPoint(xpoints[i], ypoints[i]);
		}
	}
	
	public AngleShape(PolyLine srcSh, boolean hasDash, float [] dash)
	{
		super(srcSh.colour, srcSh.polyWidth);

		this.scalex = srcSh.scalex;
		this.scaley = srcSh.scaley;
		
		// dash and hasDash are set before init() because init() reads both to choose the stroke.
		this.dash = dash;
		this.hasDash = hasDash;
		
		this.init();
		for(int i=0; i<srcSh.getNpoints();i++)
		{
			this.addPoint(srcSh.getXpoints()[i], srcSh.getYpoints()[i]);
		}	
		
        this.hidden = srcSh.hidden;
        this.hideOnClick = srcSh.hideOnClick;
        this.usingGotoPage = srcSh.usingGotoPage;
        this.gotoPage= srcSh.gotoPage;
        this.usingLink = srcSh.usingLink;
        this.myLink = srcSh.myLink;
        this.alpha = srcSh.alpha;
        
        this.creativePenNo = srcSh.creativePenNo;
        this.isLocked = srcSh.isLocked;
        
        this.isClone = srcSh.isClone;
	}
		
	protected void init()
	{
		super.init();
        if (hasDash)
        {
    		if(this.dash.length ==0)
    		{
    			// An empty pattern falls back to an equal dash and gap of twice the pen width; for
    			// example, width 3 gives {6, 6}.
    			this.dash = new float[]{polyWidth*2, polyWidth*2};
    		}
        	this.stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,1f,dash, 0f);
        	renderingHints = new RenderingHints(
                	RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // set the quality
            renderingHints.put(
                	RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_SPEED);
        }
	}
	
    public Object clone()
    {
        // The copy receives the same dash array reference, not a new array.
        return new AngleShape(this, hasDash, dash);
    } 
    
	public boolean addCoordinate(int x, int y)
	{
			this.addPoint(x,y);
		return true;
	}
	
    public void makeShape()
    {
    	 GeneralPath genPth = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    	 // Needs at least one point; the path starts at the first point and stays open, with no
    	 // closePath.
    	 genPth.moveTo(getXpoints()[0], getYpoints()[0]);
    	 for(int i = 1; i< getNpoints(); i++)
    	 {
    		 genPth.lineTo(getXpoints()[i], getYpoints()[i]);
    	 }
         this.myShape = genPth;
    }
    
	public Shape getScaledShape(double pscalex, double pscaley)
	{		
		// Scaling is about the origin and applies to the path only; the stroke width set in
		// drawScaled is not scaled.
		AffineTransform scat = AffineTransform.getScaleInstance(pscalex,pscaley);
		return scat.createTransformedShape(this.getShape());		
	}
	
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage)
	{
		System.out.println("drawscaled: AngleShape");
		g2D.setRenderingHints(renderingHints);
		g2D.setColor(colour);
		g2D.setStroke(this.stroke);

		g2D.setComposite(makeComposite(alpha));
		g2D.draw(this.getScaledShape(pscalex, pscaley));
	}
}
