/*
 * Holds the state the tool handles share: an allow flag, a show flag that gates highlighting, an
 * affine transform and two hit-area paths. The transform is built from a location, an offset, a
 * rotation pivot and a scale. generalPath1 is the untransformed shape and generalPath2 its placed
 * copy. setAt must run before the no-argument setGeneralPath2, and a second path must exist before
 * IsMouseOver or any drawing uses it.
 */
package com.cyderia.draw.mathtools;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class Tools {
	
	private boolean bAllow = false;
	
	private AffineTransform affineTransform;
	private Point affineTransformLocationXY = new Point();
	private Point affineTransformTranslateXY = new Point();
	private Point affineTransformRotateXY = new Point();
	
	private boolean bShowGeneralPath = false;
	private GeneralPath generalPath1;
	private GeneralPath generalPath2;
	   
	public Tools() {
	} 
	
	public boolean getAllow() {
		return bAllow;
	}	
	
	public void setAllow(boolean allow) {
		this.bAllow = allow;
	}
	
	public AffineTransform getAffineTransform() {
		return affineTransform;
	}
	
	public Point getAffineTransformLocationXY() {
		return affineTransformLocationXY;
	}
	
	public Point getAffineTransformTranslateXY() {
		return affineTransformTranslateXY;
	}
	
	public Point getAffineTransformRotateXY() {
		return affineTransformRotateXY;
	}
	
	public void setAt (Point pAffineTransformLocationXY, Point pAffineTransformTranslateXY, 
			Point pAffineTransformRotateXY, double scale, double rotateAngle) {
		affineTransformLocationXY = pAffineTransformLocationXY;
		affineTransformTranslateXY = pAffineTransformTranslateXY;
		affineTransformRotateXY = pAffineTransformRotateXY;
		// The transform translates to the location, then by the offset, rotates in degrees about
		// the pivot, then scales. Because each call concatenates, a shape point is scaled first,
		// then rotated, then moved. With location (84, 84), no offset or angle, and scale 0.485,
		// the 66-pixel circle becomes about a 32-pixel box at (84, 84).
		affineTransform = AffineTransform.getTranslateInstance(affineTransformLocationXY.x, affineTransformLocationXY.y);
		affineTransform.translate (affineTransformTranslateXY.x, affineTransformTranslateXY.y);
		affineTransform.rotate(Math.toRadians(rotateAngle), affineTransformRotateXY.x, affineTransformRotateXY.y);
		affineTransform.scale(scale, scale);
	}
	
	public boolean getShowGeneralPath() {
		return bShowGeneralPath;
	}
	
	public void setShowGeneralPath(boolean bShow) {
		bShowGeneralPath = bShow;
	}
	
	public void setGeneralPath1 (GeneralPath generalPath) {
		this.generalPath1 = generalPath;
	}
		
	public GeneralPath getGeneralPath1() {
		return generalPath1;
	}
	
	public void setGeneralPath_1_to_2() {
		// Shares the first path's object instead of building a transformed copy.
		generalPath2 = generalPath1;
	}
		
	public void setGeneralPath2() {
		generalPath2 = new GeneralPath(affineTransform.createTransformedShape(generalPath1));
	}

	public void setGeneralPath2(AffineTransform pAffineTransform) {
		generalPath2 = new GeneralPath(pAffineTransform.createTransformedShape(generalPath1));
	}

	public GeneralPath getGeneralPath2() {
		return generalPath2;
	}
		
	/**
	 * True when the point lies inside the placed path. Calling this before any second path is set
	 * throws a NullPointerException.
	 */
	public boolean IsMouseOver(Point mousePointer) {
		return getGeneralPath2().contains(mousePointer);
	}

}
