/*
 * Draws the blue rotate handle for protractor, ruler and compass tools, with left and right arrow
 * icons and optional dashed guide lines. The constructor loads four images, stores a 66×66 circle
 * as the first path and places the second path at the given point, so IsMouseOver works at once.
 * showImage_Compass recomputes that placement on every call, so the handle follows a moving rotate
 * point. Arrows, outlines and guides appear only while the shared show flag is on. toolRotateFlag
 * is only stored here and handed back through getFlag and setFlag.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolRotate  extends Tools {	
	private Image imageRotate = null;
	private Image imageRotate1 = null;
	private Point imageRotateSize = new Point(66, 66);
	private Image imageRotate_left = null;
	private Image imageRotate_right = null;
	
	private boolean toolRotateFlag = false;
	
	public ToolRotate (Point rotatePoint) throws IOException {
		super();
		setAllow(false);
		setShowGeneralPath(false);
		toolRotateFlag = false;
		
		imageRotate = ResourceManager.getInstance().getImage("mathtools_rotate.png");
		imageRotate1 = ResourceManager.getInstance().getImage("mathtools_rotate1.png");
		imageRotate_left = ResourceManager.getInstance().getImage("mathtools_arrow_blue_left.png");
		imageRotate_right = ResourceManager.getInstance().getImage("mathtools_arrow_blue_right.png");
				
		setGeneralPath1(new GeneralPath(new Arc2D.Float(0,0, imageRotateSize.x, imageRotateSize.y, 0, 360, Arc2D.OPEN)));
		
		setUpGeneralPath(rotatePoint);
	}

	public Image getImage() {
		return imageRotate;
	}
	public Image getImage1() {
		return imageRotate1;
	}

	/**
	 * Scales the circle by 0.485 and offsets it by half the scaled size so it is centred on
	 * rotatePoint. (int)(66 × 0.485 / 2) is 16, so the point (100, 100) gives a location of (84,
	 * 84). The same stored transform is what showImage_Compass draws the image with.
	 */
	private void setUpGeneralPath (Point rotatePoint) {
		double scaleOfRotate = 0.485;
		int rotateCenterX = (int)( (double)imageRotateSize.x * scaleOfRotate / 2.0);
		int rotateCenterY = (int)( (double)imageRotateSize.y * scaleOfRotate / 2.0);
		setAt (new Point (rotatePoint.x-rotateCenterX, rotatePoint.y-rotateCenterY), new Point(0,0), new Point(0,0), scaleOfRotate, 0.0);
		// This must come after setAt, because it applies the transform that setAt has just stored.
		setGeneralPath2();
	}
	public Image getImageLeft() {
		return imageRotate_left;
	}
	
	public Image getImageRight() {
		return imageRotate_right;
	}


	public boolean getFlag() {
		return toolRotateFlag;
	}
	
	public void setFlag(boolean flag) {
		this.toolRotateFlag = flag;
	}

	public void showGeneralPath2_Protractor(Graphics g, double scale, 
												int lastMouseMoveX, int lastMouseMoveY,
												GeneralPath generalPathResize, int midX, int midY) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);
			
			g2.setColor(ToolColor.mBlue);
			g2.setStroke(new BasicStroke((float) (6.0 * scale)));
			
			// resize area -----------------------------
			g2.draw (generalPathResize);
			// rotate area -----------------------------
			g2.draw (getGeneralPath2());
	
			// This uses the same fold as the resize handle but with an offset of 93. For example,
			// rAngle 0 becomes 93 and then angle 87; rAngle −200 becomes −107 and then 73.
			double rAngle = ToolGeom.getRotateAngle(midX, midY, lastMouseMoveX, lastMouseMoveY);
			
			rAngle += 93.0;
			int angle = 180 - Math.abs((int)rAngle);
			if ( angle < 0) {
				angle += 360;
			}
	
			// ----- right arrow
			double radians1 = (0.5 - (angle+10) / 360.0) * 2.0 * Math.PI;
			double sine1 = Math.sin(radians1);
			double cosine1 = Math.cos(radians1);
			
			int dx1 = midX + (int) (368.0 * scale * sine1 );
			int dy1 = midY + (int) (368.0 * scale * cosine1 );
			AffineTransform tr1 = AffineTransform.getTranslateInstance(dx1, dy1);
			tr1.rotate(Math.toRadians(angle), 0.0, 0.0);
			g2.drawImage(getImageRight(), tr1, null);
	
			// ----- left arrow
			double radians2 = (0.5 - (angle-10) / 360.0) * 2.0 * Math.PI;		
			double sine2 = Math.sin(radians2);
			double cosine2 = Math.cos(radians2);
	
			int dx2 = midX + (int) (368.0 * scale * sine2 );
			int dy2 = midY + (int) (368.0 * scale * cosine2 );
			AffineTransform tr2 = AffineTransform.getTranslateInstance(dx2, dy2);
			tr2.rotate(Math.toRadians(angle), 0.0, 0.0);
			g2.drawImage(getImageLeft(), tr2, null);
	    }
	}
	
	public void showGeneralPath2_Ruler(Graphics g, double scale, double rulerRotateAngle, 
			Point tri_A, Point tri_C, int rulerSizeW, int rulerSizeH, boolean showWireFrameWorks, boolean showForecast) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);
			
			g2.setColor(ToolColor.mBlue);
			g2.setStroke(new BasicStroke((float) (6.0 * scale)));
			
			// rotate area -----------------------------
			g2.draw (getGeneralPath2());
			
			// The arrow direction is the ruler angle plus 90. The radius is (rulerSizeW −
			// 50)·scale + 12, so a width of 450 at scale 1 gives 412.
			int angle = (int)rulerRotateAngle + 90;
			int rulerRadius = (int) ((double)(rulerSizeW-50) * scale) + 12;

			// rCenterY is half the scaled ruler height. toPt1 is the point ToolGeom returns for
			// tri_A at that distance and direction 180 − rulerRotateAngle, and it serves as the
			// centre for both arrows.
			int rCenterY = (int)( (double)rulerSizeH * scale / 2.0);
			
			// calculate Arc position
			Point toPt1 = ToolGeom.getDrawLineXYFromCenter(tri_A.x, tri_A.y, rCenterY, 180.0-rulerRotateAngle);
			
			// Arc position
			if (showWireFrameWorks) {
				// This is a 1-pixel dashed stroke; a single dash entry of 2 means 2 pixels on and
				// 2 off.
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2.0f}, 0));
				g2.setColor(ToolColor.mRed);
				g2.drawLine(tri_A.x, tri_A.y, toPt1.x, toPt1.y);
			}

			// ----- right arrow
			double radians1 = (0.5 - (angle+5) / 360.0) * 2.0 * Math.PI;
			double sine1 = Math.sin(radians1);
			double cosine1 = Math.cos(radians1);
			
			int dx1 = toPt1.x + (int) (rulerRadius * sine1 );
			int dy1 = toPt1.y + (int) (rulerRadius * cosine1 );
			AffineTransform tr1 = AffineTransform.getTranslateInstance(dx1-12, dy1-12);
			tr1.rotate(Math.toRadians(angle), 12.0, 12.0);
			g2.drawImage(getImageRight(), tr1, null);
	
			// ----- left arrow
			double radians2 = (0.5 - (angle-5) / 360.0) * 2.0 * Math.PI;		
			double sine2 = Math.sin(radians2);
			double cosine2 = Math.cos(radians2);
	
			int dx2 = toPt1.x + (int) (rulerRadius * sine2 );
			int dy2 = toPt1.y + (int) (rulerRadius * cosine2 );
			AffineTransform tr2 = AffineTransform.getTranslateInstance(dx2-12, dy2-12);
			tr2.rotate(Math.toRadians(angle), 12.0, 12.0);
			g2.drawImage(getImageLeft(), tr2, null);
			
			// two wire
			if (showWireFrameWorks) {
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2.0f}, 0));
				g2.setColor(ToolColor.mBlue);
				g2.drawLine(toPt1.x, toPt1.y, dx1, dy1);
				g2.drawLine(toPt1.x, toPt1.y, dx2, dy2);
			}

			// center point, line
			if (showForecast) {
				// The forecast circle is centred on tri_A rather than toPt1, though it uses the
				// same radius as the arrows.
				ToolGraphics.drawCircleDot (g, tri_A, tri_C);

				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2.0f}, 0));
				g2.setColor(ToolColor.mBlue);
				int diameter = rulerRadius*2;
				g2.drawArc (tri_A.x-rulerRadius, tri_A.y-rulerRadius, diameter, diameter, 0, 360);
			}
	    }
	}
	
	public void showImage_Compass(Graphics g, double scale, Point compassRotatePoint, 
									Point compassCenterPoint, int compassDiameter, int compassRadius, 
									double compassRotateAngle, boolean showLabels, FontMetrics fm,
									boolean showWireFrameWorks, boolean showForecast) {
		// Unlike the other methods, this one always draws the handle image: the highlighted image
		// while the show flag is on, the plain one otherwise.
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);
		
		// calculate rotate and resize button position
		setUpGeneralPath (compassRotatePoint);
	    				
	    if (getShowGeneralPath()) {
	    	g2.drawImage(getImage1(), getAffineTransform(), null);
		} else {
	    	g2.drawImage(getImage(), getAffineTransform(), null);
		}
	    
		if (getShowGeneralPath()) {
			// ---------------- left button 
			Point compassRotatePoint_leftarrow = 
					ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x, compassCenterPoint.y, compassRadius, -compassRotateAngle + 10.0);
		    AffineTransform at_leftarrow = AffineTransform.getTranslateInstance(compassRotatePoint_leftarrow.x-12, compassRotatePoint_leftarrow.y-12);
		    at_leftarrow.rotate(Math.toRadians(compassRotateAngle - 10.0), 12.0, 12.0);
			g2.drawImage(getImageLeft(), at_leftarrow, null);
			
			// -------------- right button
			Point compassRotatePoint_rightarrow = 
					ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x, compassCenterPoint.y, compassRadius, -compassRotateAngle - 10.0);
		    AffineTransform at_rightarrow = AffineTransform.getTranslateInstance(compassRotatePoint_rightarrow.x-12, compassRotatePoint_rightarrow.y-12);
		    at_rightarrow.rotate(Math.toRadians(compassRotateAngle + 10.0), 12.0, 12.0);
			g2.drawImage(getImageRight(), at_rightarrow, null);
	
			// ------- two wire
			if (showWireFrameWorks) {
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2.0f}, 0));
				g2.setColor(ToolColor.mBlue);
				g2.drawLine(compassCenterPoint.x, compassCenterPoint.y, compassRotatePoint_leftarrow.x, compassRotatePoint_leftarrow.y);
				g2.drawLine(compassCenterPoint.x, compassCenterPoint.y, compassRotatePoint_rightarrow.x, compassRotatePoint_rightarrow.y);
			}
			
			if (showForecast) {
				// ------ Circle of pen position ------
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] {2.0f}, 0));
				g2.setColor(ToolColor.mBlue);
				g2.drawArc (compassCenterPoint.x-compassRadius, compassCenterPoint.y-compassRadius, compassDiameter, compassDiameter, 0, 360);
			}
		}
		
		if (showLabels) {
			// The label goes 32 pixels beyond the compass radius, in the same direction as the
			// handle.
			int extraRadiusForLabel = compassRadius+32;
			Point labelPoint = 
				ToolGeom.getDrawLineXYFromCenter(compassCenterPoint.x, compassCenterPoint.y,
					extraRadiusForLabel, -compassRotateAngle);
		    AffineTransform at_labelPoint = AffineTransform.getTranslateInstance(labelPoint.x, labelPoint.y);
		    at_labelPoint.rotate(Math.toRadians(compassRotateAngle), 0.0, 0.0);

		    g2.setColor(Color.black);
			Font font = new Font ("Ariel", Font.BOLD, 12);
			g2.setFont (font);
			
			// Adding 0.0 keeps the value a double before string concatenation, so 45 prints as
			// "45.0" followed by the degree sign.
			String sAngle = compassRotateAngle+0.0 + "\u00b0";
			int stringLen = (int)g2.getFontMetrics().getStringBounds(sAngle, g2).getWidth();
			int start = stringLen/2;

			// Only the translation of at_labelPoint is read, and a rotation about (0, 0) leaves
			// that unchanged, so the text is drawn unrotated. Moving left by half the string width
			// centres it horizontally. A zero-size rectangle's centre is its corner, so the
			// baseline sits at the label point.
			Rectangle rotateCentreRect = new Rectangle ((int)at_labelPoint.getTranslateX()-start, (int)at_labelPoint.getTranslateY(), 0, 0);
			rotateCentreRect.translate (0*2, 0*2);
			double aCentreX = rotateCentreRect.getCenterX();
			double aCentreY = rotateCentreRect.getCenterY();
					
			g2.drawString(sAngle, (int)aCentreX, (int)aCentreY);
	    }
		
	}

   
}
