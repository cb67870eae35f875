package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableArrowShape;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Rubber-band line tool. Preview lines are drawn in XOR mode, so drawing the same line twice
 * erases it.
 */
public class StraightLineInputHandler extends ShapeInputHandler {

    public StraightLineInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        outputHandler = new OutputHandler();
    }

    protected TuioPageElement createNewShape(int x, int y, int width,
		int height, double scalex, double scaley, Color colour, float lineWidth) {
        // Create a new StraightLine
            return makeShape(x, y, width, height, scalex, scaley, colour, lineWidth);
    }


	public TuioPageElement makeShape(int x, int y, int width, int height, double scalex,
		double scaley, Color colour, float lineWidth)
    {
        return new StraightLine(x, y, width, height, scalex, scaley, colour, lineWidth);
    }

    public void mouseDrag(MouseEvent evt) {
	// A modifiers value below 16 cannot contain BUTTON1_MASK (16), so drags without the primary
	// button are ignored.
	if((evt.getModifiers() < 16)) {
	    return;
	}
        // If previous rectangle is null this is the first drag event.
        if (previousSelectionRect == null) {
            originalX = evt.getX();
            beginX = originalX;
            endX = originalX;
            originalY = evt.getY();
            beginY = originalY;
            endY = originalY;
            previousSelectionRect = new Rectangle(beginX, beginY, 0, 0);
            selectionRect = new Rectangle(previousSelectionRect);
        }
        else {
            // Keeps the last line so selectRects can XOR it away before drawing the new one.
            previousSelectionRect.setRect(selectionRect);
        }
        endX = evt.getX();
        endY = evt.getY();
        // set selectRect to include the correct width and height
        // using original x,y and new x,y as the corners
        selectionRect.setRect(originalX,originalY,endX-originalX,endY-originalY);
        selectObject();
    }

    /**
     * paint the straight line
     */
    protected void deselectRect(Rectangle rect) {
        if (rect != null) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
                g2.setColor(myHandler.getPenColour());
                g2.setXORMode(Color.white);
                g2.drawLine(rect.x, rect.y, rect.width + rect.x, rect.height + rect.y);
                g2.dispose();
        }
    }

    /**
     * Method used to highlight selected objects.
     */
    protected void selectObject() {
        selectRects(previousSelectionRect, selectionRect);
    }


    /**
     * Method used to highlight selected objects.
     */
    protected void selectRects(Rectangle prev, Rectangle sel) {

        if (prev != null && sel != null) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            // A pen matching the page background would be invisible, so the preview uses gray
            // instead.
            if (myHandler.getPenColour().getRGB() == domain.getCurrentPage().getBackgroundColour().getRGB()) {
                g2.setColor(Color.gray);
            }
            else {
                g2.setColor(myHandler.getPenColour());
            }

            // XOR against white leaves a white pen invisible, so black is used as the XOR colour
            // for white pens.
            if (myHandler.getPenColour().equals(Color.white)){
            	g2.setXORMode(Color.black);
            }
            else {
            	g2.setXORMode(Color.white);
            }

            // Remove previous line from page.
            g2.drawLine(prev.x, prev.y, prev.width + sel.x, prev.height + sel.y);
            // Draw line on page.
            g2.drawLine(sel.x, sel.y, sel.width + sel.x, sel.height + sel.y);
            g2.dispose();

        }
    }


    public void addTuioObject(TuioObject tobj) {
    }

    public void updateTuioObject(TuioObject tobj) {
    }

      /**
       * Draws a preview line from the initial touch point to the current
       * position of the stylus. When the stylus is released, a line shape is
       * added to the page.
       */
      public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {

          // All stroke state is kept per stylus id, so several styli can draw lines at the same
          // time.
          Integer stylusInt = new Integer(stylus);
          Rectangle selection = (Rectangle) selectionMTRects.get(stylusInt);

          // If selection is null this is the first drag event.
          if (selection == null) {
  	      // A release with no stroke in progress is ignored.
  	      if(buttonDown) {
        		originMTPt.put(stylusInt, new Point(x, y));
        		firstZvalue.put(stylusInt, new Float(zvalue));
            previousMTSelectionRects.put(stylusInt, new Rectangle(x,y, 0, 0));
            selectionMTRects.put(stylusInt, new Rectangle(x, y, 0, 0));
            lastMTPt.put(stylusInt, new Point(x, y));
	      }
          }
	    else {

              Point origPnt = (Point) originMTPt.get(stylusInt);

    	      if(buttonDown) {
                  // Ignore movements within 8 pixels of the last point.
                  Point lastPnt = (Point) lastMTPt.get(stylusInt);
                  // Moves within 8 pixels of the last accepted point, inclusive on each axis, are
                  // dropped. From (100,100), a move to (108,95) is ignored and one to (109,100) is
                  // accepted. lastMTPt changes only on accepted moves.
                  if(x >= lastPnt.x-8 && x <= lastPnt.x+8 && y >= lastPnt.y-8 && y <= lastPnt.y+8) {
                      return;
                  }
                  lastMTPt.put(stylusInt, new Point(x, y));
            final Rectangle prevSelection = selectionMTRects.get(stylusInt);
            previousMTSelectionRects.put(stylusInt, prevSelection);
    		final Rectangle newSelection = new Rectangle(origPnt.x, origPnt.y, x - origPnt.x, y - origPnt.y);
    		selectionMTRects.put(stylusInt, newSelection);

                // Painting is done later on the event dispatch thread. The previous and new
                // rectangles are held in final locals for use inside the Runnable.
                SwingUtilities.invokeLater(new Runnable() { public void run() {selectRects(prevSelection, newSelection);}});

    	      }
    	      else {
                final Rectangle rect = (Rectangle) selectionMTRects.get(stylusInt);
                // A tap with no movement makes a zero-size rectangle and adds no shape.
                if (rect.width != 0 || rect.height != 0) {
                    // new Color(int) ignores alpha, so the shape always gets an opaque copy of the
                    // pen colour.
                    final ShapePageElement shape = (ShapePageElement) createNewShape(
                            rect.x, rect.y, rect.width, rect.height, 1, 1,
                            new Color(myHandler.getPenColour().getRGB()), myHandler.getPenWidth());
                    // Arrow shapes get the pressure at the start and at the end of the stroke.
                    if (shape instanceof VariableArrowShape) {
                      ((VariableArrowShape)shape).setZValues(firstZvalue.get(stylusInt).floatValue(), zvalue);
                    }
                    SwingUtilities.invokeLater(new Runnable() { public void run() {addElementToPage(shape, null);}});
                }
                // Clearing these entries lets the next press start a new stroke. The other
                // per-stylus maps are overwritten on that press.
                selectionMTRects.remove(stylusInt);
                originMTPt.remove(stylusInt);
              }
	    }

      }
}
