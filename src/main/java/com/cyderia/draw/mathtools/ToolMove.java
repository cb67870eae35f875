/*
 * Draws the move handle of a math tool while the show flag from Tools is on. It draws an optional
 * blue outline of the placed second path and an arrows icon near the last mouse position.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;

public class ToolMove extends Tools {
	
	private Image imageMove = null;

	public ToolMove() throws IOException {
		super();
		setAllow(false);
		setShowGeneralPath(false);
		imageMove = ResourceManager.getInstance().getImage("mathtools_arrows_move.png");
	}
	

	public Image getImage() {
		return imageMove;
	}

	/**
	 * The outline stroke scales (6 × scale, so 12 at scale 2), but the icon is always 72×72
	 * whatever the scale. The offsets of 35 and 36 put its middle close to the pointer.
	 */
	public void showGeneralPath2(Graphics g, boolean bShowOutline, double scale, int lastMouseMoveX, int lastMouseMoveY) {
		if (getShowGeneralPath()) {
			Graphics2D g2 = ToolGraphics.getGraphics2D(g);
			
			// move area -----------------------------
			if (bShowOutline) {
				g2.setColor(ToolColor.mBlue);
				g2.setStroke(new BasicStroke((float) (6.0 * scale)));
				g2.draw (getGeneralPath2());
			}
			
			// image
			g2.drawImage(getImage(), lastMouseMoveX-35, lastMouseMoveY-36, 72, 72, null);
	    }
	}
}
