package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Properties;

/**
 * The main window's location and size and whether the page sorter shows, kept in the same
 * Properties as AppState. Missing or unreadable values keep the defaults: the whole screen from
 * the top left, with the page sorter shown.
 */
public class UIState {

	private int xPos = 0;
	private int yPos = 0;
	private int width;
	private int height;
	private boolean pageSorterVisible = true;

	public UIState() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		width = screen.width;
		height = screen.height;
	}

	public int getHeight() { return height; }
	public boolean getPageSorterVisible() { return pageSorterVisible; }
	public int getWidth() { return width; }
	public int getXPos() { return xPos; }
	public int getYPos() { return yPos; }

	public void loadUIState(Properties properties) {
		try {
			int x = Integer.parseInt(properties.getProperty("uiXPos"));
			int y = Integer.parseInt(properties.getProperty("uiYPos"));
			int w = Integer.parseInt(properties.getProperty("uiWidth"));
			int h = Integer.parseInt(properties.getProperty("uiHeight"));
			if (w > 0 && h > 0) {
				xPos = x;
				yPos = y;
				width = w;
				height = h;
			}
		} catch (NumberFormatException e) {
			// keep the defaults
		}
		String visible = properties.getProperty("uiPageSorterVisible");
		if (visible != null) {
			pageSorterVisible = Boolean.valueOf(visible).booleanValue();
		}
	}

	public void saveUIState(Properties properties, int x, int y, int w, int h, boolean sorterVisible) {
		xPos = x;
		yPos = y;
		width = w;
		height = h;
		pageSorterVisible = sorterVisible;
		properties.put("uiXPos", String.valueOf(x));
		properties.put("uiYPos", String.valueOf(y));
		properties.put("uiWidth", String.valueOf(w));
		properties.put("uiHeight", String.valueOf(h));
		properties.put("uiPageSorterVisible", String.valueOf(sorterVisible));
	}
}
