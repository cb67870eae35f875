/*
 * Shows a Flash movie as a page shape by placing a FlashPanel in a floating window over the page
 * renderer. The constructor and readExternal both read page geometry from DrawDomain, build the
 * panel through createFlashPanel, add a bordered root pane and listeners, then show the window and
 * refresh its thumbnail. writeExternal and readExternal must keep the same field order.
 * grabMovieImage turns the movie into a still by capturing the screen area under the window.
 * FSCommand receives callbacks from the movie and forwards "javaLink" commands to the main form.
 */
package com.cyderia.draw.drawshape;

import com.jpackages.jflashplayer.FlashPanel;
import com.jpackages.jflashplayer.FlashPanelListener;
import com.jpackages.jflashplayer.JFlashInvalidFlashException;
import com.jpackages.jflashplayer.JFlashLibraryLoadFailedException;
import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class SWFPlayer extends MoviePlayer implements FlashPanelListener, Externalizable {
	/**
	 * Stays null when panel creation fails and is cleared by freeResources, so play, stop,
	 * isPlaying and grabMovieImage check it first.
	 */
	private FlashPanel flashPanel;
	/**
	 * A 200x200 placeholder with install instructions, passed to the FlashPanel only when a real
	 * movie file is loaded.
	 */
	private BufferedImage noMovieImage;

	/**
	 * Externalizable needs a public no-argument constructor; the state is then filled in by
	 * readExternal.
	 */
	public SWFPlayer() {
	}

	/**
	 * The size and position fields must be set before initComponents, because it clamps ox/oy and
	 * works out the corner points from them.
	 */
	public SWFPlayer(MainForm mf, String pfilename, Rectangle bounds) {
		// Call the constructor from MoviePlayer
		super(mf);
		myParent = mf;
		filename = pfilename;
		ox = bounds.x;
		oy = bounds.y;
		myWidth = bounds.width;
		myHeight = bounds.height;

		initComponents();
		myself = this;
		setVisible(true);
		updateThumb();
	}

	/**
	 * Sets the 300x225 default only when either dimension is zero or negative; it runs after the
	 * window is packed.
	 */
	private void calculateDisplaySize() {
		if ((myWidth <= 0) || (myHeight <= 0)) {
			// no dimension so set a default
			myWidth = 300;
			myHeight = 225;
		}
	}

	@Override
	public Object clone() {
		// Builds a new player from the same file and current window bounds, so the clone gets its
		// own panel and window, then copies the transformed corner points and scale.
		SWFPlayer sp = new SWFPlayer(myParent, filename, this.getBounds());

		sp.x = x;
		sp.y = y;
		sp.x1 = x1;
		sp.y1 = y1;
		sp.x2 = x2;
		sp.y2 = y2;
		sp.x3 = x3;
		sp.y3 = y3;
		sp.scalex = scalex;
		sp.scaley = scaley;
		return sp;
	}

	public void createFlashPanel(String pfilename) {
		noMovieImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) noMovieImage.getGraphics();
		Font font = UIManager.getFont("Menu.font");
		Rectangle rect = new Rectangle(0, 0, 200, 200);
		g2.setColor(Color.white);
		g2.fill(rect);
		g2.setPaint(Color.black);
		g2.setFont(font);
		g2.drawString(ResourceManager.getInstance().getString("noflash"), 10, 90);
		g2.drawString(ResourceManager.getInstance().getString("qtinstruct"), 10, 110);
		g2.drawString("http://www.adobe.com/downloads", 10, 140);
		g2.dispose();
		// Disposes any earlier panel so that calling this again leaves only one native player.
		if (flashPanel != null)
			flashPanel.dispose();
		// Only an existing regular file is loaded; in every other case the panel is built on the
		// current directory and gets no placeholder image.
		File f = new File(pfilename);
		try {
			if (f.exists() && f.isFile())
				flashPanel = new FlashPanel(f, noMovieImage);
			else
				flashPanel = new FlashPanel(new File("."));
		} catch (FileNotFoundException e) {
			// A missing file falls back to the current directory; if that also fails, the error is
			// only printed.
			System.out.println(e.getMessage());
			try {
				flashPanel = new FlashPanel(new File("."));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (JFlashLibraryLoadFailedException e1) {
				e1.printStackTrace();
			} catch (JFlashInvalidFlashException e1) {
				e1.printStackTrace();
			}
		} catch (JFlashLibraryLoadFailedException e) {
			// When the library fails to load, this returns before the panel is added and before
			// the window is packed or sized.
			System.out.println(e.getMessage());
			return;
		} catch (JFlashInvalidFlashException e) {
			// offer to install the Flash ActiveX control
			System.out.println(e.getMessage());
			// Only a Yes answer opens the installer link through the main form; after that, any
			// existing panel is still added below.
			int result = JOptionPane.showConfirmDialog(null, "Required to install Flash ActiveX",
					"Install FlashPlayer", JOptionPane.YES_NO_CANCEL_OPTION);
			if (result != JOptionPane.YES_OPTION)
				return;
			ResourceManager.getInstance().getMainForm().runLink(
					"http://fpdownload.adobe.com/get/flashplayer/current/install_flash_player_ax.exe");
		} catch (Exception FlashException) {
			FlashException.printStackTrace();
			return;
		}
		if (flashPanel != null) {
			myWindow.getContentPane().add(flashPanel, BorderLayout.CENTER);
			flashPanel.addFlashPanelListener(this);
		}
		// Packs first, so the default size only replaces dimensions that are still zero or
		// negative.
		myWindow.pack();
		calculateDisplaySize();
	}

	/**
	 * Returns null, so this shape draws nothing into the page image.
	 */
	public Rectangle drawImage(Graphics2D g2D, BufferedImage cliptImage) {
		return null;
	}

	/**
	 * freeResources. Remove all listeners and free up any storage used by the
	 * SWFPlayer
	 */
	@Override
	public void freeResources() {
		// Get rid of any associated panels, listeners and images
		setVisible(false);
		disablePlay();
		myPage.removeComponentListener(pageListener);
		pageListener = null;
		myParent.removeComponentListener(mainFormListener);
		mainFormListener = null;
		DrawDomain.getInstance().getToolshandler().removePropertyChangeListener(this);
		myParent.removeWindowListener(windowAdapter);
		windowAdapter = null;
		// Disposes the native panel and flushes all three images so their memory is released after
		// the listeners are gone.
		if (flashPanel != null)
			flashPanel.dispose();
		flashPanel = null;
		if (noMovieImage != null) {
			noMovieImage.flush();
			noMovieImage = null;
		}
		if (storedImage != null) {
			storedImage.flush();
			storedImage = null;
		}
		if (storedPoster != null) {
			storedPoster.flush();
			storedPoster = null;
		}
	}

	public void FSCommand(String command, String arg) {

		System.out.println("java FSCommand " + command + " " + arg);

		// Only the "javaLink" command does anything: its argument is opened as a link, and any
		// other command is just printed.
		if (command.equals("javaLink"))
			myParent.runLink(arg);

	}

	@Override
	public Color getFillColour() {
		return null;
	}

	@Override
	public boolean getFilled() {
		return false;
	}

	@Override
	public Image grabMovieImage() {
		// Stops playback before capturing, so the still is a paused frame.
		stopPlaying();
		// Capture the screen area when the window is showing or nothing is
		// stored yet, otherwise scale the stored image
		if ((myWindow.isVisible() && !DrawDomain.getInstance().inFullScreen()) || (storedImage == null)) {
			if (flashPanel != null) {
				if (storedImage != null) {
					storedImage.flush();
					storedImage = null;
				}
				// Captures the window's screen area at its current size; with no panel, the old
				// storedImage is returned unchanged and may be null.
				Rectangle rect = new Rectangle(myLocationOnScreen.x, myLocationOnScreen.y, myWidth, myHeight);
				storedImage = ScreenCapturer.captureArea(rect);
			}
			return storedImage;
		}
		// Used in full screen or while the window is hidden: the last capture is rescaled, so a
		// 300x225 capture becomes 600x450 after the shape grows.
		return storedImage.getScaledInstance(myWidth, myHeight, Image.SCALE_SMOOTH);
	}

	@Override
	protected void initComponents() {
		FlashPanel.setRegistrationKey("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");
		myPage = DrawDomain.getInstance().getPageRenderer();
		myPageData = DrawDomain.getInstance().getCurrentPage();
		// The copy keeps the page origin fixed even if myLocationOnScreen later moves with the
		// window.
		myLocationOnScreen = myPage.getLocationOnScreen();
		pageLocationOnScreen = new Point(myLocationOnScreen);
		pageWidth = myPage.getWidth();
		pageHeight = myPage.getHeight();

		// The panel is created before clamping because createFlashPanel may replace a zero size
		// with the default.
		createFlashPanel(filename);
		scalex = 1.0;
		scaley = 1.0;
		// r keeps the unclamped origin for the right and bottom checks; with a page 800 wide, ox
		// 700 and width 300, ox becomes 500.
		Rectangle r = new Rectangle(ox, oy, myWidth, myHeight);
		if (ox < 0)
			ox = 0;
		if (oy < 0)
			oy = 0;
		if ((r.x + myWidth) > myPage.displayDimension.width)
			ox = myPage.displayDimension.width - myWidth;
		if ((r.y + myHeight) > myPage.displayDimension.height)
			oy = myPage.displayDimension.height - myHeight;
		// figure out location of 1,2,3 points
		ox1 = ox + myWidth;
		oy1 = oy;
		ox2 = ox + myWidth;
		oy2 = oy + myHeight;
		ox3 = ox;
		oy3 = oy + myHeight;

		scale(scalex, scaley);
		myWindow.setBounds(myLocationOnScreen.x, myLocationOnScreen.y, myWidth, myHeight);
		// The wide top edge serves as a caption-coloured strip above the movie.
		Border border = BorderFactory.createMatteBorder(TOP_BORDER, 1, 1, 1, SystemColor.activeCaption);
		myWindow.getRootPane().setBorder(border);
		createListeners();
	}

	@Override
	protected boolean isPlaying() {
		if (flashPanel == null) {
			return false;
		}
		return flashPanel.isPlaying();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields must be read in exactly the order writeExternal writes them.
		x = in.readInt();
		y = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		x3 = in.readInt();
		y3 = in.readInt();
		ox = in.readInt();
		oy = in.readInt();
		ox1 = in.readInt();
		oy1 = in.readInt();
		ox2 = in.readInt();
		oy2 = in.readInt();
		ox3 = in.readInt();
		oy3 = in.readInt();
		scalex = in.readDouble();
		scaley = in.readDouble();

		hidden = in.readBoolean();
		hideOnClick = in.readBoolean();
		usingGotoPage = in.readBoolean();
		gotoPage = in.readInt();
		usingLink = in.readBoolean();
		myLink = in.readUTF();
		filename = in.readUTF();
		// Links to the form and page are not stored, so they are fetched again, which attaches the
		// player to whatever page is current.
		myParent = ResourceManager.getInstance().getMainForm();
		myPage = DrawDomain.getInstance().getPageRenderer();
		myPageData = DrawDomain.getInstance().getCurrentPage();
		myLocationOnScreen = myPage.getLocationOnScreen();
		pageLocationOnScreen = new Point(myLocationOnScreen);
		pageWidth = myPage.getWidth();
		pageHeight = myPage.getHeight();

		// Unlike initComponents, this keeps the stored ox/oy without clamping and does not call
		// scale again.
		createFlashPanel(filename);
		Border border = BorderFactory.createMatteBorder(TOP_BORDER, 1, 1, 1, SystemColor.activeCaption);
		myWindow.getRootPane().setBorder(border);
		createListeners();
		myself = this;
		setVisible(true);
		updateThumb();
	}

	@Override
	public void removeListeners() {
		// The listener fields stay set here, so replaceListeners can register the same objects
		// again; only freeResources nulls them.
		myPage.removeComponentListener(pageListener);
		myParent.removeComponentListener(mainFormListener);
		myParent.removeWindowListener(windowAdapter);
		DrawDomain.getInstance().getToolshandler().removePropertyChangeListener(this);
	}

	@Override
	public void replaceListeners() {
		myPage.addComponentListener(pageListener);
		myParent.addComponentListener(mainFormListener);
		myParent.addWindowListener(windowAdapter);
		DrawDomain.getInstance().getToolshandler().addPropertyChangeListener(this);
	}

	@Override
	public void setFillColour(Color newFillColour) {
	}

	@Override
	public void setFilled(boolean filled) {
	}

	public void setOutlineColour(Color newColour) {
	}

	@Override
	public void startPlaying() {
		if (flashPanel != null) {
			try {
				flashPanel.play();
			} catch (Exception err) {
				err.printStackTrace();
			}
		} else {
			System.out.println("flashPanel == null in startPlaying");
		}
	}

	@Override
	public void stopPlaying() {
		if (flashPanel != null) {
			try {
				flashPanel.stop();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// writeUTF throws NullPointerException on null, so myLink and filename must be non-null
		// before saving.
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(x1);
		out.writeInt(y1);
		out.writeInt(x2);
		out.writeInt(y2);
		out.writeInt(x3);
		out.writeInt(y3);
		out.writeInt(ox);
		out.writeInt(oy);
		out.writeInt(ox1);
		out.writeInt(oy1);
		out.writeInt(ox2);
		out.writeInt(oy2);
		out.writeInt(ox3);
		out.writeInt(oy3);
		out.writeDouble(scalex);
		out.writeDouble(scaley);

		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		out.writeUTF(myLink);
		out.writeUTF(filename);

	}

	@Override
	public String getMovieURL() {
		System.out.println("filname: swf:" + filename);
		return filename;
	}

	@Override
	public JPopupMenu evaluatePopup() {
		// Adds a loop toggle after the base menu items.
		JPopupMenu popup = super.evaluatePopup();
		popup.addSeparator();
		final JRadioButtonMenuItem loopjmi = new JRadioButtonMenuItem(
				ResourceManager.getInstance().getString("loop"));
		loopjmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Flips the panel's loop flag and sets the item's selection to match, so the two
				// stay in step.
				if (flashPanel.getLoop()) {
					flashPanel.setLoop(false);
					loopjmi.setSelected(false);
				} else {
					flashPanel.setLoop(true);
					loopjmi.setSelected(true);
				}
			}
		});
		// The item starts in the panel's current loop state.
		if (flashPanel.getLoop())
			loopjmi.setSelected(true);
		else
			loopjmi.setSelected(false);

		popup.add(loopjmi);

		return popup;

	}

}
