/*
 * Draws a polyline's points as one filled, anti-aliased region. makeShape turns the point list
 * into a closed path, using cubic curves while at least four points remain and straight segments
 * for the rest. The draw methods fill that path, or its scaled or thumbnail form, in the outline
 * colour with the shape's alpha, so getFilled and getFillColour report a fill in that same colour.
 * The copy constructor carries over points, scale, visibility, link and lock state from any
 * PolyLine, and clone relies on it. Picking counts any click inside the filled area as a direct
 * hit.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class FillSmoothShape extends PolyLine {

	private static final long serialVersionUID = -1621444424495463239L;

	public FillSmoothShape(Color colour, float penWidth)
	{
		super(colour, penWidth);
	}
	
	/**
	 * Copies the first points entries of the two arrays in order, so points must not exceed either
	 * array's length.
	 */
	public FillSmoothShape(Color colour, float penWidth, int xpoints[], int ypoints[], int points)
	{
		super(colour, penWidth);
		for(int i = 0; i < points; i++)
		{
			addPoint(xpoints[i], ypoints[i]);
		}
	}
	
	/**
	 * Scale is set before init and before the points are added, and the display, navigation, alpha
	 * and lock flags follow. The fill colour is copied only when the source is filled.
	 */
	public FillSmoothShape(PolyLine srcSh) {
		super(srcSh.colour, srcSh.polyWidth);
		scalex = srcSh.scalex;
		scaley = srcSh.scaley;
		init();

		for (int i = 0; i < srcSh.getNpoints(); i++) {
			addPoint(srcSh.getXpoints()[i], srcSh.getYpoints()[i]);
		}
		hidden = srcSh.hidden;
		hideOnClick = srcSh.hideOnClick;
		usingGotoPage = srcSh.usingGotoPage;
		gotoPage = srcSh.gotoPage;
		usingLink = srcSh.usingLink;
		myLink = srcSh.myLink;
		alpha = srcSh.alpha;
		filled = srcSh.filled; 
		if (filled) {
			fillcolour = srcSh.fillcolour; 
		}
		isLocked = srcSh.isLocked;
		isClone = srcSh.isClone;
	}
	
	@Override
	public Object clone() {
		FillSmoothShape sh = null;
		sh = new FillSmoothShape(this);
		return sh;
	}
	
	@Override
	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		drawPartial(g2D, true, destImage, sourceImage);
	}

	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
        // Hints are applied before the early return. A hidden shape that hides on click is not
        // drawn but still reports its bounds.
        g2D.setRenderingHints(renderingHints);
		if (hidden == true && hideOnClick == true) {
			return this.getBounds();
		}
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getShape());
		return this.getBounds();
	}

	@Override
	public void drawScaled(Graphics2D g2D, double scalex, double scaley, int width, int height, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.fill(getScaledShape(scalex, scaley));
	}

	@Override
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.fill(getThumbShape());
	}

	@Override
	public boolean getFilled() {
		return true;
	}	
	
	@Override
	public Color getFillColour()
	{ return colour;
	}
	
	@Override
	protected void init() {
		// Round caps and joins at polyWidth, plus quality anti-aliasing hints that every draw
		// method here applies before filling.
		stroke = new BasicStroke(polyWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}
	
	@Override
	public void makeShape() {
        GeneralPath genPth = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        // Starts at the first point, so at least one point is expected.
        genPth.moveTo(getXpoints()[0], getYpoints()[0]);

        // Each pass adds either a line to the next point or, when four or more points remain
        // counting the current one, a cubic curve with the next two points as control points and
        // the third as its end. The i += 2 plus the loop's i++ then advances by three. With 5
        // points, i=0 curves through points 1 and 2 to end at 3, then i=3 has two left and draws a
        // line to 4.
        for (int i = 0; i < (getNpoints() - 1); i++) {
            final int pointsLeft = getNpoints() - i;

            if ((pointsLeft / 4) > 0) {
                genPth.curveTo(getXpoints()[i + 1], getYpoints()[i + 1], getXpoints()[i + 2], getYpoints()[i + 2], getXpoints()[i + 3], getYpoints()[i + 3]);
                i += 2;
            } else {
                genPth.lineTo(getXpoints()[i + 1], getYpoints()[i + 1]);
            }
        }
        // Joins the last point back to the first so the fill covers a closed region.
        genPth.closePath();
        
        myShape = genPth;
	}


	@Override
	public long pickElement(int x, int y, long minLineToClickDistance) {
		long returnValue = super.pickElement(x, y, minLineToClickDistance);
		
		// A point inside the filled path replaces PolyLine's edge distance with 0 and marks the
		// shape picked.
		if(this.getShape().contains(x, y)){
			returnValue = 0l;
			this.picked(true);
		}
		return returnValue;
	}

}
