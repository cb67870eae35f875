/*
 * Holds one JLayeredPane shared by every caller through static methods; setLayeredPane pins its
 * preferred, minimum and maximum size and its bounds to a single window size.
 */
package com.cyderia.draw;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

public class LayeredPane {
	static private JLayeredPane lpane = new JLayeredPane();	
	
	public static JLayeredPane getLayeredPane()
	{
		return lpane;
	}
	
	public static void setLayeredPane(Dimension winDim)	{	
		lpane.setPreferredSize(winDim);
		lpane.setMaximumSize(winDim);
		lpane.setMinimumSize(winDim);
		// Bounds start at the origin with the same width and height, e.g. an 800x600 Dimension
		// gives (0,0,800,600).
		lpane.setBounds(0,0,(int) winDim.getWidth(), (int) winDim.getHeight());
	}
}
