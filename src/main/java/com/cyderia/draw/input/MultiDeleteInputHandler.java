/*
 * Selection tool that, on top of the selecting and moving it inherits, calls deleteSelectedObjects
 * at the end of mouseUp. A press with nothing selected starts a new selection rectangle, a press
 * inside an existing selection starts a move, and a press outside drops the selection and starts
 * over. On release, a pending move is applied to the selected elements and the page data;
 * otherwise each unlocked, non-eraser element lying wholly inside the rectangle is selected and
 * the rectangle is shrunk to fit them. hasSelected, selectionRect, selectedObjects and the origin
 * and last coordinates are inherited state shared with the superclass.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class MultiDeleteInputHandler extends MultiSelectInputHandler {

	public MultiDeleteInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
	}

	public void mouseDown(MouseEvent evt) {
		if (!hasSelected) {
			// Modifier values below BUTTON1_MASK have no left-button bit, so a right press, whose
			// modifiers are BUTTON3_MASK (4), opens the popup instead of starting a selection.
			if (evt.getModifiers() < InputEvent.BUTTON1_MASK
					|| evt.isPopupTrigger()) {
				showDrawPopup(evt);
				return;
			}
			resetToLocation(evt.getX(), evt.getY());
			lastWhen = evt.getWhen();
			discard = 50;
		} else {
			originX = evt.getX();
			originY = evt.getY();
			// A press outside the selection drops it and runs mouseDown again, which now takes the
			// no-selection branch and starts a new rectangle at the same point.
			if (!selectionRect.contains(originX, originY)) {
				hasSelected = false;
				deselectObject();
				mouseDown(evt);
				return;
			}
			lastX = originX;
			lastY = originY;
		}
	}

	public void mouseUp(MouseEvent evt) {
		if (hasSelected) {

			// A locked selectedObject ends the release with no move and returns before
			// deleteSelectedObjects.
			if (selectedObject != null && selectedObject.getIsLocked()) {
				deselectObject();
				hasSelected = false;
				return;
			}

			int deltaX = evt.getX() - lastX;
			int deltaY = evt.getY() - lastY;
			Rectangle r = new Rectangle(selectionRect);
			r.translate(deltaX, deltaY);
			// The move is cancelled by zeroing the delta when fewer than 20 pixels of the
			// rectangle would stay visible at the left or top, or its corner would come within 20
			// pixels of the right or bottom display edge; for width 100, r.x of -85 gives 105 >
			// 100 and is refused, while -75 gives 95 and is allowed.
			if ((r.x < 0 && Math.abs(r.x) + 20 > r.width)
					|| (r.y < 0 && Math.abs(r.y) + 20 > r.height)
					|| r.x + 20 > outputDevice.displayDimension.width
					|| r.y + 20 > outputDevice.displayDimension.height) {
				deltaX = 0;
				deltaY = 0;
			} else {
				lastX = evt.getX();
				lastY = evt.getY();
			}
			Object elements[] = selectedObjects.toArray();
			TuioPageElement pElements[] = new TuioPageElement[elements.length];

			for (int count = 0; count < selectedObjects.size(); count++) {
				pElements[count] = (TuioPageElement) elements[count];
				pElements[count].move(deltaX, deltaY);
				pElements[count].reverseScale();
			}
			// Elements are moved by this step's delta, while the page data receives the whole
			// offset since the press, lastX - originX.
			outputDevice.pageData.move(pElements, lastX - originX, lastY
					- originY);
			outputDevice.render();
			outputDevice.fireUpdateEvent();
			hasSelected = false;
			outputHandler.setRectangle(null);
		} else {
			// With nothing selected, the release turns the rubber-band rectangle into a selection.
			Enumeration<TuioPageElement>enu = outputDevice.pageData.getLines().elements();
			selectedObjects.removeAllElements();
			while (enu.hasMoreElements()) {
				TuioPageElement element = enu.nextElement();
				if (!(element instanceof EraserLine)) {
					if (element.getIsLocked() == false) {
						if (selectionRect.contains(element.getBounds())) {
							selectedObjects.addElement(element);
						}
					}
				}
			}

			hasSelected = (selectedObjects.size() > 0);
			if (!hasSelected) {
				deselectObject();
			} else {
				Point startPoint = null;
				Point endPoint = null;
				Rectangle elementBounds;
				// Joins the bounds of the chosen elements; the first element seeds both corners.
				for (int count = 0; count < selectedObjects.size(); count++) {
					elementBounds = ((TuioPageElement) (selectedObjects
							.elementAt(count))).getBounds();
					if (startPoint == null) {
						startPoint = new Point(elementBounds.x, elementBounds.y);
					}
					if (endPoint == null) {
						endPoint = new Point(elementBounds.x
								+ elementBounds.width, elementBounds.y
								+ elementBounds.height);
					}
					startPoint.x = (int) Math.min(startPoint.x, elementBounds.x);
					startPoint.y = (int) Math.min(startPoint.y, elementBounds.y);
					endPoint.x = (int) Math.max(endPoint.x, elementBounds.x
							+ elementBounds.width);
					endPoint.y = (int) Math.max(endPoint.y, elementBounds.y
							+ elementBounds.height);
				}
				previousSelectionRect.setRect(selectionRect);
				// Pads the joined bounds by 5 on each side: elements at (10,10,20,20) and
				// (50,40,10,10) give corners (10,10) and (60,50) and the rectangle (5,5,60,50).
				selectionRect.setBounds(startPoint.x - 5, startPoint.y - 5,
						endPoint.x - startPoint.x + 10, endPoint.y
								- startPoint.y + 10);
				selectObject();
			}
		}

		// Reached after either branch, unless a locked element returned early above.
		deleteSelectedObjects();

	}
}
