/*
 * Lets the user drag a rubber-band rectangle to pick several page elements and then drag them
 * together. With no selection, a press anchors the rectangle, drags resize it and XOR-draw its
 * outline, and the release collects the unlocked, non-eraser elements that lie fully inside it.
 * Several found elements are grouped on the page, and control passes to the extended selection
 * tool. Once a selection exists, a press inside the rectangle starts a move, drags translate the
 * rectangle and its drag image, and the release moves the elements in the page data and clears the
 * selection. hasSelected chooses which of these two modes each mouse handler runs.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.MultiSelectOutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class MultiSelectInputHandler extends SelectInputHandler {
    
    /**
     * Normalised corners of the rubber band, recomputed on each lasso drag so that begin is never
     * greater than end, whatever direction the pointer moves.
     */
    protected int beginX;
    protected int endX;
    protected int beginY;
    protected int endY;
    
    /**
     * True from a release that found at least one element until the move release or deselectObject
     * clears it.
     */
    protected boolean hasSelected = false;
    protected boolean islocked = false;
    
    public MultiSelectInputHandler(Page output, ToolsHandler handler){
        super(output, handler);
        outputHandler = new MultiSelectOutputHandler();
        selectedObjects = new java.util.Vector<TuioPageElement>();
        hasSelected = false;
        islocked = false;
    }
    
    /**
     * Clears any selection, and also clears the output handler's rectangle even when nothing was
     * selected.
     */
    public void cleanUp(){
        if(hasSelected){
            deselectObject();
        }
        
        outputHandler.setRectangle(null);                
    }
    
    protected void deselectObject(){
        // Drawing the same outline a second time in XOR mode with the same colours restores the
        // pixels beneath, which erases the outline left by selectObject.
        if(selectionRect != null){
            java.awt.Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
            //xor it out
            g2.setColor(Color.gray);
            g2.setXORMode(Color.white);
            
            g2.draw(selectionRect);
            
            g2.dispose();
        }
        
        selectionRect = null;
        selectedObjects.removeAllElements();
        
        hasSelected = false;
        
        outputHandler.setRectangle(null);
        
                
        // The drag image belongs to one selection, so it is flushed here and rebuilt by the next
        // move.
        if(dragImage != null){
            dragImage.flush();
            dragImage = null;
        }
                
    }
    
    
    // Event Handlers
    
    public void keyPress(java.awt.event.KeyEvent event){
        int keycode = event.getKeyCode();
        if(keycode == java.awt.event.KeyEvent.VK_BACK_SPACE){
            deleteSelectedObjects();
        }
        
        // Equality means Select All fires only when the menu shortcut key is the sole modifier
        // held.
        if(event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()){
            // If Select All has been selected
            if(keycode == java.awt.event.KeyEvent.VK_A){
                // Deselect all first if necessary to avoid having trouble later
                deselectObject();
                
                // Carry on
                super.keyPress(event);
            }
        }
    }
    
    public void mouseDown(java.awt.event.MouseEvent evt){
        long thisMouseDown = evt.getWhen();
        // A press counts as a double click if the platform reports it, or if it comes within 300
        // ms of the previous press. For example, presses at 1000 and 1250 ms are 250 ms apart, so
        // the second one qualifies.
        if(evt.getClickCount() > 1 || (thisMouseDown - lastMouseDown) < 300){
            System.out.println("MS converting to doubleclick");
            isDoubleClick = true;
        }
        
        lastMouseDown = thisMouseDown;
        
        // A move or link cursor means the pointer is over something the single selection tool
        // handles, so the event is handed over to that tool.
        if(outputDevice.getCursor().equals(movecur) ||
                outputDevice.getCursor().equals(linkcur)){
            // We've clicked on a link, forward across
            myHandler.selectSelectionTool(evt, false);
        }else{ // otherwise, select one of several objects
            if(!hasSelected){ // first click for multiselect
                // A modifier value below BUTTON1_MASK has neither the button-1 bit nor any higher
                // bit set, as with a right button whose mask is 4. Such presses, and platform
                // popup triggers, open the draw popup instead of starting a lasso.
                if(evt.getModifiers() < MouseEvent.BUTTON1_MASK || evt.isPopupTrigger()){
                    showDrawPopup(evt);
                    return;
                }
                resetToLocation(evt.getX(), evt.getY());
                lastWhen = evt.getWhen();
                // Drag events that arrive within discard ms of lastWhen are ignored by mouseDrag.
                // The value starts at 50 and grows with the measured paint time.
                discard = 50; //start with 50ms discard
            }else{ // second or subsequent clicks are used for moving or
                // deselecting
                if(evt.getModifiers() < MouseEvent.BUTTON1_MASK || evt.isPopupTrigger()){
                    // This makes mouseDrag ignore events and the next mouseUp return without
                    // moving anything.
                    showingPopup = true;
                    
                    // Begin movie player specific
                    if(selectedObject instanceof MoviePlayer){
                        JPopupMenu moviepopup = ((MoviePlayer)selectedObject).evaluatePopup();
                        moviepopup.show(evt.getComponent(), lastX, lastY);//should be popup menu co-ordinates
                        outputDevice.render(); // render state before calling next code
                        outputDevice.fireUpdateEvent();
                        
                        // Clean up the primary input handler to ensure nothing silly happens
                        outputDevice.getPrimaryInputHandler().cleanUp();
                    }// End movie player specific
                    else{
                        ShapePopupMenu popup = new ShapePopupMenu(outputDevice, selectedObject, myHandler);
                                    
                        popup.show(evt.getComponent(),lastX,lastY);//should be popup menu co-ordinates
                    }
                }
                
                originX = evt.getX();
                originY = evt.getY();
                
                // Reached after a popup as well. A press outside the rectangle drops the
                // selection, and the re-entrant call then takes the first-click branch and starts
                // a new lasso at this point.
                if(!selectionRect.contains(originX, originY)){        // if outside rectangle
                    // reset input handler as we are only allowed one set of lasso selected items at once.
                    hasSelected = false;
                    deselectObject();
                    // Call your self recursively, but now that you have removed
                    // and cleaned up the old selection, you can be sure that
                    // this will do the right thing.
                    mouseDown(evt); 
                    return;
                }
                lastX = originX;
                lastY = originY;
                
                // Built only for multi-element moves, and only once per selection, because
                // deselectObject and resetToLocation set it back to null.
                if(selectedObjects.size() > 1 && dragImage == null){
                    createDragImage();
                }
            }
        }  
    }
    
    public void mouseDrag(java.awt.event.MouseEvent evt){
        if(evt.getWhen() < (lastWhen + discard) || showingPopup){ return; }  // too soon - disregard
        if(selectedObject!=null && selectedObject.getIsLocked()){
            return;
        }
        
        if(hasSelected){
        
            long startTime = System.currentTimeMillis();
            
            // Mouse dragged, scroll window
            evt = adjustScrolling(evt);
            
            // First test if we are inside the screen
            int deltaX = evt.getX() - lastX;
            int deltaY = evt.getY() - lastY;
            
            Rectangle r = new Rectangle(selectionRect);
            r.translate(deltaX,deltaY);
            // Rejects a move that would leave less than 20 px of the rectangle on screen. For
            // example, with width 100, x = -85 gives 105 > 100 and is rejected, while -75 is
            // allowed; on an 800 px display, x = 790 gives 810 > 800 and is rejected.
            if((r.x<0 && Math.abs(r.x)+20>r.width) || (r.y<0 && Math.abs(r.y)+20>r.height) || (r.x+20 > outputDevice.displayDimension.width) || (r.y+20 > outputDevice.displayDimension.height)) {
                return;
            }
            // The old outline is kept so that selectObject can XOR it away before drawing the new
            // one.
            previousSelectionRect.setRect(selectionRect);
            selectionRect.translate(deltaX,deltaY);
            
            paintDragImage(deltaX, deltaY);
            selectObject();
            
            lastX = evt.getX();
            lastY = evt.getY();
            
            
            long endTime = System.currentTimeMillis();
            
            int timeTaken = (int)(endTime - startTime);
            
            // Doubles the measured paint time, averages it with the current discard, and only ever
            // raises it. For example, a 40 ms paint with discard 50 gives (80+50)/2 = 65, so
            // discard becomes 65.
            timeTaken = timeTaken * 2; // buffer times to reduce jumping around
            
            timeTaken = (timeTaken + discard) / 2; // average with previous discard time.
            
            if(timeTaken > discard){
                discard = timeTaken;
            }
            
            lastWhen = evt.getWhen();   // update last when.
 
            
        }else{      // not moving, but draging the big selection rectangle
            
            try{
                // Saved before the rectangle is changed so the old outline can be erased by
                // selectObject.
                previousSelectionRect.setRect(selectionRect);
            }catch(Exception e){
                System.out.println(e.getMessage());
            }
            
            endX = evt.getX();
            endY = evt.getY();
            
            // For example, origin (100,50) and pointer (40,80) give begin (40,50) and end
            // (100,80), which is a 60x30 rectangle.
            beginX = (originX < endX) ? originX : endX;
            endX = (originX > endX) ? originX : endX;
            beginY = (originY < endY) ? originY : endY;
            endY = (originY > endY) ? originY : endY;

            try{
                selectionRect.setRect(beginX, beginY, endX - beginX, endY - beginY); 
            }catch(Exception e){
                System.out.println(e.getMessage());
            }

            //update visuals
            selectObject();
            
        }
    }
    
    public void mouseUp(java.awt.event.MouseEvent evt){
        if(hasSelected){
            // The first release after a popup only resets the flag and keeps the selection.
            if(showingPopup){
                showingPopup = false;
                return;
            }
            
            // Make sure that we are still within the screen display
            int deltaX = evt.getX() - lastX;
            int deltaY = evt.getY() - lastY;

            Rectangle r = new Rectangle(selectionRect);
            r.translate(deltaX,deltaY);
            // A final step that would push the rectangle off screen is dropped, and lastX/lastY
            // keep their last accepted values.
            if((r.x<0 && Math.abs(r.x)+20>r.width) || (r.y<0 && Math.abs(r.y)+20>r.height) || (r.x+20 > outputDevice.displayDimension.width) || (r.y+20 > outputDevice.displayDimension.height)) {
                deltaX = 0;
                deltaY = 0;
            }
            else{
                lastX = evt.getX();
                lastY = evt.getY();
            }
            
            // Each element gets the final increment and reverseScale. The page data then receives
            // the total offset from the press point: for example, a press at (100,100) and a last
            // accepted point of (130,90) give (30,-10).
            Object[] elements = selectedObjects.toArray();
            TuioPageElement[] pElements = new TuioPageElement[elements.length];
            for(int count = 0; count < selectedObjects.size(); count++){
                pElements[count] = (TuioPageElement)elements[count];
                pElements[count].move(deltaX, deltaY);
                pElements[count].reverseScale();
            }
            outputDevice.pageData.move(pElements, lastX - originX, lastY - originY);
            
            outputDevice.render();
            outputDevice.fireUpdateEvent();

            // Leaves move mode, so the next press starts a fresh lasso.
            hasSelected = false;
            
            selectedObjects.clear();
            selectionRect = null;
            outputHandler.setRectangle(null);
            
            return;
        }
        
        java.util.Enumeration<TuioPageElement> en = outputDevice.pageData.getLines().elements();
                
        selectedObjects.removeAllElements();
        while(en.hasMoreElements()){
            TuioPageElement ple = en.nextElement();
            // Eraser lines, locked elements and anything not fully inside the rectangle are
            // skipped. With no rectangle, nothing is selected.
            if((ple instanceof EraserLine) || (selectionRect == null || !selectionRect.contains(ple.getBounds())) || ple.getIsLocked() ){
                continue;
            }
            selectedObjects.addElement(ple);
        }
        
        hasSelected = (selectedObjects.size() > 0);       
        
        // An empty lasso returns control to the plain selection tool.
        if(!hasSelected){
            deselectObject();
            myHandler.selectSelectionTool();
        }else{
            if(selectedObjects.size() > 1){
                outputDevice.pageData.group(selectedObjects.toArray(new TuioPageElement[0]));
            }
            // translatePoint adds the offsets, so the event now reports the rectangle's centre
            // before being handed to the extended selection tool.
            evt.translatePoint((int)selectionRect.getCenterX() - evt.getX(), (int)selectionRect.getCenterY() - evt.getY());
            myHandler.selectExtSelectionTool(evt, false);
        }
    }
    
    public void reset(){
        if(hasSelected){
            deselectObject();
            outputHandler.setRectangle(null);
        }
    }
    
    
    ////// Helper functions
    
    protected void resetToLocation(int x, int y){
        originX = x;
        lastX = x;
        beginX = x;
        endX = x;
        originY = y;
        lastY = y;
        beginY = y;
        endY = y;
        
        previousSelectionRect = new Rectangle(x,y,0,0);
        selectionRect = new Rectangle(previousSelectionRect);
        
        if(dragImage != null){
            dragImage.flush();
            dragImage = null;
        }        
    }
    
    protected void selectObject(){
        if(previousSelectionRect != null && selectionRect != null){
            java.awt.Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
            
            //xor it out
            g2.setColor(Color.gray);
            g2.setXORMode(Color.white);
            
            // The first XOR draw erases the outline drawn last time and the second draws the new
            // one. This relies on previousSelectionRect always holding the outline currently on
            // screen.
            g2.draw(previousSelectionRect);        
            g2.draw(selectionRect);
            outputHandler.setRectangle(selectionRect);
            
            g2.dispose();
        }
    }
    
}
