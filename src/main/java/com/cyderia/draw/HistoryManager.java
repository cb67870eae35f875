/*
 * Records each edit to the elements shown on a page as a Change object so that it can be undone
 * and redone. Each edit method applies the edit itself, either to the element or to the shared
 * display list and the page data's scShapes map keyed by session ID. It then appends a Change to
 * history and calls deleteFuture, which empties undone so that a new edit ends the redo chain.
 * undo moves the last history entry onto undone, rescales it to the current page's scaling factor
 * and calls its undo; redo moves it back the same way. Nested Change classes use this manager's
 * currentDisplayed and myPageData when replayed, and the array forms wrap one Change per element
 * in a MultiChange so that one undo reverts them all.
 */
package com.cyderia.draw;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PageElement;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.NoSuchElementException;
import java.util.Vector;

public class HistoryManager {

	// this class manages the history and undo/redo of changes to the
	// current page
	// changes to a page/components can be added to the history here
	// and changes can be undone and redone, and the thumbnail updated

	public class BackgroundColourChange extends Change {
		/**
		 * Colour put back by undo, while newColour is put back by redo.
		 */
		Color oldColour;

		Color newColour;

		@Override
		public void redo() {
			// Acts on whatever page DrawDomain reports as current when the change is replayed, not
			// on myPageData.
			DrawDomain.getInstance().getCurrentPage()
					.setBackgroundColour(newColour, true);
		}

		@Override
		public void undo() {
			DrawDomain.getInstance().getCurrentPage()
					.setBackgroundColour(oldColour, true);
		}
	}

	/**
	 * Mirror image of BackgroundImageChange: redo clears the background and undo puts the saved
	 * image back.
	 */
	public class BackgroundDeleteChange extends Change {
		PixelImage image;

		@Override
		public void redo() {
			DrawDomain.getInstance().getCurrentPage()
					.clearBackgroundImage(true);
		}

		@Override
		public void undo() {
			try {
				// Any exception from setBackgroundImage is printed and swallowed, and by then the
				// manager's undo has already moved this entry onto undone.
				DrawDomain.getInstance().getCurrentPage()
						.setBackgroundImage(image, true);

			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	public class BackgroundImageChange extends Change {
		PixelImage image;

		@Override
		public void undo() {
			DrawDomain.getInstance().getCurrentPage()
					.clearBackgroundImage(true);
		}

		@Override
		public void redo() {
			try {
				DrawDomain.getInstance().getCurrentPage()
						.setBackgroundImage(image, true);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Base of every undoable step; element is the target shape, and the background changes leave
	 * it null, which is why scale checks for null.
	 */
	public abstract class Change {
		TuioPageElement element;

		public abstract void redo();

		/**
		 * Reapplies a page scaling factor to the element and rebuilds its shape, so stored
		 * geometry follows page resizes; undo, redo and scaleLines call it before replaying.
		 */
		public void scale(double x, double y) {
			if (element != null) {
				element.scale(x, y);
				element.makeShape();
			}
		}

		/**
		 * Does nothing by default; DrawChange is the only class here that overrides it.
		 */
		public void thumbScale(double thumbscaleX, double thumbscaleY) {
		}

		/**
		 * Gives the binary name of the inner class, for example
		 * com.cyderia.draw.HistoryManager$MoveChange.
		 */
		public String toString() {
			return this.getClass().getName();
		}

		public abstract void undo();
	}

	public class CloneChange extends Change {
		boolean cloneflag;

		@Override
		public void redo() {
		}

		@Override
		public void undo() {
		}
	}

	public class ColourChange extends Change {
		Color newColour;

		Color oldColour;

		@Override
		public void redo() {
			element.setColour(newColour);
		}

		@Override
		public void undo() {
			element.setColour(oldColour);
		}
	}

	public class LineWidthChange extends Change {
		float newLineWidth;

		float oldLineWidth;

		@Override
		public void redo() {
			element.setLineWidth(newLineWidth);
		}

		@Override
		public void undo() {
			element.setLineWidth(oldLineWidth);
		}
	}
	
	public class StrokeChange extends Change {
		int newStroke;

		int oldStroke;

		@Override
		public void redo() {
			element.setStrokeStyle(newStroke);
		}

		@Override
		public void undo() {
			element.setStrokeStyle(oldStroke);
		}
	}

	public class ColourFill extends Change {
		Color newFillColour;

		Color oldFillColour;

		boolean filled;

		@Override
		public void redo() {
			// Redo turns filling on before setting the new fill colour.
			element.setFilled(true);
			element.setFillColour(newFillColour);
		}

		@Override
		public void undo() {
			element.setFillColour(oldFillColour);
			// A null old fill colour is read as "had no fill", so undo also switches filling off;
			// a non-null old colour leaves the filled state as it is.
			if (oldFillColour == null) {
				element.setFilled(false);
			}
		}
	}

	public class CompositeChange extends Change {
		float newAlpha;

		float oldAlpha;

		@Override
		public void redo() {
			element.setAlpha(newAlpha);
		}

		@Override
		public void undo() {
			element.setAlpha(oldAlpha);
		}
	}

	public class DeleteChange extends Change {
		/**
		 * Redo deletes the element again, hiding a movie's window rather than freeing it, so a
		 * later undo can show it.
		 */
		@Override
		public void redo() {
			if (element instanceof MoviePlayer) {
				((MoviePlayer) element).hideWindow();
			}
			currentDisplayed.remove(element);
			// The map entry is removed only when it still maps to this element, so an element that
			// has taken over the same session ID, as replace arranges, keeps its entry.
			if (myPageData.scShapes.get(Long.valueOf(element.getSessionID())) == element) {
				myPageData.scShapes.remove(Long.valueOf(element.getSessionID()));
			}
		}

		@Override
		public void undo() {
			currentDisplayed.add(element);
			if (element instanceof MoviePlayer) {
				((MoviePlayer) element).showWindow();
			}
			// Re-registers under the element's own session ID and overwrites whatever is stored
			// under that key.
			myPageData.scShapes.put(element.getSessionID(), element);
		}
	}

	public class DrawChange extends Change {
		@Override
		public void redo() {
			if (element instanceof MoviePlayer) {
				((MoviePlayer) element).showWindow();
			}
			currentDisplayed.add(element);
			// Redo puts the element back at the end of the display list, the top of the z-order,
			// whatever its index was before.
			myPageData.scShapes.put(element.getSessionID(), element);
		}

		@Override
		public void scale(double x, double y) {
			// Overridden without a null check because a DrawChange always carries an element.
			element.scale(x, y);
			element.makeShape();
		}

		@Override
		public void thumbScale(double thumbscaleX, double thumbscaleY) {
			// Rescales the element for the page thumbnail; a DrawChange inside a MultiChange is
			// not reached here, since MultiChange does not forward thumbScale.
			element.scaleToThumb(thumbscaleX, thumbscaleY);
		}

		@Override
		public void undo() {
			if (element instanceof MoviePlayer) {
				((MoviePlayer) element).hideWindow();
			}
			currentDisplayed.remove(element);
			myPageData.scShapes.remove(Long.valueOf(element.getSessionID()));
		}
	}

	public class FontChange extends Change {
		Font newFont;

		Font oldFont;

		boolean newUnderline;

		boolean oldUnderline;

		@Override
		public void redo() {
			((TextObject) element).setFont(newFont);
			((TextObject) element).setUnderLine(newUnderline);
		}

		@Override
		public void undo() {
			((TextObject) element).setFont(oldFont);
			((TextObject) element).setUnderLine(oldUnderline);
		}
	}

	public class GroupChange extends Change {
		/**
		 * The members that were combined, kept so undo can put them back one by one.
		 */
		protected TuioPageElement elements[];

		protected DrawingGroup group;

		public GroupChange(TuioPageElement pElements[], DrawingGroup pGroup) {
			elements = pElements;
			group = pGroup;
			// Setting element to the group makes the inherited scale resize the group as one
			// shape.
			element = group;
		}

		@Override
		public void redo() {
			// Redo takes every member off the display list and out of scShapes before adding the
			// group, so no member is shown twice.
			for (int i = 0; i < elements.length; i++) {
				currentDisplayed.remove(elements[i]);
				myPageData.scShapes.remove(Long.valueOf(elements[i].getSessionID()));
			}
			currentDisplayed.add(group);
			myPageData.scShapes.put(group.getSessionID(), group);

		}

		@Override
		public void undo() {
			currentDisplayed.remove(group);
			myPageData.scShapes.remove(Long.valueOf(group.getSessionID()));
			// Members are appended in array order, so they come back at the top of the z-order
			// rather than at their old indices.
			for (int i = 0; i < elements.length; i++) {
				currentDisplayed.add(elements[i]);
				myPageData.scShapes.put(elements[i].getSessionID(),
						elements[i]);
			}

		}
	}

	public class LockChange extends Change {
		boolean lockflag;

		@Override
		public void redo() {
		}

		@Override
		public void undo() {
		}
	}

	public class MoveChange extends Change {
		/**
		 * Offsets in page units; undo moves by their negation, so deltax 5 and deltay -3 undo as a
		 * move of -5 and 3.
		 */
		int deltax;

		int deltay;

		@Override
		public void redo() {
			element.move(deltax, deltay);
		}

		@Override
		public void undo() {
			element.move(-deltax, -deltay);
		}
	}

	public class MultiChange extends Change {
		/**
		 * Child changes replayed as one step; undo and redo both run them in array order.
		 */
		Change changes[];

		public MultiChange(Change changes[]) {
			this.changes = changes;
		}

		/**
		 * Runs the children first to last; replace relies on this order, as its undo must drop the
		 * replacement before the original is put back.
		 */
		@Override
		public void redo() {
			for (int i = 0; i < changes.length; i++) {
				changes[i].redo();
			}
		}

		@Override
		public void scale(double x, double y) {
			for (int i = 0; i < changes.length; i++) {
				changes[i].scale(x, y);
			}
		}

		@Override
		public void undo() {
			for (int i = 0; i < changes.length; i++) {
				changes[i].undo();
			}
		}

	}

	/**
	 * Records a rotation as the transform and angle that were applied, so undo can apply their
	 * inverse.
	 */
	public class RotateChange extends Change {

		// this is the difference between the shape at the start and at the end
		public float angle;

		public AffineTransform transform;

		@Override
		public void redo() {
			element.setRotationTransform(transform, angle);
		}

		@Override
		public void undo() {
			try {
				// Undo applies the inverse transform and the negated angle, so an angle of 30 is
				// undone as -30; createInverse throws for a transform with zero determinant, and
				// that is printed and the element left as it is.
				element.setRotationTransform(transform.createInverse(), -angle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class ScaleChange extends Change {
		public AffineTransform transform;

		@Override
		public void redo() {
			element.setScaleTransform(transform);
		}

		@Override
		public void undo() {
			try {
				// As with rotation, the inverse undoes the scale; a transform that cannot be
				// inverted is only printed.
				element.setScaleTransform(transform.createInverse());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reverse of GroupChange: redo splits the group into its members and undo regroups them.
	 */
	public class SplitChange extends GroupChange {

		public SplitChange(TuioPageElement pElements[], DrawingGroup pGroup) {
			super(pElements, pGroup);
		}

		@Override
		public void redo() {
			currentDisplayed.remove(group);
			myPageData.scShapes.remove(Long.valueOf(group.getSessionID()));
			// Members are appended after the group is removed, so after a split they sit at the
			// top of the z-order.
			for (int i = 0; i < elements.length; i++) {
				currentDisplayed.add(elements[i]);
				myPageData.scShapes.put(elements[i].getSessionID(),
						elements[i]);
			}
		}

		@Override
		public void undo() {

			// Regrouping removes each member before the group is added back, mirroring
			// GroupChange.redo.
			for (int i = 0; i < elements.length; i++) {
				currentDisplayed.remove(elements[i]);
				myPageData.scShapes.remove(Long.valueOf(elements[i].getSessionID()));
			}
			currentDisplayed.add(group);
			myPageData.scShapes.put(group.getSessionID(), group);
		}
	}

	public class TextChange extends Change {
		String newText;

		String oldText;

		@Override
		public void redo() {
			((TextObject) element).setString(newText);
		}

		@Override
		public void undo() {
			((TextObject) element).setString(oldText);
		}
	}

	public class ZOrderChange extends Change {
		int newIndex;

		int oldIndex;

		@Override
		public void redo() {
			// Removing first shortens the list by one, so newIndex may now be past the end.
			currentDisplayed.remove(element);
			// insertElementAt accepts an index equal to size but not larger, so a larger index is
			// clamped to an append: with 4 elements, removal leaves 3 and newIndex 5 becomes 3.
			if (newIndex > currentDisplayed.size()) {
				currentDisplayed.insertElementAt(element,
						currentDisplayed.size());
			} else {
				currentDisplayed.insertElementAt(element, newIndex);
			}

		}

		@Override
		public void undo() {
			currentDisplayed.remove(element);
			// Undo inserts at oldIndex without clamping, so it needs the list to hold at least
			// oldIndex elements after the removal.
			currentDisplayed.insertElementAt(element, oldIndex);
		}
	}

	/**
	 * Elements in drawing order, where the end of the list is the top of the z-order because
	 * moveToTop appends there; this is the caller's own Vector, so edits made here show up
	 * directly for the caller.
	 */
	public Vector<TuioPageElement> currentDisplayed;

	/**
	 * Holds scShapes, the map from session ID to displayed element, which is kept in step with
	 * currentDisplayed.
	 */
	protected PageData myPageData;

	// lists of items
	public Vector<Change> history;

	/**
	 * Changes that have been undone, newest last; its last element is the next one redo replays.
	 */
	public Vector<Change> undone;

	public HistoryManager(PageData pageData,
			Vector<TuioPageElement> displayed) {
		// Stores the page data whose scShapes map every change below updates.
		myPageData = pageData;
		// Dispose of resources held by the current displayed elements
		if (currentDisplayed != null) {
			for (int i = 0; i < currentDisplayed.size(); i++) {
				TuioPageElement pe = currentDisplayed.elementAt(i);
				if (pe instanceof MoviePlayer) {
					((MoviePlayer) pe).freeResources();
					pe = null;
				}
			}
			currentDisplayed.removeAllElements();
			currentDisplayed = null;
		}
		// Keeps the caller's Vector itself, not a copy.
		currentDisplayed = displayed;
		// reset leaves history and undone as new empty Vectors, which every other method needs to
		// be non-null.
		reset();
	}

	/**
	 * Adds a newly drawn element on top and records a DrawChange so it can be removed by undo.
	 */
	public void add(TuioPageElement element) {
		currentDisplayed.add(element);
		myPageData.scShapes.put(element.getSessionID(), element);
		DrawChange chg = new DrawChange();
		chg.element = element;
		history.add(chg);
		// Called after the append; deleteFuture only clears undone, so the order does not change
		// the result.
		deleteFuture();
	}

	// change the background colour
	public void changeBackgroundColour(Color oldColour, Color newColour) {
		// The colour has already been set by the caller; only the old and new values are recorded
		// here.
		deleteFuture();
		BackgroundColourChange chg = new BackgroundColourChange();
		chg.oldColour = oldColour;
		chg.newColour = newColour;
		history.add(chg);
	}

	public void changeCloneState(TuioPageElement element, boolean isclone) {
		deleteFuture();
		CloneChange clonech = new CloneChange();
		clonech.element = element;
		clonech.cloneflag = isclone;
		// The flag is set on the element at once, and the CloneChange records the state that was
		// set.
		element.setIsClone(isclone);
		history.add(clonech);
	}

	public void changeCloneState(TuioPageElement elements[], boolean isclone) {
		deleteFuture();
		CloneChange chg[] = new CloneChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// record the change of clone state of the element
			chg[count] = new CloneChange();
			chg[count].element = pe;
			chg[count].cloneflag = isclone;
			pe.setIsClone(isclone);

		}
		// add the change to the history
		history.add(new MultiChange(chg));

	}

	// just change the colour of this element as it has been changed by itself
	public void changeColour(TuioPageElement element, Color newColour) {
		deleteFuture();
		ColourChange chg = new ColourChange();
		chg.element = element;
		// The old colour must be read before setColour, or undo would restore the new one.
		chg.oldColour = element.getColour();
		chg.newColour = newColour;
		element.setColour(newColour);
		history.add(chg);
	}

	// change the colour of each element in the array of elements
	public void changeColour(TuioPageElement elements[], Color newColour) {
		deleteFuture();
		ColourChange chg[] = new ColourChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// record the change of colour of the element
			chg[count] = new ColourChange();
			chg[count].element = pe;
			chg[count].oldColour = pe.getColour();
			chg[count].newColour = newColour;
			// colour the element
			pe.setColour(newColour);

		}
		// add the change to the history
		history.add(new MultiChange(chg));

	}

	// just change the transparency of the element as it has been changed by
	// itself
	public void changeComposite(TuioPageElement element, int newAlpha) {
		deleteFuture();
		CompositeChange chg = new CompositeChange();
		chg.element = element;
		// The int alpha is widened to the float fields and setter.
		chg.oldAlpha = element.getAlpha();
		chg.newAlpha = newAlpha;
		element.setAlpha(newAlpha);
		history.add(chg);
	}

	// change the transparency of elements in the array
	public void changeComposite(TuioPageElement elements[], int newAlpha) {
		deleteFuture();
		CompositeChange chg[] = new CompositeChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// if there are any groups, make sure their children change too
			if (pe instanceof DrawingGroup) {
				TuioPageElement[] subelements = ((DrawingGroup) pe).shapes
						.toArray(new TuioPageElement[0]);
				// Members of a group are handled by a recursive call that adds its own MultiChange
				// to history before the one made here, so fully undoing the group's alpha change
				// takes two undos; the recursive deleteFuture has no further effect because undone
				// is already empty.
				changeComposite(subelements, newAlpha);
			}
			chg[count] = new CompositeChange();
			chg[count].element = pe;
			chg[count].oldAlpha = pe.getAlpha();
			chg[count].newAlpha = newAlpha;
			pe.setAlpha(newAlpha);

		}
		history.add(new MultiChange(chg));

	}

	// just change the fill colour of the space this element fills as it has
	// been changed by itself
	public void changeFillColour(TuioPageElement element, Color newFillColour,
			boolean filled) {
		// if the element is unfilled, don't do anything
		if (filled) {
			// Nothing is recorded or changed when filled is false.
			deleteFuture();
			ColourFill fill = new ColourFill();
			fill.element = element;
			fill.filled = filled;
			// Old fill colour is read first, and its null value later tells undo to switch filling
			// off.
			fill.oldFillColour = element.getFillColour();
			fill.newFillColour = newFillColour;
			element.setFillColour(newFillColour);
			element.setFilled(filled);
			history.add(fill);
		}
	}

	// change the fill colour of the space this element fills in the array
	public void changeFillColour(TuioPageElement elements[],
			Color newFillColour, boolean filled) {
		// if the elements are unfilled don't do anything
		if (filled) {
			deleteFuture();
			ColourFill fill[] = new ColourFill[elements.length];
			for (int count = 0; count < elements.length; count++) {
				TuioPageElement pe = elements[count];
				fill[count] = new ColourFill();
				fill[count].element = pe;
				fill[count].oldFillColour = pe.getFillColour();
				fill[count].newFillColour = newFillColour;
				// text objects and sentances also get a fill change of their
				// own recorded in the history
				if (pe instanceof TextObject || pe instanceof Sentance) {
					// For text objects and sentences this also adds a separate ColourFill entry,
					// so one TextObject and one other shape produce two history entries: the
					// TextObject's entry first, then the MultiChange.
					changeFillColour(pe, newFillColour, filled);
					pe.setFillColour(newFillColour);
					pe.setFilled(filled);
				} else {
					pe.setFillColour(newFillColour);
					pe.setFilled(filled);
				}
			}
			history.add(new MultiChange(fill));
		}
	}

	public void changeFont(TextObject element, Font newFont, boolean underline) {
		deleteFuture();
		FontChange chg = new FontChange();
		chg.element = element;
		// Both the old font and underline flag are captured before the setters run, so undo can
		// restore them as a pair.
		chg.oldFont = element.getFont();
		chg.newFont = newFont;
		chg.oldUnderline = element.isUnderline();
		chg.newUnderline = underline;
		element.setFont(newFont);
		element.setUnderLine(underline);
		history.add(chg);
	}

	public void changeLockState(TuioPageElement element, boolean islock) {
		deleteFuture();
		LockChange lockch = new LockChange();
		lockch.element = element;
		lockch.lockflag = islock;
		// The element's lock state is set at once, and the LockChange records the state that was
		// set.
		element.setIsLocked(islock);
		history.add(lockch);
	}

	public void changeLockState(TuioPageElement elements[], boolean islock) {
		deleteFuture();
		LockChange chg[] = new LockChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// record the change of lock state of the element
			chg[count] = new LockChange();
			chg[count].element = pe;
			chg[count].lockflag = islock;
			pe.setIsLocked(islock);

		}
		// add the change to the history
		history.add(new MultiChange(chg));

	}

	/**
	 * The image kept here is the one BackgroundDeleteChange puts back on undo.
	 */
	public void clearBackground(PixelImage im) {
		deleteFuture();
		BackgroundDeleteChange chg = new BackgroundDeleteChange();
		chg.image = im;
		history.add(chg);
	}

	/**
	 * The image kept here is the one BackgroundImageChange restores on redo.
	 */
	public void addBackgroundImage(PixelImage im) {
		deleteFuture();
		BackgroundImageChange chg = new BackgroundImageChange();
		chg.image = im;
		history.add(chg);
	}

	private void deleteFuture() {
		// delete any future actions we may have saved away if we have made a new
		// change, freeing the resources of any movie players among them
		if (undone.size() > 0) {
			// Only entries whose element is a MoviePlayer need work; other undone changes are
			// simply dropped with the list.
			for (int i = 0; i < undone.size(); i++) {
				Change chg = undone.elementAt(i);
				if (chg.element != null) {
					if (chg.element instanceof MoviePlayer) {
						// A movie still on display keeps its resources; only players that exist
						// solely in the discarded redo entries are freed.
						if (!currentDisplayed.contains(chg.element)) {
							((MoviePlayer) chg.element).freeResources();
						}
						chg.element = null;
					}
				}
			}
			undone.removeAllElements();
		}
	}

	/**
	 * The caller must already have set the new string on te, since it is read back as the new
	 * text, while the font comes from the FontManager's current settings.
	 */
	public void edit(TextObject te, String oldText) {
		deleteFuture();
		FontManager fm = ResourceManager.getInstance().getFontManager();
		Font font = new Font(fm.getCurrentFontName(), fm.getFontStyle(), fm
				.getFontSize());
		boolean underline = fm.getUnderline();
		FontChange fchg = new FontChange();
		fchg.element = te;
		fchg.oldFont = te.getFont();
		fchg.newFont = font;
		fchg.oldUnderline = te.isUnderline();
		fchg.newUnderline = underline;
		te.setFont(font);
		te.setUnderLine(underline);
		TextChange tchg = new TextChange();
		tchg.element = te;
		tchg.oldText = oldText;
		tchg.newText = te.getString();
		// Font and text are grouped so one undo restores both.
		Change multi[] = { fchg, tchg };
		history.add(new MultiChange(multi));
	}

	// combine all the elements in the list into one shape
	public void group(TuioPageElement elements[]) {
		deleteFuture();
		// The new group takes the members in array order and is added to the top of the z-order.
		DrawingGroup drawingGroup = new DrawingGroup();
		for (int i = 0; i < elements.length; i++) {
			drawingGroup.addShape(elements[i]);
			currentDisplayed.remove(elements[i]);
			myPageData.scShapes.remove(Long.valueOf(elements[i].getSessionID()));
		}
		GroupChange chg = new GroupChange(elements, drawingGroup);
		currentDisplayed.add(drawingGroup);
		myPageData.scShapes
				.put(drawingGroup.getSessionID(), drawingGroup);
		history.add(chg);

	}

	// checks if there are changes on the history vector that can be undone
	public boolean havePast() {
		// True when undo has at least one entry to revert.
		if (history.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Only records the move; the caller has already moved the element by these deltas.
	 */
	public void moveElement(TuioPageElement element, int deltax, int deltay) {
		deleteFuture();
		MoveChange chg = new MoveChange();
		chg.element = element;
		chg.deltax = deltax;
		chg.deltay = deltay;
		history.add(chg);
	}

	public void moveElements(TuioPageElement elements[], int deltax, int deltay) {
		deleteFuture();
		MoveChange chg[] = new MoveChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			chg[count] = new MoveChange();
			chg[count].element = elements[count];
			chg[count].deltax = deltax;
			chg[count].deltay = deltay;
		}
		MultiChange moves = new MultiChange(chg);
		history.add(moves);
	}

	/**
	 * Lowers the element one place; at index 0 newIndex clamps to 0, so nothing moves but an entry
	 * is still recorded.
	 */
	public void moveDown(TuioPageElement element) {
		deleteFuture();
		ZOrderChange chg = new ZOrderChange();
		chg.element = element;
		chg.oldIndex = currentDisplayed.indexOf(element);
		chg.newIndex = chg.oldIndex - 1;
		if (chg.newIndex < 0)
			chg.newIndex = 0;
		currentDisplayed.remove(element);
		currentDisplayed.insertElementAt(element, chg.newIndex);
		history.add(chg);
	}

	public void moveDown(TuioPageElement elements[]) {
		deleteFuture();
		ZOrderChange chg[] = new ZOrderChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			chg[count] = new ZOrderChange();
			chg[count].element = pe;
			// Indices are read one element at a time, so each one reflects the moves already made
			// for earlier array entries.
			chg[count].oldIndex = currentDisplayed.indexOf(pe);
			chg[count].newIndex = chg[count].oldIndex - 1;
			if (chg[count].newIndex < 0)
				chg[count].newIndex = 0;
			currentDisplayed.remove(pe);
			currentDisplayed.insertElementAt(pe, chg[count].newIndex);

		}
		history.add(new MultiChange(chg));
	}

	public void moveToBottom(TuioPageElement element) {
		deleteFuture();

		ZOrderChange chg = new ZOrderChange();
		chg.element = element;
		chg.oldIndex = currentDisplayed.indexOf(element);
		chg.newIndex = 0;
		currentDisplayed.remove(element);
		currentDisplayed.insertElementAt(element, 0);
		history.add(chg);
	}

	public void moveToBottom(TuioPageElement elements[]) {
		deleteFuture();
		ZOrderChange chg[] = new ZOrderChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			chg[count] = new ZOrderChange();
			chg[count].element = pe;
			chg[count].oldIndex = currentDisplayed.indexOf(pe);
			// Each element goes to index 0 in turn, so the last array entry ends at the bottom.
			chg[count].newIndex = 0;
			currentDisplayed.remove(pe);
			currentDisplayed.insertElementAt(pe, 0);
		}
		history.add(new MultiChange(chg));
	}

	public void moveToTop(TuioPageElement element) {
		deleteFuture();
		ZOrderChange chg = new ZOrderChange();
		chg.element = element;
		chg.oldIndex = currentDisplayed.indexOf(element);
		// Computed before the removal, size - 1 is the index the appended element ends at: with 5
		// elements, index 1 becomes 4.
		chg.newIndex = currentDisplayed.size() - 1;
		currentDisplayed.remove(element);
		currentDisplayed.add(element);
		history.add(chg);
	}

	public void moveToTop(TuioPageElement elements[]) {
		deleteFuture();
		ZOrderChange chg[] = new ZOrderChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			chg[count] = new ZOrderChange();
			chg[count].element = pe;
			chg[count].oldIndex = currentDisplayed.indexOf(pe);
			// With 5 elements, the first entry gets 5 and the second 4; ZOrderChange.redo clamps 5
			// to an append once the element is removed.
			chg[count].newIndex = currentDisplayed.size() - count;
			currentDisplayed.remove(pe);
			currentDisplayed.add(pe);
		}
		history.add(new MultiChange(chg));
	}

	public void moveUp(TuioPageElement element) {
		deleteFuture();
		ZOrderChange chg = new ZOrderChange();
		chg.element = element;
		chg.oldIndex = currentDisplayed.indexOf(element);
		chg.newIndex = chg.oldIndex + 1;
		// The clamp uses the size before removal, so an element already on top is removed and
		// appended again: with 3 elements at index 2, newIndex stays 2 and the insert appends.
		if (chg.newIndex > currentDisplayed.size() - 1)
			chg.newIndex = currentDisplayed.size() - 1;
		currentDisplayed.remove(element);
		currentDisplayed.insertElementAt(element, chg.newIndex);
		history.add(chg);
	}

	public void moveUp(TuioPageElement elements[]) {
		deleteFuture();
		ZOrderChange chg[] = new ZOrderChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			chg[count] = new ZOrderChange();
			chg[count].element = pe;
			chg[count].oldIndex = currentDisplayed.indexOf(pe);
			chg[count].newIndex = chg[count].oldIndex + 1;
			if (chg[count].newIndex > currentDisplayed.size() - 1)
				chg[count].newIndex = currentDisplayed.size() - 1;
			currentDisplayed.remove(pe);
			currentDisplayed.insertElementAt(pe, chg[count].newIndex);
		}
		history.add(new MultiChange(chg));
	}

	public void redo() {
		try {
			// lastElement throws NoSuchElementException when undone is empty; it is caught and
			// printed, and nothing else changes.
			Change chg = undone.lastElement();
			undone.removeElement(chg);
			history.add(chg);
			Point2D.Double scale = DrawDomain.getInstance()
					.getCurrentPage().getScalingFactor();
			// Scaling comes before redo so the element's geometry matches the page's current
			// scaling factor when it is redrawn.
			chg.scale(scale.x, scale.y);
			chg.redo();
		} catch (NoSuchElementException e) {
			System.out.println(e.getMessage());
		}
	}

	public void remove(TuioPageElement element) {
		deleteFuture();
		currentDisplayed.remove(element);
		myPageData.scShapes.remove(Long.valueOf(element.getSessionID()));
		// A movie is only hidden here, not freed, so that undo can show it again; deleteFuture or
		// reset frees it later.
		if (element instanceof MoviePlayer)
			((MoviePlayer) element).hideWindow();
		DeleteChange chg = new DeleteChange();
		chg.element = element;
		history.add(chg);
	}

	public void remove(TuioPageElement elements[]) {
		deleteFuture();
		DeleteChange chg[] = new DeleteChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			currentDisplayed.remove(elements[count]);
			myPageData.scShapes.remove(Long.valueOf(elements[count]
					.getSessionID()));
			if (elements[count] instanceof MoviePlayer) {
				((MoviePlayer) elements[count]).hideWindow();
			}
			chg[count] = new DeleteChange();
			chg[count].element = elements[count];
		}
		history.add(new MultiChange(chg));
	}

	public void replace(TuioPageElement original, TuioPageElement replacement) {
		deleteFuture();
		DeleteChange dchg = new DeleteChange();
		dchg.element = original;
		currentDisplayed.remove(original);
		myPageData.scShapes.remove(Long.valueOf(original.getSessionID()));

		DrawChange chg = new DrawChange();
		chg.element = replacement;
		currentDisplayed.add(replacement);
		// The replacement is stored under the original's key and takes over its session ID, so
		// scShapes keeps the same key for the visible shape.
		myPageData.scShapes.put(original.getSessionID(), replacement);
		replacement.setSessionID(original.getSessionID());
		// DrawChange comes first, so undo drops the replacement and its map entry before
		// DeleteChange puts the original back under the same ID.
		Change multi[] = { chg, dchg };
		history.add(new MultiChange(multi));
	}

	public void reset() {
		// Movie players named in any stored change are freed here, including ones still on
		// display, before both lists are emptied.
		if (history != null) {
			for (int i = 0; i < history.size(); i++) {
				Change chg = history.elementAt(i);
				if (chg.element instanceof MoviePlayer) {
					((MoviePlayer) chg.element).freeResources();
					chg.element = null;
				}
			}
			history.removeAllElements();
		}
		if (undone != null) {
			for (int i = 0; i < undone.size(); i++) {
				Change chg = undone.elementAt(i);
				if (chg.element instanceof MoviePlayer) {
					((MoviePlayer) chg.element).freeResources();
					chg.element = null;
				}
			}
			undone.removeAllElements();
		}
		// Fresh Vectors replace the cleared ones, so any reference to the old lists held elsewhere
		// no longer sees new changes.
		history = new Vector<Change>();
		undone = new Vector<Change>();
	}

	public void rotate(TuioPageElement pe, AffineTransform at, float ang) {
		RotateChange chg = new RotateChange();
		// The rotation is applied at once, and the same transform and angle are stored so that
		// redo applies them again and undo applies their inverse.
		pe.setRotationTransform(at, ang);
		chg.element = pe;
		chg.transform = at;
		chg.angle = ang;
		history.add(chg);
		deleteFuture();
	}

	public void scale(TuioPageElement pe, AffineTransform at) {
		ScaleChange chg = new ScaleChange();
		// The scale is applied at once and stored in the same way as a rotation.
		pe.setScaleTransform(at);
		chg.element = pe;
		chg.transform = at;
		history.add(chg);
		deleteFuture();
	}

	public void scaleLines(double scalex, double scaley, double thumbscaleX,
			double thumbscaleY) {
		// Every stored change, in both history and undone, is rescaled, so any change can still be
		// replayed at the page's new scale.
		for (int j = 0; j < history.size(); j++) {
			Change chg = history.elementAt(j);
			chg.scale(scalex, scaley);
			chg.thumbScale(thumbscaleX, thumbscaleY);
		}

		for (int j = 0; j < undone.size(); j++) {
			Change chg = undone.elementAt(j);
			chg.scale(scalex, scaley);
			chg.thumbScale(thumbscaleX, thumbscaleY);
		}

	}

	public void undo() {
		try {
			// Takes the newest change; an empty history throws NoSuchElementException, which is
			// caught and printed.
			Change chg = history.lastElement();
			history.removeElement(chg);
			// Moving the entry onto undone before calling its undo keeps it redoable.
			undone.add(chg);
			Point2D.Double scale = DrawDomain.getInstance()
					.getCurrentPage().getScalingFactor();
			chg.scale(scale.x, scale.y);
			chg.undo();
		} catch (NoSuchElementException e) {
			System.out.println(e.getMessage());
		}
	}

	public boolean undoneElements() {
		// True when redo has at least one entry to replay.
		if (undone.size() > 0)
			return true;
		else
			return false;
	}

	public void ungroup(DrawingGroup group) {
		deleteFuture();
		currentDisplayed.remove(group);
		myPageData.scShapes.remove(Long.valueOf(group.getSessionID()));
		// Members are copied out of the group's shapes list and appended to the top of the z-order
		// in that order.
		TuioPageElement[] elements = group.shapes
				.toArray(new TuioPageElement[0]);
		for (int i = 0; i < elements.length; i++) {
			currentDisplayed.add(elements[i]);
			myPageData.scShapes.put(elements[i].getSessionID(),
					elements[i]);
		}
		// A SplitChange records the split, so undo puts the group back together.
		SplitChange chg = new SplitChange(elements, group);
		history.add(chg);
	}

	public int getIndex(PageElement element) {
		// Returns the element's z-order position, or -1 when it is not displayed.
		return currentDisplayed.indexOf(element);
	}

	public void changeLineWidth(TuioPageElement element, float newLineWidth) {
		deleteFuture();

		// record the change line width of the element
		LineWidthChange chg = new LineWidthChange();
		chg.element = element;
		// The old width is read before it is overwritten so undo can restore it.
		chg.oldLineWidth = element.getLineWidth();
		chg.newLineWidth = newLineWidth;
		element.setLineWidth(newLineWidth);
		history.add(chg);

	}

	public void changeLineWidth(TuioPageElement elements[], float newLineWidth) {
		deleteFuture();

		LineWidthChange chg[] = new LineWidthChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// record the change line width of the element
			chg[count] = new LineWidthChange();
			chg[count].element = pe;
			chg[count].oldLineWidth = pe.getLineWidth();
			chg[count].newLineWidth = newLineWidth;
			pe.setLineWidth(newLineWidth);

		}
		// add the change to the history
		history.add(new MultiChange(chg));

	}

	public void changeStrokeStyle(TuioPageElement elements[], int newStrokeStyle) {
		deleteFuture();
		StrokeChange chg[] = new StrokeChange[elements.length];
		for (int count = 0; count < elements.length; count++) {
			TuioPageElement pe = elements[count];
			// record the change of stroke style of the element
			chg[count] = new StrokeChange();
			chg[count].element = pe;
			// The old style is taken from each element before the new one is set, so each element
			// gets its own value back on undo.
			chg[count].oldStroke = pe.getStrokeStyle();
			chg[count].newStroke = newStrokeStyle;
			pe.setStrokeStyle(newStrokeStyle);

		}
		// add the change to the history
		history.add(new MultiChange(chg));
	}

	public void changeStrokeStyle(TuioPageElement element, int newStrokeStyle) {
		deleteFuture();
		StrokeChange chg = new StrokeChange();
		chg.element = element;
		chg.oldStroke = element.getStrokeStyle();
		chg.newStroke = newStrokeStyle;
		element.setStrokeStyle(newStrokeStyle);
		history.add(chg);
	}
}
