package com.cyderia.draw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * One page thumbnail of the page sorter (and of the slide sorter). PageData keeps its thumbnail
 * as a 95 x 130 image whose scale factors map the page width onto sorterSize.height and the
 * page height onto sorterSize.width; drawing that image back into sorterSize restores the page's
 * proportions.
 */
public class PageSorterPanel extends SorterPanel {

	private static final long serialVersionUID = 1L;

	/** Size of a thumbnail in the sorter. Read by PageData, so it must not depend on the domain. */
	public static Dimension sorterSize = new Dimension(130, 95);

	private static final int CAPTION_HEIGHT = 16;
	private static final Border selectedBorder = BorderFactory.createLineBorder(new Color(255, 140, 0), 3);
	private static final Border plainBorder = BorderFactory.createLineBorder(Color.gray, 1);

	private PageData page;
	private boolean slideShow = false;

	public PageSorterPanel(PageData page) {
		this.page = page;
		setBackground(Color.white);
		setSlideShow(false);
		setSelected(false);
	}

	public PageData getPage() {
		return page;
	}

	/** Selects this panel. */
	public void setSelected() {
		setSelected(true);
	}

	public void setSelected(boolean flag) {
		setBorder(flag ? selectedBorder : plainBorder);
		super.setSelected(flag);
	}

	/**
	 * Makes the panel look selected, whatever it showed before; used when the current page is
	 * redrawn.
	 */
	public void showSelection() {
		setSelected(true);
	}

	/**
	 * In the slide sorter a panel carries a caption with its page number under the thumbnail.
	 */
	public void setSlideShow(boolean flag) {
		slideShow = flag;
		Dimension size = new Dimension(sorterSize.width, sorterSize.height + (flag ? CAPTION_HEIGHT : 0));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2D.drawImage(page.getThumbNail(), 0, 0, sorterSize.width, sorterSize.height, null);
		if (slideShow) {
			String number = String.valueOf(DrawDomain.getInstance().getPageIndex(page) + 1);
			int x = (sorterSize.width - g.getFontMetrics().stringWidth(number)) / 2;
			g.setColor(Color.black);
			g.drawString(number, x, sorterSize.height + CAPTION_HEIGHT - 4);
		}
	}
}
