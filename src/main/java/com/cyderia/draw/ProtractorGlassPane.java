/*
 * Shows a movable, resizable and rotatable protractor image as a transparent overlay on the
 * drawing page, and reads off an angle A and its supplement B from a marker the user drags. Mouse
 * listeners are built in the constructor but only registered while the pane is visible, and they
 * forward to the doMouse methods. A press or hover sets one of four mode flags (moving, sizing,
 * rotating, isDisplayingAngle), and doMouseDrag acts on whichever is set. paintComponent rebuilds
 * every handle position from protractorBounds on each repaint and applies the rotation transform
 * atRot, so the hit areas tested by the mouse handlers follow the drawn protractor. Two presses
 * within 300 ms, or a multi-click press, close the protractor view.
 */
package com.cyderia.draw;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Full-size glass pane whose geometry lives in protractorBounds (unrotated) plus a rotation about
 * a pivot near the bottom middle of the image.
 */
class ProtractorGlassPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Rounds half up toward positive infinity, so 2.5 gives 3 and -2.5 gives -2; used to snap
	 * transformed corner and handle points to whole pixels.
	 */
	public static int round(double num) {
		return (int) StrictMath.floor(num + 0.5);
	}

	/**
	 * Rotation about (rotateCentreX, rotateCentreY); stays null until the first rotate drag and is
	 * cleared by exitProtractor, and while null the outline and handles are used unrotated.
	 */
	private AffineTransform atRot = null;

	private double centreX;

	private double centreY;

	/**
	 * Set at the start of each drag to the pointer step since the last event; the moving branch
	 * overwrites it with the offset from the press point, and paintComponent rebuilds atRot only
	 * when one of them is nonzero.
	 */
	private int deltaX;

	private int deltaY;

	/**
	 * Image width over height, used to size the protractor at 450 wide and to keep proportions
	 * while resizing.
	 */
	private double aspectratio;

	/**
	 * Current reading in degrees; A is drawn as its absolute value and B as 180 minus that.
	 */
	private double dispAngle = 0.0;

	private DrawDomain domain;

	private NumberFormat formatter = new DecimalFormat("#0.00");

	private Image image = ResourceManager.getInstance().getImage("protractor.png");

	/**
	 * True while the angle marker is being dragged; it also stops paintComponent from snapping the
	 * marker and resize handle back to the protractor corners.
	 */
	private boolean isDisplayingAngle = false;

	/**
	 * Previous atan result in radians, so a rotate drag can add the change between events once the
	 * accumulated angle passes about 1.5 rad.
	 */
	private double lastangle = 0.0;

	private double lastDisplayangle = 0.0;

	/**
	 * Time of the last press that got past the popup test; a new press less than 300 ms later
	 * exits the protractor.
	 */
	private long lastMouseDown = 0L;

	private int lastX;

	private int lastY;

	private boolean listenersAdded = false;

	private MouseAdapter mouseListener;

	private MouseMotionAdapter mouseMotionListener;

	private boolean moving = false;

	/**
	 * Bounds as of the previous drag event, reset to protractorBounds at the end of every drag.
	 */
	private Rectangle oldBounds = new Rectangle(300, 200);

	/**
	 * Size the protractor starts at (450 wide); a quarter of it is a lower size limit during
	 * resize.
	 */
	private Rectangle orgImageBounds = new Rectangle(300, 200);

	/**
	 * Pointer position at the last press, used by the moving branch to compute its offset.
	 */
	private int originX;

	private int originY;

	/**
	 * Page renderer whose displayDimension sets the start position and the limits a drag may not
	 * move the centre past.
	 */
	private Page outputDevice = DrawDomain.getInstance().getPageRenderer();

	/**
	 * Unrotated rectangle of the protractor image; all handles, the pivot and the labels are
	 * derived from it on each paint.
	 */
	private Rectangle protractorBounds = new Rectangle(300, 200);

	private Rectangle displayAngleRect = new Rectangle(
			(int) (protractorBounds.x + protractorBounds.getWidth() + 5),
			(int) (protractorBounds.getCenterY() + protractorBounds.getHeight() / 2), 50, 50);

	/**
	 * Whole degrees of the last raw atan angle during a rotate drag, so it lies in -90..90; it
	 * picks which correction the marker drag applies to dispAngle.
	 */
	private long protractorRotateAngle;

	/**
	 * an object used to optimize the graphics renderer by using Rendering
	 * Hints/Flags
	 */
	private RenderingHints renderingHints;

	/**
	 * Resize handle code; only 6, the bottom-left corner, is handled in doMouseDrag.
	 */
	private int resize;

	private Image resizeImage = ResourceManager.getInstance().getBufferedImage("resize.gif");

	private Rectangle resizeSWBounds = new Rectangle(protractorBounds.width / 20,
			protractorBounds.width / 20);

	/**
	 * Accumulated protractor rotation in radians, which atRot is built from.
	 */
	private double rotateAngle = 0.0;

	private Image displayAngleImage = ResourceManager.getInstance().getBufferedImage("rotateangle.gif");

	private Image rotateHandleImage = ResourceManager.getInstance().getBufferedImage("rotate-icon.png");

	/**
	 * Small pivot circle centred horizontally near the bottom edge; the initializer uses the
	 * 300x200 default rectangle and paintComponent rebuilds it from the real bounds.
	 */
	private Rectangle rotateCentreRect = new Rectangle((int) (protractorBounds
			.getCenterX() - protractorBounds.width / 75),
			(int) (protractorBounds.y + protractorBounds.getHeight() - protractorBounds.width / 25),
		protractorBounds.width / 40,
			protractorBounds.width / 40);

	private double rotateCentreX;

	private double rotateCentreY;

	private double rotateDisplayAngle = 0.0;

	/**
	 * Top-left of the rotate handle's hit area, moved into the rotated frame by paintComponent.
	 */
	private int rotateHandleX;

	private int rotateHandleY;

	private boolean rotating;

	private Cursor rotcur;

	private boolean sizing = false;

	public ProtractorGlassPane() {
		// Non-opaque so the page beneath shows around the protractor.
		this.setOpaque(false);
		renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		rotcur = ResourceManager.getInstance().getCursor("rotate.png", new Point(12, 12),
				"rotate");
		// Blocks until the protractor image has loaded, since Image.getWidth and getHeight return
		// -1 while the size is still unknown.
		MediaTracker mTracker = new MediaTracker(this);
		mTracker.addImage(image, 1);
		try {
			mTracker.waitForID(1);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		double imageWidth = image.getWidth(null);
		double imageHeight = image.getHeight(null);
		aspectratio = imageWidth / imageHeight;
		// Width is fixed at 450 and height follows the image proportions; an image with ratio 2.0
		// gives 450x225.
		double w = 450;
		double h = w / aspectratio;
		protractorBounds.setSize((int) w, (int) h);
		orgImageBounds.setSize((int) w, (int) h);

		// The protractor's top-left corner, not its centre, is placed at the page centre.
		int pageCenterX = (int) outputDevice.displayDimension.getWidth() / 2;
		int pageCenterY = (int) outputDevice.displayDimension.getHeight() / 2;

		protractorBounds.setLocation(pageCenterX, pageCenterY);

		// Resize handle square of one twentieth of the width (22 px for 450) at the bottom-left
		// corner.
		resizeSWBounds = new Rectangle(protractorBounds.x, protractorBounds.y
				+ protractorBounds.height - protractorBounds.height / 20,
			protractorBounds.width / 20,
				protractorBounds.width / 20);

		// Angle marker starts just right of the protractor at its bottom edge, one thirtieth of
		// the width square (15 px for 450).
		displayAngleRect = new Rectangle(
				(int) (protractorBounds.x + protractorBounds.getWidth() + 5),
				(int) (protractorBounds.getCenterY() + protractorBounds.getHeight() / 2),
				protractorBounds.width / 30, protractorBounds.width / 30);
		centreX = protractorBounds.getCenterX();
		centreY = protractorBounds.getCenterY();
		// rotateCentreRect still holds the values from the 300x200 default rectangle here;
		// paintComponent recomputes the pivot from the real bounds before it is drawn.
		rotateCentreX = rotateCentreRect.getCenterX();
		rotateCentreY = rotateCentreRect.getCenterY();
		rotateHandleX = (int)(centreX + (protractorBounds.getWidth()/3)+ 5);
		rotateHandleY = (int)(centreY + (protractorBounds.getHeight() / 2 - protractorBounds.width / 10));

		oldBounds.setSize((int) w, (int) h);

		// Listeners are created once here but registered only by setVisible(true), so a hidden
		// pane receives no mouse events.
		mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				doMouseClick(evt);
			}

			public void mousePressed(MouseEvent evt) {
				doMouseDown(evt);
			}

			public void mouseReleased(MouseEvent evt) {
				doMouseUp(evt);
			}
		};

		mouseMotionListener = new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent evt) {
				doMouseDrag(evt);
			}

			public void mouseMoved(MouseEvent evt) {
				doMouseMove(evt);
			}
		};
		domain = DrawDomain.getInstance();
	}

	/**
	 * Guarded by listenersAdded so repeated setVisible(true) calls do not register the listeners
	 * twice.
	 */
	private void addListeners() {
		if (!listenersAdded) {
			addMouseListener(mouseListener);
			addMouseMotionListener(mouseMotionListener);
			listenersAdded = true;
		}
	}


	/**
	 * Claims every point for mouse input except those inside the page's screen blind rectangle
	 * while the blind is showing.
	 */
	public boolean contains(int x, int y) {
		if (domain.isShowingScreenBlind()
				&& domain.getPageRenderer().getScreenBlindRect().contains(new Point(x, y))) {
			return (false);
		}
		return (true);
	}

	public void doMouseClick(MouseEvent me) {

	}

	/**
	 * Decides the drag mode for the press; a press outside the (possibly rotated) outline returns
	 * before any mode is chosen.
	 */
	public void doMouseDown(MouseEvent me) {
		long thisMouseDown = me.getWhen();
		// A multi-click press, or one under 300 ms after the previous accepted press, closes the
		// protractor instead of starting a drag.
		if (me.getClickCount() > 1 || thisMouseDown - lastMouseDown < 300) {
			exitProtractor();
			return;
		}
		// Popup-trigger presses and presses whose modifier value is 2048 are ignored and do not
		// update lastMouseDown.
		if (me.isPopupTrigger() || me.getModifiers() == 2048) {
			return;
		}

		GeneralPath points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		int x, y, x1, y1, x2, y2, x3, y3;

		x = protractorBounds.x;
		y = protractorBounds.y;
		x1 = x + protractorBounds.width;
		y1 = y;
		x2 = x1;
		y2 = y + protractorBounds.height;
		x3 = x;
		y3 = y2;

		// Create rectangle by 4 points
		points.moveTo(x, y);
		points.lineTo(x1, y1);
		points.lineTo(x2, y2);
		points.lineTo(x3, y3);
		points.closePath();

		// With a rotation in effect, the four corners are pushed through atRot and rounded so the
		// hit test follows the rotated image.
		if (atRot != null) {
			points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			Point2D.Double pnt1 = new Point2D.Double(x, y);
			atRot.transform(pnt1, pnt1);
			Point2D.Double pnt2 = new Point2D.Double(x1, y1);
			atRot.transform(pnt2, pnt2);
			Point2D.Double pnt3 = new Point2D.Double(x2, y2);
			atRot.transform(pnt3, pnt3);
			Point2D.Double pnt4 = new Point2D.Double(x3, y3);
			atRot.transform(pnt4, pnt4);

			x = round(pnt1.x);
			y = round(pnt1.y);
			x1 = round(pnt2.x);
			y1 = round(pnt2.y);
			x2 = round(pnt3.x);
			y2 = round(pnt3.y);
			x3 = round(pnt4.x);
			y3 = round(pnt4.y);

			points.moveTo(x, y);
			points.lineTo(x1, y1);
			points.lineTo(x2, y2);
			points.lineTo(x3, y3);
			points.closePath();
		}
		// lastMouseDown and the angle reading are reset before the outline test, so even a press
		// outside the protractor counts toward the 300 ms exit check.
		lastMouseDown = thisMouseDown;
		lastDisplayangle = 0.0;
		dispAngle = 0.0;
		Point p2 = new Point(me.getX(), me.getY());
		originX = lastX = me.getX();
		originY = lastY = me.getY();
		// Each hit area is a 50x50 box grown by 12 px on every side, giving a 74x74 target
		// starting 12 px up and left of the handle point.
		Rectangle rotateRect = new Rectangle();
		rotateRect.setFrame(rotateHandleX, rotateHandleY, 50, 50);
		rotateRect.grow(12, 12);
		Rectangle resizeRect = new Rectangle();
		resizeRect.setFrame(resizeSWBounds.x, resizeSWBounds.y, 50, 50);
		resizeRect.grow(12, 12);
		Rectangle dispAngleImgRect = new Rectangle();
		dispAngleImgRect.setFrame(displayAngleRect.x, displayAngleRect.y, 50, 50);
		dispAngleImgRect.grow(12, 12);

		if (!points.contains(p2)) {
			return;
		}

		// Tests run in a fixed order, rotate then resize then angle marker, so where hit areas
		// overlap the earlier handle wins; a press anywhere else in the outline starts a move.
		if (rotateRect.contains(p2)) {
			rotating = true;
			sizing = false;
			moving = false;
			isDisplayingAngle = false;
			lastX = p2.x;
			lastY = p2.y;
			setCursor(rotcur);
		} else if (resizeRect.contains(p2)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			rotating = false;
			sizing = true;
			resize = 6;
			moving = false;
			isDisplayingAngle = false;
		} else if (dispAngleImgRect.contains(p2)) {
			rotating = false;
			sizing = false;
			moving = false;
			isDisplayingAngle = true;
			// Drag steps for the marker are measured from the marker's own corner, not from where
			// the pointer pressed.
			lastX = displayAngleRect.x;
			lastY = displayAngleRect.y;
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			rotating = false;
			sizing = false;
			moving = true;
			isDisplayingAngle = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Applies one drag step according to the mode chosen at press or hover, then repaints and
	 * records the pointer for the next step.
	 */
	public void doMouseDrag(MouseEvent me) {
		deltaX = me.getX() - lastX;
		deltaY = me.getY() - lastY;


		Rectangle r = new Rectangle(protractorBounds);
		r.translate(deltaX, deltaY);

		// Ignores the whole event, in every mode, if moving the protractor by this step would put
		// its centre outside the page; lastX and lastY are then left unchanged.
		if(r.x < (0 - (r.width / 2)) || r.y < (0 - (r.height / 2)) || (r.x + (r.width / 2)) > outputDevice.displayDimension.width
				|| (r.y + (r.height / 2)) > outputDevice.displayDimension.height){
			return;

		}

		// Only the bottom-left corner is handled: moving left by 10 widens by 10 and shifts x left
		// by 10, and moving down by 10 adds 10 to the height.
		if (sizing) {
			rotating = false;
			moving = false;
			int xShift = me.getX() - lastX;
			int yShift = me.getY() - lastY;

			Rectangle bounds = protractorBounds.getBounds();
			switch (resize) {
			case 6:
				bounds.height += yShift;
				bounds.width -= xShift;
				bounds.x += xShift;
				break;
			default:
				break;
			}
			// The width over height here is an integer quotient compared with the double ratio;
			// for 460x225 it is 2, equal to a ratio of 2.0, so neither branch changes the size.
			if (bounds.height != 0 && bounds.width / bounds.height < aspectratio) {
				bounds.height = (int) (bounds.width / aspectratio);
			}
			else if (bounds.height != 0 && bounds.width / bounds.height > aspectratio) {
				bounds.width = (int) (bounds.height * aspectratio);
			}
			else {
				System.out.println("do nothing");
			}
			// Clamps to a quarter of the starting size, then the next check discards any result
			// narrower than 450, so a resize can only enlarge the protractor.
			if (bounds.width < orgImageBounds.width / 4
					|| bounds.height < orgImageBounds.height / 4) {
				bounds.width = orgImageBounds.width / 4;
				bounds.height = orgImageBounds.height / 4;
			}
			if (bounds.width < 450) {
				return;
			}
			protractorBounds.setBounds(bounds);
		}
		else if (rotating) {

			sizing = false;
			moving = false;
			isDisplayingAngle = false;
			// The angle is taken from the previous pointer position to the pivot; atan only
			// returns -pi/2..pi/2, and a zero x offset yields plus or minus pi/2 from the infinite
			// ratio.
			double xSh = (lastX - rotateCentreX);
			double ySh = (lastY - rotateCentreY);

			double angle = Math.atan(ySh / xSh);
			// Past about 1.5 rad the absolute atan value would wrap, so the change since the last
			// event is applied instead; a jump over 1 rad means atan flipped sign, and the
			// difference of magnitudes is used, e.g. 1.55 to -1.55 gives 0 rather than 3.1.
			if (rotateAngle > 1.5) {
				double a = lastangle - angle;
				if ((a > 1.0 || a < -1.0))
					a = Math.abs(lastangle) - Math.abs(angle);
				rotateAngle -= a;
			}
			else if (rotateAngle < -1.5) {
				double a = angle - lastangle;
				if ((a > 1.0 || a < -1.0))
					a = Math.abs(angle) - Math.abs(lastangle);
				rotateAngle += a;
			}
			else {
				rotateAngle = angle;
			}
			protractorRotateAngle = Math.round(Math.toDegrees(angle));
			lastangle = angle;
			// atRot is rebuilt about the current pivot on every step; paintComponent applies it
			// and moves the handles into the rotated frame.
			atRot = AffineTransform.getRotateInstance(rotateAngle, rotateCentreX, rotateCentreY);
			Rectangle tempRect = protractorBounds.getBounds().union(oldBounds);
			int diag = (int) Math.sqrt(tempRect.width * tempRect.width + tempRect.height
					* tempRect.height);
			tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));

		}
		else if (isDisplayingAngle) {
			sizing = false;
			moving = false;
			rotating = false;
			isDisplayingAngle = true;
			// Centres the marker on the previous pointer position, then measures the angle from
			// the pivot to the current pointer.
			int newx = lastX - displayAngleRect.height / 2;
			int newy = lastY - displayAngleRect.width / 2;
			displayAngleRect.setLocation(newx, newy);
			double xSh = (me.getX() - rotateCentreX);
			double ySh = (me.getY() - rotateCentreY);
			double angle = Math.atan(ySh / xSh);
			if (rotateDisplayAngle > 1.5) {
				double a = lastDisplayangle - angle;
				if ((a > 1.0 || a < -1.0))
					a = Math.abs(lastDisplayangle) - Math.abs(angle);
				rotateDisplayAngle -= a;
			}
			else if (rotateDisplayAngle < -1.5) {
				double a = angle - lastDisplayangle;
				if ((a > 1.0 || a < -1.0))
					a = Math.abs(angle) - Math.abs(lastDisplayangle);
				rotateDisplayAngle += a;
			}
			else {
				rotateDisplayAngle = angle;
			}
			// Starts from the raw atan angle in degrees (-90..90) and maps it onto a 0..180
			// reading according to the protractor's own rotation; with no rotation, a pointer up
			// and left of the pivot at atan 30 gives 180 - 30 = 150, while up and right gives -30,
			// drawn as A = 30 and B = 150.
			dispAngle = Math.round(Math.toDegrees(angle));
			lastDisplayangle = angle;
			if (protractorRotateAngle == 0) {
				if (dispAngle >= 0 && dispAngle < 90) {
					dispAngle = 180 - dispAngle;
				}
			}
			else if (protractorRotateAngle == 90) {
				if (angle > 0) {
					dispAngle = protractorRotateAngle - dispAngle;
				}
				else {
					dispAngle = protractorRotateAngle + dispAngle;
				}

			}
			else if (protractorRotateAngle == -90) {
				if (dispAngle >= 0 && dispAngle <= 90) {
					dispAngle = Math.abs(protractorRotateAngle) - dispAngle;
				}
				else if (dispAngle < 0) {
					if (angle < 0) {
						dispAngle = Math.abs(protractorRotateAngle) + Math.abs(dispAngle);
					}
					else {
						dispAngle = Math.abs(protractorRotateAngle) - Math.abs(dispAngle);
					}
				}
			}
			else if (protractorRotateAngle < 0 && protractorRotateAngle > -45) {
				if (dispAngle < 0) {

					if (protractorRotateAngle > dispAngle) {
						dispAngle = Math.abs(dispAngle) - Math.abs(protractorRotateAngle);

					}
					else if (angle < 0) {
						dispAngle = Math.abs(protractorRotateAngle) - Math.abs(dispAngle);
						dispAngle = 180 - dispAngle;
					}
					else if (angle > 1.5) {
						dispAngle = Math.abs(dispAngle) + Math.abs(protractorRotateAngle);
						dispAngle = 90 - dispAngle;
					}
				}
				else if (dispAngle >= 0 && dispAngle <= 90) {

					if (protractorRotateAngle < dispAngle) {
						dispAngle = 180 - dispAngle - Math.abs(protractorRotateAngle);
					}
					else {
						dispAngle -= Math.abs(protractorRotateAngle);
					}
				}
				else {
					dispAngle -= protractorRotateAngle;
				}
			}
			else if (protractorRotateAngle <= -45 && protractorRotateAngle > -90) {
				if (dispAngle < 0) {

					if (protractorRotateAngle > dispAngle) {
						dispAngle = Math.abs(dispAngle) - Math.abs(protractorRotateAngle);
					}
					else if (angle < 0) {
						dispAngle = 180 - dispAngle - Math.abs(protractorRotateAngle);
					}
					else if (angle > 1.5) {
						dispAngle = Math.abs(dispAngle) + Math.abs(protractorRotateAngle);
						dispAngle = 90 - dispAngle;
					}
				}

				else if (dispAngle >= 0 && dispAngle <= 90) {

					if (protractorRotateAngle < dispAngle) {
						if (angle > 0) {
							dispAngle = 180 - dispAngle - Math.abs(protractorRotateAngle);
						}

						else {
							dispAngle -= Math.abs(protractorRotateAngle);
						}
					}
					else {
						dispAngle -= Math.abs(protractorRotateAngle);
					}
				}
				else {
					dispAngle -= protractorRotateAngle;
				}
			}
			else if (protractorRotateAngle > 0 && protractorRotateAngle < 45) {

				if (dispAngle < 0) {
					dispAngle = protractorRotateAngle + Math.abs(dispAngle);
				}

				else if (dispAngle >= 0 && dispAngle <= 90) {
					dispAngle -= protractorRotateAngle;
					if (angle > 0) {
						dispAngle = 180 - dispAngle;
					}
				}

				else {
					dispAngle = 180 - (dispAngle - protractorRotateAngle);
				}
			}

			else if (protractorRotateAngle >= 45 && protractorRotateAngle < 90) {
				if (dispAngle < 0) {

					dispAngle = protractorRotateAngle + Math.abs(dispAngle);
				}

				else if (dispAngle >= 0 && dispAngle <= 90) {

					if (angle > 0 && angle < 1) {
						dispAngle = 90 - protractorRotateAngle - dispAngle;
					}
					if (angle >= 1) {
						dispAngle -= protractorRotateAngle;
					}

				}
				else {
					dispAngle = 180 - (dispAngle - protractorRotateAngle);
				}

			}
			rotateDisplayAngle = angle;
			Rectangle tempRect = protractorBounds.getBounds().union(oldBounds);
			int diag = (int) Math.sqrt(tempRect.width * tempRect.width + tempRect.height
					* tempRect.height);
			tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));

		}
		else if (moving) {
			moving = true;
			rotating = false;
			sizing = false;
			// Records the offset from the press point, which keeps paintComponent rebuilding atRot
			// while a rotated protractor is moved.
			deltaX = originX - me.getX();
			deltaY = originY - me.getY();
			protractorBounds.translate(me.getX() - lastX, me.getY() - lastY);
			Rectangle tempRect = protractorBounds.getBounds().union(oldBounds);
			int diag = (int) Math.sqrt(tempRect.width * tempRect.width + tempRect.height
					* tempRect.height);
			tempRect.grow(Math.abs(diag - tempRect.width), Math.abs(diag - tempRect.height));
		}
		// oldBounds and the last pointer position are recorded after every applied step, so the
		// next event measures from here.
		repaint();
		oldBounds.setBounds(protractorBounds);
		lastX = me.getX();
		lastY = me.getY();

	}

	/**
	 * Chooses the drag mode and cursor from the hover position, so a later press or drag acts on
	 * the handle under the pointer.
	 */
	public void doMouseMove(MouseEvent me) {

		Point p2 = new Point(me.getX(), me.getY());
		Rectangle rect = new Rectangle(protractorBounds);

		Shape shape = null;
		if (atRot != null) {
			shape = atRot.createTransformedShape(protractorBounds);
			rect = shape.getBounds();
		}

		rect.grow(12, 12);

		Rectangle2D tempRect = new Rectangle2D.Double();
		tempRect.setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		Rectangle rotateRect = new Rectangle();
		// Hover targets are 40x40 boxes grown by 12 px each side (64x64), smaller than the 74x74
		// press targets.
		rotateRect.setFrame(rotateHandleX, rotateHandleY, 40, 40);
		rotateRect.grow(12, 12);

		Rectangle resizeRect = new Rectangle();
		resizeRect.setFrame(resizeSWBounds.x, resizeSWBounds.y, 40, 40);
		resizeRect.grow(12, 12);

		Rectangle angleImgRect = new Rectangle();
		angleImgRect.setFrame(displayAngleRect.x, displayAngleRect.y, 40, 40);
		angleImgRect.grow(12, 12);

		if (rotateRect.contains(p2)) {
			rotating = true;
			sizing = false;
			moving = false;
			isDisplayingAngle = false;
			lastX = p2.x;
			lastY = p2.y;
			setCursor(rotcur);
		}
		else if (resizeSWBounds.contains(p2)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			rotating = false;
			sizing = true;
			moving = false;
			isDisplayingAngle = false;
			resize = 6;

		}
		else if (angleImgRect.contains(p2)) {
			rotating = false;
			sizing = false;
			moving = false;
			isDisplayingAngle = true;
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else {
			rotating = false;
			sizing = false;
			moving = false;
			isDisplayingAngle = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void doMouseUp(MouseEvent me) {
		// Dropping the marker leaves it at the release point; paintComponent keeps it there only
		// while isDisplayingAngle stays true.
		if (isDisplayingAngle) {
			displayAngleRect.setLocation(me.getX(), me.getY());
		}
		// After a move, resize or rotate, the cursor returns to default and moving is left true
		// until the next hover or press reassigns the flags; a popup-trigger release skips the
		// repaint and flag reset.
		if (sizing || rotating || moving) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if (me.isPopupTrigger()) {
				return;
			}
			repaint();
			rotating = false;
			sizing = false;
			moving = true;
		}
	}

	/**
	 * Clears rotation and the reading so a reopened protractor starts upright at 0, then asks the
	 * main form to leave protractor view.
	 */
	private void exitProtractor() {
		sizing = false;
		rotating = false;
		atRot = null;
		protractorRotateAngle = 0;
		dispAngle = 0;
		ResourceManager.getInstance().getMainForm().exitProtractorView();

	}

	/**
	 * Scales the shape about the origin, so a 2, 0.5 call doubles x coordinates and halves y
	 * coordinates.
	 */
	public Shape getScaledShape(double pscalex, double pscaley, Shape shape) {
		AffineTransform scat = AffineTransform.getScaleInstance(pscalex, pscaley);
		return (scat.createTransformedShape(shape));
	}

	/**
	 * Takes opacity as a percentage, so 20 becomes an alpha of 0.2 with source-over blending.
	 */
	public AlphaComposite makeComposite(float palpha) {
		int type = AlphaComposite.SRC_OVER;
		float lalpha = palpha / 100f;
		return (AlphaComposite.getInstance(type, lalpha));
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// While the screen blind shows, drawing is clipped to the page's exposed area.
		if (domain.isShowingScreenBlind()) {
			g2.setClip(domain.getPageRenderer().getExposedArea());
		}

		g2.setRenderingHints(renderingHints);

		// Derives pivot and handle positions from the current bounds on every paint; for 450x225
		// the pivot is an 11 px circle 6 px left of centre and 18 px above the bottom edge.
		centreX = protractorBounds.getCenterX();
		centreY = protractorBounds.getCenterY();
		rotateCentreRect = new Rectangle((int) (protractorBounds.getCenterX() - protractorBounds.width / 75),
				(int) (protractorBounds.y + protractorBounds.getHeight() - protractorBounds.width / 25), 
				protractorBounds.width / 40, 
				protractorBounds.width / 40);

		rotateCentreX = rotateCentreRect.getCenterX();
		rotateCentreY = rotateCentreRect.getCenterY();

		rotateHandleX = (int)(centreX + (protractorBounds.getWidth()/3));
		rotateHandleY = (int)(centreY + (protractorBounds.getHeight() / 2 - protractorBounds.height / 10));
		// Unless the marker is being dragged, the marker and resize handle snap back to the
		// protractor's bottom-right and bottom-left corners.
		if (!isDisplayingAngle) {
			displayAngleRect = new Rectangle(
					protractorBounds.x + protractorBounds.width + protractorBounds.width / 30,
					protractorBounds.y + protractorBounds.height - protractorBounds.height / 20,
					50, 50);
			resizeSWBounds = new Rectangle(protractorBounds.x, protractorBounds.y
					+ protractorBounds.height, 50, 50);

		}



		// While the marker is dragged, the readings, the marker icon and a line from the pivot are
		// drawn in page coordinates, before any rotation is applied.
		if (isDisplayingAngle) {
			// With a rotation in effect, readings above 180 are brought back into range by
			// subtracting 180.
			if (atRot != null && dispAngle > 180) {
				dispAngle -= 180;
			}
			g2.setColor(Color.black);
			String angleA = Integer.toString(Math.abs((int) dispAngle)) + " "
					+ ResourceManager.getInstance().getString("degree");
			String angleB = Integer.toString(180 - Math.abs((int) dispAngle)) + " "
					+ ResourceManager.getInstance().getString("degree");
			g2.drawString("B= " + angleB, displayAngleRect.x, displayAngleRect.y);
			g2.setColor(Color.BLUE);

			g2.drawString("A= " + angleA, displayAngleRect.x, displayAngleRect.y - 20);
			g2.drawImage(displayAngleImage, displayAngleRect.x, displayAngleRect.y, protractorBounds.width / 20, protractorBounds.width / 20, null);
			g2.setColor(Color.green);
			g2.drawLine((int) rotateCentreX, (int) rotateCentreY, displayAngleRect.x
					+ displayAngleRect.width / 2, displayAngleRect.y + displayAngleRect.height / 2);

		}

		g2.setColor(Color.red);

		// Keeps the incoming transform so it can be restored after drawing in the rotated frame.
		AffineTransform def = g2.getTransform();

		if (atRot != null) {
			// atRot is rebuilt from rotateAngle about the recomputed pivot only when the last drag
			// moved the pointer.
			if (deltaX != 0 || deltaY != 0) {
				def = AffineTransform.getRotateInstance(rotateAngle, rotateCentreX, rotateCentreY);

				atRot = def;
			}

			// The marker, resize handle, pivot and rotate handle are mapped through atRot so the
			// mouse handlers test them where they appear; the 50x50 handle boxes are shifted by 25
			// to centre them on the rotated corners.
			Point2D.Double anglePnt = new Point2D.Double(displayAngleRect.getX(), displayAngleRect
					.getY());
			atRot.transform(anglePnt, anglePnt);
			int dispX = round(anglePnt.x);
			int dispY = round(anglePnt.y);
			if (!isDisplayingAngle)
				displayAngleRect.setLocation(dispX - 25, dispY - 25);

			Point2D.Double SWpnt = new Point2D.Double(resizeSWBounds.getX(),
					resizeSWBounds.getY());
			atRot.transform(SWpnt, SWpnt);
			int wx = round(SWpnt.x);
			int wy = round(SWpnt.y);
			if (!isDisplayingAngle)
				resizeSWBounds.setLocation(wx - 25, wy - 25);

			// The rotated pivot is written back into rotateCentreX/Y, so the next rotate or marker
			// drag measures its angle from the pivot as drawn.
			Point2D.Double rotateCentrepnt = new Point2D.Double(rotateCentreX, rotateCentreY);
			atRot.transform(rotateCentrepnt, rotateCentrepnt);
			rotateCentreX = round(rotateCentrepnt.x);
			rotateCentreY = round(rotateCentrepnt.y);

			Point2D.Double rotateHandlepnt = new Point2D.Double(rotateHandleX, rotateHandleY);
			atRot.transform(rotateHandlepnt, rotateHandlepnt);
			rotateHandleX = round(rotateHandlepnt.x);
			rotateHandleY = round(rotateHandlepnt.y);
			rotateHandleX += -20;
			rotateHandleY += -20;
			// Everything drawn from here until the transform is restored is rotated with the
			// protractor.
			g2.transform(atRot);

		}

		g2.setStroke(new BasicStroke(2));
		g2.setColor(new Color(42, 179, 231));

		g2.setColor(Color.cyan);

		// Resize icon, one twentieth of the width square, at the bottom-left corner of the image.
		g2.drawImage(resizeImage, protractorBounds.x, protractorBounds.y
				+ protractorBounds.height - protractorBounds.height / 20,
				protractorBounds.width / 20,
				protractorBounds.width / 20, null);

		g2.drawImage(image, protractorBounds.x, protractorBounds.y, protractorBounds.width,
				protractorBounds.height, null);

		// Rotate icon drawn right of centre near the bottom edge, matching the region
		// rotateHandleX/Y is derived from.
		g2.drawImage(rotateHandleImage,
					 (int)(protractorBounds.getCenterX() + (protractorBounds.getWidth()/3)),
					 (int)(protractorBounds.getCenterY() + (protractorBounds.getHeight() / 2 - (protractorBounds.width/25))),
					 protractorBounds.width/20,
					 protractorBounds.width/20,
					 null);

		g2.setColor(Color.red);
		// The pivot is drawn at 20% opacity, then full opacity is restored for the labels.
		g2.setComposite(makeComposite(20));
		g2.fillOval(rotateCentreRect.x, rotateCentreRect.y, rotateCentreRect.width,
				rotateCentreRect.height);
		g2.setComposite(makeComposite(100));
		g2.setColor(Color.blue);
		// A is labelled past the bottom-right corner and B before the bottom-left, matching the
		// reading A and its supplement B.
		g2.drawString("A", (int) (protractorBounds.getX() + protractorBounds.getWidth() + 10),
				(int) (protractorBounds.y + protractorBounds.getHeight()));
		g2.setColor(Color.black);
		g2.drawString("B", (protractorBounds.x - 10), (int) (protractorBounds.y + protractorBounds
				.getHeight()));
		g2.setColor(Color.green);
		// When the marker is not being dragged, its icon and the A and B readings are drawn beside
		// the protractor and rotate with it.
		if (!isDisplayingAngle) {
			g2.drawImage(displayAngleImage, 
					 	 (int) (protractorBounds.x + protractorBounds.getWidth() + (protractorBounds.width / 20)),
					 	 (int) (protractorBounds.y + protractorBounds.getHeight() - ((protractorBounds.width/20))),
					 	 protractorBounds.width/20,
					 	 protractorBounds.width/20,
					 	 null);
			String angleA = Integer.toString(Math.abs((int) dispAngle)) + " "
					+ ResourceManager.getInstance().getString("degree");
			String angleB = Integer.toString(180 - Math.abs((int) dispAngle)) + " "
					+ ResourceManager.getInstance().getString("degree");

			g2.setColor(Color.black);
			g2.drawString("B= " + angleB, (int) (protractorBounds.x + protractorBounds.getWidth() + (protractorBounds.width / 50)),
					(int) (protractorBounds.getCenterY() + protractorBounds.getHeight() / 2 - 20));
			g2.setColor(Color.blue);
			g2.drawString("A= " + angleA, (int) (protractorBounds.x + protractorBounds.getWidth() + (protractorBounds.width / 50)),
					(int) (protractorBounds.getCenterY() + protractorBounds.getHeight() / 2 - 40));
		}

		// Restores the incoming transform so later painting by Swing is not rotated.
		g2.setTransform(def);

	}

	private void removeListeners() {
		if (listenersAdded) {
			removeMouseListener(mouseListener);
			removeMouseMotionListener(mouseMotionListener);
			listenersAdded = false;
		}
	}

	/**
	 * Showing registers the mouse listeners and clears lastMouseDown so the first press is not
	 * taken as a double press; hiding unregisters them.
	 */
	public void setVisible(boolean aFlag) {
		if (aFlag) {
			addListeners();
			lastMouseDown = 0L;
		}
		else {
			removeListeners();
		}
		super.setVisible(aFlag);
	}
}
