/*
 * Speaks text elements that are touched on the page. Speech starts when the handler is built and
 * stops in cleanUp. A mouse press picks the closest text element and passes it to doSelect, which
 * speaks it. A press while something is selected stops speech instead. Stylus presses take the
 * same path without setting selectedObject, and are throttled to one per 300 ms.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.SpeechManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class TTSInputHandler extends SelectInputHandler {


    public TTSInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        SpeechManager.getInstance().startSpeaking();
    }

	public void keyPress(KeyEvent event) {
	}

	public  void mouseDown(MouseEvent evt) {

		int x = evt.getX();
		int y = evt.getY();

        // If there is an object selected, clean up and stop speaking.
        if (selectedObject != null) {
            // A second press while an element is still selected ends speech rather than selecting
            // anew.
            cleanUp();
            return;
        }

        // The popup is shown without returning, so the closest text element below is still
        // selected and spoken.
        if((evt.getModifiers() < 16) || evt.isPopupTrigger()) {
            showDrawPopup(evt);
            }

        // There wasn't an object selected, so lets select one if we touched one.
        selectedObject = getClosestTextElement(outputDevice, x, y);
		doSelect(selectedObject);
	}

    public void mouseDrag(MouseEvent evt) {
	}

    public void mouseUp(MouseEvent evt) {
        // Releasing unpicks the element and clears the selection, so the next press selects afresh
        // instead of stopping speech.
        if (selectedObject != null) {
            deselectObject();
            selectedObject.picked(false);
            selectedObject = null;
            outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            outputDevice.fireUpdateEvent();
        }
    }

    public void cleanUp() {
        super.cleanUp();
        // Speech is stopped after the inherited cleanup runs.
        SpeechManager.getInstance().stopSpeaking();
    }

    protected void doSelect(TuioPageElement tpe) {
		// Unless whole-group speech is on, a group whose picked shape is a TextObject is narrowed
		// to that one text object.
		if (tpe instanceof DrawingGroup &&!SpeechManager.getInstance().isSpeakingAll() &&  ((DrawingGroup)tpe).getPickedShape() instanceof TextObject) {
			tpe = ((DrawingGroup)tpe).getPickedShape();
		}

		if (tpe != null) {
			Rectangle r = new Rectangle(tpe.getBounds());
			// The bounds are grown by tolerance on each side before being drawn.
			r.grow(tolerance, tolerance);
			deselectRect(r);
			if (tpe instanceof TextObject) {
				SpeechManager.getInstance().speak(((TextObject)tpe).getString());
			}
			else  if (tpe instanceof DrawingGroup) {
				// With whole-group speech on, all of the group's text is spoken; otherwise only
				// its selected text.
				if (SpeechManager.getInstance().isSpeakingAll()) {
					SpeechManager.getInstance().speak(((DrawingGroup)tpe).getTextToSpeak());
				}
				else {
					SpeechManager.getInstance().speak(((DrawingGroup)tpe).getSelectedText());
				}
			}
		}

    }

    public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
        if(buttonDown) {
            // Ignore presses within 300 ms of the previous one.
            long thisMouseDown = System.currentTimeMillis();
            // Uses wall-clock time; presses at 1000 and 1250 ms are 250 ms apart, so the second is
            // dropped and lastMouseDown stays 1000.
            if(thisMouseDown-lastMouseDown < 300) {
                return;
            }
            lastMouseDown = thisMouseDown;
	          TuioPageElement tpe = getClosestTextElement(outputDevice, x, y);
            doSelect(tpe);
        }
    }

}
