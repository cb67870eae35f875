/*
 * Shows a floating annotation toolbar in a borderless JWindow, made of a fixed main bar and a
 * second bar filled with the current application's buttons from the ApplicationControlManager.
 * setupComponents must run first: it creates the window, bars, sizes and border, has
 * initComponents fill the main bar, then fetches appMan; setApplication and changeGroup depend on
 * all of these. Dragging the grab panel moves the window, and near a screen edge it snaps the
 * window there and switches all bars between horizontal and vertical box layouts. The buttons and
 * window sit in static fields, so every instance shares them. The class is its own MouseListener,
 * showing a button's border only while the pointer is over it.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.FakeDesktop;
import com.cyderia.draw.ScreenCapturer;
import com.cyderia.draw.SwingWorker;
import com.cyderia.draw.ViewContainerIF;
import com.cyderia.draw.appcontrol.ApplicationControlManager;
import com.cyderia.draw.appcontrol.ApplicationMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class LinAnnotationDialog extends AnnotDlg implements MouseListener {

	/**
	 * Spanner button that toggles currentBar; stays hidden until changeGroup has built a bar for
	 * an application.
	 */
	private static JButton arrow;
	/**
	 * Every show, hide, move and pack goes through this window; it is null until setupComponents
	 * runs.
	 */
	private static JWindow myDialog = null;
	private static JButton appBtn;
	private static JButton screenCaptureBtn;
	private static JButton tmbBtn;

	private static JButton drawBtn;
	private static JButton virtKeyButton;
	private static JPanel grabPanel;
	private static JToggleButton areaCaptureBtn;

	/**
	 * 31x27, set in setupComponents; also used as the edge margin when dragging and as the menu
	 * offset in showPopup.
	 */
	private Dimension buttonSize;
	private JPanel contents;
	private Border rolloverBorder;

	private ApplicationControlManager appMan;

	/**
	 * Key passed to appMan for the application's icon, its buttons and its activation.
	 */
	private String currentApplication = null;
	private JToolBar currentBar;
	private JToolBar mainBar;

	private Dimension screenSize;
	private static JButton menuArrowBtn;
	private ApplicationMenu appMenu;
	/**
	 * True only between a press on the grab panel and its release, or until an orientation change
	 * clears it.
	 */
	private boolean dragging = false;
	/**
	 * Press point in grab panel coordinates, subtracted from the screen point on drag so the
	 * window keeps its offset under the pointer.
	 */
	private int dragstartX;
	private int dragstartY;
	private boolean horizontal = true;
	/**
	 * The 16x27 size is used while horizontal and 27x16 while vertical, matching the grip image
	 * painted in each case.
	 */
	private Dimension grabPanelVSize = new Dimension(16, 27);
	private Dimension grabPanelHSize = new Dimension(27, 16);

	public LinAnnotationDialog(ViewContainerIF parent) {
		super(parent);
		domain.setAnnotDlg(this);
		mySelf = this;
	}

	/**
	 * Rebuilds currentBar for currentApplication and re-packs the window, so appMan, appBtn, arrow
	 * and contents must already exist.
	 */
	private void changeGroup() {

		// The bar is reused across applications; clearing it first drops the previous
		// application's buttons.
		if (currentBar != null)
			currentBar.removeAll();
		else
			currentBar = new JToolBar();
		if (horizontal)
			currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.X_AXIS));
		else
			currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.Y_AXIS));
		currentBar.setBorder(BorderFactory.createRaisedBevelBorder());
		currentBar.setAlignmentX((float) 0.5);
		currentBar.setAlignmentY((float) 0.5);

		ImageIcon appIcon = appMan.getAppIcon(currentApplication);
		appBtn.setIcon(appIcon);
		appBtn.setPressedIcon(appIcon);
		appBtn.setVisible(true);
		currentBar.add(appBtn);

		Vector<AbstractButton> vec = appMan.getButtons(currentApplication);
		Enumeration<AbstractButton> en = vec.elements();
		while (en.hasMoreElements()) {
			AbstractButton next = en.nextElement();
			// Every button from appMan is expected to be a JButton or a JToggleButton; any other
			// type fails the cast.
			if (next instanceof JButton) {
				JButton button = (JButton) next;
				button.setBorder(rolloverBorder);
				button.setBorderPainted(false);
				button.addMouseListener(this);
				button.setAlignmentX((float) 0.5);
				button.setAlignmentY((float) 0.5);
				currentBar.add(button);
			} else {
				JToggleButton tbutton = (JToggleButton) next;
				tbutton.setBorder(rolloverBorder);
				tbutton.setBorderPainted(false);
				tbutton.addMouseListener(this);
				tbutton.setAlignmentX((float) 0.5);
				tbutton.setAlignmentY((float) 0.5);
				currentBar.add(tbutton);
			}
		}

		// Clearing and re-adding keeps mainBar first and currentBar after it in the box layout.
		contents.removeAll();

		mainBar.setFloatable(false);
		currentBar.setVisible(true);
		currentBar.setFloatable(false);
		arrow.setVisible(true);

		contents.add(mainBar);
		contents.add(currentBar);

		// Packing resizes the window to fit the new bar.
		myDialog.pack();

		appMan.activateApplication(currentApplication);
	}

	/**
	 * Fixes the size at buttonSize, so buttonSize and rolloverBorder must be set before the call.
	 * The border is painted only on hover, through mouseEntered and mouseExited.
	 */
	public JButton createButton(Icon image) {
		JButton button = new JButton(image);
		button.setPreferredSize(buttonSize);
		button.setMaximumSize(buttonSize);
		button.setMinimumSize(buttonSize);
		button.setSize(buttonSize);
		button.setFocusPainted(false);
		button.setAlignmentX((float) 0.5);
		button.setAlignmentY((float) 0.5);
		button.setBorder(rolloverBorder);
		button.addMouseListener(this);
		button.setBorderPainted(false);

		return button;
	}

	/**
	 * Both strings are resource keys resolved by resourceManager. Unlike the Icon variant, it does
	 * not call setSize.
	 */
	private JButton createButton(String imageName, String toolTip) {
		JButton btn = new JButton(resourceManager.getIcon(imageName));

		btn.setToolTipText(resourceManager.getString(toolTip));
		btn.setFocusPainted(false);
		btn.setPreferredSize(buttonSize);
		btn.setMinimumSize(buttonSize);
		btn.setMaximumSize(buttonSize);

		btn.setAlignmentX((float) 0.5);
		btn.setAlignmentY((float) 0.5);

		btn.setBorder(rolloverBorder);
		btn.addMouseListener(this);
		btn.setBorderPainted(false);
		return btn;

	}

	/**
	 * The location is saved in the domain before the window is hidden, then control returns to the
	 * parent view.
	 */
	public void doDraw() {
		domain.setAnnotationDialogLocation(myDialog.getLocation());
		domain.displayingAnnotDlg(false);
		domain.annotating(false);
		myDialog.setVisible(false);
		myParent.returnFromAnnotation();
	}

	/**
	 * A null rectangle comes from the full-screen capture button. The toolbar is hidden first so
	 * it is not in the capture.
	 */
	public void doScreenCapture(Rectangle rect) {
		setVisible(false);
		captured = false;
		domain.setAnnotationDialogLocation(myDialog.getLocation());
		domain.displayingAnnotDlg(false);
		final Rectangle rec = rect;
		Thread capture = new Thread() {
			public void run() {
				capture(rec);
			}
		};

		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				return null;
			}

			public void finished() {
				// run() is called directly and the thread is never started, so capture runs on the
				// thread that calls finished(), after the worker's empty construct().
				capture.run();
			}
		};

		worker.start();

	}

	public Container getContainer() {
		return myDialog;
	}

	private void initComponents() {

		grabPanelVSize = new Dimension(16, 27);
		grabPanelHSize = new Dimension(27, 16);
		tmbBtn = createButton(
				"cyderia.png",
				"appName");
		// The logo button drops the hover listener, so its border is never shown; its action only
		// shows or hides the other main-bar buttons.
		tmbBtn.removeMouseListener(this);

		tmbBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				toggleMainBar();
			}
		});

		virtKeyButton = createButton(
				"virtual_keyboard.png",
				"virtual_keyboardtt");
		virtKeyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resourceManager.runVirtualKeyboard();
			}
		});

		screenCaptureBtn = createButton(
				"camera.png", "annotationtt");
		screenCaptureBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doScreenCapture(null);
			}
		});

		drawBtn = createButton(
				"backtoapp.png", "backtodrawtt");
		drawBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doDraw();
			}
		});

		appBtn = createButton(resourceManager.getIcon("arrow.gif"));
		// Its icon is replaced by the application icon in changeGroup, and like the logo it gets
		// no hover border.
		appBtn.removeMouseListener(this);

		// Overriding getToolTipText looks the text up each time it is asked for, instead of
		// setting it once.
		areaCaptureBtn = new JToggleButton(
				resourceManager.getIcon("areacapture.png")) {
			public String getToolTipText() {

				return resourceManager.getString("areaannotationtt");
			}
		};

		areaCaptureBtn.setPreferredSize(buttonSize);
		areaCaptureBtn.setMaximumSize(buttonSize);
		areaCaptureBtn.setMinimumSize(buttonSize);
		areaCaptureBtn.setSize(buttonSize);
		areaCaptureBtn.setFocusPainted(false);
		areaCaptureBtn.setAlignmentX((float) 0.5);
		areaCaptureBtn.setAlignmentY((float) 0.5);
		areaCaptureBtn.setBorder(rolloverBorder);
		areaCaptureBtn.addMouseListener(this);
		areaCaptureBtn.setBorderPainted(false);
		areaCaptureBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showAreaAnnotationOptions();
			}
		});

		// Created with no invoker; showPopup sets the invoker only when it has to create the menu
		// itself.
		appMenu = new ApplicationMenu(this);

		arrow = createButton(
				resourceManager.getIcon("spanner.png"));
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleTools();
			}
		});
		menuArrowBtn = createButton(
				resourceManager.getIcon("appmenu.png"));
		menuArrowBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});

		arrow.setVisible(false);

		mainBar.setFloatable(false);

		// Paints the grip image that matches the current orientation and resizes the panel to that
		// image's size before drawing.
		grabPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			public void paintComponent(Graphics g) {
				ImageIcon im;
				if (horizontal)
					im = resourceManager
							.getIcon("grabv.gif");
				else
					im = resourceManager
							.getIcon("grabh.gif");
				grabPanel.setSize(im.getIconWidth(), im.getIconHeight());
				g.drawImage(im.getImage(), 0, 0, grabPanel.getWidth(),
						grabPanel.getHeight(), null);
			}
		};
		grabPanel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				myDialog.setCursor(Cursor
						.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				myDialog.setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mousePressed(MouseEvent me) {
				toolbarMousePressed(me);
			}

			public void mouseReleased(MouseEvent me) {
				toolBarMouseReleased(me);
			}
		});

		grabPanel.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me) {
				toolBarMouseDrag(me);
			}

			public void mouseMoved(MouseEvent me) {
			}
		});

		// setupComponents sets horizontal to true before this call, so the horizontal size is
		// taken here.
		if (horizontal) {
			grabPanel.setSize(grabPanelVSize);
			grabPanel.setMinimumSize(grabPanelVSize);
			grabPanel.setPreferredSize(grabPanelVSize);
		} else {
			grabPanel.setSize(grabPanelHSize);
			grabPanel.setMinimumSize(grabPanelHSize);
			grabPanel.setPreferredSize(grabPanelHSize);
		}
		mainBar.setBorder(BorderFactory.createRaisedBevelBorder());
		mainBar.setAlignmentX((float) 0.5);
		mainBar.setAlignmentY((float) 0.5);
		mainBar.add(grabPanel);
		mainBar.add(tmbBtn);
		mainBar.add(screenCaptureBtn);
		mainBar.add(areaCaptureBtn);
		mainBar.add(drawBtn);
		mainBar.add(virtKeyButton);
		mainBar.add(menuArrowBtn);
		mainBar.add(arrow);
		contents.add(mainBar);

		Container c = myDialog.getContentPane();

		c.add(contents);
	}

	public boolean isVisible() {
		return myDialog.isVisible();
	}

	public void mouseClicked(MouseEvent me) {
	}

	/**
	 * Only buttons registered with this listener reach here; any source that is not a JButton is
	 * cast to JToggleButton.
	 */
	public void mouseEntered(MouseEvent me) {

		if (me.getSource() instanceof JButton)
			((JButton) me.getSource()).setBorderPainted(true);
		else
			((JToggleButton) me.getSource()).setBorderPainted(true);
	}

	public void mouseExited(MouseEvent me) {
		if (me.getSource() instanceof JButton)
			((JButton) me.getSource()).setBorderPainted(false);
		else {
			JToggleButton btn = (JToggleButton) me.getSource();
			// A selected toggle keeps its border, so its pressed state stays visible after the
			// pointer leaves.
			if (btn.isSelected()) {
				btn.setBorderPainted(true);
			} else {
				btn.setBorderPainted(false);
			}
		}

	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void setApplication(String app) {
		currentApplication = app;
		changeGroup();
	}

	public void setLocation(Point point) {
		myDialog.setLocation(point);
	}

	/**
	 * Order matters: buttonSize and rolloverBorder are needed by initComponents, the window is
	 * packed before appMan is fetched, and setVisible comes last.
	 */
	protected void setupComponents() {
		buttonSize = new Dimension(31, 27);

		myDialog = new JWindow();

		myDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doDraw();
			}
		});
		currentBar = new JToolBar();
		mainBar = new JToolBar();
		contents = new JPanel();

		mainBar.setLayout(new BoxLayout(mainBar, BoxLayout.X_AXIS));
		currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.X_AXIS));
		contents.setLayout(new BoxLayout(contents, BoxLayout.X_AXIS));
		rolloverBorder = BorderFactory.createRaisedBevelBorder();
		horizontal = true;
		initComponents();
		myDialog.pack();

		appMan = resourceManager.getApplicationControlManager();
		appMan.setAnnotDialog(this);
		setVisible(true);
	}

	/**
	 * screenSize is refreshed only on show, and showPopup and the drag code read it, so the
	 * toolbar must have been shown once before they run.
	 */
	public void setVisible(boolean visible) {
		myDialog.setVisible(visible);
		domain.displayingAnnotDlg(visible);
		if (visible) {
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			domain.annotating(true);
			domain.appDoesNotHaveFocus();
			// Each show clears the area-capture toggle, so no earlier selection carries over.
			if (areaCaptureBtn != null) {
				areaCaptureBtn.setSelected(false);
				areaCaptureBtn.setBorderPainted(false);
				areaCaptureBtn.setBorder(rolloverBorder);

			}
			myDialog.setAlwaysOnTop(true);
		}
	}

	/**
	 * Places the menu at the button's lower-right corner and flips it left or up if it would leave
	 * the screen. For a button at x=1850 with a 120-wide menu on a 1920-wide screen,
	 * 120+1850+31=2001 exceeds 1920, so x=31-120=-89 and the menu spans 1761 to 1881.
	 */
	private void showPopup() {
		
		if (appMenu == null) {
			appMenu = new ApplicationMenu(this);
			appMenu.setInvoker(myDialog);
		}
		else
		{
			appMenu.updateElements();
		}
		int x = buttonSize.width;
		int y = buttonSize.height;
		Point p = menuArrowBtn.getLocationOnScreen();
		if (appMenu.getWidth() + p.x + x > screenSize.width)
			x = x - appMenu.getWidth();
		if (appMenu.getHeight() + p.y + y > screenSize.height)
			y = y - appMenu.getHeight();
		appMenu.show(menuArrowBtn, x, y);
	}

	/**
	 * Selecting the toggle offers freehand or rectangle selection; deselecting it tells the
	 * controller to end area annotation and hides the border.
	 */
	private void showAreaAnnotationOptions() {
		if (areaCaptureBtn.isSelected()) {
			JPopupMenu popup = new JPopupMenu();
			JMenuItem freehandItem = new JMenuItem(resourceManager
					.getString("freehand"));
			freehandItem.setToolTipText(resourceManager.getString("freehand"));
			freehandItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					areaAnnotate(true);
				}
			});
			popup.add(freehandItem);
			JMenuItem rectItem = new JMenuItem(
					resourceManager.getString("WIRE_RECTANGLE"));
			rectItem.setToolTipText(resourceManager.getString("WIRE_RECTANGLE"));
			rectItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					areaAnnotate(false);
				}
			});
			popup.add(rectItem);
			popup.show(areaCaptureBtn, 10, 10);

		} else {
			if (DrawDomain.getInstance().getController() != null)
				DrawDomain.getInstance().getController().areaAnnotate(mySelf,
						false);
			areaCaptureBtn.setBorder(rolloverBorder);
			areaCaptureBtn.setBorderPainted(false);
		}
	}

	/**
	 * The controller is told first and the toolbar hidden, and the screen grab is queued with
	 * invokeLater behind events already pending, and the fake desktop is then opened over that
	 * grab.
	 */
	private void areaAnnotate(final boolean isFreehand) {
		if (DrawDomain.getInstance().getController() != null)
			DrawDomain.getInstance().getController().areaAnnotate(mySelf, true);
		domain.appDoesHaveFocus();
		setVisible(false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mySelf.screen = ScreenCapturer.captureScreen();
				FakeDesktop fd = new FakeDesktop(mySelf, screen, isFreehand);
				fd.setVisible(true);
			}

		});

	}

	/**
	 * Each call flips the visibility of the same buttons, so two calls restore the layout. The
	 * grab panel, logo and spanner stay visible. The keyboard button is flipped only where it is
	 * supported.
	 */
	public void toggleMainBar() {
		if (resourceManager.virtualKeyboardSupported()) {
			virtKeyButton.setVisible(!virtKeyButton.isVisible());
		}
		screenCaptureBtn.setVisible(!screenCaptureBtn.isVisible());
		drawBtn.setVisible(!drawBtn.isVisible());
		areaCaptureBtn.setVisible(!areaCaptureBtn.isVisible());
		menuArrowBtn.setVisible(!menuArrowBtn.isVisible());
		myDialog.pack();
	}

	/**
	 * Shows or hides the current application's bar, then packs the window to the new size.
	 */
	public void toggleTools() {

		currentBar.setVisible(!currentBar.isVisible());
		myDialog.pack();
	}

	/**
	 * Example on a 1920x1080 screen with a 300x27 bar: a drop at newx=10, newy=500 is under the 31
	 * margin, so only makeitvert is set. turnVertical runs, and since 10<300, newx snaps to 0.
	 * smallest and largest are taken before the turn and its pack.
	 */
	private void toolBarMouseDrag(MouseEvent me) {
		if (dragging) {
			int x = me.getX();
			int y = me.getY();
			Point sp = new Point(x, y);
			SwingUtilities.convertPointToScreen(sp, (Component) me.getSource());
			int smallest = myDialog.getHeight() < myDialog.getWidth() ? myDialog
					.getHeight()
					: myDialog.getWidth();
			int largest = myDialog.getHeight() > myDialog.getWidth() ? myDialog
					.getHeight()
					: myDialog.getWidth();

			// Near a screen edge the toolbar snaps to it and changes orientation
			boolean makeitvert = false;
			boolean makeithoriz = false;
			int newx = sp.x - dragstartX;
			int newy = sp.y - dragstartY;
			if (newx < buttonSize.width
					|| newx > screenSize.width - (2 * buttonSize.width)) {
				makeitvert = true;
				if (newx < 0)
					newx = 0;
				if (newx > screenSize.width - smallest)
					newx = screenSize.width - smallest;
			}

			if (newy < buttonSize.height
					|| newy > screenSize.height - (2 * buttonSize.height)) {
				makeithoriz = true;
				if (newy < 0)
					newy = 0;
				if (newy > screenSize.height - smallest)
					newy = screenSize.height - smallest;
			}
			// Exclusive-or: in a corner both flags are set, so the position is only clamped and
			// the orientation is kept.
			if (makeithoriz ^ makeitvert) {
				if (makeithoriz) {
					turnHorizontal();

					// Top half of the range snaps to the top edge; otherwise the thin side sits
					// flush with the bottom edge.
					if (newy < largest)
						newy = 0;
					else
						newy = screenSize.height - smallest;
				} else if (makeitvert) {
					turnVertical();

					if (newx < largest)
						newx = 0;
					else
						newx = screenSize.width - smallest;
				}
			}
			myDialog.setLocation(newx, newy);
		}
	}

	/**
	 * Coordinates are relative to the grab panel, which is the event source.
	 */
	private void toolbarMousePressed(MouseEvent me) {
		dragstartX = me.getX();
		dragstartY = me.getY();
		dragging = true;
	}

	private void toolBarMouseReleased(MouseEvent me) {
		dragging = false;
	}

	/**
	 * No-op when already horizontal. Clearing dragging stops the drag until the next press, so one
	 * drag causes at most one flip.
	 */
	private void turnHorizontal() {

		if (!horizontal) {
			horizontal = true;
			dragging = false;
			mainBar.setLayout(new BoxLayout(mainBar, BoxLayout.X_AXIS));
			currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.X_AXIS));
			contents.setLayout(new BoxLayout(contents, BoxLayout.X_AXIS));
			grabPanel.setSize(grabPanelVSize);
			grabPanel.setMinimumSize(grabPanelVSize);
			grabPanel.setPreferredSize(grabPanelVSize);
			myDialog.pack();
		}
	}

	private void turnVertical() {

		if (horizontal) {
			horizontal = false;
			dragging = false;
			mainBar.setLayout(new BoxLayout(mainBar, BoxLayout.Y_AXIS));
			currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.Y_AXIS));
			contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
			grabPanel.setSize(grabPanelHSize);
			grabPanel.setMinimumSize(grabPanelHSize);
			grabPanel.setPreferredSize(grabPanelHSize);
			myDialog.pack();
		}
	}

	/**
	 * Needs appMenu, which initComponents creates.
	 */
	public void update() {
		appMenu.updateElements();
	}
	
	
}
