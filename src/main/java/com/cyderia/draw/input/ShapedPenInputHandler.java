/*
 * Builds a ShapedLine stroke from the tool handler's current pen, width and creative-pen settings.
 * Both creation paths apply the same rules: width is at least 10, pen 11 carries a text array, and
 * pen 12 carries a shape array or falls back to pen 1. createCurrentShape stores the stroke in
 * currentShape and hands it to the output handler. createNewShape returns a separate shape and
 * leaves both untouched.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.ShapedLine;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;

public class ShapedPenInputHandler extends HiLiteInputHandler {
    private DrawDomain domain = DrawDomain.getInstance();

    public ShapedPenInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
    }

    @Override
    protected void createCurrentShape() {
        // The stroke is built only once; while currentShape is non-null, later calls keep the
        // existing shape.
        if(currentShape == null) {
            Pen myPen = myHandler.getCurrentPen();
            float width = myHandler.getPenWidth();
            Color colour = myPen.getColour();
            // A narrower pen is raised to 10 and written back and broadcast, so the handler's
            // width matches the stroke's (a width of 4 becomes 10).
            if(width < 10) {
                width = 10;
                myHandler.setPenWidth(width, true);
                myHandler.broadcastPen();
            }
            currentShape = new ShapedLine(colour, width);

            ((ShapedLine)currentShape).setCreativePenNo(myHandler.getCreativePenNo());
            if (myHandler.getCreativePenNo() == 11) {
                ((ShapedLine)currentShape).setCreativeTextArray(myHandler.getCreativePenTextArray());
            }else if (myHandler.getCreativePenNo() == 12) {
                // With a null or empty shape array, pen 12 falls back to pen 1 in both the handler
                // and the shape, so later strokes also start as pen 1.
                if (myHandler.getCreativePenShapeArray() == null || myHandler.getCreativePenShapeArray().length == 0) {
                    myHandler.selectCreativePen1();
                    myHandler.setCreativePenNo(1);
                    ((ShapedLine)currentShape).setCreativePenNo(1);
                }else  {
                    ((ShapedLine)currentShape).setCreativeShapeArray(myHandler.getCreativePenShapeArray());
                }

            }

            // Registering the shape here is what lets the output handler render it as the current
            // element.
            outputHandler.setCurrentElement(currentShape);

        }
    }

    @Override
    protected TuioPageElement createNewShape() {
        // Follows the same width and pen rules as createCurrentShape, but the caller owns the
        // result.
        TuioPageElement tpe = null;
        Pen myPen = myHandler.getCurrentPen();
        float width = myHandler.getPenWidth();
        Color colour = myPen.getColour();
        if(width < 10) {
            width = 10;
            myHandler.setPenWidth(width, true);
            myHandler.broadcastPen();
        }
        tpe = new ShapedLine(colour, width);
        ((ShapedLine)tpe).setCreativePenNo(myHandler.getCreativePenNo());
        if (myHandler.getCreativePenNo() == 11) {
            ((ShapedLine)tpe).setCreativeTextArray(myHandler.getCreativePenTextArray());
        }else if (myHandler.getCreativePenNo() == 12) {
            if (myHandler.getCreativePenShapeArray() == null || myHandler.getCreativePenShapeArray().length == 0) {
                myHandler.selectCreativePen1();
                myHandler.setCreativePenNo(1);
                ((ShapedLine)tpe).setCreativePenNo(1);
            }else  {
                ((ShapedLine)tpe).setCreativeShapeArray(myHandler.getCreativePenShapeArray());
            }

        }

        return tpe;
    }

}
