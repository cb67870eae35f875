/*
 * Base class for drag-to-draw shape tools, driven by both mouse and stylus input. On the mouse
 * path, mouseDown records the anchor, mouseDrag normalises the box and calls selectObject so the
 * subclass can redraw its XOR preview through selectRects, and mouseUp turns the final box into a
 * page element through makeShape and addElementToPage. A press that is not primary, or that is a
 * popup trigger, opens a popup for the nearest element or the drawing popup instead. Stylus input
 * keeps its own anchor, last point and boxes in maps keyed by stylus number.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.ShapePageElement;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public abstract class ShapeInputHandler extends InputHandler {
	
	/**
	 * beginX/beginY and endX/endY are the top-left and bottom-right corners of the normalised box;
	 * originalX/originalY is the anchor where the drag started.
	 */
	protected int beginX,beginY,endX,endY;
	protected boolean objectSelected=false;
	protected int originalX,originalY;
	/**
	 * Set when a shape popup opens, so the matching mouseUp only un-picks that element instead of
	 * creating a shape.
	 */
	protected boolean showingPopup=false;
    protected boolean editingPoints=false;

	public ShapeInputHandler(Page output,ToolsHandler handler) {
		super(output,handler);
	}
	
	protected void deselectObject() {
		if (objectSelected) {
			objectSelected=false;
			deselectRect(selectionRect);
		}
	}

	protected abstract TuioPageElement makeShape(int x,int y,int width,int height,double scalex,
			                      double scaley,Color colour,float lineWidth);
	
	public void mouseDown(MouseEvent evt) {
		// The modifiers are compared numerically with BUTTON1_MASK (16), so a plain left press
		// passes, while a right press alone (4) or any popup trigger goes to the popup branch.
		if ((evt.getModifiers() >= MouseEvent.BUTTON1_MASK) && !evt.isPopupTrigger()) {
			if (objectSelected) {
				deselectObject();
			}
			originalX = evt.getX();
            endX = originalX;
            beginX = originalX;
            originalY = evt.getY();
            endY = originalY;
            beginY = originalY;
            previousSelectionRect = new Rectangle(beginX, beginY, 0, 0);
            selectionRect = new Rectangle(previousSelectionRect);
		} else {
			// show a pop up for the selected object
		    selectedObject=getClosestElement(outputDevice,evt.getX(), evt.getY());
		    if (selectedObject!=null) {
		    	showingPopup=true;
		        ShapePopupMenu popup=new ShapePopupMenu(outputDevice,selectedObject,myHandler);
		        popup.show(evt.getComponent(), evt.getX(), evt.getY());
		    } else {
		    	showDrawPopup(evt);
		    }
		}

	}
	
	public void mouseDrag(MouseEvent evt) {
		// After mouseUp, previousSelectionRect is null, so a drag with no fresh mouseDown starts a
		// new box at the current point.
		if (this.previousSelectionRect==null) {
            originalX = evt.getX();
            endX = originalX;
            beginX = originalX;
            originalY = evt.getY();
            endY = originalY;
            beginY = originalY;
            previousSelectionRect = new Rectangle(beginX, beginY, 0, 0);
            selectionRect = new Rectangle(previousSelectionRect);
		} else {
			// Copies the current box into the previous one before it changes, so selectRects can
			// erase the outline that is already on screen.
			previousSelectionRect.setRect(selectionRect);
		}
		
		endX = evt.getX();
		endY = evt.getY();
		
	    beginX = (originalX < endX)?originalX:endX;
		endX = (originalX > endX)?originalX:endX;
		
		beginY = (originalY < endY)?originalY:endY;
		endY = (originalY > endY)?originalY:endY;
								
		selectionRect.setRect(beginX, beginY, endX - beginX, endY - beginY);

		selectObject();
	}
	
	public void mouseUp(MouseEvent evt) {
		if ((selectedObject!=null) && showingPopup) {
			selectedObject.picked(false);
			showingPopup=false;
			selectedObject=null;
		} else {
			// A double click creates no shape; it clears the selection, refreshes the page and
			// switches to the extended selection tool.
			if (evt.getClickCount() > 1){
				selectedObject=null;
				outputDevice.fireUpdateEvent();
				myHandler.selectExtSelectionTool(evt,false);
			} else {
				Pen myPen = myHandler.getCurrentPen();
				int width = endX - beginX;
		        int height = endY - beginY;
		        // A click with no drag, where both width and height are zero, is skipped; a flat
		        // drag with only one dimension zero still makes a shape.
		        if ((width != 0) || (height != 0)) {
		        	ShapePageElement shape=(ShapePageElement) makeShape(beginX, beginY, width, height, 1F, 1F,
		        			new Color(myHandler.getPenColour().getRGB()), myPen.getWidth());
		        	addElementToPage(shape,null);
		        }
		        // Clearing previousSelectionRect makes the next drag without a mouseDown start a
		        // fresh box.
		        previousSelectionRect = null;
		        endX = beginX;
		        endY = beginY;
			}
		}

	}
	
	protected void selectObject() {
		selectRects(previousSelectionRect,selectionRect);
	}
	
	public void addTuioObject(TuioObject tobj) {
	}
	
	public void updateTuioObject(TuioObject tobj) {
	}

	
	/**
	 * Tracks each stylus separately. The first button-down stores its origin, last point and empty
	 * boxes. While the button is held, moves within 8 pixels of the last point are ignored, so a
	 * step from (100,100) to (106,95) does nothing; larger moves rebuild the box from the origin
	 * and queue a redraw. On release, the final box becomes a shape.
	 */
	public void upDateFromUPDD(int stylus,int x, int y,float zvalue,boolean buttonDown) {
		Integer stylusInt=new Integer(stylus);
		Rectangle r=(Rectangle) selectionMTRects.get(stylusInt);
		if ((r==null) && buttonDown) {
			originMTPt.put(stylusInt,new Point(x,y));
		    previousMTSelectionRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			selectionMTRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			lastMTPt.put(stylusInt,new Point(x,y));
		} else if (r!=null) {
			if (buttonDown) {
				Point lastPnt=(Point) lastMTPt.get(stylusInt);
				// ignore movements within 8 pixels of the last point
				if (((x < lastPnt.x-8) || (x > lastPnt.x+8) || 
					 (y < lastPnt.y-8) || (y > lastPnt.y+8))) {
					lastMTPt.put(stylusInt, new Point(x,y));
					Point origPnt=(Point) originMTPt.get(stylusInt);
					int endMTX = x;
					int endMTY = y;
					final int beginMTX = (origPnt.x < x)?origPnt.x:x;
					endMTX=(origPnt.x > x)?origPnt.x:x;
					final int beginMTY = (origPnt.y < y)?origPnt.y:y;
					endMTY=(origPnt.y > y)?origPnt.y:y;
					previousMTSelectionRects.put(stylusInt, (Rectangle)selectionMTRects.get(stylusInt));
					// The new box is normalised against the stored origin, as in mouseDrag, so it
					// has non-negative width and height.
					final Rectangle r2=new Rectangle(beginMTX, beginMTY, endMTX - beginMTX, endMTY - beginMTY);
					selectionMTRects.put(stylusInt, r2);
					// Drawing is queued onto the Swing event thread, and r is the box as it was
					// before this move, so its outline is the one erased.
					SwingUtilities.invokeLater(new Runnable() {
			            public void run() {
			            	selectRects(r, r2);
			            }
					});
				}
			} else {
				int width=r.width;
		        int height=r.height;
		        // Removing the current box and origin means r is null on this stylus's next
		        // button-down, which starts a new shape.
		        selectionMTRects.remove(stylusInt);
		        originMTPt.remove(stylusInt);
		        if ((width != 0) || (height != 0)) {
		        	// The stylus path takes its line width from myHandler.getPenWidth, whereas
		        	// mouseUp uses the current Pen's width.
		        	final ShapePageElement shape=(ShapePageElement) makeShape(r.x, r.y, width, height, 1F, 1F,
		        			new Color(myHandler.getPenColour().getRGB()), myHandler.getPenWidth());
					SwingUtilities.invokeLater(new Runnable() {
			            public void run() {
			            	addElementToPage(shape,null);
			            }
					});
		        }
			} 
		}
	}
	
	public void upDateFromWT(int stylus,int x, int y,boolean buttonDown) {
		// This input carries no pressure value, so 0 is passed as the z value.
		upDateFromUPDD(stylus,x,y,0F,buttonDown);
	}
}
