/*
 * Base class for a screen-annotation dialog; subclasses supply the container, the drawing and the
 * visibility handling. A capture can come from the whole screen, a selected area or a crop of the
 * stored screen image, and it becomes annotation content. That content is either an image object
 * placed on a newly appended page or the background of that page. Success turns annotating mode on
 * and calls the parent's screenCaptured, while a null image or an exception ends with
 * failedScreenCapture.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;
import com.cyderia.draw.ViewContainerIF;
import com.cyderia.draw.drawshape.ImageObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

/**
 * Screen annotation dialog.
 *
 */
public abstract class AnnotDlg {

	protected boolean captured = false;
	protected DrawDomain domain;
	protected boolean dragging = false;
	protected int lastMouseX = 0;
	protected int lastMouseY = 0;
	protected int lastx = 0;
	protected int lasty = 0;
	protected ViewContainerIF myParent;
	protected boolean isVisible = false;
	protected ResourceManager resourceManager;
	/**
	 * Instance
	 */
	protected static AnnotDlg mySelf;
	/**
	 * Screen image that fakeScreenCapture crops selections from; that method flushes and clears
	 * this field afterwards.
	 */
	protected BufferedImage screen;
	private BufferedImage screenCapture = null;

	public BufferedImage getScreenCapture() {
		return screenCapture;
	}

	/**
	 * The subclass's setupComponents is called from this constructor, so it runs before any
	 * subclass field initializers.
	 */
	public AnnotDlg(ViewContainerIF p) {
		myParent = p;
		resourceManager = ResourceManager.getInstance();
		domain = DrawDomain.getInstance();
		setupComponents();
	}

	public void capture(final Rectangle bounds) {
		try {
			// Brief pause before grabbing pixels; an interruption is ignored and the capture still
			// goes ahead.
			Thread.sleep(10);
		} catch (Exception ex) {
		}

		if (bounds == null) {
			screenCapture = ScreenCapturer.captureScreen();
		} else {
			// Turns a rectangle dragged up or left into one with positive size, changing the
			// caller's object in place: x=100 with width=-40 becomes x=60 with width=40.
			bounds.setBounds(bounds.width < 0 ? bounds.x + bounds.width
					: bounds.x, bounds.height < 0 ? bounds.y + bounds.height
					: bounds.y, (bounds.width < 0 ? -bounds.width
					: bounds.width), bounds.height < 0 ? -bounds.height
					: bounds.height);
			screenCapture = ScreenCapturer.captureArea(bounds);
		}
		if (screenCapture != null) {
			PageData pd = null;
			try {
				// Captures up to half the screen size are inserted as an image object
				Dimension dim = new Dimension(Toolkit.getDefaultToolkit()
						.getScreenSize());

				// On a 1920x1080 screen the limit is 960x540, so an 800x500 area becomes an image
				// object at its screen position. A 1000x500 area or a full-screen capture (null
				// bounds) becomes the page background instead.
				if (bounds != null && bounds.width <= dim.width / 2
						&& bounds.height <= dim.height / 2) {
					ImageObject imob = new ImageObject(screenCapture, bounds.x,
							bounds.y, 1.0, 1.0);
					
					try {
						// If appending a page fails, only the too-many-pages message is shown and
						// processing carries on.
						pd = domain.appendScreenCapture(domain.getCurrentPage());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(null, resourceManager
								.getErrorString("tomanypages"));
					}

					domain.annotating(true);
					myParent.screenCaptured(imob, false);
				} else {
					
					try {
						pd = domain.appendScreenCapture(domain.getCurrentPage());
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(null, resourceManager
								.getErrorString("tomanypages"));
					}
					
					pd.setBackgroundImage(new PixelImage(screenCapture), false);
					domain.annotating(true);
					domain.setAnnotateBackground(new PixelImage(screenCapture));
					myParent.screenCaptured();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, resourceManager
						.getErrorString("FailedToStoreScreenCapture"));
				myParent.failedScreenCapture();
			}
		} else
			myParent.failedScreenCapture();
	}

	public abstract void doDraw();

	public abstract void doScreenCapture(Rectangle bounds);

	public abstract Container getContainer();

	public void setApplication(String app) {
	}

	public void setLocation(Point p) {
	}

	/**
	 * Set up the container's components.
	 */
	protected abstract void setupComponents();

	/**
	 * Display or hide dialog.
	 */
	public abstract void setVisible(boolean state);

	/**
	 * Use the selected part of the stored screen image as the capture.
	 */
	public void fakeScreenCapture(Rectangle selection) {
		// Resets the drag state and tells the domain the dialog is gone before the crop is
		// processed; the selection must lie within the stored image, or getSubimage throws.
		captured = false;
		dragging = false;
		domain.displayingAnnotDlg(false);

		// Set modified background with screen capture
		processScreenCapture(mySelf.screen.getSubimage(selection.x,
				selection.y, selection.width, selection.height));

		// Drops the stored screen image once the crop has been handed on.
		if (screen != null) {
			screen.flush();
			screen = null;
		}
	}

	/**
	 * Check if the dialog is visible
	 */
	public abstract boolean isVisible();

	/**
	 * Set up background image
	 */
	protected void processScreenCapture(BufferedImage bi) {
		// A null image goes straight to failedScreenCapture.
		if (bi != null) {

			PageData pd = null;
			
			try {
				pd = domain.appendScreenCapture(domain.getCurrentPage());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, resourceManager.getErrorString("tomanypages"));
			}
			
			// Setting the background, entering annotating mode and notifying the parent share one
			// handler, so a failure in any of them reports failedScreenCapture instead of
			// screenCaptured.
			try {
				pd.setBackgroundImage(new PixelImage(bi), false);
				domain.annotating(true);
				myParent.screenCaptured();
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, resourceManager
						.getErrorString("FailedToStoreScreenCapture"));
				myParent.failedScreenCapture();
			}
			// Flush runs on both the success and the failure path, after the image has been passed
			// to PixelImage.
			bi.flush();
			bi = null;
		} else {
			myParent.failedScreenCapture();
		}
	}

	/**
	 * Update the contents
	 */
	public abstract void update();
}
