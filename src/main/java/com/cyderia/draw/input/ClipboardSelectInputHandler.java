/*
 * Copies one shape to the clipboard. A press picks the element closest to the point, and the
 * release copies it unless it is locked, then reselects the clipboard tool. Stylus input does the
 * same for each stylus id, keeping each stylus's picked shape in currentMTShapes between press and
 * release. cleanUp also tells the domain controller that the client area changed.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ClipboardSelectInputHandler extends SelectInputHandler {
	
	public ClipboardSelectInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);

	}

	@Override
	public void cleanUp() {
		super.cleanUp() ;
		if (DrawDomain.getInstance().getController() != null)
			DrawDomain.getInstance().getController().clientAreaChanged(true);
	}
	
	@Override
	public void mouseDown(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();

		// A press while a shape is still held cancels it through cleanUp instead of picking a new
		// one.
		if (selectedObject != null) {
			cleanUp();
			return;
		}
		lastX = x;
		originX = x;
		lastY = y;
		originY = y;
		// If nothing is near, a left-button press does nothing and any other press shows the
		// drawing popup.
		selectedObject = getClosestElement(outputDevice, x, y);
		Rectangle r=null ;
		if (selectedObject != null) {
			r = new Rectangle(selectedObject.getBounds());
			// The selection rectangle is grown by the tolerance on each side so it frames the
			// shape.
			r.grow(tolerance, tolerance);
			if (selectionRect == null) selectionRect = new Rectangle();
			selectionRect.setRect(r);
			if (previousSelectionRect == null) previousSelectionRect = new Rectangle();
			previousSelectionRect.setRect(r);
			
		} else if (evt.getModifiers() >= 16
				&& !evt.isPopupTrigger()) {
		
		} else
			showDrawPopup(evt);
	
	}

	
	@Override
	public void mouseDrag(MouseEvent evt) {
	

	}


	@Override
	public void mouseUp(MouseEvent evt) {
		
		
		if (selectedObject != null) {
			// A locked shape is neither copied nor cleared, so the next press goes to cleanUp.
			if( !selectedObject.getIsLocked())
			{
				deselectObject();
				selectedObject.picked(false);
				ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(selectedObject);


				 // just so that we know that an update has taken place 
				
				outputDevice.render();
				outputDevice.fireUpdateEvent();

				selectedObject = null;
				// selectedObject is cleared first, so the next press starts a fresh pick.
				myHandler.selectClipboardTool();
				
			}
		} else
			System.out.println("clipboard selected object null");
		
	}
	@Override
	public void upDateFromUPDD(int stylus, int x, int y,
			float zvalue, boolean buttonDown) {
		
		Integer stylusInt=new Integer(stylus);
		TuioPageElement	tpe= (TuioPageElement)currentMTShapes.get(stylusInt);
			
		// A press with no shape for this stylus picks the closest element; if there is none,
		// nothing is recorded.
		if(tpe==null && buttonDown )
		{
			 tpe = getClosestElement(outputDevice, x, y);
			if(tpe==null)
			{
				System.out.println("NO SELECTION");
				return;
			}
		
			currentMTShapes.put(stylusInt,tpe );
			
			final Rectangle r=tpe.getBounds();
			
			

			// The shape's bounds are grown by 10 pixels to make the area passed to deselectRect.
			r.grow(10,10) ;
			
			final Rectangle sur=new Rectangle(r);

			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							deselectRect(sur);
						}
					});
			
			
			
					

		}
		else if(tpe!=null && !buttonDown)
		{

			System.out.println("button UP");
			// The stylus entry is removed first, so that stylus can pick again on its next press.
			currentMTShapes.remove(stylusInt);
			
			tpe.picked(false);
			
			final Rectangle r=tpe.getBounds();
			
			r.grow(10,10) ;
			
			ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(tpe) ;

			final Rectangle sur=new Rectangle(r);	
			
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							deselectRect(sur);
							myHandler.selectClipboardTool();
							
							outputDevice.render();
							outputDevice.fireUpdateEvent();

						}
					});	
			


		}		


	}

	
}
