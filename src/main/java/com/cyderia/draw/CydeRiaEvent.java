package com.cyderia.draw;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * One position report of the pen board. The board gives its position in device units
 * (0..resolution), which cover the whole screen, or the page once scaleEvent has turned them into
 * page pixels (whiteboard mode). The controller marks the report as a press, a release or a drag
 * and then turns it into a mouse event.
 */
public class CydeRiaEvent {

	private static final int DOWN = 1;
	private static final int UP = 2;
	private static final int DRAG = 3;

	private int x;
	private int y;
	private final boolean buttonDown;
	private final int resWidth;
	private final int resHeight;

	/** True once x and y are page pixels. */
	private boolean scaled = false;

	private int type = 0;

	/**
	 * @param tbX position in device units
	 * @param tbY position in device units
	 * @param pressed whether the pen touches the board
	 * @param resW device units across
	 * @param resH device units down
	 */
	public CydeRiaEvent(int tbX, int tbY, boolean pressed, int resW, int resH) {
		x = tbX;
		y = tbY;
		buttonDown = pressed;
		resWidth = resW;
		resHeight = resH;
	}

	public boolean getButtonDown() {
		return buttonDown;
	}

	public void setMouseDown() {
		type = DOWN;
	}

	public void setMouseUp() {
		type = UP;
	}

	public void setMouseDrag() {
		type = DRAG;
	}

	public boolean isMouseDown() {
		return type == DOWN;
	}

	public boolean isMouseUp() {
		return type == UP;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Turns device units into pixels of a page pageW by pageH; the board then covers the page.
	 */
	public void scaleEvent(int pageW, int pageH) {
		x = (int) ((long) x * pageW / resWidth);
		y = (int) ((long) y * pageH / resHeight);
		scaled = true;
	}

	/** The position in screen pixels. */
	private Point getScreenPoint(Page page) {
		if (scaled) {
			Point p = new Point(x, y);
			SwingUtilities.convertPointToScreen(p, page);
			return p;
		}
		java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point((int) ((long) x * dim.width / resWidth), (int) ((long) y * dim.height / resHeight));
	}

	/** The position in pixels of the page. */
	private Point getPagePoint(Page page) {
		if (scaled) {
			return new Point(x, y);
		}
		Point p = getScreenPoint(page);
		SwingUtilities.convertPointFromScreen(p, page);
		return p;
	}

	/**
	 * Moves the system pointer to the pen and presses or releases its left button.
	 * @param onPage true when the pen works on the page: a press off the page is then not sent
	 * (a release always is, so no button stays down); false when annotating any area of the screen
	 */
	public void createSystemMouseEvent(Page page, Robot robot, boolean onPage) {
		if (onPage && isMouseDown()) {
			Point p = getPagePoint(page);
			if (!page.contains(p)) {
				return;
			}
		}
		Point p = getScreenPoint(page);
		robot.mouseMove(p.x, p.y);
		if (isMouseDown()) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		} else if (isMouseUp()) {
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
	}

	/**
	 * A left button press, release or drag on the page, for input handlers that are called
	 * directly.
	 */
	public MouseEvent createMouseEvent(Page page) {
		Point p = getPagePoint(page);
		int id = isMouseDown() ? MouseEvent.MOUSE_PRESSED
				: isMouseUp() ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
		int modifiers = isMouseUp() ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		int button = (id == MouseEvent.MOUSE_DRAGGED) ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		return new MouseEvent(page, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false,
				button);
	}
}
