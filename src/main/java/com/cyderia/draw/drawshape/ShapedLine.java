package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A poly line drawn by a creative pen, which repeats a pattern, text or shapes along the path,
 * all sized by the pen width. Pen 1 lays dots, 2 rings, 3 bars across the path, 5 draws both
 * edges of a wide line, 9 a zigzag and 10 chevrons pointing along the path. Pen 11 writes the
 * text of the creative text array along the path (text, font name, font style, size, repeat
 * flag; the size is the pen width), once or repeated to the end. Pen 12 lays the shapes named in
 * the creative shape array in turn. Any other pen number draws as a plain PolyLine.
 */
public class ShapedLine extends PolyLine
{
	private static final long serialVersionUID = 2950418839512632311L;

	public ShapedLine(Color pcolour, float penWidth)
	{
		super(pcolour, penWidth);
	}

	public ShapedLine(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, int points)
	{
		super(pcolour, penWidth, pxpoints, pypoints, points);
	}

	/**
	 * Copies the line with its creative pen, text and shapes.
	 */
	public Object clone()
	{
		ShapedLine myLine = new ShapedLine(colour, polyWidth, getXpoints(), getYpoints(), getNpoints());
		myLine.scalex = scalex;
		myLine.scaley = scaley;
		myLine.hidden = hidden;
		myLine.hideOnClick = hideOnClick;
		myLine.usingGotoPage = usingGotoPage;
		myLine.gotoPage = gotoPage;
		myLine.usingLink = usingLink;
		myLine.myLink = myLink;
		myLine.alpha = alpha;
		myLine.filled = filled;
		myLine.fillcolour = fillcolour;
		myLine.creativePenNo = creativePenNo;
		myLine.creativeTextArray = creativeTextArray;
		myLine.creativeShapeArray = creativeShapeArray;
		myLine.isLocked = isLocked;
		myLine.isClone = isClone;
		myLine.reverseScale();
		return myLine;
	}

	private boolean isShapedPen()
	{
		switch (creativePenNo)
		{
		case 1: case 2: case 3: case 5: case 9: case 10: case 11: case 12:
			return true;
		default:
			return false;
		}
	}

	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
	{
		if (!isShapedPen())
		{
			super.drawAll(g2D, destImage, sourceImage);
			return;
		}
		if (hidden && hideOnClick) return;
		drawShaped(g2D, getShape(), polyWidth);
		paintExtraImages(g2D);
	}

	/**
	 * forceDraw is ignored; the whole line is always redrawn.
	 */
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage)
	{
		drawAll(g2D, destImage, sourceImage);
		return getBounds();
	}

	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage)
	{
		if (!isShapedPen())
			super.drawScaled(g2D, pscalex, pscaley, width, height, destImage, sourceImage);
		else
			drawShaped(g2D, getScaledShape(pscalex, pscaley), polyWidth * (pscalex + pscaley) / 2);
	}

	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
	{
		if (!isShapedPen())
			super.drawThumb(g2D, destImage, sourceImage);
		else
			drawShaped(g2D, getThumbShape(), polyWidth * thumbscaleX);
	}

	/**
	 * The patterns reach up to a whole pen width from the path.
	 */
	public Rectangle getBounds()
	{
		Rectangle myBounds = getBareBounds();
		myBounds.grow(round(polyWidth), round(polyWidth));
		return myBounds;
	}

	/**
	 * Draws the pen's pattern along path with the pattern size w.
	 */
	private void drawShaped(Graphics2D g2D, Shape path, double w)
	{
		w = Math.max(w, 1);
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		if (filled)
		{
			g2D.setColor(fillcolour);
			g2D.fill(path);
		}
		g2D.setColor(colour);
		PathWalker walker = new PathWalker(path);
		switch (creativePenNo)
		{
		case 5:
			g2D.setStroke(new BasicStroke((float) w / 8));
			g2D.draw(new Area(new BasicStroke((float) w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(path)));
			break;
		case 9:
			GeneralPath zigzag = new GeneralPath();
			for (int i = 0; walker.moveTo(i * w / 2); i++)
			{
				double off = (i % 2 == 0 ? -w : w) / 2;
				float px = (float) (walker.x - off * Math.sin(walker.angle));
				float py = (float) (walker.y + off * Math.cos(walker.angle));
				if (i == 0)
					zigzag.moveTo(px, py);
				else
					zigzag.lineTo(px, py);
			}
			g2D.setStroke(new BasicStroke((float) w / 5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2D.draw(zigzag);
			break;
		case 11:
			drawText(g2D, walker, w);
			break;
		default:
			// Stamps: 2 and 10 are outlines, the others are filled. Shapes (12) stay upright,
			// the rest turn with the path.
			double step = creativePenNo == 3 ? w / 2 : creativePenNo == 12 ? w * 1.25 : w;
			g2D.setStroke(new BasicStroke((float) w / 8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			for (int i = 0; walker.moveTo(w / 2 + i * step); i++)
			{
				AffineTransform at = AffineTransform.getTranslateInstance(walker.x, walker.y);
				if (creativePenNo != 12)
					at.rotate(walker.angle);
				at.scale(w, w);
				Shape stamp = at.createTransformedShape(getStamp(i));
				if (creativePenNo == 2 || creativePenNo == 10)
					g2D.draw(stamp);
				else
					g2D.fill(stamp);
			}
		}
	}

	/**
	 * The i-th stamp of the pen, one unit across and centred on the origin, the path running
	 * along the x axis.
	 */
	private Shape getStamp(int i)
	{
		switch (creativePenNo)
		{
		case 1:
			return new Ellipse2D.Double(-0.3, -0.3, 0.6, 0.6);
		case 2:
			return new Ellipse2D.Double(-0.35, -0.35, 0.7, 0.7);
		case 3:
			return new Rectangle2D.Double(-0.1, -0.5, 0.2, 1.0);
		case 10:
			GeneralPath chevron = new GeneralPath();
			chevron.moveTo(-0.25f, -0.4f);
			chevron.lineTo(0.25f, 0f);
			chevron.lineTo(-0.25f, 0.4f);
			return chevron;
		default:
			String name = creativeShapeArray[i % creativeShapeArray.length];
			if (name.equals("pcircle"))
				return new Ellipse2D.Double(-0.5, -0.5, 1.0, 1.0);
			else if (name.equals("square"))
				return new Rectangle2D.Double(-0.45, -0.45, 0.9, 0.9);
			else if (name.equals("triangle"))
				return polygon(3, 0.5);
			else if (name.equals("pentagon"))
				return polygon(5, 0.5);
			else if (name.equals("hexagon"))
				return polygon(6, 0.5);
			else
				return polygon(10, 0.2); // star
		}
	}

	/**
	 * A regular polygon of radius 0.5 with a corner at the top. With an inner radius below 0.5
	 * every second corner moves in, so 10 corners make a five-pointed star.
	 */
	private static Shape polygon(int corners, double inner)
	{
		GeneralPath p = new GeneralPath();
		for (int i = 0; i < corners; i++)
		{
			double r = (inner < 0.5 && i % 2 == 1) ? inner : 0.5;
			double a = -Math.PI / 2 + 2 * Math.PI * i / corners;
			if (i == 0)
				p.moveTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
			else
				p.lineTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
		}
		p.closePath();
		return p;
	}

	/**
	 * Writes the text one character at a time along the path, each turned with the path and
	 * centred on it.
	 */
	private void drawText(Graphics2D g2D, PathWalker walker, double w)
	{
		String text = (String) creativeTextArray[0];
		if (text.length() == 0) return;
		Font font = new Font((String) creativeTextArray[1], ((Integer) creativeTextArray[2]).intValue(), 1).deriveFont((float) w);
		boolean repeat = ((Boolean) creativeTextArray[4]).booleanValue();
		FontMetrics fm = g2D.getFontMetrics(font);
		float baseline = (fm.getAscent() - fm.getDescent()) / 2f;
		g2D.setFont(font);
		AffineTransform old = g2D.getTransform();
		double pos = 0;
		for (int i = 0; repeat || i < text.length(); i++)
		{
			char c = text.charAt(i % text.length());
			double cw = Math.max(fm.charWidth(c), 1);
			if (!walker.moveTo(pos + cw / 2)) break;
			g2D.translate(walker.x, walker.y);
			g2D.rotate(walker.angle);
			g2D.drawString(String.valueOf(c), (float) (-cw / 2), baseline);
			g2D.setTransform(old);
			pos += cw;
		}
	}

	/**
	 * Walks a flattened copy of a path, giving the point and direction at a distance along it.
	 */
	private static class PathWalker
	{
		private final ArrayList<Point2D.Double> pts = new ArrayList<Point2D.Double>();
		private int seg = 0;
		private double segStart = 0;
		double x, y, angle;

		PathWalker(Shape path)
		{
			double[] c = new double[6];
			for (PathIterator pi = path.getPathIterator(null, 0.5); !pi.isDone(); pi.next())
			{
				if (pi.currentSegment(c) != PathIterator.SEG_CLOSE)
					pts.add(new Point2D.Double(c[0], c[1]));
			}
		}

		/**
		 * Moves to distance d from the start; d must not decrease between calls. Returns false
		 * past the end of the path.
		 */
		boolean moveTo(double d)
		{
			while (seg < pts.size() - 1)
			{
				Point2D.Double a = pts.get(seg);
				Point2D.Double b = pts.get(seg + 1);
				double len = a.distance(b);
				if (d <= segStart + len && len > 0)
				{
					double t = (d - segStart) / len;
					x = a.x + t * (b.x - a.x);
					y = a.y + t * (b.y - a.y);
					angle = Math.atan2(b.y - a.y, b.x - a.x);
					return true;
				}
				segStart += len;
				seg++;
			}
			return false;
		}
	}
}
