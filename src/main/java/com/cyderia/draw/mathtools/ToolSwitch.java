/*
 * Draws a two-state switch button: a 32×24 background with a white label chosen by switchNo (0 for
 * label1, 1 for label2). A highlighted image is drawn over the button only when the show flag is
 * on and both labels are non-empty. The up and down images and their 32×24 size are only handed
 * out to callers.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

public class ToolSwitch  extends Tools{	
	private int switchNo; 
	private Image image = null;
	private Image image1 = null;
	private String label1 = "";
	private String label2 = "";
	private Image imageUp = null;
	private Image imageDown = null;
	private Point imageUpDnSize = new Point(32, 24);

	public ToolSwitch (String label1, String label2) throws IOException {
		super();
		setShowGeneralPath (false);
		switchNo = 0;
		this.label1 = label1;
		this.label2 = label2;
		
		image = ResourceManager.getInstance().getImage("mathtools_button.png");
		image1 = ResourceManager.getInstance().getImage("mathtools_button1.png");
		imageUp = ResourceManager.getInstance().getImage("mathtools_switch_up.png");
		imageDown = ResourceManager.getInstance().getImage("mathtools_switch_down.png");
	}

	public Image getImage() {
		return image;
	}
	public Image getImage1() {
		return image1;
	}
	public Image getImageUp() {
		return imageUp;
	}
	public Image getImageDown() {
		return imageDown;
	}
	public int getSwitchNo() {
		return switchNo;
	}
	public Point getImageUpDnSize() {
		return imageUpDnSize;
	}
	public void setSwitchNo (int iSwitchNo) {
		this.switchNo = iSwitchNo;
	}

	
	/**
	 * Draws the background and the label for the current state at (X, Y). Any switchNo other than
	 * 0 or 1 leaves the label empty, so only the background shows.
	 */
	public void setLabel(Graphics g, int X, int Y){
		Graphics2D g2 = ToolGraphics.getGraphics2D(g);
		g2.drawImage(image, X, Y, 32, 24, null);
		
		int fontSize = 10;
		Font font = new Font ("Arial", Font.BOLD , fontSize);
		g2.setFont (font);
		g2.setColor (Color.white);

		String label = "";
		switch (switchNo) {
		case 0: label = label1; break;
		case 1: label = label2; break;
		}
		int stringLen = (int)g2.getFontMetrics().getStringBounds(label, g2).getWidth();
		// Centres the text across the 32-pixel width: a 20-pixel label starts at 16 − 10 = 6. The
		// 32-tall zero-width rectangle has its centre at Y + 16, which becomes the baseline.
		int start = (32/2 - stringLen/2);
		
		Rectangle rotateCentreRect = new Rectangle (X+start, Y, 0, 32);
		rotateCentreRect.translate (0*2, 0*2);
		double aCentreX = rotateCentreRect.getCenterX();
		double aCentreY = rotateCentreRect.getCenterY();

		g2.drawString(label, (int)aCentreX, (int)aCentreY);
	}
	
	
	public void ShowGeneralPath2 (Graphics g, int x, int y) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);

			// highlighted button image -----------------		
			if (!"".equals(label1) && !"".equals(label2)) {
				g2.drawImage(getImage1(), x, y, 32, 24, null);
			}
		}
	}


}
