/*
 * Fills a PerfectCircleShape in its pen colour instead of stroking it. Both point constructors
 * pass straight to the base class. The copy constructor rebuilds the circle from the source's four
 * stored points and scale, and clone is just that copy. The draw methods set colour, alpha
 * composite and hints before filling the plain, scaled or thumbnail shape. Only drawPartial skips
 * hidden-on-click shapes and paints extra images.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FillPerfectCircleShape extends PerfectCircleShape {
	
	private static final long serialVersionUID = 1L;

	/*
	 * Filled circle set from a position and a size
	 */
	public FillPerfectCircleShape(int ax, int ay, int pwidth, int pheight,
			double pscalex, double pscaley, Color pcolour,
			float plineWidth) {
		
		super(ax, ay, pwidth, pheight, pscalex, pscaley, pcolour, plineWidth);
		
	}

	/*
	 * Filled circle set from 4 points
	 */
	public FillPerfectCircleShape(int ax, int ay, int ax1, int ay1, int ax2,
			int ay2, int ax3, int ay3,
			double pscalex, double pscaley, Color pcolour,
			float plineWidth) {
		
		super(ax, ay, ax1, ay1, ax2, ay2, ax3, ay3, pscalex, pscaley, pcolour, plineWidth);
		
	}

	/**
	 * Rebuilds the circle from the source's ox to oy3 points and scale factors through the
	 * four-point constructor, then calls reverseScale. The flags, link, page target, alpha and
	 * fill settings are copied after that call, so these copied values overwrite anything
	 * reverseScale set on those fields.
	 */
	public FillPerfectCircleShape(FillPerfectCircleShape srcShape) {
		this(srcShape.ox, srcShape.oy, 
				srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2,
				srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, 
				srcShape.colour, srcShape.lineWidth);
		reverseScale();
		this.hidden = srcShape.hidden;
		this.hideOnClick = srcShape.hideOnClick;
		this.usingGotoPage = srcShape.usingGotoPage;
		this.gotoPage = srcShape.gotoPage;
		this.usingLink = srcShape.usingLink;
		this.myLink = srcShape.myLink;
		this.alpha = srcShape.alpha; 
		this.filled = srcShape.filled;
		this.fillcolour = srcShape.fillcolour;
		this.isLocked = srcShape.isLocked;
		this.isClone = srcShape.isClone;  
	}
	
	@Override
	 public Object clone () {
		
		FillPerfectCircleShape pcs = new FillPerfectCircleShape(this);
		return pcs;
	 }

@Override
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width,
			int height,BufferedImage myImg,PixelImage pixelImage) {
		
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.setStroke(stroke);
		g2D.fill(getScaledShape(pscalex, pscaley));
		  
	}

@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean overAllowed,BufferedImage myImg,PixelImage pixelImage) {
		g2D.setRenderingHints(renderingHints);

		// Returns the bounds without painting when the shape is both hidden and hide-on-click; the
		// rendering hints above are still applied.
		if (hidden && hideOnClick)
			return getBounds();

		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getShape());

		paintExtraImages(g2D);

		return getBounds();

	}

@Override
	public void drawThumb(Graphics2D g2D,BufferedImage myImg,PixelImage pixelImage) {

		g2D.setColor(colour);
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getThumbShape());

	}



}
