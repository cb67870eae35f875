/*
 * Draws an interactive compass as a transparent overlay panel sized to the page display, and lets
 * the mouse rotate it, move it and open or close its pen. The panel holds the shared geometry
 * (center, radius, rotation angle and pen angle) and passes it to its sub-tools for the rotate
 * handle, needle point, pen, head and reset switch; each sub-tool both draws its part and answers
 * hit tests. A press arms one part, a drag changes the geometry for the armed part only, and a
 * release disarms every part. Each paint recomputes the rotate handle's position from the current
 * angle before anything is drawn.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.LayeredPane;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Timer;

public class Compass  extends MathTool
{
	private static final long serialVersionUID = 1;

	/**
	 * The wireframe and forecast flags choose extra drawing in drawCompass; the rotation-label and
	 * pen-radius flags are passed on to the sub-tools.
	 */
	private boolean showWireFrameWorks = false;	// default, do not show wireframeworks
	private boolean showForecast = true;		// default, do show forecast
	private boolean showCompass = true;		// default, do display
	private boolean showCompassRotateAngleLabel = true;		// default, do show rotation angle label
	private boolean showCompassPenRadius = true;			// default, do show pen radius

    private double compassScale = 0.15;				// default
    /**
     * Rotation of the compass in degrees. Drags add whole-degree steps to it, the reset switch
     * sets it to 0, and a timer tick wraps any value above 360 back to 0.
     */
    private double compassRotateAngle = 0.0;		// default
    /**
     * Running total that the next rotate drag step is added to; checkRotateAngle adjusts it before
     * each step.
     */
    private double compassRotateAngleLast = 0.0;	// default
	/**
	 * Point on the rim at the rotation angle, where the rotate handle sits. The constructor and
	 * every paint recompute it from the center, the radius and the negated angle.
	 */
	private Point compassRotatePoint = new Point();
	private Point compassCenterPoint = new Point();
    private int compassRadius = 0;
    /**
     * Compass size in pixels. ToolGeom.getRadius derives the radius from it, and the move bounds
     * test uses it as the side of the square around the center.
     */
    private int compassDiameter = 500;				// default
    private double compassPenRotateAngle = 0.0;		// default
    private ToolCompassHead toolCompassHead;
    private ToolCompassPoint toolCompassPoint;
    private ToolCompassPen toolCompassPen;
    /**
     * Pen quadrant ("NE", "SE", "SW" or "NW"), fixed on the first pen drag step and empty between
     * drags.
     */
    private String compassPen = "";
	private ToolRotate toolRotate;

    /**
     * Pointer angle around the center, in radians, from the previous rotate drag step. It keeps
     * its value after mouse up, so the first step of a new drag can jump.
     */
    private double lastMouseRotateAngle = 0.0;

	private ToolSwitch toolSwitch_Reset;

    /**
     * Pointer position at the last press or the last accepted drag step; drag deltas are measured
     * from it.
     */
    private int lastMouseX=0;
    private int lastMouseY=0;
    /**
     * Latest pointer position, passed to the point and head sub-tools when they are drawn.
     */
    private int lastMouseMoveX=0;
    private int lastMouseMoveY=0;

    private Dimension dimension = null;
    /**
     * Display size recorded at the last relocation; reLocate divides the current size by it.
     */
    private int lastW=0;
    private int lastH=0;

    private Timer timer = null;
    /**
     * Direction of the timer's pen sweep: 0 opens the pen and 1 closes it.
     */
    private int timerDirection = 0;

	public Compass()
	{
		// The renderer's Dimension reference is kept, so reLocate later compares its current size
		// against lastW and lastH.
		dimension = DrawDomain.getInstance().getPageRenderer().displayDimension;
		super.setPreferredSize(dimension);
		super.setBounds(0,0,(int)dimension.getWidth(), (int)dimension.getHeight());
		lastW = (int)(dimension.getWidth());
		lastH = (int)(dimension.getHeight());
		super.setOpaque(false);

	    compassPenRotateAngle = 0.0;
	    compassRadius = (int) ToolGeom.getRadius(compassDiameter);

		// The compass starts centered on the display.
		compassCenterPoint.x = (int)(dimension.getWidth() /2);
	    compassCenterPoint.y = (int)(dimension.getHeight()/2);

	    compassRotatePoint = ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x
	    													, compassCenterPoint.y
	    													, compassRadius, -compassRotateAngle);

		// If a sub-tool constructor throws, the stack trace is printed and the constructor carries
		// on.
		try
		{
	        toolRotate = new ToolRotate(compassRotatePoint);

			toolCompassPoint = new ToolCompassPoint(compassCenterPoint,
													compassPenRotateAngle, compassRadius, compassRotateAngle);
			// The pen and head are sized by the point's scale, so the point must be built before
			// them.
			compassScale = toolCompassPoint.getScale();

			toolCompassPen = new ToolCompassPen(compassScale, compassPenRotateAngle,
												compassCenterPoint, toolCompassPoint.getPoint(),
												compassRadius, compassRotateAngle);

			toolCompassHead = new ToolCompassHead(compassScale, toolCompassPoint.getPoint(),
												  compassRadius, compassRotateAngle);

	        toolSwitch_Reset = new ToolSwitch("Reset", "Reset");

		}
	    catch (Exception e1)
	    {
			e1.printStackTrace();
		}

		// Seeds the drag anchor at the rotate handle.
		lastMouseX = compassRotatePoint.x;
		lastMouseY = compassRotatePoint.y;

		repaint();

		// Once the Swing timer is started, each 10 ms tick runs doActionPerformed on the event
		// thread.
		timer = new Timer(10, new ActionListener()
							  {
								  public void actionPerformed(ActionEvent e)
								  {
									  doActionPerformed(e);
								  }
                             } );

	} // end Compass()

	/**
	 * Sweeps the pen angle between 0 and 90 degrees in 0.5-degree steps. For example, at 89.5
	 * going up, the next tick gives 90.0 and flips timerDirection to 1, so the tick after that
	 * gives 89.5; reaching 0.0 flips the direction back to 0.
	 */
	public void doActionPerformed(ActionEvent e)
	{
		if (timerDirection == 0)
			compassPenRotateAngle += 0.5;
		else
			compassPenRotateAngle -= 0.5;

		if (compassPenRotateAngle >= 90.0)
			timerDirection = 1;
		if (compassPenRotateAngle <= 0.0)
			timerDirection = 0;

		if (compassRotateAngle > 360.0)
			compassRotateAngle = 0;

		repaint();
	}

	/**
	 * Showing the compass adds it to layer 1000 of the shared layered pane and raises it within
	 * that layer before the panel itself becomes visible.
	 */
	public void setVisible(boolean aFlag)
	{
		if(aFlag)
		{
			LayeredPane.getLayeredPane().add(this, new Integer(1000));
			moveToFront();
		}
		super.setVisible(aFlag);
	} // setVisible()

	public void moveToFront()
	{
        LayeredPane.getLayeredPane().moveToFront(this);
	} // moveToFront()

	public int getPosition()
	{
		return LayeredPane.getLayeredPane().getPosition(this);
	}

	public double getScale()
	{
		return compassScale;
	} // getScale()

	/**
	 * Scales the center by the ratio of the display's current size to the size at the last call,
	 * then records the new size. For example, a width change from 800 to 1000 moves center x from
	 * 400 to 500. The radius is not scaled.
	 */
	public void reLocate()
	{
		double facX = (double)(dimension.getWidth())  / (double)lastW;
		double facY = (double)(dimension.getHeight()) / (double)lastH;

		compassCenterPoint.x = (int)(compassCenterPoint.x * facX);
		compassCenterPoint.y = (int)(compassCenterPoint.y * facY);

		lastW = (int)(dimension.getWidth());
		lastH = (int)(dimension.getHeight());

	    repaint();
	} // reLocate()

	public void doMouseClick(MouseEvent me)
	{
	} // doMouseClick()

	/**
	 * Every part is disarmed, then at most one is armed, checked in this order: rotate handle,
	 * reset switch, head, point, pen. mouseDownHere ends false when overLap is true or no part is
	 * hit.
	 */
	public void doMouseDown(MouseEvent me, boolean overLap)
	{
		Point mousePointer = new Point(me.getX(), me.getY());
		lastMouseX = me.getX();
		lastMouseY = me.getY();

		// initialize all tools as "false" (not ready-to-move)
		toolCompassHead.getToolMove().setAllow(false);
		toolCompassPoint.getToolMove().setAllow(false);
		toolCompassPen.setAllow(false);
		toolRotate.setAllow(false);
		mouseDownHere = true;

		if (overLap == false)
		{
			if (toolRotate.IsMouseOver(mousePointer))
	        {
	        	toolRotate.setAllow(true);
	        	toolRotate.setShowGeneralPath(true);
	        	repaint();
	        }
			else if (toolSwitch_Reset.IsMouseOver(mousePointer))
	        {
	        	toolSwitch_Reset.setAllow(true);
	        	toolSwitch_Reset.setShowGeneralPath(true);
	        	// Reset acts on the press itself; zeroing the running total as well makes the next
	        	// rotate drag start from 0.
	        	compassRotateAngle = 0.0;
	        	compassRotateAngleLast = 0.0;
	        	repaint();
	        }
	        else if (toolCompassHead.getToolMove().IsMouseOver(mousePointer))
	        {
				toolCompassHead.setAllow(true);
				toolCompassHead.setShowGeneralPath(true);
				// Arming the point's move tool together with the head, and the head's with the
				// point, lets a grab on either one move the whole compass in doMouseDrag.
				toolCompassPoint.getToolMove().setAllow(true);
				repaint();
			}
	        else if (toolCompassPoint.getToolMove().IsMouseOver(mousePointer))
	        {
				toolCompassPoint.setAllow(true);
				toolCompassPoint.setShowGeneralPath(true);
				toolCompassHead.getToolMove().setAllow(true);
				repaint();
			}
	        else if (toolCompassPen.IsMouseOver(mousePointer))
	        {
	        	toolCompassPen.setAllow(true);
	        	toolCompassPen.setShowGeneralPath(true);
	        	repaint();
	        }
	        else
	        {
				// clicked exterior of compass, set flag FALSE
				mouseDownHere = false;
	        }
		}
		else
		{
			// clicked exterior of compass, set flag FALSE
			mouseDownHere = false;
		}
	} // doMouseDown()

	/**
	 * Changes only the part armed in doMouseDown, checking the rotate handle, then the move tools,
	 * then the pen. The drag anchor is updated at the end, except when a move is refused.
	 */
	public void doMouseDrag(MouseEvent me)
	{
		double temp_RotateAngle = 0.0;
		boolean bPenRotate = true;

		if (toolRotate.getAllow())
		{
			// The quadrant branches turn the pointer into an angle from 0 to 2π around the center,
			// counted counter-clockwise as seen on screen. For example, a pointer 10 right of and
			// 10 above the center gives atan(1) = π/4, which is 45°. Straight above the center,
			// the double division by zero gives infinity, and PI - atan(infinity) = π/2.
			double MouseRotateAngle = 0.0;

		    int dx = me.getX();
		    int dy = me.getY();

		    // Compute the angle between the center and the mouse pointer
		    if (dx > compassCenterPoint.x)
		        if (dy > compassCenterPoint.y)
		        	MouseRotateAngle = (Math.PI*2) - Math.atan( ((double)(dy - compassCenterPoint.y) ) / ( (double)(dx - compassCenterPoint.x) ) ) ;
		        else
		        	MouseRotateAngle = Math.atan( ((double)(compassCenterPoint.y - dy) ) / ( (double)(dx - compassCenterPoint.x) ) ) ;
		    else
		        if (dy > compassCenterPoint.y)
		        	MouseRotateAngle = Math.PI + Math.atan( ((double)(dy - compassCenterPoint.y) ) / ( (double)(compassCenterPoint.x - dx) ) ) ;
		        else
		        	MouseRotateAngle = Math.PI - Math.atan( ((double)(compassCenterPoint.y - dy) ) / ( (double)(compassCenterPoint.x - dx) ) ) ;

		    // Compute the difference between this new angle and the angle of the last time
			double angle = (-1) * ( MouseRotateAngle - lastMouseRotateAngle);
			// The negated change from the previous step becomes the rotation step. A crossing of
			// the 0/2π line gives a change near ±360 degrees, which is a whole turn away from the
			// small real step.
			lastMouseRotateAngle = MouseRotateAngle;

			// convert from radians to degrees
			long rotateAngle = Math.round( angle * (180.0 / Math.PI) );

			// on the first drag step, ignore a large angle jump
			if (toolRotate.getFlag() == false)
			{
				// Math.round has already made the step whole degrees, so only -2 to 2 pass. A
				// larger first step is set to 0 because lastMouseRotateAngle still holds the
				// previous drag's final angle.
				if (rotateAngle > 2.5 || rotateAngle < -2.5)
					rotateAngle = 0;

				toolRotate.setFlag(true);
			}

		 	compassRotateAngleLast = ToolGeom.checkRotateAngle(compassRotateAngleLast);
		 	// The new rotation is the adjusted running total plus this step's whole degrees, and
		 	// it becomes the next running total.
		 	compassRotateAngle = (int)rotateAngle + compassRotateAngleLast;
		 	compassRotateAngleLast = compassRotateAngle;

			lastMouseMoveX = me.getX();
			lastMouseMoveY = me.getY();

		    toolRotate.setShowGeneralPath(true);
		}
		else if (toolCompassHead.getToolMove().getAllow() ||
				 toolCompassPoint.getToolMove().getAllow())
		{
			// Do NOT allow the compass center to move outside of the frame

			Rectangle rect = new Rectangle( compassCenterPoint.x - compassRadius,
											compassCenterPoint.y - compassRadius,
											compassDiameter,
											compassDiameter );

			// The square around the center is shifted by the drag delta and tested before the
			// center itself moves.
			rect.translate(me.getX()-lastMouseX, me.getY()-lastMouseY);

			// rect.x + rect.width/2 is the shifted square's horizontal midpoint, and the same
			// holds vertically, so the move is refused once that midpoint would leave the panel.
			if (rect.x < 0 - rect.width/2 || rect.y < 0 - rect.height/2 ||
			    rect.x + rect.width/2  > this.getWidth() ||
			    rect.y + rect.height/2 > this.getHeight())
			{
				// A refused step leaves lastMouseX and lastMouseY unchanged, so the next delta is
				// measured from the last accepted pointer position.
				return;
			}
			else
			{
				compassCenterPoint.x = compassCenterPoint.x + ( me.getX() - lastMouseX );
				compassCenterPoint.y = compassCenterPoint.y + ( me.getY() - lastMouseY );
				lastMouseMoveX = me.getX();
				lastMouseMoveY = me.getY();

				toolCompassHead.getToolMove().setShowGeneralPath( true );
				toolCompassPoint.getToolMove().setShowGeneralPath( true );
			}
		}
		else if (toolCompassPen.getAllow())
		{
			// compassPen is,
			// "NE", "SE", "SW", "NW" (which quadrant the mouse is in)
			// pen angle is kept between 0.0 and 90.0 degrees
			bPenRotate = true;
			// Works on a copy, so a step taken in the wrong quadrant can be dropped and an
			// out-of-range value clamped before anything is stored.
			temp_RotateAngle = compassPenRotateAngle;

			// One pixel of pointer motion is one degree of pen angle. The horizontal shift is used
			// unless it is zero, then the vertical shift, with signs set per quadrant so that
			// moving away from the center opens the pen. For example, in SE at 30°, a drag of +5
			// in x gives 35°.
			int xShift = me.getX() - lastMouseX;
			int yShift = me.getY() - lastMouseY;

			int dx = me.getX();
		    int dy = me.getY();

		    if (dx > compassCenterPoint.x)
		    {
		        if (dy > compassCenterPoint.y)
		        {
		        	// must be "SE"
		        	if (compassPen == "")
		        		compassPen = "SE";

		        	// Once the quadrant is locked, steps taken in any other quadrant still compute
		        	// an angle but leave compassPenRotateAngle unchanged.
		        	if (compassPen != "SE")
		        		bPenRotate = false;

		        	if (xShift == 0)
		        		temp_RotateAngle += (double)yShift;
		        	else
		        		temp_RotateAngle += (double)xShift;
		        }
		        else
		        {
		        	// must be "NE"
		        	if (compassPen == "")
		        		compassPen = "NE";

		        	if (compassPen != "NE")
		        		bPenRotate = false;

		        	if (xShift == 0)
		            	temp_RotateAngle += (double)(-yShift);
		            else
		            	temp_RotateAngle += (double)xShift;
		        }
		    }
		    else
		    {
		        if (dy > compassCenterPoint.y)
		        {
		        	// must be "SW"
		        	if (compassPen == "")
		        		compassPen = "SW";

		        	if (compassPen != "SW")
		        		bPenRotate = false;

		        	if (xShift == 0)
		        		temp_RotateAngle += (double)yShift;
		        	else
		        		temp_RotateAngle += (double)(-xShift);
		        }
		        else
		        {
		        	// must be "NW"
		        	if (compassPen == "")
		        		compassPen = "NW";

		        	if (compassPen != "NW")
		        		bPenRotate = false;

		        	if (xShift == 0)
		        		temp_RotateAngle += (double)(-yShift);
		        	else
		        		temp_RotateAngle += (double)(-xShift);
		        }
		    }

		    // Clamps the result to the range 0 to 90 before storing it.
		    if (temp_RotateAngle > 90.0)
		    	temp_RotateAngle = 90.0;
		    if (temp_RotateAngle < 0.0)
		    	temp_RotateAngle = 0.0;

		    if (bPenRotate)
		    {
		    	compassPenRotateAngle = temp_RotateAngle;

		    	toolCompassPen.setShowGeneralPath(true);
		    }
		} // if (toolCompassPen.getAllow())

		lastMouseX = me.getX();
	 	lastMouseY = me.getY();

	 	repaint();
	} // doMouseDrag()

	/**
	 * Clears every highlight, then arms and highlights the first part under the pointer, in the
	 * same order as doMouseDown, and sets a hand or move cursor. Hovering the head or the point
	 * highlights both, since they move together. When no part is hit, or overLap is true,
	 * mouseMoveHere ends false and the default cursor returns.
	 */
	public void doMouseMove(MouseEvent me, boolean overLap)
	{
		lastMouseMoveX = me.getX();
		lastMouseMoveY = me.getY();

		Point mousePointer = new Point(me.getX(), me.getY());

		// hide all tool highlights
		toolCompassHead.getToolMove().setShowGeneralPath(false);
		toolCompassPoint.getToolMove().setShowGeneralPath(false);
		toolCompassPen.setShowGeneralPath(false);
		toolRotate.setShowGeneralPath(false);
		toolSwitch_Reset.setShowGeneralPath(false);
		mouseMoveHere = true;

		if (overLap == false)
		{
		    if (toolRotate.IsMouseOver(mousePointer))
	        {
	        	toolRotate.setAllow(true);
	        	toolRotate.setShowGeneralPath(true);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	        	repaint();
	        	return;
	        }
		    else if (toolSwitch_Reset.IsMouseOver(mousePointer))
	        {
	        	toolSwitch_Reset.setAllow(true);
	        	toolSwitch_Reset.setShowGeneralPath(true);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	        	repaint();
	        	return;
	        }
	        else if (toolCompassHead.getToolMove().IsMouseOver(mousePointer))
	        {
				toolCompassHead.getToolMove().setAllow(true);
				toolCompassHead.getToolMove().setShowGeneralPath(true);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				toolCompassPoint.getToolMove().setShowGeneralPath(true);
				repaint();
	        	return;
			}
	        else if (toolCompassPoint.getToolMove().IsMouseOver(mousePointer))
	        {
				toolCompassPoint.getToolMove().setAllow(true);
				toolCompassPoint.getToolMove().setShowGeneralPath(true);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				toolCompassHead.getToolMove().setShowGeneralPath(true);
				repaint();
	        	return;
			}
	        else if (toolCompassPen.IsMouseOver(mousePointer))
	        {
	        	toolCompassPen.setAllow(true);
	        	toolCompassPen.setShowGeneralPath(true);
	        	this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	        	repaint();
	        	return;
	        }
		}

		// not over this drawn image, set flag FALSE
		mouseMoveHere = false;
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	} // doMouseMove()

	public void doMouseUp(MouseEvent me)
	{
		// reset all ready-to-move tools back to false
		toolCompassHead.getToolMove().setAllow(false);
		toolCompassPoint.getToolMove().setAllow(false);
		toolCompassPen.setAllow(false);
		toolRotate.setAllow(false);
		toolRotate.setFlag(false);		// next drag starts with a first step again

		// Unlocks the pen quadrant so the next pen drag can choose a new one.
		compassPen = "";

		repaint();
	} // doMouseUp()

	/**
	 * Returns true when p lies over any of the five parts, whatever their armed state.
	 */
	public boolean withinArea(Point p)
	{
		boolean ret = false;

		// for movable compass tool
        if (toolCompassHead.getToolMove().IsMouseOver(p))
        {
        	ret = true;
        }
		// for reset button
		else if (toolSwitch_Reset.IsMouseOver(p))
        {
			ret = true;
        }
        else if (toolCompassPoint.getToolMove().IsMouseOver(p))
        {
			ret = true;
		}
        else if (toolCompassPen.IsMouseOver(p))
        {
        	ret = true;
        }
        else if (toolRotate.IsMouseOver(p))
        {
        	ret = true;
        }

		return ret;
	} // withinArea()

	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);
		AffineTransform oldXform = g2.getTransform();

		// In a JLayeredPane, position 0 is frontmost within a layer; when the compass sits behind
		// another component on its layer, it is drawn at 70% opacity.
		if ( LayeredPane.getLayeredPane().getPosition(this) != 0 )
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.7));

	    // Recomputed on every paint so the handle follows both rotation and moves.
	    compassRotatePoint = ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x,
					                                     	  compassCenterPoint.y,
					                                     	  compassRadius,
					                                     	  -compassRotateAngle);

		drawCompass(g2);

	    g2.setTransform(oldXform);
		g2.dispose();
	} // paintComponent()

	/**
	 * Drawing order matters: the point is drawn first and refreshes compassScale, then the pen
	 * uses the point's position, and the head uses the point's position, the pen's position and
	 * the pen radius.
	 */
	private void drawCompass(Graphics g)
	{
		Graphics2D g2 = ToolGraphics.getGraphics2D( g );

		if ( this.showForecast )
			drawForecast ( g2 );

		if ( this.showWireFrameWorks )
			drawWireFrameWorks( g2 );

		// Create paint tool and draw tool background and indicator line
		toolRotate.showImage_Compass(g2, compassScale,
									 compassRotatePoint, compassCenterPoint,
									 compassDiameter, compassRadius,
									 compassRotateAngle,
									 this.showCompassRotateAngleLabel,
									 getFontMetrics(getFont()),
									 this.showWireFrameWorks, this.showForecast );
		// Draw compass rest of parts
		toolCompassPoint.showImage(g2,
								   compassCenterPoint,
								   compassPenRotateAngle,
								   compassRadius, compassRotateAngle,
								   lastMouseMoveX, lastMouseMoveY );

		compassScale = toolCompassPoint.getScale();

		toolCompassPen.showImage(g2,
								 compassScale,
								 compassPenRotateAngle,
								 compassCenterPoint, toolCompassPoint.getPoint(),
								 compassRadius, compassRotateAngle,
								 this.showWireFrameWorks, this.showCompassPenRadius);

		toolCompassHead.showImage(g2,
								  compassScale,
								  compassCenterPoint, toolCompassPoint.getPoint(), toolCompassPen.getPoint(),
								  toolCompassPen.getPenRadius(),
								  compassPenRotateAngle,
								  compassRadius, compassRotateAngle, true,
								  getFontMetrics(getFont()),
								  lastMouseMoveX, lastMouseMoveY, this.showWireFrameWorks);

		// draw/handle tool on compass for resetting compass rotation angle to 0.0
		int xReset = compassRotatePoint.x + 32;
		// The reset switch is a 30 by 20 rectangle offset 32 right and 16 down from the rotate
		// handle. Its hit area is rebuilt on every paint, so it follows the handle.
		int yReset = compassRotatePoint.y + 16;
		toolSwitch_Reset.setGeneralPath1(new GeneralPath(new Rectangle(xReset, yReset-1, 30, 20)));
		toolSwitch_Reset.setGeneralPath_1_to_2();
		toolSwitch_Reset.ShowGeneralPath2( g2, xReset, yReset );
		toolSwitch_Reset.setLabel( g2, xReset, yReset );

	} // drawCompass()

	private void drawWireFrameWorks(Graphics g)
	{
		if ( this.showWireFrameWorks )
		{
			// Dashed blue line, 2 px on and 2 px off, from the center to the rotate handle.
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);

			// draw line from center of compass to rotation handle
			g2.setStroke(new BasicStroke((float) 1, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND, (float) 1.0, new float[] { (float) 2.0 }, (float) 0.0));
			g2.setColor(ToolColor.mBlue);
			g2.drawLine( compassCenterPoint.x, compassCenterPoint.y, compassRotatePoint.x, compassRotatePoint.y );
		}
	} // drawWireFrameWorks()

	private void drawForecast(Graphics g)
	{
	} // drawForecast()
}
