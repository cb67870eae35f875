package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Polygon shape that is painted filled with its colour. No outline is stroked.
 */
public class FillAngleShape extends AngleShape {

	private static final long serialVersionUID = -5856088924426331039L;

	/**
	 * Constructs a new FillAngleShape, with no points in the polygon.
	 */
	public FillAngleShape(Color colour, float penWidth) {
		super(colour, penWidth);
	}

	/**
	 * Constructs and initializes a FillAngleShape from the given point arrays.
	 * 
	 * @param npoints
	 *            the number of points to take from the arrays
	 */
	public FillAngleShape(Color colour, float penWidth, int xpoints[], int ypoints[], int npoints) {
		super(colour, penWidth);
		// npoints must not exceed either array's length. xpoints[0] is read even when npoints is
		// 0, so each array needs at least one entry.
		for (int i = 0; i < npoints; i++) {
			addPoint(xpoints[i], ypoints[i]);
		}
		// for painting polygons the last point should be the same as the first
		// point for closing the path
		addPoint(xpoints[0], ypoints[0]);
	}

	
	/**
	 * reverseScale runs last, after the scale fields are copied, so it works from this shape's
	 * scale.
	 */
	public Object clone() {
		FillAngleShape myLine = new FillAngleShape(colour, polyWidth);
		for (int count = 0; count < getNpoints(); count++)
			myLine.addPoint(getXpoints()[count], getYpoints()[count]);

		myLine.scalex = this.scalex;
		myLine.scaley = this.scaley;
		myLine.hidden = this.hidden;
		myLine.hideOnClick = this.hideOnClick;
		myLine.usingGotoPage = this.usingGotoPage;
		myLine.gotoPage = this.gotoPage;
		myLine.usingLink = this.usingLink;
		myLine.myLink = this.myLink;
		myLine.alpha = this.alpha;
		myLine.creativePenNo = this.creativePenNo;
		myLine.isLocked = this.isLocked;
		myLine.isClone = this.isClone;

		myLine.reverseScale();
		return myLine;
	}

	/**
	 * Constructs and initializes a FillAngleShape from the specified
	 * PolyLine, keeping its scale
	 * 
	 * @param srcSh
	 *            A specified PolyLine
	 */
	public FillAngleShape(PolyLine srcSh) {
		super(srcSh.colour, srcSh.polyWidth);
		this.scalex = srcSh.scalex;
		this.scaley = srcSh.scaley;
		// Scale is set before init() and the points are added after it. This constructor appends
		// no closing point; the path is closed only by makeShape's closePath.
		init();
		for (int i = 0; i < srcSh.getNpoints(); i++) {
			addPoint(srcSh.getXpoints()[i], srcSh.getYpoints()[i]);
		}
	}

	/**
	 * Constructs and initializes a closed FillAngleShape from the Polyline
	 * 
	 * @param poly
	 *            A specified PolyLine
	 */
	public FillAngleShape(PolyLine poly, boolean hasDash, float[] dash) {
		super(poly.colour, poly.polyWidth);
		System.out.println("npoints: " + getNpoints());
		for (int i = 0; i < poly.getNpoints(); i++) {
			addPoint(poly.getXpoints()[i], poly.getYpoints()[i]);
		}
		// for painting polygons the last point should be the same as the first
		// point for closing the path
		addPoint(getXpoints()[0], getYpoints()[0]);

	}

	public Rectangle drawPartial(Graphics2D g2D, boolean overAllowed, BufferedImage myImg,
			PixelImage pixelImage) {
		g2D.setRenderingHints(renderingHints);

		// A hidden shape paints nothing but still returns its bounds, so callers get the same
		// rectangle either way.
		if (hidden && hideOnClick)
			return getBounds();

		
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);
		g2D.fill(getShape());

		return getBounds();
	}

	public void drawScaled(Graphics2D g2D, double sclex, double scley, int width, int height, BufferedImage myImg,
			PixelImage pixelImage) {
		g2D.setRenderingHints(renderingHints);
		
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);
		g2D.fill(getScaledShape(sclex, scley));

	}

	public void drawThumb(Graphics2D g2D, BufferedImage myImg, PixelImage pixelImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getThumbShape());

	}

	public void drawAll(Graphics2D g2D, BufferedImage myImg, PixelImage pixelImage) {
		drawPartial(g2D, true, myImg,pixelImage) ;
	}

	public boolean getFilled() {
		return true;
	}

	public Color getFillColour() {
		return colour;
	}

	/**
	 * Returns 0 when the click is inside the filled path, 1 when only contains() matches, and
	 * Long.MAX_VALUE otherwise.
	 */
	public long pickElement(int xpos, int ypos, long minLineToClickDistance) {

		if (getShape().contains(xpos, ypos)) {
			picked(true);
			return 0;
		} else {
			long returnValue = Long.MAX_VALUE;

			if (contains(xpos, ypos)) {
				returnValue = 1;
				picked(true);
			}
			return returnValue;
		}

	}

	/**
	 * Needs at least one point. closePath joins the last point to the first. Non-zero winding
	 * fills areas where a self-crossing outline overlaps itself.
	 */
	public void makeShape() {
		GeneralPath genPth = new GeneralPath(GeneralPath.WIND_NON_ZERO); // winding
																			// rule
																			// is
																			// "Non
																			// Zero"

		genPth.moveTo(getXpoints()[0], getYpoints()[0]);

		for (int i = 1; i < getNpoints(); i++) {
			genPth.lineTo(getXpoints()[i], getYpoints()[i]);
		}

		genPth.closePath();
		myShape = genPth;

	}

}
