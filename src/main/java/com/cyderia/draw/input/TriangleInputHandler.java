/*
 * Draws triangles by dragging with the mouse or with a multi-touch stylus, previewing the outline
 * while dragging and adding a TriangleShape when a stylus is lifted. Mouse drags keep a previous
 * and a current selection rectangle and hand off to selectObject. selectRects XOR-draws the old
 * outline and then the new one, so the old one is erased. Stylus state is kept per stylus id in
 * maps of origin, last point, and previous and current rectangles. A press creates the entries,
 * moves update them, and a release builds the shape and drops the origin and current rectangle.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.TriangleShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class TriangleInputHandler extends ShapeInputHandler {

	public TriangleInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler = new OutputHandler();
	}
	
	protected TuioPageElement makeShape(int x, int y, int width, int height,
	double scalex, double scaley, Color colour, float lineWidth) {
		// The triangle variant is read from the tools handler at creation time, so it follows the
		// currently selected triangle type.
		return new TriangleShape(x, y, width, height, scalex, scaley , colour, lineWidth, myHandler.getTriangleType());
	}
	
	public void mouseDrag(MouseEvent evt) {
		
		// The first drag event anchors the origin at the pointer; later events save the current
		// rectangle as the previous one before updating it.
		if (previousSelectionRect == null) {
			originalX = evt.getX();
			endX = originalX;
			beginX = originalX;

			originalY = evt.getY();
			endY = originalY;
			beginY = originalY;
			
			previousSelectionRect = new Rectangle(beginX, beginY, 0, 0);
			selectionRect = new Rectangle(previousSelectionRect);
        } else {
            previousSelectionRect.setRect(selectionRect);
        }

        endX = evt.getX();
        endY = evt.getY();
        
        // Width and height go negative when dragging up or left, and the rectangle is kept as is,
        // e.g. origin (50,50) to (20,30) gives width -30 and height -20.
        selectionRect.setRect(originalX, originalY, endX - originalX, endY - originalY);

		selectObject();
	}
	
	/**
	 * Default vertices are top-left, bottom-right and bottom-left, e.g. r=(10,20,40,30) gives
	 * (10,20), (50,50) and (10,50); the equilateral type moves the apex to x + width/2, giving
	 * (30,20).
	 */
	protected void drawTriangle(Graphics2D g, Rectangle r) {
		
		int x1, y1, x2, y2, x3, y3;
		x1 = r.x;
		y1 = r.y;
		x2 = r.x + r.width;
		y2 = r.y + r.height;
		x3 = r.x;
		y3 = r.y + r.height;
		
		if (myHandler.getTriangleType().equals(TriangleShape.EQUILATERAL)) {
			x1 = r.x + r.width/2;
		} else if (myHandler.getTriangleType().equals(TriangleShape.RIGHTTRIANGLE)) {
			
		}
		
		g.drawLine(x1, y1, x2, y2);
		// The bottom edge is always drawn from the smaller x to the larger x, whichever way the
		// drag went.
		if (x2 - x3 < 0) {
			g.drawLine(x2, y2, x3, y3);
		} else {
			g.drawLine(x3, y3, x2, y2);
		}
		g.drawLine(x3, y3, x1, y1);
	}
	
	/**
	 * XOR-drawing the same rectangle in the same colour a second time removes the outline it drew
	 * the first time.
	 */
	public void deselectRect(Rectangle rect) {
		if (rect != null) {
			Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
			g2.setColor(myHandler.getPenColour());
			g2.setXORMode(Color.white);
			drawTriangle(g2, rect);
			g2.dispose();
		}
	}
	
	/**
	 * 
	 * @param prev The previous selection rectangle
	 * @param sel The new selection rectangle
	 */
	protected void selectRects(Rectangle prev, Rectangle sel) {
		if (prev != null && sel != null) {
			Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
			// If the pen matches the page background by RGB, the preview is drawn in gray so that
			// it stays visible.
			if (myHandler.getPenColour().getRGB() == domain.getCurrentPage().getBackgroundColour().getRGB()) {
				g2.setColor(Color.gray);
			} else {
				g2.setColor(myHandler.getPenColour());
			}
			if (myHandler.getPenColour().equals(Color.white)) {
				g2.setXORMode(Color.black);
			} else {
				g2.setXORMode(Color.white);
			}
			drawTriangle(g2, prev);
			drawTriangle(g2 , sel);
			g2.dispose();
		}
	}
	
	public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
		Integer stylusInt = new Integer(stylus);
		Rectangle r = selectionMTRects.get(stylusInt);
		// A release without an active rectangle for that stylus falls through both branches and is
		// ignored.
		if (r == null && buttonDown) {
			originMTPt.put(stylusInt, new Point(x,y));
			
			firstZvalue.put(stylusInt, new Float(zvalue));
			
			previousMTSelectionRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			selectionMTRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			
			lastMTPt.put(stylusInt, new Point(x,y));
		} else if (r != null) {
			final Point origPnt = originMTPt.get(stylusInt);
			if(buttonDown && r!= null) {
				Point lastPnt = lastMTPt.get(stylusInt);
				// Moves within 8 pixels of the last accepted point, inclusive on each axis, are
				// ignored; with last (100,100), (108,92) is dropped but (109,100) is accepted.
				if (x >= lastPnt.x - 8 && x <= lastPnt.x + 8 && y >= lastPnt.y - 8 && y <= lastPnt.y + 8)
					return;
                // Too similar to last point, so reject
				lastMTPt.put(stylusInt, new Point(x,y));
				
				previousMTSelectionRects.put(stylusInt, selectionMTRects.get(stylusInt));
				
				final Rectangle r2 = new Rectangle(origPnt.x, origPnt.y, x - origPnt.x, y - origPnt.y);
				selectionMTRects.put(stylusInt, r2);
				
				// Drawing is queued onto the Swing event thread, erasing r (the old rectangle) and
				// drawing r2.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectRects(r, r2);
					}
				});
			} else { // stylus up
				Rectangle rect = selectionMTRects.get(stylusInt);
	    		// A tap with no movement leaves a zero-size rectangle and creates no shape.
	    		if (rect.width != 0 || rect.height != 0) {
	    			final ShapePageElement shape = (ShapePageElement)makeShape(rect.x, rect.y, rect.width, rect.height, 1.0, 1.0, 
	    					  new Color(myHandler.getPenColour().getRGB()),
	    					  myHandler.getPenWidth());
	    			SwingUtilities.invokeLater(new Runnable() {
	    				public void run() {
	    					addElementToPage(shape, null);
	    				}
	    			});
	    		}
	    		selectionMTRects.remove(stylusInt);
	    		originMTPt.remove(stylusInt);
			}
		}

	}
	
}
