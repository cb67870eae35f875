/*
 * Models a rounded rectangle on a page as nine path pieces: a start point, four straight-edge end
 * points, and four three-point cubic corners. These are kept twice, as an unscaled original set
 * (the o-prefixed fields) and a drawn set. The two coordinate constructors fill the originals from
 * a RoundRectangle2D path in calculatePoints, then scale multiplies the originals into the drawn
 * set, while reverseScale divides drawn points back into originals. move, setRotationTransform and
 * setScaleTransform change the drawn points in place, call reverseScale and rebuild the
 * GeneralPath in makeShape. writeObject and readObject store both sets plus the style, link and
 * lock fields in one fixed order.
 */
package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RoundedRectangleShape extends ShapePageElement {

	private static final long serialVersionUID = 7737565285653853306L;

	/**
	 * Drawn end points of the four straight edges; in makeShape each is the lineTo target that
	 * comes just before its matching corner.
	 */
	protected Point2D.Double line1 = new Point2D.Double();
	protected Point2D.Double line2 = new Point2D.Double();
	protected Point2D.Double line3 = new Point2D.Double();
	protected Point2D.Double line4 = new Point2D.Double();

	/**
	 * Unscaled counterparts of line1 to line4; scale multiplies them into the drawn points and
	 * reverseScale rebuilds them by dividing.
	 */
	protected Point2D.Double oline1 = new Point2D.Double();
	protected Point2D.Double oline2 = new Point2D.Double();
	protected Point2D.Double oline3 = new Point2D.Double();
	protected Point2D.Double oline4 = new Point2D.Double();

	/**
	 * Each corner is one cubic segment stored as two control points followed by its end point, in
	 * the slot order PathIterator.currentSegment uses; the slots stay null until calculatePoints,
	 * readObject, clone or a setter fills them.
	 */
	protected Point2D.Double[] cub1 = new Point2D.Double[3];
	protected Point2D.Double[] cub2 = new Point2D.Double[3];
	protected Point2D.Double[] cub3 = new Point2D.Double[3];
	protected Point2D.Double[] cub4 = new Point2D.Double[3];

	/**
	 * Unscaled corners, laid out the same way as cub1 to cub4.
	 */
	protected Point2D.Double[] ocub1 = new Point2D.Double[3];
	protected Point2D.Double[] ocub2 = new Point2D.Double[3];
	protected Point2D.Double[] ocub3 = new Point2D.Double[3];
	protected Point2D.Double[] ocub4 = new Point2D.Double[3];

	/**
	 * ostart is the unscaled move-to point that opens the path; start is its drawn counterpart.
	 */
	protected Point2D.Double ostart = new Point2D.Double();
	protected Point2D.Double start = new Point2D.Double();

	/**
	 * Sets no points itself; clone builds on this constructor and then fills every point.
	 */
	public RoundedRectangleShape(Color colour, float penWidth) {
		System.out.println("RoundedRectangleShape construct, colour, penWidth, ");
		this.colour = colour;
		lineWidth = penWidth;
		scale(1D, 1D);
		init();
	}

	/**
	 * Derives the corners from the top-left point and the size, with y growing downward as in AWT:
	 * x1,y1 is top-right, x2,y2 bottom-right and x3,y3 bottom-left. Only x, y, x1 and y2 reach
	 * calculatePoints, so (10, 20, 120, 75) gives x1 = 130 and y2 = 95, a 120 by 75 box.
	 */
	public RoundedRectangleShape(int px, int py, int pwidth, int pheight, double pscalex, double pscaley, Color pcolour,
			float plineWidth) {
		System.out.println("RoundRect con");
		x = px;
		y = py;

		scalex = pscalex;
		scaley = pscaley;
		colour = pcolour;
		lineWidth = plineWidth;
		x1 = x + pwidth;
		y1 = y;
		x2 = x + pwidth;
		y2 = y + pheight;
		x3 = x;
		y3 = y + pheight;

		init();
		// calculatePoints fills only the unscaled originals, and the scale call after it
		// multiplies them into the drawn points, so these two calls must stay in this order.
		calculatePoints();
		scale(pscalex, pscaley);
	}

	/**
	 * Accepts the corners in either left/right order: x takes the smaller and x1 the larger of px
	 * and px1, while x2 takes the larger and x3 the smaller of px2 and px3. For example, px = 50
	 * and px1 = 10 give x = 10 and x1 = 50. The y values are kept as given, so the height used by
	 * calculatePoints is py2 - py.
	 */
	public RoundedRectangleShape(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3, double pscalex,
			double pscaley, Color pcolour, float plineWidth) {

		x = px < px1 ? px : px1;
		y = py;
		x1 = px1 > px ? px1 : px;
		y1 = py1;
		x2 = px2 > px3 ? px2 : px3;
		y2 = py2;
		x3 = px3 < px2 ? px3 : px2;
		y3 = py3;

		scalex = pscalex;
		scaley = pscaley;

		colour = pcolour;
		lineWidth = plineWidth;

		init();
		calculatePoints();
		scale(pscalex, pscaley);

	}

	/**
	 * Builds a RoundRectangle2D at x, y that is x1 - x wide and y2 - y high, and copies its path
	 * into the originals in iterator order: one move-to, then four pairs of a line-to and a cubic.
	 * The arc size is each side modulo 50, so a 120 by 75 box gets a 20 by 25 arc. A side that is
	 * a multiple of 50 gets a zero arc in that direction.
	 */
	protected void calculatePoints() {
		RoundRectangle2D roundedRectangle = new RoundRectangle2D.Double(x, y, (x1 - x), (y2 - y), (x1 - x) % 50,
				(y2 - y) % 50);
		// Reused for every segment; a move or line segment fills only the first two slots, and a
		// cubic fills all six.
		double pnts[] = new double[6];
		PathIterator pit = roundedRectangle.getPathIterator((AffineTransform) null);

		// Both corner arrays get fresh point objects on each call, so point references taken
		// earlier through getOcub1 and the similar getters are no longer the shape's points.
		ocub1[0] = new Point2D.Double();
		ocub1[1] = new Point2D.Double();
		ocub1[2] = new Point2D.Double();

		ocub2[0] = new Point2D.Double();
		ocub2[1] = new Point2D.Double();
		ocub2[2] = new Point2D.Double();

		ocub3[0] = new Point2D.Double();
		ocub3[1] = new Point2D.Double();
		ocub3[2] = new Point2D.Double();

		ocub4[0] = new Point2D.Double();
		ocub4[1] = new Point2D.Double();
		ocub4[2] = new Point2D.Double();

		cub1[0] = new Point2D.Double();
		cub1[1] = new Point2D.Double();
		cub1[2] = new Point2D.Double();

		cub2[0] = new Point2D.Double();
		cub2[1] = new Point2D.Double();
		cub2[2] = new Point2D.Double();

		cub3[0] = new Point2D.Double();
		cub3[1] = new Point2D.Double();
		cub3[2] = new Point2D.Double();

		cub4[0] = new Point2D.Double();
		cub4[1] = new Point2D.Double();
		cub4[2] = new Point2D.Double();

		// The first segment is the move-to, and each later read follows a pit.next(). The final
		// closing segment is never read, because makeShape adds closePath itself.
		pit.currentSegment(pnts);
		ostart.x = pnts[0];
		ostart.y = pnts[1];

		pit.next();
		pit.currentSegment(pnts);
		oline1.x = pnts[0];
		oline1.y = pnts[1];

		pit.next();
		pit.currentSegment(pnts);
		ocub1[0].x = pnts[0];
		ocub1[0].y = pnts[1];
		ocub1[1].x = pnts[2];
		ocub1[1].y = pnts[3];
		ocub1[2].x = pnts[4];
		ocub1[2].y = pnts[5];

		pit.next();
		pit.currentSegment(pnts);
		oline2.x = pnts[0];
		oline2.y = pnts[1];

		pit.next();
		pit.currentSegment(pnts);
		ocub2[0].x = pnts[0];
		ocub2[0].y = pnts[1];
		ocub2[1].x = pnts[2];
		ocub2[1].y = pnts[3];
		ocub2[2].x = pnts[4];
		ocub2[2].y = pnts[5];

		pit.next();
		pit.currentSegment(pnts);
		oline3.x = pnts[0];
		oline3.y = pnts[1];

		pit.next();
		pit.currentSegment(pnts);
		ocub3[0].x = pnts[0];
		ocub3[0].y = pnts[1];
		ocub3[1].x = pnts[2];
		ocub3[1].y = pnts[3];
		ocub3[2].x = pnts[4];
		ocub3[2].y = pnts[5];

		pit.next();
		pit.currentSegment(pnts);
		oline4.x = pnts[0];
		oline4.y = pnts[1];

		pit.next();
		pit.currentSegment(pnts);
		ocub4[0].x = pnts[0];
		ocub4[0].y = pnts[1];
		ocub4[1].x = pnts[2];
		ocub4[1].y = pnts[3];
		ocub4[2].x = pnts[4];
		ocub4[2].y = pnts[5];
	}

	/**
	 * Copies the drawn points into new Point2D objects so the copy shares none of them with this
	 * shape. It copies ostart but leaves the other originals as new zero points, then copies the
	 * transform, scale, link, lock and fill settings. scalex and scaley are set before the closing
	 * reverseScale() call, because this class's two-argument reverseScale divides the drawn points
	 * by those fields.
	 */
	@Override
	public Object clone() {
		RoundedRectangleShape rect = new RoundedRectangleShape(colour, lineWidth);

		rect.start = new Point2D.Double(start.x, start.y);

		rect.line1 = new Point2D.Double(line1.x, line1.y);
		rect.line2 = new Point2D.Double(line2.x, line2.y);
		rect.line3 = new Point2D.Double(line3.x, line3.y);
		rect.line4 = new Point2D.Double(line4.x, line4.y);

		rect.cub1[0] = new Point2D.Double(cub1[0].x, cub1[0].y);
		rect.cub1[1] = new Point2D.Double(cub1[1].x, cub1[1].y);
		rect.cub1[2] = new Point2D.Double(cub1[2].x, cub1[2].y);

		rect.cub2[0] = new Point2D.Double(cub2[0].x, cub2[0].y);
		rect.cub2[1] = new Point2D.Double(cub2[1].x, cub2[1].y);
		rect.cub2[2] = new Point2D.Double(cub2[2].x, cub2[2].y);

		rect.cub3[0] = new Point2D.Double(cub3[0].x, cub3[0].y);
		rect.cub3[1] = new Point2D.Double(cub3[1].x, cub3[1].y);
		rect.cub3[2] = new Point2D.Double(cub3[2].x, cub3[2].y);

		rect.cub4[0] = new Point2D.Double(cub4[0].x, cub4[0].y);
		rect.cub4[1] = new Point2D.Double(cub4[1].x, cub4[1].y);
		rect.cub4[2] = new Point2D.Double(cub4[2].x, cub4[2].y);

		rect.ostart = new Point2D.Double(ostart.x, ostart.y);

		rect.oline1 = new Point2D.Double();
		rect.oline2 = new Point2D.Double();
		rect.oline3 = new Point2D.Double();
		rect.oline4 = new Point2D.Double();

		rect.ocub1[0] = new Point2D.Double();
		rect.ocub1[1] = new Point2D.Double();
		rect.ocub1[2] = new Point2D.Double();

		rect.ocub2[0] = new Point2D.Double();
		rect.ocub2[1] = new Point2D.Double();
		rect.ocub2[2] = new Point2D.Double();

		rect.ocub3[0] = new Point2D.Double();
		rect.ocub3[1] = new Point2D.Double();
		rect.ocub3[2] = new Point2D.Double();

		rect.ocub4[0] = new Point2D.Double();
		rect.ocub4[1] = new Point2D.Double();
		rect.ocub4[2] = new Point2D.Double();

		rect.init();

		// Wrapping getTransform() in a new AffineTransform keeps later transform changes on one
		// shape from reaching the other.
		rect.transform = new AffineTransform(getTransform());
		rect.scalex = scalex;
		rect.scaley = scaley;

		rect.hidden = hidden;
		rect.hideOnClick = hideOnClick;
		rect.usingGotoPage = usingGotoPage;
		rect.gotoPage = gotoPage;
		rect.usingLink = usingLink;
		rect.myLink = myLink;
		rect.alpha = alpha;
		rect.filled = filled;

		rect.isLocked = isLocked;
		rect.isClone = isClone;
		// The fill colour is carried over only for filled shapes, matching what writeObject
		// stores.
		if (filled)
			rect.fillcolour = fillcolour;

		rect.reverseScale();
		return rect;
	}

	/**
	 * Returns the live array, not a copy; changing its points changes the drawn corner once
	 * makeShape runs again.
	 */
	public Point2D.Double[] getCub1() {
		return cub1;
	}

	public Point2D.Double[] getCub2() {
		return cub2;
	}

	public Point2D.Double[] getCub3() {
		return cub3;
	}

	public Point2D.Double[] getCub4() {
		return cub4;
	}

	@Override
	public Color getFillColour() {
		return fillcolour;
	}

	/**
	 * Returns the live unscaled array that scale and originalToScale read from.
	 */
	public Point2D.Double[] getOcub1() {
		return ocub1;
	}

	public Point2D.Double[] getOcub2() {
		return ocub2;
	}

	public Point2D.Double[] getOcub3() {
		return ocub3;
	}

	public Point2D.Double[] getOcub4() {
		return ocub4;
	}

	public Point2D.Double getOstart() {
		return ostart;
	}

	/**
	 * Scales whatever getShape() returns with a transform built only from the arguments, leaving
	 * scalex, scaley and every stored point untouched.
	 */
	@Override
	public Shape getScaledShape(double pscalex, double pscaley) {
		AffineTransform scat = AffineTransform.getScaleInstance(pscalex, pscaley);
		return scat.createTransformedShape(getShape());
	}

	public Point2D.Double getStart() {
		return start;
	}

	/**
	 * Rebuilds myShape from the drawn points only, in the same order that calculatePoints reads
	 * from the path iterator, with non-zero winding. Coordinates are narrowed to float. Any change
	 * to a drawn point shows only after this runs, which is why move and the transform setters
	 * call it last.
	 */
	@Override
	public void makeShape() {
		GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		points.moveTo((float) start.x, (float) start.y);
		points.lineTo((float) line1.x, (float) line1.y);
		points.curveTo((float) cub1[0].x, (float) cub1[0].y, (float) cub1[1].x, (float) cub1[1].y, (float) cub1[2].x,
				(float) cub1[2].y);
		points.lineTo((float) line2.x, (float) line2.y);
		points.curveTo((float) cub2[0].x, (float) cub2[0].y, (float) cub2[1].x, (float) cub2[1].y, (float) cub2[2].x,
				(float) cub2[2].y);
		points.lineTo((float) line3.x, (float) line3.y);
		points.curveTo((float) cub3[0].x, (float) cub3[0].y, (float) cub3[1].x, (float) cub3[1].y, (float) cub3[2].x,
				(float) cub3[2].y);
		points.lineTo((float) line4.x, (float) line4.y);
		points.curveTo((float) cub4[0].x, (float) cub4[0].y, (float) cub4[1].x, (float) cub4[1].y, (float) cub4[2].x,
				(float) cub4[2].y);

		// closePath joins the last corner's end point back to start.
		points.closePath();

		this.myShape = points;
	}

	/**
	 * Translates every drawn point in place by (px, py): for example, start (10, 20) moved by (5,
	 * -3) becomes (15, 17). It then calls reverseScale() before rebuilding the path.
	 */
	@Override
	public void move(int px, int py) {
		AffineTransform at = AffineTransform.getTranslateInstance(px, py);
		// AffineTransform.transform accepts the same point as source and destination, so each
		// point is updated in place.
		at.transform(this.start, this.start);
		at.transform(this.line1, this.line1);
		at.transform(this.cub1[0], this.cub1[0]);
		at.transform(this.cub1[1], this.cub1[1]);
		at.transform(this.cub1[2], this.cub1[2]);

		at.transform(this.line2, this.line2);
		at.transform(this.cub2[0], this.cub2[0]);
		at.transform(this.cub2[1], this.cub2[1]);
		at.transform(this.cub2[2], this.cub2[2]);

		at.transform(this.line3, this.line3);
		at.transform(this.cub3[0], this.cub3[0]);
		at.transform(this.cub3[1], this.cub3[1]);
		at.transform(this.cub3[2], this.cub3[2]);

		at.transform(this.line4, this.line4);
		at.transform(this.cub4[0], this.cub4[0]);
		at.transform(this.cub4[1], this.cub4[1]);
		at.transform(this.cub4[2], this.cub4[2]);

		this.reverseScale();
		makeShape();
	}

	@Override
	public void originalToScale() {
		// after changing zoom etc original point positions is given to
		// a set of points that are drawn in shape
		start.x = ostart.x;
		start.y = ostart.y;

		line1.x = oline1.x;
		line1.y = oline1.y;
		cub1[0].x = ocub1[0].x;
		cub1[0].y = ocub1[0].y;
		cub1[1].x = ocub1[1].x;
		cub1[1].y = ocub1[1].y;
		cub1[2].x = ocub1[2].x;
		cub1[2].y = ocub1[2].y;

		line2.x = oline2.x;
		line2.y = oline2.y;
		cub2[0].x = ocub2[0].x;
		cub2[0].y = ocub2[0].y;
		cub2[1].x = ocub2[1].x;
		cub2[1].y = ocub2[1].y;
		cub2[2].x = ocub2[2].x;
		cub2[2].y = ocub2[2].y;

		line3.x = oline3.x;
		line3.y = oline3.y;
		cub3[0].x = ocub3[0].x;
		cub3[0].y = ocub3[0].y;
		cub3[1].x = ocub3[1].x;
		cub3[1].y = ocub3[1].y;
		cub3[2].x = ocub3[2].x;
		cub3[2].y = ocub3[2].y;

		line4.x = oline4.x;
		line4.y = oline4.y;
		cub4[0].x = ocub4[0].x;
		cub4[0].y = ocub4[0].y;
		cub4[1].x = ocub4[1].x;
		cub4[1].y = ocub4[1].y;
		cub4[2].x = ocub4[2].x;
		cub4[2].y = ocub4[2].y;

		// The closing call recomputes the originals from the just-copied drawn points, using the
		// scalex and scaley fields.
		reverseScale(scalex, scaley);
	}

	/**
	 * Returns about half the distance from the click to the nearest edge of the
	 * bounding rectangle, and marks the element picked when that value is within
	 * minLineToClickDistance.
	 */
	@Override
	public long pickElement(int px, int py, long minLineToClickDistance) {

		picked(false);
		long returnValue = Long.MAX_VALUE;
		// The test uses the rectangle from getBounds(), not the rounded outline, so a click in the
		// empty rounded corner of that rectangle can still score as near.
		Rectangle bounds = this.getBounds();
		returnValue = pickElement(bounds, px, py, minLineToClickDistance);
		// A result equal to the threshold counts as a pick: with a threshold of 5, a result of 5
		// picks and 6 does not.
		if (minLineToClickDistance >= returnValue) {
			picked(true);
		} else
			picked(false);
		return returnValue;
	}

	/**
	 * Measures the click's distance to each of the four edges as line segments, truncates each to
	 * a whole number and keeps the smallest. It then subtracts half of that with integer division,
	 * which rounds the half up: 7.8 truncates to 7 and returns 7 - 3 = 4, while 10 returns 5. A
	 * click inside the rectangle is also measured to its nearest edge, so the centre of a large
	 * box scores high.
	 */
	public long pickElement(Rectangle rect, int px, int py, long minLineToClickDistance) {
		// getMaxX and getMaxY give x + width and y + height, cast to int so that all four segments
		// use whole-number corners.
		long top = (long) Line2D.ptSegDist(rect.x, rect.y, (int) rect.getMaxX(), rect.y, px, py);
		long right = (long) Line2D.ptSegDist((int) rect.getMaxX(), rect.y, (int) rect.getMaxX(), (int) rect.getMaxY(),
				px, py);
		long bottom = (long) Line2D.ptSegDist((int) rect.getMaxX(), (int) rect.getMaxY(), rect.x, (int) rect.getMaxY(),
				px, py);
		long left = (long) Line2D.ptSegDist(rect.x, (int) rect.getMaxY(), rect.x, rect.y, px, py);

		long returnValue = Long.MAX_VALUE;

		if (top < returnValue)
			returnValue = top;
		if (right < returnValue)
			returnValue = right;
		if (bottom < returnValue)
			returnValue = bottom;
		if (left < returnValue)
			returnValue = left;
		returnValue -= returnValue / 2;

		returnValue = (returnValue < 0) ? 0 : returnValue;

		return returnValue;
	}

	/**
	 * Deserialization runs no field initializers of this class, so every point and array is
	 * allocated here before a value is read into it; otherwise the first readDouble target would
	 * be null. The read order must match writeObject exactly: 34 doubles for the drawn set, 34 for
	 * the originals, then the scale, style, link and lock fields, and the fill colour only when
	 * filled was true.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		line1 = new Point2D.Double();
		line2 = new Point2D.Double();
		line3 = new Point2D.Double();
		line4 = new Point2D.Double();

		oline1 = new Point2D.Double();
		oline2 = new Point2D.Double();
		oline3 = new Point2D.Double();
		oline4 = new Point2D.Double();

		cub1 = new Point2D.Double[3];
		cub2 = new Point2D.Double[3];
		cub3 = new Point2D.Double[3];
		cub4 = new Point2D.Double[3];

		cub1[0] = new Point2D.Double();
		cub1[1] = new Point2D.Double();
		cub1[2] = new Point2D.Double();

		cub2[0] = new Point2D.Double();
		cub2[1] = new Point2D.Double();
		cub2[2] = new Point2D.Double();

		cub3[0] = new Point2D.Double();
		cub3[1] = new Point2D.Double();
		cub3[2] = new Point2D.Double();

		cub4[0] = new Point2D.Double();
		cub4[1] = new Point2D.Double();
		cub4[2] = new Point2D.Double();

		ocub1 = new Point2D.Double[3];
		ocub2 = new Point2D.Double[3];
		ocub3 = new Point2D.Double[3];
		ocub4 = new Point2D.Double[3];

		ocub1[0] = new Point2D.Double();
		ocub1[1] = new Point2D.Double();
		ocub1[2] = new Point2D.Double();

		ocub2[0] = new Point2D.Double();
		ocub2[1] = new Point2D.Double();
		ocub2[2] = new Point2D.Double();

		ocub3[0] = new Point2D.Double();
		ocub3[1] = new Point2D.Double();
		ocub3[2] = new Point2D.Double();

		ocub4[0] = new Point2D.Double();
		ocub4[1] = new Point2D.Double();
		ocub4[2] = new Point2D.Double();

		ostart = new Point2D.Double();
		start = new Point2D.Double();

		start.x = in.readDouble();
		start.y = in.readDouble();

		line1.x = in.readDouble();
		line1.y = in.readDouble();

		cub1[0].x = in.readDouble();
		cub1[0].y = in.readDouble();
		cub1[1].x = in.readDouble();
		cub1[1].y = in.readDouble();
		cub1[2].x = in.readDouble();
		cub1[2].y = in.readDouble();

		line2.x = in.readDouble();
		line2.y = in.readDouble();

		cub2[0].x = in.readDouble();
		cub2[0].y = in.readDouble();
		cub2[1].x = in.readDouble();
		cub2[1].y = in.readDouble();
		cub2[2].x = in.readDouble();
		cub2[2].y = in.readDouble();

		line3.x = in.readDouble();
		line3.y = in.readDouble();

		cub3[0].x = in.readDouble();
		cub3[0].y = in.readDouble();
		cub3[1].x = in.readDouble();
		cub3[1].y = in.readDouble();
		cub3[2].x = in.readDouble();
		cub3[2].y = in.readDouble();

		line4.x = in.readDouble();
		line4.y = in.readDouble();

		cub4[0].x = in.readDouble();
		cub4[0].y = in.readDouble();
		cub4[1].x = in.readDouble();
		cub4[1].y = in.readDouble();
		cub4[2].x = in.readDouble();
		cub4[2].y = in.readDouble();

		ostart.x = in.readDouble();
		ostart.y = in.readDouble();

		oline1.x = in.readDouble();
		oline1.y = in.readDouble();

		ocub1[0].x = in.readDouble();
		ocub1[0].y = in.readDouble();
		ocub1[1].x = in.readDouble();
		ocub1[1].y = in.readDouble();
		ocub1[2].x = in.readDouble();
		ocub1[2].y = in.readDouble();

		oline2.x = in.readDouble();
		oline2.y = in.readDouble();

		ocub2[0].x = in.readDouble();
		ocub2[0].y = in.readDouble();
		ocub2[1].x = in.readDouble();
		ocub2[1].y = in.readDouble();
		ocub2[2].x = in.readDouble();
		ocub2[2].y = in.readDouble();

		oline3.x = in.readDouble();
		oline3.y = in.readDouble();

		ocub3[0].x = in.readDouble();
		ocub3[0].y = in.readDouble();
		ocub3[1].x = in.readDouble();
		ocub3[1].y = in.readDouble();
		ocub3[2].x = in.readDouble();
		ocub3[2].y = in.readDouble();

		oline4.x = in.readDouble();
		oline4.y = in.readDouble();

		ocub4[0].x = in.readDouble();
		ocub4[0].y = in.readDouble();
		ocub4[1].x = in.readDouble();
		ocub4[1].y = in.readDouble();
		ocub4[2].x = in.readDouble();
		ocub4[2].y = in.readDouble();
		scalex = in.readDouble();
		scaley = in.readDouble();
		colour = (Color) in.readObject();
		lineWidth = in.readFloat();
		hidden = in.readBoolean();
		hideOnClick = in.readBoolean();
		usingGotoPage = in.readBoolean();
		gotoPage = in.readInt();
		usingLink = in.readBoolean();
		myLink = in.readUTF();
		alpha = in.readFloat();
		filled = in.readBoolean();

		this.isLocked = in.readBoolean();
		this.isClone = in.readBoolean();

		if (filled)
			fillcolour = (Color) in.readObject();
		// init() runs only after every field above has been restored.
		init();
	}

	/**
	 * Inverse of scale: each original becomes its drawn point divided by the scalex and scaley
	 * fields, so start (30, 45) with factors 2 and 1.5 gives ostart (15, 30). A zero factor gives
	 * infinite or NaN originals rather than an exception, because this is double division.
	 */
	@Override
	public void reverseScale(double pscalex, double pscaley) {
		ostart.x = start.x / scalex;
		ostart.y = start.y / scaley;

		oline1.x = line1.x / scalex;
		oline1.y = line1.y / scaley;

		ocub1[0].x = cub1[0].x / scalex;
		ocub1[0].y = cub1[0].y / scaley;
		ocub1[1].x = cub1[1].x / scalex;
		ocub1[1].y = cub1[1].y / scaley;
		ocub1[2].x = cub1[2].x / scalex;
		ocub1[2].y = cub1[2].y / scaley;

		oline2.x = line2.x / scalex;
		oline2.y = line2.y / scaley;

		ocub2[0].x = cub2[0].x / scalex;
		ocub2[0].y = cub2[0].y / scaley;
		ocub2[1].x = cub2[1].x / scalex;
		ocub2[1].y = cub2[1].y / scaley;
		ocub2[2].x = cub2[2].x / scalex;
		ocub2[2].y = cub2[2].y / scaley;

		oline3.x = line3.x / scalex;
		oline3.y = line3.y / scaley;

		ocub3[0].x = cub3[0].x / scalex;
		ocub3[0].y = cub3[0].y / scaley;
		ocub3[1].x = cub3[1].x / scalex;
		ocub3[1].y = cub3[1].y / scaley;
		ocub3[2].x = cub3[2].x / scalex;
		ocub3[2].y = cub3[2].y / scaley;

		oline4.x = line4.x / scalex;
		oline4.y = line4.y / scaley;

		ocub4[0].x = cub4[0].x / scalex;
		ocub4[0].y = cub4[0].y / scaley;
		ocub4[1].x = cub4[1].x / scalex;
		ocub4[1].y = cub4[1].y / scaley;
		ocub4[2].x = cub4[2].x / scalex;
		ocub4[2].y = cub4[2].y / scaley;
	}

	// when you move to a scale you need to rescale from
	// the original rectangle
	@Override
	public void scale(double pscalex, double pscaley) {
		// The early exit applies only when both stored factors and pscalex are 1, pscaley equals
		// the stored scaley, and x, y, x2, y2 still equal ox, oy, ox2, oy2; in every other case
		// all drawn points are recomputed.
		if (scalex == 1 && pscalex == 1D && scaley == 1 && scaley == pscaley && x == ox && y == oy && x2 == ox2
				&& y2 == oy2)
			return; // no need to reinitialise every time like when it's scaling

		// The factors are stored first because the lines below multiply by the fields; for
		// example, ostart (10, 20) with factors 2 and 1.5 gives start (20, 30).
		scalex = pscalex;
		scaley = pscaley;

		start.x = ostart.x * scalex;
		start.y = ostart.y * scaley;

		line1.x = oline1.x * scalex;
		line1.y = oline1.y * scaley;

		cub1[0].x = ocub1[0].x * scalex;
		cub1[0].y = ocub1[0].y * scaley;
		cub1[1].x = ocub1[1].x * scalex;
		cub1[1].y = ocub1[1].y * scaley;
		cub1[2].x = ocub1[2].x * scalex;
		cub1[2].y = ocub1[2].y * scaley;

		line2.x = oline2.x * scalex;
		line2.y = oline2.y * scaley;

		cub2[0].x = ocub2[0].x * scalex;
		cub2[0].y = ocub2[0].y * scaley;
		cub2[1].x = ocub2[1].x * scalex;
		cub2[1].y = ocub2[1].y * scaley;
		cub2[2].x = ocub2[2].x * scalex;
		cub2[2].y = ocub2[2].y * scaley;

		line3.x = oline3.x * scalex;
		line3.y = oline3.y * scaley;

		cub3[0].x = ocub3[0].x * scalex;
		cub3[0].y = ocub3[0].y * scaley;
		cub3[1].x = ocub3[1].x * scalex;
		cub3[1].y = ocub3[1].y * scaley;
		cub3[2].x = ocub3[2].x * scalex;
		cub3[2].y = ocub3[2].y * scaley;

		line4.x = oline4.x * scalex;
		line4.y = oline4.y * scaley;

		cub4[0].x = ocub4[0].x * scalex;
		cub4[0].y = ocub4[0].y * scaley;
		cub4[1].x = ocub4[1].x * scalex;
		cub4[1].y = ocub4[1].y * scaley;
		cub4[2].x = ocub4[2].x * scalex;
		cub4[2].y = ocub4[2].y * scaley;
	}

	/**
	 * Stores the caller's array itself, so the next scale or originalToScale call writes into the
	 * caller's points.
	 */
	public void setCub1(Point2D.Double[] cub1) {
		this.cub1 = cub1;
	}

	public void setCub2(Point2D.Double[] cub2) {
		this.cub2 = cub2;
	}

	public void setCub3(Point2D.Double[] cub3) {
		this.cub3 = cub3;
	}

	public void setCub4(Point2D.Double[] cub4) {
		this.cub4 = cub4;
	}

	/**
	 * Replaces the unscaled corner; the drawn corner follows only after the next scale or
	 * originalToScale call.
	 */
	public void setOcub1(Point2D.Double[] ocub1) {
		this.ocub1 = ocub1;
	}

	public void setOcub2(Point2D.Double[] ocub2) {
		this.ocub2 = ocub2;
	}

	public void setOcub3(Point2D.Double[] ocub3) {
		this.ocub3 = ocub3;
	}

	public void setOcub4(Point2D.Double[] ocub4) {
		this.ocub4 = ocub4;
	}

	/**
	 * Replaces the unscaled start point that scale and originalToScale copy from.
	 */
	public void setOstart(Point2D.Double ostart) {
		this.ostart = ostart;
	}

	/**
	 * Adopts the caller's point objects as the drawn set without copying them, so later changes by
	 * either side are shared. The ocub arrays are kept, but their entries are replaced and oline1
	 * to oline4 become new objects, so references taken earlier from those getters are no longer
	 * the shape's points. ostart is not reset, and scale(1, 1) runs before reverseScale().
	 */
	public void setPoints(Point2D.Double pstart, Point2D.Double pline1, Point2D.Double[] pcub1, Point2D.Double pline2,
			Point2D.Double[] pcub2, Point2D.Double pline3, Point2D.Double[] pcub3, Point2D.Double pline4,
			Point2D.Double[] pcub4) {
		this.start = pstart;
		this.line1 = pline1;
		this.line2 = pline2;
		this.line3 = pline3;
		this.line4 = pline4;

		this.cub1 = pcub1;
		this.cub2 = pcub2;
		this.cub3 = pcub3;
		this.cub4 = pcub4;

		this.oline1 = new Point2D.Double();
		this.oline2 = new Point2D.Double();
		this.oline3 = new Point2D.Double();
		this.oline4 = new Point2D.Double();

		this.ocub1[0] = new Point2D.Double();
		this.ocub1[1] = new Point2D.Double();
		this.ocub1[2] = new Point2D.Double();

		this.ocub2[0] = new Point2D.Double();
		this.ocub2[1] = new Point2D.Double();
		this.ocub2[2] = new Point2D.Double();

		this.ocub3[0] = new Point2D.Double();
		this.ocub3[1] = new Point2D.Double();
		this.ocub3[2] = new Point2D.Double();

		this.ocub4[0] = new Point2D.Double();
		this.ocub4[1] = new Point2D.Double();
		this.ocub4[2] = new Point2D.Double();

		this.scale(1D, 1D);
		this.reverseScale();
	}

	/**
	 * Adds pAngle to the stored angle and applies the caller's transform to every drawn point in
	 * place; the rotation itself comes from the transform, and pAngle is used only to keep the
	 * angle field in step.
	 */
	@Override
	public void setRotationTransform(AffineTransform at, float pAngle) {
		this.angle += pAngle;
		System.out.println("RoundRect setRotationTranform");
		at.transform(this.start, this.start);
		at.transform(this.line1, this.line1);
		at.transform(this.cub1[0], this.cub1[0]);
		at.transform(this.cub1[1], this.cub1[1]);
		at.transform(this.cub1[2], this.cub1[2]);

		at.transform(this.line2, this.line2);
		at.transform(this.cub2[0], this.cub2[0]);
		at.transform(this.cub2[1], this.cub2[1]);
		at.transform(this.cub2[2], this.cub2[2]);

		at.transform(this.line3, this.line3);
		at.transform(this.cub3[0], this.cub3[0]);
		at.transform(this.cub3[1], this.cub3[1]);
		at.transform(this.cub3[2], this.cub3[2]);

		at.transform(this.line4, this.line4);
		at.transform(this.cub4[0], this.cub4[0]);
		at.transform(this.cub4[1], this.cub4[1]);
		at.transform(this.cub4[2], this.cub4[2]);

		// Originals are refreshed from the rotated points so a later scale keeps the rotation.
		this.reverseScale();
		makeShape();
	}

	/**
	 * Multiplies the running resize factors by the transform's getScaleX and getScaleY entries, so
	 * resizeScaleX 1.5 times a 2x transform gives 3. It then moves every drawn point through the
	 * transform, refreshes the originals and rebuilds the path. For a transform that also rotates
	 * or shears, those entries are matrix values rather than pure scale factors.
	 */
	@Override
	public void setScaleTransform(AffineTransform at) {
		this.resizeScaleX *= at.getScaleX();
		this.resizeScaleY *= at.getScaleY();

		at.transform(this.start, this.start);
		at.transform(this.line1, this.line1);
		at.transform(this.cub1[0], this.cub1[0]);
		at.transform(this.cub1[1], this.cub1[1]);
		at.transform(this.cub1[2], this.cub1[2]);

		at.transform(this.line2, this.line2);
		at.transform(this.cub2[0], this.cub2[0]);
		at.transform(this.cub2[1], this.cub2[1]);
		at.transform(this.cub2[2], this.cub2[2]);

		at.transform(this.line3, this.line3);
		at.transform(this.cub3[0], this.cub3[0]);
		at.transform(this.cub3[1], this.cub3[1]);
		at.transform(this.cub3[2], this.cub3[2]);

		at.transform(this.line4, this.line4);
		at.transform(this.cub4[0], this.cub4[0]);
		at.transform(this.cub4[1], this.cub4[1]);
		at.transform(this.cub4[2], this.cub4[2]);

		this.reverseScale();
		makeShape();
	}

	public void setStart(Point2D.Double start) {
		this.start = start;
	}

	/**
	 * Writes the drawn set and then the originals, each in the order start, line1, cub1, line2,
	 * cub2, line3, cub3, line4, cub4 with x before y, followed by the scale, style, link and lock
	 * fields. readObject reads in this same order, so any change here must be mirrored there.
	 * writeUTF throws NullPointerException for a null myLink and UTFDataFormatException for one
	 * over 65535 encoded bytes.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(start.x);
		out.writeDouble(start.y);
		out.writeDouble(line1.x);
		out.writeDouble(line1.y);
		out.writeDouble(cub1[0].x);
		out.writeDouble(cub1[0].y);

		out.writeDouble(cub1[1].x);
		out.writeDouble(cub1[1].y);
		out.writeDouble(cub1[2].x);
		out.writeDouble(cub1[2].y);
		out.writeDouble(line2.x);
		out.writeDouble(line2.y);
		out.writeDouble(cub2[0].x);
		out.writeDouble(cub2[0].y);
		out.writeDouble(cub2[1].x);
		out.writeDouble(cub2[1].y);
		out.writeDouble(cub2[2].x);
		out.writeDouble(cub2[2].y);
		out.writeDouble(line3.x);
		out.writeDouble(line3.y);
		out.writeDouble(cub3[0].x);
		out.writeDouble(cub3[0].y);
		out.writeDouble(cub3[1].x);
		out.writeDouble(cub3[1].y);
		out.writeDouble(cub3[2].x);
		out.writeDouble(cub3[2].y);
		out.writeDouble(line4.x);
		out.writeDouble(line4.y);
		out.writeDouble(cub4[0].x);
		out.writeDouble(cub4[0].y);
		out.writeDouble(cub4[1].x);
		out.writeDouble(cub4[1].y);
		out.writeDouble(cub4[2].x);
		out.writeDouble(cub4[2].y);
		out.writeDouble(ostart.x);
		out.writeDouble(ostart.y);
		out.writeDouble(oline1.x);
		out.writeDouble(oline1.y);
		out.writeDouble(ocub1[0].x);
		out.writeDouble(ocub1[0].y);
		out.writeDouble(ocub1[1].x);
		out.writeDouble(ocub1[1].y);
		out.writeDouble(ocub1[2].x);
		out.writeDouble(ocub1[2].y);
		out.writeDouble(oline2.x);
		out.writeDouble(oline2.y);
		out.writeDouble(ocub2[0].x);
		out.writeDouble(ocub2[0].y);
		out.writeDouble(ocub2[1].x);
		out.writeDouble(ocub2[1].y);
		out.writeDouble(ocub2[2].x);
		out.writeDouble(ocub2[2].y);
		out.writeDouble(oline3.x);
		out.writeDouble(oline3.y);
		out.writeDouble(ocub3[0].x);
		out.writeDouble(ocub3[0].y);
		out.writeDouble(ocub3[1].x);
		out.writeDouble(ocub3[1].y);
		out.writeDouble(ocub3[2].x);
		out.writeDouble(ocub3[2].y);
		out.writeDouble(oline4.x);
		out.writeDouble(oline4.y);
		out.writeDouble(ocub4[0].x);
		out.writeDouble(ocub4[0].y);
		out.writeDouble(ocub4[1].x);
		out.writeDouble(ocub4[1].y);
		out.writeDouble(ocub4[2].x);
		out.writeDouble(ocub4[2].y);
		out.writeDouble(scalex);
		out.writeDouble(scaley);
		out.writeObject(colour);
		out.writeFloat(lineWidth);
		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		out.writeUTF(myLink);
		out.writeFloat(alpha);
		out.writeBoolean(filled);

		out.writeBoolean(this.isLocked);
		out.writeBoolean(this.isClone);

		// The fill colour is appended only for filled shapes, which is why readObject checks
		// filled before reading it.
		if (filled)
			out.writeObject(fillcolour);

	}

	/**
	 * Returns the live drawn point, not a copy.
	 */
	public Point2D.Double getLine1() {
		return line1;
	}

	public void setLine1(Point2D.Double line1) {
		this.line1 = line1;
	}

	public Point2D.Double getLine2() {
		return line2;
	}

	public void setLine2(Point2D.Double line2) {
		this.line2 = line2;
	}

	public Point2D.Double getLine3() {
		return line3;
	}

	public void setLine3(Point2D.Double line3) {
		this.line3 = line3;
	}

	public Point2D.Double getLine4() {
		return line4;
	}

	public void setLine4(Point2D.Double line4) {
		this.line4 = line4;
	}

	/**
	 * Returns the live unscaled point; a change to it reaches the drawn edge only through the next
	 * scale or originalToScale call.
	 */
	public Point2D.Double getOline1() {
		return oline1;
	}

	public void setOline1(Point2D.Double oline1) {
		this.oline1 = oline1;
	}

	public Point2D.Double getOline2() {
		return oline2;
	}

	public void setOline2(Point2D.Double oline2) {
		this.oline2 = oline2;
	}

	public Point2D.Double getOline3() {
		return oline3;
	}

	public void setOline3(Point2D.Double oline3) {
		this.oline3 = oline3;
	}

	public Point2D.Double getOline4() {
		return oline4;
	}

	/**
	 * Replaces the unscaled end point that scale and originalToScale copy from.
	 */
	public void setOline4(Point2D.Double oline4) {
		this.oline4 = oline4;
	}
}
