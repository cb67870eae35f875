package com.cyderia.draw.mathtools;

import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * Geometry shared by the ruler, protractor and compass. Angles are in degrees. For
 * getDrawLineXYFromCenter 0 is straight up and angles turn counter-clockwise on screen;
 * getRotateAngle measures from the positive x axis, counter-clockwise, so a point p lies at
 * getDrawLineXYFromCenter(c, |cp|, getRotateAngle(c, p) - 90).
 */
public final class ToolGeom {

    /** Ruler scale: pixels per millimetre and per inch at scale 1. */
    private static final double PIXELS_PER_MM = 7.0;
    private static final double PIXELS_PER_INCH = 177.8;

    private ToolGeom() {
    }

    /**
     * The point at distance r from (cx, cy) in the direction deg.
     */
    public static Point getDrawLineXYFromCenter(int cx, int cy, int r, double deg) {
        double rad = Math.toRadians(deg);
        return new Point((int) Math.round(cx - r * Math.sin(rad)),
                (int) Math.round(cy - r * Math.cos(rad)));
    }

    /**
     * The direction of (x, y) seen from (cx, cy).
     */
    public static double getRotateAngle(int cx, int cy, int x, int y) {
        return Math.toDegrees(Math.atan2(cy - y, x - cx));
    }

    public static double getRadius(int x1, int y1, int x2, int y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static double getRadius(int diameter) {
        return diameter / 2.0;
    }

    public static double getDiameter(int radius) {
        return radius * 2.0;
    }

    /**
     * Brings an angle into the range 0 to 360.
     */
    public static double checkRotateAngle(double angle) {
        angle %= 360.0;
        if (angle < 0)
            angle += 360.0;
        return angle;
    }

    /**
     * The point where segment a1-a2 crosses segment b1-b2, or (0,0) when they do not cross.
     */
    public static Point findIntersection(Point a1, Point a2, Point b1, Point b2) {
        if (!Line2D.linesIntersect(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y))
            return new Point(0, 0);
        double d = (double) (a2.x - a1.x) * (b2.y - b1.y) - (double) (a2.y - a1.y) * (b2.x - b1.x);
        if (d == 0)
            return new Point(a1);
        double t = ((double) (b1.x - a1.x) * (b2.y - b1.y) - (double) (b1.y - a1.y) * (b2.x - b1.x)) / d;
        return new Point((int) Math.round(a1.x + t * (a2.x - a1.x)),
                (int) Math.round(a1.y + t * (a2.y - a1.y)));
    }

    /**
     * The distance between a and b in millimetres on a ruler drawn at the given scale, to one
     * decimal place.
     */
    public static double getMeasurementUnits_millimeter(Point a, Point b, double scale) {
        return Math.round(a.distance(b) / (PIXELS_PER_MM * scale) * 10.0) / 10.0;
    }

    /**
     * The distance between a and b in inches on a ruler drawn at the given scale, to two decimal
     * places.
     */
    public static double getMeasurementUnits_inches(Point a, Point b, double scale) {
        return Math.round(a.distance(b) / (PIXELS_PER_INCH * scale) * 100.0) / 100.0;
    }

}
