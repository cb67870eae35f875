/*
 * Deletes page elements by click or touch. A press on an element removes the closest one at once,
 * while a press on empty space starts a rubber-band drag; on release, the enclosed elements that
 * are unlocked and not eraser strokes are selected and passed to deleteSelectedObjects.
 * Multi-touch input follows the same two paths for each stylus, keeping its origin, last point and
 * current and previous rectangles in maps keyed by stylus id, and it queues page changes and
 * repaints on the Swing event thread. cleanUp empties these maps together with the inherited
 * state.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ClickDeleteInputHandler extends MultiSelectInputHandler
{
  public ClickDeleteInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
  }
  
  @Override
public void cleanUp()
  {
    super.cleanUp();
    
    currentMTShapes.clear();
    selectionMTRects.clear();
    previousMTSelectionRects.clear();
    origMTBounds.clear();
    lastMTPt.clear();
    lastTouchTime.clear();
    lastTouchUpTime.clear();
  }
  
  /** Respond to the start of a mouse press, used in an action context. */
  @Override
public void mouseDown(MouseEvent evt)
  {
    int x = evt.getX();
    int y = evt.getY();
    lastX = x;
    originX = x;
    lastY = y;
    originY = y;
    
    // On a hit, both selection rectangles are set to the element's bounds grown by 10 pixels on
    // each side before the element is deselected and deleted.
    selectedObject = getClosestElement( outputDevice, x, y );
    
    if( selectedObject != null )
      {
		Rectangle r = new Rectangle( selectedObject.getBounds() );
		r.grow( 10, 10 );
		
		if( selectionRect == null )
		  selectionRect = new Rectangle();
		selectionRect.setRect( r );
		if( previousSelectionRect == null  )
		  previousSelectionRect = new Rectangle();
		previousSelectionRect.setRect( r );
		deselectObject();
		deleteElement();
      }
    else
      {
		// Modifiers below BUTTON1_MASK, or a popup trigger, open the draw popup instead of
		// starting a drag.
		if(evt.getModifiers()<MouseEvent.BUTTON1_MASK || evt.isPopupTrigger())
		  {
		    showDrawPopup( evt );
		    return;
		  }
		dragging = true;
		resetToLocation( evt.getX(), evt.getY() );
		
		lastWhen = evt.getWhen();
		discard = 50; // number of following events to discard
      }
  }
  
  @Override
 public void mouseUp(MouseEvent evt)
  {
    if( hasSelected )
      {
	if( selectedObject != null && selectedObject.getIsLocked() )
	  {
	    deselectObject();
	    hasSelected = false;
	    return;
	  }
	
	int deltaX = evt.getX()-lastX;
	int deltaY = evt.getY()-lastY;
	Rectangle r = new Rectangle(selectionRect);

	r.translate( deltaX, deltaY );
	// The move is cancelled when fewer than 20 pixels of the selection would stay on screen; for
	// example, a 100-wide rectangle at x = -85 gives 85 + 20 > 100, so both deltas become 0 and
	// lastX and lastY are not updated.
	if( (r.x<0&&Math.abs(r.x)+20>r.width)||
	    (r.y<0&&Math.abs(r.y)+20>r.height) ||
	    ( r.x+20 > outputDevice.displayDimension.width ) ||
	    ( r.y+20 > outputDevice.displayDimension.height ) )
	  {
	    deltaX = 0;
	    deltaY = 0;
	  }
	else
	  {
	    lastX = evt.getX();
	    lastY = evt.getY();
	  }

	Object[] elements = selectedObjects.toArray();
	TuioPageElement[] pElements = new TuioPageElement[elements.length];
	for(int count = 0; count < selectedObjects.size(); count++)
	{
	  pElements[count] = (TuioPageElement)elements[count];
	  pElements[count].move( deltaX, deltaY );
	  pElements[count].reverseScale();
	}
	// Each element has already been moved by this last step, and the page data is then given the
	// total offset from the press origin.
	outputDevice.pageData.move(pElements, (lastX-originX),(lastY-originY));
	outputDevice.render();
	outputDevice.fireUpdateEvent();
	
	hasSelected = false;
	outputHandler.setRectangle( null );
      }
    else
      {
	if(selectionRect==null)
	  return;
	
	// Only elements lying wholly inside the dragged rectangle count, and eraser strokes and locked
	// elements are skipped.
	Enumeration<TuioPageElement> enu = outputDevice.pageData.getLines().elements();
	selectedObjects.removeAllElements();
	
	while( enu.hasMoreElements() )
	  {
	    
	    TuioPageElement element = enu.nextElement();
	    if((!( element instanceof EraserLine )) && (!element.getIsLocked()))
	      if( selectionRect.contains( element.getBounds() ) )
		{
		  
		  selectedObjects.addElement( element );
		}
	  }
	
	hasSelected = selectedObjects.size()>0;
	if( !hasSelected )
	  {
	    deselectObject();
	  }
	else
	  {
	    Point startPoint = null;
	    Point endPoint = null;
	    // The selection box is the union of the element bounds padded by 5 pixels; bounds
	    // (10,10,20,20) and (50,40,10,10) give corners (10,10) and (60,50), so the box is
	    // (5,5,60,50).
	    for(int count = 0; count < selectedObjects.size(); count++)
	      {
		Rectangle elementBounds = selectedObjects.elementAt(count).getBounds();
		if( startPoint == null)
		  startPoint = new Point( elementBounds.x, elementBounds.y );
		if( endPoint == null)
		  endPoint = new Point( elementBounds.x + elementBounds.width, elementBounds.y + elementBounds.height );
		   
		startPoint.x = Math.min(startPoint.x, elementBounds.x);
		startPoint.y = Math.min(startPoint.y, elementBounds.y);
		endPoint.x = Math.max(endPoint.x, elementBounds.x + elementBounds.width);
		endPoint.y = Math.max(endPoint.y, elementBounds.y + elementBounds.height);
	      }
	    previousSelectionRect.setRect( selectionRect );
	    
	    selectionRect.setBounds( startPoint.x-5,
				     startPoint.y-5,
				     (endPoint.x-startPoint.x+10),
				     (endPoint.y-startPoint.y+10) );
	    

	    selectObject();
	  }
      }
    deleteSelectedObjects();
  }
  
  @Override
protected void selectRects(Rectangle prev, Rectangle sel)
  {
    if( prev != null && sel != null )
      {
	Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
	
	g2.setColor( Color.GRAY );
	
	// Both rectangles are drawn in gray XOR, which erases the previous outline and shows the new
	// one.
	g2.setXORMode( Color.white );
	g2.draw( prev );
	g2.draw( sel );
	
	g2.dispose();
      }
  }
  
  @Override
public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown)
  {

	Integer stylusInt = new Integer(stylus);

	int beginMTX, beginMTY, endMTX, endMTY, width, height;

	Rectangle r = selectionMTRects.get(stylusInt);
	if(r==null && buttonDown){
		// Touching an element deletes it and returns without storing any stylus state, so later
		// down events from the same stylus look up the closest element again.
		TuioPageElement tpe = SelectInputHandler.getClosestElement( outputDevice, x, y );
		if(tpe!=null){
			final TuioPageElement th = tpe;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					outputDevice.pageData.deleteElement(th);
					outputDevice.render();
					outputDevice.fireUpdateEvent();
				}
			});
			return;
		}
		originMTPt.put(stylusInt, new Point(x,y));
		// To avoid NullPointerException
		previousMTSelectionRects.put(stylusInt, new Rectangle(x,y,0,0));
		selectionMTRects.put(stylusInt, new Rectangle(x,y,0,0));
		lastMTPt.put(stylusInt, new Point(x,y));
	} else if(r != null){
	    Point origPnt = originMTPt.get(stylusInt);
		endMTX = x;
		endMTY = y;
		// The rectangle spans from the touch origin to the current point, whichever direction the
		// finger moved.
		beginMTX = origPnt.x < x ? origPnt.x : x;
		endMTX = origPnt.x > x ? origPnt.x : x;
		beginMTY = origPnt.y < y ? origPnt.y : y;
		endMTY = origPnt.y > y ? origPnt.y : y;
		if(buttonDown)
		{
			Point lastPnt = lastMTPt.get(stylusInt);
			// Moves that stay within 8 pixels of the last handled point on both axes are ignored;
			// from (100,100), a report at (105,92) is dropped but one at (109,100) is handled.
			if(x >= lastPnt.x - 8 && x <= lastPnt.x + 8 && y >= lastPnt.y - 8 &&
			     y <= lastPnt.y + 8){
			     return;
			     }
			lastMTPt.put(stylusInt, new Point(x,y));			     
			
			previousMTSelectionRects.put(stylusInt, selectionMTRects.get(stylusInt));
			final Rectangle r2 = new Rectangle(beginMTX, beginMTY, endMTX - beginMTX, endMTY - beginMTY);
			selectionMTRects.put(stylusInt, r2);

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run(){
					// r is the rectangle from before this update, so the XOR pass erases it and
					// then draws r2.
					selectRects(r, r2);
				}
			});
		} else {
			width = r.width;
			height = r.height;
			
			// On release, the stylus's rectangle and origin are removed, while its last point and
			// previous rectangle remain until the next touch or cleanUp.
			selectionMTRects.remove(stylusInt);
			originMTPt.remove(stylusInt);

			if( width != 0 || height != 0)
			{
				final Vector<TuioPageElement> vec = findSelectedObjects(r);
	
				if(!vec.isEmpty()){
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run(){
							TuioPageElement[] pElements = vec.toArray(new TuioPageElement[0]);
							outputDevice.pageData.deleteElements(pElements);
						}
					});
				}				
			}
			r.grow(12,12);
			// This is queued after the deletion task, so the repaint runs once the elements are
			// gone.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run(){
					outputDevice.render();
					outputDevice.fireUpdateEvent();
					
				}
			});
		}
	}

	return;
  }
}
