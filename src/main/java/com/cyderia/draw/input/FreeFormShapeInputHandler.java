package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.PageRenderer;
import com.cyderia.draw.Pen;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Draws a multi-segment line. Each left release adds a vertex, and a double click or leaving the
 * page adds the finished shape to the page. Touch input through upDateFromUPDD keeps separate
 * points per stylus.
 */
public class FreeFormShapeInputHandler extends ShapeInputHandler {

	private DrawDomain domain = DrawDomain.getInstance();

	// A vector used as a buffer for generating the path
	private Vector<Point> points = new Vector<Point>();

	// The points that will define the path
	private Point[] nodes;

	// The shape currently worked on
	private FreeFormShape currentShape;
	
	//if mouse clicks outside of screen area
	private boolean isOutsidePage = false;


	// used to store instantaneous points associated with the different stylii
	// used for multitouch interactions
	protected Hashtable<Integer, Vector<Point>> mtPoints = new Hashtable<Integer, Vector<Point>>();

	/**
	 * Stores the instant at which each stylus was last released. Two releases
	 * of the same stylus close together finish the shape being drawn.
	 */
	protected Hashtable<Integer, Long> lastTouchUpTime = new Hashtable<Integer, Long>();

	/**
	 * Keeps track of whether a stylus is 'touching down'
	 */
	protected Hashtable<Integer, Boolean> isTouchDown = new Hashtable<Integer, Boolean>();

	public FreeFormShapeInputHandler(Page newOutput, ToolsHandler newHandler) {
		super(newOutput, newHandler);

		// Set up an output handler for the drawing state
		outputHandler = new OutputHandler();
	}


	/**
	 * Overrides the method defined in the ShapeInputHandler.
	 * 
	 * @param tobj
	 *            The tuio object
	 */
	public void addTuioObject(TuioObject tobj) {

	}

	/**
	 * Creates the current shape that the user is working on.
	 */
	protected void createCurrentShape() {
		// An existing shape is kept. Callers set currentShape to null first to rebuild it from
		// nodes.
		if (currentShape == null) {
			Pen myPen = myHandler.getCurrentPen();
			currentShape = new FreeFormShape(myHandler.getPenColour(), myPen
					.getWidth(), nodes);
		}
	}

	/**
	 * Initialises and returns a new freeform shape made of the points
	 * recorded for the associated multi-touch stylus.
	 * 
	 * @param stylusInt
	 *            The stylus that the TuioPageElement is associated with.
	 * @return The TuioPageElement that is being created.
	 */
	protected TuioPageElement createNewShape(Integer stylusInt) {
		TuioPageElement tpe = null;

		// mtPoints must already hold a point list for stylusInt.
		tpe = new FreeFormShape(myHandler.getPenColour(), myHandler
				.getCurrentPen().getWidth(),
				mtPoints.get(stylusInt).toArray(new Point[0]));

		return tpe;
	}

	
	public void deselectRect(Rectangle rect) {
		// Does nothing just overrides from super class.
	}


	/**
	 * The overridden method returns a freeform shape. Note that the width and
	 * the height are not used in this method
	 * 
	 * @param x
	 *            The x co-ordinate of the element.
	 * @param y
	 *            The y co-ordinate of the element.
	 * @param width
	 *            The width of the rectangle that bounds the element.
	 * @param height
	 *            The height of the rectangle that bounds the element.
	 * @param scalex
	 *            The scaling factor of the drawing area in the x direction.
	 * @param scaley
	 *            The scaling factor of the drawing area in the y direction.
	 * @param colour
	 *            The colour of the created element.
	 * @param lineWidth
	 *            The drawing line width of the created element.
	 * 
	 * @return The created freeform shape.
	 */
	protected TuioPageElement makeShape(int x, int y, int width, int height,
			double scalex, double scaley, Color colour, float lineWidth) {
		// nodes must not be null. With fewer than two nodes, the previous currentShape is returned
		// unchanged.
		if (nodes.length > 1) {
			currentShape = new FreeFormShape(x, y, width, height, scalex,
					scaley, colour, lineWidth, nodes);

		}
		return currentShape;
	}

	/**
	 * Overrides the mouse down method to record the first point of the shape
	 */
	public void mouseDown(MouseEvent evt) {
		super.mouseDown(evt);
		
		// Points are only taken from non-popup presses whose modifier value is 16 or more,
		// BUTTON1_MASK being 16.
		if (evt.getModifiers() >= 16 && !evt.isPopupTrigger()) {
			
			// The first point should be the same as the mouse down point
			if (points.size() == 0) {
				// Only the very first press seeds the buffer. Later vertices are added on release.
				Point firstpoint = new Point(evt.getX(), evt.getY());
				points.add(firstpoint);
			}

		}

	}

	/**
	 * Overrides the mouse dragged event with an event that does nothing
	 */
	public void mouseDrag(MouseEvent e) {

	}
	
	/**
	 * Override mouse exit
	 */
	public void mouseExit(MouseEvent evt){
		// Leaving the component finishes the shape through mouseUp, because the flag sends it down
		// the finishing branch.
		this.isOutsidePage = true;
		mouseUp(evt);
	}

	/*
	 * If the user is drawing the shape, the current shape rectangle is drawn
	 * depending on the mouse position
	 */
	public void mouseMove(MouseEvent e) {
		// Check whether the mouse is within the screen, if it is do a
		// mouse move else do a mouse up to terminate the shape
		Rectangle r = new Rectangle(outputDevice.displayDimension.width,
				outputDevice.displayDimension.height);
		Point p1 = e.getPoint();

		// The display bounds start at the origin, so negative coordinates count as outside.
		if (r.contains(p1)) { // Mouse point is inside the bounds of the screen
			// No elastic line is drawn once finishing a shape has cleared previousSelectionRect.
			if (previousSelectionRect != null) {

				previousSelectionRect.setRect(selectionRect);
				endX = e.getX();
				endY = e.getY();
				// The last point will be the last entry in the vector.
				if (points.size() > 1) {

					// Once there are two points, the elastic line starts at the last vertex. With
					// fewer, beginX and beginY keep their values.
					Point p = points.get(points.size() - 1);
					beginX = p.x;
					beginY = p.y;
				}
				// Width and height may be negative. selectRects draws to x+width and y+height, so
				// the line still ends at the cursor. From (100,80) to (60,120) the rectangle is
				// -40 by 40.
				selectionRect.setRect(beginX, beginY, endX - beginX, endY
						- beginY);
				selectObject();
				isOutsidePage = false;
			}
		} else { // Mouse is outside of the bounds of the screen
			isOutsidePage = true;
			// Moving off the page finishes the shape.
			mouseUp(e);
		}

	}

	/**
	 * Overrides the mouse up method: a single click adds a point to the
	 * shape, a double click or leaving the page finishes the shape
	 */
	public void mouseUp(MouseEvent evt) {
		// on overwrite trying to be resolved, if the click is outside of the
		// freeform overwrite then show revert to default handling and don't do
		// anything else
		if (selectedObject != null && showingPopup && !editingPoints) {

			selectedObject.picked(false);
			showingPopup = false;
			selectedObject = null;
			return;
		}
//		Check to see if the click is outside of the boundaries of the screen.
		if (evt.getClickCount() > 1 || isOutsidePage) {
			isOutsidePage = false;
			// While points are being edited, nothing is finished and the buffer is kept.
			if (!DrawDomain.getInstance().isEditingPoints()) {
				selectedObject = null;
				previousSelectionRect = null;
				outputDevice.fireUpdateEvent();

				Pen myPen = myHandler.getCurrentPen();
				int width = endX - beginX;
				int height = endY - beginY;
				// If either side is negative, both are made positive, so -40 by 30 becomes 40 by
				// 30.
				if (width < 0 || height < 0) {
					width = Math.abs(width);
					height = Math.abs(height);
				}
				Point p1 = evt.getPoint();
				// Unlike a single click, this point is added even if it repeats the last vertex. A
				// double click in place therefore ends with that vertex twice.
				points.add(p1);

				// A shape needs at least two points. With fewer, nothing is added, but the buffer
				// is still cleared below.
				if (points.size() > 1) {
					nodes = new Point[points.size()];

					for (int i = 0; i < points.size(); i++) {

						Point p = points.get(i);
						nodes[i] = p;

					}
					currentShape = null;

					createCurrentShape();

					currentShape.setPoints(nodes);

					// remove line from outputDevice Image
					redrawComponent(currentShape, false);

					// makeShape replaces currentShape with the finished shape, using scale 1 in
					// both directions.
					FreeFormShape shape = (FreeFormShape) makeShape(beginX,
							beginY, width, height, 1, 1, new Color(myHandler
									.getPenColour().getRGB()),
							myPen.getWidth());
					shape.setPoints(nodes);
					addElementToPage(shape, null);

					// And now we just do the select handling
					selectionRect.setRect(shape.getBounds());
					selectObject();
				}

				// X and Y are reset to 0 to avoid highlighting on redraws. This
				// is
				// performed by the PageRenderer
				deselectObject();
				// Clearing the buffer lets the next press seed a new first point.
				nodes = null;
				points.clear();
				beginX = 0;
				beginY = 0;
				originalY = 0;
				originalX = 0;

			}
		} else {
			if (evt.getModifiers() >= 16 && !evt.isPopupTrigger()) {

				Point nextpoint = new Point(evt.getX(), evt.getY());
				// A click on an existing vertex (same coordinates) adds nothing.
				if (!points.contains(nextpoint))
					points.add(nextpoint);

				// nodes is rebuilt from the whole buffer on each click, and the preview shape with
				// it.
				nodes = new Point[points.size()];
				for (int i = 0; i < points.size(); i++) {

					Point p = points.get(i);
					nodes[i] = p;

				}
				currentShape = null;

				createCurrentShape();
				currentShape.setPoints(nodes);

				redrawComponent(currentShape, false);
				selectObject();

			}
		}
	}

	/**
	 * Called to redraw a single element. However, in the case of the freeform
	 * shape it is redrawn as a straight line as the user is updating the points
	 * of the shape.
	 */
	protected void redrawComponent(TuioPageElement tpe, boolean drawAll) {
		// Nothing is drawn while a menu is open.
		if (!domain.menuActivated()) {
			Rectangle bounds = PageRenderer.drawLineSegment(tpe, drawAll,
					outputDevice.onScreenImage, null,
					outputDevice.offScreenImage, null);
			// A null bounds means no segment was drawn, so nothing is flushed.
			if (bounds != null) {
				Graphics g = outputDevice.getGraphics();

				if (drawAll) {
					if (domain.isShowingScreenBlind()) {
						g.setClip(outputDevice.getExposedArea());
					}

					tpe.drawAll((Graphics2D) g, outputDevice.onScreenImage,
							outputDevice.offScreenImage);
				} else {
					// Flush to the screen with only the redraw area displayed
					if (domain.isShowingScreenBlind()) {
						// When the segment touches the screened area, the clip is set to the
						// exposed area so the blind stays drawn.
						if (outputDevice.withinScreenedArea(bounds)) {
							g.setClip(outputDevice.getExposedArea());
						} else {
							g.setClip(bounds.x, bounds.y, bounds.width,
									bounds.height);
						}
					} else {
						g.setClip(bounds.x, bounds.y, bounds.width,
								bounds.height);
					}
					outputDevice.paintComponent(g);
				}

				// The context came from getGraphics and must be disposed here.
				g.dispose();
			}
		}
	}

	/*
	 * Draws the elastic line for the current selection rectangle
	 */
	protected void selectObject() {
		selectRects(previousSelectionRect, selectionRect);
	}

	/**
	 * Repaints the previous rectangle and draws an XOR line across the
	 * current one
	 */
	protected void selectRects(Rectangle prev, Rectangle sel) {
		if (prev != null && sel != null) {
			// Repaint the previous rectangle to remove the xor fill
			Rectangle area = new Rectangle(Math.min(prev.x, prev.x + prev.width),
					Math.min(prev.y, prev.y + prev.height), Math.abs(prev.width),
					Math.abs(prev.height));
			area.grow(2, 2);
			outputDevice.paintImmediately(area);
			Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();

			g2.setColor(myHandler.getPenColour());
			g2.setXORMode(Color.white);

			g2.drawLine(sel.x, sel.y, sel.width + sel.x, sel.height + sel.y);
			g2.dispose();
		}
	}

	/**
	 * Overrides the updateTuioObject to do nothing: free form shapes are not
	 * related to objects on the surface, but instead the user's clicks (for
	 * drawing multi-segment lines)
	 */
	@Override
	public void updateTuioObject(TuioObject tobj) {

	}

	/**
	 * This class draws a stylus by using the (x,y) coordinates of the stylus
	 * press. After the 'pen' is picked up from the surface, it will continue to
	 * be tracked even when it is re-pressed somewhere else on the surface.
	 * These new coordinates will be added to the object being currently
	 * drawn. Two releases of the stylus in quick succession finish the shape
	 * and add it to the page. To display the line segment currently being
	 * drawn, the upDateFromUPDD method calls the redrawComponent method,
	 * which displays the object on the graphics context only, not on the image.
	 */
	public void upDateFromUPDD(final int stylus, int x, int y, float zvalue,
			boolean buttonDown) {

		// stylus identifier
		final Integer stylusInt = new Integer(stylus);

		// Retrieves the 'line currently being constructed' based on
		// the stylus ID
		Vector<Point> vec = (Vector<Point>) mtPoints.get(stylusInt);

		// If the line hasn't been created yet and the stylus is 'pressed' (ie
		// start of the line), create a new vector and add it to the vector
		// hashtable
		if ((vec == null || vec.isEmpty()) && buttonDown) {

			// Create vector if it doesn't exist yet
			if (vec == null) {
				vec = new Vector<Point>();
			}

			// Add the current point (stylus press) to the vector
			vec.add(new Point(x, y));
			// A stylus's first press starts its point list and marks the stylus as down.
			mtPoints.put(stylusInt, vec); // add the vector (with the new point)
			// to the vector hashtable
			isTouchDown.put(stylusInt, new Boolean(true));
		} else {
			// Continue the line

			if (buttonDown) { // on press:

				// If the stylus is already 'touching down', ignore this second
				// 'second press'
				if (isTouchDown.get(stylusInt) != null) {
					// Repeated press reports while the stylus is held are ignored. Only the first
					// press after each release adds a point.
					return;
				}

				isTouchDown.put(stylusInt, new Boolean(true));
				Point nextpoint = new Point(x, y);
				vec.add(nextpoint); // add the new point to the vector
				mtPoints.put(stylusInt, vec);
				// The preview shape is rebuilt from all of this stylus's points on every press.
				TuioPageElement tpe = createNewShape(stylusInt);
				currentMTShapes.put(stylusInt, tpe);

				// The redraw runs on the Swing event thread and draws whatever shape is bound to
				// the stylus when it runs.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						redrawComponent((TuioPageElement) (currentMTShapes
								.get(stylusInt)), false);
					}
				});
			} else { // on release:

				// Clearing the down flag lets the next press add a point.
				isTouchDown.remove(stylusInt);

				// Two consecutive releases close together are treated as a
				// double click, which finishes the shape
				long thisTouchUp = System.currentTimeMillis();
				Long lastTouchUp = (Long) lastTouchUpTime.get(stylusInt);

				if (lastTouchUp != null) {
					// if the second release is close to the first, add the
					// shape to the page
					if (thisTouchUp - lastTouchUp < 300) {
						System.out.println("converting to double click");

						// Removing the point list makes the stylus's next press start a new shape.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addElementToPage(
										currentMTShapes.get(stylusInt), null);
								currentMTShapes.remove(stylusInt);

								// further presses made by this stylus will
								// start a new shape
								mtPoints.remove(stylusInt);

							}
						});
						return;
					}
				}

				// record the time at the stylus up
				lastTouchUpTime.put(stylusInt, new Long(thisTouchUp));

				// rebuild and redraw the line being drawn
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						TuioPageElement tpe = createNewShape(stylusInt);
						currentMTShapes.put(stylusInt, tpe);

						// The nested invokeLater makes the redraw run as a later event, after the
						// rebuild.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								redrawComponent((TuioPageElement) (currentMTShapes
										.get(stylusInt)), false);
							}
						});

					}
				});

			}
		}
	}

}
