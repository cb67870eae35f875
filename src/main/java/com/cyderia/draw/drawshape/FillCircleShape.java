/*
 * Paints a circle as a solid area in its pen colour instead of an outline; the circle's geometry
 * is a start point plus four sets of cubic control points held by CircleShape. The constructors
 * pass either a position and size or four unscaled points to the base class. clone copies the
 * curve points and display flags by hand. Each draw method sets colour, alpha composite and
 * rendering hints, then fills the plain, scaled or thumbnail shape. Only drawPartial skips
 * hidden-on-click shapes and paints extra images.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * 
 *         FillCircleShape is a closed circle shape filled with the colour.
 */

public class FillCircleShape extends CircleShape {

	private static final long serialVersionUID = 4378456536952097122L;

	/**
	 * Builds through the position-and-size base constructor, then calls scale again with the same
	 * two factors.
	 */
	public FillCircleShape(int x, int y, int width, int height, double scaleX,
			double scaleY, Color penColour, float penWidth) {
		super(x, y, width, height, scaleX, scaleY, penColour, penWidth);
		scale(scaleX, scaleY);
	}

	// This receives 4 points unscaled
	public FillCircleShape(int ax, int ay, int ax1, int ay1, int ax2, int ay2,
			int ax3, int ay3, double pscalex, double pscaley, Color pcolour,
			float plineWidth) {
		super(ax, ay, ax1, ay1, ax2, ay2, ax3, ay3, pscalex, pscaley, pcolour,
				plineWidth);
	}

	public FillCircleShape(Color penColour, float penWidth) {
		super(penColour, penWidth);
	}

	/**
	 * Copies the start point and all twelve cubic control points into new Point2D objects, so the
	 * clone shares no point with this shape. Writing into fcirc.cub1 to cub4 and ocub1 to ocub4
	 * requires the colour-and-width constructor to have created those arrays already.
	 */
	public Object clone() {
		FillCircleShape fcirc = new FillCircleShape(colour, lineWidth);

		fcirc.start = new Point2D.Double(start.x, start.y);
		fcirc.cub1[0] = new Point2D.Double(cub1[0].x, cub1[0].y);
		fcirc.cub1[1] = new Point2D.Double(cub1[1].x, cub1[1].y);
		fcirc.cub1[2] = new Point2D.Double(cub1[2].x, cub1[2].y);
		fcirc.cub2[0] = new Point2D.Double(cub2[0].x, cub2[0].y);
		fcirc.cub2[1] = new Point2D.Double(cub2[1].x, cub2[1].y);
		fcirc.cub2[2] = new Point2D.Double(cub2[2].x, cub2[2].y);
		fcirc.cub3[0] = new Point2D.Double(cub3[0].x, cub3[0].y);
		fcirc.cub3[1] = new Point2D.Double(cub3[1].x, cub3[1].y);
		fcirc.cub3[2] = new Point2D.Double(cub3[2].x, cub3[2].y);
		fcirc.cub4[0] = new Point2D.Double(cub4[0].x, cub4[0].y);
		fcirc.cub4[1] = new Point2D.Double(cub4[1].x, cub4[1].y);
		fcirc.cub4[2] = new Point2D.Double(cub4[2].x, cub4[2].y);

		// The ocub entries are new points at (0,0), not copies of this shape's, and they are in
		// place before init runs.
		fcirc.ocub1[0] = new Point2D.Double();
		fcirc.ocub1[1] = new Point2D.Double();
		fcirc.ocub1[2] = new Point2D.Double();

		fcirc.ocub2[0] = new Point2D.Double();
		fcirc.ocub2[1] = new Point2D.Double();
		fcirc.ocub2[2] = new Point2D.Double();

		fcirc.ocub3[0] = new Point2D.Double();
		fcirc.ocub3[1] = new Point2D.Double();
		fcirc.ocub3[2] = new Point2D.Double();

		fcirc.ocub4[0] = new Point2D.Double();
		fcirc.ocub4[1] = new Point2D.Double();
		fcirc.ocub4[2] = new Point2D.Double();

		fcirc.init();

		// Scale factors and flags are copied after init. reverseScale runs last, so it sees the
		// copied scalex and scaley.
		fcirc.scalex = this.scalex;
		fcirc.scaley = this.scaley;
		fcirc.hidden = this.hidden;
		fcirc.hideOnClick = this.hideOnClick;
		fcirc.usingGotoPage = this.usingGotoPage;
		fcirc.gotoPage = this.gotoPage;
		fcirc.usingLink = this.usingLink;
		fcirc.myLink = this.myLink;
		fcirc.alpha = this.alpha;
		fcirc.isSemiCircle = this.isSemiCircle;
		fcirc.isLocked = this.isLocked;
		fcirc.isClone = this.isClone;  

		fcirc.reverseScale();
		return fcirc;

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

		// Rendering hints are set even when the shape is skipped. Either way the caller gets the
		// same bounds.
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
	 * Euclidean distance between the two ends; for example, (0,0) to (3,4) gives sqrt(9 + 16) = 5.
	 */
	protected double lengthOfLine(double lineStartX, double lineStartY, double lineEndX, double lineEndY) {
		double distance = Math.sqrt(Math.pow(lineStartX - lineEndX, 2) + Math.pow(lineStartY - lineEndY, 2));
		return distance;
	}

}
