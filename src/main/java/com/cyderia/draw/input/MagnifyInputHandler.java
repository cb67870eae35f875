/*
 * Shows a magnifier box, 150 by 150 by default, that follows the pointer over the page and
 * displays the page under it at double size. init captures the page once into background, either
 * by rendering the page data in full screen or by grabbing the screen area where the page sits,
 * and the same capture also serves as offscreenImage. Each pointer move first calls eraseBox with
 * the old and new top-left corners, which paints back from that capture the strips the box
 * uncovers, and then drawBox, which paints the enlarged view and a black border at the new corner.
 * When the domain reports a resized page, either painting method repaints the page and captures it
 * again before drawing.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.Page;
import com.cyderia.draw.PageData2BufferedImage;
import com.cyderia.draw.ScreenCapturer;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.output.OutputHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class MagnifyInputHandler extends InputHandler implements ImageObserver {

	/**
	 * Page capture that drawBox enlarges; replaced by each init.
	 */
	Image background = null;
	int boxHeight = 150;
	int boxWidth = 150;
	/**
	 * Top-left corner of the box as last drawn, kept so the next move knows which area to erase.
	 */
	int boxX = 0;
	int boxY = 0;
	/**
	 * Size of background, used to limit how far right and down the box may go.
	 */
	int width;
	int height;
	Graphics g;
	/**
	 * Screen position of the page renderer, taken by init and used as the origin of the screen
	 * capture.
	 */
	private Point myLocationOnScreen = null;

	private Page myPage = null;

	/**
	 * Image eraseBox paints back into the uncovered strips; init points it at the fresh capture.
	 */
	private java.awt.Image offscreenImage = null;
	private RenderingHints renderingHints;
	/**
	 * Last capture, flushed before the next one is taken.
	 */
	private BufferedImage storedImage = null;
	private BasicStroke stroke;

	private DrawDomain domain = DrawDomain.getInstance();

	/**
	 * Replaces the inherited output handler with a new one, sets the default cursor and captures
	 * the page through init, so background is ready before the first pointer event.
	 */
	public MagnifyInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler = new OutputHandler();
		outputDevice.setCursor(Cursor
				.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		g = outputDevice.getGraphics();
		myPage = output;

		// create a stroke
		stroke = new BasicStroke(8.0f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);

		init();

	}

	public void addTuioObject(TuioObject tobj) {

	}

	/**
	 * Paints the magnified view with its top-left corner at (x, y) and records that corner in boxX
	 * and boxY.
	 */
	private void drawBox(int x, int y) {
		// if page new size do this
		if (domain.isPageResized()) {
			// painted now, so the capture in init() holds the page without the old box
			domain.getPageRenderer().paintImmediately(domain.getPageRenderer().getVisibleRect());
			System.out.println("calling init");
			init();
			// Clearing the flag keeps later calls from repainting and capturing again until the
			// next resize.
			domain.setPageResized(false);
		}

		this.boxX = x;
		this.boxY = y;

		Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();

		width = this.background.getWidth(this);
		height = this.background.getHeight(this);

		// With the clip set to the box and the image drawn at (-boxX - boxWidth/2, -boxY -
		// boxHeight/2), screen point s shows page point (s + boxX + boxWidth/2) / 2; with boxX 100
		// and width 150 the box centre 175 shows page point 175, and the box spans page points
		// 137.5 to 212.5.
		g2.setRenderingHints(renderingHints);

		// create a box
		g2.clipRect(boxX, boxY, this.boxWidth, this.boxHeight);

		// draw the background at double size, offset so the box shows the enlarged area
		g2.drawImage(this.background, -boxX - boxWidth / 2, -boxY - boxHeight
				/ 2, width * 2, height * 2, null);

		g2.setColor(Color.BLACK);
		g2.setStroke(stroke);
		// The clip is still set, so the border is drawn only inside the box area.
		g2.drawRect(boxX, boxY, this.boxWidth, this.boxHeight);

	}

	/**
	 * Repaints from offscreenImage the two strips of the old box at (old_x, old_y) that the box at
	 * (new_x, new_y) no longer covers; moving from (100,100) to (90,95) with a 150 box repaints a
	 * bottom strip at (90,245) sized 160 by 5 and a right strip at (240,95) sized 10 by 155.
	 */
	private void eraseBox(int old_x, int old_y, int new_x, int new_y) {
		// if page new size do this
		if (domain.isPageResized()) {
			// painted now, so the capture in init() holds the page without the old box
			domain.getPageRenderer().paintImmediately(domain.getPageRenderer().getVisibleRect());
			System.out.println("calling init");
			init();
			domain.setPageResized(false);

		}

		Graphics2D g2 = (Graphics2D) this.outputDevice.getGraphics();

		Ellipse2D.Double ellipse = null;

		// repaint the two strips uncovered by moving the box, depending on the direction of movement
		if (new_x <= old_x && new_y <= old_y) {
			// Moving left and up uncovers the bottom and right strips, as in the example above; no
			// movement also lands here and gives empty clips.
			ellipse = new Ellipse2D.Double(new_x, new_y + this.boxHeight,
					this.boxWidth + old_x - new_x, old_y - new_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(new_x, new_y + this.boxHeight, this.boxWidth + old_x
					- new_x, old_y - new_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
			// A new Graphics is taken because clipRect only intersects with the current clip, so
			// reusing g2 would leave just the overlap of the two strips.
			g2 = (Graphics2D) this.outputDevice.getGraphics();
			ellipse = new Ellipse2D.Double(new_x + this.boxWidth, new_y,
					old_x - new_x, this.boxHeight + old_y - new_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(new_x + this.boxWidth, new_y, old_x - new_x, this.boxHeight
					+ old_y - new_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
		} else if (new_x > old_x && new_y <= old_y) {
			ellipse = new Ellipse2D.Double(old_x, new_y + this.boxHeight, this.boxWidth + new_x
					- old_x, old_y - new_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(old_x, new_y + this.boxHeight, this.boxWidth + new_x - old_x,
					old_y - new_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
			g2 = (Graphics2D) this.outputDevice.getGraphics();
			ellipse = new Ellipse2D.Double(old_x, new_y, new_x - old_x, this.boxHeight + old_y
					- new_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(old_x, new_y, new_x - old_x, this.boxHeight + old_y - new_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
		} else if (new_x > old_x && new_y > old_y) {
			ellipse = new Ellipse2D.Double(old_x, old_y, this.boxWidth + new_x - old_x, new_y
					- old_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(old_x, old_y, this.boxWidth + new_x - old_x, new_y - old_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
			g2 = (Graphics2D) this.outputDevice.getGraphics();
			ellipse = new Ellipse2D.Double(old_x, old_y, new_x - old_x, this.boxHeight + new_y
					- old_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(old_x, old_y, new_x - old_x, this.boxHeight + new_y - old_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
		} else {
			ellipse = new Ellipse2D.Double(new_x, old_y, this.boxWidth + old_x - new_x, new_y
					- old_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(new_x, old_y, this.boxWidth + old_x - new_x, new_y - old_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
			g2 = (Graphics2D) this.outputDevice.getGraphics();
			ellipse = new Ellipse2D.Double(new_x + this.boxWidth, old_y, old_x - new_x, this.boxHeight
					+ new_y - old_y);
			g2.setRenderingHints(this.renderingHints);
			g2.clipRect(new_x + this.boxWidth, old_y, old_x - new_x, this.boxHeight + new_y
					- old_y);
			g2.drawImage(this.offscreenImage, 0, 0, null);
		}

		g2.dispose();

	}

	/**
	 * Returns a new capture of the page sized to the renderer's screenDimension, first flushing
	 * the previous one.
	 */
	public Image grabPageImage() {

		if (this.storedImage != null) {
			this.storedImage.flush();
			this.storedImage = null;
		}

		int w = domain.getPageRenderer().screenDimension.width;
		int h = domain.getPageRenderer().screenDimension.height;

		// In full screen the page data is rendered into a new RGB image instead of read from the
		// screen; if conversion throws, a message is printed and the allocated image is still
		// returned.
		if (DrawDomain.getInstance().inFullScreen()) {
			this.storedImage = new BufferedImage(w, h,
					BufferedImage.TYPE_INT_RGB);
			try {
				PageData2BufferedImage.convert(this.storedImage, domain
						.getCurrentPage(), new Dimension(w, h));
				if (storedImage == null) {
					System.out.println("Stored image null----11111");
				}

			} catch (Exception e) {
				System.out.println("Catch error Stored image null----11111");
			}
		} else {

			// Outside full screen the capture depends on myLocationOnScreen, so init must have set
			// it first.
			Rectangle rect = new Rectangle(this.myLocationOnScreen.x, this.myLocationOnScreen.y, w, h);
			System.out.println("Magnify capturing page: " + rect.toString());
			this.storedImage = ScreenCapturer.captureArea(rect);
			
			
		}

		return this.storedImage;
	}

	/**
	 * Image callback for calls that pass this as observer: only when infoflags equals ALLBITS does
	 * it build a new offscreenImage half a box wider and taller than background, fill it with a
	 * light grey oval and draw background a quarter box in from the corner. Returning false stops
	 * further updates for that image; true asks for more.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w,
			int h) {
		System.out.println("image update");
		if (infoflags == ImageObserver.ALLBITS) {
			width = this.background.getWidth(this);
			height = this.background.getHeight(this);
			offscreenImage = myPage.offScreenImage.getBufferedImage(width
					+ boxWidth / 2, height + boxHeight / 2, true);
			Graphics offscreen_GC = offscreenImage.getGraphics();
			offscreen_GC.setColor(Color.lightGray);
			offscreen_GC.fillOval(0, 0, width + boxWidth / 2, height + boxHeight
					/ 2);
			offscreen_GC.drawImage(this.background, boxWidth / 4, boxHeight / 4,
					this);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads the page renderer and its screen position, sets the rendering hints and captures the
	 * page; it runs from the constructor, from reset and whenever a resize is detected.
	 */
	public void init() {

		myPage = domain.getPageRenderer();
		myLocationOnScreen = myPage.getLocationOnScreen();

		this.renderingHints = new RenderingHints(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		this.renderingHints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);

		this.background = grabPageImage();

		if (background == null) {
			System.out.println("background is null");
		}

		width = this.background.getWidth(this);
		height = this.background.getHeight(this);
		// Pointing offscreenImage at the new capture keeps the strips eraseBox paints back
		// matching what drawBox enlarges.
		offscreenImage = this.background;
	}

	/**
	 * Dragging is treated as moving, so the box follows the pointer while a button is held.
	 */
	public void mouseDrag(MouseEvent evt) {
		mouseMove(evt);
	}

	public void mouseEnter(MouseEvent evt) {
		eraseBox(this.boxX, this.boxY, evt.getX() - this.boxWidth / 2, evt.getY()
				- this.boxHeight / 2);
		this.boxX = evt.getX() - this.boxWidth / 2;
		this.boxY = evt.getY() - this.boxHeight / 2;

		if (boxX > width - this.boxWidth / 2) {
			this.boxX = width - this.boxWidth / 2;
		}

		if (boxY > height - this.boxHeight / 2) {
			boxY = height - this.boxWidth / 2;
		}

		drawBox(this.boxX, this.boxY);
	}

	public void mouseExit(MouseEvent evt) {
		// erase the old box
		eraseBox(this.boxX, this.boxY, evt.getX() - this.boxWidth / 2, evt.getY()
				- this.boxHeight / 2);

		// After the pointer leaves, the page renderer is asked to repaint so the page shows
		// without the box.
		domain.getPageRenderer().repaint();

	}

	public void mouseMove(MouseEvent evt) {

		// eraseBox gets the pointer-centred corner before it is limited, while boxX and boxY still
		// hold the corner last drawn.
		eraseBox(this.boxX, this.boxY, evt.getX() - this.boxWidth / 2, evt.getY()
				- this.boxHeight / 2);
		this.boxX = evt.getX() - this.boxWidth / 2;
		this.boxY = evt.getY() - this.boxHeight / 2;

		// Only the right and bottom edges are limited: with a page 800 wide and a 150 box, boxX
		// stops at 725, so at most half the box goes past the right edge; the left and top edges
		// have no limit.
		if (boxX > width - this.boxWidth / 2) {
			this.boxX = width - this.boxWidth / 2;
		}

		if (boxY > height - this.boxHeight / 2) {
			boxY = height - this.boxWidth / 2;
		}

		drawBox(this.boxX, this.boxY);
	}

	/**
	 * Captures the page again, so the magnifier shows the current page content.
	 */
	public void reset() {
		init();
	}

	public void updateTuioObject(TuioObject tobj) {

	}

	/**
	 * Stylus input is only logged; it does not move the box.
	 */
	public void upDateFromUPDD(int stylus, int x, int y, float zvalue,
			boolean buttonDown) {
		System.out.println("upDateFromUPDD stylus:" + stylus + " x:" + x
				+ " y" + y + " btndown:" + buttonDown);
	}

	public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
		// Passes zero for the z value.
		upDateFromUPDD(stylus, x, y, 0f, buttonDown);
	}

}
