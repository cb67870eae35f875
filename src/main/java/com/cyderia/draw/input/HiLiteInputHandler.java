package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.HighlightLine;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.HiLiteOutputHandler;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class HiLiteInputHandler extends PenInputHandler {
	protected Rectangle currentBound = new Rectangle(); //shape rectangle including defined thickness
    protected Rectangle lastBound = new Rectangle(); //previous stroke rectangle including defined thickness
    protected Rectangle fixBound = new Rectangle(); // redraw area 
	public HiLiteInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		// Replaces the output handler set up by the superclass.
		outputHandler = new HiLiteOutputHandler();
		
	}

	public void mouseDown(MouseEvent evt) {
	    // draw on primary button press, otherwise show a popup menu
		if ((evt.getModifiers() >= InputEvent.BUTTON1_MASK) && (!evt.isPopupTrigger())) {
            createCurrentShape();
            lastX = evt.getX();
            lastY = evt.getY();
            currentShape.addCoordinate(evt.getX(), evt.getY());
            currentBound.setRect(currentShape.getBounds());
            lastBound.setRect(currentBound);
            redraw();
		} else {
			selectedObject = getClosestElement(outputDevice, evt.getX(), evt.getY());
			if (selectedObject != null) {
				showingPopup = true;
				ShapePopupMenu popup = new ShapePopupMenu(outputDevice,
						selectedObject, myHandler);
				popup.show(evt.getComponent(), evt.getX(), evt.getY());
			} else {
				showDrawPopup(evt);
			}
		}
	}

	public void mouseDrag(MouseEvent evt) {
		// Creates the shape if a drag arrives without a preceding press.
		createCurrentShape();
		int x = evt.getX();
		int y = evt.getY();
		int begX = Math.min(lastX, x);
		int begY = Math.min(lastY, y);
		// These hold the segment's width and height, not end coordinates.
		int endX = Math.max(lastX,x)-Math.min(lastX,x);
		int endY = Math.max(lastY, y)-Math.min(lastY, y);
        currentShape.addCoordinate(x, y);
        lastX = x;
        lastY = y;
		// bounds of the last segment, widened by the pen thickness
		Pen myPen = myHandler.getCurrentPen();
                
        // Save the previous box before it is overwritten, so both old and new areas stay
        // available.
        lastBound.setRect(currentBound);
        // The box is the segment's extent widened by half the pen width plus one on each side,
        // e.g. lastX=10, x=30, width 8 gives x=5 and width 30.
        currentBound.setRect(begX-(int)(myPen.getWidth()/2)-1, begY-(int)(myPen.getWidth()/2)-1,  (endX+ (int)myPen.getWidth()+2),
        (endY + (int)myPen.getWidth()+2));
        redraw();
	}
	
	private void redraw(){
		// Rebuild the shape before reading its bounds so they include the newest point.
		currentShape.makeShape();
	    fixBound.setRect(currentShape.getBounds());
	    // Grow by the stroke width so the thick edges are repainted too.
	    fixBound.grow((int)currentShape.getPolyWidth(),(int)currentShape.getPolyWidth());
	    if (DrawDomain.getInstance().isShowingScreenBlind()) {
	    	// Inside the screened area the whole exposed area is repainted instead of just the
	    	// stroke box.
	    	if (outputDevice.withinScreenedArea(fixBound)) outputDevice.repaintExposedArea();
	    	else outputDevice.repaint(fixBound);
	    } else {
	    	outputDevice.repaint(fixBound);
	    }
	}

	
	 protected void createCurrentShape() {
	        Pen myPen = myHandler.getCurrentPen();
	        if (currentShape == null) {
	            currentShape = new HighlightLine(myHandler.getHighlightColour(), myPen.getWidth());
	            outputHandler.setCurrentElement(currentShape);
	        }
	   }
	    
	    
	    /**
	     * Creates and returns a new shape of the correct type and returns it.
	     */
	    protected TuioPageElement createNewShape() {
	        TuioPageElement tpe = null;
	        Pen myPen = myHandler.getCurrentPen();
	        tpe = new HighlightLine(myHandler.getHighlightColour(), myPen.getWidth());
	        return tpe;
	    }
	    
	 /**
	     * Handles a finger/stylus up/down/move event.
	     */
	    public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
	        TuioPageElement pl = (TuioPageElement)currentMTShapes.get(new Integer(stylus));
	        //if no polyline exists because of a finger event, construct a new pl
	      
	        if (pl == null && buttonDown) {
	            pl = createNewShape();
	           ((PolyLine)pl).addCoordinate(x,y);
	            currentMTShapes.put(new Integer(stylus), pl);
	        }
	        // else add next Point to existing polyline and keep track of the polyline reference
	        else if (pl != null) {
	            //put new point into the existing polyline
	            if (buttonDown) {
	                // no update of position if event is sent too often, so a certain offset from last event point is needed
	                final int MOVEHYSTERESE = 8;			
	                // Points within 8 pixels of the last one on both axes are dropped, e.g. from
	                // (100,100) a move to (105,92) is ignored but (109,100) is added.
	                if (x >= ((PolyLine)pl).lastx() - MOVEHYSTERESE  && x <= ((PolyLine)pl).lastx() + MOVEHYSTERESE
	                        && y >= ((PolyLine)pl).lasty() - MOVEHYSTERESE  && y <= ((PolyLine)pl).lasty() + MOVEHYSTERESE) {
	                    return;
	                }
	               ((PolyLine)pl).addCoordinate(x,y);
	               
	                pl.makeShape();
	                Rectangle r = pl.getBounds();
	                r.grow((int)((PolyLine)pl).getPolyWidth(),(int)((PolyLine)pl).getPolyWidth());
	                
	                // Final copies are captured by the Runnable, which runs later on the Swing
	                // thread.
	                final Rectangle rf = new Rectangle(r);
	                final TuioPageElement tp = pl;
	                // put moving of finger into the swing thread 
	                SwingUtilities.invokeLater(new Runnable() {
	                    public void run() {
	        	        	// Repaint the area first, then draw the unfinished stroke on top of
	        	        	// it, clipped to the same area, since it is not on the page yet.
	        	        	outputDevice.paintImmediately(rf);
	        	        	Graphics2D g= (Graphics2D)outputDevice.getGraphics();
	        	        	g.setClip(rf);
	                        tp.drawAll( g, null, null );
	                    }
	                   });
	               
	            } // if (button down)
	          
	            // normal pl update: button up. no finger move, only endup 
	            else {
	                // Removing the stylus entry first means its next button down starts a new
	                // shape; a button up with no shape is ignored.
	                currentMTShapes.remove(new Integer(stylus));
	                final TuioPageElement tp = pl;
	                // add the finished shape to the page in the swing thread 
	                SwingUtilities.invokeLater(new Runnable() {
	                    public void run() {
        	            	addElementToPage( tp, null);
	                    }
	                   });
	            }     
	        }

	    }

	    // gives access to the inherited upDateFromUPDD
	public void superUpdateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
		
		super.upDateFromUPDD(stylus, x, y, zvalue, buttonDown);
	}
}
