package com.cyderia.draw;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a link in the desktop's web browser: through java.awt.Desktop where it can browse, else
 * through xdg-open.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws IOException
	{
		// Links typed as "www.example.com" have no scheme, which a URI cannot be browsed without.
		if (url.startsWith("www"))
			url = "http://" + url;
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			try
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			catch (URISyntaxException e)
			{
				throw new IOException(e.getMessage());
			}
			catch (IOException e)
			{
				// The desktop found no browser for the link; xdg-open below gets a try.
			}
		}
		new ProcessBuilder("xdg-open", url).start();
	}
}
