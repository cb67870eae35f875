/*
 * Implements the selection tool of a drawing page for mouse, TUIO and multi-touch input. A mouse
 * press picks the nearest shape, or the nearest shape plus the unlocked shapes stacked above it
 * inside its bounds. Drag events repaint the selection straight onto the component. The release
 * then commits the move to the page data, sends the shape to a page chosen in the page sorter, or
 * runs the shape's link, goto-page or hide action. Touch input arrives through upDateFromUPDD and
 * is tracked per stylus id in hashtables: tap to pick, drag to move, drag on empty space to draw a
 * rectangle that groups its contents, and double tap or press-and-hold to start resizing,
 * rotating, z-order changes or the popup. Many paint steps are queued with invokeLater, and
 * cleanUp resets the shared selection state.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.SpeechManager;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.EraserLine;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Selection state for the mouse lives in selectedObject, selectedObjects, selectionRect and
 * previousSelectionRect. Touch state is kept per stylus, keyed by the stylus id boxed as an
 * Integer.
 */
public class SelectInputHandler extends InputHandler {
	public static final int borderIndent = 5;

	/**
	 * A 10-pixel dashed stroke with square caps and dashes of 4 units, used by both
	 * manipulateDeselectObject overloads to draw the grey frame around a selected shape.
	 */
	public static final Stroke rubberBand = new BasicStroke(10.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 0.0f, new float[] {4.0f, 4.0f, 4.0f}, 0.0f);

	/**
	 * The OutputHandler created here is the one clearSelection later resets. By Java precedence
	 * the cursor test reads as (Linux and a 24-pixel best cursor size) or any 32-pixel best size;
	 * in those cases the rotate cursor is loaded from rotate.png with its hot spot at (12,12), and
	 * otherwise the hand cursor stands in.
	 */
	public SelectInputHandler(Page output, ToolsHandler handler) {
		super(output,handler);
		outputHandler= new OutputHandler();
		Toolkit tk=Toolkit.getDefaultToolkit();
		Dimension bestSize=tk.getBestCursorSize(24, 24);
		if (resMan.isLinux() && bestSize.width==24||bestSize.width==32)
			rotcur=ResourceManager.getInstance().getCursor("rotate.png",new Point(12,12),"rotate");
		else
			rotcur=Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}

	/**
	 * A newly seen TUIO object goes through the same path as an update, so binding it to the
	 * nearest page element happens on first sight.
	 */
	@Override
	public void addTuioObject(TuioObject tobj) {
		updateTuioObject(tobj);
	}

	/**
	 * The repaint and the unpicking happen only when a mouse selection exists, but the
	 * selectedObjects vector, the drag image and seven of the per-stylus touch tables are cleared
	 * on every call. This means a mouse cleanUp also drops any touch selections in progress.
	 */
	@Override
	public void cleanUp() {
		if(selectedObject!=null)
		{
			outputDevice.repaint();
			selectedObject.picked(false);
			selectedObject = null;
			previousSelectionRect=null;
			selectionRect = null;
		}
		selectedObjects.clear();
		// Flushing releases the snapshot's resources; createDragImage builds a new one the next
		// time a group is picked.
		if (dragImage != null) {
			dragImage.flush();
			dragImage = null;
		}
		currentMTShapes.clear();
		selectionMTRects.clear();
		previousMTSelectionRects.clear();
		origMTBounds.clear();
		lastMTPt.clear();
		lastTouchTime.clear();
		lastTouchUpTime.clear();
	}

	/** The current set of selected shapes */
	protected Vector<TuioPageElement> selectedObjects=new Vector<TuioPageElement>();

	/**
	 * Utility method that returns the closest element to the given coordinates.
	 * Looks for text only elements, i.e. TextObjects and DrawingGroups full of text
	 *
	 */
	public static TuioPageElement getClosestTextElement(Page outputDevice, int x, int y) {
		// Scans every page line and keeps the best text candidate. A candidate is accepted when
		// its picked flag is set after pickElement and its distance is under 30; the previous
		// candidate is then unpicked, so only the returned element stays picked. For example, with
		// distances 40, 20 and 10, the first is skipped and the third replaces the second. When
		// nothing lies within 30, null is returned.
		TuioPageElement element;
		TuioPageElement lastElement = null;
		long minLineToClickDistance = Long.MAX_VALUE;
		TuioPageElement selectedObject=null;

		Enumeration en =outputDevice.pageData.getLines().elements();
		while (en.hasMoreElements())  {
			element=(TuioPageElement) en.nextElement();
			// Because && binds tighter than ||, this keeps any TextObject, and keeps a
			// DrawingGroup only when allText() is true.
			if(!((element instanceof TextObject)||(element instanceof DrawingGroup)&&((DrawingGroup)element).allText()))
				continue;
			// The best distance so far is passed in, and the returned distance becomes the new
			// bound once the element is accepted.
			long distance = element.pickElement(x,y, minLineToClickDistance);
			if (element.picked() & distance< 30) {
				if (lastElement != null) {
					lastElement.picked(false);
				}
				selectedObject=element;
				lastElement = element;
				minLineToClickDistance = distance;
			}
		}
		return(selectedObject);
	}

	/**
	 * Hit box for the mouse rotate handle; calcResizeDirection(TuioPageElement, Point, int) grows
	 * it by 3 before testing, and a press inside it sets the rotate cursor.
	 */
	protected Rectangle rotationHandle = new Rectangle();
	/**
	 * Positioned by calcResizeDirection(TuioPageElement, Point, int) at the top-right of
	 * selectionRect; manipulateDeselectObject(TuioPageElement) draws the popup icon at its
	 * location.
	 */
	protected Rectangle popupHandle = new Rectangle();
	protected Cursor rotcur;
	protected Image popupImg;
	protected ResourceManager resMan = ResourceManager.getInstance();
	protected Image rotateHandleImage;
	protected String degreeString = ResourceManager.getInstance().getString("degree");
	/**
	 * Formats the rotation label in paintRotatingShape with two decimals, so 45.5 degrees shows as
	 * 45.50.
	 */
	protected NumberFormat formatter = new DecimalFormat("#0.00");

	/**
	 * Minimum gap in milliseconds between drag events that mouseDrag processes. mouseDown resets
	 * it to 50, and each painted step may raise it when painting is slow.
	 */
	protected int discard=60;
	/**
	 * Set once the pointer moves more than 6 pixels from the press point; mouseUp uses it to tell
	 * a drag from a click.
	 */
	public boolean dragging = false;
	/**
	 * Time of the previous accepted press, used by mouseDown to detect a second press within 300
	 * ms.
	 */
	protected long lastMouseDown = 0;
	/**
	 * Running average of stylus pressure per stylus, used while a press-and-hold changes the
	 * z-order.
	 */
	protected Hashtable<Integer,Float> lastZvalue=new Hashtable<Integer, Float>();

	public boolean isMoving = false;
	/**
	 * Event time of the last drag step that was processed; the discard gap is measured from here.
	 */
	protected long lastWhen = 0;
	/**
	 * True while a popup owns the current press. mouseDrag then does nothing, and mouseUp only
	 * drops the selection.
	 */
	protected boolean showingPopup = false;
	/**
	 * Margin in pixels used in three places: the grow applied around a picked shape, the width of
	 * the edge band that starts a touch resize, and the offset added when placing a scaled shape.
	 */
	protected int tolerance=12;
	protected int boardTolerance=16;
	/**
	 * Backspace deletes the selection, VK_COPY copies the single selected shape to the clipboard,
	 * and only VK_A is passed to the superclass; every other key is ignored.
	 */
	@Override
	public void keyPress(KeyEvent event) {
		if (event.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
			if(selectedObject!=null) {
				// Any drag offset not yet committed is written to the page data first, so the
				// element is deleted from the position it was shown at.
				if ((lastX!=originX)|(lastY!=originY))
					outputDevice.pageData.move(selectedObject, (lastX-originX), (lastY-originY));
				deleteElement();
			}
			// This runs even when no single shape is selected; it does nothing when the group
			// vector is empty.
			deleteSelectedObjects();
		}
		else if (event.getKeyCode()==KeyEvent.VK_COPY) {
			if(selectedObject!=null) {
				ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(selectedObject);
			}
		}
		else if (event.getKeyCode() == KeyEvent.VK_A)
			super.keyPress(event);
	}

	/** Selects the closest element together with every unlocked element above it inside its bounds. */
	public void getGroupOfClosestElement(Page outputDevice, int x, int y) {
		// Uses selectionRect as the group boundary. An element joins the group when it is not an
		// eraser line, is unlocked, lies fully inside the picked element's bounds, and has a z
		// index at or above the picked element's. An unlocked picked element normally qualifies
		// itself, since its bounds contain themselves.
		selectedObject=getClosestElement(outputDevice,x,y);
		if(selectedObject!=null) {
			int selectedIndex=outputDevice.pageData.getIndexFromZOrder(selectedObject);
			selectionRect=selectedObject.getBounds();
			Enumeration<TuioPageElement> en=outputDevice.pageData.getLines().elements();
			while (en.hasMoreElements()) {
				TuioPageElement element=en.nextElement();
				if(!(element instanceof EraserLine)&&selectionRect!=null&&selectionRect.contains(element.getBounds())&&!element.getIsLocked()) {
					int newIndex=outputDevice.pageData.getIndexFromZOrder(element);
					if(selectedIndex<=newIndex)
						selectedObjects.addElement(element);
				}
			}
			// A snapshot image is built only for groups of two or more; a single shape is dragged
			// with its own dragMove in paintDragImage.
			if(selectedObjects.size()>1)
				createDragImage();
		}
	}

	/**
	 * Static, so it is shared by every instance. mouseDrag sets it when a clone template is turned
	 * into a real copy, and mouseUp clears it; while it is set, drag steps above 50 pixels are
	 * halved.
	 */
	private static boolean cloned = false;

	@Override
	public void mouseDown(MouseEvent evt) {
		// A second press counts as a double press when the click count exceeds 1 or it comes
		// within 300 ms of the last accepted press. For example, presses at 1000 and 1250 differ
		// by 250, so the ext selection tool is given a fresh single-click press event.
		// lastMouseDown is not updated on that path.
		long thisMouseDown = evt.getWhen();
		if (evt.getClickCount() > 1 || thisMouseDown - lastMouseDown < 300) {
			System.out.println("setting selectExt tool");

			MouseEvent me= new MouseEvent(evt.getComponent(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), evt.getModifiers(), evt.getX(), evt.getY(), 1, false);
			myHandler.selectExtSelectionTool(me,false);
			return;
		}
		lastMouseDown = thisMouseDown;
		// Pressing while the link cursor is shown starts in popup mode; the checks below keep it
		// only in the popup corner of locked or clone shapes.
		if(outputDevice.getCursor().equals(linkcur))
			showingPopup=true;
		if(selectedObject!= null)
			cleanUp();
		originX=lastX=evt.getX();
		originY=lastY=evt.getY();
		lastWhen=evt.getWhen();
		// The drag throttle restarts at 50 ms for each new press, undoing any growth from the
		// previous drag.
		discard=50;
		// The numeric test treats any modifier value at or above BUTTON1_MASK, when not a popup
		// trigger, as a primary press that picks the whole group; other presses pick only the
		// closest element.
		if((evt.getModifiers()>=InputEvent.BUTTON1_MASK)&&!evt.isPopupTrigger())
			getGroupOfClosestElement(outputDevice,lastX,lastY);
		else
			selectedObject=getClosestElement(outputDevice,lastX,lastY);
		if(selectedObject!=null) {
			if(selectedObject instanceof MoviePlayer)
				((MoviePlayer)selectedObject).stopPlaying();
			// Grows the bounds by tolerance on every side; for example, bounds (10,10,100,50)
			// become (-2,-2,124,74). This grown rectangle seeds both selection rectangles below.
			Rectangle r = new Rectangle(selectedObject.getBounds());
			r.grow(tolerance,tolerance);
			if(showingPopup) {
				showingPopup=false; //set to true again if right place
				if(selectedObject!=null&&(selectedObject.getIsLocked()||selectedObject.getIsClone())) {
					// Get selection rect
					if(selectionRect == null) {
						selectionRect = selectedObject.getBounds();
					}

					// Get possible popup rectangle
					Rectangle topright = new Rectangle(r.x-5+r.width-4,r.y-15,25,30);
					Point p = new Point(lastX,lastY);
					topright.grow(15,15);
					if (topright.contains(p)) {

						showingPopup=true;
					}
				}
			}

			if(selectionRect == null)
				selectionRect = new Rectangle();

			// Both rectangles start equal, so the first paintDragImage erases only the area around
			// the shape itself.
			selectionRect.setRect(r);
			if(previousSelectionRect==null)
				previousSelectionRect=new Rectangle();
			previousSelectionRect.setRect(r);
			deselectObject();

			// Text content is spoken as soon as a text object or group is selected, before any
			// drag starts.
			if (selectedObject instanceof TextObject) {
				String forSpeech=((TextObject)selectedObject).getString();
				SpeechManager.getInstance().speak(forSpeech);
			}
			else if(selectedObject instanceof DrawingGroup) 
			{ 
				DrawingGroup dg=(DrawingGroup) selectedObject;
				String forSpeech = dg.getTextToSpeak();
				SpeechManager.getInstance().speak(forSpeech);
			}

			// A primary press outside the popup corner only switches to the move cursor. Every
			// other press opens a menu: a movie player shows its own popup and then re-renders and
			// clears the primary handler, while any other shape gets a ShapePopupMenu.
			if(((evt.getModifiers()>=InputEvent.BUTTON1_MASK)&&!evt.isPopupTrigger())&&(!showingPopup))
				outputDevice.setCursor(movecur);
			else {
				showingPopup=true;
				JPopupMenu popup;
				if(selectedObject instanceof MoviePlayer) {
					JPopupMenu moviepopup=((MoviePlayer)selectedObject).evaluatePopup();
					moviepopup.show(evt.getComponent(),lastX,lastY);
					outputDevice.render();
					outputDevice.fireUpdateEvent();
					outputDevice.getPrimaryInputHandler().cleanUp();
				}
				else {
					popup= new ShapePopupMenu(outputDevice, selectedObject, evt, this.myHandler);
					popup.show(evt.getComponent(),lastX,lastY);
				}
			}
		}
		else if((evt.getModifiers()<InputEvent.BUTTON1_MASK)||evt.isPopupTrigger()||showingPopup) {
			showDrawPopup(evt);
		}
	}

	@Override
	public void mouseDrag(MouseEvent evt) {
		// No movement happens while a popup owns the press, and a locked shape stays in place
		// unless it is a clone template.
		if(showingPopup)
			return;
		if(selectedObject!=null&&selectedObject.getIsLocked()&&!selectedObject.getIsClone()) {
			return;
		}
		// Dragging a clone template adds an unlocked, non-clone copy to the page and drags the
		// copy instead. After that selectedObject is no longer a clone, so only one copy is made
		// per drag.
		if(selectedObject!=null&&selectedObject.getIsClone()) {
			TuioPageElement pe = (TuioPageElement) selectedObject.clone();
			pe.setIsClone(false);
			pe.setIsLocked(false);
			outputDevice.pageData.addCopyPageElement(pe);
			selectedObject = pe;
			selectedObjects.add(pe);
			cloned = true;
		}
		int diffx;
		int diffy;
		// Events arriving within discard ms of the last processed one are dropped. For example,
		// with lastWhen 1000 and discard 50, an event at 1030 is ignored. lastX and lastY are not
		// advanced then, so the skipped motion is folded into the next accepted step.
		if(evt.getWhen()<lastWhen+discard)
			return;
		else
		{
			// If moved by quite a lot, then set dragging = true
			if(Math.abs(originX-evt.getX()) > 6 || Math.abs(originY-evt.getY())>6)
				dragging = true;
			evt = adjustScrolling(evt);

			diffx = evt.getX()-lastX;
			diffy = evt.getY()-lastY;
			// Only positive steps above 50 are halved, repeatedly: 130 becomes 65 and then 32.
			// Negative steps pass unchanged.
			if (cloned){
				while (diffx>50) {
					if (diffx>50)
						diffx=(int)((double)diffx/(double)2);
				}
				while (diffy>50) {
					if (diffy>50)
						diffy=(int)((double)diffy/(double)2);
				}
			}
			// With nothing selected, the drag is treated as a fresh press at the current point.
			if(selectedObject==null) {
				mouseDown(evt);
			}
			if(selectedObject!=null)
			{
				// Tell the object it is being dragged
				if(dragging){
					selectedObject.setIsDragging(true);
				}

				long startTime = System.currentTimeMillis();
				if(selectedObject instanceof MoviePlayer)
					((MoviePlayer)selectedObject).stopPlaying();
				// The step is refused when more than half the selection would leave past the left
				// or top edge, or its midpoint would pass the right or bottom edge. For example,
				// with width 100, r.x = -51 is below -50. When the page sorter shows more than one
				// page, the domain is flagged as carrying an object so a drop on the sorter can
				// move it. Both paths return without advancing lastX.
				if (selectionRect != null) {
					Rectangle r = new Rectangle(selectionRect);
					r.translate(diffx, diffy);
					if ((r.x < 0-(r.width/2))||(r.y < 0-(r.height/2))||((r.x+(r.width/2)) > outputDevice.displayDimension.width)||((r.y+(r.height/2))>outputDevice.displayDimension.height))
					{
						if (domain.getWorkBook().numberOfPages()>1&&domain.getPageSorter().displayingSorter) {
							domain.setMovingObject(true);
							domain.setPastePoint(new Point());
							return;
						}
						domain.setMovingObject(false);
						return;
					}
					domain.setMovingObject(false);
				}
				// paintDragImage erases the union of the two rectangles as they stand before this
				// step. They are then shifted by the step so the next erase also covers the area
				// just drawn.
				paintDragImage(diffx, diffy);
				previousSelectionRect.setRect(selectionRect);
				selectionRect.translate(diffx, diffy);

				// Adapts the throttle to paint time: the doubled paint time is averaged with
				// discard and kept only if larger. For example, with discard 50 and a 40 ms paint,
				// the value is 80, then (80+50)/2 = 65, so discard becomes 65. It never shrinks
				// during a drag.
				long endTime = System.currentTimeMillis();
				int timeTaken = (int)(endTime - startTime)*2;
				timeTaken = (timeTaken + discard) / 2;
				if (timeTaken > discard) discard = timeTaken;
			}
			lastX = evt.getX();
			lastY = evt.getY();
			lastWhen = evt.getWhen();
		}
	}

	@Override
	public void mouseUp(MouseEvent evt)
	{
		// This is the motion between the last processed drag step and the release, which has not
		// been applied yet.
		int diffx = evt.getX()-lastX;
		int diffy = evt.getY()-lastY;
		cloned = false;
		if(selectedObject!=null)
		{
			deselectObject();
			selectedObject.picked(false);
			// A release that ends a popup press only drops the selection and returns, skipping the
			// render below.
			if(showingPopup)
			{
				showingPopup = false;
				selectedObject=null;
				return;
			}
			else if(dragging)
			{
				selectedObject.setIsDragging(false);
				dragging=false;
				// A drop onto another page in the sorter is done as a cut and paste. The shape is
				// copied to the clipboard, deleted (a movie through deleteMovie), and pasted after
				// showing the drop page. The view then shows the page at the current page index
				// minus one, and the sorter is rebuilt.
				if (domain.isMovingObject()&&domain.isMoved()&&!selectedObject.getIsLocked()) {
					if (domain.isMoved())
					{
						// Move the shape to the page it was dropped on in the page sorter
						ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(selectedObject);

						if(selectedObject instanceof MoviePlayer) 
							((MoviePlayer)selectedObject).deleteMovie();
						else
							deleteElement();

						int cpageindex=DrawDomain.getInstance().getCurrentPageIndex();
						int dropIndex=DrawDomain.getInstance().getPageSorter().dropIndex;

						ResourceManager.getInstance().getMainForm().showPageAt(dropIndex);

						ResourceManager.getInstance().getMainForm().paste();

						ResourceManager.getInstance().getMainForm().showPageAt(cpageindex-1);
						DrawDomain.getInstance().getPageSorter().rebuild();

						selectedObject=null;
						domain.setMoved(false);
						domain.setMovingObject(false);
						return;
					}
				}

				// When the released shape would keep 20 pixels or fewer on screen, the leftover
				// step is zeroed and lastX and lastY take the release point. Group members then
				// get no extra shift, while the committed offset still runs from the press point
				// to the release. For example, with width 100 and r.x = -90, 90 + 20 = 110 exceeds
				// 100.
				Rectangle r = new Rectangle(selectionRect);
				r.translate(diffx, diffy);
				if ((r.x < 0)&&(Math.abs(r.x)+20) > r.width||(r.y < 0)&&(Math.abs(r.y)+20) > r.height||((r.x+20) > outputDevice.displayDimension.width)||((r.y+20)>outputDevice.displayDimension.height))
				{
					lastX = evt.getX();
					lastY = evt.getY();
					diffx = 0;
					diffy = 0;
				}
				// Tell the object move has finished
				selectedObject.reverseScale();
				// See if we need to adjust for the clip art window
				double clipartWidth = 0;
				// The docked clipart panel takes space at the right edge; a release over it
				// commits nothing.
				if(domain.getPageSorter().displayingClipart)
				{
					clipartWidth = domain.getPageSorter().getDockingClipart().getBounds().getWidth();
				}
				// The move is written to the page data only when the release lies between x 0 and
				// the page width minus the clipart panel width.
				if(evt.getX() > 0 && evt.getX() < outputDevice.displayDimension.width-clipartWidth) {
					// If dragging a group, then move all the other selected shapes 
					if(selectedObjects!=null && selectedObjects.size() > 1)
					{
						// Each group member first takes the leftover step and reverseScale, then
						// the whole group is recorded as one move from the press point to the last
						// point.
						Object vShapes[] = selectedObjects.toArray();
						TuioPageElement pShapes[] = new TuioPageElement[vShapes.length];
						for (int count = 0; count < selectedObjects.size(); count++) {
							pShapes[count] = (TuioPageElement)vShapes[count];
							pShapes[count].move(diffx, diffy);
							pShapes[count].reverseScale();
						}
						outputDevice.pageData.move(pShapes, (lastX-originX), (lastY-originY));	
					}	
					else
					{
						// If you have simply moved an object within a page, then make the changes permanent
						outputDevice.pageData.move(selectedObject,(lastX-originX),(lastY-originY));
					}
				}
				clearSelection();
			}
			else
			{
				// A release without dragging counts as a click, so the shape's embedded action is
				// tried at the release point.
				Point p = new Point(evt.getX(), evt.getY());
				doEmbeddedAction(p);
			}
			clearSelection();
			outputDevice.render();
		}
	}



	protected void doEmbeddedAction(Point p)
	{
		// The link hotspot is the 25-pixel square at the shape's top-left, grown by 5, so it spans
		// 35 by 35 starting 5 pixels outside the corner. Inside it, a link is run or a goto page
		// is followed; the stored page number is one-based and goToPage receives it minus one. A
		// click elsewhere hides shapes set to hide on click.
		if(selectedObject!=null)
		{
			Rectangle r = selectedObject.getBounds();
			linkHandle.setBounds(new Rectangle(r.x,r.y,25,25));
			linkHandle.grow(5,5);
			if(linkHandle.contains(p)) {
				if(selectedObject.usingLink())
					ResourceManager.getInstance().getMainForm().runLink(selectedObject.getLink());
				else if(selectedObject.usingGotoPage()) {
					DrawDomain.getInstance().goToPage(selectedObject.getGotoPage()-1);
					selectedObject.picked(false);
					DrawDomain.getInstance().getPageSorter().rebuild();
				}
			}
			// Shapes set to hide on click disappear when clicked
			else if (selectedObject.hideOnClick()) {
				selectedObject.disappear();
			}
		}
	}

	protected void clearSelection()
	{
		// cleanUp runs first so the selection is gone before the frame is cleared and the page is
		// rendered; listeners are notified last.
		cleanUp();
		outputHandler.setRectangle(null);

		outputDevice.render();
		outputDevice.fireUpdateEvent();
	}

	/**
	 * Draws every selected element once into an ARGB image the size of selectionRect. The graphics
	 * are translated by minus the rectangle's origin, so a shape at selectionRect's top-left lands
	 * at (0,0). BufferedImage needs a positive width and height, so selectionRect must not be
	 * empty here.
	 */
	protected void createDragImage() {
		if(dragImage!=null) {
			dragImage.flush();
			dragImage=null;
		}
		dragImage = new BufferedImage(selectionRect.width, selectionRect.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)dragImage.getGraphics();
		AffineTransform at = AffineTransform.getTranslateInstance(-selectionRect.x, -selectionRect.y);
		g2d.transform(at);
		for (int count = 0; count < selectedObjects.size(); count++) {
			TuioPageElement element = (TuioPageElement)selectedObjects.elementAt(count);
			element.drawPartial(g2d, true, null, null);
		}
		g2d.dispose();
	}

	/**
	 * If any member is locked, the method returns at once, deleting nothing and leaving the
	 * selection as it was. Otherwise all members are deleted in one page-data call and the
	 * selection is cleared.
	 */
	public void deleteSelectedObjects()
	{
		if(!selectedObjects.isEmpty())
		{
			TuioPageElement element;
			Object vShapes[] = selectedObjects.toArray();
			TuioPageElement pShapes[] = new TuioPageElement[vShapes.length];
			for (int count = 0; count < vShapes.length; count++)
			{
				element = (TuioPageElement)vShapes[count];
				if(element.getIsLocked())
					return;
				pShapes[count] = element;
			}
			outputDevice.pageData.deleteElements(pShapes);
			clearSelection();
		}
	}

	/**
	 * Both rectangles are created lazily so this can run before mouseDown has set them. The area
	 * covering the old and new positions is restored first, and drawing is clipped to the exposed
	 * area while the screen blind is shown.
	 */
	protected void paintDragImage(int diffx, int diffy)
	{
		if(previousSelectionRect==null)
			previousSelectionRect=new Rectangle();

		if (selectionRect == null)
		{
			selectionRect = new Rectangle();
			selectionRect = selectedObject.getBounds();
		}
		removeArea(selectionRect.union(previousSelectionRect));
		Graphics2D g2d= (Graphics2D)outputDevice.getGraphics();
		if (DrawDomain.getInstance().isShowingScreenBlind()) {
			g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
		}

		// With a snapshot, the members are only moved in the model and the single image is drawn
		// at selectionRect. Without one, each member repaints itself through dragMove using both
		// page images.
		if (dragImage != null) {
			for (int count = 0; count < selectedObjects.size(); count++) {
				TuioPageElement element = (TuioPageElement)selectedObjects.elementAt(count);
				element.move(diffx, diffy);
			}
			g2d.drawImage(dragImage, selectionRect.x, selectionRect.y, null);
		} else {
			for (int counter = 0; counter < selectedObjects.size(); counter++) {
				TuioPageElement element = (TuioPageElement)selectedObjects.elementAt(counter);
				element.dragMove(diffx, diffy,g2d,outputDevice.onScreenImage,outputDevice.offScreenImage);
			}
		}
		g2d.dispose();
	}


	/**
	 * Erases the old touch rubber band by growing it 2 pixels and repainting that area at once;
	 * this grows the rectangle object passed in. The new band is then drawn dashed in XOR mode
	 * against white.
	 */
	protected void selectUPDDRects(Rectangle prev,Rectangle sel) {
		if(prev!=null&&sel!=null) {
			prev.grow(2, 2);
			outputDevice.paintImmediately(prev);
			Graphics2D g2=(Graphics2D) outputDevice.getGraphics();
			g2.setColor(Color.lightGray);
			g2.setXORMode(Color.white);
			g2.setStroke(DASHED);
			g2.draw(sel);
			g2.dispose();
		}
	}


	/**
	 * Reused hit rectangle for the link hotspot in doEmbeddedAction, reset on every call.
	 */
	protected Rectangle linkHandle = new Rectangle();
	/**
	 * Snapshot of a multi-shape selection for fast dragging; null whenever the selection is a
	 * single shape.
	 */
	protected BufferedImage dragImage = null;

	@Override
	public void updateTuioObject(TuioObject tobj) {
		// The object's screen position is scaled by the page display size. Then the element
		// already bound to this TUIO session is looked up in the page's session map.
		int x=tobj.getScreenX(outputDevice.displayDimension.width);
		int y=tobj.getScreenY(outputDevice.displayDimension.height);
		TuioPageElement tpe=outputDevice.pageData.scShapes.get(tobj.getSessionID());
		if (tpe==null) {
			// An unbound object takes the nearest TUIO element, but only if that element's session
			// id is negative. The element is then re-keyed under the object's session id in the
			// current page's map.
			tpe = getClosestTuioElement(outputDevice, x, y);

			if (tpe!=null&&tpe.getSessionID()<0)
			{
				if (DrawDomain.getInstance().getCurrentPage().scShapes.containsKey(tpe.getSessionID()))
				{
					DrawDomain.getInstance().getCurrentPage().scShapes.remove(Long.valueOf(tpe.getSessionID()));
				}
				tpe.setSessionID(tobj.getSessionID());
				DrawDomain.getInstance().getCurrentPage().scShapes.put(tobj.getSessionID(), tpe);
			}
		}
		// After update, the element is moved so its top-left follows the object. For example, old
		// bounds at (100,200) and the object at (130,210) give a move of (30,10). An element whose
		// previous x or y was 0 is updated but not moved or repainted.
		if(tpe!=null) {
			int tpoldx=tpe.getBounds().x;
			int tpoldy=tpe.getBounds().y;
			tpe.update(tobj);
			if ((tpoldx==0)||(tpoldy==0))
				return;
			if (DrawDomain.getInstance().isShowingScreenBlind())
				removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
			else
				removeShapeArea(tpe.getBounds());
			int difx=x-tpoldx;
			int dify=y-tpoldy;

			tpe.move(difx,dify);

			quickRepaint(tpe);
		}
	} 

	/**
	 * Input from this source is ignored by the select tool.
	 */
	@Override
	public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {

	}


	@Override
	public void upDateFromUPDD(int stylus, int x, int y, float z, boolean buttonDown) {
		// The stylus id keys every per-stylus table below. A stylus already in manipulation mode
		// goes to manipulateUpdate, a stylus drawing a rectangle is handled next, and the rest
		// pick, drag or release a single shape.
		Integer stylusInt=new Integer(stylus);
		if(isManipulating.contains(stylusInt)) {
			manipulateUpdate(stylusInt, x, y, z, buttonDown);
			return;
		}

		if(isDrawingRect.get(stylusInt)!=null) {
			Point origPnt=originMTPt.get(stylusInt);
			int beginMTX;
			int beginMTY;
			int endMTX=x;
			int endMTY=y;
			// The rectangle is normalised so it works in any drag direction. For example, origin
			// (200,150) and touch (120,180) give (120,150,80,30).
			beginMTX=origPnt.x<x?origPnt.x:x;
			endMTX=origPnt.x>x?origPnt.x:x;
			beginMTY=origPnt.y<y?origPnt.y:y;
			endMTY=origPnt.y>y?origPnt.y:y;

			if(buttonDown) {
				Point lastPnt=lastMTPt.get(stylusInt);
				// Touch jitter within 8 pixels of the last recorded point is ignored, so the band
				// is redrawn only on real movement.
				if(x>=lastPnt.x-8&&x<=lastPnt.x+8&&y>=lastPnt.y-8&&y<=lastPnt.y+8)
				{
					return;
				}
				lastMTPt.put(stylusInt, new Point(x,y));
				previousMTSelectionRects.put(stylusInt,selectionMTRects.get(stylusInt));
				final Rectangle r2=new Rectangle(beginMTX,beginMTY,endMTX-beginMTX,endMTY-beginMTY);
				selectionMTRects.put(stylusInt,r2);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectUPDDRects(previousMTSelectionRects.get(stylusInt),r2);
					}
				});
			}
			else {
				// On release the rectangle state for the stylus is dropped. A zero-size rectangle,
				// from a tap on empty space, ends here without grouping.
				Rectangle r=selectionMTRects.get(stylusInt);
				int width=r.width;
				int height=r.height;
				selectionMTRects.remove(stylusInt);
				originMTPt.remove(stylusInt);
				isDrawingRect.remove(stylusInt);
				if(width==0&&height==0)
					return;

				// Group everything inside the drawn rectangle and start manipulating the group
				Vector<TuioPageElement> vec=findSelectedObjects(r);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(!vec.isEmpty()) {
							outputDevice.pageData.group(vec.toArray(new TuioPageElement[0]));
							outputDevice.render();
							TuioPageElement tue=getClosestElement(outputDevice, (int)r.getCenterX(), (int)r.getCenterY());
							if(tue!=null) {
								tue.picked(true);	
								currentMTShapes.put(stylusInt, tue);
								Rectangle r=tue.getBounds();
								origMTBounds.put(stylusInt, new Rectangle(r));
								r.grow(10, 10);
								selectionMTRects.put(stylusInt, new Rectangle(r));
								previousMTSelectionRects.put(stylusInt, r);
								final Rectangle sur=new Rectangle(r);
								SwingUtilities.invokeLater(new Runnable() {

									public void run() {
										deselectRect(sur);
									}
								});
								lastMTPt.put(stylusInt, new Point((int)r.getCenterX(),(int)r.getCenterY()));
								originMTPt.put(stylusInt, new Point((int)r.getCenterX(),(int)r.getCenterY()));
								currentMTShapes.put(stylusInt, tue);
								selectionMTRects.put(stylusInt, r);
								isManipulating.add(stylusInt);
								lastTouchUpTime.remove(stylusInt);
								manipulateDeselectObject(tue, r);
								tue.picked(true);
								tue.stopManipulating();
							}
						}
						else
							outputDevice.render();
					}
				});
			}
			isDrawingRect.remove(stylusInt);
			return;
		}
		TuioPageElement tpe=currentMTShapes.get(stylusInt);

		// A first touch on empty space starts a rubber band with zero-size rectangles. A first
		// touch on a shape binds it to the stylus, with its frame and original bounds grown by 10.
		if(tpe==null&&buttonDown) {
			tpe=getClosestElement(outputDevice, x, y);
			if(tpe==null) {
				originMTPt.put(stylusInt, new Point(x,y));
				previousMTSelectionRects.put(stylusInt, new Rectangle(x,y,0,0));
				selectionMTRects.put(stylusInt, new Rectangle(x,y,0,0));
				lastMTPt.put(stylusInt, new Point(x,y));
				isDrawingRect.put(stylusInt, new Boolean(true));
				return;
			}
			currentMTShapes.put(stylusInt, tpe);
			Rectangle r=tpe.getBounds();
			r.grow(10, 10);
			selectionMTRects.put(stylusInt, new Rectangle(r));
			previousMTSelectionRects.put(stylusInt, r);
			origMTBounds.put(stylusInt, new Rectangle(r));
			final Rectangle sur=new Rectangle(r);
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					deselectRect(sur);
				}
			});

			System.out.println("setting lastMTPt "+x+" "+y);
			lastMTPt.put(stylusInt, new Point(x,y));
			originMTPt.put(stylusInt, new Point(x,y));
			// A movie stops playing when touched, and text is spoken as in mouseDown. The touch
			// time recorded below feeds both press-and-hold and click detection.
			if(tpe instanceof MoviePlayer)
				((MoviePlayer)tpe).stopPlaying();
			else if (tpe instanceof TextObject) {
				String forSpeech=((TextObject)tpe).getString();
				SpeechManager.getInstance().speak(forSpeech);
			}
			else if(tpe instanceof DrawingGroup) { 
				DrawingGroup dg = (DrawingGroup)tpe;
				String forSpeech = dg.getTextToSpeak();
				SpeechManager.getInstance().speak(forSpeech);
			}
			tpe.picked(true);
			lastTouchTime.put(stylusInt, new Long(System.currentTimeMillis()));
			return;
		}
		if(tpe!=null) {
			if(buttonDown) {
				// As with the mouse, dragging a clone template adds an unlocked copy and rebinds
				// the stylus to that copy.
				if(tpe.getIsClone()) {
					TuioPageElement pe = (TuioPageElement) tpe.clone();
					pe.setIsClone(false);
					pe.setIsLocked(false);
					outputDevice.pageData.addCopyPageElement(pe);
					currentMTShapes.put(new Integer(stylus),pe);
					tpe=pe;
				}
				Point lastMT=lastMTPt.get(stylusInt);
				if (lastMT==null) {
					System.out.println("setting lastMTPt 0 0");
					lastMT=new Point();
				}
				// A touch held within 8 pixels counts as holding still. Once held more than 500 ms
				// in 3D mode, before any displacement, it becomes a press-and-hold that changes
				// z-order by pressure. For example, a touch at 0 ms still in place at 600 ms
				// qualifies.
				if(x>=lastMT.x-8&&x<=lastMT.x+8&&y>=lastMT.y-8&&y<=lastMT.y+8)
				{
					long thisTouch=System.currentTimeMillis();

					Long lastTouch=lastTouchTime.get(stylusInt);
					if(lastTouch==null)
						lastTouchTime.put(stylusInt, new Long(thisTouch));
					else if(!tpe.isDisplacing()&&thisTouch-lastTouch>500&&myHandler.getIs3D()) {
						isManipulating.add(stylusInt);
						lastTouchTime.remove(stylusInt);
						lastMTPt.remove(stylusInt);
						System.out.println("converting to press & hold");
						tpe.picked(true);
						tpe.changeZorderByPressure(true);
						return;
					}
					return;
				}
				tpe.picked(true);
				int deltaX=x-lastMT.x;
				int deltaY=y-lastMT.y;
				Rectangle rs=selectionMTRects.get(stylusInt);
				// The same edge rule as mouseDrag refuses steps that push more than half the frame
				// off screen, and the last point is not advanced in that case.
				if (rs != null) {
					Rectangle r = new Rectangle(rs);
					r.translate(deltaX, deltaY);
					if ((r.x < 0-(r.width/2))||(r.y < 0-(r.height/2))||((r.x+(r.width/2)) > outputDevice.displayDimension.width)||((r.y+(r.height/2))>outputDevice.displayDimension.height)) {

						if (domain.getWorkBook().numberOfPages()>1&&domain.getPageSorter().displayingSorter) {
							domain.setMovingObject(true);
							domain.setPastePoint(new Point());
							return;
						}
						domain.setMovingObject(false);
						return;
					}
					domain.setMovingObject(false);
				}

				// Once displacing is set, a later pause no longer turns into press-and-hold.
				tpe.setDisplacing(true);
				final TuioPageElement tp=tpe;

				// The repaint is queued: the union of the current and previous frames, grown by
				// 10, is restored, then the shape draws itself moved by the step. The frame tables
				// are updated right after queuing.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						Rectangle r=selectionMTRects.get(stylusInt);
						Rectangle pr=previousMTSelectionRects.get(stylusInt);
						if(r==null||pr==null)
							return;
						Rectangle rct=r.union(pr);
						rct.grow(10, 10);

						removeArea(rct);
						Graphics2D g2d=(Graphics2D)outputDevice.getGraphics();
						if(g2d==null)
							return;
						if (DrawDomain.getInstance().isShowingScreenBlind()) {
							g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
						}
						tp.dragMove(deltaX, deltaY, g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
						g2d.dispose();
					}
				});
				previousMTSelectionRects.put(stylusInt, rs);
				rs.translate(deltaX, deltaY);
				selectionMTRects.put(stylusInt, rs);
				lastMTPt.put(stylusInt, new Point(x,y));
				System.out.println("setting lastMTPt "+x+" "+y);
			} 
			else {
				// Release: a touch shorter than 400 ms is a click. A link runs only inside the
				// 35-pixel top-left box, while a goto page is followed on any quick tap, and
				// hide-on-click applies only when there is no goto page.
				long lastDown=lastTouchTime.get(stylusInt).longValue();
				lastTouchTime.remove(stylusInt);
				tpe.setDisplacing(false);
				long thisTouchUp=System.currentTimeMillis();
				boolean isClick=false;
				if(thisTouchUp-lastDown<400) {
					isClick=true;
					Rectangle r=tpe.getBounds();
					Rectangle link=new Rectangle(r.x,r.y,25,25);
					link.grow(5, 5);
					if(link.contains(new Point(x,y))) {
						if(tpe.usingLink())
							ResourceManager.getInstance().getMainForm().runLink(tpe.getLink());
					}

					if(tpe.usingGotoPage()) {
						DrawDomain.getInstance().goToPage(tpe.getGotoPage()-1);
						tpe.picked(false);
						DrawDomain.getInstance().getPageSorter().rebuild();
					}
					else if (tpe.hideOnClick()) {
						tpe.disappear();
					}
					tpe.setDisplacing(false);
				}
				// A second quick tap switches to manipulation mode
				Long lastTouchUp=lastTouchUpTime.get(stylusInt);
				// A touch-up within 400 ms of the previous one on this stylus is a double tap. It
				// enters manipulation mode and draws the handles, keeping the shape bound. For
				// example, touch-ups at 1000 and 1300 differ by 300.
				if(lastTouchUp!=null&&thisTouchUp-lastTouchUp<400) {
					isManipulating.add(stylusInt);
					lastTouchUpTime.remove(stylusInt);
					manipulateDeselectObject(tpe, selectionMTRects.get(stylusInt));
					tpe.picked(true);
					tpe.stopManipulating();

					return;
				}

				// Otherwise the touch-up time is stored for the next double-tap test. A drag is
				// committed from the touch origin to the last point, and the stylus's shape and
				// frames are released.
				lastTouchUpTime.put(stylusInt, new Long(thisTouchUp));
				tpe.picked(false);
				tpe.setIsDragging(false);
				tpe.stopManipulating();
				tpe.reverseScale();
				Point origPt=originMTPt.get(stylusInt);
				Point lastPt=lastMTPt.get(stylusInt);
				if(!isClick)
					outputDevice.pageData.move(tpe, lastPt.x-origPt.x, lastPt.y-origPt.y);
				currentMTShapes.remove(stylusInt);
				selectionMTRects.remove(stylusInt);
				previousMTSelectionRects.remove(stylusInt);
				origMTBounds.remove(stylusInt);	
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						outputDevice.render();
						outputDevice.fireUpdateEvent();
					}
				});
			}
		}
	}

	/**
	 * Queues drawing of the touch frame. It draws a 22-pixel rotate icon 8 pixels right of the
	 * frame at mid-height, blue 12-pixel handles at three corners, and the popup icon near the
	 * top-right corner. Locked shapes get the frame only, and movies and graphs get no rotate
	 * icon. These positions match the hit boxes tested in manipulateUpdate.
	 */
	protected void manipulateDeselectObject(TuioPageElement tpe,final Rectangle r) {
		if(r!=null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Graphics2D g2=(Graphics2D) outputDevice.getGraphics();
					g2.setColor(Color.GRAY);
					g2.setStroke(rubberBand);
					g2.draw(r);
					if(tpe!=null&&!tpe.getIsLocked()) {
						if(!(tpe instanceof MoviePlayer)&&!(tpe instanceof GraphShape)) {
							if(rotateHandleImage==null)
								rotateHandleImage=resMan.getBufferedImage("rotate-icon.png");
							Rectangle rotRect=new Rectangle(r.x+r.width+8,(r.y+r.height/2)-12,22,22);
							g2.drawImage(rotateHandleImage,rotRect.x, rotRect.y,rotRect.width,rotRect.height,null);
						}
						g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));
						g2.setColor(Color.blue);
						g2.fill3DRect(r.x-6, r.y-6,12,12,true);
						g2.fill3DRect(r.x-6,r.y+r.height-6,12,12,true);
						g2.fill3DRect(r.x+r.width-6, r.y+r.height-6, 12, 12, true);

						if(popupImg==null)
							popupImg=resMan.getBufferedImage("popup.png");
						g2.drawImage(popupImg, r.x-15+r.width, r.y-15, null);
					}
					g2.dispose();
				}
			});
		}
	}

	protected void manipulateUpdate(Integer stylusInt, int x, int y, float zValue, boolean buttonDown) {
		if(buttonDown) {

			System.out.println("button DOWN manipulate");
			// Only a stylus bound to a picked shape can manipulate; a shape that is no longer
			// picked removes the stylus from manipulation mode.
			TuioPageElement tpe=currentMTShapes.get(stylusInt);
			if(tpe==null) {
				System.out.println("oops - null tpe");
				return;
			}
			if(!tpe.picked()) {
				System.out.println("tpe not picked - what are we doing here?");
				isManipulating.remove(stylusInt);
				return;
			}
			if (tpe.isManipulating()) {
				// While changing z-order, pressure is sampled every 200 ms or more and averaged
				// with the previous average. For example, 0.5 and 0.9 give 0.7, which is above
				// 0.6, so the shape moves down and the frame flashes red; a lower average moves it
				// up with green.
				if(tpe.isChangingZorder()) {
					long thisTouch=System.currentTimeMillis();

					Long lastTouch=lastTouchTime.get(stylusInt);
					if(lastTouch==null) {
						lastTouchTime.put(stylusInt, new Long(thisTouch));
						lastZvalue.put(stylusInt, new Float(zValue));
						return;
					}

					if(thisTouch-lastTouch>200) {
						lastTouchTime.put(stylusInt, new Long(thisTouch));
						float zVal=lastZvalue.get(stylusInt).floatValue();
						zVal=(zVal+zValue)/2;
						lastZvalue.put(stylusInt,zVal);
						// Higher pressure moves the shape down the z-order, lower moves it up
						boolean down=true;
						if(zVal>0.6)
							down=true;
						else
							down=false;
						final boolean moveDown=down;
						final TuioPageElement tp=tpe;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Rectangle r=selectionMTRects.get(stylusInt);
								if(moveDown==true) {
									outputDevice.pageData.moveDown(tp);	
									Graphics2D g2=(Graphics2D) outputDevice.getGraphics();
									g2.setClip(r);
									outputDevice.paintComponent(g2);
									g2.dispose();
									deselectRect(r,Color.red);
								}
								else {
									outputDevice.pageData.moveUp(tp);
									Graphics2D g2=(Graphics2D) outputDevice.getGraphics();
									g2.setClip(r);
									outputDevice.paintComponent(g2);
									g2.dispose();
									deselectRect(r,Color.green);
								}
							}
						});
					}
					return;
				}	

				Point lastMT=lastMTPt.get(stylusInt);
				if (lastMT==null) {
					lastMT=new Point();
				}

				// Manipulation ignores movement within 5 pixels of the last point.
				if(x >= lastMT.x-5 &&x <= lastMT.x+5&&y >= lastMT.y-5&&y <=lastMT.y+5)
					return;
				if(tpe.isDisplacing()) {
					if(tpe.getIsClone()) {
						TuioPageElement pe = (TuioPageElement) tpe.clone();
						pe.setIsClone(false);
						pe.setIsLocked(false);
						outputDevice.pageData.addCopyPageElement(pe);
						currentMTShapes.put(stylusInt,pe);
						tpe=pe;
					}
					int deltaX=x-lastMT.x;
					int deltaY=y-lastMT.y;
					Rectangle rs=selectionMTRects.get(stylusInt);

					// Unlike the plain drag path, a refused step here never hands the shape to the
					// page sorter.
					if (rs != null) {
						Rectangle r = new Rectangle(rs);
						r.translate(deltaX, deltaY);
						if ((r.x < 0-(r.width/2))||(r.y < 0-(r.height/2))||((r.x+(r.width/2)) > outputDevice.displayDimension.width)||((r.y+(r.height/2))>outputDevice.displayDimension.height)) {
							return;
						}
					}
					final TuioPageElement tp=tpe;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							removeArea(selectionMTRects.get(stylusInt).union(previousMTSelectionRects.get(stylusInt)));
							Graphics2D g2d=(Graphics2D)outputDevice.getGraphics();
							if(g2d==null)
								return;
							if (DrawDomain.getInstance().isShowingScreenBlind()) {
								g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
							}
							tp.dragMove(deltaX, deltaY, g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
							g2d.dispose();
						}
					});
					previousMTSelectionRects.put(stylusInt, rs);

					rs.translate(deltaX, deltaY);
					selectionMTRects.put(stylusInt, rs);
					lastMTPt.put(stylusInt, new Point(x,y));
					return;
				}
				// manipulateResize returns the scale of the frame as it was before this step is
				// applied to it, so the preview trails the frame by one step.
				if(tpe.isResizing()) {
					Point last=lastMTPt.get(stylusInt);
					int diffx=x - last.x;
					int diffy=y- last.y;
					Point2D.Double scale=manipulateResize(stylusInt,diffx,diffy,tpe.getResize());
					paintSizingShape(stylusInt,tpe,scale.x,scale.y);
					lastMTPt.put(stylusInt,new Point(x,y));
					previousMTSelectionRects.put(stylusInt, selectionMTRects.get(stylusInt));
				}
				else if(tpe.isRotating()) {
					Rectangle rs=selectionMTRects.get(stylusInt);
					previousMTSelectionRects.put(stylusInt, rs);
					manipulateRotate(stylusInt, x, y);
					selectionMTRects.put(stylusInt, rs);
					lastMTPt.put(stylusInt,new Point(x,y));
				}
			}
			// not yet manipulating: decide what the touch on the selection frame starts
			else {
				// The first touch after entering manipulation decides the action from where it
				// lands on the frame, which is created lazily from the bounds grown by 10.
				Rectangle r=selectionMTRects.get(stylusInt);
				if(r==null) {
					r=tpe.getBounds();
					r.grow(10, 10);
					selectionMTRects.put(stylusInt, r);
					previousMTSelectionRects.put(stylusInt, new Rectangle(r));
					origMTBounds.put(stylusInt, new Rectangle(r));
				}
				Point p=new Point(x,y);
				originMTPt.put(stylusInt, p);
				lastMTPt.put(stylusInt, new Point(x,y));
				int resize=calcResizeDirection(r, p);
				// Side handles (1, 3, 5, 7) would break the shape of circles, squares, polygons
				// and movies, so for those a side touch moves the shape instead.
				if((resize==1||resize==3||resize==7||resize==5)&&(tpe instanceof PerfectCircleShape
						||tpe instanceof RectangleShape&&((RectangleShape)tpe).isSquare()
						||tpe instanceof PerfectCircleShape||tpe instanceof PolygonShape
						||tpe instanceof MoviePlayer)) {
					resize=0;
					tpe.setDisplacing(true);
				}
				tpe.setResize(resize);
				double centreX=r.getCenterX();
				double centreY=r.getCenterY();
				// The rotate hit box matches the drawn icon, 22 by 22 just right of the frame,
				// grown by 5 to 32 by 32. Movies and graphs do not rotate, but the touch is still
				// consumed.
				Rectangle rotationRect=new Rectangle((int)centreX+r.width/2+8,(int)centreY-12,22,22);
				Rectangle nearEnough=new Rectangle(rotationRect);
				nearEnough.grow(5, 5);
				if(nearEnough.contains(p)) {
					if(!(tpe instanceof MoviePlayer)&&!(tpe instanceof GraphShape)) {
						tpe.setRotating(true);
						dispMTAngle.put(stylusInt, new Double(0.0));
						lastMTangle.put(stylusInt, new Double(0.0));
						rotateMTAngle.put(stylusInt, new Double(0.0));
						atMTRot.put(stylusInt, new AffineTransform());
					}
					return;
				}
				// The popup box is 25 by 30 at the top-right corner, grown by 5. Hitting it ends
				// manipulation for this stylus, and the menu is shown on the event thread.
				Rectangle topright=new Rectangle(r.x-15+r.width,r.y-15,25,30);
				Rectangle popupRect=new Rectangle(topright);
				popupRect.grow(5, 5);
				if(popupRect.contains(p)) {
					tpe.picked(false);
					tpe.stopManipulating();
					isManipulating.remove(stylusInt);
					lastTouchUpTime.remove(stylusInt);
					currentMTShapes.remove(stylusInt);
					selectionMTRects.remove(stylusInt);
					previousMTSelectionRects.remove(stylusInt);
					origMTBounds.remove(stylusInt);
					final TuioPageElement ftpe=tpe;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if(ftpe instanceof MoviePlayer) {
								JPopupMenu moviepopup=((MoviePlayer)ftpe).evaluatePopup();
								moviepopup.show(outputDevice,p.x,p.y);
								outputDevice.render();
								outputDevice.fireUpdateEvent();
								outputDevice.getPrimaryInputHandler().cleanUp();
							}
							else {
								ShapePopupMenu popup=new ShapePopupMenu(outputDevice, ftpe, myHandler);
								popup.show(outputDevice,p.x,p.y);
							}
						}
					});
					return;
				}
				// The link box is the same 35-pixel top-left area used for clicks. Hitting it also
				// ends manipulation before running the link or goto page.
				Rectangle linkRect=new Rectangle(r.x,r.y,25,25);
				linkRect.grow(5, 5);
				if(linkRect.contains(p)) {
					tpe.picked(false);
					tpe.stopManipulating();
					isManipulating.remove(stylusInt);
					lastTouchUpTime.remove(stylusInt);
					currentMTShapes.remove(stylusInt);
					selectionMTRects.remove(stylusInt);
					previousMTSelectionRects.remove(stylusInt);
					origMTBounds.remove(stylusInt);
					if(tpe.usingLink())
						ResourceManager.getInstance().getMainForm().runLink(tpe.getLink());
					else if(tpe.usingGotoPage()) {
						DrawDomain.getInstance().goToPage(tpe.getGotoPage()-1);
						tpe.picked(false);
						DrawDomain.getInstance().getPageSorter().rebuild();
					}
					return;
				}
				// Within 12 pixels of the frame, the interior moves the shape and the edge band
				// resizes it, unless it is locked. For example, with frame (100,100,200,100),
				// touch (150,105) is inside the top band and resizes with code 1. Touches farther
				// out are ignored.
				nearEnough=new Rectangle(r);
				nearEnough.grow(12, 12);
				if(nearEnough.contains(p)) {
					if(!(p.x<r.getMinX()+tolerance)&&!(p.x>r.getMaxX()-tolerance)
							&&!(p.y<r.getMinY()+tolerance)&&!(p.y>r.getMaxY()-tolerance)) {
						tpe.setDisplacing(true);
					}
					else if(tpe!=null&&!tpe.getIsLocked()) {
						tpe.setResizing(true);
						tpe.setResize(resize);
						return;
					}
				}
				else {
					System.out.println("out of bounds!!!");
				}
			}
		}
		//button up
		else {
			System.out.println("button UP manipulate");
			TuioPageElement tpe=currentMTShapes.get(stylusInt);
			// On release the active manipulation is committed to the page data, and then the
			// stylus state and picked flag are cleared.
			if(tpe.isManipulating()) {
				if(tpe.isDisplacing()) {
					tpe.reverseScale();
					Point origPt=originMTPt.get(stylusInt);
					Point lastPt=lastMTPt.get(stylusInt);
					// A group with more than one member is moved by moving its member shapes,
					// using the offset from the touch origin to the last point.
					if((tpe instanceof DrawingGroup)&&((DrawingGroup)tpe).getSize()>1) {
						Object vShapes[] = ((DrawingGroup)tpe).shapes.toArray();
						TuioPageElement pShapes[] = new TuioPageElement[vShapes.length];
						for (int count = 0; count < vShapes.length; count++)
							pShapes[count] = (TuioPageElement)vShapes[count];
						outputDevice.pageData.move(pShapes,(lastPt.x-origPt.x), (lastPt.y-origPt.y));	
					}
					else
						outputDevice.pageData.move(tpe,(lastPt.x-origPt.x), (lastPt.y-origPt.y));	
				}
				else if(tpe.isResizing()) {
					System.out.println("manip touchup - was resizing");

					Rectangle origBounds=origMTBounds.get(stylusInt);
					Rectangle selRect=selectionMTRects.get(stylusInt);

					double origw=origBounds.getWidth();
					double origh=origBounds.getHeight();
					// The final size is the selection frame, as in the preview.
					double finalw=selRect.getWidth();
					double finalh=selRect.getHeight();
					int resize=tpe.getResize();
					// Corner handles 4, 6 and 8 keep the original aspect ratio by shrinking the
					// longer side. For example, original 200 by 100 (ratio 2) and frame 240 by 150
					// (ratio 1.6) set the height to 120, giving scale 1.2 by 1.2.
					if (resize == 4||resize == 6||resize == 8) {
						double r = origw/origh;
						if((finalw/finalh) < (origw/origh))
							finalh = finalw/r;
						else if((finalw/finalh) > (origw/origh))
							finalw = r*finalh;
					}

					double xscale=finalw/origw;
					double yscale=finalh/origh;

					AffineTransform scat=AffineTransform.getScaleInstance(xscale, yscale);
					Shape sh = scat.createTransformedShape(tpe.getShape());
					Rectangle shr=sh.getBounds();

					// The scaled shape is shifted so its top-left lands at the stored bounds'
					// top-left plus tolerance. manipulateResize keeps that top-left in step with
					// the frame, so the shape follows the dragged corner.
					double difx=origBounds.getMinX()-shr.getBounds().getMinX()+tolerance;
					double dify=origBounds.getMinY()-shr.getBounds().getMinY()+tolerance;
					AffineTransform mvat=AffineTransform.getTranslateInstance(difx,dify);
					mvat.scale(xscale, yscale);	
					outputDevice.pageData.scale(tpe, mvat);
				}
				else if(tpe.isRotating()) {
					// The rotation is committed with the transform and the total angle in radians
					// built up by manipulateRotate.
					outputDevice.pageData.rotate(tpe,atMTRot.get(stylusInt),(float)rotateMTAngle.get(stylusInt).doubleValue());
				}
				else if(tpe.isChangingZorder()) {
					currentMTShapes.remove(stylusInt);
					selectionMTRects.remove(stylusInt);
					lastTouchTime.remove(stylusInt);
				}
				this.isManipulating.remove(stylusInt);
				lastMTPt.remove(stylusInt);
				currentMTShapes.remove(stylusInt);

				tpe.picked(false);
				tpe.stopManipulating();
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						outputDevice.render();
						outputDevice.fireUpdateEvent();
					}
				});
			}

		}

	}

	/**
	 * Queues a preview of the shape scaled as it would be committed. The erased area is the union
	 * of both frames, grown so a diagonal fits; for example, 300 by 400 has a diagonal of 500 and
	 * grows by 200 and 100. Exceptions from drawAll are printed, not rethrown.
	 */
	protected void paintSizingShape(Integer stylusInt,TuioPageElement tpe,double xscale,double yscale) {
		final double fxscale=xscale;
		final double fyscale=yscale;
		final TuioPageElement ftpe=tpe;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Rectangle selRect=selectionMTRects.get(stylusInt);
				Rectangle prevRect=previousMTSelectionRects.get(stylusInt);
				Rectangle tempRect=new Rectangle(selRect.union(prevRect));
				int diag=(int)Math.sqrt((tempRect.width*tempRect.width)+(tempRect.height*tempRect.height));
				tempRect.grow(Math.abs(diag-tempRect.width),Math.abs(diag-tempRect.height));
				if (DrawDomain.getInstance().isShowingScreenBlind()) {
					removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
				} else
					removeShapeArea(tempRect);

				AffineTransform scat=AffineTransform.getScaleInstance(fxscale, fyscale);
				Shape sh = scat.createTransformedShape(ftpe.getShape());
				Rectangle shr=sh.getBounds();
				Rectangle origBounds=origMTBounds.get(stylusInt);
				double difx=origBounds.getMinX()-shr.getBounds().getMinX()+tolerance;
				double dify=origBounds.getMinY()-shr.getBounds().getMinY()+tolerance;
				AffineTransform mvat=AffineTransform.getTranslateInstance(difx,dify);
				mvat.scale(fxscale, fyscale);
				Graphics2D g2d=(Graphics2D)outputDevice.getGraphics();
				if (DrawDomain.getInstance().isShowingScreenBlind()) {
					g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
				}
				// The transform is restored before dispose, so the scale applies only to this one
				// draw.
				AffineTransform def=g2d.getTransform();
				g2d.transform(mvat);
				try {
					ftpe.drawAll(g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
				}
				catch(Exception e) {
					System.out.println(e.getMessage());
				}
				g2d.setTransform(def);
				g2d.dispose();
			}
		});
	}

	/**
	 * Computes the scale of the current frame against the original size, then applies this step to
	 * the frame edge chosen by the handle code: 1 top, 2 top-right, 3 right, 4 bottom-right, 5
	 * bottom, 6 bottom-left, 7 left, 8 top-left. For example, code 8 with a step (-10,-5) moves
	 * the frame 10 left and 5 up and grows it by the same amounts.
	 */
	protected Point2D.Double  manipulateResize(Integer stylusInt, int x, int y, int resize) {
		Rectangle origBounds=origMTBounds.get(stylusInt);
		Rectangle selRect=selectionMTRects.get(stylusInt);
		if(origBounds!=null&&selRect!=null) {
			// Moving the stored original bounds to the frame's top-left keeps the anchor that
			// paintSizingShape and the release commit use for the scaled shape.
			origBounds.setLocation((int)selRect.getX(),(int)selRect.getY());
			double origw=origBounds.getWidth();
			double origh=origBounds.getHeight();
			double finalw=selRect.getWidth();
			double finalh=selRect.getHeight();
			if (resize == 4 || resize == 6||resize == 8) {
				double r = origw/origh;
				if((finalw/finalh) < r)
					finalh = finalw/r;
				else if((finalw/finalh) > r)
					finalw = r*finalh;
			}

			double xscale=finalw/origw;
			double yscale=finalh/origh;

			switch(resize) {
				case (1) :
					selRect.height -= y;
					selRect.y+=y;
					x=0;
					break;
				case (2) :
					selRect.height -= y;
					selRect.width += x;
					selRect.y += y;	
					break;
				case (3) :
					selRect.width += x;
					y=0;
					break;
				case (4) :
					selRect.height += y;
					selRect.width += x;
					break;
				case (5) :
					selRect.height += y;
					x=0;
					break;
				case (6) : // Bottom Left
					selRect.height += y;
					selRect.width -= x;
					selRect.x += x;
					break;
				case (7) :
					selRect.width -= x;
					selRect.x += x;
					y=0;
					break;
				case (8) :
					selRect.height -= y;
					selRect.width -= x;	
					selRect.x += x;
					selRect.y += y;
					break;
			}
			selectionMTRects.put(stylusInt, selRect);
			return new Point2D.Double(xscale,yscale);
		}
		// If the frame or original bounds are missing, both are rebuilt from the shape bounds
		// grown by 10, and scale 1 is returned.
		Rectangle r=currentMTShapes.get(stylusInt).getBounds();
		r.grow(10, 10);
		selectionMTRects.put(stylusInt, new Rectangle(r));
		previousMTSelectionRects.put(stylusInt, r);
		origMTBounds.put(stylusInt, new Rectangle(r));
		return new Point2D.Double(1,1);
	}

	protected void manipulateRotate(Integer stylusInt, int x, int y) {
		// The angle is measured around the centre of the original frame. atan of dy/dx only covers
		// about -90 to +90 degrees; for example, a touch at (+100,+100) from the centre gives
		// 0.785 rad, or 45 degrees. A touch exactly at the centre gives 0/0, which is NaN.
		Rectangle origBounds=origMTBounds.get(stylusInt);
		double centreX = origBounds.getCenterX();
		double centreY = origBounds.getCenterY();
		double xSh = x-centreX;
		double ySh = y-centreY;
		double angle = Math.atan(ySh/xSh);
		double rotateAngle=rotateMTAngle.get(stylusInt).doubleValue();
		double lastangle=lastMTangle.get(stylusInt).doubleValue();
		// Past about ±1.5 rad the raw angle folds back, so the change since the last touch is
		// added instead. A jump larger than 1 rad means the touch crossed the vertical, and it is
		// replaced by the difference of magnitudes.
		if (rotateAngle>1.5) {
			double a=lastangle - angle; 
			if (a>1 || a<-1) 
				a=Math.abs(lastangle)-Math.abs(angle);
			rotateAngle-= a;
		}
		else if (rotateAngle < -1.5) {
			double a=angle - lastangle;
			if (a>1 || a<-1)
				a = Math.abs(angle)-Math.abs(lastangle);
			rotateAngle+=a;
		}
		else rotateAngle=angle;
		// The degrees shown are reduced by whole turns once they pass ±360, while the transform
		// keeps the full angle.
		double dispAngle = Math.toDegrees(rotateAngle);
		if (dispAngle>360.0)
			while (dispAngle>=360.0)
				dispAngle-=360.0;
		else if (dispAngle<-360.0)
			while (dispAngle<=-360.0)
				dispAngle+=360.0;
		dispMTAngle.put(stylusInt,new Double(dispAngle));
		lastMTangle.put(stylusInt,new Double(angle));
		atMTRot.put(stylusInt,AffineTransform.getRotateInstance(rotateAngle, centreX, centreY)); 
		paintRotatingShape(stylusInt);
	}

	/**
	 * Frame of the shape when manipulation began, grown by 10; manipulateResize moves its top-left
	 * along with the frame.
	 */
	protected Hashtable<Integer,Rectangle> origMTBounds=new Hashtable<Integer, Rectangle>();
	/**
	 * Total rotation in radians for the current rotate gesture, reset to 0 when rotation starts.
	 */
	protected Hashtable<Integer, Double> rotateMTAngle=new Hashtable<Integer, Double>();
	/**
	 * Raw atan angle of the previous touch, used to detect folding in manipulateRotate.
	 */
	protected Hashtable<Integer, Double> lastMTangle=new Hashtable<Integer, Double>();
	/**
	 * Rotation in degrees shown by paintRotatingShape.
	 */
	protected Hashtable<Integer, Double> dispMTAngle=new Hashtable<Integer, Double>();

	/**
	 * Rotation about the original centre, drawn as a preview and committed on release.
	 */
	protected Hashtable<Integer, AffineTransform> atMTRot=new Hashtable<Integer, AffineTransform>();
	/**
	 * Present for a stylus while it is drawing a selection rectangle on empty space.
	 */
	protected Hashtable<Integer, Boolean> isDrawingRect=new Hashtable<Integer, Boolean>();

	/**
	 * The area to restore is the union of both frames grown so that a rotated shape, up to its
	 * diagonal, fits. The label shows the absolute angle with two decimals in XOR mode at that
	 * area's top-left, before the clip is set, and then the shape is drawn under the rotation.
	 */
	protected void paintRotatingShape(Integer stylusInt) {
		Rectangle tempRect = new Rectangle(selectionMTRects.get(stylusInt).union(previousMTSelectionRects.get(stylusInt)));
		int diag=(int)Math.sqrt((tempRect.width*tempRect.width)+(tempRect.height*tempRect.height));
		tempRect.grow(Math.abs(diag-tempRect.width),Math.abs(diag-tempRect.height));
		final Rectangle r=new Rectangle(tempRect);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (DrawDomain.getInstance().isShowingScreenBlind()) {
					removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
				} else
					removeShapeArea(r);

				Graphics2D g2d = (Graphics2D)outputDevice.getGraphics();
				String degree = formatter.format(Math.abs(dispMTAngle.get(stylusInt).doubleValue()))+ " " + ResourceManager.getInstance().getString("degree");
				g2d.setXORMode(Color.white);
				g2d.setFont(new Font("Arial", Font.PLAIN, 20));
				g2d.drawString(degree, r.x, r.y);
				if (DrawDomain.getInstance().isShowingScreenBlind()) {
					g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
				}

				AffineTransform def=g2d.getTransform();
				AffineTransform atRot=atMTRot.get(stylusInt);
				g2d.transform(atRot);
				TuioPageElement tpe=currentMTShapes.get(stylusInt);
				tpe.drawAll(g2d, outputDevice.onScreenImage,outputDevice.offScreenImage);
				g2d.setTransform(def);
				g2d.dispose();
			}
		});
	}

	/**
	 * Handle codes for touch: corners are tested before sides, so a corner band wins where bands
	 * overlap. Each band spans 12 pixels either side of an edge. For example, with frame
	 * (100,100,200,100), point (295,195) gives 4. A point inside a corner's outer test but beyond
	 * its band returns 0 without checking the sides.
	 */
	private int calcResizeDirection(Rectangle r, Point p) {
		int tolerance = 12;
		int resize = 0;

		if(p.x < r.getMinX()+tolerance && p.y < r.getMinY()+tolerance) {
			if(p.x > r.getMinX()-tolerance && p.y > r.getMinY()-tolerance)
				resize = 8;
		}

		else if(p.x > r.getMaxX()-tolerance && p.y > r.getMaxY()-tolerance) {
			if(p.x < r.getMaxX()+tolerance && p.y < r.getMaxY()+tolerance)
				resize = 4;
		}

		else if(p.x > r.getMaxX()-tolerance && p.y < r.getMinY()+tolerance) {
			if(p.x < r.getMaxX()+tolerance && p.y > r.getMinY()-tolerance)
				resize = 2;
		}

		else if(p.x < r.getMinX()+tolerance && p.y > r.getMaxY()-tolerance) {
			if(p.x > r.getMinX()-tolerance && p.y < r.getMaxY()+tolerance)
				resize = 6;
		}
		else if(p.x < r.getMinX()+tolerance){
			if(p.x > r.getMinX()-tolerance)
				resize = 7;
		}
		else if(p.x > r.getMaxX()-tolerance){
			if(p.x < r.getMaxX()+tolerance)
				resize = 3;
		}

		else if(p.y < r.getMinY()+tolerance){
			if(p.y > r.getMinY()-tolerance)
				resize = 1;
		}
		else if(p.y > r.getMaxY()-tolerance) {
			if(p.y < r.getMaxY()+tolerance)
				resize = 5;
		}

		return resize;
	}

	// paints the grey selection frame and the handles around the selected object
	protected void manipulateDeselectObject(TuioPageElement tpe) {
		// Draws from selectionRect and selectedObject. The 20-pixel rotate icon sits 10 pixels
		// right of the frame with its top at mid-height, and the popup icon is placed at
		// popupHandle, which calcResizeDirection positions.
		if(selectionRect!=null) {
			int x = (int)selectionRect.getCenterX();
			int y = (int)selectionRect.getCenterY();
			Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
			g2.setColor(Color.GRAY);
			g2.setStroke(rubberBand);
			g2.draw(selectionRect);
			if(selectedObject!=null&&!selectedObject.getIsLocked()) {
				if(!(selectedObject instanceof MoviePlayer)&&!(selectedObject instanceof GraphShape)) {
					if(rotateHandleImage==null)
						rotateHandleImage=resMan.getBufferedImage("rotate-icon.png");
					g2.drawImage(rotateHandleImage,x+selectionRect.width/2 +10, y, 20, 20, null);
				}
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));

				g2.setColor(Color.blue);
				g2.fill3DRect(selectionRect.x-6, selectionRect.y-6, 12, 12, true);
				g2.fill3DRect(selectionRect.x-6, selectionRect.y+selectionRect.height-6, 12, 12, true);
				g2.fill3DRect(selectionRect.x+selectionRect.width-6, selectionRect.y+selectionRect.height-6, 12, 12, true);
				if(popupImg==null)
					popupImg=resMan.getBufferedImage("popup.png");
				g2.drawImage(popupImg, popupHandle.x, popupHandle.y, null);
			}
			g2.dispose();
		}
	}

	/**
	 * Mouse version of the handle test with a caller-given tolerance. It also sets the cursor to
	 * match, and returns 0 for locked shapes and for the rotate and popup handles. Side bands use
	 * selectedObject's type: circles, squares and polygons get no side resize, and a movie player
	 * switches to moving.
	 */
	private int calcResizeDirection(TuioPageElement tpe, Point p, int pTolerance) {
		int resize = 0;
		Rectangle r = new Rectangle(rotationHandle);
		r.grow(3,3);
		if(tpe.getIsLocked())
			return 0;
		if(r.contains(p)) {
			tpe.setResizing(false);
			if((!(tpe instanceof MoviePlayer))&&(!(tpe instanceof GraphShape)))
				outputDevice.setCursor(rotcur);
			return 0;
		}
		// The popup handle is placed here at the selection's top-right, 25 by 30, before the hit
		// test. This position is what manipulateDeselectObject later draws the icon at.
		Rectangle topright = new Rectangle(selectionRect.x-15+selectionRect.width,selectionRect.y-15,25,30);
		popupHandle.setBounds(topright);
		r = new Rectangle(popupHandle);
		r.grow(3,3);
		if(r.contains(p)) {
			outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return 0;
		}

		// previousSelectionRect is synced so the next repaint starts from the current frame.
		previousSelectionRect.setBounds(selectionRect);
		if(p.x < selectionRect.getMinX()+pTolerance && p.y < selectionRect.getMinY()+pTolerance) {
			if(p.x > selectionRect.getMinX()-pTolerance && p.y > selectionRect.getMinY()-pTolerance) {
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				resize = 8;
			}
		}
		else if(p.x > selectionRect.getMaxX()-pTolerance && p.y > selectionRect.getMaxY()-pTolerance) {
			if(p.x < selectionRect.getMaxX()+pTolerance && p.y < selectionRect.getMaxY()+pTolerance) {
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				resize = 4;
			}
		}
		else if(p.x > selectionRect.getMaxX()-pTolerance && p.y < selectionRect.getMinY()+pTolerance) {
			if(p.x < selectionRect.getMaxX()+pTolerance && p.y > selectionRect.getMinY()-pTolerance) {
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				resize = 2;
			}
		}
		else if(p.x < selectionRect.getMinX()+pTolerance && p.y > selectionRect.getMaxY()-pTolerance) {
			if(p.x > selectionRect.getMinX()-pTolerance && p.y < selectionRect.getMaxY()+pTolerance) {
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				resize = 6;
			}
		}
		else if(p.x < selectionRect.getMinX()+pTolerance){
			if(p.x > selectionRect.getMinX()-pTolerance) {
				if(!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()) &&
						!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof PolygonShape) &&
						!(selectedObject instanceof MoviePlayer)) {
					outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
					resize = 7;
				}
				else if(selectedObject instanceof MoviePlayer) {
					outputDevice.setCursor(movecur);
					tpe.setDisplacing(true);
				}
			}
		}
		else if(p.x > selectionRect.getMaxX()-pTolerance){
			if(p.x < selectionRect.getMaxX()+pTolerance) {
				if(!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()) &&
						!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof PolygonShape) &&
						!(selectedObject instanceof MoviePlayer)) {
					outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					resize = 3;
				}
				else if(selectedObject instanceof MoviePlayer) {
					outputDevice.setCursor(movecur);
					tpe.setDisplacing(true);
				}
			}
		}
		else if(p.y < selectionRect.getMinY()+pTolerance){
			if(p.y > selectionRect.getMinY()-pTolerance) {
				if(!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()) &&
						!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof PolygonShape) &&
						!(selectedObject instanceof MoviePlayer)) {
					outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					resize = 1;
				}
				else if(selectedObject instanceof MoviePlayer) {
					outputDevice.setCursor(movecur);
					tpe.setDisplacing(true);
				}
			}
		}
		else if(p.y > selectionRect.getMaxY()-pTolerance){
			if(p.y < selectionRect.getMaxY()+pTolerance) {
				if(!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()) &&
						!(selectedObject instanceof PerfectCircleShape) &&
						!(selectedObject instanceof PolygonShape) &&
						!(selectedObject instanceof MoviePlayer)) {
					outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					resize = 5;
				}
				else if(selectedObject instanceof MoviePlayer) {
					outputDevice.setCursor(movecur);
					tpe.setDisplacing(true);
				}
			}
		}

		else if(selectionRect.contains(p)){
			outputDevice.setCursor(movecur);
		}
		else {
			outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
		return resize;
	}


}
