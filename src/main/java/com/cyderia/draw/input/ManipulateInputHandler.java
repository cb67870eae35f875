/*
 * Turns mouse press, drag and release on a page into selecting, moving, resizing, rotating and
 * free-form point editing of a page element. Each change is previewed by drawing straight onto the
 * page graphics and is committed to pageData on release. mouseDown picks a mode by hit-testing the
 * press against the rotation handle, the popup handle, the selection border and the interior;
 * calcResizeDirection turns a border zone into a resize code. mouseDrag updates selectionRect,
 * rotateAngle or the grabbed node and repaints a preview, and mouseUp applies the matching move,
 * scale or rotate. setSelection must run first, because it sets selectionRect, the centre and the
 * handle bounds that later hit tests read.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.SpeechManager;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.GraphShape;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PerfectCircleShape;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.RectangleShape;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.ManipulateOutputHandler;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JPopupMenu;

/**
 * This input handler handles all shape manipulation
 * tasks including selection, moving, rotating and sizing.  It passes
 * more complicated tasks (like showing a popup menu) to the
 * appropriate handler.  It also overrides certain methods
 * of its superclass (SelectInputHandler) to implement some of its
 * own behaviour.
 */
public class ManipulateInputHandler extends SelectInputHandler{

	/**
	 * Mode flags chosen on press. mouseDrag tests moving before resizing, and mouseUp tests
	 * moving, then resizing, then rotating, so if more than one is set the earlier test wins.
	 */
	private boolean moving = false;
	private boolean resizing = false;
	private boolean rotating = false;

	/**
	 * Codes run clockwise from the top: 1 top, 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6
	 * bottom-left, 7 left, 8 top-left; 0 means the rotation handle.
	 */
	private int resize;								// direction of resize
	/**
	 * Centre of selectionRect, taken in setSelection; it is the pivot for every rotate transform
	 * built in mouseDrag and mouseUp.
	 */
	private double centreX, centreY;				// for rotation
	/**
	 * Preview rotation, cleared by setSelection and rebuilt on each rotating drag event before
	 * paintRotatingShape reads it.
	 */
	private AffineTransform atRot = null;
	private Cursor rotcur, resizecur;
	/**
	 * In mouseDrag its location follows selectionRect's top-left while its size stays as at press,
	 * so scale is current size divided by this size.
	 */
	private Rectangle origBounds;					// bounds of the selection when the mouse went down

	/**
	 * Only set true here, by setReturnAfterAction; when true, mouseUp calls returnToPreviousTool
	 * instead of its usual cleanup.
	 */
	private boolean returnAfterAction = false;		// set this to true if the selection is to be dropped after a transformation is performed
	/**
	 * Set by mouseDown and cleared by mouseUp, so a release whose press was not seen by this
	 * handler is ignored.
	 */
	private boolean mouseDownHere = false;

	/**
	 * Accumulated rotation in radians; Math.atan only spans -π/2..π/2, so past ±1.5 the angle is
	 * built from per-event changes.
	 */
	private double rotateAngle = 0;
	/**
	 * Raw atan value of the previous drag event, used to compute those per-event changes.
	 */
	private double lastangle = 0;
	/**
	 * rotateAngle in degrees, shown as the on-screen label.
	 */
	private double dispAngle = 0;
	private ResourceManager resMan = ResourceManager.getInstance();
	/**
	 * Local mirror of DrawDomain's editing-points flag; true once node markers have been painted
	 * for a FreeFormShape.
	 */
	private boolean editingPoints;
	/**
	 * Node positions of the edited FreeFormShape; editPoints writes the grabbed node's new
	 * position into this array.
	 */
	private Point[] points;
	/**
	 * Index of the node grabbed in mouseDown, or -1 when none; mouseUp resets it to -1.
	 */
	private int editPointPosition = -1;

	private Point[] org_points;

	/**
	 * create a new ManipulateInputHandler for a canvas and a toolshandler
	 * @param output
	 * @param handler
	 */
	public ManipulateInputHandler(Page output, ToolsHandler handler){

		super(output,handler);

		// Other methods cast outputHandler to ManipulateOutputHandler, so it must stay of that
		// type.
		outputHandler = new ManipulateOutputHandler();

		outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


	}

	/**
	 * Sets the cursor and the resize code from where p lies against selectionRect, with pTolerance
	 * as the half-width of each border band. It checks the rotation handle, then the popup handle,
	 * then the four corners, then the four edges. A locked selection returns untouched, and resize
	 * is left unchanged when p falls in the interior or outside.
	 */
	private void calcResizeDirection(Point p, int pTolerance){
		if (selectedObject!=null && selectedObject.getIsLocked())
			return;

		// The rotation handle grown by 3 px on each side; a hit there selects code 0, except for
		// movie players and graphs, which keep the current cursor.
		Rectangle r = new Rectangle(rotationHandle);
		r.grow(3,3);
		if (r.contains(p)){
			resize = 0;
			if (selectedObject instanceof MoviePlayer || selectedObject instanceof GraphShape)
				return ;
			outputDevice.setCursor(rotcur);
			return;
		} else {
			// Repositions the popup handle to a 25x30 box around the top-right corner, using the
			// same formula as setSelection. For example, a selectionRect at (100,50) with width 80
			// gives a box at (165,35).
			Rectangle topright = new Rectangle(selectionRect.x - 15 + selectionRect.width, selectionRect.y - 15, 25, 30);
			popupHandle.setBounds(topright);
			r = new Rectangle(popupHandle);
			r.grow(3,3);
			if (r.contains(p)){
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				return;
			}
		}

		// Snapshot taken before any resize, so mouseDrag can restore it if the width or height
		// reaches zero.
		previousSelectionRect.setBounds(selectionRect);


		// Corners are tested before edges, so a point in two bands takes the corner code. With
		// pTolerance 10 and a top-left corner at (100,50), p=(95,55) passes 95<110, 55<60, 95>90
		// and 55>40, giving code 8.
		if (p.x < selectionRect.getMinX() + pTolerance && p.y < selectionRect.getMinY() + pTolerance){
			if (p.x > selectionRect.getMinX() - pTolerance && p.y > selectionRect.getMinY() - pTolerance){
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				resize =  8;
				return;
			}
		}
		else if (p.x > selectionRect.getMaxX() - pTolerance && p.y > selectionRect.getMaxY() - pTolerance){
			if (p.x < selectionRect.getMaxX() + pTolerance && p.y < selectionRect.getMaxY() + pTolerance){
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				resize =  4;
				return;
			}
		}
		else if (p.x > selectionRect.getMaxX() - pTolerance && p.y < selectionRect.getMinY() + pTolerance){
			// The top-right corner gets code 2 and a hand cursor, and mouseDrag does not treat
			// code 2 as an aspect-keeping corner the way it treats 4, 6 and 8.
			if (p.x < selectionRect.getMaxX() + pTolerance && p.y > selectionRect.getMinY() - pTolerance){
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				resize =  2;
				return;
			}
		}

		else if (p.x < selectionRect.getMinX() + pTolerance && p.y > selectionRect.getMaxY() - pTolerance){
			if (p.x > selectionRect.getMinX() - pTolerance && p.y < selectionRect.getMaxY() + pTolerance){
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				resize = 6;
				return;
			}
		}
		else if (p.x < selectionRect.getMinX() + pTolerance){
			if (p.x > selectionRect.getMinX() - pTolerance){
				// Perfect circles and square rectangles get no edge resize, so they can only be
				// sized from a corner, where mouseDrag keeps the aspect ratio.
				if (selectedObject instanceof PerfectCircleShape || (selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()))
					return;

					// Polygons also get no edge resize; grabbing a movie player's edge switches to
					// moving it instead.
					if (selectedObject instanceof PerfectCircleShape || selectedObject instanceof PolygonShape || selectedObject instanceof MoviePlayer){
						if (selectedObject instanceof MoviePlayer){
							outputDevice.setCursor(movecur);
							moving = true;
						}
						return;
					}
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				resize = 7;
				return;
			}
		}
		else if (p.x > selectionRect.getMaxX() - pTolerance){
			if (p.x < selectionRect.getMaxX() + pTolerance){
				if (selectedObject instanceof PerfectCircleShape || (selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()))
					return;

					if (selectedObject instanceof PerfectCircleShape || selectedObject instanceof PolygonShape || selectedObject instanceof MoviePlayer){
						if (selectedObject instanceof MoviePlayer){
							outputDevice.setCursor(movecur);
							moving = true;
						}
						return;
					}
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				resize = 3;
				return;
			}
		}
		else if (p.y < selectionRect.getMinY() + pTolerance){
			if (p.y > selectionRect.getMinY() - pTolerance){
				if (selectedObject instanceof PerfectCircleShape || (selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()))
					return;

					if (selectedObject instanceof PerfectCircleShape || selectedObject instanceof PolygonShape || selectedObject instanceof MoviePlayer){
						if (selectedObject instanceof MoviePlayer){
							outputDevice.setCursor(movecur);
							moving = true;
						}
						return;
					}
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				resize =  1;
				return;
			}
		}
		else if (p.y > selectionRect.getMaxY() - pTolerance){
			if (p.y < selectionRect.getMaxY() + pTolerance){
				if (selectedObject instanceof PerfectCircleShape || (selectedObject instanceof RectangleShape && ((RectangleShape)selectedObject).isSquare()))
					return;

					if (selectedObject instanceof PerfectCircleShape || selectedObject instanceof PolygonShape || selectedObject instanceof MoviePlayer){
						if (selectedObject instanceof MoviePlayer){
							outputDevice.setCursor(movecur);
							moving = true;
						}
						return;
					}
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				resize =  5;
				return;
			}
		}
		else if (selectionRect.contains(p))
			outputDevice.setCursor(movecur);
		else
			outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/**
	 * Clears the output handler's rectangle before the superclass cleanup, and hides the delete
	 * option that deselectObject showed.
	 */
	public void cleanUp(){
		((ManipulateOutputHandler)outputHandler).setRectangle(null, null);		// make sure no selection extents etc. are on screen
		super.cleanUp();

		resMan.getMainForm().hideDeleteOption();
	}

	/**
	 * Deletes the selected element and returns to the selection tool
	 */
	public void deleteElement(){
		super.deleteElement();
		((ManipulateOutputHandler)outputHandler).setRectangle(null, null);	// deselect screen objects
		// Nothing remains to manipulate after deletion, so control goes back to the selection
		// tool.
		myHandler.selectSelectionTool();
	}

	/**
	 * Paints the selection decorations directly onto the page graphics: a gray border and, unless
	 * the element is locked, either red node markers (free-form point editing) or the rotate
	 * handle, corner handles and popup icon. The next render of the page erases them. The method
	 * does nothing while selectionRect is null.
	 */
	@Override
	protected void deselectObject(){

		if (selectionRect == null)
			return ;

		int x = (int)selectionRect.getCenterX();
		int y = (int)selectionRect.getCenterY();

		Graphics2D g2 = (Graphics2D)outputDevice.getGraphics();
		g2.setColor(Color.GRAY);
		g2.setStroke(rubberBand);
		g2.draw(selectionRect);

		if (selectedObject!=null && ! selectedObject.getIsLocked()){

			if (selectedObject instanceof FreeFormShape &&
					DrawDomain.getInstance().isEditingPoints()){

				// Nodes are read from the shape only when no arrays exist yet; later calls reuse
				// the arrays and only repaint the markers.
				if (org_points==null || org_points.length==0){
					// initialise the point arrays from the shape's nodes
					int length = ((FreeFormShape)selectedObject).getnodes().length;
					points = new Point[length];
					org_points = new Point[length];
					for(int i=0;i< length;i++){
						points[i] = new Point();
						org_points[i] = new Point();
						points[i] = ((FreeFormShape)selectedObject).getnodes()[i];
						org_points[i] = ((FreeFormShape)selectedObject).getnodes()[i];
					}
					points = ((FreeFormShape)selectedObject).getnodes();
					org_points = ((FreeFormShape)selectedObject).getnodes();

					editingPoints = true;
					g2.setColor(Color.red);
					for(int i=0;i< points.length;i++)
					{
						selectionRect.contains(points[i]);
						// Each marker is a 9x9 raised square whose top-left corner sits on the
						// node.
						g2.fill3DRect(points[i].x, points[i].y, 9,9,true);
					}
				}
				else{

				g2.setColor(Color.red);
				for(int i=0;i< org_points.length;i++)
				{
					g2.fill3DRect(points[i].x, points[i].y, 9,9,true);
				}
				}
			}
			else{
			editingPoints = false;
			g2.setStroke(rubberBand);
			g2.draw(selectionRect);
			// Movie players and graphs get no rotate handle, matching mouseDown and
			// calcResizeDirection, which both refuse rotation for them.
			if (!(selectedObject instanceof MoviePlayer) && !(selectedObject instanceof GraphShape)){
				if (rotateHandleImage==null)
					rotateHandleImage = resMan.getBufferedImage("rotate-icon.png");
				g2.drawImage(rotateHandleImage, rotationHandle.x, rotationHandle.y, rotationHandle.width, rotationHandle.height, null);
			}

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g2.setColor(Color.blue);

			// The handles are 12 px squares centred on the top-left, bottom-left and bottom-right
			// corners; the popup icon occupies the top-right corner instead.
			g2.fill3DRect(selectionRect.x - 6, selectionRect.y -6, 12, 12, true);
			g2.fill3DRect(selectionRect.x - 6, selectionRect.y + selectionRect.height -6, 12, 12, true);
			g2.fill3DRect(selectionRect.x + selectionRect.width - 6, selectionRect.y + selectionRect.height -6, 12, 12, true);

			if (popupImg==null)
				popupImg = resMan.getBufferedImage("popup.png");
			g2.drawImage(popupImg, popupHandle.x, popupHandle.y, null);

			// The delete option is shown only for an unlocked element outside point editing;
			// cleanUp hides it again.
			resMan.getMainForm().showDeleteOption();
		}
			}
		g2.dispose();

		((ManipulateOutputHandler)outputHandler).setRectangle(null, null);

	}




	public void mouseDown(MouseEvent evt){

		mouseDownHere = true;
		long thisMouseDown = evt.getWhen();
		// A multi-click, a press less than 300 ms after the previous one, or edit-points mode
		// counts as a double click. For example, presses at 1000 ms and 1250 ms are 250 ms apart,
		// so the second one qualifies.
		if (evt.getClickCount()>1 || (thisMouseDown-lastMouseDown)<300 || DrawDomain.getInstance().isEditingPoints())
			isDoubleClick = true;
		lastMouseDown = thisMouseDown;

		// origin stays fixed for the whole gesture, while lastX/lastY are advanced by each drag
		// step.
		originX = lastX = evt.getX();
		originY = lastY = evt.getY();

		if (selectedObject==null){

			// Modifier values below BUTTON1_MASK, like a popup trigger, open the draw popup when
			// nothing is selected, except for the right press that Edit Points hands on.
			if ((evt.getModifiers()<InputEvent.BUTTON1_MASK || evt.isPopupTrigger()) && !DrawDomain.getInstance().isEditingPoints()){
				showDrawPopup(evt);
				return;
			}

			resize = 0;
			if (DrawDomain.getInstance().isEditingPoints()){
				// In edit-points mode the nearest element is taken directly and every mode flag is
				// cleared, so the press only selects it.
				selectedObject = getClosestElement(outputDevice, lastX, lastY);
				resizing = false;
				moving = false;
				rotating = false;
			}
			setSelection(new Point(lastX, lastY));
			return;

		}
		else{
			// Press-time copy of the selection; every scale computed in mouseDrag and mouseUp is
			// relative to it.
			origBounds = new Rectangle(selectionRect);

			Point p = new Point(evt.getX(), evt.getY());

			//calculate if points are selected
			if(DrawDomain.getInstance().isEditingPoints() || editingPoints){
				// Node hit-testing only happens once markers are on screen. editHandle is 5x5 at p
				// grown by 5 px, a 15x15 box from (p.x-5, p.y-5). For p=(100,100) it covers
				// 95..110 on each axis, so a node at (104,108) is grabbed; the first node that
				// matches wins.
				if (points!=null && points.length!=0 && editingPoints){
				Rectangle editHandle = new Rectangle(p.x,p.y,5,5);
				editHandle.grow(5, 5);
				DrawDomain.getInstance().setEditingPoints(true);
				deselectObject();
				for(int j=0;j<points.length;j++)
				if(editHandle.contains(points[j]))
				{
					editPointPosition = j;
					outputDevice.setCursor(resizecur);
					break;
				}
				resizing = false;
				rotating = false;
				moving = false;
				return;
				}
				else{
					deselectObject();
					resizing = false;
					moving = false;
					return ;
				}
			}
			// Sets resize and the cursor for this press before the mode is chosen below.
			calcResizeDirection(p, 10);

			Rectangle nearEnough = new Rectangle(rotationHandle);
			nearEnough.grow(5, 5);
			// Rotation starts only when the press is within 5 px of the rotation handle and no
			// border zone set a resize code.
			if (nearEnough.contains(p) && resize == 0){
				if (selectedObject instanceof MoviePlayer || selectedObject instanceof GraphShape)
					return ;
				rotating = true;
				resizing = false;
				moving = false;
				editingPoints = false;
				return;
			}

			Rectangle popupRect = new Rectangle(popupHandle);
			popupRect.grow(5, 5);


			// nearEnough is reused as the selection grown by tolerance; a press outside both it
			// and the popup handle drops the selection.
			nearEnough.setRect(selectionRect);
			nearEnough.grow(tolerance,tolerance);


			if (!nearEnough.contains(p) && !popupRect.contains(p)){
				cleanUp();
			}
			else{

				// Movie players show their own menu and the page is re-rendered straight away.
				// showingPopup makes mouseDrag ignore the drag and makes mouseUp deselect.
				if (evt.getModifiers()<InputEvent.BUTTON1_MASK || evt.isPopupTrigger() || popupRect.contains(p)){
					showingPopup = true;
					if (selectedObject instanceof MoviePlayer){
						JPopupMenu moviepopup = ((MoviePlayer)selectedObject).evaluatePopup();
						moviepopup.show(evt.getComponent(), lastX, lastY);
						outputDevice.render();
						outputDevice.fireUpdateEvent();
						outputDevice.getPrimaryInputHandler().cleanUp();
					}
					else{
						ShapePopupMenu popup = new ShapePopupMenu(outputDevice, selectedObject, myHandler);
						popup.show(evt.getComponent(), lastX, lastY);
					}
					return;
				}
				// A press within tolerance of any border resizes an unlocked element, and an
				// interior press moves it; a locked element does nothing on the border.
				if (p.x < selectionRect.getMinX() + tolerance ||
						p.x > selectionRect.getMaxX() - tolerance ||
						p.y < selectionRect.getMinY() + tolerance ||
						p.y > selectionRect.getMaxY() - tolerance){

					if (selectedObject!=null && ! selectedObject.getIsLocked()){
						resizing = true;
						moving = false;
						if (selectedObject instanceof FreeFormShape && DrawDomain.getInstance().isEditingPoints()){
							editPoints(p);
							resizing = false;
							moving = false;
						}
						else
							calcResizeDirection(p, 12);
					}
						return;
				}

				else {

					outputDevice.setCursor(movecur);
					moving = true;
					resizing = false;
					rotating = false;
					editingPoints = false;
					return ;
				}
			}
		}
	}
	/**
	 * Moves the point being edited to p.
	 * @param p
	 */
	private void editPoints(Point p){
		Rectangle editHandle = new Rectangle(p.x,p.y,5,5);
		editHandle.grow(5, 5);
		// points now refers to org_points, so the write below lands in that array.
		points = org_points;
		for(int j=0;j<points.length;j++)
			{
			}
			if(editPointPosition >=0){
			points[editPointPosition] = p;
				outputDevice.setCursor(resizecur);

			for(int j=0;j<points.length;j++)
			{
			}
			((FreeFormShape)selectedObject).setPointat( p, editPointPosition);
			}

	}
	public void mouseDrag(MouseEvent evt){
		if (showingPopup)
			return;

		// Dragging with nothing selected becomes a multi-selection rubber band handled by the
		// tools handler.
		if (selectedObject==null){
			myHandler.selectMultiSelectionTool(evt, false);
			return;
		}
		else if (selectedObject.getIsLocked()){

			// A locked clone hands the event to the superclass press handling; other locked
			// elements just get their decorations redrawn.
			if (selectedObject.getIsClone())
				super.mouseDown(evt);
			else
				deselectObject();
			return;

		}
		// Edit-points mode overrides any mode chosen on press for the rest of the drag.
		if (editingPoints || DrawDomain.getInstance().isEditingPoints()){
			editingPoints = true;
			DrawDomain.getInstance().setEditingPoints(true);
			moving = false;
			resizing = false;
			rotating = false;
		}
		if (moving){
			super.mouseDrag(evt);
			return;
		}

		// The drag counts only after moving more than 10 px from the press on either axis. For
		// example, origin (100,100) and pointer (105,112) differ by 12 on y.
		if (Math.abs(originX - evt.getX()) > 10 || Math.abs(originY - evt.getY()) > 10){
			dragging = true;
			selectedObject.setIsDragging(true);
		}

		// Shifts below are read from the adjusted event, so lastX/lastY stay in the same
		// coordinates.
		evt = adjustScrolling(evt);

		if (resizing){
			int xShift = evt.getX() - lastX;
			int yShift = evt.getY() - lastY;

			// If the width or height has collapsed to zero or below, the last good rectangle is
			// restored; otherwise the current one is saved as good.
			if (selectionRect.getWidth() <=0 || selectionRect.getHeight() <=0){

				selectionRect.setRect(previousSelectionRect);

			}
			else
				previousSelectionRect.setRect(selectionRect);


			// Anchors origBounds at the current top-left, keeping its press-time size, so
			// paintSizingShape places the preview there.
			origBounds.setLocation((int)selectionRect.getX(), (int)selectionRect.getY());

			double origw = origBounds.getWidth();
			double origh = origBounds.getHeight();
			double finalw = selectionRect.getWidth();
			double finalh = selectionRect.getHeight();

			// corner resizes keep the aspect ratio
			if (resize == 4 || resize == 6 || resize == 8){
				// Uses selectionRect before this event's shift is applied. For example, an
				// original 200x100 (ratio 2) that is now 150x100 gives 1.5 < 2, so finalh becomes
				// 75 and both scales are 0.75.
				double r = origw / origh;
				if (finalw / finalh < r)
					finalh = finalw / r;
				else if (finalw / finalh > r)
					finalw = r * finalh;
			}

			double xscale = finalw / origw;
			double yscale = finalh / origh;

			// Passes the active resize code to the tools handler.
			myHandler.setResize( resize);
			// Top and left codes move y or x by the shift and shrink height or width by the same
			// amount, so the opposite side stays put. For example, code 8 with a shift of (-5,-3)
			// makes x -5, y -3, width +5 and height +3.
			switch(resize){
				case 1:
					selectionRect.height -= yShift;
					selectionRect.y += yShift;
					xShift = 0;
					break;
				case 2:
					selectionRect.height -= yShift;
					selectionRect.width += xShift;
					selectionRect.y += yShift;
					break;
				case 3:
					selectionRect.width += xShift;
					yShift = 0;
					break;
				case 4:
					selectionRect.height += yShift;
					selectionRect.width += xShift;					
					break;
				case 5:
					selectionRect.height += yShift;
					xShift = 0;
					break;
				case 6:
					selectionRect.height += yShift;
					selectionRect.width -= xShift;
					selectionRect.x += xShift;
					break;
				case 7:
					selectionRect.width -= xShift;
					selectionRect.x += xShift;
					yShift = 0;
					break;
				case 8:
					selectionRect.height -= yShift;
					selectionRect.width -= xShift;
					selectionRect.x += xShift;
					selectionRect.y += yShift;
					break;
			}

			paintSizingShape(xscale, yscale);

			// lastX/lastY advance on each event, so each shift is measured from the previous
			// event, not from the press.
			lastX = evt.getX();
			lastY = evt.getY();

		}
		else if (editingPoints || DrawDomain.getInstance().isEditingPoints()){
			// apply editing in the same way as resizing

			editingPoints = true;
			lastX = evt.getX();
			lastY = evt.getY();
			Point p = new Point(lastX, lastY);
			if (selectionRect.getWidth() <=0 || selectionRect.getHeight() <=0)
				selectionRect.setRect(previousSelectionRect);
			else
				previousSelectionRect.setRect(selectionRect);

			origBounds.setLocation((int)selectionRect.getX(), (int)selectionRect.getY());
			double origw = origBounds.getWidth();
			double origh = origBounds.getHeight();
			double finalw = selectionRect.getWidth();
			double finalh = selectionRect.getHeight();

			double xscale = finalw / origw;
			double yscale = finalh / origh;
			// Moves the grabbed node to the pointer, then repaints the shape with its updated
			// nodes.
			editPoints(p);
			painteditingPoints(xscale, yscale);

			// Marks in DrawDomain that a free-form edit is still in progress; mouseUp clears it.
			DrawDomain.getInstance().setStillEditingFreeForm(true);
		}
		else if (rotating){
			lastX = evt.getX();
			lastY = evt.getY();

			// Vector from the rotation centre to the pointer. When xSh is 0, the division gives an
			// infinity and atan returns ±π/2.
			double xSh = (lastX - centreX);
			double ySh = (lastY - centreY);

			double angle = Math.atan(ySh / xSh);

			// Near vertical, atan flips sign as the pointer crosses over, so beyond ±1.5 rad the
			// change since the last event is accumulated. A jump larger than 1 rad is a flip and
			// is replaced by the difference of magnitudes. For example, lastangle 1.55 and angle
			// -1.55 give a = 3.1, which becomes 0.
			if (rotateAngle > 1.5){
				double a = lastangle - angle;
				if (a > 1 || a < -1){
					a = Math.abs(lastangle) - Math.abs(angle);
				}
				rotateAngle -= a;
			}
			else if (rotateAngle < -1.5){
				double a = angle - lastangle;
				if (a > 1 || a < -1){
					a = Math.abs(angle) - Math.abs(lastangle);
				}
				rotateAngle += a;
			}
			else rotateAngle = angle;

			 dispAngle = ( 180 / Math.PI ) * rotateAngle;
			lastangle = angle;

			// The rotation pivots on the centre captured in setSelection, not on the element's
			// current bounds.
			atRot = AffineTransform.getRotateInstance(rotateAngle, centreX,centreY);

	    	paintRotatingShape();
		}
	}
	/**
	 * Erases the area around the selection (or, while a screen blind is shown, its exposed area).
	 * It then clears the shape's bounds in XOR mode and redraws the free-form shape from its
	 * rebuilt nodes.
	 */
	private void painteditingPoints(double xscale, double yscale) {


		Rectangle tempRect = new Rectangle(selectionRect.union(previousSelectionRect));
		// Grows the union so a reshaped element stays covered. For example, 30x40 has a diagonal
		// of 50, so it grows by 20 horizontally and 10 vertically on each side.
		int diag = (int)Math.sqrt(tempRect.width * tempRect.width + tempRect.height * tempRect.height);
		tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));

		if (DrawDomain.getInstance().isShowingScreenBlind())
			removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
		else
			removeArea(tempRect);
		AffineTransform scat = AffineTransform.getScaleInstance( 1, 1);
		Shape sh = scat.createTransformedShape(selectedObject.getShape());
		Rectangle shr = sh.getBounds();

		double difx = origBounds.getMinX() - shr.getBounds().getMinX() + tolerance;
		double dify = origBounds.getMinY() - shr.getBounds().getMinY() + tolerance;

		AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
		mvat.scale(xscale, yscale);

		Graphics2D g2d = (Graphics2D)outputDevice.getGraphics();
		g2d.setXORMode( Color.WHITE );
		if (DrawDomain.getInstance().isShowingScreenBlind())
			g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());
		AffineTransform def = g2d.getTransform();

		//erase earlier drawn shapes
		g2d.clearRect((int)selectedObject.getBounds().x , (int)selectedObject.getBounds().y, (int)selectedObject.getBounds().width, (int)selectedObject.getBounds().height);

		// Refills points from the shape's nodes, or from org_points, when an earlier mouseUp
		// dropped them.
		if(points==null)
		{
			if(org_points==null)
			{
				int length = ((FreeFormShape)selectedObject).getnodes().length;
				points = new Point[length];
				org_points = new Point[length];
				for(int i=0;i< length;i++){
					points[i] = new Point();
					org_points[i] = new Point();
					points[i] = ((FreeFormShape)selectedObject).getnodes()[i];
					org_points[i] = ((FreeFormShape)selectedObject).getnodes()[i];
				}
			}
			else
			{
				for(int i=0;i< org_points.length;i++)
				{
					points[i] = new Point();
					points[i] = org_points[i];
				}
			}
		}

		// The shape is rebuilt and redrawn only while a node is grabbed.
		if( editPointPosition >=0 && points !=null){
			((FreeFormShape)selectedObject).makeShape();

			selectedObject.drawAll(g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
		}
		g2d.setTransform(def);

  		g2d.dispose();

	}

	public void mouseUp(MouseEvent evt){
		if (! mouseDownHere){
			System.out.println("ignoring mouseup");
			return;
		}
		mouseDownHere = false;

		// Closing a popup ends the gesture: decorations are redrawn and the select tool is
		// restored.
		if (showingPopup){
			showingPopup = false;
			deselectObject();
			myHandler.setCurrentTool("SELECT_TOOL");
			return;
		}
		else if (selectedObject!=null && selectedObject.getIsLocked() && ! selectedObject.getIsClone()){
			deselectObject();
			return ;
		}

		outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


		if (selectedObject != null){

			if (moving){
				moving = false;
				// Offset since the last drag event, not since the press.
				int deltaX = evt.getX() - lastX;
				int deltaY = evt.getY() - lastY;

				selectedObject.setIsDragging(false);
				dragging = false;

				deselectObject();
				Rectangle r = new Rectangle(selectionRect);
				r.translate(deltaX, deltaY);
				// The delta is cleared when the moved rectangle would lie almost entirely off the
				// left or top edge, or when its origin would come within 20 px of the right or
				// bottom edge. For example, with a display width of 800 and r.x at 790, 810 > 800.
				if ((r.x < 0 && Math.abs(r.x) + 20 > r.width) || (r.y < 0 && Math.abs(r.y) + 20 > r.height) ||
						r.x + 20 > outputDevice.displayDimension.width || r.y + 20 > outputDevice.displayDimension.height){
					lastX = evt.getX();
					lastY = evt.getY();
					 deltaX = deltaY = 0;
				}


				selectedObject.reverseScale();
				selectedObject.picked(false);
				// With several elements selected, each is shifted by the delta and reverse-scaled
				// before pageData.move receives the whole array.
				if (selectedObjects!=null && selectedObjects.size() > 1){
					Object[] elements = selectedObjects.toArray();
					TuioPageElement[] pElements = new TuioPageElement[elements.length];

					for(int count = 0; count<selectedObjects.size();count++){
						pElements[count] = (TuioPageElement)elements[count];
	  					pElements[count].move(deltaX, deltaY);
	  					pElements[count].reverseScale();
					}
					// pageData.move gets the offset from the press point to lastX/lastY.
					outputDevice.pageData.move(pElements, lastX - originX, lastY - originY);
				}
				else
					outputDevice.pageData.move(selectedObject, lastX - originX, lastY - originY);


			}
			else if (resizing){
				resizing = false;
				double origw = origBounds.getWidth();
				double origh = origBounds.getHeight();
				// The same scale as the preview in paintSizingShape, so a side that was not
				// dragged keeps its size.
				double finalw = selectionRect.getWidth();
				double finalh = selectionRect.getHeight();
						
				// Applies the same aspect rule as mouseDrag so the committed scale matches the
				// last preview.
				if (resize == 4 || resize == 6 || resize == 8){
					double r = origw / origh;
					if (finalw / finalh < origw / origh)
						finalh = finalw / r;
					else if (finalw / finalh > origw / origh)
						finalw = r * finalh;
				}

				deselectObject();

				selectedObject.picked(false);
				double xscale = finalw / origw;
				double yscale = finalh / origh;
				// Scales about the origin, then translates so the result starts at origBounds'
				// left plus tolerance. Since selectionRect is the element's bounds grown by
				// tolerance, that is the element's old left edge. For example, left 110 at scale
				// 0.5 becomes 55, and difx adds back origBounds.minX - 55 + tolerance.
				AffineTransform scat = AffineTransform.getScaleInstance(xscale, yscale);
				Shape sh = scat.createTransformedShape(selectedObject.getShape());
				Rectangle shr = sh.getBounds();
				double difx = origBounds.getMinX() - shr.getBounds().getMinX() + tolerance;
				double dify = origBounds.getMinY() - shr.getBounds().getMinY() + tolerance;

				AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
				mvat.scale(xscale, yscale);

				outputDevice.pageData.scale(selectedObject, mvat);
			}
			else if (rotating){
				rotating = false;
				deselectObject();
				// Rebuilt from the final accumulated angle about the stored centre and committed
				// together with the angle in radians.
				atRot = AffineTransform.getRotateInstance(rotateAngle, centreX,centreY);
				selectedObject.picked(false);
				
				outputDevice.pageData.rotate(selectedObject,atRot, (float)rotateAngle);
				outputDevice.render();
			}
			else if (editingPoints){
				// Applies the final point, clears both edit flags in DrawDomain and drops the node
				// arrays, so the next edit re-reads the nodes.
				editingPoints = false;
				lastX = evt.getX();
				lastY = evt.getY();
				editPoints(new Point(lastX, lastY));
				double origw = origBounds.getWidth();
				double origh = origBounds.getHeight();
				double finalw = selectionRect.getWidth() - tolerance;
				double finalh = selectionRect.getHeight() - tolerance;
				selectedObject.picked(false);
				double xscale = finalw / origw;
				double yscale = finalh / origh;
				painteditingPoints(xscale, yscale);
				DrawDomain.getInstance().setEditingPoints(false);
				DrawDomain.getInstance().setStillEditingFreeForm(false);
				editPointPosition = -1;
				org_points = null;
				points = null;
				selectedObject.picked(false);
				outputDevice.render();
			}
			else if(!DrawDomain.getInstance().isEditingPoints()){

			// A plain click with no mode runs the element's embedded action. The early return
			// keeps the selection, unless the element is locked and not a clone.
			doEmbeddedAction(new Point(lastX, lastY));

			if (selectedObject.getIsLocked() && ! selectedObject.getIsClone()){
				selectedObject.picked(false);
				editingPoints = false;
				resizing = false;
				rotating = false;
				moving = false;
				cleanUp();
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			return ;
			}
			else{
				// Edit-points mode is still on, so the release is fed back into mouseDown to
				// continue editing.
				DrawDomain.getInstance().setEditingPoints(true);
				deselectObject();
				mouseDown(evt);
			}

			if (returnAfterAction) {
				returnToPreviousTool();
				return;
			}
			else {
				cleanUp();
				outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				outputDevice.render();
				outputDevice.fireUpdateEvent();
			}
		}
		else {
			editingPoints = false;
			resizing = false;
			rotating = false;
			moving = false;
			cleanUp();
			outputDevice.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				outputDevice.render();
			outputDevice.fireUpdateEvent();
		}

		// Every release that gets this far hands control back to the selection tool.
		myHandler.selectSelectionTool(evt, false);

	}



	protected void paintRotatingShape(){
		// Brings the label angle back under ±360 once it goes past it. For example, 725 becomes 5,
		// while values between -360 and 360 are left as they are.
		if (dispAngle > 360){
			for(;dispAngle >=360; dispAngle -= 360);
		}
		else if (dispAngle < -360){
			for( ; dispAngle <= -360;dispAngle += 360);
		}

		Rectangle tempRect = new Rectangle(selectionRect.union(previousSelectionRect));
		int diag = (int)Math.sqrt(tempRect.width * tempRect.width + tempRect.height * tempRect.height);
		tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));

		if (DrawDomain.getInstance().isShowingScreenBlind())
			removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
		else
			removeShapeArea(tempRect);

		Graphics2D g2d = (Graphics2D)outputDevice.getGraphics();

		String degree =formatter.format( Math.abs( dispAngle	))+ " "+ResourceManager.getInstance().getString("degree");

		g2d.setXORMode( Color.WHITE );
		g2d.setFont(new Font("Arial", Font.PLAIN,20));
		// The label is drawn in XOR mode at the element's top-left, so drawing it again at the
		// same spot removes it.
		g2d.drawString(degree, (int)selectedObject.getBounds().getX(),(int)selectedObject.getBounds().getY());

		if (DrawDomain.getInstance().isShowingScreenBlind())
			g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());

		AffineTransform def = g2d.getTransform();

		// The preview is drawn through atRot, and the original transform is restored before
		// disposal.
		g2d.transform(atRot);
		selectedObject.drawAll(g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
		g2d.setTransform(def);

		g2d.dispose();
	}


	/**
	 * Uses the same scale-then-translate transform that mouseUp commits, so the preview lands
	 * where the resized element will end up.
	 */
	protected void paintSizingShape(double xscale, double yscale){
		Rectangle tempRect = new Rectangle(selectionRect.union(previousSelectionRect));
		int diag = (int)Math.sqrt(tempRect.width * tempRect.width + tempRect.height * tempRect.height);
		tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));

		if (DrawDomain.getInstance().isShowingScreenBlind())
			removeShapeArea(DrawDomain.getInstance().getPageRenderer().getExposedArea());
		else
			removeShapeArea(tempRect);

		AffineTransform scat = AffineTransform.getScaleInstance(xscale, yscale);
		Shape sh = scat.createTransformedShape(selectedObject.getShape());
		Rectangle shr = sh.getBounds();

		double difx = origBounds.getMinX() - shr.getBounds().getMinX() + tolerance;
		double dify = origBounds.getMinY() - shr.getBounds().getMinY() + tolerance;

		AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
		mvat.scale(xscale, yscale);

		Graphics2D g2d = (Graphics2D)outputDevice.getGraphics();
		if (DrawDomain.getInstance().isShowingScreenBlind())
			g2d.setClip(DrawDomain.getInstance().getPageRenderer().getExposedArea());

		AffineTransform def = g2d.getTransform();
		g2d.transform(mvat);

			// An exception from drawing is printed and skipped, so the drag continues.
			try{
			selectedObject.drawAll(g2d, outputDevice.onScreenImage, outputDevice.offScreenImage);
			}
			catch(Exception e){
				System.out.println(e.getMessage());
			}
		g2d.setTransform(def);

  	g2d.dispose();
	}


	/**
	 * Clears only the move, resize and rotate flags; editingPoints and the edit-point arrays keep
	 * their values.
	 */
	public void reset(){
		resizing = false;
		rotating = false;
		moving = false;
	}

	/**
	 * Drops the selection, clears the drawn extents and notifies listeners; mouseUp calls it only
	 * when returnAfterAction is set.
	 */
	private void returnToPreviousTool(){
		boolean z = selectedObject instanceof DrawingGroup;
		selectedObject = null;
		((ManipulateOutputHandler)outputHandler).setRectangle(null, null);
		outputDevice.fireUpdateEvent();
	}


	public void setReturnAfterAction(){returnAfterAction = true;}

	/**
	 * Selects the element (or its group) closest to the last mouse position.
	 * @param p
	 */
	public void setSelection(Point p){
			getGroupOfClosestElement(outputDevice, lastX, lastY);
			if (selectedObject==null){
				selectedObject = getClosestElement(outputDevice, lastX, lastY);
				if (selectedObject==null) return;
			}
		// Turns rotation off in the output handler for movie players.
		if (selectedObject instanceof MoviePlayer)
			((ManipulateOutputHandler)outputHandler).enableRotation(false);

		if (selectedObject instanceof TextObject){
			SpeechManager.getInstance().speak(((TextObject)selectedObject).getString());
		}
		else if (selectedObject instanceof DrawingGroup){
			SpeechManager.getInstance().speak(((DrawingGroup)selectedObject).getTextToSpeak());
		}
		
		// selectionRect is the element's bounds grown by tolerance on every side; mouseUp's resize
		// relies on this when it places the result.
		Rectangle r = new Rectangle(selectedObject.getBounds());
		r.grow(tolerance, tolerance);
		if (selectionRect ==null)
			selectionRect = new Rectangle();
		selectionRect.setRect(r);

		if (previousSelectionRect ==null)
			previousSelectionRect = new Rectangle();
		previousSelectionRect.setRect(r);


		centreX = selectionRect.getCenterX();
		centreY = selectionRect.getCenterY();
		// The 22x22 handle sits 8 px right of the selection's right edge and is vertically
		// centred. For example, x 90, width 120, y 40, height 60 give centre (150,70) and a handle
		// at (218,58).
		rotationHandle.setBounds((int)centreX + (selectionRect.width / 2) + 8, (int)centreY - 12, 22, 22);
		
		Rectangle topright = new Rectangle(r.x - 15 + r.width, r.y - 15, 25, 30);

		popupHandle.setBounds(topright);

		atRot = null;

		// Paints the decorations for the new selection.
		deselectObject();
	}

}
