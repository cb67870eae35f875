/*
 * Draws the red resize handle, with up and down arrow icons, for protractor and ruler tools. The
 * constructor loads four images and stores a 66×66 circle as the untransformed first path. Both
 * draw methods outline getGeneralPath2, so the placed second path must be set up through Tools
 * before drawing. Nothing is drawn until the show flag, which starts off, is switched on.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolResize  extends Tools{	
	private Image imageResize = null;
	private Image imageResize1 = null;
	private Point imageSize = new Point(66, 66);
	private Image imageResize_up = null;
	private Image imageResize_down = null;
	
	public ToolResize() throws IOException {
		super();
		setAllow(false);
		setShowGeneralPath(false);

		imageResize = ResourceManager.getInstance().getImage("mathtools_resize.png");
		imageResize1 = ResourceManager.getInstance().getImage("mathtools_resize1.png");
		imageResize_up = ResourceManager.getInstance().getImage("mathtools_arrow_red_up.png");
		imageResize_down = ResourceManager.getInstance().getImage("mathtools_arrow_red_down.png");
		
				
		// An OPEN arc from 0 to 360 degrees is a full circle the size of the icon, sitting at the
		// origin; it is the shape later transformed into the hit area.
		setGeneralPath1(new GeneralPath(new Arc2D.Float(0,0, imageSize.x, imageSize.y, 0, 360, Arc2D.OPEN)));
	}

	public Image getImage() {
		return imageResize;
	}
	
	public Image getImage1() {
		return imageResize1;
	}
	
	public Image getImageUp() {
		return imageResize_up;
	}
	
	public Image getImageDown() {
		return imageResize_down;
	}
	

	public void showGeneralPath2_Protractor(Graphics g, double scale, int lastMouseMoveX, int lastMouseMoveY,
												GeneralPath generalPathMove, int midX, int midY) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);
			g2.setColor(ToolColor.mRed);
			g2.setStroke(new BasicStroke((float) (6.0 * scale)));
			// move area -----------------------------
			g2.draw (generalPathMove);
			// resize area -----------------------------
			g2.draw (getGeneralPath2());

			// The mouse angle around (midX, midY) is shifted by 94 and then folded as angle = 180
			// − |rAngle|, with negatives wrapped by 360. For example, rAngle 10 gives 104 and then
			// 76, while rAngle 200 gives 294, then −114, then 246.
			double rAngle = ToolGeom.getRotateAngle(midX, midY, lastMouseMoveX, lastMouseMoveY);
			rAngle += 94.0;
			int angle = 180 - Math.abs((int)rAngle);
			if ( angle < 0) {
				angle += 360;
			}
   
			// The fraction of a turn maps to radians = (0.5 − angle/360)·2π. Angle 0 gives π (sin
			// 0, cos −1), which points straight up from the middle on screen. Angle 90 gives π/2
			// (sin 1, cos 0), which points right.
			double percent = ( (double)angle / 360.0 );
			double radians = (0.5 - percent) * 2.0 * Math.PI;
			double sine = Math.sin(radians);
			double cosine = Math.cos(radians);
			
			// The up arrow sits 360·scale from the middle and the down arrow 260·scale along the
			// same direction. Each is rotated by angle degrees about its own top-left corner.
			int dx1 = midX + (int) (360.0 * scale * sine );
			int dy1 = midY + (int) (360.0 * scale * cosine );
			AffineTransform tr1 = AffineTransform.getTranslateInstance(dx1, dy1);
			tr1.rotate(Math.toRadians(angle), 0.0, 0.0);
			g2.drawImage(getImageUp(), tr1, null);

			int dx2 = midX + (int) (260.0 * scale * sine );
			int dy2 = midY + (int) (260.0 * scale * cosine );
			AffineTransform tr2 = AffineTransform.getTranslateInstance(dx2, dy2);
			tr2.rotate(Math.toRadians(angle), 0.0, 0.0);
			g2.drawImage(getImageDown(), tr2, null);
	    }
	}

	public void showGeneralPath2_Ruler(Graphics g, double scale, double rulerRotateAngle, 
								int lastMouseMoveX, int lastMouseMoveY, int x, int y,
								int sizeW, int sizeH) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);
			g2.setColor(ToolColor.mRed);
			g2.setStroke(new BasicStroke((float) (6.0 * scale)));
			
			// resize area -----------------------------
			g2.draw (getGeneralPath2());
			
			int w = (int) ( sizeW * (double)scale); 
			int h = (int) ( sizeH * (double)scale); 

			// The arrows are placed from the bounds of the placed second path. The up arrow goes
			// just past its bottom-right corner and the down arrow near its top-left corner, both
			// turned by the ruler angle plus 135 degrees.
			Rectangle rec = new Rectangle (getGeneralPath2().getBounds());
			AffineTransform tr1 = AffineTransform.getTranslateInstance(rec.getMaxX()+24.0, rec.getMaxY()+6.0);
			tr1.rotate(Math.toRadians(rulerRotateAngle+135.0), 0.0, 0.0);
			g2.drawImage(getImageUp(), tr1, null);

			AffineTransform tr2 = AffineTransform.getTranslateInstance(rec.getX()+12.0, rec.getY()-6.0);
			tr2.rotate(Math.toRadians(rulerRotateAngle+135.0), 0.0, 0.0);
			g2.drawImage(getImageDown(), tr2, null);
	    }
	}


    
}
