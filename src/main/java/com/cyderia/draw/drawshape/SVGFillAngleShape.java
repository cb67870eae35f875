/*
 * Fills a polygon with an SVG paint. It takes its paint handling, copying and stream format from
 * SVGFillShape and replaces only makeShape, which builds the outline from straight segments. clone
 * goes through the copy constructor.
 */
package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

public class SVGFillAngleShape extends SVGFillShape{
	
	private static final long serialVersionUID = -4756761502524571768L;

	public SVGFillAngleShape(Color pcolour, float penWidth){
		super(pcolour, penWidth);
	}
	
	public SVGFillAngleShape(Color pcolour, float penWidth, int[] pxpoints, int[] pypoints, int points) { 
		super(pcolour, penWidth, pxpoints, pypoints, points);
	}

	public SVGFillAngleShape(Paint ppaint, float penWidth) {
		super(Color.black, penWidth);
		oPaint = ppaint;
		paint = ppaint;
		setType(paint);
	}
	
	public SVGFillAngleShape(SVGFillAngleShape srcSh) {
		super(srcSh);
		paint = srcSh.paint;
		oPaint = srcSh.oPaint;
		setType(paint);
	}
	
	public SVGFillAngleShape(SVGFillShape srcSh) {
		super(srcSh);
		paint = srcSh.paint;
		oPaint = srcSh.oPaint;
	}
	
	public Object clone(){
		SVGFillAngleShape sh = null;
		sh = new SVGFillAngleShape(this);
		return sh;
	}
	
	/**
	 * Joins points 0 through n-2 in order. With five points the path runs 0-1-2-3, and point 4 is
	 * not added. At least one point must exist, because index 0 is read unconditionally. Even-odd
	 * winding decides which overlapping regions are filled.
	 */
	public void makeShape(){
		GeneralPath genPth = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		genPth.moveTo(getXpoints()[0],getYpoints()[0]);
		for (int i=1; i<getNpoints()-1; i++)
			genPth.lineTo(getXpoints()[i], getYpoints()[i]);
		myShape = genPth;
	}
	

}
