/*
 * Fills a triangle instead of outlining it, reusing TriangleShape's constructors and geometry.
 * drawPartial, drawScaled and drawThumb each set colour, alpha composite and rendering hints
 * before filling the current, scaled or thumbnail shape. Only drawPartial paints the extra images.
 * clone goes through the copy constructor.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FillTriangleShape extends TriangleShape {
	private static final long serialVersionUID = -7313783581917339566L;

	/**
	 * Passes the source's stored coordinates ox to oy3 with its scale, colour, width and type,
	 * then copies the visibility, navigation, alpha, lock and clone flags.
	 */
	public FillTriangleShape(FillTriangleShape srcShape) {
		this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2,
				srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, srcShape.colour,
				srcShape.lineWidth, srcShape.triangleType);
		this.hidden = srcShape.hidden;
		this.hideOnClick = srcShape.hideOnClick;
		this.usingGotoPage = srcShape.usingGotoPage;
		this.gotoPage = srcShape.gotoPage;
		this.usingLink = srcShape.usingLink;
		this.myLink = srcShape.myLink;
		alpha = srcShape.alpha;
		this.isLocked = srcShape.isLocked;
		this.isClone = srcShape.isClone;
		this.triangleType = srcShape.triangleType;
	}
	
	/**
	 * Bounding-box form: position, width and height go straight to TriangleShape with scale,
	 * colour, line width and type.
	 */
	public FillTriangleShape(int x, int y, int width, int height, double scalex, double scaley, Color colour, float lineWidth, String triangleType) {
		super(x, y, width, height, scalex, scaley, colour, lineWidth, triangleType);
	}

	public FillTriangleShape(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3,
			double pscalex, double pscaley, Color pcolour, float plineWidth, String triangleType) {
		super(px, py, px1, py1, px2, py2, px3, py3, pscalex, pscaley, pcolour, plineWidth, triangleType);
	}
	
	@Override
	public Object clone() {
		FillTriangleShape filltri = new FillTriangleShape(this);
		return filltri;
	}

	@Override
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {
        g2D.setRenderingHints(renderingHints);
		// A hidden shape that hides on click draws nothing but still returns its bounds. Hints are
		// set first either way.
		if (hidden == true && hideOnClick == true) {
			return this.getBounds();
		}

		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getShape()); 
		// Extra images are painted after the fill so they sit on top of it.
		paintExtraImages(g2D);
		return this.getBounds();
	}

	@Override
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setColor(colour);
		g2D.setComposite(makeComposite(alpha));
		g2D.setRenderingHints(renderingHints);
		g2D.setStroke(stroke);
		g2D.fill(getScaledShape(pscalex, pscaley));
	}

	@Override
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		g2D.setColor(colour);
		g2D.setRenderingHints(renderingHints);
		g2D.setComposite(makeComposite(alpha));
		g2D.fill(getThumbShape());
	}
}
