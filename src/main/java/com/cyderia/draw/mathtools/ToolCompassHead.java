/*
 * Draws the compass head image centred on a given compass point, rotated and scaled through the
 * transform built by Tools.setAt, and can print angle, millimetre and inch labels under it. The
 * transform is rebuilt from the arguments at construction and at every showImage call, so the head
 * follows the point without keeping stored geometry. A separate ToolMove carries the head's
 * rectangle as its own path. Its show-path flag chooses the highlighted image, and it receives the
 * head's transform after each draw.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class ToolCompassHead extends Tools {

  private BufferedImage image=null;
  private BufferedImage imageHighlighted=null;

  /**
   * Unscaled image size; its centre (20, 35.5) is the spot placed on the compass point.
   */
  private Rectangle headRect=new Rectangle(0,0,40,71);   // image bounds

  private Point compassHeadPoint=new Point();

  private ToolMove toolMove;

  public ToolCompassHead(double scale, Point compassPoint, int compassRadius, double compassRotateAngle) throws IOException {
    setAllow(false);
    setShowGeneralPath(false);
    image= ResourceManager.getInstance().getBufferedImage("mathtools_compass_head_30s.png");
    imageHighlighted= ResourceManager.getInstance().getBufferedImage("mathtools_compass_head_30s1.png");
    setGeneralPath1(new GeneralPath(new Rectangle(headRect)));
    setUpGeneralPath(scale,compassPoint,compassRadius,compassRotateAngle);
    toolMove=new ToolMove();
    // The ToolMove starts with the same unscaled rectangle as this tool and receives a transform
    // only in showImage.
    toolMove.setGeneralPath1(new GeneralPath(new Rectangle(headRect)));
  }

  public Image getImage() {
    return image;
  }

  public Image getImage1() {
    return imageHighlighted;
  }

  /**
   * Subtracts the scaled centre so the image centre lands on compassPoint. Example: scale 1 and
   * point (200,100) give top-left (180, 64), because 100-35.5 truncates to 64. The same scaled
   * centre is the third point passed to setAt.
   */
  private void setUpGeneralPath(double scale, Point compassPoint, int compassRadius, double compassRotateAngle) {
    compassHeadPoint.x=(int)(compassPoint.x-headRect.getCenterX()*scale);
    compassHeadPoint.y=(int)(compassPoint.y-headRect.getCenterY()*scale);
    setAt(compassHeadPoint, new Point(0, 0), new Point((int) (headRect.getCenterX() * scale), (int) (headRect.getCenterY() * scale)), scale, compassRotateAngle);
    setGeneralPath2();
  }

  public ToolMove getToolMove() {
    return toolMove;
  }

  // DRAW

  public void showImage(Graphics graphics, double scale, Point compassCenterPoint, Point compassPoint, Point compassPenPoint, int penRadius, double penRotateAngle, int compassRadius, double compassRotateAngle, boolean showLabels, FontMetrics fontMetrics, int lastMouseMoveX, int lastMouseMoveY, boolean showWireFrameWorks) {
    Graphics2D graphics2D= ToolGraphics.getGraphics2D(graphics);
    setUpGeneralPath(scale,compassPoint,compassRadius,compassRotateAngle);
    // The highlighted image is chosen by the ToolMove's flag, not by this tool's own flag.
    if (toolMove.getShowGeneralPath()) {
      graphics2D.drawImage(getImage1(), getAffineTransform(), null);
    } else {
      graphics2D.drawImage(getImage(), getAffineTransform(), null);
    }
    if (showLabels) {
      //diameter
      ToolGeom.getDiameter(penRadius);
      graphics2D.setColor(Color.black);
      Font calibriFont6=new Font("Ariel", Font.BOLD, 12);
      graphics2D.setFont(calibriFont6);
      // Labels sit below the head's bottom edge on three rows 14 pixels apart. Subtracting the
      // string width makes each row end at a fixed offset to the right of the head centre.
      int headScreenCenterX = (int) (compassHeadPoint.x + headRect.getCenterX() * scale);
      int headScreenCenterY = (int) (compassHeadPoint.y + headRect.getCenterY() * scale);
      int headScreenX=(int)(compassHeadPoint.x + headRect.width * scale);
      int headScreenY=(int)(compassHeadPoint.y + headRect.height * scale);
      // Prints twice the pen angle as a double, so a pen angle of 15 shows 30.0°.
      String sAngle = "" + penRotateAngle*2 + "\u00B0";
      graphics2D.setColor(Color.black);
      graphics2D.drawString(sAngle, headScreenCenterX + 12 - fontMetrics.stringWidth(sAngle), headScreenY + 14);
      // millimeter
      double rulerScale = 0.55;
      double measurementUnits_millimeter = ToolGeom.getMeasurementUnits_millimeter(compassCenterPoint, compassPenPoint, rulerScale);
      double measurementUnits_inches = ToolGeom.getMeasurementUnits_inches(compassCenterPoint, compassPenPoint, rulerScale);
      String sMillimeter = measurementUnits_millimeter + "mm ";
      graphics2D.setColor(Color.black);
      graphics2D.drawString(sMillimeter, headScreenCenterX + 9 - fontMetrics.stringWidth(sMillimeter), headScreenY + 28);
      String sInches = measurementUnits_inches + "\" ";
      graphics2D.setColor(ToolColor.mBlue);
      graphics2D.drawString(sInches, headScreenCenterX + 9 - fontMetrics.stringWidth(sInches), headScreenY + 42);
    }
    // The ToolMove gets the head's transform after the image is drawn, so its path matches what
    // was just painted; it then draws using the last pointer position.
    toolMove.setGeneralPath2(getAffineTransform());
    toolMove.showGeneralPath2(graphics2D,false,scale,lastMouseMoveX,lastMouseMoveY);
  }

}
