/*
 * Routes input for the spotlight view. Stylus updates go to the view's glass pane, and tablet
 * updates go to the inherited mouse conversion. A mouse press only repaints the frame's glass
 * pane. The page-editing, selection and TUIO callbacks have empty bodies, so this mode adds and
 * removes nothing on the page.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.SpotlightGlassPane;
import com.cyderia.draw.SpotlightView;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SpotlightInputHandler extends InputHandler {
    /**
     * Looked up once at construction; every stylus update is forwarded to it.
     */
    private SpotlightGlassPane sgp;

    public SpotlightInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        // Each instance gets its own OutputHandler, which getOutputHandler returns.
        outputHandler = new OutputHandler();
        // The cast requires the resource manager's spotlight view to be a SpotlightView and to
        // exist before this handler is built.
        sgp = ((SpotlightView)ResourceManager.getInstance().getSpotlightView()).getGlassPane();
    }

    public void mouseDown(MouseEvent evt) {

        System.out.println("mousedown in spotlightInputHandler");
        // A press changes no state here; it only repaints the spotlight frame's glass pane.
        ResourceManager.getInstance().getSpotlightView().getFrame().getGlassPane().repaint();

	}

	public void mouseUp(MouseEvent evt) {

	}

    public void mouseDrag(MouseEvent evt) {
    }

	public void mouseEnter(MouseEvent evt) {

	}

	public void mouseExit(MouseEvent event) {
	}

	public void mouseMove(MouseEvent event) {
	}

	public void keyPress(KeyEvent event) {
	}

    public OutputHandler getOutputHandler() {
        return outputHandler;
    }

    public void addElementToPage(PageElement element, Rectangle overideBounds) {

    }

    public void cleanUp() {
    }

    public void reset() {
    }

    public void removeArea(Rectangle a) {
    }

    public void removeArea(int x, int y, int width, int height) {
    }

    public void removeEraser() {
    }

    protected void deselectObject() {

    }

    protected void selectObject() {
    }

    public void addTuioObject(TuioObject tobj) {
    }

    public void updateTuioObject(TuioObject tobj) {
    }

    public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
        // Position, pressure and button state pass unchanged to the glass pane, keyed by stylus
        // number.
        sgp.upDateFromUPDD(stylus, x, y, zvalue, buttonDown);
    }

    public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
        // The stylus number is dropped; only position and button state reach convertToMouseInput.
        convertToMouseInput(x, y, buttonDown);
    }
}
