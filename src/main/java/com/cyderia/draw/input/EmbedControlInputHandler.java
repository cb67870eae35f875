/*
 * Opens an EmbedControlDlg for the shape clicked on. A press picks the closest element; a non-left
 * press or popup trigger on it shows a ShapePopupMenu and sets showingPopup so that the next
 * release is swallowed. Otherwise the release opens the dialog for the shape unless it is locked.
 * The dialog's parent is the full-screen frame or the main form, depending on the display mode.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.EmbedControlDlg;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class EmbedControlInputHandler extends SelectInputHandler {

	public EmbedControlInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler=new OutputHandler();
	}

	
	
@Override
public void mouseUp(MouseEvent evt) {
		if (selectedObject != null) {
			// The flag is cleared here, so only the one release after the popup is skipped, and
			// the selection is kept.
			if(showingPopup)
			{
				showingPopup=false ;
				return ;
			}
			if(selectedObject.getIsLocked())
			{
				deselectObject() ;
				myHandler.setLastUsedGroup();
				return ;
			}
			// The dialog is parented to whichever window is showing.
			if(DrawDomain.getInstance().inFullScreen())
				new EmbedControlDlg(ResourceManager.getInstance().getFullScreen().getFrame(),selectedObject) ;
			else
				new EmbedControlDlg(ResourceManager.getInstance().getMainForm(),selectedObject) ;

		}
		
		// Reached only when neither early return above fires, including a release with no shape
		// picked.
		selectedObject=null ;
		outputDevice.fireUpdateEvent();
		outputDevice.render();
		
		
		
	}
	
	/**
	 * Resets both rectangles to zero size at the last press point, and notifies the controller
	 * even when nothing was selected.
	 */
	@Override
	public void cleanUp() {
		if (selectedObject != null) {
			outputDevice.repaint();
			selectedObject.picked(false);
			selectedObject = null;
			previousSelectionRect = new Rectangle(lastX, lastY, 0, 0);
			selectionRect = new Rectangle(previousSelectionRect);

		}

		if (DrawDomain.getInstance().getController() != null)
			DrawDomain.getInstance().getController().clientAreaChanged(true);
	
	}
	

	
	
	@Override
	public void mouseDrag(MouseEvent evt) {

	}


	
	
@Override
public void mouseDown(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();

		if (selectedObject != null) {
			cleanUp() ;
			return ;
		}
		
		lastX = x;
		originX = x;
		lastY = y;
		originY = y;
		selectedObject = getClosestElement(outputDevice, x, y);
		if (selectedObject != null) {
			Rectangle r = new Rectangle(selectedObject.getBounds());
			r.grow(tolerance, tolerance);

			if (selectionRect == null)
				selectionRect = new Rectangle();
			selectionRect.setRect(r);
			if (previousSelectionRect == null)
				previousSelectionRect = new Rectangle();
			previousSelectionRect.setRect(r);
			deselectObject();
			// A value below 16 lacks BUTTON1_MASK, so a non-left press on a shape opens the shape
			// menu instead of waiting for a release.
			if (evt.getModifiers() < 16
					|| evt.isPopupTrigger()) {
				showingPopup=true ;
				ShapePopupMenu popup = new ShapePopupMenu(outputDevice,
						selectedObject, myHandler);
				popup.show(evt.getComponent(), x, y);

			} 
					
		} else if (evt.getModifiers() >= 16
				&& !evt.isPopupTrigger())

		{
			return;
		} else
			showDrawPopup(evt);
	
	}
	
	

	
}
