/*
 * Models a circle page element drawn inside a square whose side is always the horizontal span
 * x1-x, so the vertical corner values never change its size. makeShape turns x, y and that span
 * into an Ellipse2D stored in myShape, which getGeneralPath then copies into a closed path of four
 * cubic curves. pickElement tests clicks against the four edges between the corner points rather
 * than the curve itself. Copies come from the copy constructor, which clone calls.
 */
package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class PerfectCircleShape extends ShapePageElement {
	
	private static final long serialVersionUID = 2066764369654527569L;

	public PerfectCircleShape(final int px,final int py,final int pwidth,final int pheight,final double pscalex,final double pscaley,final Color pcolour,final float plineWidth){
		super(px,py,pwidth,pheight,pscalex,pscaley,pcolour,plineWidth);
	}
	
	public PerfectCircleShape(final int px,final int py,final int px1,final int py1,final int px2,final int py2,final int px3,final int py3,final double pscalex,final double pscaley,final Color pcolour,final float plineWidth){
		super(px,py,px1,py1,px2,py2,px3,py3,pscalex,pscaley,pcolour,plineWidth);
	}
	
	/**
	 * Rebuilds the element from the source's ox..oy3 corner values and scale, calls reverseScale,
	 * then copies every display, navigation, fill and lock flag so the copy behaves like the
	 * source.
	 */
	public PerfectCircleShape(PerfectCircleShape srcShape){
		this (srcShape.ox,srcShape.oy,srcShape.ox1,srcShape.oy1,srcShape.ox2,srcShape.oy2,srcShape.ox3,srcShape.oy3,srcShape.scalex,srcShape.scaley,srcShape.colour,srcShape.lineWidth);
		reverseScale();
		hidden=srcShape.hidden;
		hideOnClick=srcShape.hideOnClick;
		usingGotoPage=srcShape.usingGotoPage;
		gotoPage=srcShape.gotoPage;
		usingLink=srcShape.usingLink;
		myLink=srcShape.myLink;
		alpha=srcShape.alpha;
		filled=srcShape.filled;
		fillcolour=srcShape.fillcolour;
		isLocked=srcShape.isLocked;
		isClone=srcShape.isClone;
	}
	
	public Object clone(){
		PerfectCircleShape pcs=new PerfectCircleShape(this);		
		return pcs;
	}
	
	/**
	 * Half the horizontal span; for example, x=10 and x1=50 give a radius of 20.
	 */
	public float getRadius(){
		return (x1-x)/2;
	}
	
	public float getCenterX(){
		return x+(x1-x)/2;
	}
	
	/**
	 * Offsets y by the same horizontal half-span, so with x=10, x1=50 and y=5 the centre is (30,
	 * 25).
	 */
	public float getCenterY(){
		return y+(x1-x)/2;
	}
	
	/**
	 * Requires myShape to hold the ellipse from makeShape; Java2D iterates an ellipse as one
	 * moveTo, four cubic segments and a close, and this method reads exactly that many, reusing
	 * pnts for each segment.
	 */
	public GeneralPath getGeneralPath(){
		GeneralPath points=new GeneralPath(GeneralPath.WIND_NON_ZERO);
		PathIterator pit=myShape.getPathIterator(null);
		Point2D.Double[] cub1=new Point2D.Double[3];
		Point2D.Double[] cub2=new Point2D.Double[3];
		Point2D.Double[] cub3=new Point2D.Double[3];
		Point2D.Double[] cub4=new Point2D.Double[3];
		Point2D.Double start=new Point2D.Double();
		double [] pnts=new double[6];
		cub1[0]=new Point2D.Double();
		cub1[1]=new Point2D.Double();
		cub1[2]=new Point2D.Double();
		cub2[0]=new Point2D.Double();
		cub2[1]=new Point2D.Double();
		cub2[2]=new Point2D.Double();
		cub3[0]=new Point2D.Double();
		cub3[1]=new Point2D.Double();
		cub3[2]=new Point2D.Double();
		cub4[0]=new Point2D.Double();
		cub4[1]=new Point2D.Double();
		cub4[2]=new Point2D.Double();
		pit.currentSegment(pnts);
		start.x=pnts[0];
		start.y=pnts[1];
		pit.next();
		pit.currentSegment(pnts);
		cub1[0].x=pnts[0];
		cub1[0].y=pnts[1];
		cub1[1].x=pnts[2];
		cub1[1].y=pnts[3];		
		cub1[2].x=pnts[4];
		cub1[2].y=pnts[5];
		pit.next();
		pit.currentSegment(pnts);
		cub2[0].x=pnts[0];
		cub2[0].y=pnts[1];
		cub2[1].x=pnts[2];
		cub2[1].y=pnts[3];		
		cub2[2].x=pnts[4];
		cub2[2].y=pnts[5];
		pit.next();
		pit.currentSegment(pnts);
		cub3[0].x=pnts[0];
		cub3[0].y=pnts[1];
		cub3[1].x=pnts[2];
		cub3[1].y=pnts[3];		
		cub3[2].x=pnts[4];
		cub3[2].y=pnts[5];
		pit.next();
		pit.currentSegment(pnts);
		cub4[0].x=pnts[0];
		cub4[0].y=pnts[1];
		cub4[1].x=pnts[2];
		cub4[1].y=pnts[3];		
		cub4[2].x=pnts[4];
		cub4[2].y=pnts[5];
		points.moveTo((float)start.x,(float)start.y);
		points.curveTo((float)cub1[0].x,(float)cub1[0].y,(float)cub1[1].x,(float)cub1[1].y,(float)cub1[2].x,(float)cub1[2].y);
		points.curveTo((float)cub2[0].x,(float)cub2[0].y,(float)cub2[1].x,(float)cub2[1].y,(float)cub2[2].x,(float)cub2[2].y);
		points.curveTo((float)cub3[0].x,(float)cub3[0].y,(float)cub3[1].x,(float)cub3[1].y,(float)cub3[2].x,(float)cub3[2].y);
		points.curveTo((float)cub4[0].x,(float)cub4[0].y,(float)cub4[1].x,(float)cub4[1].y,(float)cub4[2].x,(float)cub4[2].y);
		points.closePath();
		return points;
	}
	
	/**
	 * Width and height are both x1-x, which keeps the ellipse a perfect circle.
	 */
	public void makeShape(){
	 	myShape  = new Ellipse2D.Double(x,y,x1-x,x1-x);
	}
	
	/**
	 * Distances are truncated to whole units, and the smallest of the four edge distances is kept.
	 */
	public long pickElement(final int px,final int py,final long minLineToClickDistance){
		picked(false);
		long a = (long)Line2D.ptSegDist(x,y,x1,y1,px,py);
		long b = (long)Line2D.ptSegDist(x1,y1,x2,y2,px,py);
		long c = (long)Line2D.ptSegDist(x2,y2,x3,y3,px,py);
		long d = (long)Line2D.ptSegDist(x3,y3,x,y,px,py);
		long returnValue=Long.MAX_VALUE;
		if(a<returnValue){
			returnValue=a;
		}
		if(b<returnValue){
			returnValue=b;
		}
		if(c<returnValue){
			returnValue=c;
		}
		if(d<returnValue){
			returnValue=d;
		}
		// Halves the distance, rounding up: a minimum of 9 gives 9-4=5, which is picked when
		// minLineToClickDistance is 5 or more.
		returnValue-=returnValue/2;
		returnValue=returnValue < 0 ? 0 : returnValue;
		picked(minLineToClickDistance>=returnValue);
		return returnValue;	
	}
	
    /**
     * Adds pAngle to the running angle and then rebuilds myShape.
     */
    public void setRotationTransform(AffineTransform at,final float pAngle){
    	angle+=pAngle;
  		// Only when both scale factors differ from 1; if either factor is exactly 1, reverseScale
  		// is skipped.
  		if(scalex!=1 && scaley!=1){
    			reverseScale();
      		}
    	makeShape();
    }
	
}
