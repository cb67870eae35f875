/*
 * Turns mouse, stylus and TUIO input into freehand line elements on the page. A mouse stroke
 * builds one currentShape from press through drags, and the release adds it to the page. Stylus
 * updates keep one in-progress line per stylus number in currentMTShapes, extend it while the
 * button is down, and add it to the page when the button is lifted. TUIO objects create lines
 * registered by session id in the page's scShapes, and later updates extend them. New points are
 * drawn incrementally through redrawComponent, and reset flushes unfinished lines to the page.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.PageRenderer;
import com.cyderia.draw.Pen;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.drawshape.VariableWidthColourLine;
import com.cyderia.draw.drawshape.VariableWidthLine;
import com.cyderia.draw.output.OutputHandler;

import java.awt.event.MouseEvent;

public class PenInputHandler extends InputHandler {
    
    /**
     * Non-null only during a mouse stroke, which is what isDrawing reports.
     */
    protected PolyLine currentShape;
    /**
     * Set when a press opens a shape popup, so the matching release only unpicks that element.
     */
    protected boolean showingPopup = false;
    
    public PenInputHandler(Page output, ToolsHandler handler){
        super(output, handler);
        outputHandler = new OutputHandler();
    }
    
    
    //// Multi-touch stuff
    
    public void addTuioObject(com.cyderia.draw.TUIO.TuioObject tobj){
        System.out.println("pen add TUIO-Object");
        int x = tobj.getScreenX(outputDevice.displayDimension.width);
        int y = tobj.getScreenY(outputDevice.displayDimension.height);
        
        TuioPageElement tpe = createNewShape();
        if(tpe != null){
            tpe.setSessionID(tobj.getSessionID());
            ((PolyLine)tpe).addCoordinate(x, y);
            // The line is registered both as a page element and in scShapes, so that
            // updateTuioObject can find it by session id.
            tpe.makeShape();
            outputDevice.pageData.addPageElement(tpe);
            outputDevice.pageData.scShapes.put(tpe.getSessionID(), tpe);
            redrawComponent(tpe, false);
        }
    }
    
    
    /**
     * Creates a shape only when none exists, so mouseDrag can call it on every event, and a drag
     * without a prior press still starts a line. A creative pen narrower than 10 is widened to 10:
     * for example, width 4 on creative pen 2 is set to 10 silently and then broadcast.
     */
    protected void createCurrentShape(){
        if(currentShape == null){
            float width = myHandler.getPenWidth();
            // Adjust for offset between creative pens and everything else
            if(myHandler.getCreativePenNo() != 0 && width < 10){
                width = 10;
                myHandler.setPenWidth(width, true); // silent update
                myHandler.broadcastPen();
            }
            
            Pen myPen = myHandler.getCurrentPen();
            currentShape = new PolyLine(myHandler.getPenColour(), myPen.getWidth());
            currentShape.setCreativePenNo(myHandler.getCreativePenNo());
            
        }
    }
    
    /**
     * Unlike createCurrentShape, this always builds a new element and chooses its type. Creative
     * pen 0 in 3D mode gives a variable-width line (coloured if variable colour is on); otherwise
     * it gives a PolyLine carrying the creative pen number.
     */
    protected TuioPageElement createNewShape(){
        TuioPageElement tpe = null;
        float width = myHandler.getPenWidth();
        // Adjust for offset between creative pens and everything else
        if(myHandler.getCreativePenNo() != 0 && width < 10){
            width = 10;
            myHandler.setPenWidth(width, true); // silent update
            myHandler.broadcastPen();
        }
        
        Pen myPen = myHandler.getCurrentPen();
        if(myHandler.getCreativePenNo() == 0 && myHandler.getIs3D()){
            if(myHandler.getIsVariableColour()){
                tpe = new VariableWidthColourLine(myHandler.getPenColour(), myPen.getWidth());
            }
            else{
                tpe = new VariableWidthLine(myHandler.getPenColour(), myPen.getWidth());
            }
        }
        else{
            tpe = new PolyLine(myHandler.getPenColour(), myPen.getWidth());
            ((PolyLine)tpe).setCreativePenNo(myHandler.getCreativePenNo());
        }
        
        return tpe;
    }
    
    /**
     * Returns the in-progress stylus line whose last point is nearest by straight-line distance.
     * On a tie the first one found is kept, and the result is null when no lines are in progress.
     */
    protected PolyLine getClosestLastTouch(int x, int y){
        PolyLine pl = null;
        
        double nearest = Double.MAX_VALUE;
        java.awt.geom.Point2D.Double mp = new java.awt.geom.Point2D.Double(x,y);
        java.util.Enumeration e = currentMTShapes.elements();
        while(e.hasMoreElements()){
            PolyLine p = (PolyLine)e.nextElement();
            java.awt.geom.Point2D.Double pp = new java.awt.geom.Point2D.Double(p.lastx(),p.lasty());
            double distance = mp.distance(pp);
            if(distance < nearest){
                nearest = distance;
                pl = p;
            }
        }
        
        return pl;
    }
    
    
    public boolean isDrawing(){
        if(currentShape != null){
            return true;
        }
        else{
            return false;
        }
    }
    
    public void mouseDown(java.awt.event.MouseEvent evt){
        // A non-button-1 press or popup trigger opens a shape popup over the nearest element, or
        // otherwise the draw popup. No stroke is started.
        if(evt.getModifiers() < MouseEvent.BUTTON1_MASK || evt.isPopupTrigger()){
            // Check to see if we have clicked something, or want to move the page
            selectedObject = getClosestElement(outputDevice, evt.getX(), evt.getY());

            if(selectedObject != null){
                showingPopup = true;
                ShapePopupMenu popup = new ShapePopupMenu(outputDevice, selectedObject, myHandler);
                popup.show(evt.getComponent(),evt.getX(),evt.getY());
            }else if(evt.getModifiers() < MouseEvent.BUTTON1_MASK || evt.isPopupTrigger()){
                showDrawPopup(evt);
            }
            return;
        }

        // Discards a stroke left from an earlier press that never received a release.
        currentShape = null;    // reset, in case of prev. error
        createCurrentShape();
        currentShape.addCoordinate(evt.getX(), evt.getY());

        redrawComponent(currentShape, false);
    }
    
    public void mouseDrag(java.awt.event.MouseEvent evt){
        createCurrentShape();
        currentShape.addCoordinate(evt.getX(), evt.getY());
        redrawComponent(currentShape, false);
    }
    
    public void mouseUp(java.awt.event.MouseEvent evt){
        
        //deal with popup being called.
        if(selectedObject != null && showingPopup){
            selectedObject.picked(false);
            showingPopup = false;
            selectedObject = null;
            return;
        }
        
        outputHandler.setCurrentElement(null);
        if(currentShape != null){
            // Make sure that last point is drawn
            currentShape.addCoordinate(evt.getX(), evt.getY());
            addElementToPage(currentShape, null);
            currentShape = null; // alows next call of mouseDown to call createCurrentShape
        }
        
    }
    
    /**
     * drawLineSegment paints the new part into the page images and returns its bounds. Those
     * bounds are grown by 10 px on each side (a 20x5 box at (30,40) becomes 40x25 at (20,30)) and
     * used as the clip for repainting. While the screen blind is shown, the clip is limited to the
     * exposed area when the bounds fall within the screened area.
     */
    protected void redrawComponent(TuioPageElement tpe, boolean drawAll){
        // Don't draw anything if the menu is being displayed
        if(domain.menuActivated()){ return; }
        
        java.awt.Rectangle bounds = PageRenderer.drawLineSegment(tpe, drawAll, outputDevice.onScreenImage, null, outputDevice.offScreenImage, null);
        
        if(bounds != null){
            bounds.grow(10,10);
            java.awt.Graphics g = outputDevice.getGraphics();
            
            if(drawAll){
                if(domain.isShowingScreenBlind()){
                    g.setClip(outputDevice.getExposedArea());
                }
                
                tpe.drawAll((java.awt.Graphics2D)g, outputDevice.onScreenImage, outputDevice.offScreenImage);
            }
            else{
                if(domain.isShowingScreenBlind()){
                    if(outputDevice.withinScreenedArea(bounds)){
                        g.setClip(outputDevice.getExposedArea());
                    }
                    else{
                        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                }
                else{
                    g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
                }

                outputDevice.paintComponent(g);
            }
            g.dispose();
        }
        
        //if any of the above was null should still call this line below
        outputDevice.repaint();
    }

    /**
     * Adds the unfinished mouse stroke and every in-progress stylus line to the page, so that no
     * partial line is lost.
     */
    public void reset(){
        if(currentShape != null){
            outputHandler.setCurrentElement(null);
            addElementToPage(currentShape, null);
            currentShape = null;
        }
        
        //also update currently touching shapes
        if(!currentMTShapes.isEmpty()){
            java.util.Enumeration<TuioPageElement> e = currentMTShapes.elements();
            while(e.hasMoreElements()){
                addElementToPage(e.nextElement(), null);
            }
            currentMTShapes.clear();	//empty this
        }
    }

    //update with co-ordinates from pen and buttons
    public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown){
        
        // One line per stylus number. The first button-down event starts a line, and a button-up
        // with no line does nothing. Variable-width lines also record the pressure value.
        TuioPageElement pl = currentMTShapes.get(new Integer(stylus));
        if((pl == null) && buttonDown ){
            pl = createNewShape();
            if(pl instanceof VariableWidthLine){
                ((PolyLine)pl).addCoordinate(x, y, zvalue);
            }
            else{
                ((PolyLine)pl).addCoordinate(x, y);
            }
            
            currentMTShapes.put(new Integer(stylus), pl);	//add this to get line track in future updates
        } 
        else if(pl != null){
            // Moves of up to 3 px on both axes are ignored. For example, with last point (50,50),
            // a move to (52,47) is dropped while (54,50) is added.
            if(buttonDown){
                // ignore movements within 3 pixels of the last point
                if(x >= ((PolyLine)pl).lastx() - 3 && x <= ((PolyLine)pl).lastx() + 3 &&
                    y >= ((PolyLine)pl).lasty() - 3 && y <= ((PolyLine)pl).lasty() + 3){
                    return;
                }
                
                if(pl instanceof VariableWidthLine){
                    ((PolyLine)pl).addCoordinate(x, y, zvalue);
                }
                else{
                    ((PolyLine)pl).addCoordinate(x, y);
                    pl.makeShape();
                }
                
                final TuioPageElement tp = pl;
                // Drawing and adding are deferred onto the Swing event thread. The element is
                // captured in a final local variable for the Runnable.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        redrawComponent(tp, false);
                    }
                });
            }
            else{
                // Deal with finish of pen touching - add completed line to page
                
                currentMTShapes.remove(new Integer(stylus));
                final TuioPageElement tp = pl;
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addElementToPage(tp, null);
                    }
                });
            }
        }
    }
    
    /**
     * Same per-stylus tracking as upDateFromUPDD, but without pressure and without calling
     * makeShape.
     */
    public void upDateFromWT(int stylus, int x, int y, boolean buttonDown){
        
        TuioPageElement pl = currentMTShapes.get(new Integer(stylus));
        if((pl == null) && buttonDown ){
            pl = createNewShape();
            ((PolyLine)pl).addCoordinate(x, y);
            currentMTShapes.put(new Integer(stylus), pl);	//add this to get line track in future updates
        } 
        else if(pl != null){
            if(buttonDown){
                // ignore movements within 3 pixels of the last point
                if(x >= ((PolyLine)pl).lastx() - 3 && x <= ((PolyLine)pl).lastx() + 3 &&
                    y >= ((PolyLine)pl).lasty() - 3 && y <= ((PolyLine)pl).lasty() + 3){
                    return;
                }
                
                ((PolyLine)pl).addCoordinate(x,y);
                
                final TuioPageElement tp = pl;
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        redrawComponent(tp, false);
                    }
                });
            }
            else{
                // Deal with finish of pen touching - add completed line to page
                
                currentMTShapes.remove(new Integer(stylus));
                final TuioPageElement tp = pl;
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addElementToPage(tp, null);
                    }
                });
            }
        }
    }

    /////////////// TUIO Functions
    public void updateTuioObject(com.cyderia.draw.TUIO.TuioObject tobj){
        int tx = tobj.getScreenX(outputDevice.displayDimension.width);
        int ty = tobj.getScreenY(outputDevice.displayDimension.height);
        
        System.out.println("pen updating existing TUIO-object x = "+tx+" y = "+ty);
        // Only session ids registered by addTuioObject are found; unknown ids are ignored.
        // PolyLines get the new point and are redrawn in full.
        TuioPageElement pe = outputDevice.pageData.scShapes.get(tobj.getSessionID());
        if(pe != null){
            pe.update(tobj);
            if(pe instanceof PolyLine){
                ((PolyLine)pe).addCoordinate((int)tx,(int)ty);
                pe.makeShape();
                redrawComponent(pe, true);
            }
        }
    }
}
