/*
 * Declares what every drawable page element offers: drawing in full, in part, scaled and as a
 * thumbnail; moving, dragging and scaling under affine transforms; hiding, picking, locking and
 * clone marking; and page-jump and link settings. Implementations must keep their drawn output in
 * step with their geometry, as ImageObject does by rebuilding its bitmap after each geometry
 * change.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public interface PageElement extends Cloneable, Serializable {
	
	public static final long serialVersionUID = -3880222080803749628L;
	
	public static final int MAX_DISTANCE = 15;
	public static final int MAX_TUIO_DISTANCE = 5;

	/**
	 * The three marker images are loaded through ResourceManager once, when the interface is first
	 * initialised, and are shared rather than loaded per element.
	 */
	public static final Image CLONE_IMG = ResourceManager.getInstance().getBufferedImage("clone.gif");
	public static final Image LOCK_IMG = ResourceManager.getInstance().getBufferedImage("lock.gif");
	public static final Image linkImg = ResourceManager.getInstance().getBufferedImage("links.png");

	/**
	 * Redeclared here so that clone is public on every implementation and callers can copy through
	 * this type; ImageObject returns a deep copy.
	 */
	public Object clone();

	public void disappear();
	
	public void dragMove(int dx, int dy, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage);
	
	public void dragScale(int dx, int dy, Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage);
	
	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage);
	
	/**
	 * In ImageObject the result is the element's bounds, returned even when the element is hidden
	 * and nothing is painted.
	 */
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage);
	
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height,
			BufferedImage destImage, PixelImage sourceImage);
	
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage);
	
	public float getAlpha();
	
	public Rectangle getBareBounds();
	
	public Rectangle getBounds();
	
	public Color getColour();
	
	public Color getFillColour();
	
	public boolean getFilled();
	
	public int getGotoPage();
	
	public boolean getIsClone();

	public boolean getIsLocked();
	
	public float getLineWidth();
	
	public String getLink();
	
	public double getScalex();
	
	public double getScaley();
	
	public Shape getShape();

	public Shape getScaledShape(double scalex, double scaley);
	
	public int getStrokeStyle();
	
	public Shape getThumbShape();
	
	public AffineTransform getTransform();
	
	public boolean hidden();

	public void hidden(boolean b);
	
	public boolean hideOnClick();
	
	public void hideOnClick(boolean b);

	public void makeShape();

	public void move(int px, int py);
	
	public void originalToScale();
	
	public boolean picked();
	
	public void picked(boolean b);
	
	public long pickElement(int x, int y, long pickId);
	
	/**
	 * reverseScale derives unscaled coordinates from scaled ones and scale does the reverse;
	 * ImageObject keeps its image corners in step in both directions.
	 */
	public void reverseScale();
	
	public void reverseScale(double pscalex, double pscaley);
	
	public void scale(double pscalex, double pscaley);
	
	/**
	 * Stores the thumbnail factors that drawThumb later uses; ImageObject ignores a call where
	 * either factor is zero.
	 */
	public void scaleToThumb(double pThscalex, double pThscaley);
	
	public void setAlpha(float f);
	
	public void setColour(Color colour);
	
	public void setFillColour(Color fillcolour);
	
	public void setFilled(boolean filled);
	
	public void setGotoPage(int gotoPage);

	public void setIsClone(boolean clone);

	public void setIsDragging(boolean isDragging);
	
	public void setIsLocked(boolean b);

	public void setLineWidth(float lineWidth);
	
	public void setLink(String link);
	
	public void setPageData(PageData pageData);
	
	public void setRotationTransform(AffineTransform at, float angle);
	
	/**
	 * ImageObject applies the transform to its image corners as well as its base corners, then
	 * refreshes its unscaled corners and bitmap.
	 */
	public void setScaleTransform(AffineTransform at);
	
	public void setStrokeStyle(int strokeStyle);
	
	public void setTransform(AffineTransform transform);

	public void setUsingGotoPage(boolean usingGotoPage);
	
	public void setUsingLink(boolean usingLink);
	
	public boolean usingGotoPage();

	public boolean usingLink();
}
