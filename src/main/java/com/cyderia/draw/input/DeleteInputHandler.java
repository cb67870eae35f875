/*
 * Deletes the shape clicked on. A press picks the closest element and frames it by the tolerance,
 * and the release deletes it unless it is locked, then clears the selection rectangle.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class DeleteInputHandler extends SelectInputHandler {

	public DeleteInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
	}
	
	@Override
	public void mouseDown(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();

		// A press while a shape is still held cancels it through cleanUp.
		if (selectedObject != null) {
			cleanUp();
			return;
		}

		lastX = x;
		originX = x;
		lastY = y;
		originY = y;
		selectedObject = getClosestElement(outputDevice, x, y);
		// With no element near, a left-button press is ignored and any other press shows the
		// drawing popup.
		if (selectedObject != null) {
			Rectangle r = new Rectangle(selectedObject.getBounds());
			r.grow(tolerance, tolerance);

			if (selectionRect == null)
				selectionRect = new Rectangle();
			selectionRect.setRect(r);
			if (previousSelectionRect == null)
				previousSelectionRect = new Rectangle();
			previousSelectionRect.setRect(r);

		}
		else if (evt.getModifiers() >= 16
				&& !evt.isPopupTrigger()) {
			return;
		} else
			showDrawPopup(evt);
		
	}

	@Override
	public void mouseUp(MouseEvent evt) {
		if (selectedObject != null) {
			// A locked shape stays selected and nothing is deleted.
			if( !selectedObject.getIsLocked())
			{
				deselectObject();
				selectedObject.picked(false);
				deleteElement() ;
				outputDevice.fireUpdateEvent();
				// Setting this to null is allowed because mouseDown creates a new rectangle when
				// it finds the field null.
				selectionRect=null;
				outputHandler.setRectangle(null);

				
			}
		} else
			return;
		
	}

}
