/*
 * Draws the compass point arm at a fixed scale of 1 and computes where its tip lies.
 * setUpGeneralPath places the tip 212 pixels (the image height) from the compass centre, at the
 * compass angle minus the pen angle. It then builds the transform at that tip with zero offset and
 * zero pivot. showImage repeats that setup on each draw, picks the highlighted image from its
 * ToolMove's flag, and hands the fresh transform to the ToolMove.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolCompassPoint extends Tools {

  private Image image=null;
  private Image imageHighlighted=null;
  private AffineTransform pointAt;

  private Rectangle pointRect=new Rectangle(0,0,18,212);   // image bounds

  private Point compassPoint=new Point();

  /**
   * Every setup resets this to 1.0, so getScale always returns 1.0.
   */
  private double scale=1.0;

  private ToolMove toolMove;

  public ToolCompassPoint(Point compassCenterPoint, double compassPenRotateAngle, int compassRadius, double compassRotateAngle) throws IOException {
    setAllow(false);
    setShowGeneralPath(false);
    image= ResourceManager.getInstance().getImage("mathtools_compass_point_30s.png");
    imageHighlighted= ResourceManager.getInstance().getImage("mathtools_compass_point_30s1.png");
    setGeneralPath1(new GeneralPath(new Rectangle(pointRect)));
    setUpGeneralPath(compassCenterPoint,compassPenRotateAngle,compassRadius,compassRotateAngle);
    toolMove=new ToolMove();
    toolMove.setGeneralPath1(new GeneralPath(new Rectangle(pointRect)));
  }

  public Image getImage() {
    return image;
  }

  public Image getImage1() {
    return imageHighlighted;
  }

  private void setUpGeneralPath(Point compassCenterPoint, double compassPenRotateAngle, int compassRadius, double compassRotateAngle) {
    scale=1.0;
    int h = (int) (pointRect.getHeight() * scale);
    // Example: compass angle 30 and pen angle 10 give rotateAngle 20, and the tip is computed at
    // angle -20 from the centre.
    double rotateAngle=compassRotateAngle+ -compassPenRotateAngle;   //Pivot Point
    compassPoint=ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x,compassCenterPoint.y,h, -rotateAngle);
    setAt(compassPoint,new Point(0,0),new Point(0, 0),scale,rotateAngle);
    setGeneralPath2();
  }

  public double getScale() {
    return scale;
  }

  public Point getPoint() {
    return compassPoint;
  }

  public ToolMove getToolMove() {
    return toolMove;
  }

  // DRAW

  public void showImage(Graphics graphics, Point compassCenterPoint, double compassPenRotateAngle, int compassRadius, double compassRotateAngle, int lastMouseMoveX, int lastMouseMoveY) {
    Graphics2D graphics2D= ToolGraphics.getGraphics2D(graphics);
    setUpGeneralPath(compassCenterPoint,compassPenRotateAngle,compassRadius,compassRotateAngle);
    if (toolMove.getShowGeneralPath()) {
      graphics2D.drawImage(getImage1(), getAffineTransform(), null);
    } else {
      graphics2D.drawImage(getImage(), getAffineTransform(), null);
    }
    // As with the head, the ToolMove gets the transform only after the image is drawn; it then
    // draws using the last pointer position.
    toolMove.setGeneralPath2(getAffineTransform());
    toolMove.showGeneralPath2(graphics2D,false,scale,lastMouseMoveX,lastMouseMoveY);
  }

}
