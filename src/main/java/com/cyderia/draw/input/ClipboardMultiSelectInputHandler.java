/*
 * Lets the user drag a rectangle to select several shapes and copies them to the clipboard, for
 * both mouse and multi-touch stylus input. On a mouse release with nothing held, it gathers the
 * elements inside the selection rectangle and shrinks the rectangle to their combined bounds plus
 * a 5-pixel margin. On a release while a selection is held, it moves the selection, or calls
 * deleteSelectedObjects if the handler or shape is locked. Stylus input keeps one rectangle per
 * stylus id in shared maps, grows it while the button is down, and copies the elements under it on
 * release. Drawing and clipboard work for the stylus is queued on the Swing event thread.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ClipboardMultiSelectInputHandler extends MultiSelectInputHandler {
	public ClipboardMultiSelectInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
	}

	@Override
	public void mouseUp(MouseEvent evt) {
		// With a selection already held, this release ends a drag; without one, it ends the
		// rubber-band sweep.
		if (hasSelected) {
			if (islocked || selectedObject.getIsLocked()) {
				deleteSelectedObjects();
				myHandler.setLastUsedGroup();
				return;
			}
			// Measured from the last accepted point, so each release applies only the movement
			// since then.
			int deltaX = evt.getX() - lastX;
			int deltaY = evt.getY() - lastY;
			Rectangle r = new Rectangle(selectionRect);
			r.translate(deltaX, deltaY);
			// Since && binds tighter than ||, the move is cancelled if the moved rectangle sticks
			// out past its left or top edge by more than its size minus 20, or if its top-left
			// corner comes within 20 pixels of the display's right or bottom edge. For example,
			// with x = -90 and width 100, 90 + 20 = 110 > 100, so the move is cancelled.
			if (r.x < 0 && Math.abs(r.x) + 20 > r.width || r.y < 0
					&& Math.abs(r.y) + 20 > r.height || r.x + 20 > outputDevice.displayDimension.width
					|| r.y + 20 > outputDevice.displayDimension.height) {
				deltaX = 0;
				deltaY = 0;
			} else {
				// The last point advances only when the move is accepted, so a rejected release
				// does not shift the reference point.
				lastX = evt.getX();
				lastY = evt.getY();
			}
			Object[] elements = selectedObjects.toArray();
			TuioPageElement[] pElements = new TuioPageElement[elements.length];
			for (int count = 0; count < selectedObjects.size(); count++) {
				pElements[count] = (TuioPageElement) elements[count];
				pElements[count].move(deltaX, deltaY);
				pElements[count].reverseScale();
			}
			// Each element was already moved by the delta, but pageData receives the total offset
			// from the press origin.
			outputDevice.pageData.move(pElements, lastX - originX, lastY - originY);
			outputDevice.render();
			outputDevice.fireUpdateEvent();
			hasSelected = false;
			outputHandler.setRectangle(null);
		} else {
			// getModifiers values below 16 lack BUTTON1_MASK (16), so only left-button releases
			// that are not popup triggers make a selection.
			if (evt.getModifiers() < 16 || evt.isPopupTrigger()) return;
			selectedObjects.removeAllElements();
			selectedObjects = findSelectedObjects(selectionRect);
			hasSelected = selectedObjects.size() > 0;
			if (hasSelected) {
				Point startPoint = null;
				Point endPoint = null;
				// Builds the union of the element bounds. For example, (10,10,20,20) and
				// (50,40,10,10) give start (10,10) and end (60,50), so the selection becomes
				// (5,5,60,50).
				for (int count = 0; count < selectedObjects.size(); count++) {
					Rectangle elementBounds = ((TuioPageElement) selectedObjects.elementAt(count)).getBounds();
					if (startPoint == null) {
						startPoint = new Point(elementBounds.x, elementBounds.y);
					}
					if (endPoint == null) {
						endPoint = new Point(elementBounds.x + elementBounds.width, elementBounds.y
								+ elementBounds.height);
					}
					startPoint.x = Math.min(startPoint.x, elementBounds.x);
					startPoint.y = Math.min(startPoint.y, elementBounds.y);
					endPoint.x = Math.max(endPoint.x, elementBounds.x + elementBounds.width);
					endPoint.y = Math.max(endPoint.y, elementBounds.y + elementBounds.height);
				}
				// The old rectangle is saved before selectionRect is overwritten.
				previousSelectionRect.setRect(selectionRect);
				selectionRect.setBounds(startPoint.x - 5, startPoint.y - 5, endPoint.x - startPoint.x + 10,
						endPoint.y - startPoint.y + 10);
				
				selectObject();
			}
			else
				deselectObject() ;
		}

		// When unlocked, the selection is copied and the group is marked as last used. When
		// locked, the elements are grouped and handed to the extended selection tool.
		if (!islocked) {
			copyObjectsToClipboard();
			if (hasSelected)
				
				{
					myHandler.setLastUsedGroup();
					
				}

		}
		else
		{
			outputDevice.pageData.group(selectedObjects.toArray(new TuioPageElement[0]));
			// Moves the event point to the centre of the selection before passing it to the
			// extended selection tool.
			evt.translatePoint((int)selectionRect.getCenterX() - evt.getX(), (int)selectionRect.getCenterY()- evt.getY());
			myHandler.selectExtSelectionTool(evt,false);
			((ManipulateInputHandler)DrawDomain.getInstance().getPageRenderer().getPrimaryInputHandler()).selectObject();
		

		}

	}
	
	/**
	 * Does nothing when no selection is held; otherwise it sends the elements together with the
	 * current selection rectangle.
	 */
	public void copyObjectsToClipboard()
	{
		if (hasSelected) {
			Object[] pElements = selectedObjects.toArray();
			ResourceManager.getInstance().getClipboardController().copyShapesToClipboard(pElements,selectionRect);
			

		}

	}
	
	
	
	/**
	 * Each stylus id has its own origin, last point and rectangles in the shared maps; a release
	 * with no rectangle for that stylus does nothing.
	 */
	@Override
	public void upDateFromUPDD(int stylus, final int x, final int y,
			float zvalue, boolean buttonDown) {
		final Integer stylusInt = new Integer(stylus);
		Rectangle r= (Rectangle)selectionMTRects.get(stylusInt);
			
		// The first press creates a zero-size rectangle at the touch point.
		if (r == null && buttonDown) {
			originMTPt.put(stylusInt, new Point(x, y));
			previousMTSelectionRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			selectionMTRects.put(stylusInt, new Rectangle(x, y, 0, 0));
			lastMTPt.put(stylusInt, new Point(x, y));

		} else if (r != null) {
			Point origPnt = (Point) originMTPt.get(stylusInt);
			int beginMTX, beginMTY, endMTX, endMTY;
			endMTX = x;
			endMTY = y;
			// Orders the corners so width and height are never negative. For example, origin
			// (100,100) and point (60,130) give (60,100,40,30).
			beginMTX = (origPnt.x < x ? origPnt.x : x);
			endMTX = (origPnt.x > x ? origPnt.x : x);
			beginMTY = (origPnt.y < y ? origPnt.y : y);
			endMTY = (origPnt.y > y ? origPnt.y : y);

			if (buttonDown) {

				Point lastPnt = (Point) lastMTPt.get(stylusInt);
				// Movement within 8 pixels of the last recorded point on both axes is ignored.
				if ((x >= lastPnt.x - 8 && x <= lastPnt.x + 8)
						&& (y >= lastPnt.y - 8 && y <= lastPnt.y + 8))
					return;
				lastMTPt.put(stylusInt, new Point(x, y));
				// The old rectangle is stored as previous, and r still refers to it, so
				// selectRects gets both the old and the new rectangle.
				previousMTSelectionRects.put(stylusInt, (Rectangle) selectionMTRects.get(stylusInt));
				final Rectangle r2=new Rectangle(beginMTX,beginMTY,endMTX-beginMTX,endMTY-beginMTY);
				selectionMTRects.put(stylusInt,r2);

				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								selectRects(r, r2);
							}
						});

				

			} else {

				System.out.println("buttonUp ClipboardMultiSelectInputHandler");
				final int width = r.width;
				final int height = r.height;
				
				// Removes only the rectangle and origin; lastMTPt and previousMTSelectionRects
				// keep their entries.
				selectionMTRects.remove(stylusInt);
				originMTPt.remove(stylusInt);
				// A tap that never grew the rectangle copies nothing, but the page is still
				// re-rendered below.
				if (!(width == 0 && height == 0)) {

					final Vector<TuioPageElement> vec = findSelectedObjects((Rectangle) r);
					if (!vec.isEmpty()) {
						final Rectangle rec=new Rectangle(r);
						SwingUtilities.invokeLater(
								new Runnable() {
									public void run() {
										Object[] pElements = vec.toArray();
										ResourceManager.getInstance().getClipboardController().copyShapesToClipboard(pElements,rec);
									}

								});
					}


				}
				
				// Queued after any clipboard copy, so it runs after it on the event thread.
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								outputDevice.render();
								outputDevice.fireUpdateEvent();
							}
					
						});

			}
		}
	}



}
