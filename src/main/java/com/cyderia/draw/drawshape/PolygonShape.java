/*
 * Builds a regular polygon, or a five-point star, from a rectangle's corners and draws it at full
 * size, at a given scale or as a thumbnail. Each vertex is kept twice: nodes holds the coordinates
 * that get drawn, and ocub1 holds the same points divided by the scale factors. scale rebuilds
 * nodes from ocub1, while move and the rotate and scale transforms change nodes in place before
 * calling reverseScale and makeShape to rebuild the cached path. The constructors set the corners
 * and side count, size both arrays, call init for the stroke and then calculatePoints. writeObject
 * and readObject use one fixed field order that both must keep.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PolygonShape extends ShapePageElement implements Serializable {
	private static final long serialVersionUID = 7737565285653853306L;
	/**
	 * Vertex coordinates used for drawing and transforms; holds sides entries, or sides * 2 for a
	 * five-point star, where outer and inner points alternate.
	 */
	private Point2D.Double[] nodes;
	/**
	 * Same count as nodes; scale multiplies these by scalex and scaley to fill nodes, and
	 * reverseScale divides nodes by those factors to fill these.
	 */
	protected Point2D.Double[] ocub1;
	private int sides = 3;
	/**
	 * Changes the geometry only when sides is 5; for any other count every method takes the plain
	 * polygon branch.
	 */
	private boolean isStarShape = false;
	/**
	 * When set, the outline colour fills the shape instead of stroking it; separate from filled,
	 * which paints fillcolour underneath first.
	 */
	private boolean filledPolygon = false;

	/**
	 * Allocates neither point array; clone fills nodes and ocub1 right after calling this.
	 */
	public PolygonShape(Color colour, float penWidth) {

		this.colour = colour;

		lineWidth = penWidth;
		scale(1.0, 1.0);
		init();
	}

	/**
	 * Corners run clockwise from the top-left (x,y), so (x2,y2) to (x3,y3) is the bottom edge.
	 * Side count and star flag come from the tools handler at construction time.
	 */
	public PolygonShape(int px, int py, int pwidth, int pheight, double pscalex, double pscaley, Color pcolour,
			float plineWidth) {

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

		sides = DrawDomain.getInstance().getToolshandler().getPolygonSides();
		isStarShape = DrawDomain.getInstance().getToolshandler().getIsStarShape();
		// Both arrays must be sized before calculatePoints, which writes to every slot.
		if (isStarShape && sides == 5) {
			ocub1 = new Point2D.Double[sides * 2]; // 5 points star
			nodes = new Point2D.Double[sides * 2]; // 5 points star
		} else {
			ocub1 = new Point2D.Double[sides];
			nodes = new Point2D.Double[sides];
		}

		init();
		calculatePoints();
		scale(pscalex, pscaley);

	}

	/**
	 * Same as the constructor above, but the caller supplies the side count and star flag.
	 */
	public PolygonShape(int px, int py, int pwidth, int pheight, double pscalex, double pscaley, Color pcolour,
			float plineWidth, int numSides, boolean isStar) {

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

		sides = numSides;
		isStarShape = isStar;
		if (isStarShape && sides == 5) {
			ocub1 = new Point2D.Double[sides * 2]; // 5 points star
			nodes = new Point2D.Double[sides * 2]; // 5 points star
		} else {
			ocub1 = new Point2D.Double[sides];
			nodes = new Point2D.Double[sides];
		}

		init();
		calculatePoints();
		scale(pscalex, pscaley);
	}

	/**
	 * Swapping px/px1 and px2/px3 makes x and x3 the left corners and x1 and x2 the right ones,
	 * whatever order the points arrive in. sides and isStarShape are not set here, so they keep
	 * their defaults of 3 and false and the result is a triangle.
	 */
	public PolygonShape(final int px, final int py, final int px1, final int py1, final int px2, final int py2,
			final int px3, final int py3, final double pscalex, final double pscaley, final Color pcolour,
			final float plineWidth) {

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

		if (isStarShape && sides == 5) {
			ocub1 = new Point2D.Double[sides * 2]; // 5 points star
			nodes = new Point2D.Double[sides * 2]; // 5 points star
		} else {
			ocub1 = new Point2D.Double[sides];
			nodes = new Point2D.Double[sides];
		}
		calculatePoints();
		scale(pscalex, pscaley);
	}

	/**
	 * Places vertex i at angle i * 2π / sides, clockwise from straight up, on a circle of radius r
	 * centred at (a0, b0 - r/2), where (a0, b0) is the midpoint of the bottom edge. Example: 4
	 * sides, r = 10, a0 = 50, b0 = 100 gives (50,85), (60,95), (50,105), (40,95).
	 */
	private void calculatePoints() {
		final Line2D.Double top = new Line2D.Double(x3, y3, x2, y2);
		final int a0 = (int) top.getBounds().getCenterX();
		final int b0 = (int) top.getBounds().getCenterY();

		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Point2D.Double();
		}

		double radius = getRadius();
		double pntAngle = Math.PI * 2.0 / sides;// Inter-point angle (radians)

		// A hexagon steps in 30° increments over 12 angles and keeps only the odd ones (30°, 90°,
		// … 330°), so its top and bottom edges lie flat; temp index i goes to slot i / 2, e.g. 11
		// to 5.
		if (sides == 6) {
			Point2D.Double[] temp = new Point2D.Double[sides * 2];
			pntAngle = Math.PI * 2.0 / (sides * 2);
			for (int i = 0; i < ocub1.length; i++)
				ocub1[i] = new Point2D.Double();

			for (int i = 0; i < temp.length; i++) {
				temp[i] = new Point2D.Double(a0 + radius * Math.sin(i * pntAngle),
						b0 - radius * Math.cos(i * pntAngle) - (radius / 2));
				if (i % 2 == 1) {
					ocub1[i / 2].x = nodes[i / 2].x = temp[i].x;
					nodes[i / 2].y = ocub1[i / 2].y = temp[i].y;
				}
			}
		} else {
			// For a star this fills only the first five slots of each array; slots 5 to 9 are all
			// overwritten by the star block below.
			for (int i = 0; i < sides; i++) {
				ocub1[i] = new Point2D.Double(a0 + radius * Math.sin(i * pntAngle),
						b0 - radius * Math.cos(i * pntAngle) - (radius / 2));
				nodes[i].x = ocub1[i].x;
				nodes[i].y = ocub1[i].y;
			}
		}

		// Outer points come from the five vertices above. Inner points 7 and 9 mirror 3 and 1
		// across the vertical line through the top vertex nodes[0]. Point 5 lies on that line, a
		// third of the way from point 3's height to point 4's.
		if (isStarShape && sides == 5) {
			// star outline: outer points (even indices) alternate with inner points (odd indices)
			Point2D.Double[] star = new Point2D.Double[sides * 2];
			star[0] = new Point2D.Double(nodes[0].x, nodes[0].y);
			star[1] = new Point2D.Double(nodes[0].x + (nodes[2].x - nodes[0].x) / 3 + 2, nodes[1].y);
			star[2] = new Point2D.Double(nodes[1].x, nodes[1].y);
			star[3] = new Point2D.Double(star[1].x + (star[1].x - nodes[0].x) * 2 / 3,
					nodes[1].y + (nodes[1].y - nodes[0].y) * 2 / 3);
			star[4] = new Point2D.Double(nodes[2].x, nodes[2].y);
			star[5] = new Point2D.Double(nodes[0].x, star[3].y + (star[4].y - star[3].y) / 3);
			star[6] = new Point2D.Double(nodes[3].x, nodes[3].y);
			star[7] = new Point2D.Double(nodes[0].x - (star[3].x - nodes[0].x), star[3].y);
			star[8] = new Point2D.Double(nodes[4].x, nodes[4].y);
			star[9] = new Point2D.Double(nodes[0].x - (star[1].x - nodes[0].x), star[2].y);

			// Each array gets its own Point objects, so later in-place changes to nodes cannot
			// alter ocub1.
			if (sides == 5) {
				for (int j = 0; j < sides * 2; j++) {
					ocub1[j] = new Point2D.Double(star[j].x, star[j].y);
					nodes[j] = new Point2D.Double(star[j].x, star[j].y);
				}
			}
		}
	}

	/**
	 * Node coordinates are copied into new Point objects. ocub1 starts as zero points, and
	 * reverseScale runs last, after the scale factors have been copied from the source.
	 */
	@Override
	public Object clone() {
		final PolygonShape polyshape = new PolygonShape(colour, lineWidth);
		polyshape.sides = sides;

		// Sizing uses the source's own sides and star flag, because the copy's flags are only
		// assigned further down.
		if (isStarShape && sides == 5) {
			polyshape.ocub1 = new Point2D.Double[sides * 2];
			polyshape.nodes = new Point2D.Double[sides * 2];

			for (int i = 0; i < sides * 2; i++) {
				polyshape.nodes[i] = new Point2D.Double(nodes[i].x, nodes[i].y);
				polyshape.ocub1[i] = new Point2D.Double();
			}
		} else {
			polyshape.ocub1 = new Point2D.Double[sides];
			polyshape.nodes = new Point2D.Double[sides];

			for (int i = 0; i < sides; i++) {
				polyshape.nodes[i] = new Point2D.Double(nodes[i].x, nodes[i].y);
				polyshape.ocub1[i] = new Point2D.Double();
			}
		}
		polyshape.init();
		polyshape.transform = new AffineTransform(getTransform());
		polyshape.scalex = scalex;
		polyshape.scaley = scaley;
		polyshape.hidden = hidden;
		polyshape.hideOnClick = hideOnClick;
		polyshape.usingGotoPage = usingGotoPage;
		polyshape.gotoPage = gotoPage;
		polyshape.usingLink = usingLink;
		polyshape.myLink = myLink;
		polyshape.alpha = alpha;
		polyshape.filled = filled;
		polyshape.sides = sides;
		polyshape.isStarShape = isStarShape;
		polyshape.isClone = isClone;
		polyshape.isLocked = isLocked;

		polyshape.filledPolygon = filledPolygon;

		// fillcolour is copied only when the source is filled, matching what writeObject stores.
		if (filled) {
			polyshape.fillcolour = fillcolour;
		}

		polyshape.reverseScale();

		return polyshape;
	}

	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean acceptBackgroundPartial, BufferedImage bi, PixelImage image) {
		// Composite, hints and stroke are set on g2D before the hidden check, so they change even
		// when nothing is painted.
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.setStroke(stroke);

		if (hidden && hideOnClick) {
			return getBounds();
		}

		// The fill goes first so the outline colour, stroked or filled, ends up on top.
		if (filled) {
			g2D.setColor(fillcolour);

			g2D.fill(getShape());
		}

		g2D.setColor(colour);

		if (filledPolygon) {
			g2D.fill(getShape());
		} else {
			g2D.draw(getShape());
		}

		paintExtraImages(g2D);

		return getBounds();
	}

	/**
	 * The scalex and scaley parameters shadow the fields; the shape is scaled about the origin, so
	 * its position scales too.
	 */
	@Override
	public void drawScaled(Graphics2D g2D, double scalex, double scaley, int boardWidth, int boardHeight,
			BufferedImage bi, PixelImage image) {
		g2D.setComposite(makeComposite(alpha));

		g2D.setRenderingHints(renderingHints);
		g2D.setStroke(stroke);

		if (filled) {
			g2D.setColor(fillcolour);
			g2D.fill(getScaledShape(scalex, scaley));
		}

		// The link icon sits 9 pixels above and left of the unscaled bounds and is skipped while
		// dragging or when the image fails to load.
		if (usingLink && !isDragging) {
			final Image img = ResourceManager.getInstance().getImage("link.gif");
			if (img != null) {
				final int rectX = (int) getBounds().getX() - 9;
				final int rectY = (int) getBounds().getY() - 9;
				g2D.drawImage(img, rectX, rectY, null);
			}
		}

		g2D.setColor(colour);

		if (filledPolygon) {
			g2D.fill(getScaledShape(scalex, scaley));
		} else {
			g2D.draw(getScaledShape(scalex, scaley));
		}
	}

	/**
	 * Same layering as drawPartial, but uses the thumbnail stroke and thumbnail shape.
	 */
	@Override
	public void drawThumb(Graphics2D g2D, BufferedImage bi, PixelImage image) {
		g2D.setComposite(makeComposite(alpha));

		g2D.setStroke(thstroke);
		g2D.setRenderingHints(renderingHints);

		if (filled) {
			g2D.setColor(fillcolour);
			g2D.fill(getThumbShape());
		}

		g2D.setColor(colour);
		if (filledPolygon) {
			g2D.fill(getThumbShape());
		} else {
			g2D.draw(getThumbShape());
		}
	}

	/**
	 * Only the first sides entries are used, and each coordinate is truncated to an int; the path
	 * starts and ends at node 0 before it is closed.
	 */
	public Shape drawPolygon() {

		final GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		points.moveTo((int) nodes[0].x, (int) nodes[0].y);
		for (int i = 0; i < sides; i++) {
			points.lineTo((int) nodes[i].x, (int) nodes[i].y);
		}
		points.lineTo((int) nodes[0].x, (int) nodes[0].y);
		points.closePath();
		return points;
	}

	/**
	 * makeShape calls this only for the five-point star, which traces all ten alternating points
	 * in order.
	 */
	public Shape drawStar() {
		Shape s = null;
		GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);

		if (sides != 5) {
			for (int i = 0; i < sides; i++) {
				if (i == sides - 1) {
					points.append(new Line2D.Double(nodes[i], nodes[i - 2]), true);
				} else if (i == (sides / 2 - 1)) {
					points.append(new Line2D.Double(nodes[i], nodes[i - i]), false);
				} else if (i == sides / 2) {
					points.moveTo((float) nodes[i].x, (float) nodes[i].y);
					points.append(new Line2D.Double(nodes[i], nodes[i + 1]), false);
				} else if (i > sides / 2) {
					points.append(new Line2D.Double(nodes[i], nodes[i + 1]), true);
				} else {
					points.append(new Line2D.Double(nodes[i], nodes[i + 1]), true);
				}
			}
		} else if (isStarShape && sides == 5) { // 5 points star
			points.moveTo((int) nodes[0].x, (int) nodes[0].y);
			for (int i = 0; i < sides * 2; i++) {
				points.lineTo((int) nodes[i].x, (int) nodes[i].y);
			}
			points.lineTo((int) nodes[0].x, (int) nodes[0].y);
		}

		points.closePath();
		s = points;
		return s;
	}

	@Override
	public Color getFillColour() {
		return fillcolour;
	}

	public boolean getIsStarShape() {
		return isStarShape;
	}

	public Point2D.Double[] getOcub1() {
		return ocub1;
	}

	/**
	 * Measures from corner (x,y) to the point formed by the top edge's centre x and the right
	 * edge's centre y, both truncated to ints. For a 40 by 30 rectangle at the origin, c0 = 20 and
	 * d1 = 15, giving r = 25, half the diagonal.
	 */
	private double getRadius() {
		// 1st line - top
		final Line2D.Double top = new Line2D.Double(x, y, x1, y1);
		final double c0 = (int) top.getBounds().getCenterX();

		// 2nd line - right
		final Line2D.Double right = new Line2D.Double(x1, y1, x2, y2);
		final double d1 = (int) right.getBounds().getCenterY();

		final double cx = c0;
		final double cy = d1;
		final double r = Math.sqrt(Math.pow(cx - x, 2) + Math.pow(cy - y, 2));
		return r;
	}

	@Override
	public Shape getScaledShape(final double scalex, final double scaley) {

		// Scaling happens about the origin, so getShape's coordinates are multiplied directly.
		final AffineTransform scat = AffineTransform.getScaleInstance(scalex, scaley);

		return scat.createTransformedShape(getShape());
	}

	public int getSides() {
		return sides;
	}

	/**
	 * Reads lineWidth and strokeStyle, so it must run again after either changes. Style 2 gives a
	 * dash and a gap each twice the line width (3 gives 6 on, 6 off) with speed rendering; any
	 * other style gives a solid line with quality rendering.
	 */
	@Override
	public void init() {

		if (strokeStyle == 2) {
			final float[] dash1 = { lineWidth * 2.0f, lineWidth * 2.0f };

			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dash1, 0.0f);
			renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		} else {
			stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		}
	}

	/**
	 * Caches the path in myShape; the transform methods call this after changing nodes so the
	 * drawn shape follows them.
	 */
	@Override
	public void makeShape() {
		if (isStarShape && sides == 5) {
			myShape = drawStar();
		} else {
			myShape = drawPolygon();
		}
	}

	@Override
	public void move(int px, int py) {
		// transform may write into its source point, so each node is moved in place.
		final AffineTransform at = AffineTransform.getTranslateInstance(px, py);
		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		} else {
			for (int i = 0; i < sides; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		}

		reverseScale();

		makeShape();
	}

	/**
	 * Copies ocub1 into nodes, truncating each value to a whole number, then derives ocub1 again
	 * from nodes through reverseScale with the current factors.
	 */
	@Override
	public void originalToScale() {
		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				nodes[i].x = (int) ocub1[i].x;
				nodes[i].y = (int) ocub1[i].y;
			}
		} else {
			for (int i = 0; i < sides; i++) {
				nodes[i].x = (int) ocub1[i].x;
				nodes[i].y = (int) ocub1[i].y;
			}
		}

		reverseScale(scalex, scaley);
	}

	/**
	 * The picked flag is cleared first so that it reflects only this test. Picking measures
	 * against the bounding rectangle, not the polygon's outline.
	 */
	@Override
	public long pickElement(int px, int py, long minLineToClickDistance) {

		picked(false);

		long returnValue = Long.MAX_VALUE;
		final Rectangle bounds = getBounds();
		returnValue = pickElement(bounds, px, py, minLineToClickDistance);

		if (minLineToClickDistance >= returnValue) {
			picked(true);
		} else {
			picked(false);
		}

		return returnValue;
	}

	/**
	 * Takes the smallest of the four edge distances, each truncated to a long, then removes half
	 * of it rounded down. For example, 7 becomes 7 - 3 = 4, so a click 7 pixels from an edge
	 * passes a threshold of 4.
	 */
	public long pickElement(Rectangle rect, int px, int py, long minLineToClickDistance) {

		final long a = (long) Line2D.ptSegDist(rect.x, rect.y, (int) rect.getMaxX(), rect.y, px, py);
		final long b = (long) Line2D.ptSegDist((int) rect.getMaxX(), rect.y, (int) rect.getMaxX(), (int) rect.getMaxY(),
				px, py);
		final long c = (long) Line2D.ptSegDist((int) rect.getMaxX(), (int) rect.getMaxY(), rect.x, (int) rect.getMaxY(),
				px, py);
		final long d = (long) Line2D.ptSegDist(rect.x, (int) rect.getMaxY(), rect.x, rect.y, px, py);
		long returnValue = Long.MAX_VALUE;
		if (a < returnValue) {
			returnValue = a;
		}
		if (b < returnValue) {
			returnValue = b;
		}
		if (c < returnValue) {
			returnValue = c;
		}
		if (d < returnValue) {
			returnValue = d;
		}

		returnValue -= returnValue / 2;
		returnValue = returnValue < 0 ? 0 : returnValue;

		return returnValue;
	}

	/**
	 * Must read exactly what writeObject writes, in the same order; the fill colour is present
	 * only when the filled flag is true.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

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

		sides = in.readInt();
		// A negative count is rejected before it can size the arrays; zero gives two empty arrays.
		if (sides < 0) {
			throw new InvalidObjectException("Invalid number of polygon sides: " + sides);
		}

		isStarShape = in.readBoolean();

		isClone = in.readBoolean();

		isLocked = in.readBoolean();

		filledPolygon = in.readBoolean();

		if (filled) {
			fillcolour = (Color) in.readObject();
		}

		// Count follows the same star rule that writeObject used when writing the points.
		final int count = (isStarShape && sides == 5) ? sides * 2 : sides;
		nodes = readPoints(in, count);
		ocub1 = readPoints(in, count);

		// Stroke and rendering hints are not in the stream; init rebuilds them from the restored
		// lineWidth.
		init();
	}

	/**
	 * Reads count x,y pairs of doubles; a stream that ends early makes readDouble throw.
	 */
	private static Point2D.Double[] readPoints(ObjectInputStream in, int count) throws IOException {
		final List<Point2D.Double> points = new ArrayList<Point2D.Double>();
		for (int i = 0; i < count; i++) {
			final double px = in.readDouble();
			final double py = in.readDouble();
			points.add(new Point2D.Double(px, py));
		}
		return points.toArray(new Point2D.Double[points.size()]);
	}

	/**
	 * Divides by the fields scalex and scaley. For example, node (30,20) with factors 2 and 0.5
	 * gives (15,40).
	 */
	@Override
	public void reverseScale(double pscalex, double pscaley) {

		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				ocub1[i].x = nodes[i].x / scalex;
				ocub1[i].y = nodes[i].y / scaley;
			}
		} else {
			for (int i = 0; i < sides; i++) {
				ocub1[i].x = nodes[i].x / scalex;
				ocub1[i].y = nodes[i].y / scaley;
			}
		}
	}

	@Override
	public void scale(final double pscalex, final double pscaley) {

		// Returns early only when both the old and new factors are 1 and the corners match the
		// values stored in ox, oy, ox2 and oy2.
		if (scalex == 1.0 && pscalex == 1.0) {
			if (scaley == 1.0 && scaley == pscaley) {
				if (x == ox && y == oy && x2 == ox2 && y2 == oy2) {
					return;
				}
			}
		}
		// Each node becomes ocub1 times the new factor, truncated; (12.6, 7) at 1.5 gives (18,
		// 10).
		this.scalex = pscalex;
		this.scaley = pscaley;

		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				try {
					nodes[i].x = (int) (ocub1[i].x * scalex);
					nodes[i].y = (int) (ocub1[i].y * scaley);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < sides; i++) {
				try {
					nodes[i].x = (int) (ocub1[i].x * scalex);
					nodes[i].y = (int) (ocub1[i].y * scaley);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does not resize the point arrays; set this and the side count before setPoints so the arrays
	 * get the right length.
	 */
	public void setIsStarShape(boolean flag) {
		this.isStarShape = flag;
	}

	public void setOcub1(Point2D.Double[] ocub1) {
		this.ocub1 = ocub1;
	}

	/**
	 * pnodes needs at least sides entries, or sides * 2 for a five-point star. ocub1 gets copies,
	 * but nodes keeps the caller's objects, so later in-place transforms change the caller's
	 * points too.
	 */
	public void setPoints(Point2D.Double[] pnodes) {
		int nsides = sides;
		if (isStarShape && sides == 5) {
			nsides = sides * 2;
		}

		ocub1 = new Point2D.Double[nsides];
		nodes = new Point2D.Double[nsides];

		for (int i = 0; i < nsides; i++) {
			ocub1[i] = new Point2D.Double(pnodes[i].x, pnodes[i].y);
		}
		for (int i = 0; i < nsides; i++) {
			nodes[i] = pnodes[i];
		}

		scale(1.0, 1.0);

		reverseScale();
	}

	@Override
	public void setRotationTransform(final AffineTransform at, float pAngle) {
		// The angle is accumulated, while the nodes themselves are rotated in place by the given
		// transform.
		angle += pAngle;

		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		} else {
			for (int i = 0; i < sides; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		}

		// ocub1 is refreshed from the rotated nodes.
		reverseScale();

		makeShape();
	}

	@Override
	public void setScaleTransform(final AffineTransform at) {
		// Accumulates the transform's x and y scale entries into resizeScaleX and resizeScaleY
		// before the nodes are transformed in place.
		resizeScaleX *= at.getScaleX();
		resizeScaleY *= at.getScaleY();

		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		} else {
			for (int i = 0; i < sides; i++) {
				at.transform(nodes[i], nodes[i]);
			}
		}

		reverseScale();

		makeShape();
	}

	/**
	 * Leaves the arrays at their old length; setPoints resizes them from the new count.
	 */
	public void setSides(int nsides) {
		sides = nsides;
	}

	/**
	 * The field order here defines the stream format that readObject depends on; the fill colour
	 * is written only when filled.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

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

		out.writeInt(sides);

		out.writeBoolean(isStarShape);

		out.writeBoolean(isClone);

		out.writeBoolean(isLocked);

		out.writeBoolean(filledPolygon);

		if (filled) {
			out.writeObject(fillcolour);
		}

		// nodes are written before ocub1, each as sides or sides * 2 x,y pairs, matching the two
		// readPoints calls.
		if (isStarShape && sides == 5) {
			for (int i = 0; i < sides * 2; i++) {
				out.writeDouble(nodes[i].x);
				out.writeDouble(nodes[i].y);
			}
			for (int i = 0; i < sides * 2; i++) {
				out.writeDouble(ocub1[i].x);
				out.writeDouble(ocub1[i].y);
			}
		} else {
			for (int i = 0; i < sides; i++) {
				out.writeDouble(nodes[i].x);
				out.writeDouble(nodes[i].y);
			}
			for (int i = 0; i < sides; i++) {
				out.writeDouble(ocub1[i].x);
				out.writeDouble(ocub1[i].y);
			}
		}
	}

	public boolean isFilledPolygon() {
		return filledPolygon;
	}

	/**
	 * Takes effect at the next draw, since every draw method checks this flag each time.
	 */
	public void setFilledPolygon(boolean filledPolygon) {
		this.filledPolygon = filledPolygon;
	}
}
