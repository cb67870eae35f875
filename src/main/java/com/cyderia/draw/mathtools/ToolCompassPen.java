/*
 * Draws the compass pen arm and tracks where its drawing tip lands. setUpGeneralPath rebuilds the
 * transform with Tools.setAt, then derives a pivot and a drawing point from the transform's
 * translation and the scaled image width and height. It also measures the radius from the compass
 * centre to that tip, and getPoint and getPenRadius return the last computed values. showImage
 * reruns the setup with the current angles, then paints the image, an optional radius circle and
 * optional dashed wireframe marks; when this tool's own path flag is set, it adds a left and a
 * right arrow beside the tip.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolCompassPen extends Tools {

  private Image image=null;
  private Image imageHighlighted=null;

  private Image image_left=null;
  private Image image_right=null;

  /**
   * Unscaled image size; the scaled width and height become the two arm lengths used for the pivot
   * and the drawing point.
   */
  private Rectangle penRect=new Rectangle(0,0,18,212);   // image bounds
  private int fromX =0;
  private int fromY =0;
  private Point toPenPt1=new Point();   //pivot point
  private Point toPenPt2 =new Point();   //drawing point
  private int penRadius=0;

  public ToolCompassPen(double scale, double compassPenRotateAngle, Point compassCenterPoint, Point compassPoint, int compassRadius, double compassRotateAngle) throws IOException {
    setAllow(false);
    setShowGeneralPath(false);
    image= ResourceManager.getInstance().getImage("mathtools_compass_pen_30s.png");
    imageHighlighted= ResourceManager.getInstance().getImage("mathtools_compass_pen_30s1.png");
    image_left= ResourceManager.getInstance().getImage("mathtools_arrow_blue_left.png");
    image_right= ResourceManager.getInstance().getImage("mathtools_arrow_blue_right.png");
    setGeneralPath1(new GeneralPath(new Rectangle(penRect)));
    setUpGeneralPath(scale,compassPenRotateAngle,compassCenterPoint,compassPoint,compassRadius,compassRotateAngle);
  }

  public Image getImage() {
    return image;
  }

  public Image getImage1() {
    return imageHighlighted;
  }

  private void setUpGeneralPath(double scale, double compassPenRotateAngle, Point compassCenterPoint, Point compassPoint, int compassRadius, double compassRotateAngle) {
    // Both lengths are truncated after scaling; for example, scale 0.5 gives w=9 and h=106.
    int w = (int) (penRect.getWidth() * scale);
    int h = (int) (penRect.getHeight() * scale);
    //toward compassCenterPoint
    double rotateAngle=compassPenRotateAngle;
    Point compassPenPoint = new Point(compassCenterPoint.x - w, compassCenterPoint.y - h);
    setAt(compassPenPoint,new Point(0,0),new Point(w, h),scale,rotateAngle);

    // The transform's translation serves as the arm's home point for the geometry below.
    fromX=(int) getAffineTransform().getTranslateX();
    fromY=(int)getAffineTransform().getTranslateY();
    toPenPt1 = ToolGeom.getDrawLineXYFromCenter(fromX, fromY, w, -90.0+-rotateAngle);
    toPenPt2 = ToolGeom.getDrawLineXYFromCenter(toPenPt1.x, toPenPt1.y, h, 180.0+-rotateAngle);
    penRadius=(int)ToolGeom.getRadius(compassCenterPoint.x,compassCenterPoint.y,toPenPt2.x,toPenPt2.y);
    //home compassPoint
    rotateAngle=compassRotateAngle+compassPenRotateAngle;
    compassPenPoint = new Point(compassPoint.x - w, compassPoint.y);
    setAt(compassPenPoint,new Point(0,0),new Point(w, 0),scale,rotateAngle);

    fromX=(int) getAffineTransform().getTranslateX();
    fromY=(int)getAffineTransform().getTranslateY();
    toPenPt1 = ToolGeom.getDrawLineXYFromCenter(fromX, fromY, w, -90.0+-rotateAngle);
    toPenPt2 = ToolGeom.getDrawLineXYFromCenter(toPenPt1.x, toPenPt1.y, h, 180.0+-rotateAngle);
    // penRadius is the distance from the compass centre to the drawing point, truncated to int.
    penRadius=(int)ToolGeom.getRadius(compassCenterPoint.x,compassCenterPoint.y,toPenPt2.x,toPenPt2.y);

    setGeneralPath2();
  }

  public Point getPoint() {
    return toPenPt2;
  }

  public int getPenRadius() {
    return penRadius;
  }

  public Image getImageLeft() {
    return image_left;
  }

  public Image getImageRight() {
    return image_right;
  }

  // DRAW

  public void showImage(Graphics graphics, double scale, double compassPenRotateAngle, Point compassCenterPoint, Point compassPoint, int compassRadius, double compassRotateAngle, boolean showWireFrameWorks, boolean showCompassPenRadius) {
    Graphics2D graphics2D= ToolGraphics.getGraphics2D(graphics);
    setUpGeneralPath(scale,compassPenRotateAngle,compassCenterPoint,compassPoint,compassRadius,compassRotateAngle);
    // The circle is drawn before the pen image, so the image is painted over it.
    if (showCompassPenRadius) ToolGraphics.drawCircleDot(graphics,compassCenterPoint,penRadius);
    if (getShowGeneralPath()) {
      graphics2D.drawImage(getImage1(), getAffineTransform(), null);
    } else {
      graphics2D.drawImage(getImage(), getAffineTransform(), null);
    }
    if (showWireFrameWorks) {
      // Dashed 1-pixel stroke with 2 pixels on and 2 off; it stays set on graphics2D after this
      // method returns.
      graphics2D.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{2.0f}, 0.0f));
      graphics2D.setColor(ToolColor.mGreen);
      graphics2D.drawLine(fromX, fromY, toPenPt1.x, toPenPt1.y);
      graphics2D.setColor(ToolColor.mRed);
      // Each red circle is 20 pixels wide and sits centred on its point because of the -10 offset.
      graphics2D.drawArc(fromX-10, fromY-10, 20, 20, 0, 360);  //home point
      graphics2D.setColor(ToolColor.mRed); ;
      graphics2D.drawArc(toPenPt1.x-10, toPenPt1.y-10, 20, 20, 0, 360);  //spincircle
      graphics2D.setColor(ToolColor.mGreen);
      graphics2D.drawLine(toPenPt1.x, toPenPt1.y, toPenPt2.x, toPenPt2.y);
      graphics2D.setColor(ToolColor.mRed);
      graphics2D.drawArc(toPenPt2.x-10, toPenPt2.y-10, 20, 20, 0, 360);   //drawing point
    }
    // Arrows appear only while this tool's own path flag is set, whereas the head and point take
    // their flag from their ToolMove.
    if (getShowGeneralPath()) {
      //left
      Point compassPenPoint_leftarrow=ToolGeom.getDrawLineXYFromCenter(toPenPt2.x,toPenPt2.y,30,-compassRotateAngle+90.0);
      AffineTransform at_leftarrow = AffineTransform.getTranslateInstance(compassPenPoint_leftarrow.x - 12, compassPenPoint_leftarrow.y-12);
      at_leftarrow.rotate(Math.toRadians(compassRotateAngle), 12, 12);
      graphics2D.drawImage(getImageLeft(), at_leftarrow, null);
      //right
      Point compassPenPoint_rightarrow=ToolGeom.getDrawLineXYFromCenter(toPenPt2.x,toPenPt2.y,30,-compassRotateAngle-90.0);
      AffineTransform at_rightarrow = AffineTransform.getTranslateInstance(compassPenPoint_rightarrow.x-12, compassPenPoint_rightarrow.y-12);
      at_rightarrow.rotate(Math.toRadians(compassRotateAngle), 12, 12);
      graphics2D.drawImage(getImageRight(), at_rightarrow, null);
      if (showWireFrameWorks) {
        graphics2D.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{2.0f}, 0.0f));
        graphics2D.setColor(ToolColor.mGreen);
        graphics2D.drawLine(toPenPt2.x, toPenPt2.y, compassPenPoint_leftarrow.x, compassPenPoint_leftarrow.y);
        graphics2D.drawLine(toPenPt2.x, toPenPt2.y, compassPenPoint_rightarrow.x, compassPenPoint_rightarrow.y);
      }
    }
  }

}
