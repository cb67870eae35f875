package com.cyderia.draw;

import com.cyderia.draw.imaging.GDIObject;

import java.awt.Point;

/**
 * One saved device context of a metafile being read (EMF SaveDC): the selected pen, brush and
 * font and the window and viewport mapping.
 */
public class DrawingState {

	private final GDIObject pen;
	private final GDIObject brush;
	private final GDIObject font;
	private final Point windowOrigin;
	private final Point windowExtent;
	private final Point viewportOrg;
	private final Point viewportExt;

	public DrawingState(GDIObject pPen, GDIObject pBrush, GDIObject pFont, Point pWindowOrigin,
			Point pWindowExtent, Point pViewportOrg, Point pViewportExt) {
		pen = pPen;
		brush = pBrush;
		font = pFont;
		windowOrigin = pWindowOrigin;
		windowExtent = pWindowExtent;
		viewportOrg = pViewportOrg;
		viewportExt = pViewportExt;
	}

	public GDIObject getBrush() { return brush; }
	public GDIObject getFont() { return font; }
	public GDIObject getPen() { return pen; }
	public int getViewportExtX() { return viewportExt.x; }
	public int getViewportExtY() { return viewportExt.y; }
	public int getViewportOrgX() { return viewportOrg.x; }
	public int getViewportOrgY() { return viewportOrg.y; }
	public int getWindowExtentHeight() { return windowExtent.y; }
	public int getWindowExtentWidth() { return windowExtent.x; }
	public int getWindowOriginX() { return windowOrigin.x; }
	public int getWindowOriginY() { return windowOrigin.y; }
}
