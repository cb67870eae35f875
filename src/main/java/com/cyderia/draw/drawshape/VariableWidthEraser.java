package com.cyderia.draw.drawshape;

import com.cyderia.draw.EraseRenderer;
import com.cyderia.draw.PixelImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Eraser whose stroke width at each point is MAXPEN times that point's zfactor. Every pixel in the
 * touched area is passed to EraseRenderer along with the source image.
 */
public class VariableWidthEraser extends EraserLine
{

	public static int MINPEN = 5;
	public static int MAXPEN = 60;

	public VariableWidthEraser(Color pcolour, float penWidth)
	{
		super(pcolour, penWidth);
	}
	
	public VariableWidthEraser(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, float[] pzpoints, int points)
	{
		super(pcolour, penWidth, pxpoints, pypoints, points);

		// if we are going to use zoom on polyline objects, we need a zfactor for each
		// coordinate.
		// each zfactor is used to multiply up to stroke width for a coordinate.
		zpoints = pzpoints;
	}

	/** creates a copy of the VariableWidthEraser object */
	@Override
	public Object clone()
	{
		// Points are copied along with their zfactors. fillcolour is copied only for filled
		// shapes.
		VariableWidthEraser myLine = new VariableWidthEraser(this.colour, this.polyWidth);
		for (int count = 0; count < getNpoints(); count++)
		{
			myLine.addPoint(getXpoints()[count], getYpoints()[count], getZpoints()[count]);
		}
		myLine.scalex = this.scalex;
		myLine.scaley = this.scaley;
		myLine.hidden = this.hidden;
		myLine.hideOnClick = this.hideOnClick;
		myLine.usingGotoPage = this.usingGotoPage;
		myLine.gotoPage = this.gotoPage;
		myLine.usingLink = this.usingLink;
		myLine.myLink = this.myLink;
		myLine.alpha = this.alpha;
		myLine.filled = this.filled;
		if (this.filled)
			myLine.fillcolour = this.fillcolour;
		myLine.creativePenNo = this.creativePenNo;
		myLine.isLocked = this.isLocked;
		myLine.isClone = this.isClone;

		myLine.reverseScale(); // don't want any scaling

		return myLine;
	}

	/**
	 * Draw part of a shape during live drawing.
	 * A bit cheaper than drawAll()
	 */
	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setColor(colour);

		// Padding is half the widest stroke plus one, so round caps stay inside the box; with
		// MAXPEN 60 this is 31.
		int p = (int) ((MAXPEN / 2.0f) + 1);
		// remember the affected area around the first point
		Rectangle boundingBox = new Rectangle(getXpoints()[0] - p,
				getYpoints()[0] - p,
				p * 2,
				p * 2);
		if (getNpoints() > 1)
		{
			Point[] pointsToDraw = getPointsFromMark(4);
			if (pointsToDraw.length == 4 || forceDraw)			// don't draw unless 4 points received
			{
				// Calculate affected area
				int maxX, maxY;
				int minX, minY;
				minX = maxX = pointsToDraw[0].x;
				minY = maxY = pointsToDraw[0].y;
				for (int i = 0; i < pointsToDraw.length - 1; i++) {
					minX = Math.min(minX, pointsToDraw[i + 1].x);
					minY = Math.min(minY, pointsToDraw[i + 1].y);
					maxX = Math.max(maxX, pointsToDraw[i + 1].x);
					maxY = Math.max(maxY, pointsToDraw[i + 1].y);
				}

				// Width for the first drawn point; a zfactor of 0.5 gives a 30 pixel stroke.
				float lastWidth = MAXPEN* zpoints[markedIndex];

				BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
				g2D.setStroke(bs);

				for (int i = 0; i < pointsToDraw.length - 1; i++)
				{
					float thisWidth = MAXPEN * zpoints[markedIndex + i];
					// A new stroke is built only when the width differs from the previous point's.
					if (thisWidth != lastWidth)
					{
						lastWidth = thisWidth;
						bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
						g2D.setStroke(bs);
					}
					g2D.drawLine(pointsToDraw[i].x, pointsToDraw[i].y, pointsToDraw[i + 1].x, pointsToDraw[i + 1].y);
				}
				
				// Left and top are clamped at 0, and the size spans the points plus p on each
				// side. For example, minX 100, maxX 110 and p 31 give x 69 and width 73.
				boundingBox.setRect(minX-p >= 0 ? minX-p : 0, minY-p >= 0 ? minY-p : 0, maxX-minX + 1 + (p*2), maxY-minY + 1 + (p*2));
				// The mark advances by one less than the number of points drawn, so the last point
				// starts the next batch and the segments stay joined.
				incrementMark(pointsToDraw.length - 1);

			}		
		}
		else if (getNpoints() > 0)                          
		{
			float lastWidth = MAXPEN* zpoints[0];

			BasicStroke bs = new BasicStroke(lastWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
			g2D.setStroke(bs);

			// A zero-length line with round caps shows as a dot of the stroke width.
			g2D.drawLine(getXpoints()[0], getYpoints()[0], getXpoints()[0], getYpoints()[0]);		
		}
		
		if (boundingBox != null && (sourceImage != null || destImage != null))
		{
			int w = destImage.getWidth();
			int h = destImage.getHeight();
			// shorten width or height so the area never reaches past the right or bottom edge of the image
			int width, height;
			width  = (boundingBox.width + boundingBox.x > w)  ? (w - boundingBox.x) : boundingBox.width;
			height = (boundingBox.height + boundingBox.y > h) ? (h - boundingBox.y) : boundingBox.height;
			if (sourceImage != null)
			{
				EraseRenderer.eraseArea(boundingBox.x, boundingBox.y, width, height, destImage, sourceImage);
			}
			// Null is returned when neither image is given.
			return new Rectangle(boundingBox.x, boundingBox.y, width, height);
		}
		return null;
	}


	/** Draw the object using the default color etc */
	@Override
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage)
	{
		g2D.setComposite(makeComposite(alpha));
		g2D.setStroke(thstroke);
		g2D.setRenderingHints(renderingHints);
		g2D.setColor(colour);
		g2D.draw(getThumbShape());
		if (filled)
		{
			g2D.setColor(fillcolour);
			g2D.fill(getThumbShape());
		}
	}
	
}
