/*
 * An on-screen protractor is drawn as a transparent overlay over the page display, in either a
 * half-circle or a full-circle form. The constructor renders both forms once into off-screen
 * images at a fixed 800-pixel diameter. It also builds three concentric arc paths per form, which
 * act as the rotate, resize and move handles. Mouse handlers pick one active handle on press, then
 * change the shared position, scale and rotation fields while dragging, and keep the ToolDataPoint
 * marker in step. paintComponent maps each image and handle path to the screen with one
 * translate-rotate-scale transform, then places the degree readout and three switches next to the
 * data point.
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

public class Protractor extends MathTool {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unscaled diameter in image pixels; every on-screen size is this times protractorScale, so
	 * the default 0.55 gives 440 pixels.
	 */
	private int proctractorDiameter = 800;
	
	//Draw Tools
	private ToolSwitch toolSwitch_180360;
	private ToolSwitch toolSwitch_ShowHide; 
	private ToolSwitch toolSwitch_Reset;

	/**
	 * Images and handle paths are in unscaled image coordinates; only the transform built in
	 * paintComponent maps them onto the component.
	 */
	private Image imageProtractorBackground_180 = null;
	private Image imageProtractor_180 = null;
	private GeneralPath protractorGeneralPath_Rotate_180;
	private GeneralPath protractorGeneralPath_Move_180;
	private GeneralPath protractorGeneralPath_Resize_180;
	
	private Image imageProtractorBackground_360 = null;
	private Image imageProtractor_360 = null;
	private GeneralPath protractorGeneralPath_Rotate_360;
	private GeneralPath protractorGeneralPath_Move_360;
	private GeneralPath protractorGeneralPath_Resize_360;

	/**
	 * Resize drags keep this within 0.45 to 1.5 by rejecting any step that would leave that range.
	 */
	private double protractorScale = 0.55;
	/**
	 * Top-left of the scaled bounding square in component coordinates; the center fields are half
	 * of width and height, so the on-screen center is protractorX + protractorCenterX.
	 */
	private int protractorX;
	private int protractorY;
	private int protractorWidth;
	private int protractorHeight;
	private int protractorCenterX;
	private int protractorCenterY;
	/**
	 * Rotation in whole degrees, applied with Math.toRadians; a positive value turns clockwise on
	 * screen because y grows downward.
	 */
	private double protractorRotateAngle = 0.0;
	private double protractorRotateAngleLast = 0.0;
	/**
	 * Derived as the data point's angle minus the protractor rotation minus 90, and recomputed on
	 * mouse up and on every paint.
	 */
	private double protractorCurrentDegrees = 0.0;
	
	private ToolRotate toolRotate; 
	/**
	 * False until the first drag step of a rotate gesture has run; doMouseUp resets it.
	 */
	private boolean protractorRotateFlag = false;
	/**
	 * Pointer angle in radians from the previous rotate step, counterclockwise from the positive x
	 * axis; it is not reset between gestures.
	 */
	private double lastMouseRotateAngle = 0.0;
	
	private ToolResize toolResize;
	/**
	 * Empty until the first resize step fixes the quadrant of the drag; doMouseUp clears it again.
	 */
	private String protractorResizeCompass = "";
	
	private ToolMove toolMove; 
	
	private ToolDataPoint toolDataPoint;
	/**
	 * Pointer position of the previous press or drag event, used to compute each drag delta.
	 */
	private int lastMouseX = 0;
	private int lastMouseY = 0;
	/**
	 * Latest hover or drag position, passed to the handles when painting so they can highlight
	 * under the pointer.
	 */
	private int lastMouseMoveX = 0;
	private int lastMouseMoveY = 0;

	/**
	 * Shared display size from the page renderer; lastW and lastH hold its size at the last
	 * layout, so reLocate can derive scale factors.
	 */
	private Dimension dimension = null;
	private int lastW = 0;
	private int lastH = 0;
	
	/**
	 * Sizes the component to the whole display, centers the protractor in it and pre-renders both
	 * forms; the handle paths exist only after DrawProtractor has run.
	 */
	public Protractor() {
		
		dimension = DrawDomain.getInstance().getPageRenderer().displayDimension;
		setPreferredSize(dimension);
		setBounds(0, 0, (int) dimension.getWidth(), (int) dimension.getHeight());
		lastW = (int) dimension.getWidth();
		lastH = (int) dimension.getHeight();
		setOpaque(false);
		
		// Example: 800 * 0.55 = 440, so the center offsets are 220, and on a 1200 by 800 display
		// the top-left lands at (380, 180).
		protractorWidth = (int) (proctractorDiameter * protractorScale);
		protractorHeight = (int) (proctractorDiameter * protractorScale);
		
		protractorCenterX = protractorWidth/2;
		protractorCenterY = protractorHeight/2;
        protractorX = lastW/2-protractorCenterX;
        protractorY = lastH/2-protractorCenterY;
        
		try {
			imageProtractorBackground_180 = ResourceManager.getInstance().getImage("mathtools_glass_halfcircle.png");
			imageProtractorBackground_360 = ResourceManager.getInstance().getImage("mathtools_glass_circle.png");
			
			toolDataPoint = new ToolDataPoint(true);
			toolSwitch_ShowHide = new ToolSwitch("Show", "Hide");
			toolSwitch_180360 = new ToolSwitch("360\u00b0","180\u00b0");
			toolSwitch_Reset = new ToolSwitch("Reset", "Reset");
			toolMove = new ToolMove();
			toolResize = new ToolResize();
			toolRotate = new ToolRotate(new Point(0,0));

			// Eight extra pixels give the 4-pixel margin that DrawProtractor leaves on each side;
			// TYPE_INT_ARGB keeps the area outside the drawing transparent.
			imageProtractor_180 = new BufferedImage(proctractorDiameter+8, proctractorDiameter+8, BufferedImage.TYPE_INT_ARGB);
			imageProtractor_360 = new BufferedImage(proctractorDiameter+8, proctractorDiameter+8, BufferedImage.TYPE_INT_ARGB);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		lastMouseX = protractorX;
		lastMouseY = protractorY;
		
		// Must follow the image creation because it draws into those images, and must precede the
		// setGeneralPath1 calls below because it assigns the path fields they read.
		DrawProtractor(proctractorDiameter, 180);
		DrawProtractor(proctractorDiameter, 360);
		
        // Starts with the half-circle handle paths, the same set doMouseDown assigns when the
        // 180/360 switch goes back to 0.
        toolMove.setGeneralPath1(protractorGeneralPath_Move_180);
        toolResize.setGeneralPath1(protractorGeneralPath_Resize_180);
        toolRotate.setGeneralPath1(protractorGeneralPath_Rotate_180);
		
		repaint();
	}

	/**
	 * Showing adds the component at layer 1000 of the layered pane and raises it within that
	 * layer; hiding only calls the superclass.
	 */
	@Override
	public void setVisible(boolean aFlag) {
		if (aFlag) {
            LayeredPane.getLayeredPane().add(this, new Integer(1000));
            moveToFront();
		}

		super.setVisible(aFlag);
	}

	@Override
	public void moveToFront() {
		LayeredPane.getLayeredPane().moveToFront(this);
	}
	
	/**
	 * Position inside its layer; paintComponent draws at 70% opacity whenever this is not 0.
	 */
	@Override
	public int getPosition() {
		return LayeredPane.getLayeredPane().getPosition(this);
	}

	@Override
	public double getScale() {
		return protractorScale;
	}

	/**
	 * Moves the protractor so that its center scales with the display size while its own size
	 * stays the same. Example: lastW 1000 grows to 1500, so facX is 1.5. X 380 becomes 570 and sx
	 * is 660, giving cx 900, which is the old center 600 times 1.5. protractorX then becomes 900 -
	 * 220 = 680. lastW and lastH must be nonzero.
	 */
	@Override
	public void reLocate(){
		double facX = dimension.getWidth() / lastW; 
		double facY = dimension.getHeight() / lastH; 
		int oldX = protractorX;
		int oldY = protractorY;
	    
		protractorX = (int) (protractorX *  facX);
		protractorY = (int) (protractorY * facY);
		
	    double tempScaleX = protractorScale;
	    double tempScaleY = protractorScale;
	    
	    tempScaleX *= facX;
	    tempScaleY *= facY;

		int sx = (int)(proctractorDiameter * tempScaleX);
		int sy = (int)(proctractorDiameter * tempScaleY);
		int cx = protractorX + (sx/2);
		int cy = protractorY + (sy/2);
		
		protractorX = cx - (protractorWidth/2);
		protractorY = cy - (protractorHeight/2);

	    //update toolDataPoint
	    int tx = toolDataPoint.getX() + protractorX - oldX;
	    int ty = toolDataPoint.getY() + protractorY - oldY;
	    // The data point gets the same shift as the protractor, passed as new and old positions,
	    // in the same way a move drag passes them.
	    toolDataPoint.alongWithMove(tx, ty, toolDataPoint.getX(), toolDataPoint.getY());
	    
	    //update lastW and lastH
	    lastW = (int)dimension.getWidth();
	    // Storing the new size makes the next call scale relative to this layout rather than the
	    // original one.
	    lastH = (int)dimension.getHeight();

	    repaint();
	}
	
	public void doMouseClick(MouseEvent me) {


	}
	
	/**
	 * Selects at most one active tool per press, in the order data point, show/hide, 180/360,
	 * reset, move, resize, rotate, so the first one hit wins where areas overlap.
	 */
	@Override
	public void doMouseDown(MouseEvent me, boolean overLap) {
		
		lastMouseX = me.getX();
		lastMouseY = me.getY();
		
		Point mousePointer = new Point(me.getX(), me.getY());
		
		// Clearing every drag flag first means only the tool hit below can react in doMouseDrag;
		// doMouseMove sets these flags on hover.
		toolDataPoint.setAllow(false);
		toolMove.setAllow(false);
		toolResize.setAllow(false);
		toolRotate.setAllow(false);
			
		// Stays true only when the press lands on one of the tools and overLap is false.
		mouseDownHere = true;

		if(!overLap) {
		
			if( toolDataPoint.IsMouseOver(mousePointer)) {
				toolDataPoint.setAllow(true);
				toolDataPoint.setShowGeneralPath(true);
	            repaint();
			}
			else if ( toolSwitch_ShowHide.IsMouseOver(mousePointer)) {
				toolSwitch_ShowHide.setAllow(true);
				toolSwitch_ShowHide.setShowGeneralPath(true);
				
				// Switches toggle on the press itself, not on release.
				if(toolSwitch_ShowHide.getSwitchNo()==0) toolSwitch_ShowHide.setSwitchNo(1);
				else toolSwitch_ShowHide.setSwitchNo(0);
				
	            repaint();
			}
			else if ( toolSwitch_180360.IsMouseOver(mousePointer)) {
				toolSwitch_180360.setAllow(true);
				toolSwitch_180360.setShowGeneralPath(true);
				
				// Toggling the form also swaps the hit paths of the move, resize and rotate
				// handles, so hit tests match the image that is drawn.
				if(toolSwitch_180360.getSwitchNo()==0) {
					toolSwitch_180360.setSwitchNo(1);
					toolMove.setGeneralPath1(protractorGeneralPath_Move_360);
					toolResize.setGeneralPath1(protractorGeneralPath_Resize_360);
					toolRotate.setGeneralPath1(protractorGeneralPath_Rotate_360);
				}
				else {
					toolSwitch_180360.setSwitchNo(0);
					toolMove.setGeneralPath1(protractorGeneralPath_Move_180);
					toolResize.setGeneralPath1(protractorGeneralPath_Resize_180);
					toolRotate.setGeneralPath1(protractorGeneralPath_Rotate_180);
				}
		
	            repaint();
			}
			else if ( toolSwitch_Reset.IsMouseOver(mousePointer)) {
				toolSwitch_Reset.setAllow(true);
				toolSwitch_Reset.setShowGeneralPath(true);

				// The data point receives the old rotation before it is zeroed; reversing these
				// steps would hand it 0.
				toolDataPoint.updateRotateAngle2(protractorRotateAngle);
				protractorRotateAngle = 0.0;
				protractorRotateAngleLast = 0.0;
				
	            repaint();
			}
			else if ( toolMove.IsMouseOver(mousePointer)) {
				toolMove.setAllow(true);
				toolMove.setShowGeneralPath(true);
				repaint();
			}
			else if ( toolResize.IsMouseOver(mousePointer)) {
				toolResize.setAllow(true);
				toolResize.setShowGeneralPath(true);
				toolDataPoint.setPressed();
				repaint();
			}
			else if ( toolRotate.IsMouseOver(mousePointer)) {
				toolRotate.setAllow(true);
				toolRotate.setShowGeneralPath(true);
				repaint();
			}
			else{
				mouseDownHere = false;
			}
		}
		else {
			mouseDownHere = false;
		}
	}
	
	/**
	 * Runs the same hit tests as doMouseDown, with no side effects, and returns true if any tool
	 * contains p.
	 */
	@Override
	public boolean withinArea(Point p) {
		
        boolean ret = false;
        
		if( toolDataPoint.IsMouseOver(p)) {
            ret = true;
        }
		
        else if ( toolSwitch_ShowHide.IsMouseOver(p)) {
            ret = true;
        }
        else if ( toolSwitch_180360.IsMouseOver(p)) {
            ret = true;
        }
        else if ( toolSwitch_Reset.IsMouseOver(p)) {
            ret = true;
        }
		else if ( toolMove.IsMouseOver(p)) {
            ret = true;
        }
        else if ( toolResize.IsMouseOver(p)) {
            ret = true;
        }
        else if ( toolRotate.IsMouseOver(p)) {
            ret = true;
        }
        
        return ret;
	}

	/**
	 * Only one branch runs per event, chosen by the flag doMouseDown set. midX and midY come from
	 * the state before this step, so a resize works from the pre-resize center.
	 */
	@Override
	public void doMouseDrag(MouseEvent me) {
		
		int midX = (protractorX + protractorCenterX); 
		int midY = (protractorY + protractorCenterY); 
		
		if(toolDataPoint.getAllow()) {
			
			toolDataPoint.updateLocation_Protractor(me.getX(), me.getY(), lastMouseX, lastMouseY
    				, midX, midY, protractorRotateAngle, protractorRotateAngleLast
    				, getWidth(), getHeight());			
		}
		else if(toolRotate.getAllow()) {
			double MouseRotateAngle = 0.0;
			
            // The quadrant tests give the pointer angle counterclockwise from the positive x axis,
            // in the range 0 to 2π. Example: 100 pixels right of and 100 below the center gives 2π
            // - atan(1) = 7π/4, which is 315°. A pointer exactly on the center gives 0/0, which is
            // NaN; Math.round then yields 0, so that step and the one after it do not rotate.
            int dx = me.getX();
            int dy = me.getY();
			
			//This uses the centre we just calculated above
			if(dx>midX){
				if(dy>midY) MouseRotateAngle = ((2*Math.PI) - Math.atan((double)(dy-midY)/(double)(dx-midX)));
				else MouseRotateAngle = Math.atan((double)(midY-dy)/(double)(dx-midX));
			}
			else{
				if(dy>midY) MouseRotateAngle = Math.PI + Math.atan((double)(dy-midY)/(double)(midX-dx));
				else MouseRotateAngle = Math.PI - Math.atan((double)(midY-dy)/(double)(midX-dx));
			}
			
			// The difference is negated because a counterclockwise pointer movement must lower the
			// clockwise screen rotation. Crossing 0°, for example from 359° to 1°, gives +358,
			// which produces the same transform as -2.
			double angle = -1.0*(MouseRotateAngle - lastMouseRotateAngle);
			lastMouseRotateAngle = MouseRotateAngle;
			
			// Rounded to whole degrees per event, so movements under half a degree between events
			// are dropped.
			long rotateAngle = Math.round(180/Math.PI * angle);
			// The first step compares against the angle kept from the previous gesture, so any
			// jump of 3 degrees or more is discarded rather than applied.
			if(protractorRotateFlag == false){
				//The first step of a rotation is limited to a small range
				if((rotateAngle > 2.5) || (rotateAngle < -2.5)) rotateAngle = 0;
				protractorRotateFlag = true;
			}
			
			protractorRotateAngleLast = ToolGeom.checkRotateAngle(protractorRotateAngleLast);

			// The total is the previous total, passed through ToolGeom.checkRotateAngle, plus this
			// step's whole degrees; the data point is given the same total.
			protractorRotateAngle = 	rotateAngle + protractorRotateAngleLast;
			
			protractorRotateAngleLast = protractorRotateAngle;

			toolDataPoint.updateRotateAngle1(protractorRotateAngle);
			
			lastMouseMoveX = me.getX();
			lastMouseMoveY = me.getY();

			toolRotate.setShowGeneralPath(true);
		}
		else if(toolResize.getAllow()) {
			
            // Dragging away from the center grows the protractor and dragging toward it shrinks
            // it. The quadrant of the pointer decides which sign of the x shift, or of the y shift
            // when x did not change, counts as outward.
            boolean bResize = true;
            double scale = 1.0;
			
			int xShift, yShift;
			int x, y;
			
			xShift = me.getX() - lastMouseX;
			yShift = me.getY() - lastMouseY;
			
		    x = me.getX();
		    y = me.getY();
			
			if(x > midX) {
				if(y > midY) {
				    // The quadrant is fixed on the first step; later steps from another quadrant
				    // are ignored until mouse up.
				    if(protractorResizeCompass == "") protractorResizeCompass = "SE";
				    if(protractorResizeCompass != "SE") bResize = false;
				    if((xShift==0)) scale = yShift;
				    else scale =  xShift;
				}
				else {
				    if(protractorResizeCompass == "") protractorResizeCompass = "NE";
				    if(protractorResizeCompass != "NE") bResize = false;
				    if((xShift==0)) scale = -1*yShift;
				    else scale =  xShift;
				}
			}
			else {
				if(y > midY) {
				    if(protractorResizeCompass == "") protractorResizeCompass = "SW";
				    if(protractorResizeCompass != "SW") bResize = false;
				    if((xShift==0)) scale =  yShift;
				    else scale = -1*xShift;
				}
				else {
				    if(protractorResizeCompass == "") protractorResizeCompass = "NW";
				    if(protractorResizeCompass != "NW") bResize = false;
				    if((xShift==0)) scale = -1*yShift;
				    else scale =  -1*xShift;
				}
			}
			
			// Each pixel changes the scale by 1/200. Example: a 10-pixel drag right in the SE
			// quadrant takes 0.55 to 0.60, and the width from 440 to 480.
			double speedScale = 200.0;
			double tempScale = protractorScale;
			
			tempScale += scale/speedScale;
			// A step that would leave the range is rejected whole rather than clamped, so a fast
			// drag near a limit leaves the scale unchanged.
			if((tempScale < 0.45) || (tempScale > 1.5)) bResize = false;
			
			if(bResize) {
				
				int protractorRadius_PreResize = protractorWidth - protractorCenterX;
				int protractorWidth_PreResize = protractorWidth;
				
				protractorScale = tempScale;
				
				protractorWidth = (int)(proctractorDiameter * protractorScale);
				protractorHeight = (int)(proctractorDiameter * protractorScale);
				
				// Uses the old center offset before it is updated below, which keeps the center in
				// place: 220 becoming 240 moves the top-left back by 20.
				protractorX = (protractorX) -((protractorWidth/2 - protractorCenterX));
				protractorY = (protractorY) -((protractorHeight/2 - protractorCenterY));

				protractorCenterX = protractorWidth/2;
				protractorCenterY = protractorHeight/2;
				
				int lpPostMidX = protractorX + protractorCenterX - 1;
				int lpPostMidY = protractorY + protractorCenterY - 1;
				
				int protractorWidth_Diff = protractorWidth - protractorWidth_PreResize;
				
				toolDataPoint.alongWithResize(midX, midY,protractorRadius_PreResize,protractorWidth_PreResize, protractorWidth_Diff,
						lpPostMidX, lpPostMidY, protractorCurrentDegrees, getWidth(), getHeight());
				
				lastMouseMoveX = me.getX();
				lastMouseMoveY = me.getY();
				
				toolResize.setShowGeneralPath(true);
			}
		}
		else if(toolMove.getAllow()) {
			
			// The move is refused if more than half the width would leave the left or right edge,
			// or more than a third of the height would leave the top or bottom. Example: width 440
			// and a candidate x of -230, which is below -220.
			Rectangle rect = new Rectangle(protractorX, protractorY, protractorWidth, protractorHeight);
			rect.translate(me.getX()-lastMouseX, me.getY()-lastMouseY);
            if(rect.x < 0-(rect.width/2) || rect.y < 0-(rect.height/3) 
            		|| (rect.x+rect.width/2) > (getWidth())
            		|| (rect.y+rect.height/3) > (getHeight())) {
				// Returning early skips updating lastMouseX and lastMouseY, so the next delta is
				// measured from the last accepted pointer position.
				return;
			}
			
			protractorX = protractorX + me.getX()-lastMouseX;
			protractorY = protractorY + me.getY()-lastMouseY;
			
		    //update toolDataPoint
			toolDataPoint.alongWithMove(me.getX(), me.getY(), lastMouseX, lastMouseY);
			
			lastMouseMoveX = me.getX();
			lastMouseMoveY = me.getY();
			
			toolMove.setShowGeneralPath(true);
		}
		
		// Updated even when a resize step was rejected, so rejected resize movement is dropped,
		// unlike a refused move.
		lastMouseX = me.getX();
		lastMouseY = me.getY();
		
		repaint();
	}
	
	/**
	 * Clears every highlight, then highlights only the first tool under the pointer, in the same
	 * priority as doMouseDown, and sets a matching cursor.
	 */
	@Override
	public void doMouseMove(MouseEvent me, boolean overLap) {
		
		lastMouseMoveX = me.getX();
		lastMouseMoveY = me.getY();
			
		Point mousePointer = new Point(lastMouseMoveX, lastMouseMoveY);
		
		mouseMoveHere = true;
		
		toolDataPoint.setShowGeneralPath(false);
		toolSwitch_ShowHide.setShowGeneralPath(false);
		toolSwitch_180360.setShowGeneralPath(false);
		toolSwitch_Reset.setShowGeneralPath(false);
		toolMove.setShowGeneralPath(false);
		toolResize.setShowGeneralPath(false);
		toolRotate.setShowGeneralPath(false);

		// When another component overlaps the pointer, nothing is highlighted and the default
		// cursor is shown.
		if (overLap) {
			mouseMoveHere = false;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            repaint();
            return;
        }
		
		if( toolDataPoint.IsMouseOver(mousePointer)) {
			toolDataPoint.setAllow(true);
			toolDataPoint.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
            return;
		}
		
		if ( toolSwitch_ShowHide.IsMouseOver(mousePointer)) {
			toolSwitch_ShowHide.setAllow(true);
			toolSwitch_ShowHide.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
            return;
		}
		
		if ( toolSwitch_180360.IsMouseOver(mousePointer)) {
			toolSwitch_180360.setAllow(true);
			toolSwitch_180360.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
            return;
		}
		
		if ( toolSwitch_Reset.IsMouseOver(mousePointer)) {
			toolSwitch_Reset.setAllow(true);
			toolSwitch_Reset.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
            return;
		}
		
		if( toolMove.IsMouseOver(mousePointer)) {

			toolMove.setAllow(true);
			toolMove.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            repaint();
            return;
		}
		
		if( toolResize.IsMouseOver(mousePointer)) {
			
			toolResize.setAllow(true);
			toolResize.setShowGeneralPath(true);
			
			int x, y;
			x = me.getX();
			y = me.getY();
			
			int midX, midY;
			midX = (protractorX + protractorCenterX); 
			midY = (protractorY + protractorCenterY); 
			
			// Chooses the diagonal cursor by the same quadrant rule that the resize drag uses for
			// its compass.
			if(x > midX) {
				if(y > midY) {
				    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				}
				else {
				    setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				}
			}
			else {
				if(y > midY) {
				    setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				}
				else {
				    setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				}
			}

            repaint();
            return;
		}

		if( toolRotate.IsMouseOver(mousePointer)) {
			toolRotate.setAllow(true);
			toolRotate.setShowGeneralPath(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            repaint();
            return;
		}
		
		mouseMoveHere = false;

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}
	
	
	
	/**
	 * Ends a gesture by clearing the handle flags, the rotate-step guard and the resize quadrant,
	 * then lets the data point settle around the current center.
	 */
	@Override
	public void doMouseUp(MouseEvent me) {
		
		toolRotate.setAllow(false);
		toolResize.setAllow(false);
		toolMove.setAllow(false);

		protractorRotateFlag = false;
		protractorResizeCompass = "";
        // Example: a data point angle of 135 with a rotation of 0 gives 45.
        protractorCurrentDegrees = toolDataPoint.getRotateAngle()-
        							protractorRotateAngle-90.0;
        		
		toolDataPoint.resetLocation(me.getX(),me.getY(), 
				(protractorX + protractorCenterX), 
				(protractorY + protractorCenterY),
					protractorCurrentDegrees, getWidth(), getHeight());
		repaint();
	}



	/**
	 * Draws the handles, the selected protractor image, the degree readout and the three switches,
	 * all from the current fields.
	 */
	@Override
	public void paintComponent(Graphics g) {
	
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);
		
		protractorCurrentDegrees = toolDataPoint.getRotateAngle()-
									protractorRotateAngle-90.0;

		AffineTransform oldXform = g2.getTransform();

        // Only the front component in the layer is drawn fully opaque.
        if (LayeredPane.getLayeredPane().getPosition(this) != 0) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        }

		// Order matters: translate, then rotate about the scaled center, then scale. An image
		// pixel p therefore lands at (protractorX, protractorY) plus the rotated scale * p.
		AffineTransform _transformProtractor = 
		AffineTransform.getTranslateInstance (protractorX, protractorY);
		_transformProtractor.rotate(Math.toRadians(protractorRotateAngle), protractorCenterX, protractorCenterY);
		_transformProtractor.scale(protractorScale, protractorScale );

		
		//Move Tool
		toolMove.setGeneralPath2(_transformProtractor);
		toolMove.showGeneralPath2(g2, true, protractorScale, lastMouseMoveX, lastMouseMoveY);
		
		//Resize Tool
		toolResize.setGeneralPath2(_transformProtractor);
		// The resize handle is given the move handle's transformed path, and the rotate handle is
		// given the resize handle's, each the next inner ring.
		toolResize.showGeneralPath2_Protractor(g2, protractorScale, lastMouseMoveX, lastMouseMoveY, toolMove.getGeneralPath2(),(protractorX + protractorCenterX), (protractorY + protractorCenterY));
		
		//Rotate Tool
		toolRotate.setGeneralPath2(_transformProtractor);
		toolRotate.showGeneralPath2_Protractor(g2, 
				protractorScale, lastMouseMoveX, lastMouseMoveY, toolResize.getGeneralPath2(),
				(protractorX + protractorCenterX), (protractorY + protractorCenterY));
		
		// Any switch number other than 0 or 1 draws no protractor image.
		switch(toolSwitch_180360.getSwitchNo()) {
			case 0:
				g2.drawImage(imageProtractor_180, _transformProtractor, null);		    	
				break;
			case 1:
				g2.drawImage(imageProtractor_360, _transformProtractor, null);		    	
				break;
		}
		
		
		
		int dataPointDiameter = (int)(proctractorDiameter * protractorScale);
		int midX = (protractorX + protractorCenterX); 
		int midY = (protractorY + protractorCenterY); 
		
		boolean bShowDegrees = false;
		if(toolSwitch_ShowHide.getSwitchNo() ==1 ) bShowDegrees = true;
		
		toolDataPoint.showDegrees(g2,midX, midY, dataPointDiameter, protractorCurrentDegrees, bShowDegrees,
					getFontMetrics(getFont()));
		
		toolDataPoint.ShowGeneralPath2(g2);
		
		

    	// The switches sit 30 pixels right of the data point center and are stacked 22 pixels
    	// apart: show/hide at height - 48, 180/360 at height - 26, reset at height - 4.
    	int xShowHide = toolDataPoint.getCenterX() + 30;
		int yShowHide = toolDataPoint.getCenterY() + toolDataPoint.getHeight()-4-22-22;
		
		// Hit areas are rebuilt from the data point on every paint, so hit tests between paints
		// use the positions drawn last.
		toolSwitch_ShowHide.setGeneralPath1(new GeneralPath(new Rectangle(xShowHide,yShowHide,32,24)));
		toolSwitch_ShowHide.setGeneralPath_1_to_2();
		toolSwitch_ShowHide.ShowGeneralPath2(g2, xShowHide, yShowHide);
		toolSwitch_ShowHide.setLabel(g2, xShowHide,yShowHide);

    	int x180360 = toolDataPoint.getCenterX() + 30;
		int y180360 = toolDataPoint.getCenterY() + toolDataPoint.getHeight()-4-22;
		
		toolSwitch_180360.setGeneralPath1(new GeneralPath(new Rectangle(x180360,y180360,32,24)));
		toolSwitch_180360.setGeneralPath_1_to_2();
		toolSwitch_180360.ShowGeneralPath2(g2, x180360, y180360);
		toolSwitch_180360.setLabel(g2, x180360,y180360);

    	int xReset = toolDataPoint.getCenterX() + 30;
		int yReset = toolDataPoint.getCenterY() + toolDataPoint.getHeight()-4;
		
		toolSwitch_Reset.setGeneralPath1(new GeneralPath(new Rectangle(xReset,yReset,32,24)));
		toolSwitch_Reset.setGeneralPath_1_to_2();
		toolSwitch_Reset.ShowGeneralPath2(g2, xReset, yReset);
		toolSwitch_Reset.setLabel(g2, xReset,yReset);

		g2.setTransform(oldXform);



		g2.dispose();
	}
	





	
	/**
	 * Draws one form into its off-screen image; degrees must be 180 or 360. The rotate, resize and
	 * move paths assigned here are both drawn as outlines and used as hit areas.
	 */
	private void DrawProtractor(int diameter, int degrees) {
		
		int X = 4;
		int Y = 4;

		// With the 4-pixel margin the drawing spans 792 pixels, and the tick radius below is (792
		// - 4) / 2 = 394.
		diameter = diameter - (X*2);
        int Width  = diameter;
        int Height = diameter;
        
        int centerX = (diameter/2);   //centerCircleX
        int centerY = (diameter/2);   //centerCircleY
        
		
        Graphics2D g = null;
        
        switch(degrees) {
        	case 180:
        		g = (Graphics2D)imageProtractor_180.getGraphics();
        		break;
        	case 360:
        		g = (Graphics2D)imageProtractor_360.getGraphics();
        		break;
        }
        
        // Clearing with a fully transparent background resets every pixel, so redrawing starts
        // from an empty image.
        g.setBackground(new Color(0, 0, 0, 0));
		
        g.clearRect(0,0,(Width + (X*2)),(Height + (Y*2)));
		
        Graphics2D g2 = ToolGraphics.getGraphics2D(g);
        
        
        
		// Ring bounds are inset by half the given diameter. Example: the resize arc starts at 4 +
		// 84 = 88 and spans 792 - 168 = 624; the move arc starts at 148 and spans 504.
		float resize_dia = 168;
		float resize_rx = diameter - resize_dia;
		float resize_ry = diameter - resize_dia;
		float resize_x = X + resize_dia/2;
		float resize_y = Y + resize_dia/2;
		
		float move_dia = 288;
		float move_rx = diameter - move_dia;
		float move_ry = diameter - move_dia;
		float move_x = X  + move_dia/2;
		float move_y = Y  + move_dia/2;
		
		float central_dia = 716;
		float central_rx = diameter - central_dia + 1 - 4;
		float central_ry = diameter - central_dia + 1 - 4;
		float central_x = X  + central_dia/2;
		float central_y = Y  + central_dia/2;
		
		GeneralPath protractorGeneralPath_Center = 
			new GeneralPath(new Arc2D.Float(central_x, central_y, central_rx, central_ry, 0, degrees, Arc2D.OPEN));

        int fontSize = 16;
        Font font = new Font("Arial", Font.BOLD, fontSize);
        g2.setFont(font);
		
		switch(degrees) {
			case 180:
		        // Arcs from 0 to 180 degrees cover the upper half, and the background is drawn
		        // only Height/2 + 40 tall, matching that half and the strip below it.
		        g2.drawImage(imageProtractorBackground_180, X, Y, Width, Height/2+X*10, null);
				protractorGeneralPath_Rotate_180 = new GeneralPath(new Arc2D.Float(X, Y, diameter-X, diameter-Y, 0, degrees, Arc2D.OPEN));
				protractorGeneralPath_Resize_180 =
 				new GeneralPath(new Arc2D.Float(resize_x, resize_y, resize_rx, resize_ry, 0, degrees, Arc2D.OPEN));
				protractorGeneralPath_Move_180 =
				new GeneralPath(new Arc2D.Float(move_x, move_y, move_rx, move_ry, 0, degrees, Arc2D.OPEN));

				g2.setColor(Color.black);
				g2.setStroke(new BasicStroke(2));
				
				g2.draw(protractorGeneralPath_Rotate_180);	
				
				g2.draw(protractorGeneralPath_Resize_180);
				g2.draw(protractorGeneralPath_Move_180);
				g2.draw(protractorGeneralPath_Center);
				
				// Closes the half circle with a strip from 4 to 41 pixels below the diameter line,
				// with a vertical divider at each ring's ends.
				g2.drawLine(X, (Height/2)+X, X, (Height/2)+41);
				g2.drawLine(X, (Height/2)+41, Width, (Height/2)+41);
				g2.drawLine((int)resize_x, (Height/2)+41, (int)resize_x, (Height/2)+X);
				g2.drawLine((int)(move_x), (Height/2)+41, (int)(move_x), (Height/2)+X);
				g2.drawLine((int)(move_x+move_rx), (Height/2)+41, (int)(move_x+move_rx), (Height/2)+X);
				g2.drawLine((int)(resize_x+resize_rx), (Height/2)+41, (int)(resize_x+resize_rx), (Height/2)+X);
				g2.drawLine(Width, (Height/2)+X, Width, (Height/2)+41);
				break;
			case 360:
		        g2.drawImage(imageProtractorBackground_360, X, Y, Width, Height, null);
				protractorGeneralPath_Rotate_360 = new GeneralPath(new Arc2D.Float(X, Y, diameter-X, diameter-Y, 0, degrees, Arc2D.OPEN));
				protractorGeneralPath_Resize_360 =
  				new GeneralPath(new Arc2D.Float(resize_x, resize_y, resize_rx, resize_ry, 0, degrees, Arc2D.OPEN));
				protractorGeneralPath_Move_360 =
  				new GeneralPath(new Arc2D.Float(move_x, move_y, move_rx, move_ry, 0, degrees, Arc2D.OPEN));

				g2.setColor(Color.black);
				g2.setStroke(new BasicStroke(2));
				
				g2.draw(protractorGeneralPath_Rotate_360);
				
				g2.draw(protractorGeneralPath_Resize_360);
				g2.draw(protractorGeneralPath_Move_360);
				g2.draw(protractorGeneralPath_Center);
				break;
		}

		
        g2.setStroke(new BasicStroke(2));
        
		int radius = (diameter-4)/2;
		
		int startDegrees = 0;
		int endDegrees = 0;
		
		// The half form draws ticks -90 through 90 inclusive, which is 181 ticks, because the end
		// bound is exclusive; the full form draws 0 through 359.
		switch(degrees) {
		case 180:
			startDegrees = -90 ;
			endDegrees = 91;
			break;
		case 360:
			startDegrees = 0 ;
			endDegrees = 360;
			break;
		}
		
		for(int rotate = startDegrees; rotate < endDegrees; rotate++) {
            
            int tickStart;
            // Every fifth tick reaches 30 pixels in from the rim instead of 15; Java's remainder
            // is 0 for negatives such as -85 too.
            if (rotate % 5 == 0) {
                //Draw longer guideline tick marks
                tickStart = radius-30;
            }
            else {
                //Draw short guideline tick marks
                tickStart = radius-15;
            }
            drawRadius(g2, diameter, centerX, centerY, rotate, tickStart, radius, degrees);
		}
		
	}


	/**
	 * Draws one tick and, on multiples of 10, the outer and inner labels plus the blue and gray
	 * guide lines. Positions are measured from a center shifted 2 pixels to match the margin.
	 */
	private void drawRadius(Graphics g, int diameter, int centerX, int centerY, int rotate, int minRadius, int maxRadius, int degrees) {
		

		Graphics2D g2 = ToolGraphics.getGraphics2D(g);

		int dxmin, dymin; //minimum x and y radius values
		int dxmax, dymax; //maximum x and y radius values
		
		centerX = centerX + 2;
		centerY = centerY + 2;

		//The degree stuff!

		int rotateA=0;
		int rotateB=0;

        rotateA = 0 + rotate;
        if(rotateA>=360) rotateA = rotate-360;
        
        // Mirrors the tick across the vertical axis for the inner scale: rotate 30 gives 330, and
        // rotate -30 gives 30.
        rotateB = 0 - rotate;
        if(rotateB<0) rotateB = 360 - rotate;
        
		
		
		//calculate the radius' end position
        double percent = (double)rotate / (double)360; //determine how far around (0 to 1)
        // Angles grow clockwise: rotate 90 gives π/2, so the sine is 1 and the cosine is 0, which
        // is 3 o'clock.
        double radians = (0.5 - percent) * (2 * Math.PI); //convert that to radians with 0 at 12 o'clock
        double sine = Math.sin(radians); //we get sine of that value
        double cosine = Math.cos(radians); //and cosine
        
        dxmin = centerX + (int)(minRadius * sine); //and determine minimum x value
        dymin = centerY + (int)(minRadius * cosine); //and minimum y value
        
        dxmax = centerX + (int)(maxRadius * sine); //determine maximum x address
        dymax = centerY + (int)(maxRadius * cosine); //determine maximum y address
   
        g2.setStroke(new BasicStroke(2));
        // Every tenth tick is red and the rest are black.
        if (rotate % 10 == 0) {
        	//Draw a red line every 10°
              g2.setColor(ToolColor.mRed);
        } else {
              g2.setColor(Color.BLACK);
        }
        
       
        g2.drawLine(dxmin, dymin, dxmax, dymax);


		
        //calculate where to place the text labels
        
		int printLabalrotateA=0;
		int printLabalrotateB=0;
		
        // The outer scale reads 90 plus the tick angle. In the half form this is 0 at -90, 90 at
        // the top and 180 at +90; in the full form, 300 wraps to 300 - 270 = 30.
        printLabalrotateA = 90 + rotateA;
        if(printLabalrotateA>=360) printLabalrotateA = rotateA-270;
        
        // The inner label reads in the opposite direction. Rotate 30 gives rotateB 330, so 90 -
        // 330 is negative and 450 - 330 = 120, drawn 30° left of the top; rotate -90 gives 0 at 3
        // o'clock.
        printLabalrotateB = 90 - rotateB;
        if(printLabalrotateB < 0) printLabalrotateB = 450 - rotateB;

        if (rotate % 10 == 0) {
        	//Insert the text for every 10°

            int fontSize = 16;
            Font font = new Font("Arial", Font.BOLD, fontSize);
            g2.setFont(font);

            g2.setColor(Color.BLACK);
            
            dxmin = centerX + (int)((minRadius-5) * (double)sine); //and determine minimum x value
            dymin = centerY + (int)((minRadius-5) * (double)cosine); //and minimum y value
            
            String s = new String((Integer.toString(Math.abs(printLabalrotateA))));
            
            
            int stringLen = (int)
            	g2.getFontMetrics().getStringBounds(s, g2).getWidth();
            	
            // Together with the rectangle's -20 width, whose center lies 10 pixels left of x, this
            // centers the text on the point. The drawn x is dxmax - len/2, and the baseline is 5
            // pixels below dymax.
            int start = 10 - (stringLen / 2);
            
			double radians1 = (0.5 - ((double)rotateA / (double)360)) * (2 * Math.PI); //convert that to radians with 0 at 12 o'clock
	        double sine1 = Math.sin(radians1); //we get sine of that value
	        double cosine1 = Math.cos(radians1); //and cosine

	        // Outer labels sit at radius 344 and inner labels at 282, given the rim radius of 394.
	        dxmax = centerX + (int)((maxRadius-50) * sine1); //determine maximum x address
	        dymax = centerY + (int)((maxRadius-50) * cosine1); //determine maximum y address

			Rectangle rotateCentreRect = 
				new Rectangle(dxmax+start, dymax, -20, 11);
			rotateCentreRect.translate(0, 0);
	
			double aCentreX = rotateCentreRect.getCenterX();
			double aCentreY = rotateCentreRect.getCenterY();
			
			g2.drawString(s, (int)(aCentreX), (int)(aCentreY));
            
   
  		  
            dxmin = centerX + (int)((minRadius-45) * sine); //and determine minimum x value
            dymin = centerY + (int)((minRadius-45) * cosine); //and minimum y value

            
            
            
            
            //Blue line
            int dxmin_2 = centerX + (int)((minRadius-60) * sine); //and determine minimum x value
            int dymin_2 = centerY + (int)((minRadius-60) * cosine); //and minimum y value

              // For these ticks minRadius is 364, so the blue mark runs from radius 304 to 319.
              g2.setColor(ToolColor.mBlue);
              g2.drawLine(dxmin_2, dymin_2, dxmin, dymin);

            
            
            s = new String((Integer.toString(Math.abs(printLabalrotateB))));
            
            
            stringLen = (int)
            	g2.getFontMetrics().getStringBounds(s, g2).getWidth();
            	
            start = 10 - (stringLen / 2);
            
			radians1 = (0.5 - ((double)rotateB / (double)360)) * (2 * Math.PI); //convert that to radians with 0 at 12 o'clock
	        sine1 = Math.sin(radians1); //we get sine of that value
	        cosine1 = Math.cos(radians1); //and cosine

	        dxmax = centerX + (int)((maxRadius-112) * sine1); //determine maximum x address
	        dymax = centerY + (int)((maxRadius-112) * cosine1); //determine maximum y address

			rotateCentreRect = 
				new Rectangle(dxmax+start, dymax, -20, 11);
			rotateCentreRect.translate(0, 0);
	
			aCentreX = rotateCentreRect.getCenterX();
			aCentreY = rotateCentreRect.getCenterY();

			g2.drawString(s, (int)(aCentreX), (int)(aCentreY));

            // The gray guide starts at radius 260 and runs inward.
            dxmin = centerX + (int)((minRadius-104) * sine); //and determine minimum x value
            dymin = centerY + (int)((minRadius-104) * cosine); //and minimum y value

              int dxmin_internal = 0; //and determine minimum x value
      		 int dymin_internal = 0; //and minimum y value

              // Quarter-circle ticks reach radius 0, the center; the other tens stop at radius 38.
              if(rotate % 90 == 0) {
                  dxmin_internal = centerX + (int)((minRadius-364) * sine); //and determine minimum x value
                  dymin_internal = centerY + (int)((minRadius-364) * cosine); //and minimum y value
              }
              else {
                  dxmin_internal = centerX + (int)((minRadius-326) * sine); //and determine minimum x value
                  dymin_internal = centerY + (int)((minRadius-326) * cosine); //and minimum y value
              }
              g2.setColor(Color.darkGray);
              g2.drawLine(dxmin_internal, dymin_internal, dxmin, dymin);
        }

	}







}
