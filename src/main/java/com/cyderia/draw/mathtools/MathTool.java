/*
 * Base panel for the drawing tools. Subclasses supply hit testing, layer placement and the mouse
 * handlers, and they set two flags that callers read to learn whether the last press or move
 * landed on the tool.
 */
package com.cyderia.draw.mathtools;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public abstract class MathTool extends JPanel
{
	private static final long serialVersionUID = 1;

	protected boolean mouseDownHere = false;
	protected boolean mouseMoveHere = false;

	abstract public boolean withinArea(Point p);

	abstract public void moveToFront();

	abstract public int getPosition();

	abstract public double getScale();

	abstract public void reLocate();

	abstract public void doMouseMove(MouseEvent me, boolean overLap);

	abstract public void doMouseUp(MouseEvent me);

	abstract public void doMouseDown(MouseEvent me, boolean overLap);

	abstract public void doMouseDrag(MouseEvent me);

	public boolean wasMouseDownOnTool()
	{
		return mouseDownHere;
	}

	public boolean wasMouseMoveOnTool()
	{
		return mouseMoveHere;
	}
}
