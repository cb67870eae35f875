/*
 * Paints a RoundedRectangleShape as a solid area in its pen colour. Its geometry is held as a
 * start point, four line points and four sets of cubic control points. Construction passes a
 * position and size, or four unscaled points, to the base class. clone copies every line and curve
 * point by hand, then reinitialises and restores scale and flags. The draw methods set colour,
 * alpha composite and hints and fill the plain, scaled or thumbnail shape. Only drawPartial skips
 * hidden-on-click shapes and paints extra images.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class FillRoundedRectangleShape extends RoundedRectangleShape {

	private static final long serialVersionUID = 4378456536952097122L;

	/**
	 * Runs the position-and-size base constructor, then applies scale again with the same factors.
	 */
	public FillRoundedRectangleShape(int x, int y, int width, int height,
			double scaleX, double scaleY, Color penColour, float penWidth) {
		super(x, y, width, height, scaleX, scaleY, penColour, penWidth);
		scale(scaleX, scaleY);
	}

	// This receives 4 points unscaled
	public FillRoundedRectangleShape(int ax, int ay, int ax1, int ay1, int ax2,
			int ay2, int ax3, int ay3, double pscalex, double pscaley,
			Color pcolour, float plineWidth) {
		super(ax, ay, ax1, ay1, ax2, ay2, ax3, ay3, pscalex, pscaley, pcolour,
				plineWidth);
	}

	public FillRoundedRectangleShape(Color penColour, float penWidth) {
		super(penColour, penWidth);
	}

	/**
	 * Starts from the colour-and-width constructor, which must already have created the cub and
	 * ocub arrays, because their entries are written directly. The start, line and cubic points
	 * are copied into new Point2D objects, so the clone shares none of them with this shape.
	 */
	public Object clone() {
		FillRoundedRectangleShape froundRect = new FillRoundedRectangleShape(
				colour, lineWidth);

		froundRect.start = new Point2D.Double(start.x, start.y);
		froundRect.line1 = new Point2D.Double(line1.x, line1.y);
		froundRect.cub1[0] = new Point2D.Double(cub1[0].x, cub1[0].y);
		froundRect.cub1[1] = new Point2D.Double(cub1[1].x, cub1[1].y);
		froundRect.cub1[2] = new Point2D.Double(cub1[2].x, cub1[2].y);
		froundRect.line2 = new Point2D.Double(line2.x, line2.y);
		froundRect.cub2[0] = new Point2D.Double(cub2[0].x, cub2[0].y);
		froundRect.cub2[1] = new Point2D.Double(cub2[1].x, cub2[1].y);
		froundRect.cub2[2] = new Point2D.Double(cub2[2].x, cub2[2].y);
		froundRect.line3 = new Point2D.Double(line3.x, line3.y);
		froundRect.cub3[0] = new Point2D.Double(cub3[0].x, cub3[0].y);
		froundRect.cub3[1] = new Point2D.Double(cub3[1].x, cub3[1].y);
		froundRect.cub3[2] = new Point2D.Double(cub3[2].x, cub3[2].y);
		froundRect.line4 = new Point2D.Double(line4.x, line4.y);
		froundRect.cub4[0] = new Point2D.Double(cub4[0].x, cub4[0].y);
		froundRect.cub4[1] = new Point2D.Double(cub4[1].x, cub4[1].y);
		froundRect.cub4[2] = new Point2D.Double(cub4[2].x, cub4[2].y);

		// The oline and ocub points are fresh (0,0) points, not copies of this shape's, and they
		// are set before init is called.
		froundRect.oline1 = new Point2D.Double();
		froundRect.oline2 = new Point2D.Double();
		froundRect.oline3 = new Point2D.Double();
		froundRect.oline4 = new Point2D.Double();

		froundRect.ocub1[0] = new Point2D.Double();
		froundRect.ocub1[1] = new Point2D.Double();
		froundRect.ocub1[2] = new Point2D.Double();

		froundRect.ocub2[0] = new Point2D.Double();
		froundRect.ocub2[1] = new Point2D.Double();
		froundRect.ocub2[2] = new Point2D.Double();

		froundRect.ocub3[0] = new Point2D.Double();
		froundRect.ocub3[1] = new Point2D.Double();
		froundRect.ocub3[2] = new Point2D.Double();

		froundRect.ocub4[0] = new Point2D.Double();
		froundRect.ocub4[1] = new Point2D.Double();
		froundRect.ocub4[2] = new Point2D.Double();

		froundRect.init();

		// Scale factors and flags are copied after init. reverseScale runs last, so it works with
		// the copied scalex and scaley.
		froundRect.scalex = this.scalex;
		froundRect.scaley = this.scaley;
		froundRect.hidden = this.hidden;
		froundRect.hideOnClick = this.hideOnClick;
		froundRect.usingGotoPage = this.usingGotoPage;
		froundRect.gotoPage = this.gotoPage;
		froundRect.usingLink = this.usingLink;
		froundRect.myLink = this.myLink;
		froundRect.alpha = this.alpha;
		froundRect.isLocked = this.isLocked;
		froundRect.isClone = this.isClone;  
		
		froundRect.reverseScale();
		return froundRect;

	}

	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley,
			int width, int height, BufferedImage myImg, PixelImage pixelImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));

		g2D.setRenderingHints(renderingHints);
		g2D.fill(getScaledShape(pscalex, pscaley));
	}

	public Rectangle drawPartial(Graphics2D g2D, boolean overAllowed,
			BufferedImage myImg, PixelImage pixelImage) {

		g2D.setRenderingHints(renderingHints);

		// Hints are set before this check, so even a skipped shape leaves them on g2D. Both paths
		// return getBounds.
		if (hidden && hideOnClick)
			return getBounds();

		
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);
		g2D.setStroke(stroke);
		g2D.fill(getShape());
		paintExtraImages(g2D);

		return getBounds();
	}

	public void drawThumb(Graphics2D g2D, BufferedImage myImg,
			PixelImage pixelImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.fill(getThumbShape());

	}

	/**
	 * Straight-line distance between two points; for example, (1,1) to (4,5) gives sqrt(9 + 16) =
	 * 5.
	 */
	protected double lengthOfLine(double lineStartX, double lineStartY, double lineEndX, double lineEndY) {
		double distance = Math.sqrt(Math.pow(lineStartX - lineEndX, 2) + Math.pow(lineStartY - lineEndY, 2));
		return distance;
	}
}
