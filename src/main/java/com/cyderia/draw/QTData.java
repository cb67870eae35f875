package com.cyderia.draw;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * A movie read from a workbook, kept with its page until the page is shown and the movie can be
 * placed on it. The bounds are in the page's original size; the movie is placed at their corner.
 */
public class QTData {
	private String myFileName;
	private int myPageNum;
	private Rectangle myOriginalBounds;
	private Rectangle myBounds;

	public QTData(String fileName, Point location, int pageNum, Rectangle bounds) {
		myFileName = fileName;
		myPageNum = pageNum;
		myOriginalBounds = new Rectangle(bounds);
		myBounds = new Rectangle(bounds);
	}

	public String getMyFileName() {
		return myFileName;
	}

	public int getMyPageNum() {
		return myPageNum;
	}

	public Rectangle getMyBounds() {
		return myBounds;
	}

	/**
	 * Scales the original bounds by the page's scaling factor.
	 */
	public void scaleLocation(Point2D.Double scale) {
		myBounds = new Rectangle((int) (myOriginalBounds.x * scale.x), (int) (myOriginalBounds.y * scale.y),
				(int) (myOriginalBounds.width * scale.x), (int) (myOriginalBounds.height * scale.y));
	}
}
