/*
 * Handles drag-drawing of rounded rectangles. Its preview removes the previous box by repainting
 * that area of the page and then draws only the new outline in XOR mode, whereas the rectangle
 * tool redraws the old outline in XOR. On release, makeShape builds a RoundedRectangleShape from
 * the box exactly as dragged, with no squaring.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.RoundedRectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class RoundedRectangleInputHandler extends ShapeInputHandler {

    public RoundedRectangleInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);

        // outputHandler is assigned only when the current tool's name is one of these two names.
        if (myHandler.getCurrentTool().getName().equals("WIRE_ROUNDEDRECTANGLE") ||
                myHandler.getCurrentTool().getName().equals("FILL_ROUNDEDRECTANGLE")) {
            outputHandler = new OutputHandler();
        }
    }

    @Override
	public TuioPageElement makeShape(int x, int y, int width, int height,
                                     double scalex, double scaley, Color colour, float lineWidth) {

        // Prints a line to standard output each time a shape is built.
        System.out.println("RoundRect inputhandler");

        RoundedRectangleShape rectangle = new RoundedRectangleShape(x, y, width,
                height, scalex, scaley, colour, lineWidth);
        return rectangle;
    }

    @Override
	protected void deselectRect(Rectangle rect) {
        if (rect != null) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(myHandler.getPenColour());
            g2.setXORMode(Color.white);
            drawRoundedRectangle(g2, rect);
            g2.dispose();
        }
    }

    private void drawRoundedRectangle(Graphics2D g, Rectangle r) {
        // The corner arcs are the width and height modulo 50, so a 130x60 box gets arcs of 30 and
        // 10.
        RoundRectangle2D roundedRectangle = new RoundRectangle2D.Double(r.getX(),
                r.getY(), r.getWidth(), r.getHeight(), r.getWidth() % 50,
                r.getHeight() % 50);
        g.draw(roundedRectangle);
    }

    @Override
	protected void selectRects(Rectangle prev, Rectangle sel) {
        if ((prev != null) && (sel != null)) {
            // Grows prev by 2 pixels on every side, so the repaint also covers the outline's
            // stroke: 10,10,40,30 becomes 8,8,44,34. This changes the caller's rectangle in place.
            prev.grow(2, 2);
            // paintImmediately repaints synchronously, so the old outline is gone before the new
            // one is drawn on top.
            outputDevice.paintImmediately(prev);
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();

            if (myHandler.getPenColour().getRGB() == domain.getCurrentPage()
                    .getBackgroundColour().getRGB()) {
                g2.setColor(Color.gray);
            } else {
                g2.setColor(myHandler.getPenColour());
            }
            if (myHandler.getPenColour().equals(Color.white)) {
                g2.setXORMode(Color.black);
            } else {
                g2.setXORMode(Color.white);
            }
            drawRoundedRectangle(g2, sel);
            g2.dispose();
        }
    }

}
