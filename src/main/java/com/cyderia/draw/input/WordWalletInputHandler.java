/*
 * Turns words into dashed blanks and fills them back in, storing the removed words in the
 * WordWallet singleton. The wallet is shown while this tool is active and hidden in cleanUp.
 * Clicking an undashed word adds it to the wallet and dashes it. Clicking a dashed word replaces
 * it with the wallet's selected word, if one is selected. Words inside a Sentance are handled
 * through that sentence, which is then repositioned. Stylus presses are limited in the same way as
 * the word-select tool: once per press, and not within 300 ms of the last accepted press.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.WordWallet;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.TextOutputHandler;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class WordWalletInputHandler extends InputHandler {
	
	protected WordWallet myWordWallet;
	
	public WordWalletInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler = new TextOutputHandler();
		myWordWallet = WordWallet.getInstance();
		myWordWallet.setVisible(true);
	}

	public void mouseDown(MouseEvent evt) {
		// Button-1 presses that are not popup triggers select; any other press opens the draw
		// popup.
		if (evt.getModifiers() >= MouseEvent.BUTTON1_MASK && !evt.isPopupTrigger()) {
			doSelect(evt.getX(), evt.getY());
		} else {
			showDrawPopup(evt);
		}
	}
	
	protected void doSelect(int x, int y) {
		Sentance currentSentance = null;
		TuioPageElement tpe = SelectInputHandler.getClosestTextElement(outputDevice, x, y);
		// Groups are accepted only if they are made up entirely of text.
		if ((tpe instanceof TextObject) || ((tpe instanceof DrawingGroup) && ((DrawingGroup)tpe).allText())) {
			// Check we've selected some text of some sort
		} else {
			tpe = null;
		}
		if (tpe != null) {
			// Descends through nested groups via each group's picked shape, keeping the last
			// Sentance passed on the way down.
			while (tpe instanceof DrawingGroup) {
				if (tpe instanceof Sentance) {
					currentSentance = (Sentance)tpe;
				}
				tpe = ((DrawingGroup)tpe).getPickedShape();
			}
			if (currentSentance != null) {
				if (!((TextObject)tpe).isDashed()) {
					// Inside a sentence, the sentence dashes its picked word and returns the
					// string that goes into the wallet.
					myWordWallet.addWord(currentSentance.makeWordDashed());
				} else {
					if (myWordWallet.getSelectedWord() != null) {
						currentSentance.undashWord(myWordWallet.getSelectedWord());
					}
				}
			} else if (tpe instanceof TextObject) { // Single word selected
				if (((TextObject)tpe).isDashed()) {
					// With no word selected in the wallet, a dashed word is left as it is.
					if (myWordWallet.getSelectedWord() != null) {
						((TextObject)tpe).setString(myWordWallet.getSelectedWord());
						((TextObject)tpe).setDashed(false);
					}
				} else {
					myWordWallet.addWord(((TextObject)tpe).getUnpunctuatedString());
					((TextObject)tpe).makeAllDashes();
				}
			}
		}
		// The sentence's word positions are recomputed after one of its words changed to or from
		// dashes.
		if (currentSentance != null) { currentSentance.repositionWords(); }
		// Rendering, update and focus happen even when nothing was selected.
		outputDevice.render();
		outputDevice.fireUpdateEvent();
		outputDevice.requestFocus();
	}
		
	public void cleanUp() {
		if (selectedObject != null) {
			selectedObject.picked(false);
			selectedObject = null;
		}
		// Hides the wallet shown by the constructor when this tool is left.
		myWordWallet.setVisible(false);
	}
	
	public void addTuioObject(TuioObject tobj) {
		// Nothing to do here
	}
	
	public void updateTuioObject(TuioObject tobj) {
		// Nothing to do here
	}
	
	public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
		Integer stylusInt = new Integer(stylus);
		if (buttonDown) {
			if (lastMTPt.containsKey(stylusInt)) {
				return;
			}
			lastMTPt.put(stylusInt, new Point(x,y));
			
			long thisMouseDown = System.currentTimeMillis();
			// lastMouseDown is shared by all styli, so any accepted tap blocks every stylus for
			// 300 ms.
			if (thisMouseDown - lastMouseDown < 300L) {
				return;
			} else {
				lastMouseDown = thisMouseDown;
			}
			doSelect(x,y);
		
		} else {
			lastMTPt.remove(stylusInt);
		}
	}
	
	public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
		upDateFromUPDD(stylus, x, y, 0, buttonDown);
	}
}
