/*
 * Handles drag-drawing of rectangles, squares and rounded rectangles. The constructor decides
 * rounded mode once, from the current tool's name. During a drag, selectRects draws the previous
 * and current outlines in XOR mode, squared when the handler's square option is on, so the old
 * preview disappears as the new one appears. On release, makeShape builds a RectangleShape that
 * carries the square and rounded flags.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class RectangleInputHandler extends ShapeInputHandler {

    /**
     * Set only in the constructor, so a change of tool later on does not update it.
     */
    protected boolean roundedRectagle = false;

    public RectangleInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);

        if (myHandler.getCurrentTool().getName().equals("WIRE_ROUNDEDRECTANGLE") ||
                myHandler.getCurrentTool().getName().equals("FILL_ROUNDEDRECTANGLE")) {
            roundedRectagle = true;
        }

        outputHandler = new OutputHandler();
    }

    @Override
	public void addTuioObject(TuioObject tobj) {
    }

    /**
     * Erases a single outline by redrawing it in XOR mode against white, using the same square,
     * rounded or plain form in which it was drawn.
     */
    protected void deslectRect(Rectangle rect) {
        if (rect != null) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(myHandler.getPenColour());
            g2.setXORMode(Color.white);
            if (myHandler.isSquare()) {
                int pWidth = (int) rect.getWidth();
                int pHeight = (int) rect.getHeight();
                if (pHeight < pWidth) pHeight = pWidth;
                else pWidth = pHeight;
                g2.drawRect((int) rect.getX(), (int) rect.getY(), pWidth, pHeight);
            } else if (roundedRectagle) {
                drawRoundedRectangle(g2, rect);
            } else g2.draw(rect);
            g2.dispose();
        }
    }

    private void drawRoundedRectangle(Graphics2D g, Rectangle r) {
        // The arc width and height are the box size modulo 50: a 120x70 box gets 20 and 20, while
        // a 100x150 box gets 0 and 0, which means square corners.
        RoundRectangle2D roundedRectangle = new RoundRectangle2D.Double(r.getX(),
                r.getY(), r.getWidth(), r.getHeight(), r.getWidth() % 50,
                r.getHeight() % 50);
        g.draw(roundedRectangle);
    }

    @Override
	public TuioPageElement makeShape(int x, int y, int width, int height,
                                     double scalex, double scaley, Color colour, float lineWidth) {

        // In square mode the shorter side grows to the longer one before the shape is built,
        // matching the squared preview.
        if (myHandler.isSquare()) {
            if (width < height) {
                width = height;
            } else {
                height = width;
            }
        }

        RectangleShape rectangle = new RectangleShape(x, y, width, height, scalex,
                scaley, colour, lineWidth);
        rectangle.setSquare(myHandler.isSquare());
        rectangle.isRoundedRectangle = roundedRectagle;
        return rectangle;
    }

    @Override
	protected void selectRects(Rectangle prev, Rectangle sel) {
        if ((prev != null) && (sel != null)) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            // A pen colour matching the page background is previewed in gray so it stays visible;
            // a white pen uses black as the XOR alternate.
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

            // prev and sel are each squared on their own longer side using local copies, so the
            // rectangles themselves stay unchanged; the XOR draw of prev erases the old preview
            // and the draw of sel shows the new one.
            if (myHandler.isSquare()) {
                int pWidth = prev.width;
                int pHeight = prev.height;
                if (pHeight < pWidth) {
                    pHeight = pWidth;
                } else {
                    pWidth = pHeight;
                }
                int sWidth = sel.width;
                int sHeight = sel.height;
                if (sHeight < sWidth) {
                    sHeight = sWidth;
                } else {
                    sWidth = sHeight;
                }
                g2.drawRect(prev.x, prev.y, pWidth, pHeight);
                g2.drawRect(sel.x, sel.y, sWidth, sHeight);

            } else {
                g2.draw(prev);
                g2.draw(sel);
            }
            g2.dispose();
        }
    }

}
