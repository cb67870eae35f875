/*
 * Cuts a group of elements to the clipboard. A rubber-band release selects every non-eraser
 * element inside the rectangle, copies them together with the padded selection box, deletes them
 * and marks the tool group as last used. A release while a selection is already held either
 * deletes a locked selection or moves the selection. Multi-touch input tracks one rectangle per
 * stylus in the inherited maps, and on release it copies and deletes the enclosed elements in a
 * single task queued on the Swing event thread.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ClipboardMultiCutInputHandler extends MultiSelectInputHandler
{
  public ClipboardMultiCutInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
  }
  
  /** Respond to the end of a mouse press, used in an action context. */
  @Override
 public void mouseUp(MouseEvent evt)
  {
    if( hasSelected )
      {
	     // A locked selection is neither moved nor copied; it is passed to deleteSelectedObjects
	     // and the tool group is recorded.
	     if( islocked || selectedObject.getIsLocked() )
	     {
			deleteSelectedObjects();
			myHandler.setLastUsedGroup();
			return;
		 }
	
		int deltaX = evt.getX()-lastX;
		int deltaY = evt.getY()-lastY;
		Rectangle r = new Rectangle(selectionRect);

		r.translate( deltaX, deltaY );
		// The same 20-pixel rule applies: a move that would leave less than 20 pixels of the
		// selection on screen becomes a zero move.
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
		outputDevice.pageData.move(pElements, (lastX-originX),(lastY-originY));
		outputDevice.render();
		outputDevice.fireUpdateEvent();
		
		// Clearing hasSelected here means the copy and delete steps below are skipped after a
		// move.
		hasSelected = false;
		outputHandler.setRectangle( null );
      }
    else
      {
	Enumeration<TuioPageElement> en = outputDevice.pageData.getLines().elements();
	selectedObjects.removeAllElements();
	
	while( en.hasMoreElements() )
	  {
	    
	    TuioPageElement element = en.nextElement();
	    // Only eraser strokes are filtered out here; locked elements are not.
	    if((!( element instanceof EraserLine )))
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
	    // The box is the union of the element bounds padded by 5 pixels on each side, and it is
	    // the rectangle stored with the clipboard copy.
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
      // The copy runs before the delete so the clipboard holds the shapes before they leave the
      // page; when islocked is set, the shapes are deleted without being copied.
      if( hasSelected && !islocked )
	      {
		copyObjectsToClipboard();
	      }
      if( hasSelected )
	      {
			deleteSelectedObjects();
			DrawDomain.getInstance().getToolshandler().setLastUsedGroup();
	      }
  }

  public void copyObjectsToClipboard()
  {
    if( hasSelected ) {
      Object[]  pElements = selectedObjects.toArray();
		// selectionRect here is the padded bounding box set by the most recent selection.
		ResourceManager.getInstance().getClipboardController().copyShapesToClipboard( pElements, selectionRect );
    }
  }
  
  @Override
public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown)
  {
	Integer stylusInt = new Integer(stylus);

	int beginMTX, beginMTY, endMTX, endMTY, width, height;

	Rectangle r = selectionMTRects.get(stylusInt);
	if(r==null && buttonDown){
		// Unlike the click-delete tool, a first touch never acts on the element under it; it only
		// starts a rectangle.
		originMTPt.put(stylusInt, new Point(x,y));
		// To avoid NullPointerException
		previousMTSelectionRects.put(stylusInt, new Rectangle(x,y,0,0));
		selectionMTRects.put(stylusInt, new Rectangle(x,y,0,0));
		lastMTPt.put(stylusInt, new Point(x,y));
	} else if(r != null){
	    Point origPnt = originMTPt.get(stylusInt);
		endMTX = x;
		endMTY = y;
		beginMTX = origPnt.x < x ? origPnt.x : x;
		endMTX = origPnt.x > x ? origPnt.x : x;
		beginMTY = origPnt.y < y ? origPnt.y : y;
		endMTY = origPnt.y > y ? origPnt.y : y;
		if(buttonDown)
		{
			Point lastPnt = lastMTPt.get(stylusInt);
			// Reports within 8 pixels of the last handled point on both axes are skipped.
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
					selectRects(r, r2);
				}
			});
		} else {
		System.out.println("buttonUp ClipboardMultiInputHandler");
			width = r.width;
			height = r.height;
			
			selectionMTRects.remove(stylusInt);
			originMTPt.remove(stylusInt);

			// A release without movement selects nothing, but the repaint below still runs.
			if( width != 0 || height != 0)
			{
				final Vector<TuioPageElement> vec = findSelectedObjects(r);
	
				if(!vec.isEmpty()){
					// The queued task gets its own Rectangle, and it copies and then deletes, in
					// that order, on the event thread.
					final Rectangle rec = new Rectangle(r);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run(){
							TuioPageElement[] pElements = vec.toArray(new TuioPageElement[0]);
							ResourceManager.getInstance().getClipboardController().copyShapesToClipboard( pElements,rec );
							outputDevice.pageData.deleteElements(pElements);
						}
					});
				}				
			}
			// This is queued after the cut task, so the repaint shows the page after the deletion.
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
