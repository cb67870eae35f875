/*
 * Fills a RectangleShape in its pen colour; the base class's square and rounded flags are carried
 * through copies. The constructors delegate to the base class. The copy constructor rebuilds the
 * shape from the source's four points, scale and square flag, then copies the display flags, and
 * clone adds a reverseScale call on top. Drawing fills the plain, scaled or thumbnail shape.
 * Picking defers to the base class and marks the shape picked only within the click threshold.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FillRectangleShape extends  RectangleShape{

	private static final long serialVersionUID = 5526065942660917057L;

	/*
	 * Filled rectangle set from a position and a size
	 */
	public FillRectangleShape(int x, int y, int width, int height,
			double pscalex, double pscaley, Color pcolour, float plineWidth) {

		super(x, y, width, height, pscalex, pscaley, pcolour, plineWidth);
	}

	/*
	 * Filled rectangle set from 4 points
	 */	
	public FillRectangleShape(int ax, int ay, int ax1, int ay1, int ax2,int ay2,
			int ax3, int ay3, double pscalex, double pscaley, Color pcolour,
			float plineWidth,boolean pisSquare) {

		super(ax, ay, ax1, ay1, ax2, ay2, ax3, ay3, pscalex, pscaley, pcolour, plineWidth, pisSquare);
		
	}

	/**
	 * reverseScale is called only in clone, not here, so a shape made directly with this
	 * constructor has not had that call applied.
	 */
	public FillRectangleShape(FillRectangleShape srcRShape) {
		
		this(srcRShape.ox, srcRShape.oy, 
				srcRShape.ox1, srcRShape.oy1, srcRShape.ox2, srcRShape.oy2,
				srcRShape.ox3, srcRShape.oy3, srcRShape.scalex, srcRShape.scaley, 
				srcRShape.colour, srcRShape.lineWidth, srcRShape.isSquare);
		
		this.hidden = srcRShape.hidden;
		this.hideOnClick = srcRShape.hideOnClick;
		this.usingGotoPage = srcRShape.usingGotoPage;
		this.gotoPage = srcRShape.gotoPage;
		this.usingLink = srcRShape.usingLink;
		this.myLink = srcRShape.myLink;
		this.alpha = srcRShape.alpha;
		this.isLocked = srcRShape.isLocked;
		this.isClone = srcRShape.isClone;  
		this.isRoundedRectangle = srcRShape.isRoundedRectangle;
		this.isSquare = srcRShape.isSquare;
		
	}

	public Object clone() {

		FillRectangleShape fillrect = new FillRectangleShape(this);
		fillrect.reverseScale();

		return fillrect;

	}

	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley,
			int width, int height, BufferedImage myImg, PixelImage pixelImage) {
		g2D.setColor(colour);
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.setStroke(stroke);
		g2D.fill(getScaledShape(pscalex, pscaley));

	}

	public Rectangle drawPartial(Graphics2D g2D, boolean overAllowed, BufferedImage myImg ,PixelImage pixelImage) {

		g2D.setRenderingHints(renderingHints);

		if (hidden && hideOnClick)
			return getBounds();
		
		
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getShape());
		paintExtraImages(g2D);

		return getBounds();
	}

	public void drawThumb(Graphics2D g2D, BufferedImage myImg,PixelImage pixelImage) {
		g2D.setColor(colour);
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getThumbShape());

	}


	/**
	 * Clears the picked flag, asks RectangleShape for the click distance and sets picked only when
	 * that distance is at most minLineToClickDistance. For example, a distance of 3 with a
	 * threshold of 5 picks the shape, while a distance of Long.MAX_VALUE picks it only if the
	 * threshold is also Long.MAX_VALUE.
	 */
	public long pickElement(int px,int py,long minLineToClickDistance){
		picked(false);

		long returnValue = Long.MAX_VALUE;
		returnValue = super.pickElement(px, py, minLineToClickDistance);
		if (minLineToClickDistance >= returnValue)
			picked(true);
		else
			picked(false);
		return returnValue;

	}

}
