/*
 * Draws a ruler overlay in a layered pane above the page, with a millimetre scale and a 1/8-inch
 * scale on its two long edges. DrawRuler renders the ruler face once into an offscreen image in
 * unscaled units: ticks, labels, handle icons and the handle hit shapes. paintComponent draws that
 * image through a translate-rotate-scale transform anchored at the pivot point. A mouse press
 * picks one control by setting its allow flag, later drags change only that control's state, and
 * mouse up clears most flags. A movable data point keeps stored polar coordinates around the
 * pivot, so rotation carries it along, and reLocate shifts the ruler proportionally when the
 * display size changes.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.LayeredPane;
import com.cyderia.draw.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class Ruler extends MathTool {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked in paintComponent: showWireFrameWorks adds pivot markers, and showForecast gates
	 * drawForecast and is also passed to the rotate handle's painter.
	 */
	private boolean showWireFrameWorks = false;// Debug
	private boolean showForecast = true;

	// unscaled ruler size
	private int rulerSizeW = 1000;
	/**
	 * Unscaled size in image pixels. The length handle changes rulerSizeW and never lets it fall
	 * below 200, while rulerSizeH is never reassigned.
	 */
	private int rulerSizeH = 150;

	private Image imageRulerBackground = null;
	/**
	 * Multiplies the unscaled size to get the on-screen size; the resize handle keeps it between
	 * 0.45 and 1.50.
	 */
	private double rulerScale = 0.55; // Dynamic
	private Image imageRuler = null;

	/**
	 * Opposite corner of the unrotated ruler, pivot plus (rulerWidth, rulerHeight). It is rebuilt
	 * whenever the pivot, scale or length changes, and is handed to the data point while that
	 * point is dragged.
	 */
	private Point rulerEndPoint = new Point();

	private RotateType rotateType;
	/**
	 * Pivot of rotation and origin of the paint transform; with CORNER_NW it is also the top-left
	 * corner of the unrotated ruler.
	 */
	private Point rulerRotateCenterPoint = new Point();
	/**
	 * On-screen size, the unscaled size times rulerScale truncated to int: 1000×150 at 0.55 gives
	 * 550×82.
	 */
	private int rulerWidth;
	private int rulerHeight;

	// The rotation angles are accumulated while dragging, so they are kept
	// between drag events.
	private double rulerRotateAngle = 0; // current rotation angle, Dynamic
	/**
	 * Both values are in degrees; rulerRotateAngleLast is normalised by ToolGeom.checkRotateAngle
	 * before each rotate step adds to it, and the Reset switch sets both to 0.
	 */
	private double rulerRotateAngleLast = 0; // angle of the previous drag step
	/**
	 * Recomputed on mouse up and on every paint as the data point's angle minus the ruler angle
	 * minus 90.
	 */
	private double rulerCurrentDegrees = 0; // angle relative to the data point, Dynamic

	private ToolSwitch toolSwitch_mm;

	private ToolRotate toolRotate; // rotation handle
	private boolean rulerRotateFlag = false;
	/**
	 * Pointer direction around the pivot, in radians, from the previous rotate drag event;
	 * rulerRotateFlag false marks the next rotate step as the first of a drag.
	 */
	private double lastMouseRotateAngle = 0;

	private ToolResize toolResize; // size change (diagonal)
	private ToolMove toolMove; // move whole ruler (inside)

	private ToolLength toolLength;
	private ToolDataPoint toolDataPoint;

	// calculation data for keeping data point on rotation and movement
	private int datapoint_distance = 0;
	/**
	 * datapoint_distance and datapoint_rotate are the data point's polar coordinates around the
	 * pivot, captured when the point is placed or dragged. datapoint_rotate_last is the ruler
	 * angle at that moment, so later rotation turns the point only by the difference.
	 */
	private double datapoint_rotate = 0;
	private double datapoint_rotate_last = 0;

	// ToolSwitch to Hide or Show Value from cursor
	private ToolSwitch toolSwitch_ShowHide;
	// ToolSwitch to reset the original state
	private ToolSwitch toolSwitch_Reset;

	/**
	 * Pointer at the previous press or accepted drag event; drag handlers take the difference to
	 * it as the per-event delta.
	 */
	private int lastMouseX = 0;
	private int lastMouseY = 0;
	/**
	 * Latest hover or drag pointer, passed to the handle painters in paintComponent.
	 */
	private int lastMouseMoveX = 0;
	private int lastMouseMoveY = 0;

	/**
	 * Holds the Dimension object the renderer exposed at construction; lastW and lastH keep its
	 * size from construction or the last reLocate, and reLocate uses them as the base for its
	 * rescale factors.
	 */
	private Dimension dimension = null;
	private int lastW = 0;
	private int lastH = 0;

	/**
	 * Sizes the component to the whole display and centres the ruler on it. It then loads images
	 * and handles, renders the face, and places the data point relative to the pivot.
	 */
	public Ruler() {
		super();

		dimension = DrawDomain.getInstance().getPageRenderer().displayDimension;
		setPreferredSize(dimension);
		setBounds(0, 0, (int) dimension.getWidth(), (int) dimension.getHeight());

		lastW = (int) dimension.getWidth();
		lastH = (int) dimension.getHeight();

		setOpaque(false);

		rotateType = RotateType.CORNER_NW;

		rulerWidth = (int) (rulerSizeW * rulerScale);
		rulerHeight = (int) (rulerSizeH * rulerScale);

		// Centring example: on an 800×600 display, a 550×82 ruler gets its top-left at (400-275,
		// 300-41) = (125, 259).
		int rulerCenterX = rulerWidth / 2;
		int rulerCenterY = rulerHeight / 2;

		// center the ruler on the page
		int rulerX = lastW / 2 - rulerCenterX;
		int rulerY = lastH / 2 - rulerCenterY;

		// With CORNER_NW, the value set above, the pivot is the ruler's top-left corner, which is
		// where paintComponent later translates to.
		switch (rotateType) {
		case CORNER_NW:
			rulerRotateCenterPoint.x = rulerX;
			rulerRotateCenterPoint.y = rulerY;
			break;
		case CENTER:
			rulerRotateCenterPoint.x = rulerX + rulerCenterX;
			rulerRotateCenterPoint.y = rulerY + rulerCenterY;
			break;
		default:
			break;
		}

		rulerEndPoint = new Point(rulerX + rulerWidth, rulerY + rulerHeight);

		try {
			imageRulerBackground = ResourceManager.getInstance().getImage(
					"mathtools_glass_rectangle.png");
			// DrawRuler flushes and replaces this image and assigns shapes to the tools, so the
			// image and every tool must exist before the DrawRuler call below.
			imageRuler = new BufferedImage(rulerWidth, rulerHeight,
					BufferedImage.TYPE_INT_ARGB);

			toolDataPoint = new ToolDataPoint(false);
			toolSwitch_ShowHide = new ToolSwitch("Show", "Hide");
			toolSwitch_Reset = new ToolSwitch("Reset", "Reset");

			toolSwitch_mm = new ToolSwitch("", "");
			toolMove = new ToolMove();
			toolResize = new ToolResize();
			toolRotate = new ToolRotate(new Point(0, 0));
			toolLength = new ToolLength();

		} catch (Exception e) {
			e.printStackTrace();
		}

		lastMouseX = rulerRotateCenterPoint.x;
		lastMouseY = rulerRotateCenterPoint.y;

		DrawRuler(rulerSizeW, rulerSizeH, "mm");

		// The first tick sits 15 image pixels in and is scaled by rulerScale, so this x is one
		// pixel past it on screen; y is 50 pixels above the pivot.
		toolDataPoint.setX((int) ((double) rulerRotateCenterPoint.x
				+ (double) (15.0 * rulerScale) + 1));
		toolDataPoint.setY(rulerRotateCenterPoint.y - 50);

		// Capture the point's polar position around the pivot, with datapoint_rotate_last 0
		// because the ruler has not been rotated yet.
		datapoint_distance = (int) ToolGeom.getRadius(
				rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
				toolDataPoint.getX(), toolDataPoint.getY());
		datapoint_rotate = ToolGeom.getRotateAngle(
				rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
				toolDataPoint.getX(), toolDataPoint.getY());
		datapoint_rotate_last = 0;

		repaint();
	}

	@Override
	public void setVisible(boolean aFlag) {
		// Each time the ruler is shown, it is added to the layered pane at layer 1000 and brought
		// to the front of that layer before becoming visible.
		if (aFlag) {
			LayeredPane.getLayeredPane().add(this,
					Integer.valueOf(1000));
			moveToFront();
		}

		super.setVisible(aFlag);
	}

	@Override
	public void moveToFront() {
		LayeredPane.getLayeredPane()
				.moveToFront(this);
	}

	@Override
	public int getPosition() {
		return LayeredPane.getLayeredPane()
				.getPosition(this);
	}

	@Override
	public double getScale() {
		return rulerScale;
	}

	@Override
	public void reLocate() {
		// Factors compare the current display size with the last recorded one. The ruler keeps its
		// on-screen size while its centre moves proportionally. Example with facX 2: pivot x 100
		// becomes 200, sx = 1000·0.55·2 = 1100, cx = 750, and the new pivot x is 750 − 275 = 475.
		// That puts the old centre 375 at 750.
		double facX = dimension.getWidth() / (double) lastW;
		double facY = dimension.getHeight() / (double) lastH;
		int oldX = rulerRotateCenterPoint.x;
		int oldY = rulerRotateCenterPoint.y;

		// Compound assignment with a double truncates the scaled coordinate back to int.
		rulerRotateCenterPoint.x *= facX;
		rulerRotateCenterPoint.y *= facY;

		double tempScaleX = rulerScale;
		double tempScaleY = rulerScale;

		tempScaleX *= facX;
		tempScaleY *= facY;

		int sx = (int) ((double) rulerSizeW * tempScaleX);
		int sy = (int) ((double) rulerSizeH * tempScaleY);

		int cx = rulerRotateCenterPoint.x + sx / 2;
		int cy = rulerRotateCenterPoint.y + sy / 2;

		rulerRotateCenterPoint.x = cx - rulerWidth / 2;
		rulerRotateCenterPoint.y = cy - rulerHeight / 2;

		rulerEndPoint = new Point(rulerRotateCenterPoint.x + rulerWidth,
				rulerRotateCenterPoint.y + rulerHeight);

		// The data point shifts by the same amount the pivot moved, so it keeps its place on the
		// ruler.
		int tx = toolDataPoint.getX() + rulerRotateCenterPoint.x - oldX;
		int ty = toolDataPoint.getY() + rulerRotateCenterPoint.y - oldY;

		toolDataPoint.alongWithMove(tx, ty, toolDataPoint.getX(),
				toolDataPoint.getY());

		// Record the new size so the next call measures its factors from here.
		lastW = (int) dimension.getWidth();
		lastH = (int) dimension.getHeight();

		repaint();
	}

	public void doMouseClick(MouseEvent me) {

	}

	@Override
	public void doMouseDown(MouseEvent me, boolean overLap) {

		lastMouseX = me.getX();
		lastMouseY = me.getY();

		Point mousePointer = new Point(me.getX(), me.getY());

		// Clear every allow flag so only the control picked below reacts to the following drags.
		toolDataPoint.setAllow(false);
		toolMove.setAllow(false);
		toolResize.setAllow(false);
		toolRotate.setAllow(false);
		toolLength.setAllow(false);
		mouseDownHere = true;

		// When overLap is true nothing is hit-tested and mouseDownHere ends false. Otherwise the
		// first match in this order wins, so the data point and switches beat the handles, and the
		// move area, which spans the whole face, is tried last.
		if (!overLap) {

			if (toolDataPoint.IsMouseOver(mousePointer)) {
				toolDataPoint.setAllow(true);
				toolDataPoint.setShowGeneralPath(true);
				repaint();
				return;
			} else if (toolSwitch_ShowHide.IsMouseOver(mousePointer)) {
				toolSwitch_ShowHide.setAllow(true);
				toolSwitch_ShowHide.setShowGeneralPath(true);

				// Next Switch
				if (toolSwitch_ShowHide.getSwitchNo() == 0) {
					toolSwitch_ShowHide.setSwitchNo(1);
				} else {
					toolSwitch_ShowHide.setSwitchNo(0);
				}
				repaint();
				return;

			} else if (toolSwitch_Reset.IsMouseOver(mousePointer)) {
				toolSwitch_Reset.setAllow(true);
				toolSwitch_Reset.setShowGeneralPath(true);

				// The data point gets the current angle before it is zeroed. It is then re-placed
				// from its stored polar coordinates with rulerRotateAngle now 0.
				toolDataPoint.updateRotateAngle2(rulerRotateAngle);
				rulerRotateAngle = 0;
				rulerRotateAngleLast = 0;

				// Reset DataPoint
				Point datapoint_point = ToolGeom.getDrawLineXYFromCenter(
						rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
						datapoint_distance, -90.0 + datapoint_rotate
								- (rulerRotateAngle - datapoint_rotate_last));

				toolDataPoint.setX((int) (datapoint_point.getX()));
				toolDataPoint.setY((int) (datapoint_point.getY()));

				repaint();
				return;

			} else if (toolSwitch_mm.IsMouseOver(mousePointer)) {
				toolSwitch_mm.setAllow(true);
				toolSwitch_mm.setShowGeneralPath(true);

				// mm Switch
				toolMove.setAllow(false);
				toolMove.setShowGeneralPath(false);

				// switchNo decides which edge carries millimetres and which carries inches, so the
				// face image must be rendered again.
				if (toolSwitch_mm.getSwitchNo() == 0) {
					toolSwitch_mm.setSwitchNo(1);
				} else {
					toolSwitch_mm.setSwitchNo(0);
				}
				DrawRuler(rulerSizeW, rulerSizeH, "mm");
				repaint();
				return;
			} else if (toolResize.IsMouseOver(mousePointer)) {
				toolResize.setAllow(true);
				toolResize.setShowGeneralPath(true);

				toolDataPoint.setPressed();
				repaint();
				return;

			} else if (toolRotate.IsMouseOver(mousePointer)) {

				toolRotate.setAllow(true);
				toolRotate.setShowGeneralPath(true);

				repaint();
				return;

			} else if (toolLength.IsMouseOver(mousePointer)) {

				toolLength.setAllow(true);
				toolLength.setShowGeneralPath(true);

				repaint();
				return;

			} else if (toolMove.IsMouseOver(mousePointer)) {
				toolMove.setAllow(true);
				toolMove.setShowGeneralPath(true);
				repaint();
				return;
			} else {
				mouseDownHere = false;
			}
		} else {
			mouseDownHere = false;
		}
	}

	@Override
	public boolean withinArea(Point p) {

		boolean ret = false;
		if (toolDataPoint.IsMouseOver(p)) {
			ret = true;
		} else if (toolSwitch_ShowHide.IsMouseOver(p)) {
			ret = true;
		} else if (toolSwitch_Reset.IsMouseOver(p)) {
			ret = true;
		} else if (toolSwitch_mm.IsMouseOver(p)) {
			ret = true;
		} else if (toolMove.IsMouseOver(p)) {
			ret = true;
		} else if (toolResize.IsMouseOver(p)) {
			ret = true;
		} else if (toolRotate.IsMouseOver(p)) {
			ret = true;
		}

		return ret;
	}

	@Override
	public void doMouseDrag(MouseEvent me) {

		// After ToolDataPoint moves the point, its polar coordinates and the current ruler angle
		// are captured again, so later rotations orbit from the new spot.
		if (toolDataPoint.getAllow()) {
			toolDataPoint.updateLocation_Ruler(
					me.getX(),
					me.getY(),
					lastMouseX,
					lastMouseY,
					rulerRotateCenterPoint,
					rulerEndPoint,
					getWidth(),
					getHeight());

			datapoint_distance = (int) ToolGeom.getRadius(
					rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
					toolDataPoint.getX(), toolDataPoint.getY());
			datapoint_rotate = ToolGeom.getRotateAngle(
					rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
					toolDataPoint.getX(), toolDataPoint.getY());
			datapoint_rotate_last = rulerRotateAngle;
		} else if (toolRotate.getAllow()) {

			// Counter-clockwise pointer angle around the pivot in radians, with screen y flipped
			// and built per quadrant from atan. A pointer 100 px right of and 100 px above the
			// pivot gives atan(1) = π/4; 100 px left and 100 px below gives π + π/4.
			double MouseRotateAngle = 0;
			int dx = me.getX();
			int dy = me.getY();

			if (dx > rulerRotateCenterPoint.x) {
				if (dy > rulerRotateCenterPoint.y) {
					MouseRotateAngle = 2 * Math.PI
							- Math.atan((double) (dy - rulerRotateCenterPoint.y)
									/ (dx - rulerRotateCenterPoint.x));
				} else {
					MouseRotateAngle = Math
							.atan((double) (rulerRotateCenterPoint.y - dy)
									/ (dx - rulerRotateCenterPoint.x));
				}
			} else { // Left hemisphere
				if (dy > rulerRotateCenterPoint.y) {
					MouseRotateAngle = Math.PI
							+ Math.atan((double) (dy - rulerRotateCenterPoint.y)
									/ (rulerRotateCenterPoint.x - dx));
				} else {
					MouseRotateAngle = Math.PI
							- Math.atan((double) (rulerRotateCenterPoint.y - dy)
									/ (rulerRotateCenterPoint.x - dx));
				}
			}

			// rotation direction is inverted
			double angle = -1.0 * (MouseRotateAngle - lastMouseRotateAngle);

			// The step is negated because Java2D rotates clockwise on screen for positive angles,
			// so the ruler follows the pointer. Storing the current direction makes the next step
			// relative to this one.
			lastMouseRotateAngle = MouseRotateAngle;

			// Rounded to whole degrees. A step under half a degree becomes 0 and is lost, since
			// lastMouseRotateAngle has already moved on.
			long rotateAngle = Math.round(180.0 / Math.PI * angle);

			// ignore the jump on the first drag step
			if (!rulerRotateFlag) {

				// lastMouseRotateAngle still holds the end of the previous drag, so the first step
				// may be a jump. If one drag ended at 90° and the next starts at 10°, the 80° step
				// is discarded; since rotateAngle is a long, any step of 3° or more counts.
				if (rotateAngle > 2.5 || rotateAngle < -2.5)
					rotateAngle = 0;

				rulerRotateFlag = true;
			}

			rulerRotateAngleLast = ToolGeom
					.checkRotateAngle(rulerRotateAngleLast);

			// Accumulate the whole-degree step onto the normalised previous angle.
			rulerRotateAngle = rotateAngle + rulerRotateAngleLast;
			rulerRotateAngleLast = rulerRotateAngle;

			toolDataPoint.updateRotateAngle1(rulerRotateAngle);

			// Calculate centric circular movement
			double datapoint_rotate2 = -90 + datapoint_rotate
					- (rulerRotateAngle - datapoint_rotate_last);

			// The point is placed at its stored distance and at -90 plus its captured angle minus
			// the rotation since capture. Captured at 30 with the ruler at 0, turning the ruler to
			// 20 gives -90 + 30 - 20 = -80.
			Point datapoint_point = ToolGeom.getDrawLineXYFromCenter(
					rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
					datapoint_distance, datapoint_rotate2);

			toolDataPoint.setX((int) (datapoint_point.getX()));
			toolDataPoint.setY((int) (datapoint_point.getY()));

			lastMouseMoveX = me.getX();
			lastMouseMoveY = me.getY();

			toolRotate.setShowGeneralPath(true);
		} else if (toolResize.getAllow()) {
			double scale = 1;

			int xShift = me.getX() - lastMouseX;
			int yShift = me.getY() - lastMouseY;

			scale = xShift;

			double speedScale = 200.0;
			// Only horizontal movement counts, at 200 pixels per unit of scale. Dragging 20 px
			// right adds 0.1, and the result is clamped to 0.45 to 1.50.
			double tempScale = rulerScale;
			tempScale += scale / speedScale;

			// Check Ruler Scale bound
			if (tempScale < 0.45) {
				tempScale = 0.45;
			} else if (tempScale > 1.50) {
				tempScale = 1.50;
			}

			int tempWidth = (int) (rulerSizeW * tempScale);
			int tempHeight = (int) (rulerSizeH * tempScale);

			// The new scale applies only if the unrotated far corner stays inside the display;
			// otherwise this event changes nothing but the last pointer.
			if ((rulerRotateCenterPoint.x + tempWidth) < dimension.getWidth()
					&& (rulerRotateCenterPoint.y + tempHeight) < dimension
							.getHeight()) {
				rulerScale = tempScale;
				rulerWidth = tempWidth;
				rulerHeight = tempHeight;
				rulerEndPoint = new Point(rulerRotateCenterPoint.x
						+ rulerWidth, rulerRotateCenterPoint.y + rulerHeight);

				lastMouseMoveX = me.getX();
				lastMouseMoveY = me.getY();

				toolResize.setShowGeneralPath(true);
			}
		} else if (toolLength.getAllow()) {
			boolean bLength = true;
			// The width in unscaled units grows or shrinks by the horizontal delta. Below 200 the
			// event is ignored; otherwise the face is rendered again and the on-screen size
			// recomputed.
			int xShift = me.getX() - lastMouseX;

			int tempSizeW = rulerSizeW; // Original
			tempSizeW += xShift;

			if (tempSizeW < 200) {
				bLength = false;
			}

			if (bLength) {
				rulerSizeW = tempSizeW;
				lastMouseMoveX = me.getX();
				lastMouseMoveY = me.getY();

				toolLength.setShowGeneralPath(true);

				DrawRuler(rulerSizeW, rulerSizeH, "mm");

				rulerWidth = (int) (rulerSizeW * rulerScale);
				rulerHeight = (int) (rulerSizeH * rulerScale);
				rulerEndPoint = new Point(rulerRotateCenterPoint.x
						+ rulerWidth, rulerRotateCenterPoint.y + rulerHeight);
			}
		} else if (toolMove.getAllow()) {
			// The ruler's unrotated bounds are tested at their proposed position; a move that
			// would push more than half its width or height past any component edge is refused.
			Rectangle rect = new Rectangle(rulerRotateCenterPoint.x,
					rulerRotateCenterPoint.y, rulerWidth, rulerHeight);
			rect.translate(me.getX() - lastMouseX, me.getY() - lastMouseY);
			// keep at least half of the ruler on the page
			if (rect.x < 0 - rect.width / 2 || rect.y < 0 - rect.height / 2
					|| rect.x + rect.width / 2 > getWidth()
					|| rect.y + rect.height / 2 > getHeight()) {
				// Returning here skips the last-pointer update and the repaint, so the next event
				// measures its delta from the last accepted position.
				return;
			}
			rulerRotateCenterPoint.x += ((int) (me.getX() - lastMouseX));
			rulerRotateCenterPoint.y += ((int) (me.getY() - lastMouseY));

			rulerEndPoint = new Point(rulerRotateCenterPoint.x
					+ rulerWidth, rulerRotateCenterPoint.y + rulerHeight);

			// The data point follows by the same pointer delta.
			toolDataPoint.alongWithMove(me.getX(), me.getY(), lastMouseX,
					lastMouseY);

			lastMouseMoveX = me.getX();
			lastMouseMoveY = me.getY();

			toolMove.setShowGeneralPath(true);

		}

		// Reached by every drag branch except a refused move, so each accepted event's delta
		// starts from this pointer.
		lastMouseX = me.getX();
		lastMouseY = me.getY();

		repaint();
	}

	@Override
	public void doMouseMove(MouseEvent me, boolean overLap) {

		lastMouseMoveX = me.getX();
		lastMouseMoveY = me.getY();

		Point mousePointer = new Point(me.getX(), me.getY());

		// Clear all highlights first so only the hovered control is drawn highlighted.
		toolDataPoint.setShowGeneralPath(false);
		toolSwitch_ShowHide.setShowGeneralPath(false);
		toolSwitch_Reset.setShowGeneralPath(false);
		toolSwitch_mm.setShowGeneralPath(false);
		toolMove.setShowGeneralPath(false);
		toolResize.setShowGeneralPath(false);
		toolRotate.setShowGeneralPath(false);
		toolLength.setShowGeneralPath(false);

		mouseMoveHere = true;

		if (!overLap) {

			// Hovering also sets allow, but doMouseDown clears every flag before its own hit test.
			// Checks use the same order as in doMouseDown, each with its own cursor.
			if (toolDataPoint.IsMouseOver(mousePointer)) {
				toolDataPoint.setAllow(true);
				toolDataPoint.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
				return;
			} else if (toolSwitch_ShowHide.IsMouseOver(mousePointer)) {
				toolSwitch_ShowHide.setAllow(true);
				toolSwitch_ShowHide.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
				return;

			} else if (toolSwitch_Reset.IsMouseOver(mousePointer)) {
				toolSwitch_Reset.setAllow(true);
				toolSwitch_Reset.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
				return;

			} else if (toolSwitch_mm.IsMouseOver(mousePointer)) {
				toolSwitch_mm.setAllow(true);
				toolSwitch_mm.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
				return;
			} else if (toolResize.IsMouseOver(mousePointer)) {
				toolResize.setAllow(true);
				toolResize.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				repaint();
				return;

			} else if (toolRotate.IsMouseOver(mousePointer)) {

				toolRotate.setAllow(true);
				toolRotate.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
				return;

			} else if (toolLength.IsMouseOver(mousePointer)) {

				toolLength.setAllow(true);
				toolLength.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				repaint();
				return;

			} else if (toolMove.IsMouseOver(mousePointer)) {
				toolMove.setAllow(true);
				toolMove.setShowGeneralPath(true);

				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				repaint();
				return;
			}
		}

		// Nothing hovered or overLap true: default cursor, and no control claims the pointer.
		mouseMoveHere = false;

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}

	@Override
	public void doMouseUp(MouseEvent me) {

		toolRotate.setAllow(false);
		toolResize.setAllow(false);
		toolMove.setAllow(false);
		toolLength.setAllow(false);
		// The data point's allow flag is left as is. Clearing rulerRotateFlag makes the next
		// rotate drag discard an oversized first step.
		rulerRotateFlag = false;

		// Save Current Degrees
		rulerCurrentDegrees = toolDataPoint.getRotateAngle() - rulerRotateAngle
				- 90;

		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		// Drawn at 70% opacity when the ruler is not at position 0 in its layer.
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);

		// Backup Old AffineTransform
		AffineTransform oldXform = g2.getTransform();

		// semi-transparent when not the front-most tool
		if (LayeredPane.getLayeredPane()
				.getPosition(this) != 0)
			g2.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.7f));

		// Save Current Degrees
		rulerCurrentDegrees = toolDataPoint.getRotateAngle() - rulerRotateAngle
				- 90;
		if (showForecast) {
			drawForecast(g2);
		}
		if (showWireFrameWorks)
			drawWireFrameWorks(g2); // Debug

		// The transform is built in the order translate to pivot, rotate about that origin, then
		// scale. The image's top-left therefore lands on the pivot and the face turns about it.
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(
				(double) rulerRotateCenterPoint.x,
				(double) rulerRotateCenterPoint.y);

		affineTransform.translate(0, 0);

		// rotate around the translated origin
		affineTransform.rotate(Math.toRadians(rulerRotateAngle), 0, 0);

		affineTransform.scale(rulerScale, rulerScale);

		// The transform is passed to each handle before it is drawn so its shape follows the
		// ruler's position, rotation and scale.
		toolSwitch_mm.setGeneralPath2(affineTransform); // GeneralPath1 -->
														// GeneralPath2
		toolSwitch_mm.ShowGeneralPath2(g2, 0, 0);

		toolMove.setGeneralPath2(affineTransform); // GeneralPath1 -->
													// GeneralPath2
		toolMove.showGeneralPath2(g2, true, rulerScale, lastMouseMoveX,
				lastMouseMoveY);

		// The face is drawn after the unit switch and move area and before the resize, rotate and
		// length handles, so those three paint over it.
		g2.drawImage(imageRuler, affineTransform, null);

		toolResize.setGeneralPath2(affineTransform);
		toolResize.showGeneralPath2_Ruler(g2, rulerScale, rulerRotateAngle,
				lastMouseMoveX, lastMouseMoveY, rulerRotateCenterPoint.x,
				rulerRotateCenterPoint.y, rulerWidth, rulerHeight);

		toolRotate.setGeneralPath2(affineTransform);
		toolRotate.showGeneralPath2_Ruler(g2, rulerScale, rulerRotateAngle,
				toolDataPoint.getTri_A(), toolDataPoint.getTri_C(),
				rulerSizeW, rulerSizeH, showWireFrameWorks, showForecast);

		toolLength.setGeneralPath2(affineTransform); // GeneralPath1 -->
														// GeneralPath2
		toolLength.showGeneralPath2_Ruler(g2, rulerScale, lastMouseMoveX,
				lastMouseMoveY);

		// Show/Hide state 1 makes the data point show its measurement values.
		boolean bShowMeasurementUnits = false;
		if (toolSwitch_ShowHide.getSwitchNo() == 1) {
			bShowMeasurementUnits = true;
		}

		toolDataPoint.showMeasurementUnits(g2, rulerScale,
				rulerRotateCenterPoint.x, rulerRotateCenterPoint.y,
				rulerWidth, rulerHeight, -1 * rulerRotateAngle,
				bShowMeasurementUnits, getFontMetrics(getFont()),
				showWireFrameWorks);

		toolDataPoint.ShowGeneralPath2(g2);
		// hide/show point at the right of rulerDataPoint
		int xShowHide = toolDataPoint.getCenterX() + 30;
		// Both switches are 32×24 rectangles 30 px right of the data point's centre. Show/Hide
		// ends 36 px above centre plus height, and Reset sits 22 px lower, 14 px above it.
		int yShowHide = toolDataPoint.getCenterY()
				+ toolDataPoint.getHeight() - 4 - 22 - 10;

		toolSwitch_ShowHide.setGeneralPath1((new GeneralPath(new Rectangle(
				xShowHide, yShowHide - 1, 32, 24))));

		toolSwitch_ShowHide.setGeneralPath_1_to_2();
		toolSwitch_ShowHide.ShowGeneralPath2(g2, xShowHide, yShowHide);

		toolSwitch_ShowHide.setLabel(g2, xShowHide, yShowHide);

		// Reset switch below the hide/show switch
		int xReset = toolDataPoint.getCenterX() + 30;
		int yReset = toolDataPoint.getCenterY()
				+ toolDataPoint.getHeight()
				- 4
				- 10;

		toolSwitch_Reset.setGeneralPath1((new GeneralPath(new Rectangle(xReset,
				yReset - 1, 32, 24))));

		toolSwitch_Reset.setGeneralPath_1_to_2();
		toolSwitch_Reset.ShowGeneralPath2(g2, xReset, yReset);

		toolSwitch_Reset.setLabel(g2, xReset, yReset);

		if (showWireFrameWorks) {
			g2.setStroke(new BasicStroke(2f));
			g2.setColor(Color.black);
			g2.drawArc(rulerRotateCenterPoint.x - 15,
					rulerRotateCenterPoint.y - 15, 30, 30, 0, 360);
		}

		// Reconstruct Old Graphics Configuration
		g2.setTransform(oldXform);
		g2.dispose();
	}

	/**
	 * Renders the unscaled face into a new ARGB image and sets each handle's unscaled hit shape to
	 * match. It must run again whenever the length or unit switch changes.
	 */
	private void DrawRuler(int sizeW, int sizeH, String rulerType) {
		int X = 4;
		int Y = 4;
		// A 4-pixel margin on each side is taken off, so 1000×150 yields a 992×142 image.
		sizeW -= (X * 2);
		sizeH -= (Y * 2);
		int width = sizeW;
		int height = sizeH;
		int centerX = sizeW / 2;
		int centerY = sizeH / 2;

		double scale = 1;

		imageRuler.flush();
		imageRuler = null;
		imageRuler = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = null;

		g = (Graphics2D) imageRuler.getGraphics();

		// Clear to fully transparent so the glass background's alpha shows through.
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, width + (X * 2), height + (Y * 2));
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);

		// mm/INCHES switch
		toolSwitch_mm
				.setGeneralPath1(new GeneralPath(new Rectangle(10, centerY
						- toolSwitch_mm.getImageUpDnSize().y,
						toolSwitch_mm.getImageUpDnSize().x, toolSwitch_mm
								.getImageUpDnSize().y * 2)));
		// The unit switch's hit area is the up image stacked on the down image, centred vertically
		// at x 10; both are drawn before the background, which is painted over them.
		g2.drawImage(toolSwitch_mm.getImageUp(), 10, centerY
				- toolSwitch_mm.getImageUpDnSize().y,
				toolSwitch_mm.getImageUpDnSize().x, toolSwitch_mm
						.getImageUpDnSize().y, null);
		g2.drawImage(toolSwitch_mm.getImageDown(), 10, centerY,
				toolSwitch_mm.getImageUpDnSize().x, toolSwitch_mm
						.getImageUpDnSize().y, null);

		g2.drawImage(imageRulerBackground, 0, 0, width, height, null);

		// Hit shapes are in image coordinates: the move rectangle covers the face, and 50-pixel
		// circles at the right end hold rotate at the top, length in the middle and resize at the
		// bottom.
		toolMove.setGeneralPath1(new GeneralPath(new Rectangle(0, 0, width - 2,
				height - 2)));

		toolRotate.setGeneralPath1(new GeneralPath(new Arc2D.Float(width - 50,
				0, 50, 50, 0, 360, Arc2D.OPEN)));

		toolLength.setGeneralPath1(new GeneralPath(new Arc2D.Float(width - 50,
				centerY - 25, 50, 50, 0, 360, Arc2D.OPEN)));
		toolResize.setGeneralPath1(new GeneralPath(new Arc2D.Float(width - 50,
				height - 50, 50, 50, 0, 360, Arc2D.OPEN)));

		g2.setStroke(new BasicStroke(2f)); // default 1f
		g2.setColor(Color.black);

		g2.draw(toolMove.getGeneralPath1());

		// create font
		int fontSize = 16;
		Font font = new Font("Arial", Font.BOLD, fontSize);
		g2.setFont(font);
		g2.setColor(Color.BLACK);

		// scale edge (0 = top, height = bottom) for each unit
		int rulerHeight_MM = 0;
		int rulerHeight_INCHES = 0;

		// Switch 0 puts millimetres on the top edge and inches on the bottom; switch 1 swaps them.
		// Ticks grow inward from whichever edge is chosen.
		if (toolSwitch_mm.getSwitchNo() == 0) {
			rulerHeight_MM = 0;
			rulerHeight_INCHES = height;
		} else if (toolSwitch_mm.getSwitchNo() == 1) {
			rulerHeight_MM = height;
			rulerHeight_INCHES = 0;
		}
		// mm
		double ratio = 7.0 * scale;
		// ratio is the pixel gap between ticks, starting at x 15 and stopping before width − 50.
		// For a 992-wide image, x = 15 + 7k, and the loop ends when that reaches 942, giving 133
		// ticks.
		double x = 15;
		double h1 = 0; // for long bar
		double h2 = 0; // for middle bar
		double mm = 0;
		boolean bLabel = false;

		int pixel = 0;
		boolean bQuit = false;

		// pixel only counts loop passes until it reaches ratio; placement comes from x alone.
		while (!bQuit) {
			pixel++;
			if (pixel >= ratio) {
				pixel = 0;
				g2.setColor(Color.BLACK);
				int tickHeight = (int) ((double) 15 * scale);
				// Every tenth tick is long and labelled 0, 10, 20 and so on. h2 restarts every 5
				// ticks, so the middle branch falls on the fifth tick of each ten.
				if (h1 == 0) // 0 <= h1 < 10
				{
					tickHeight = (int) ((double) 30 * scale);

					String s = Integer.toString(Math.abs((int) mm)) + "";
					int stringLen = (int) g2.getFontMetrics()
							.getStringBounds(s, g2).getWidth();
					int start = stringLen / 2;
					if (rulerHeight_MM == 0)
						g2.drawString(s, (int) x - start, tickHeight + 18);
					else
						g2.drawString(s, (int) x - start, rulerHeight_MM
								- tickHeight - 8);
					mm += 10.0;
				} else if (h2 == 0) // middle bar
				{
					tickHeight = (int) ((double) 30 * scale);
					if (!bLabel) {
						int stringLen = (int) g2
								.getFontMetrics()
								.getStringBounds(
										"MM",
										g2).getWidth();

						int start = stringLen / 2;
						if (rulerHeight_MM == 0)
							g2.drawString(
									"MM",
									(int) x - start, tickHeight + 18);
						else
							g2.drawString(
									"MM",
									(int) x - start, rulerHeight_MM - tickHeight - 8);

						bLabel = true;
					}
				}

				// Long millimetre ticks are red, while their labels stay black because the colour
				// changes after the text is drawn.
				if (h1 == 0) {
					g2.setColor(ToolColor.mRed);
				}
				if (rulerHeight_MM == 0)
					g2.drawLine((int) x, 0, (int) x, tickHeight);
				else
					g2.drawLine((int) x, rulerHeight_MM, (int) x,
							rulerHeight_MM - tickHeight);

				// h1 cycles 0 to 9 and h2 cycles 0 to 4; both are 0 together on every tenth tick.
				h1 += 1;
				if (h1 >= 10)
					h1 = 0;
				h2 += 1;
				if (h2 >= 5)
					h2 = 0;

				x += ratio;
				if (x >= width - 50)
					bQuit = true;
			}
		}

		// INCHES (1/8 inch steps)
		ratio = 22.224999999999998 * scale;
		// Same stepping as the millimetre loop: h1 cycles 0 to 7 for a long, labelled tick whose
		// number counts whole inches, and h2 cycles 0 to 3 for a long unlabelled tick at the
		// fourth.
		x = 15;
		h1 = 0; // for long bar
		h2 = 0; // for middle bar
		double in = 0;

		pixel = 0;
		bQuit = false;

		while (!bQuit) {
			pixel++;
			if (pixel >= ratio) {
				pixel = 0;

				int tickHeight = (int) ((double) 15 * scale);
				if (h1 == 0) // 0 <= h1 < 8
				{
					tickHeight = (int) ((double) 30 * scale);

					String s = Integer.toString(Math.abs((int) in)) + "";
					int stringLen = (int) g2.getFontMetrics()
							.getStringBounds(s, g2).getWidth();
					int start = stringLen / 2;
					g2.setColor(ToolColor.mBlue);

					if (rulerHeight_INCHES == 0)
						g2.drawString(s, (int) x - start, tickHeight + 18);
					else
						g2.drawString(s, (int) x - start, rulerHeight_INCHES
								- tickHeight - 8);

					in += 1.0;

				} else if (h2 == 0) // middle bar
				{
					tickHeight = (int) ((double) 30 * scale);
					if (!bLabel) {
						int stringLen = (int) g2.getFontMetrics()
								.getStringBounds("INCHES 1/8", g2).getWidth();

						int start = stringLen / 2;
						g2.setColor(ToolColor.mBlue);

						if (rulerHeight_INCHES == 0)
							g2.drawString("INCHES 1/8",
									(int) x - start, tickHeight + 18);
						else
							g2.drawString("INCHES 1/8",
									(int) x - start, rulerHeight_INCHES - tickHeight - 8);

						bLabel = true;
					}
				}

				// Long inch ticks are blue and the rest black.
				if (h1 == 0) {
					g2.setColor(ToolColor.mBlue);
				} else {
					g2.setColor(Color.BLACK);
				}
				if (rulerHeight_INCHES == 0)
					g2.drawLine((int) x, 0, (int) x, tickHeight);
				else
					g2.drawLine((int) x, rulerHeight_INCHES, (int) x,
							rulerHeight_INCHES - tickHeight);

				h1 += 1;
				if (h1 >= 8)
					h1 = 0;

				h2 += 1;
				if (h2 >= 4)
					h2 = 0;

				x += ratio;
				if (x >= width - 50)
					bQuit = true;
			}
		}

		// Handle icons are drawn last, over the ticks, at the same positions as the hit circles
		// set above.
		g2.drawImage(toolRotate.getImage(), width - 50, 0, 50, 50, null);

		g2.drawImage(toolLength.getImage(), width - 50, centerY - 25, 50, 50,
				null);
		g2.drawImage(toolResize.getImage(), width - 50, height - 50, 50, 50,
				null);
	}

	/**
	 * Marks the pivot with a dashed 10-pixel-radius circle when the wireframe flag is on.
	 */
	private void drawWireFrameWorks(Graphics g) {
		if (showWireFrameWorks) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);

			int radius = 10;

			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND, 1, new float[] { 2f }, 0));
			g2.setColor(ToolColor.mBlue);
			g2.drawArc(rulerRotateCenterPoint.x - radius,
					rulerRotateCenterPoint.y - radius, radius * 2, radius * 2,
					0, 360);
		}
	}

	private void drawForecast(Graphics g) {
		if (showForecast) {
			ToolGraphics.getGraphics2D(g);
		}
	}

	/**
	 * Where the constructor places the pivot: the top-left corner, or the middle of the ruler.
	 */
	public enum RotateType {
		CORNER_NW,
		CENTER
	}
}
