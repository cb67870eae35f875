package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/**
 * Grabs pixels from the screen. Both methods return null when the screen cannot be read.
 */
public class ScreenCapturer
{
	/**
	 * Captures the area given in screen coordinates.
	 */
	public static BufferedImage captureArea(Rectangle area)
	{
		try
		{
			return new Robot().createScreenCapture(area);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Captures the whole of the screen the program is shown on.
	 */
	public static BufferedImage captureScreen()
	{
		DrawDomain domain = DrawDomain.getInstance();
		Dimension dim = domain.getCurentGraphicsDim();
		return captureArea(new Rectangle(domain.getGraphicsXoff(), domain.getGraphicsYoff(), dim.width, dim.height));
	}
}
