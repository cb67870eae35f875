/*
 * Toggles highlighting on text under a click or stylus tap. Mouse and stylus input both go to
 * doSelect, which acts only on a TextObject or DrawingGroup nearest the point. It toggles the
 * highlight using the tools handler's highlight colour, then re-renders, fires an update and takes
 * focus. Stylus presses fire once per press until the stylus is lifted, and presses within 300 ms
 * of the last accepted one are skipped.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.TextOutputHandler;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class WordSelectInputHandler extends InputHandler {
	
	public WordSelectInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler = new TextOutputHandler();
	}
	
	public void mouseDown(MouseEvent evt) {
		selectedObject = SelectInputHandler.getClosestTuioElement(outputDevice, evt.getX(), evt.getY());

		// The popup appears only when nothing is near the point and the modifiers compare below
		// BUTTON1_MASK or the event is a popup trigger; doSelect still runs, and a null element
		// does nothing.
		if (selectedObject == null &&
				(evt.getModifiers() < MouseEvent.BUTTON1_MASK || evt.isPopupTrigger())) {
			showDrawPopup(evt);
		}
		
		doSelect(selectedObject);
	}
		
	public void cleanUp() {
		if (selectedObject != null) {
			selectedObject.picked(false);
			selectedObject = null;
		}
	}
	
	public void addTuioObject(TuioObject tobj) {
		// Nothing to do here
	}
	
	public void updateTuioObject(TuioObject tobj) {
		// Nothing to do here
	}

	protected void doSelect(TuioPageElement tpe) {
		// A null element fails both instanceof tests, so it becomes null and is skipped below.
		if ((tpe instanceof TextObject) || (tpe instanceof DrawingGroup)) {
			// Check we've selected some text of some sort
		} else {
			tpe = null;
		}
		if (tpe != null) {
			if (tpe instanceof TextObject) {
				((TextObject)tpe).toggleSelect(myHandler.getHighlightColour());
			} else {
				((DrawingGroup)tpe).toggleSelectedText(myHandler.getHighlightColour());
			}
			outputDevice.render();
			outputDevice.fireUpdateEvent();
			outputDevice.requestFocus();
		}
	}
	
	public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
		Integer stylusInt = new Integer(stylus);
		if (buttonDown) {
			if (lastMTPt.containsKey(stylusInt)) {
				return;
			}
			// The point is recorded before the time check, so a press rejected as too soon still
			// blocks this stylus until it is lifted.
			lastMTPt.put(stylusInt, new Point(x,y));
			
			long thisMouseDown = System.currentTimeMillis();
			// lastMouseDown is one value shared by all styli, so a tap by one stylus suppresses
			// taps by others for 300 ms.
			if (thisMouseDown - lastMouseDown < 300L) {
				return;
			} else {
				lastMouseDown = thisMouseDown;
			}
			TuioPageElement tpe = SelectInputHandler.getClosestTuioElement(outputDevice, x, y);
			doSelect(tpe);
		
		} else {
			lastMTPt.remove(stylusInt);
		}
	}
	
	/**
	 * Input from this source carries no pressure, so zero is passed as the z value.
	 */
	public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
		upDateFromUPDD(stylus, x, y, 0, buttonDown);
	}
}
