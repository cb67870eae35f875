/*
 * Tracks which manipulation a TUIO-driven page element is going through: rotating, resizing,
 * displacing or changing z-order, plus an integer resize amount. Subclasses must supply clone and
 * paintExtraImages.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.TUIO.TuioObject;

import java.awt.Graphics2D;

public abstract class TuioPageElement extends TuioObject implements PageElement {

	protected boolean rotating = false;
	protected boolean resizing = false;
	protected boolean displacing = false;
	protected boolean changingZorder = false;
	protected int resize=0;
	
	
	public abstract Object clone();
	protected abstract void paintExtraImages(Graphics2D g2D);
	
	public TuioPageElement() { 
		super();
	}

	
	public boolean isRotating() {
		return rotating;
	}
	
	public void setRotating(boolean newRotating) {
		this.rotating = newRotating;
	}

	
	public boolean isResizing() {
		return resizing;
	}
	
	
	public void setResizing(boolean newResizing) {
		this.resizing = newResizing;
	}

	
	public boolean isChangingZorder() {
		return changingZorder;
	}
	
	
	/**
	 * Reports true when any one of the four flags is set; the resize amount is not consulted, so a
	 * non-zero resize with all flags false counts as idle.
	 */
	public boolean isManipulating() {
		if( resizing || rotating || displacing || changingZorder )
			return true;
		else
			return false;
	}
	
	
	public void changeZorderByPressure(boolean cZ) {
		changingZorder=cZ;
	}
	
	
	public boolean isDisplacing() {
		return displacing;
	}
	
	
	public void setDisplacing(boolean newDisplacing) {
		this.displacing = newDisplacing;
	}

	
	public int getResize() {
		return resize;
	}
	
	
	public void setResize(int newResize) {
		this.resize = newResize;
	}

	
	/**
	 * Clears all four flags and zeroes resize, so isManipulating returns false straight
	 * afterwards.
	 */
	public void stopManipulating() {
		changingZorder = false;
		displacing = false;
		rotating = false;
		resizing = false;
		resize = 0;
	}

}
