/*
 * Draws a poly line with a round-capped dashed stroke where each dash and each gap is twice the
 * pen width, and keeps a matching dashed stroke for thumbnails. The copy constructor rebuilds the
 * stroke through init, adds each source point in order, then copies the display, link and lock
 * flags; clone just calls it. scaleToThumb fills the thumbnail point arrays and builds the
 * thumbnail stroke on its first call.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class DashedLine extends PolyLine 
{
	private static final long serialVersionUID = -705070247874500601L;

	public DashedLine(DashedLine srcLine) 
	{
		super(srcLine.colour, srcLine.polyWidth);
		this.scalex = srcLine.scalex;
		this.scaley = srcLine.scaley;
		this.init();
		for (int i = 0; i < srcLine.getNpoints(); i++)
		{
			this.addPoint(srcLine.getXpoints()[i], srcLine.getYpoints()[i]);
		}
		hidden=srcLine.hidden;
		this.hideOnClick=srcLine.hideOnClick;
		this.usingGotoPage=srcLine.usingGotoPage;
		this.gotoPage=srcLine.gotoPage;
		this.usingLink=srcLine.usingLink;
		this.myLink=srcLine.myLink;
		alpha=srcLine.alpha;
		filled=srcLine.filled;
		creativePenNo=srcLine.creativePenNo;
		if(filled) fillcolour=srcLine.fillcolour;
		isLocked=srcLine.isLocked;
		isClone=srcLine.isClone;
	}

	public Object clone() 
	{
		DashedLine myLine = new DashedLine(this);
		return myLine;
	}

	public DashedLine(Color colour, float penWidth, int[] xpoints, int[] ypoints, int points) 
	{
		super(colour, penWidth);
		for (int i = 0; i < points; i++)
		{
			this.addPoint(xpoints[i], ypoints[i]);
		}
	}

	public DashedLine(Color colour, float penWidth) 
	{
		super(colour, penWidth);
		this.init();
	}

	protected void init()
	{
		// For a pen width of 3 this gives 6-unit dashes separated by 6-unit gaps, drawn 3 units
		// wide.
		float dash1[] = {(float) polyWidth*2,(float) polyWidth*2};
		stroke = new BasicStroke(polyWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,1f,dash1,0f);
		renderingHints =  new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON) ;
	       renderingHints.put(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_SPEED) ;
	}
	
	/**
	 * Draw the whole shape with the current alpha and return its bounding box.
	 */
	public Rectangle drawPartial(Graphics2D g2D,boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) 
	{
		g2D.setComposite(makeComposite(alpha));
		drawAll(g2D,destImage,sourceImage);
		return getBounds();
	}
    
	/**
	 * Scales each point into the thumbnail point arrays and creates the
	 * dashed thumbnail stroke, scaled by the x factor, if none exists yet.
	 * 
	 * @param thscalex The scale factor on an x axis
	 * @param thscaley The scale factor on a y axis
	 */
	public void scaleToThumb(double thscalex,double thscaley) 
	{
		// A zero factor returns before any thumbnail field changes, so the previous thumbnail
		// points and scale stay in use.
		if (thscaley == 0 || thscalex == 0) return;
	
		thumbscaleX=thscalex;
		thumbscaleY=thscaley;
		// The arrays match the capacity of the point arrays, but only the first getNpoints entries
		// are filled.
		thumbxpoints=new int[getXpoints().length];
		thumbypoints=new int[getYpoints().length];
		for(int i=0;i<getNpoints();i++) 
		{
			thumbxpoints[i] = (int) (getXpoints()[i] * thscalex);
			thumbypoints[i] = (int) (getYpoints()[i] * thscaley);
		}
		// Because the stroke is built only once, later calls with a different x factor keep the
		// first thumbnail width.
		if(thstroke==null)
		{
			// For example, pen width 4 at x scale 0.1 gives 0.4, which is raised to 1, so the
			// dashes become 2 units long.
			float thwidth=(float)(polyWidth*thumbscaleX);
			if(thwidth<1) thwidth=1;
			float thdash1[] = {thwidth*2,thwidth*2};
			thstroke = new BasicStroke(thwidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,1f,thdash1,0f);
		}
	}
}
