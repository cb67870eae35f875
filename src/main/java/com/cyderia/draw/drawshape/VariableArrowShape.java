/*
 * Builds an arrow as one filled Area, joining a head triangle at the tip (x2,y2) with a tail
 * triangle that runs from the tip back to the start (x,y). It then paints that area with either a
 * flat colour or a linear alpha gradient from start to tip. makeShape stores the result in
 * myShape, and the three draw methods fill the plain, scaled or thumbnail shape. firstZValue and
 * lastZValue control both the gradient's end alphas and, in variable-width mode, how narrow the
 * tail's base is.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class VariableArrowShape extends ArrowLine {

	private static final long serialVersionUID = -5709920169273582180L;
	protected boolean isVariableColour = false;
	protected boolean isVariableWidth = false;
	protected float firstZValue = 0.2f;
	protected float lastZValue = 1.0f;
	/**
	 * Multiplier applied to lineWidth for the head width when variable width is off.
	 */
	protected int MAXWIDTH = 10;


	/**
	 * Rebuilds the geometry through the coordinate constructor and then copies the flags and z
	 * values; object fields such as colour and myLink are assigned by reference, so the copy
	 * shares them.
	 */
	public VariableArrowShape(VariableArrowShape srcShape) {
		this(	srcShape.ox, srcShape.oy,
				srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2,
				srcShape.ox3, srcShape.oy3,
				srcShape.scalex, srcShape.scaley,
				srcShape.colour, srcShape.lineWidth);
		this.hidden = srcShape.hidden;
		this.hideOnClick = srcShape.hideOnClick;
		this.usingGotoPage = srcShape.usingGotoPage;
		this.gotoPage = srcShape.gotoPage;
		this.usingLink = srcShape.usingLink;
		this.myLink = srcShape.myLink;
		this.arrowLine = srcShape.arrowLine;
		this.alpha = srcShape.alpha;
		this.isLocked = srcShape.isLocked;
		this.isClone = srcShape.isClone;
		this.strokeStyle = srcShape.strokeStyle;
		this.isVariableColour = srcShape.isVariableColour;
		this.isVariableWidth = srcShape.isVariableWidth;
		this.firstZValue = srcShape.firstZValue;
		this.lastZValue = srcShape.lastZValue;
	}

	
	public VariableArrowShape(int x, int y, int width, int height,
			double scalex, double scaley, Color colour, float lineWidth,int parrowline) {
		super(x,y,width,height,scalex,scaley,colour,lineWidth,parrowline);
		// arrowLine is assigned again after the superclass constructor has taken parrowline.
		this.arrowLine=parrowline;
	}

	
	/**
	 * Stores the raw corner coordinates first, because scale and init run afterwards on these
	 * fields.
	 */
	public VariableArrowShape (int px, int py, int px1, int py1, int px2, int py2, int px3, int py3, 
								double pscalex, double pscaley, Color pcolour, float plineWidth) {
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

		scale(scalex,scaley);
		init();
	}

	
	public Object clone() {
		VariableArrowShape strl = new VariableArrowShape(this);
		return strl;
	}


	public void makeShape() {
		// In variable-width mode the head is 80*lineWidth wide, so lineWidth 2 gives 160;
		// otherwise it is MAXWIDTH*lineWidth, so 10*2 gives 20.
		int widthToUse = Math.round(80*lineWidth);
		
		if(!isVariableWidth)
			widthToUse = Math.round(MAXWIDTH*lineWidth);

		// Only variable width narrows the tail: with width 160 and firstZValue 0.2 the tail base
		// is 32, while a fixed width keeps the tail as wide as the head.
		int tailWidth = isVariableWidth ? Math.round(widthToUse*firstZValue) : widthToUse;

		// Angle of the vector from the tip back to the start, used to place the base corners
		// square to the line.
		int dx = x-x2, dy=y-y2;
		double angle = Math.atan2(dy,dx);
		Point2D.Double C,D;

		// widthToUse/2 is integer division, so an odd width loses half a pixel: 15 gives 7 on each
		// side.
		double t2sina2 = ((widthToUse/2)*Math.sin(angle));
		double t2cosa2 = ((widthToUse/2)*Math.cos(angle));
		// The head's base sits back from the tip by one third of (x2-x3, y2-y1), truncated toward
		// zero by integer division.
		Point startHead = new Point((int)((x2-x3)/3), (int)((y2-y1)/3));
		// C and D are offset along (-sin, cos), which is perpendicular to the line, so the head's
		// base is widthToUse wide.
		C = new Point2D.Double((double)x2-startHead.x-t2sina2, (double)y2-startHead.y+t2cosa2);
		D = new Point2D.Double((double)x2-startHead.x+t2sina2, (double)y2-startHead.y-t2cosa2);

		GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);

		points.moveTo((double)x2,(double)y2);
		points.lineTo(C.x,C.y);
		points.lineTo(D.x,D.y);
		points.closePath();

		// Make head area
		Area headArea = new Area(points);

		// Tail triangle from the head tip out to the line start.
		points = new GeneralPath(GeneralPath.WIND_NON_ZERO);

		points.moveTo((double)x2,(double)y2);
		// Same perpendicular offset as the head, recomputed with the tail width so the tail's base
		// at (x,y) can be narrower than the head.
		t2sina2 = ((tailWidth/2)*Math.sin(angle));
		t2cosa2 = ((tailWidth/2)*Math.cos(angle));

		C = new Point2D.Double((double)x-t2sina2, (double)y+t2cosa2);
		D = new Point2D.Double((double)x+t2sina2, (double)y-t2cosa2);
		points.lineTo(C.x,C.y);
		points.lineTo(D.x,D.y);
		points.closePath();
		// Make tail area
		Area tailArea = new Area(points);

		// The union makes the overlap between head and tail fill only once, so a translucent alpha
		// does not darken the overlap.
		headArea.add(tailArea);
		myShape = headArea;
	}	


	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		// A hidden element draws nothing but still returns its bounds, so the caller can repaint
		// that region.
		if(hidden&&hideOnClick)
			return getBounds();
		if(isVariableColour) {
			// Alpha is the z value times 255, so 0.2 gives 51 at the start and 1.0 gives 255 at
			// the tip; Color rejects alpha outside 0 to 255, so both z values must lie between 0
			// and 1.
			Color startColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(firstZValue*255));
			Color endColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(lastZValue*255));
			GradientPaint gp = new GradientPaint(new Point(x,y), startColour, new Point(x2,y2), endColour);
			g2D.setPaint(gp);
		} else
			g2D.setColor(colour);
		g2D.fill(getShape());
		paintExtraImages(g2D);	
		return getBounds();
	}	


	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		if(hidden&&hideOnClick)
			return;
		if(isVariableColour) {
			Color startColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(firstZValue*255));
			Color endColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(lastZValue*255));
			GradientPaint gp = new GradientPaint(new Point(x,y), startColour, new Point(x2,y2), endColour);
			g2D.setPaint(gp);
		} else
			g2D.setColor(colour);
		g2D.fill(getScaledShape(pscalex,pscaley));
	}


	/**
	 * Unlike the other two draw methods, the thumbnail is painted whatever the hidden flags say,
	 * and it also sets the thumbnail stroke.
	 */
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setComposite(makeComposite(alpha));
		g2D.setStroke(thstroke);
		g2D.setRenderingHints(renderingHints);
		if(isVariableColour) {
			Color startColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(firstZValue*255));
			Color endColour = new Color(colour.getRed(),colour.getGreen(),colour.getBlue(), Math.round(lastZValue*255));
			GradientPaint gp = new GradientPaint(new Point(x,y), startColour, new Point(x2,y2), endColour);
			g2D.setPaint(gp);
		} else
			g2D.setColor(colour);
		g2D.fill(getThumbShape());
	}


	public void setVariableColour(boolean flag) {
		this.isVariableColour = flag;
	}

	
	public boolean getIsVariableWidth() {
		return this.isVariableWidth;
	}
	
	
	public void setVariableWidth(boolean flag) {
		this.isVariableWidth = flag;
	}

	
	public boolean getIsVariableColour() {
		return this.isVariableColour;
	}


	/**
	 * Only stores the values; the tail width changes at the next makeShape, while the gradient
	 * changes at the next draw.
	 */
	public void setZValues(float first, float last) {

		firstZValue = first;
		lastZValue = last;
	}

	
	public float getZFirst() {
		return this.firstZValue;
	}
	
	
	public float getZLast() {
		return this.lastZValue;
	}

}
