package com.cyderia.draw;

import java.awt.SplashScreen;

/**
 * The start-up splash screen. It is the image the Java launcher shows before the program starts
 * (the -splash option or a SplashScreen-Image jar manifest entry); removeSplash closes it once the
 * main form is up.
 */
public class SplashWindow
{
	/**
	 * Does nothing when no splash screen is showing.
	 */
	public static void removeSplash()
	{
		try
		{
			SplashScreen splash = SplashScreen.getSplashScreen();
			if (splash != null)
				splash.close();
		}
		catch (UnsupportedOperationException e)
		{
			// Headless, or a toolkit without splash screens: there is nothing to close.
		}
	}
}
