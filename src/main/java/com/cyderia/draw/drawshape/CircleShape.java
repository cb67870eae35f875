package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*
 * A circle or semi-circle built from four bezier curves.
 * The unscaled points (o prefixed) are kept at scale 1 and the
 * scaled points are derived from them.
 * Rotation works by using arrays to generate new points
 */
public class CircleShape extends ShapePageElement
{
   /**
    * serial version number
    */
   private static final long serialVersionUID = 7737565285653853306L;
   /**
    * the x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] cub1 = new Point2D.Double[3];
   /**
    * the x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] cub2 = new Point2D.Double[3];
   /**
    * the x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] cub3 = new Point2D.Double[3];
   /**
    * the x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] cub4 = new Point2D.Double[3];
   /**
    * the unscaled x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] ocub1 = new Point2D.Double[3];
   /**
    * the unscaled x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] ocub2 = new Point2D.Double[3];
   /**
    * the unscaled x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] ocub3 = new Point2D.Double[3];
   /**
    * the unscaled x y coordinates of the bezier curve points
    */
   protected Point2D.Double[] ocub4 = new Point2D.Double[3];
   /**
    * the unscaled x y point where the shape starts
    */
   protected Point2D.Double ostart = new Point2D.Double();
   /**
    * the x y point where the shape starts
    */
   protected Point2D.Double start = new Point2D.Double();
   /**
    * indicates if this ellipse is a semi-circle
    */
   protected boolean isSemiCircle = false;

   /**
    * Constructs oval.
    * Creates an blank circle ready for scaling or resizing,
    * sets the circle colour and width
    * @param colour the colour the circle is to be drawn
    * @param penWidth the penWidth of the circle
    */
   public CircleShape(Color colour, float penWidth)
   {
      //sort out the colour
      this.colour = colour;
      lineWidth = penWidth;
      // cub1 to cub4 still hold null elements here, since init and calculatePoints have not run,
      // so scale must take its early return. It does that only while scalex and scaley are 1 and
      // x, y, x2, y2 equal ox, oy, ox2, oy2; otherwise it reaches cub1[0].x and throws
      // NullPointerException.
      scale(1, 1);
      init();
   }

   /**
    * Constructs oval.
    * Creates the circle at the given location. ,
    * sets the circle colour and width
    * @param px int x1 coordinate
    * @param py int y1 coordinate
    * @param pwidth image width
    * @param pheight image height
    * @param pscalex the scale for the x axis
    * @param pscaley the scale for the y axis
    * @param pcolour the colour the circle is to be drawn
    * @param plineWidth the pen width of the circle
    */
   public CircleShape(
      int px,
      int py,
      int pwidth,
      int pheight,
      double pscalex,
      double pscaley,
      Color pcolour,
      float plineWidth)
   {
      //save all of the points in thier origional form no scaling
      this.ox = x = px;
      this.oy = y = py;
      // Corners go clockwise from the top left: px 10, py 20, width 100, height 50 give (110,20)
      // top right, (110,70) bottom right and (10,70) bottom left.
      this.x1 = ox1 = x + pwidth;
      this.y1 = oy1 = y;
      this.x2 = ox2 = x + pwidth;
      this.y2 = oy2 = y + pheight;
      this.x3 = ox3 = x;
      this.y3 = oy3 = y + pheight;
      //sort the scale
      this.scalex = pscalex;
      this.scaley = pscaley;
      //sort out the colour
      this.colour = pcolour;

      //sort the linewidth
      this.lineWidth = plineWidth;
      init();
      // Reads ox, oy, ox1 and oy2, so they must be set before this call; it fills only the
      // unscaled o points.
      calculatePoints();
      scale(pscalex, pscaley);
   }
   /**
    * Tries to construct a new circle.
    * creates the oval with all of the co-ordinates
    * ready made scaled and unscaled
    * @param pscalex the x scale for this shape
    * @param pscaley the y scale for this shape
    * @param pcolour the shape colour
    * @param plineWidth the shape line width
    */
   public CircleShape(
      int px,
      int py,
      int px1,
      int py1,
      int px2,
      int py2,
      int px3,
      int py3,
      double pscalex,
      double pscaley,
      Color pcolour,
      float plineWidth)
   {
      //pick the smaller x for the left points and the larger x for the right points
      //this solves problems realting to negative width
      this.x = px < px1 ? px : px1;
      this.y = py;
      // With px 50 and px1 10, x becomes 10 and x1 becomes 50. Only x values are ordered; y values
      // are used as given.
      this.x1 = px1 > px ? px1 : px;
      this.y1 = py1;
      // The bottom pair is ordered the same way: x2 takes the larger of px2 and px3, x3 the
      // smaller.
      this.x2 = px2 > px3 ? px2 : px3;
      this.y2 = py2;
      this.x3 = px3 < px2 ? px3 : px2;
      this.y3 = py3;
      //sort out the scale
      this.scalex = pscalex;
      //sort out the scale
      this.scaley = pscaley;
      //sort out the colour
      this.colour = pcolour;
      //sort the linewidth
      this.lineWidth = plineWidth;
      //save the points in thier origional form
      ox = x; oy = y; ox1 = x1; oy1 = y1;
      ox2 = x2; oy2 = y2; ox3 = x3; oy3 = y3;
      init();
      calculatePoints();
      //scale returns early at scale 1, so start from the unscaled points
      start.setLocation(ostart);
      for (int i = 0; i < 3; i++)
      {
         cub1[i].setLocation(ocub1[i]);
         cub2[i].setLocation(ocub2[i]);
         cub3[i].setLocation(ocub3[i]);
         cub4[i].setLocation(ocub4[i]);
      }
      scale(pscalex, pscaley);
   }
   /**
    * calculates the unscaled points for the circle
    * from the ellipse described by the original co-ordinates
    */
   protected void calculatePoints()
   {
      //the ellipse is built from the unscaled co-ordinates
      Ellipse2D.Double ellipse =
         new Ellipse2D.Double(ox, oy, ox1 - ox, oy2 - oy);
      //retrive the path iterator for the shape of this ellipse
      PathIterator pit = ellipse.getPathIterator(null);
      //create array large enough to hold the three x y points of a curve
      double[] pnts = new double[6];
      //only if they haven't been created yet
      if (ocub1[0] == null)
      {
         // The ellipse spans ox to ox1 across and oy to oy2 down: ox 10, ox1 110, oy 20, oy2 70
         // give a 100 by 50 ellipse. Points are created only on the first call and overwritten in
         // place afterwards, so arrays handed out by getOcub1 to getOcub4 see the new values.
         ocub1[0] = new Point2D.Double();
         ocub1[1] = new Point2D.Double();
         ocub1[2] = new Point2D.Double();
         ocub2[0] = new Point2D.Double();
         ocub2[1] = new Point2D.Double();
         ocub2[2] = new Point2D.Double();
         ocub3[0] = new Point2D.Double();
         ocub3[1] = new Point2D.Double();
         ocub3[2] = new Point2D.Double();
         ocub4[0] = new Point2D.Double();
         ocub4[1] = new Point2D.Double();
         ocub4[2] = new Point2D.Double();
      }
      //only if they haven't been created yet
      if (cub1[0] == null)
      {
         // Scaled points are only allocated here and stay at 0 until scale, a transform or a
         // setter writes them.
         cub1[0] = new Point2D.Double();
         cub1[1] = new Point2D.Double();
         cub1[2] = new Point2D.Double();
         cub2[0] = new Point2D.Double();
         cub2[1] = new Point2D.Double();
         cub2[2] = new Point2D.Double();
         cub3[0] = new Point2D.Double();
         cub3[1] = new Point2D.Double();
         cub3[2] = new Point2D.Double();
         cub4[0] = new Point2D.Double();
         cub4[1] = new Point2D.Double();
         cub4[2] = new Point2D.Double();
      }
      //get the break point double array from the iterator
      pit.currentSegment(pnts);
      //store the movr to point
      ostart.x = pnts[0];
      // The move-to segment fills only pnts[0] and pnts[1]. makeShape starts the path at this
      // point and closes back to it.
      ostart.y = pnts[1];

      //move to the next segment
      pit.next();
      //get the break point double array from the iterator
      pit.currentSegment(pnts);

      //this is now cub1 control point 0
      ocub1[0].x = pnts[0];
      // A cubic segment fills all six values, two control points then the end point, so index 2 of
      // each cub array is where the next curve begins.
      ocub1[0].y = pnts[1];
      //this is now cub1 control point 1
      ocub1[1].x = pnts[2];
      ocub1[1].y = pnts[3];
      //this is now cub1 control point 2
      ocub1[2].x = pnts[4];
      ocub1[2].y = pnts[5];

      //move to the next point 
      pit.next();
      //get the break point double array from the iterator
      pit.currentSegment(pnts);

      //this is now cub2 control point 0
      ocub2[0].x = pnts[0];
      ocub2[0].y = pnts[1];
      //this is now cub2 control point 1
      ocub2[1].x = pnts[2];
      ocub2[1].y = pnts[3];
      //this is now cub2 control point 2
      ocub2[2].x = pnts[4];
      ocub2[2].y = pnts[5];

      //move to the next point 
      pit.next();
      //get the break point double array from the iterator
      pit.currentSegment(pnts);

      //this is now cub3 control point 0
      ocub3[0].x = pnts[0];
      ocub3[0].y = pnts[1];
      //this is now cub3 control point 1
      ocub3[1].x = pnts[2];
      ocub3[1].y = pnts[3];
      //this is now cub3 control point 2
      ocub3[2].x = pnts[4];
      ocub3[2].y = pnts[5];

      //move to the next point 
      pit.next();
      //get the break point double array from the iterator
      pit.currentSegment(pnts);

      //this is now cub4 control point 0
      ocub4[0].x = pnts[0];
      ocub4[0].y = pnts[1];
      //this is now cub4 control point 1
      ocub4[1].x = pnts[2];
      ocub4[1].y = pnts[3];
      //this is now cub4 control point 2
      ocub4[2].x = pnts[4];
      ocub4[2].y = pnts[5];
   }
   /**
    * Clones a circle shape.
    *
    * @return an exact duplicate of this circle
    */
   public Object clone()
   {
      //create a circle shape
      CircleShape circ = new CircleShape(this.colour, this.lineWidth);
      //copy the points over to the new shape by creating new points
      //with the same settings
      //scaled
      circ.start = new Point2D.Double(this.start.x, this.start.y);
      // Fresh points mean the clone and this shape never share a point, so moving or rotating one
      // leaves the other in place. They also replace the null elements the colour-only constructor
      // leaves.
      circ.cub1[0] = new Point2D.Double(this.cub1[0].x, this.cub1[0].y);
      circ.cub1[1] = new Point2D.Double(this.cub1[1].x, this.cub1[1].y);
      circ.cub1[2] = new Point2D.Double(this.cub1[2].x, this.cub1[2].y);
      circ.cub2[0] = new Point2D.Double(this.cub2[0].x, this.cub2[0].y);
      circ.cub2[1] = new Point2D.Double(this.cub2[1].x, this.cub2[1].y);
      circ.cub2[2] = new Point2D.Double(this.cub2[2].x, this.cub2[2].y);
      circ.cub3[0] = new Point2D.Double(this.cub3[0].x, this.cub3[0].y);
      circ.cub3[1] = new Point2D.Double(this.cub3[1].x, this.cub3[1].y);
      circ.cub3[2] = new Point2D.Double(this.cub3[2].x, this.cub3[2].y);
      circ.cub4[0] = new Point2D.Double(this.cub4[0].x, this.cub4[0].y);
      circ.cub4[1] = new Point2D.Double(this.cub4[1].x, this.cub4[1].y);
      circ.cub4[2] = new Point2D.Double(this.cub4[2].x, this.cub4[2].y);
      //unscaled
      circ.ostart = new Point2D.Double(this.ostart.x, this.ostart.y);
      // Blank points only; reverseScale below fills them from the scaled points.
      circ.ocub1[0] = new Point2D.Double();
      circ.ocub1[1] = new Point2D.Double();
      circ.ocub1[2] = new Point2D.Double();
      circ.ocub2[0] = new Point2D.Double();
      circ.ocub2[1] = new Point2D.Double();
      circ.ocub2[2] = new Point2D.Double();
      circ.ocub3[0] = new Point2D.Double();
      circ.ocub3[1] = new Point2D.Double();
      circ.ocub3[2] = new Point2D.Double();
      circ.ocub4[0] = new Point2D.Double();
      circ.ocub4[1] = new Point2D.Double();
      circ.ocub4[2] = new Point2D.Double();
      //get the shape structure of this circle
      //and copy the transform
      circ.init();
      circ.transform = new AffineTransform(this.getTransform());
      //set the X scale and the y scale for this circle
      //this is the actual scale of the page
      circ.scalex = this.scalex;
      // Copied before reverseScale, which derives the unscaled points from the scaled ones at this
      // scale.
      circ.scaley = this.scaley;
      //copy over the other page element properties
      circ.hidden = this.hidden;
      circ.hideOnClick = this.hideOnClick;
      circ.usingGotoPage = this.usingGotoPage;
      circ.gotoPage = this.gotoPage;
      circ.usingLink = this.usingLink;
      circ.myLink = this.myLink;
      circ.alpha = this.alpha;
      circ.filled = this.filled;
      circ.isSemiCircle = this.isSemiCircle;
      circ.isLocked = this.isLocked;
      circ.isClone = this.isClone;
      //copy the fill colour if filled
      if (this.filled)
      {
         // Copied only when filled, matching writeObject, which stores fillcolour only in that
         // case.
         circ.fillcolour = this.fillcolour;
      }
      //copy over the stroke style
      circ.strokeStyle = this.strokeStyle;
      //recalculate the unscaled points of the clone from its scaled points
      circ.reverseScale();
      return circ;
   }
   /**
    * Gets the x coordinate for the center of the circle.
    *
    * @return the x coordinate of the center of the circle.
    */
   public double getCenterX()
   {
      // width / 2 is integer division done before widening, so x 10 with width 101 gives 60.0, not
      // 60.5. The - 0 changes nothing.
      double rx = (double) (getBounds().x + (getBounds().width / 2) - 0);
      return rx;
   }
   /**
    * Gets the y value for the middle of the circle. 
    *
    * @return the y coordinate of the center of the circle.
    */
   public double getCenterY()
   {
      double ry = (double) (getBounds().y + (getBounds().height / 2) - 0);
      return ry;
   }
   /**
    * Gets the x radius of the circle.
    *
    * @return half the width of the circle.
    */
   public double getrX()
   {
      // Integer division: a width of 101 gives 50.0.
      return (double) (getBounds().width / 2 - 0);
   }
   /**
    * Gets the y radius of the circle.
    *
    * @return half the height of the circle.
    */
   public double getrY()
   {
      return (double) (getBounds().height / 2 - 0);
   }

   /**
    * Gets the fill colour for this shape if there is one.
    *
    * @return the fill colour for this shape (null if none). 
    */
   public Color getFillColour()
   {
      return this.fillcolour;
   }
   /**
    * Determines if this shape is a semi-circle.
    *
    * @return true if this shape is a semi-circle
    */
   public boolean isSemiCircle()
   {
      return this.isSemiCircle;
   }
   /**
    * Gets the unscaled double points for the
    * curve of this circle
    * the first brezier curve
    *
    * @return array of 3 Point2D.Double
    */
   public Point2D.Double[] getOcub1()
   {
      return this.ocub1;
   }
   /**
    * Gets the unscaled double points for the
    * curve of this circle
    * the second brezier curve
    *
    * @return array of 3 Point2D.Double
    */
   public Point2D.Double[] getOcub2()
   {
      return this.ocub2;
   }
   /**
    * Gets the unscaled double points for the
    * curve of this circle
    * the third brezier curve
    *
    * @return array of 3 Point2D.Double
    */
   public Point2D.Double[] getOcub3()
   {
      return this.ocub3;
   }
   /**
    * Gets the unscaled double points for the
    * curve of this circle
    * the fourth brezier curve
    *
    * @return array of 3 Point2D.Double
    */
   public Point2D.Double[] getOcub4()
   {
      return this.ocub4;
   }
   /**
    * Gets the the unscaled point that starts the circle.
    *
    * @return the start point for the ellipse
    */
   public Point2D.Double getOstart()
   {
      return this.ostart;
   }
   /**
    * Gets the shape scaled by the given scales.
    *
    * @param pscalex the x scale
    * @param pscaley the y scale
    * @return Shape the scaled shape
    */
   public Shape getScaledShape(double pscalex, double pscaley)
   {
      AffineTransform scat =
         AffineTransform.getScaleInstance(pscalex, pscaley);
      // The scale is about the origin, so position scales along with size: a circle at x 100
      // scaled by 2 ends up at x 200. It is applied on top of getShape, not to the unscaled
      // points.
      return scat.createTransformedShape(this.getShape());
   }
   /**
    * Gets the the point that starts the circle.
    *
    * @return the start point for the ellipse
    */
   public Point2D.Double getStart()
   {
      return this.start;
   }
   /**
    * Makes the shape using the start 
    * and the 
    * cub1 cub2 cub3 cub4 8 points
    * Sets <CODE>myShape</CODE> to the shape made.
    */
   public void makeShape()
   {
      //This uses the double points
      GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
      //start point
      points.moveTo((float) start.x, (float) start.y);
      //create the x y points for the brezier curve
      //control point one (x1, y1)
      //control point two (x2, y2)
      //endpoint (x, y) 
      points.curveTo(
         (float) cub1[0].x,
         (float) cub1[0].y,
         (float) cub1[1].x,
         (float) cub1[1].y,
         (float) cub1[2].x,
         (float) cub1[2].y);
      points.curveTo(
         (float) cub2[0].x,
         (float) cub2[0].y,
         (float) cub2[1].x,
         (float) cub2[1].y,
         (float) cub2[2].x,
         (float) cub2[2].y);
      // A semi-circle draws only the first two curves; closePath then joins the end of cub2 to
      // start with a straight line, giving half the ellipse closed by its chord.
      if (!isSemiCircle)
      {
         points.curveTo(
            (float) cub3[0].x,
            (float) cub3[0].y,
            (float) cub3[1].x,
            (float) cub3[1].y,
            (float) cub3[2].x,
            (float) cub3[2].y);
         points.curveTo(
            (float) cub4[0].x,
            (float) cub4[0].y,
            (float) cub4[1].x,
            (float) cub4[1].y,
            (float) cub4[2].x,
            (float) cub4[2].y);
      }
      //close the path to the start point
      points.closePath();
      //set the shape 
      myShape = points;
   }
   /**
    * <P>
    * Moves the shape by px py.
    * </P>
    * @param px int x value to move by
    * @param py int y value to move by
    */
   public void move(int px, int py)
   {
      //create a transfer affine transform
      AffineTransform at = AffineTransform.getTranslateInstance(px, py);
      //move the stored points
      at.transform(start, start);
      // Each point is moved in place. Only the scaled points move here; this method leaves the o
      // points at their values.
      at.transform(cub1[0], cub1[0]);
      at.transform(cub1[1], cub1[1]);
      at.transform(cub1[2], cub1[2]);
      at.transform(cub2[0], cub2[0]);
      at.transform(cub2[1], cub2[1]);
      at.transform(cub2[2], cub2[2]);
      at.transform(cub3[0], cub3[0]);
      at.transform(cub3[1], cub3[1]);
      at.transform(cub3[2], cub3[2]);
      at.transform(cub4[0], cub4[0]);
      at.transform(cub4[1], cub4[1]);
      at.transform(cub4[2], cub4[2]);
      //move the other points in the shapetransform
      super.move(px, py);
   }
   /**
    *Sets the original co-ordinates (ie scale X1) 
    * to the co-ordinates.
    */
   public void originalToScale()
   {
      //sets the x, y, width height points
      x = ox;
      y = oy;
      x1 = ox1;
      y1 = oy1;
      x2 = ox2;
      y2 = oy2;
      x3 = ox3;
      y3 = oy3;
      //set the circle points back to the original for use with scaling etc.
      start.x = ostart.x;
      start.y = ostart.y;

      // Values are copied, not references, so cub and ocub stay separate objects and later scaling
      // of one leaves the other alone.
      cub1[0].x = ocub1[0].x;
      cub1[0].y = ocub1[0].y;

      cub1[1].x = ocub1[1].x;
      cub1[1].y = ocub1[1].y;

      cub1[2].x = ocub1[2].x;
      cub1[2].y = ocub1[2].y;

      cub2[0].x = ocub2[0].x;
      cub2[0].y = ocub2[0].y;

      cub2[1].x = ocub2[1].x;
      cub2[1].y = ocub2[1].y;

      cub2[2].x = ocub2[2].x;
      cub2[2].y = ocub2[2].y;

      cub3[0].x = ocub3[0].x;
      cub3[0].y = ocub3[0].y;

      cub3[1].x = ocub3[1].x;
      cub3[1].y = ocub3[1].y;

      cub3[2].x = ocub3[2].x;
      cub3[2].y = ocub3[2].y;

      cub4[0].x = ocub4[0].x;
      cub4[0].y = ocub4[0].y;

      cub4[1].x = ocub4[1].x;
      cub4[1].y = ocub4[1].y;

      cub4[2].x = ocub4[2].x;
      cub4[2].y = ocub4[2].y;

      // Rebuilds the o points by dividing these copied values by the current scalex and scaley; at
      // scale 1 they come out unchanged.
      reverseScale(scalex, scaley);
   }
   /**
    * Determines if the point is within bounds of the
    * circle and marks it picked.
    * @param px int  x coordinate of the 
    * end point of the element being picked.
    * @param py int  y coordinate of the 
    * end point of the element being picked.
    * @param minLineToClickDistance the minimum line distance to the clicked point
    * 
    * @return the distance from this point to the bounds of the shape
    */
   public long pickElement(int px, int py, long minLineToClickDistance)
   {
      long returnValue = Long.MAX_VALUE;
      picked(false);
      Rectangle bounds = this.getBounds();
      // The distance is to the bounding rectangle, not to the curve. A click near a corner of the
      // box can pick the circle, while a click at its centre is half the box's smaller side away
      // from any edge.
      returnValue = pickElement(bounds, px, py, minLineToClickDistance);
      // Picked when the halved distance is at most minLineToClickDistance. With a limit of 5, a
      // click 9 away gives 5 and picks; one 11 away gives 6 and does not.
      if (minLineToClickDistance >= returnValue)
         picked(true);
      else
         picked(false);
      return returnValue;
   }

   /**
    * Determines the distance from the point to the edges of the
    * rectangle.
    * @param rect the rectangle of the bounds to check
    * @param px int  x coordinate of the 
    * end point of the element being picked.
    * @param py int  y coordinate of the 
    * end point of the element being picked.
    * @param minLineToClickDistance the minimum line distance to the clicked point
    * 
    * @return half of the distance from this point to the nearest edge, 0 if on the edge
    */
   public long pickElement(Rectangle rect, int px, int py, long minLineToClickDistance)
   {
      long a = (long) Line2D.ptSegDist(rect.x, rect.y, (int) rect.getMaxX(), rect.y, px, py);

      long b =
         (long) Line2D.ptSegDist(
            (int) rect.getMaxX(),
            rect.y,
            (int) rect.getMaxX(),
            (int) rect.getMaxY(),
            px,
            py);
      long c =
         (long) Line2D.ptSegDist(
            (int) rect.getMaxX(),
            (int) rect.getMaxY(),
            rect.x,
            (int) rect.getMaxY(),
            px,
            py);

      long d = (long) Line2D.ptSegDist(rect.x, (int) rect.getMaxY(), rect.x, rect.y, px, py);
      long returnValue = Long.MAX_VALUE;
      //find the smallest values
      if (a < returnValue)
         returnValue = a;
      if (b < returnValue)
         returnValue = b;
      if (c < returnValue)
         returnValue = c;
      if (d < returnValue)
         returnValue = d;
         // This runs on every call, not only when d is the smallest. It halves the minimum
         // rounding up: 7 gives 7 - 3 = 4, 8 gives 4, and 0 stays 0.
         returnValue = returnValue > 0 ? (returnValue - (returnValue / 2)) : 0;
      return returnValue;
   }
   /**
    * Reconstructs object from serial version.
    */
   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      //create the individual points
      this.cub1 = new Point2D.Double[3];
      // Deserialization runs neither field initialisers nor this class's constructors, so every
      // array and point must be created before the reads below fill them.
      this.cub2 = new Point2D.Double[3];
      this.cub3 = new Point2D.Double[3];
      this.cub4 = new Point2D.Double[3];
      cub1[0] = new Point2D.Double();
      cub1[1] = new Point2D.Double();
      cub1[2] = new Point2D.Double();
      cub2[0] = new Point2D.Double();
      cub2[1] = new Point2D.Double();
      cub2[2] = new Point2D.Double();
      cub3[0] = new Point2D.Double();
      cub3[1] = new Point2D.Double();
      cub3[2] = new Point2D.Double();
      cub4[0] = new Point2D.Double();
      cub4[1] = new Point2D.Double();
      cub4[2] = new Point2D.Double();

      this.ocub1 = new Point2D.Double[3];
      this.ocub2 = new Point2D.Double[3];
      this.ocub3 = new Point2D.Double[3];
      this.ocub4 = new Point2D.Double[3];
      ocub1[0] = new Point2D.Double();
      ocub1[1] = new Point2D.Double();
      ocub1[2] = new Point2D.Double();
      ocub2[0] = new Point2D.Double();
      ocub2[1] = new Point2D.Double();
      ocub2[2] = new Point2D.Double();
      ocub3[0] = new Point2D.Double();
      ocub3[1] = new Point2D.Double();
      ocub3[2] = new Point2D.Double();
      ocub4[0] = new Point2D.Double();
      ocub4[1] = new Point2D.Double();
      ocub4[2] = new Point2D.Double();
      ostart = new Point2D.Double();
      start = new Point2D.Double();
      // Reads must follow writeObject's order exactly: start, cub1 to cub4, ostart, ocub1 to
      // ocub4, the two scales, then the element properties. A change on one side must be made on
      // the other.
      this.start.x = in.readDouble();
	   this.start.y = in.readDouble();
	   
	   this.cub1[0].x = in.readDouble();
	   this.cub1[0].y = in.readDouble();
	   this.cub1[1].x = in.readDouble();
	   this.cub1[1].y = in.readDouble();
	   this.cub1[2].x = in.readDouble();
	   this.cub1[2].y = in.readDouble();

	   this.cub2[0].x = in.readDouble();
	   this.cub2[0].y = in.readDouble();
	   this.cub2[1].x = in.readDouble();
	   this.cub2[1].y = in.readDouble();
	   this.cub2[2].x = in.readDouble();
	   this.cub2[2].y = in.readDouble();

	   this.cub3[0].x = in.readDouble();
	   this.cub3[0].y = in.readDouble();
	   this.cub3[1].x = in.readDouble();
	   this.cub3[1].y = in.readDouble();
	   this.cub3[2].x = in.readDouble();
	   this.cub3[2].y = in.readDouble();
	   
	   this.cub4[0].x = in.readDouble();
	   this.cub4[0].y = in.readDouble();
	   this.cub4[1].x = in.readDouble();
	   this.cub4[1].y = in.readDouble();
	   this.cub4[2].x = in.readDouble();
	   this.cub4[2].y = in.readDouble();
	   
	   this.ostart.x = in.readDouble();
	   this.ostart.y = in.readDouble();
	   
	   this.ocub1[0].x = in.readDouble();
	   this.ocub1[0].y = in.readDouble();
	   this.ocub1[1].x = in.readDouble();
	   this.ocub1[1].y = in.readDouble();
	   this.ocub1[2].x = in.readDouble();
	   this.ocub1[2].y = in.readDouble();

	   this.ocub2[0].x = in.readDouble();
	   this.ocub2[0].y = in.readDouble();
	   this.ocub2[1].x = in.readDouble();
	   this.ocub2[1].y = in.readDouble();
	   this.ocub2[2].x = in.readDouble();
	   this.ocub2[2].y = in.readDouble();
	   
	   this.ocub3[0].x = in.readDouble();
	   this.ocub3[0].y = in.readDouble();
	   this.ocub3[1].x = in.readDouble();
	   this.ocub3[1].y = in.readDouble();
	   this.ocub3[2].x = in.readDouble();
	   this.ocub3[2].y = in.readDouble();
	   
	   this.ocub4[0].x = in.readDouble();
	   this.ocub4[0].y = in.readDouble();
	   this.ocub4[1].x = in.readDouble();
	   this.ocub4[1].y = in.readDouble();
	   this.ocub4[2].x = in.readDouble();
	   this.ocub4[2].y = in.readDouble();
	   
	   this.scalex = in.readDouble();
	   this.scaley = in.readDouble();

	   this.colour = (Color) in.readObject();
	   this.lineWidth = in.readFloat();
	   this.hidden = in.readBoolean();
	   this.hideOnClick = in.readBoolean();
	   this.usingGotoPage = in.readBoolean();
	   this.gotoPage = in.readInt();
	   this.usingLink = in.readBoolean();
	   this.myLink = in.readUTF();
	   this.alpha = in.readFloat();
	   this.filled = in.readBoolean();
	   this.isSemiCircle = in.readBoolean();
	   this.isLocked = in.readBoolean();
	   this.isClone = in.readBoolean();
	   // fillcolour is in the stream only when filled was written as true; reading it in any other
	   // case throws off every later read.
	   if (filled)
	            	this.fillcolour = (Color)in.readObject();
	   this.strokeStyle = in.readInt();
	   //get the shape structure of this circle
	   init();
   }
   /** 
   * <P>
   * Recalculates the unscaled points from the scaled points.
   * </P>
   * @param pscalex the scale for the x of this shape
   * @param pscaley the scale for the y of this shape
   */
   public void reverseScale(double pscalex, double pscaley)
   {
      //reverse scale the circle points using the current scale
      ostart.x = start.x / scalex;
	   ostart.y = start.y / scaley;
	   // Every division here uses the scalex and scaley fields, not the arguments, which only
	   // reach the superclass. A start.x of 300 at scalex 1.5 gives an ostart.x of 200; a scale of
	   // 0 gives infinite or NaN o points.
	   ocub1[0].x = cub1[0].x / scalex;
	   ocub1[0].y = cub1[0].y / scaley;
	   ocub1[1].x = cub1[1].x / scalex;
	   ocub1[1].y = cub1[1].y / scaley;
	   ocub1[2].x = cub1[2].x / scalex;
	   ocub1[2].y = cub1[2].y / scaley;
	   ocub2[0].x = cub2[0].x / scalex;
	   ocub2[0].y = cub2[0].y / scaley;
	   ocub2[1].x = cub2[1].x / scalex;
	   ocub2[1].y = cub2[1].y / scaley;
	   ocub2[2].x = cub2[2].x / scalex;
	   ocub2[2].y = cub2[2].y / scaley;
	   ocub3[0].x = cub3[0].x / scalex;
	   ocub3[0].y = cub3[0].y / scaley;
	   ocub3[1].x = cub3[1].x / scalex;
	   ocub3[1].y = cub3[1].y / scaley;
	   ocub3[2].x = cub3[2].x / scalex;
	   ocub3[2].y = cub3[2].y / scaley;
	   ocub4[0].x = cub4[0].x / scalex;
	   ocub4[0].y = cub4[0].y / scaley;
	   ocub4[1].x = cub4[1].x / scalex;
	   ocub4[1].y = cub4[1].y / scaley;
	   ocub4[2].x = cub4[2].x / scalex;
	   ocub4[2].y = cub4[2].y / scaley;
	   //send to shape page superclass for handling of x1 y1 etc
	   super.reverseScale(pscalex, pscaley);
   }
   /**
    * <P>
    * Scales shape to pscalex, pscaley.
    * </P>
    * @param pscalex the x scale to set
    * @param pscaley the y scale to set
    */
   public void scale(double pscalex, double pscaley)
   {
      //nothing to do when already at scale 1 with unchanged points
      if (scalex == 1
         && pscalex == 1
         && scaley == 1
         && scaley == pscaley
         && x == ox
         && y == oy
         && x2 == ox2
         && y2 == oy2)
         return;
      //change the scale
      this.scalex = pscalex;
      // scalex and scaley must be set first, because every line below reads the fields. The
      // integer corners go through round while the curve points stay exact doubles; ox 15 at scale
      // 1.5 gives a curve point at 22.5. When the early return above is taken, the curve points
      // keep their current values.
      this.scaley = pscaley;
      x = round(ox * scalex);
      y = round(oy * scaley);
      x1 = round(ox1 * scalex);
      y1 = round(oy1 * scaley);
      x2 = round(ox2 * scalex);
      y2 = round(oy2 * scaley);
      x3 = round(ox3 * scalex);
      y3 = round(oy3 * scaley);

      start.x = ostart.x * scalex;
      start.y = ostart.y * scaley;

      cub1[0].x = ocub1[0].x * scalex;
      cub1[0].y = ocub1[0].y * scaley;

      cub1[1].x = ocub1[1].x * scalex;
      cub1[1].y = ocub1[1].y * scaley;

      cub1[2].x = ocub1[2].x * scalex;
      cub1[2].y = ocub1[2].y * scaley;

      cub2[0].x = ocub2[0].x * scalex;
      cub2[0].y = ocub2[0].y * scaley;

      cub2[1].x = ocub2[1].x * scalex;
      cub2[1].y = ocub2[1].y * scaley;

      cub2[2].x = ocub2[2].x * scalex;
      cub2[2].y = ocub2[2].y * scaley;

      cub3[0].x = ocub3[0].x * scalex;
      cub3[0].y = ocub3[0].y * scaley;

      cub3[1].x = ocub3[1].x * scalex;
      cub3[1].y = ocub3[1].y * scaley;

      cub3[2].x = ocub3[2].x * scalex;
      cub3[2].y = ocub3[2].y * scaley;

      cub4[0].x = ocub4[0].x * scalex;
      cub4[0].y = ocub4[0].y * scaley;

      cub4[1].x = ocub4[1].x * scalex;
      cub4[1].y = ocub4[1].y * scaley;

      cub4[2].x = ocub4[2].x * scalex;
      cub4[2].y = ocub4[2].y * scaley;
   }
   /**
    * Sets cub1.
    *
    * @param cub1 cub1 is to be set to
    */
   public void setCub1(Point2D.Double[] cub1)
   {
      // makeShape, scale and move read indexes 0 to 2, so the array must hold three non-null
      // points. It is stored as given, not copied.
      this.cub1 = cub1;
   }
   /**
    * Sets cub2.
    *
    * @param cub2 cub2 is to be set to
    */
   public void setCub2(Point2D.Double[] cub2)
   {
      this.cub2 = cub2;
   }
   /**
    * Sets cub3.
    *
    * @param cub3 cub3 is to be set to
    */
   public void setCub3(Point2D.Double[] cub3)
   {
      this.cub3 = cub3;
   }
   /**
    * Sets cub4.
    *
    * @param cub4 cub4 is to be set to
    */
   public void setCub4(Point2D.Double[] cub4)
   {
      this.cub4 = cub4;
   }
   /**
    * Sets whether this circle is a semi-circle.
    *
    * @param  pisSemiCircle boolean to true if circle is to be a semi-circle
    */
   public void setIsSemiCircle(boolean pisSemiCircle)
   {
      this.isSemiCircle = pisSemiCircle;
   }
   /**
    * Sets ocub1.
    *
    * @param ocub1 ocub1 is to be set to
    */
   public void setOcub1(Point2D.Double[] ocub1)
   {
      // scale and originalToScale read three points from this array, so it must hold three
      // non-null points. It is stored as given.
      this.ocub1 = ocub1;
   }
   /**
    * Sets ocub2.
    *
    * @param ocub2 ocub2 is to be set to
    */
   public void setOcub2(Point2D.Double[] ocub2)
   {
      this.ocub2 = ocub2;
   }
   /**
    * Sets ocub3.
    *
    * @param ocub3 ocub3 is to be set to
    */
   public void setOcub3(Point2D.Double[] ocub3)
   {
      this.ocub3 = ocub3;
   }
   /**
    * Sets ocub4.
    *
    * @param ocub4 ocub4 is to be set to
    */
   public void setOcub4(Point2D.Double[] ocub4)
   {
      this.ocub4 = ocub4;
   }
   /**
    * Sets ostart.
    *
    * @param ostart ostart is to be set to
    */
   public void setOstart(Point2D.Double ostart)
   {
      this.ostart = ostart;
   }
   /**
    * Sets the points for this circle.
    * @param pstart the point that the shape has been moved to
    * @param pcub1 array of 3 Point2D.Double describing bezier point 1
    * @param pcub2 array of 3 Point2D.Double describing bezier point 2
    * @param pcub3 array of 3 Point2D.Double describing bezier point 3
    * @param pcub4 array of 3 Point2D.Double describing bezier point 4
    */
   public void setPoints(
      Point2D.Double pstart,
      Point2D.Double[] pcub1,
      Point2D.Double[] pcub2,
      Point2D.Double[] pcub3,
      Point2D.Double[] pcub4)
   {
      // The caller's point and arrays are stored, not copied, so later changes the caller makes to
      // them move this shape as well.
      this.start = pstart;
      this.cub1 = pcub1;
      this.cub2 = pcub2;
      this.cub3 = pcub3;
      this.cub4 = pcub4;
      //create new o arrays
      ocub1[0] = new Point2D.Double();
      // New o points go into the existing ocub arrays. Points taken earlier from those arrays no
      // longer belong to this shape, though the arrays themselves still do.
      ocub1[1] = new Point2D.Double();
      ocub1[2] = new Point2D.Double();
      ocub2[0] = new Point2D.Double();
      ocub2[1] = new Point2D.Double();
      ocub2[2] = new Point2D.Double();
      ocub3[0] = new Point2D.Double();
      ocub3[1] = new Point2D.Double();
      ocub3[2] = new Point2D.Double();
      ocub4[0] = new Point2D.Double();
      ocub4[1] = new Point2D.Double();
      ocub4[2] = new Point2D.Double();
      this.scale(1, 1);
      this.reverseScale();
   }
   /**
    * <P>
    * Sets this shape's rotation transform
    * </P>
    * @param at the rotation transform to apply
    * @param pAngle the angle to add to the rotation
    */
   public void setRotationTransform(AffineTransform at, float pAngle)
   {
      //apply the rotation transform
      angle += pAngle;
      //rotate the arrays
      at.transform(this.start, this.start);
      // at is applied to the scaled points in place, each call building on the last; the o points
      // are not transformed here.
      at.transform(this.cub1[0], this.cub1[0]);
      at.transform(this.cub1[1], this.cub1[1]);
      at.transform(this.cub1[2], this.cub1[2]);
      at.transform(this.cub2[0], this.cub2[0]);
      at.transform(this.cub2[1], this.cub2[1]);
      at.transform(this.cub2[2], this.cub2[2]);
      at.transform(this.cub3[0], this.cub3[0]);
      at.transform(this.cub3[1], this.cub3[1]);
      at.transform(this.cub3[2], this.cub3[2]);
      at.transform(this.cub4[0], this.cub4[0]);
      at.transform(this.cub4[1], this.cub4[1]);
      at.transform(this.cub4[2], this.cub4[2]);
      //recalculate the unscaled points from the rotated points
      this.reverseScale();
      // Rebuilds myShape from the rotated points so the drawn path follows them.
      this.makeShape();
   }
   /**
    * <P>
    * Sets the shape's scale transform to that at given.
    * </P>
    * @param at affine transform of scaling
    */
    public void setScaleTransform(AffineTransform at)
    {
       //apply the scale transform
       resizeScaleX *= at.getScaleX();
       // Resize factors accumulate: two calls scaling by 2 leave resizeScaleX at four times its
       // starting value.
       resizeScaleY *= at.getScaleY();
       //scale the arrays
       at.transform(this.start, this.start);
       // Unlike setRotationTransform, the o points are recomputed after every call, whatever the
       // scale.
       at.transform(this.cub1[0],this.cub1[0]);
       at.transform(this.cub1[1],this.cub1[1]);
       at.transform(this.cub1[2],this.cub1[2]);
       at.transform(this.cub2[0],this.cub2[0]);
       at.transform(this.cub2[1],this.cub2[1]);
       at.transform(this.cub2[2],this.cub2[2]);
       at.transform(this.cub3[0],this.cub3[0]);
       at.transform(this.cub3[1],this.cub3[1]);
       at.transform(this.cub3[2],this.cub3[2]);
       at.transform(this.cub4[0],this.cub4[0]);
       at.transform(this.cub4[1],this.cub4[1]);
       at.transform(this.cub4[2],this.cub4[2]);
       //recalculate the unscaled points
       this.reverseScale();
       this.makeShape();
    }
   /**
    * Sets the start point for the circle.
    *
    * @param start sets the  point2D.Double start to this point.
    */
   public void setStart(Point2D.Double start)
   {
      // Stored as given, so the caller's later changes to this point move the start of the path.
      this.start = start;
   }
   /**
    * Creates a serial version of the object.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      //save the point x y to file
      out.writeDouble(this.start.x);
      out.writeDouble(this.start.y);

      out.writeDouble(this.cub1[0].x);
      out.writeDouble(this.cub1[0].y);

      out.writeDouble(this.cub1[1].x);
      out.writeDouble(this.cub1[1].y);

      out.writeDouble(this.cub1[2].x);
      out.writeDouble(this.cub1[2].y);

      out.writeDouble(this.cub2[0].x);
      out.writeDouble(this.cub2[0].y);

      out.writeDouble(this.cub2[1].x);
      out.writeDouble(this.cub2[1].y);

      out.writeDouble(this.cub2[2].x);
      out.writeDouble(this.cub2[2].y);

      out.writeDouble(this.cub3[0].x);
      out.writeDouble(this.cub3[0].y);

      out.writeDouble(this.cub3[1].x);
      out.writeDouble(this.cub3[1].y);

      out.writeDouble(this.cub3[2].x);
      out.writeDouble(this.cub3[2].y);

      out.writeDouble(this.cub4[0].x);
      out.writeDouble(this.cub4[0].y);

      out.writeDouble(this.cub4[1].x);
      out.writeDouble(this.cub4[1].y);

      out.writeDouble(this.cub4[2].x);
      out.writeDouble(this.cub4[2].y);
      //the o points
      out.writeDouble(this.ostart.x);
      out.writeDouble(this.ostart.y);

      out.writeDouble(this.ocub1[0].x);
      out.writeDouble(this.ocub1[0].y);

      out.writeDouble(this.ocub1[1].x);
      out.writeDouble(this.ocub1[1].y);

      out.writeDouble(this.ocub1[2].x);
      out.writeDouble(this.ocub1[2].y);

      out.writeDouble(this.ocub2[0].x);
      out.writeDouble(this.ocub2[0].y);

      out.writeDouble(this.ocub2[1].x);
      out.writeDouble(this.ocub2[1].y);

      out.writeDouble(this.ocub2[2].x);
      out.writeDouble(this.ocub2[2].y);

      out.writeDouble(this.ocub3[0].x);
      out.writeDouble(this.ocub3[0].y);

      out.writeDouble(this.ocub3[1].x);
      out.writeDouble(this.ocub3[1].y);

      out.writeDouble(this.ocub3[2].x);
      out.writeDouble(this.ocub3[2].y);

      out.writeDouble(this.ocub4[0].x);
      out.writeDouble(this.ocub4[0].y);

      out.writeDouble(this.ocub4[1].x);
      out.writeDouble(this.ocub4[1].y);

      out.writeDouble(this.ocub4[2].x);
      out.writeDouble(this.ocub4[2].y);

      out.writeDouble(this.scalex);
      out.writeDouble(this.scaley);

      out.writeObject(this.colour);
      out.writeFloat(this.lineWidth);
      out.writeBoolean(this.hidden);
      out.writeBoolean(this.hideOnClick);
      out.writeBoolean(this.usingGotoPage);
      out.writeInt(this.gotoPage);
      out.writeBoolean(this.usingLink);
      // writeUTF throws NullPointerException when myLink is null and fails when its encoded text
      // is longer than 65535 bytes.
      out.writeUTF(this.myLink);
      //page element properties
      out.writeFloat(this.alpha);
      out.writeBoolean(this.filled);
      out.writeBoolean(this.isSemiCircle);
      out.writeBoolean(this.isLocked);
      out.writeBoolean(this.isClone);
      // Matches the conditional read in readObject, which decides from the filled value written
      // just above.
      if (this.filled)
         out.writeObject(this.fillcolour);
      out.writeInt(this.strokeStyle);
   }
}
