/*
 * Windows full-screen toolbar that, each time it is shown, picks which buttons appear and sizes
 * them, splitting a fixed 112x23 area among the visible buttons when the main panel is hidden.
 * After showing, it queues a call to raise the window to the top and requests focus.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.ViewContainerIF;
import com.cyderia.draw.WinCommonControls;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.SwingUtilities;

public class WinFullScreenToolBar extends FullScreenToolBar {

	private static final long serialVersionUID = 1;

	public WinFullScreenToolBar(ViewContainerIF parent) {
		super(parent);
	}

	public void setVisible(boolean visible) {
		final Dimension minWinDimension = new Dimension(112,23);
		
		annotationButton.setVisible(domain.annotating());
		returnToDrawButton.setVisible(true);
		mainPanel.setVisible(displayToolbar());
		if (visible){
        	Dimension btnSize = BUTTON_SIZE;
        	if(!displayToolbar()){
        		//Change the size of the buttons depending on how many buttons are in the group
    			int count = 0;
    			count += annotationButton.isVisible()?1:0;
    			count += returnToDrawButton.isVisible()?1:0;
    			if(count > 0){
    				// Width is split evenly: with both buttons shown each gets 56x23, and with one
    				// it gets 112x23.
    				btnSize = new Dimension(minWinDimension.width / count, minWinDimension.height);
    				setSize(minWinDimension);
    			}
        	}
        	setComponentSize(annotationButton, btnSize);
        	setComponentSize(returnToDrawButton, btnSize);
        	pack();
		}
		// Sizing and pack run before the superclass shows the window, so it appears at its final
		// size.
		super.setVisible(visible);
		if (visible) {
			final Container thisC= getContainer();
			// This is deferred to the event queue, so it runs after this call returns.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					((WinCommonControls)resourceManager.getMainForm().getControls()).forceWindowToTop(thisC );
				}
			} );
			requestFocus();
		}
	}
	
	public void setFocus(boolean flag) {
		hasFocus = flag;
	}
	
	public boolean getFocus() {
		// Reports focus when the stored flag is set or a tool window is showing.
		if (hasFocus || showingToolWindow) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean hasFocus = false;
}
