/*
 * Draws a translucent highlighter stroke on top of PolyLine. Every colour set through init or
 * setColour is rebuilt with alpha 100 of 255, and the line is drawn with round caps and joins at
 * polyWidth. Both the copy constructor and clone copy the points one by one through addPoint.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class HighlightLine extends com.cyderia.draw.drawshape.PolyLine
{
	private static final long	serialVersionUID	= -4548850879333540740L;

	/**
	 * Adds the first points entries of px and py, so both arrays need at least that many elements.
	 */
	public HighlightLine(Color colour, float penWidth, int px[], int py[], int points)
	{
		super(colour, penWidth);
		for (int i = 0; i < points; i++)
			addPoint(px[i], py[i]);
	}

	public HighlightLine(HighlightLine srcLine)
	{
		super(srcLine.colour, srcLine.polyWidth);
		this.scalex = srcLine.scalex;
		this.scaley = srcLine.scaley;
		// Rebuilds the stroke, rendering hints and translucent colour from the copied width and
		// colour.
		init();
		for (int i = 0; i < srcLine.getNpoints(); i++)
		{
			addPoint(srcLine.getXpoints()[i], srcLine.getYpoints()[i]);
		}
	}

	public HighlightLine(Color colour, float penWidth)
	{
		super(colour, penWidth);
	}

	protected void init()
	{
		stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		colour = new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), 100);
	}

	public void setColour(Color newColour)
	{
		colour = new Color(newColour.getRed(), newColour.getGreen(), newColour.getBlue(), 100);
	}

	/**
	 * Always accepts the point and returns true.
	 */
	public boolean addCoordinate(int x, int y)
	{
		addPoint(x, y);
		return true;
	}

	/**
	 * forceDraw is ignored; every call redraws the whole line through drawAll.
	 */
	public java.awt.Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, java.awt.image.BufferedImage destImage, PixelImage sourceImage)
	{
		drawAll(g2D, destImage, sourceImage);
		return getBounds();
	}

	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, java.awt.image.BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setRenderingHints(renderingHints);
		g2D.setColor(colour);
		g2D.setStroke(stroke);
		g2D.setComposite(makeComposite(alpha));
		g2D.draw(getScaledShape(pscalex, pscaley));
	}

	public Object clone()
	{
		HighlightLine myline = new HighlightLine(colour, polyWidth);
		for (int count = 0; count < getNpoints(); count++)
		{
			myline.addPoint(getXpoints()[count], getYpoints()[count]);
		}
		myline.scalex = scalex;
		myline.scaley = scaley;
		myline.hidden = hidden;
		myline.hideOnClick = hideOnClick;
		myline.usingGotoPage = usingGotoPage;
		myline.gotoPage = gotoPage;
		myline.usingLink = usingLink;
		myline.myLink = myLink;
		myline.alpha = alpha;
		myline.filled = filled;
		myline.creativePenNo = creativePenNo;
		// fillcolour is copied only when filled is set; reverseScale runs last, after scalex and
		// scaley have been copied.
		if (filled)
			myline.fillcolour = fillcolour;
		myline.isLocked = isLocked;
		myline.isClone = isClone;
		myline.reverseScale();
		return myline;
	}

}// HighlightLine
