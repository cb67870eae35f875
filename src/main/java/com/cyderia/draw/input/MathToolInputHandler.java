/*
 * Base for tool handlers that pass pointer events straight on to a MathTool held in myTool, which
 * subclasses assign. Press, drag, move and release go to the tool's doMouse methods, and the
 * position, scale, front-ordering and on-tool queries also read from the tool. Stylus input from
 * either source is turned into mouse input through convertToMouseInput. The element, area,
 * selection and eraser hooks are empty here, and exit is left to subclasses.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.mathtools.MathTool;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public abstract class MathToolInputHandler extends InputHandler {

	/**
	 * The mouse methods, moveToFront and the position, scale and on-tool queries dereference it
	 * without a null check; only reLocate allows it to be null.
	 */
	protected MathTool myTool = null;

	public MathToolInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
	}

	public void addElementToPage(PageElement element, Rectangle overideBounds) {
		// DO nothing in this class
	}

	public void addTuioObject(TuioObject tobj) {

	}

	public void cleanUp() {

	}

	protected void deselectObject() {

	}

	public abstract void exit();

	public OutputHandler getOutputHandler() {
		return outputHandler;
	}

	public void reLocate() {
		if (myTool != null) {
			myTool.reLocate();
		}

	}

	public void keyPress(KeyEvent event) {
	}

	public void mouseDown(MouseEvent evt, boolean overLap) {
		myTool.doMouseDown(evt, overLap);
	}

	public void mouseDrag(MouseEvent evt) {
		myTool.doMouseDrag(evt);
	}

	public void mouseEnter(MouseEvent evt) {
	}

	/**
	 * removeEraser is empty here, so leaving does nothing unless a subclass overrides it.
	 */
	public void mouseExit(MouseEvent evt) {
		removeEraser();
	}

	public void mouseMove(MouseEvent evt, boolean overLap) {
		myTool.doMouseMove(evt, overLap);
	}

	public void mouseUp(MouseEvent evt) {
		myTool.doMouseUp(evt);
	}

	public void removeArea(int x, int y, int width, int height) {
	}

	public void removeArea(Rectangle a) {
	}

	public void removeEraser() {

	}

	public void reset() {

	}

	protected void selectObject() {

	}

	public void updateTuioObject(TuioObject tobj) {
	}

	/**
	 * Zero is passed as the z value, which upDateFromUPDD does not use.
	 */
	public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
		upDateFromUPDD(stylus, x, y, .0f, buttonDown);
	}

	/**
	 * Converts the stylus input into mouse input.
	 */
	public void upDateFromUPDD(int stylus, int x, int y, float zvalue,
			boolean buttonDown) {
		convertToMouseInput(x, y, buttonDown);
	}

	public void moveToFront() {
		myTool.moveToFront();
	}

	public MathTool getMathTool() {
		return myTool;
	}

	public int getPosition() {
		return myTool.getPosition();
	}

	public double getScale() {
		return myTool.getScale();
	}

	public boolean wasMouseDownOnTool() {
		return myTool.wasMouseDownOnTool();
	}

	public boolean wasMouseMoveOnTool() {
		return myTool.wasMouseMoveOnTool();
	}

}
