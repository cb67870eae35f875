package com.cyderia.draw.drawshape;

import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * Straight line from x,y to x2,y2, the opposite corners of the frame of ShapePageElement.
 */
public class StraightLine extends ShapePageElement
{
    private static final long serialVersionUID = -2717419467461312254L;

    public StraightLine(int x, int y, int width, int height, double scalex,
            double scaley, Color colour, float lineWidth)
    {
        super(x, y, width, height, scalex, scaley, colour, lineWidth);
    }

    /**
     * The corners are taken as given, as ArrowLine does, so a line drawn right to left keeps its
     * direction.
     */
    public StraightLine(int px, int py, int px1, int py1, int px2, int py2,
            int px3, int py3, double pscalex, double pscaley, Color pcolour,
            float plineWidth)
    {
        this.ox = px;
        this.oy = py;
        this.ox1 = px1;
        this.oy1 = py1;
        this.ox2 = px2;
        this.oy2 = py2;
        this.ox3 = px3;
        this.oy3 = py3;
        this.scalex = pscalex;
        this.scaley = pscaley;
        this.colour = pcolour;
        this.lineWidth = plineWidth;
        this.scale(this.scalex, this.scaley);
        this.init();
    }

    public StraightLine(StraightLine srcShape)
    {
        this(srcShape.ox, srcShape.oy, srcShape.ox1, srcShape.oy1, srcShape.ox2, srcShape.oy2,
                srcShape.ox3, srcShape.oy3, srcShape.scalex, srcShape.scaley, srcShape.colour,
                srcShape.lineWidth);
        this.hidden = srcShape.hidden;
        this.hideOnClick = srcShape.hideOnClick;
        this.usingGotoPage = srcShape.usingGotoPage;
        this.gotoPage = srcShape.gotoPage;
        this.usingLink = srcShape.usingLink;
        this.myLink = srcShape.myLink;
        this.alpha = srcShape.alpha;
        this.isLocked = srcShape.isLocked;
        this.isClone = srcShape.isClone;
        this.strokeStyle = srcShape.strokeStyle;
        this.init();
    }

    public Object clone()
    {
        return new StraightLine(this);
    }

    public void makeShape()
    {
        this.myShape = new Line2D.Double(x, y, x2, y2);
    }

    /**
     * Distance from the line less half its width, at least 0, as ArrowLine measures it.
     */
    public long pickElement(int px, int py, long minLineToClickDistance)
    {
        long distance = (long) Line2D.ptSegDist(x, y, x2, y2, px, py) - (long) (lineWidth / 2);
        if (distance < 0)
        {
            distance = 0;
        }
        picked(distance <= minLineToClickDistance);
        return distance;
    }
}
