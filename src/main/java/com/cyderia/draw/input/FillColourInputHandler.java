package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.PageData;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * On release, fills the element picked on press with the tools handler's fill colour. If nothing
 * was picked, it colours the page background instead. Colour changes go through pageData.
 */
public class FillColourInputHandler extends SelectInputHandler {
  
  // This tool's activities are undoable
  private PageData pageData;
  
  private Page page;

  /**
   * Creates a new tool using the given output device and the associated tools handler.
   * @param newOutput The page (drawing space).
   * @param newHandler The tools handler that arranged to use this tool.
   */
  public FillColourInputHandler(Page newOutput, ToolsHandler newHandler) {
    super(newOutput, newHandler);
    page = newOutput;
    pageData = page.pageData;
  }
  
  public void mouseDown(MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();

    // If an object is already selected we should not allow another to be selected until the selection is resolved
    if (selectedObject != null) {
      // Clean up Action perform on selected object
      // user may have changed modes after selecting an object
      // resolve selection
    	cleanUp();
    } else {
      // Otherwise set appropriate values in readyness for other events
      // Ensure the mouse is being held down to start the shape
      lastX = x;
      originX = x;
      lastY = y;
      originY = y;
      // To prevent double selection of objects, set the lastWhen instance variable
      lastWhen = evt.getWhen();
      // Discard contains the number of moves the system will ignore before highlighting an object.
      // This allows square looking shaped loops to be sized properly without being deleted (Default = 50)
      discard = 50;

      // Select the closest element
      selectedObject = getClosestElement(outputDevice, x, y);

      // && binds tighter than ||, so a popup trigger opens the menu even when an element was
      // picked. Otherwise the menu needs an empty spot and a modifier value below 16, which is the
      // BUTTON1_MASK value.
      if ((selectedObject == null) && (evt.getModifiers() < 16) || evt.isPopupTrigger()) {
        showDrawPopup(evt);
      }
    }
  
  }

  /**
   * This tool does not work on the mouse dragged event
   * @param event The drag event that this method ignores
   */
  public void mouseDrag(MouseEvent evt) {
    
  }

  /**
   * This tool does not work on the mouse moved event
   * @param event The move event that this method ignores
   */
  public void mouseMove(MouseEvent evt) {
    
  }
  
  /** 
   * Works on the mouse up event, setting the fill colour to the currently set colour and setting the pageData
   * to contain this value.  This method works as follows : If an object has been selected it is then given the 
   * fill colour currently set. If the fill colour is being set to draw on the background then the currently 
   * selected colour is drawn on the background.
   * @param evt The mouse event.
   */
  public void mouseUp(MouseEvent evt) {
    if (selectedObject != null) {
    	if ((selectedObject.getIsLocked() && !(selectedObject.getIsClone()))
    		|| (selectedObject instanceof DrawingGroup && (((DrawingGroup)selectedObject).isGrouped || ((DrawingGroup)selectedObject).allText()))) {
        // Switch to select tool, can only select objects that are not draw mode locked or within a locked group
        // or within a group of text and graphics
        // Group cannot be instantiated as a clone so this should never apply to groups
        myHandler.setCurrentTool("SELECT_TOOL");
      } else { // Selected objects that are not locked in draw mode.
        deselectObject();
        selectedObject.picked(false);
        Color newColour = myHandler.getFillColour();
        // With no fill colour nothing is recoloured, but the page is still redrawn and the
        // selection released.
        if (newColour != null) {
          if (selectedObject instanceof DrawingGroup) {
        	  // A group is recoloured member by member in a single pageData call.
        	  TuioPageElement[] elements = ((DrawingGroup)selectedObject).shapes.toArray(new TuioPageElement[0]);
        	  pageData.setFillColour(elements, newColour, true);
        	} else if (selectedObject instanceof PolygonShape) {
              // A filled polygon goes through setColour. Otherwise only the fill is set.
              if (((PolygonShape)selectedObject).isFilledPolygon()){
                pageData.setColour(selectedObject, newColour);
              } else {
                // The fill colour will be set to the new colour.  The PolygonShape holds the colour information
                // for the path for the shape.
                pageData.setFillColour(selectedObject, newColour, true);
              }
        	} else {
            // Shapes whose class name contains "Fill" are recoloured through setColour. Renaming
            // such a class moves it to the other branch.
            if (selectedObject.getClass().getName().contains("Fill")) {
              pageData.setColour(selectedObject, newColour);
            } else {
              // Changing currently selected object's fill colour and fill state.
              pageData.setFillColour(selectedObject, newColour, true);          
            }
        	}

        }

        page.render();
        page.fireUpdateEvent();
        // Selection is resolved in the primary handler and cleared here, so the next press picks
        // afresh.
        page.getPrimaryInputHandler().cleanUp();
        selectedObject = null;
      }
    } else {
      // A release with nothing picked gives the background the fill colour, which is passed on
      // even when null.
      Color newColour = myHandler.getFillColour();
      ResourceManager.getInstance().getMainForm().applyBackgroundColourToCurrentPage(newColour);
    }

  }
  
  /* (non-Javadoc)
   * @see com.cyderia.draw.input.ShapeInputHandler#upDateFromUPDD(int, int, int, float, boolean)
   */
  public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
    //stylus identifier
    Integer stylusInt = new Integer(stylus);
    
    
    if (buttonDown){
      //ignore extra scalars for now
      
      //weed repeated presses
      long thisMouseDown = System.currentTimeMillis();
      // Presses within 300 ms of the previous one are dropped. lastMouseDown is shared by all
      // styli, so a second stylus pressing inside that window is dropped too.
      if (thisMouseDown - lastMouseDown <300)
        return;
      lastMouseDown = thisMouseDown;
      
      
      
      //get the currently associated tuio element
      TuioPageElement tpe = (TuioPageElement)currentMTShapes.get(stylusInt);
      
      //for an initial mousedown, tpe should be null
      if (tpe == null){
        
        // The nearest element stays bound to this stylus until release. If none is found, the
        // release colours the background instead.
        tpe = getClosestTuioElement(outputDevice,x, y);
        if (tpe != null)
          currentMTShapes.put(stylusInt, tpe);
      }
      
    }else{
      //mouse release
      //get the tpe out of the currently selected hashtable and do whatever selection/deselection is applicable
      final TuioPageElement tpe = (TuioPageElement)currentMTShapes.get(stylusInt);
      
      if (tpe != null){
        // Locked objects are not filled, clones of locked objects are
        if (tpe.getIsLocked() && !(tpe.getIsClone())){
          System.out.println("Don't fill color to locked object, but fill to cloned object");
          currentMTShapes.remove(stylusInt);
        } else {

          tpe.picked(false);
          Color newColour = myHandler.getFillColour();
          // Same colour rules as in mouseUp.
          if (newColour != null){
        		if (tpe instanceof DrawingGroup) {
	      	 			TuioPageElement[] elements = ((DrawingGroup)tpe).shapes.toArray(new TuioPageElement[0]);
	      	 			pageData.setFillColour(elements, newColour, true);
	       		} else if (tpe instanceof PolygonShape) {
        	 		if (((PolygonShape)tpe).isFilledPolygon()){
        	 			pageData.setColour(tpe, newColour);
        	 		} else {
        	 			pageData.setFillColour(tpe, newColour, true);
        	 		}
	       		} else {
          	 		if (tpe.getClass().getName().contains("Fill")) {
          	 			pageData.setColour(tpe, newColour);
          	 		} else {
          	 			pageData.setFillColour(tpe, newColour, true);
          	 		}
        	 	}
          }
          
          // Redrawing is queued on the Swing event thread.
          SwingUtilities.invokeLater(new Runnable(){
            public void run() {
              page.render();
              page.fireUpdateEvent();
            }
          });
          
          // Unbinding lets the next press of this stylus pick a new element.
          currentMTShapes.remove(stylusInt);
        }	  
      }
      else{
        
        // The colour is read now, before the queued task runs, and is final so the Runnable can
        // capture it.
        final Color newColour = myHandler.getFillColour();
        SwingUtilities.invokeLater(new Runnable(){
          public void run() {
            ResourceManager.getInstance().getMainForm().applyBackgroundColourToCurrentPage(newColour);
            page.render();
            page.fireUpdateEvent();

          }
        });
      }

    }
    
  }

}
