/*
 * Static drawing helpers: one casts a Graphics to Graphics2D with antialiasing and quality
 * rendering turned on, and the other draws a light-gray dashed circle around a point, given either
 * a radius or a second point on its rim.
 */
package com.cyderia.draw.mathtools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

public class ToolGraphics {

    /**
     * Built on the first call and then shared by every caller.
     */
    private static RenderingHints renderingHints = null;

    public static Graphics2D getGraphics2D(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (renderingHints == null) {
            renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        // setRenderingHints replaces this context's existing hints with these two on every call.
        g2.setRenderingHints(renderingHints);
        return g2;
    }

    public static void drawCircleDot(Graphics g, Point ptStart, Point ptEnd) {

        getGraphics2D(g);

        // The radius is the distance between the points, truncated to whole pixels.
        int radius = (int) ToolGeom.getRadius(ptStart.x, ptStart.y,
                ptEnd.x, ptEnd.y);

        drawCircleDot(g, ptStart, radius);

    }

    public static void drawCircleDot(Graphics g, Point ptStart, int radius) {

        Graphics2D g2 = getGraphics2D(g);

        double diameter = ToolGeom.getDiameter(radius);

        // Dashes are 2 pixels on and 2 off; the circle's box starts one radius up and left of the
        // centre.
        g2.setStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND,
                1.0f,
                new float[]{2.0f},
                0.0f));
        g2.setColor(Color.lightGray);
        g2.drawArc(ptStart.x - radius, ptStart.y - radius,
                (int) diameter, (int) diameter,
                0, 360);


    }
}
