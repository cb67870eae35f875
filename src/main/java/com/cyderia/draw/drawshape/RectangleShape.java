/*
 * Draws a rectangle page element from four corner points, either as a straight four-sided path or
 * as a rounded rectangle. scale works out the working corners from the stored originals and, for a
 * square, makes the sides equal. setRotationTransform rotates the working corners, writes them
 * back into the originals and rebuilds the outline with makeShape. pickElement measures how far a
 * click is from the four edges to decide selection. The copy constructor and clone duplicate the
 * originals along with the display settings.
 */
package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

public class RectangleShape extends ShapePageElement 
{
  private static final long serialVersionUID = -6962473508244048452L;
  /**
   * Picks the rounded outline in makeShape.
   */
  public boolean isRoundedRectangle = false;
  /**
   * Side lengths measured between the working corners: width along the top edge, height along the
   * right edge.
   */
  private int width;
  private int height;
  private AffineTransform   rectAt;
  /**
   * When set, scale gives both sides the length of the longer one.
   */
  protected boolean isSquare=false;
  
  public boolean isSquare()
  {
	  return isSquare;
  }
  
  public void setSquare(boolean isSquare)
  {
	  this.isSquare=isSquare;
  }
  
  public RectangleShape(int x,int y,int width,int height,double scalex,double scaley,Color colour,float lineWidth)
  {
	  super(x, y, width, height, scalex, scaley, colour, lineWidth); 
  }

  /**
   * pisSquare is not stored here; the copy constructor sets isSquare afterwards.
   */
  public RectangleShape(int px,int py,int px1,int py1,int px2,int py2,int px3,int py3,double pscalex,double
	pscaley,Color pcolour,float plineWidth,boolean pisSquare) 
  {
	super(px,py,px1,py1,px2,py2,px3,py3,pscalex,pscaley,pcolour,plineWidth);
  }
  
  /**
   * Builds the copy from the source's original corners and scale, then copies the link,
   * visibility, fill, lock and shape-kind settings.
   */
  public RectangleShape(RectangleShape srcShape) {
	  this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2,
			  srcShape.oy2, srcShape.ox3, srcShape.oy3, srcShape.scalex,
			  srcShape.scaley, srcShape.colour, srcShape.lineWidth, srcShape.isSquare);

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
	  this.isRoundedRectangle = srcShape.isRoundedRectangle;
	  this.isSquare = srcShape.isSquare;
  }
  
  @Override
  public Object clone() {
	  RectangleShape rect = new RectangleShape(this);
	  return rect;
  }
  
  /**
   * Rebuilds myShape from the working corners. The plain case goes from x,y through x1,y1, x2,y2
   * and x3,y3 and back to the start. The rounded case uses each side length mod 50 as the corner
   * arc, so a side 120 long gets a 20-pixel arc and a side 100 long gets none.
   */
  public void makeShape() 
  {
    GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    Point p= new Point(x,y);
	Point p1= new Point(x1,y1);
	Point p2= new Point(x2,y2);
	// For example, corners (0,0) and (30,40) give a width of 50.
	width=(int)p.distance(p1);
	height=(int)p2.distance(p1);
    if (!isRoundedRectangle)
    {
      points.moveTo(x,y);
      points.lineTo(x1,y1);
      points.lineTo(x2,y2);
      points.lineTo(x3,y3);
      points.lineTo(x,y);
      points.closePath();
    }   
    else 
    {
      // Without rotation the box is axis-aligned at x,y, with size x1-x by y2-y.
      RoundRectangle2D roundedRectangle = new RoundRectangle2D.Double(x, y, x1-x, y2-y, (x1-x)%50, (y2-y)%50);
      AffineTransform cornerAt = null;
      if(angle!=0)
      {
        // Corners are already rotated, so build from the side lengths and place along the top edge.
        roundedRectangle = new RoundRectangle2D.Double(0, 0, width, height, width%50, height%50);
        // Maps (width,0) onto x1,y1 and (0,height) onto x3,y3, so a flipped shape stays on its side.
        cornerAt = new AffineTransform((x1-x)/(double)Math.max(width,1), (y1-y)/(double)Math.max(width,1),
            (x3-x)/(double)Math.max(height,1), (y3-y)/(double)Math.max(height,1), x, y);
      }
      double[] pnts = new double[6];
      PathIterator pit = roundedRectangle.getPathIterator(null);  
      int type = PathIterator.SEG_MOVETO;
      // Stops at the first close segment, so only one outline is copied.
      while (type != PathIterator.SEG_CLOSE && !pit.isDone()) 
      {    
        type = pit.currentSegment(pnts);
        // cornerAt places the unrotated shape onto the rotated corners.
        if(angle!=0)
        {
          // Each segment stores up to three points in pnts. All three are transformed, and the
          // segment type decides which ones are used.
          for (int i = 0; i <= 4; i=i+2) {
            Point2D.Double pnt1 = new Point2D.Double(pnts[i], pnts[i+1]);
            cornerAt.transform(pnt1, pnt1);
            pnts[i] = round(pnt1.x);
            pnts[i+1] = round(pnt1.y);   
          }
        }
        switch (type) {
          case PathIterator.SEG_MOVETO:
            points.moveTo((int)pnts[0], (int)pnts[1]);
            break;
          case PathIterator.SEG_LINETO:
            points.lineTo((int)pnts[0], (int)pnts[1]);
            break;
          case PathIterator.SEG_QUADTO:
            points.curveTo((int)pnts[0],(int)pnts[1],(int)pnts[2],(int)pnts[3],(int)pnts[4],(int)pnts[5]);
            break;
          // The corner arcs arrive as cubic segments, and their coordinates are truncated to whole
          // pixels.
          case PathIterator.SEG_CUBICTO:
            points.curveTo((int)pnts[0],(int)pnts[1],(int)pnts[2],(int)pnts[3],(int)pnts[4],(int)pnts[5]);
            break;
          case PathIterator.SEG_CLOSE:
            points.closePath();
            break;
          default:
            break;
        }
        pit.next();    
      }
    } 
    myShape = points;
  }

  /**
   * Takes the shortest distance from the click to any of the four edges, halves it rounding up,
   * and marks the element picked when that value is within minLineToClickDistance. A click 9
   * pixels from the nearest edge gives 9-4=5.
   */
  public long pickElement(int px,int py, long minLineToClickDistance) 
  {
    picked(false);
    long a=(long)Line2D.ptSegDist(x,y,  x1,y1,  px,py);
    long b=(long)Line2D.ptSegDist(x1,y1,  x2,y2,  px,py);
    long c=(long)Line2D.ptSegDist(x2,y2,  x3,y3,  px,py);
    long d=(long)Line2D.ptSegDist(x3,y3,  x,y,  px,py);
    long returnValue=Long.MAX_VALUE;
    if(a<returnValue) returnValue=a;
    if(b<returnValue) returnValue=b;
    if(c<returnValue) returnValue=c;
    if(d<returnValue) returnValue=d;
    returnValue=returnValue-(returnValue/2);
    returnValue = returnValue < 0 ? 0 : returnValue; 
    picked(minLineToClickDistance >= returnValue);
    return returnValue;
  }

  /**
   * Does nothing when the scale stays at 1 and x,y and x2,y2 already equal their originals.
   * Otherwise each working corner is its original times the scale, rounded; for example ox=100 at
   * scalex 1.5 gives x=150. A square with sides 80 and 50 gets two sides of 80, and its corners
   * are rebuilt axis-aligned from x,y.
   */
  public void scale(double pscalex, double pscaley) 
  {
    if(scalex==1 && pscalex==1 &&scaley==1 && scaley==pscaley 
      && x==ox && y==oy && x2==ox2 && y2==oy2)
    {
      return;
    }
    scalex=pscalex;
    scaley=pscaley;
    x=round(ox * scalex);
    y=round(oy * scaley);
    x1=round(ox1 * scalex);
    y1=round(oy1 * scaley);
    x2=round(ox2 * scalex);
    y2=round(oy2 * scaley);
    x3=round(ox3 * scalex);
    y3=round(oy3 * scaley);     
	Point p= new Point(x,y);
	Point p1= new Point(x1,y1);
	Point p2= new Point(x2,y2);
	width=(int)p.distance(p1);
	height=(int)p2.distance(p1);
	if (isSquare)
	{
		if(width>height)
		   height=width;
		else
			width=height;
		x1=x+width;
		y1=y;
		x2=x+width;
		y2=y+height;
		x3=x; 
		y3=y+height;
	}
  }

  /**
   * Adds pAngle to the running angle, which makeShape checks to decide whether to map the rounded
   * path onto the corners, and moves each working corner through at.
   */
  public void setRotationTransform(AffineTransform at,float pAngle)
  {
    angle+=pAngle;
    this.rectAt = at;
    Point2D.Double pnt1 = new Point2D.Double(x, y);
    at.transform(pnt1, pnt1);
    Point2D.Double pnt2 = new Point2D.Double(x1, y1);
    at.transform(pnt2, pnt2);
    Point2D.Double pnt3 = new Point2D.Double(x2, y2);
    at.transform(pnt3, pnt3);
    Point2D.Double pnt4 = new Point2D.Double(x3, y3);
    at.transform(pnt4, pnt4);
    x = round(pnt1.x);
    y = round(pnt1.y);
    x1 = round(pnt2.x);
    y1 = round(pnt2.y);
    x2 = round(pnt3.x);
    y2 = round(pnt3.y);
    x3 = round(pnt4.x);
    y3 = round(pnt4.y);
    // Originals are refreshed from the rotated points so a later scale keeps the rotation.
    reverseScale();
    makeShape();
  }
  
  
}
