package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Triangle in the four-corner frame of ShapePageElement: the base runs along the bottom edge from
 * x3,y3 to x2,y2, and the apex is the middle of the top edge (EQUILATERAL) or the top-left corner
 * x,y (RIGHTTRIANGLE). The corners stay valid after rotation.
 */
public class TriangleShape extends ShapePageElement
{
  private static final long serialVersionUID = 4262370512339816251L;
  /** The type names are stored in workbook files. */
  public static final String EQUILATERAL = "EQUILATERAL";
  public static final String RIGHTTRIANGLE = "RIGHTTRIANGLE";

  protected String triangleType = EQUILATERAL;

  public TriangleShape(int x, int y, int width, int height, double scalex, double scaley, Color colour,
      float lineWidth, String triangleType)
  {
    super(x, y, width, height, scalex, scaley, colour, lineWidth);
    this.triangleType = triangleType;
  }

  /**
   * The corners are taken as given, not sorted as ShapePageElement does, so a triangle drawn
   * right to left or rotated comes back the same.
   */
  public TriangleShape(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3,
      double pscalex, double pscaley, Color pcolour, float plineWidth, String triangleType)
  {
    ox = px;
    oy = py;
    ox1 = px1;
    oy1 = py1;
    ox2 = px2;
    oy2 = py2;
    ox3 = px3;
    oy3 = py3;
    scalex = pscalex;
    scaley = pscaley;
    colour = pcolour;
    lineWidth = plineWidth;
    this.triangleType = triangleType;
    scale(scalex, scaley);
    init();
  }

  public TriangleShape(TriangleShape srcShape)
  {
    this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2,
        srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, srcShape.colour,
        srcShape.lineWidth, srcShape.triangleType);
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
    this.strokeStyle = srcShape.strokeStyle;
    init();
  }

  @Override
  public Object clone()
  {
    return new TriangleShape(this);
  }

  public String getTriangleType()
  {
    return triangleType;
  }

  private int apexX()
  {
    return RIGHTTRIANGLE.equals(triangleType) ? x : round((x + x1) / 2.0);
  }

  private int apexY()
  {
    return RIGHTTRIANGLE.equals(triangleType) ? y : round((y + y1) / 2.0);
  }

  public void makeShape()
  {
    GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    points.moveTo(apexX(), apexY());
    points.lineTo(x2, y2);
    points.lineTo(x3, y3);
    points.closePath();
    myShape = points;
  }

  /**
   * Distance to the nearest side, halved with rounding up, as RectangleShape measures it.
   */
  public long pickElement(int px, int py, long minLineToClickDistance)
  {
    int ax = apexX();
    int ay = apexY();
    long returnValue = (long) Math.min(Line2D.ptSegDist(ax, ay, x2, y2, px, py),
        Math.min(Line2D.ptSegDist(x2, y2, x3, y3, px, py), Line2D.ptSegDist(x3, y3, ax, ay, px, py)));
    returnValue = returnValue - (returnValue / 2);
    picked(minLineToClickDistance >= returnValue);
    return returnValue;
  }
}
