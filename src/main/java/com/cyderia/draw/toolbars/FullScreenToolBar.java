/*
 * Builds a floating, non-resizable dialog that holds a tool panel filled by a ToolbarHandler and a
 * row of fixed buttons: undo, redo, delete, grid, page back and forward, annotation and
 * return-to-draw. The constructor calls initComponents once to create the buttons and listeners.
 * setVisible then picks which parts show from the domain's annotating and shrink flags, sizes the
 * buttons, syncs undo and redo from the current page, and packs. Closing runs through doClosing,
 * which may open a modal password dialog; toolWindowCount tracks such child windows so setStencil
 * stops reporting the toolbar's screen rectangle while one is open.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PageData;
import com.cyderia.draw.ReflectiveAction;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ViewContainerIF;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * This class handles the annotation full screen and regular full screen tool
 * bars. There are four different views: it can be in annotation mode or not,
 * and it can be shrunk (window form) or not. Items are drawn as visible or
 * invisible depending on the current state.
 */
@SuppressWarnings("serial")
public class FullScreenToolBar extends JDialog implements PropertyChangeListener
{
	/** <p>Default size of the toolbar buttons</p> */
	public static final Dimension BUTTON_SIZE = ToolbarHandler.buttonSize;

	private static final long serialVersionUID = 1L;

	/**
	 * Utility for changing the size of a component.
	 */
	public static void setComponentSize(JComponent c, Dimension d)
	{
		// Pinning maximum, minimum and preferred size to one value makes BoxLayout and JToolBar
		// keep it; setSize applies it before the next layout pass.
		c.setMaximumSize(d);
		c.setMinimumSize(d);
		c.setPreferredSize(d);
		c.setSize(d);
	}

	protected JButton annotationButton;
	protected AnnotDlg annotDlg;
	private MouseAdapter arrowBtnListener;
	protected JButton backBtn;
	/** reference to draw domain */
	protected DrawDomain domain = DrawDomain.getInstance();
	/**
	 * Wall-clock milliseconds of the last window deactivation, or 0 before the first one.
	 */
	protected long lostFocus = 0;
	protected JButton forwardBtn;
	protected JToggleButton gridBtn;
	protected ToolbarHandler handler;
	protected Box mainPanel = null;
	/** reference to the main controlling window */
	protected ViewContainerIF myParent;
	/**
	 * Same object as this; the inner password dialog uses it to hide or reshow the toolbar.
	 */
	protected FullScreenToolBar myToolbar;
	protected JButton redoButton;
	protected ResourceManager resourceManager = ResourceManager.getInstance();
	protected JButton returnToDrawButton;
	protected boolean showingToolWindow = false;
	/**
	 * Set by the activation listener in initComponents or by setFocus; the overridden hasFocus and
	 * setStencil read it.
	 */
	protected boolean hasFocus;
	protected WindowFocusListener focusListener;
	protected JToolBar tools = null;
	/**
	 * Open child windows; each setShowingToolWindow(true) adds one and each false subtracts one,
	 * so calls must pair up.
	 */
	protected int toolWindowCount = 0;
	protected JButton undoButton;
	protected JButton deleteBtn;
	/**
	 * Stays null until setVisible(true) runs; setStencil reads its width and height.
	 */
	protected Dimension screenSize = null;

	/**
	 * Constructor
	 * 
	 * @param parent The main window
	 */
	public FullScreenToolBar(ViewContainerIF parent)
	{
		//
		// Parent this to the main window's frame
		//
		super(parent.getFrame());

		// Initialize
		myParent = parent;
		myToolbar = this;

		// initComponents creates handler, so it must run before handler.addPropertyChangeListener
		// below.
		initComponents();

		// The close box does not hide the dialog; ToolbarListener.windowClosing sends the request
		// to doClosing instead.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocation(domain.getGraphicsXoff() + 10, domain.getGraphicsYoff() + 10);
		setTitle(resourceManager.getString("appName"));
		setResizable(false);

		addWindowListener(new ToolbarListener());

		// Hook changes to the toolbar properties
		domain.getToolshandler().addPropertyChangeListener(this);
		// Both handlers send the penChanged and groupChanged events that make propertyChange
		// repack the dialog.
		handler.addPropertyChangeListener(this);
	}

	/**
	 * The annotation button passes the name "annotation" to ReflectiveAction, so this method's
	 * name and that string must stay in step.
	 */
	public void annotation()
	{
		myParent.doAnnotation();
	}

	/**
	 * toolTip is a resource key looked up through resourceManager, not display text.
	 */
	protected JButton createButton(Icon image, String toolTip, boolean enabled)
	{
		JButton button = new JButton(image);

		button.setToolTipText(resourceManager.getString(toolTip));
		button.setSize(BUTTON_SIZE);
		button.setFocusPainted(false);

		return button;
	}

	protected JButton createButton(String imageName, String toolTip,
			boolean enabled)
	{
		return createButton(resourceManager.getIcon(imageName), toolTip, enabled);
	}

	protected JToggleButton createToggleButton(String imageName, String toolTip,
			boolean selected)
	{
		JToggleButton button = new JToggleButton(resourceManager
				.getIcon(imageName));
		button.setToolTipText(resourceManager.getString(toolTip));
		button.setSize(BUTTON_SIZE);
		button.setFocusPainted(false);
		button.setSelected(selected);

		return button;
	}

	/**
	 * Example: when annotating with getShrinkAnnotationToolbar true, this returns false, so
	 * setVisible hides mainPanel and shrinks the window.
	 */
	protected boolean displayToolbar()
	{
		if (domain.annotating())
			return !domain.getShrinkAnnotationToolbar();
		else
			return !domain.getShrinkFullScreenToolbar();
	}

	/**
	 * Without a fullscreen password, or while annotating, this returns straight through
	 * returnFromAnnotation; otherwise it prompts for the password first.
	 */
	protected void doClosing()
	{
		if (domain.passwordFullscreen())
		{
			if (domain.annotating())
			{
				myParent.returnFromAnnotation();
			} else
			{
				// The dialog is counted before it is created because its modal constructor blocks
				// until it is dismissed; while it is counted, setStencil does nothing.
				setShowingToolWindow(true);
				new DlgFullScreenPassword(myParent.getFrame());
			}
		} else
			myParent.returnFromAnnotation();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		domain.getToolshandler().removePropertyChangeListener(this);
	}

	public Container getContainer()
	{
		Container comp = this;
		while (comp.isLightweight())
		{
			comp = getParent();
		}
		return comp;
	}

	public long getLostFocus()
	{
		return lostFocus;
	}

	public boolean getShowingToolWindow()
	{
		return showingToolWindow;
	}

	/**
	 * The first call builds every button and mainPanel. Later calls clear mainPanel and the
	 * content pane and re-add the same components so the handler can rearrange them. handler and
	 * the arrow listener are created only once.
	 */
	private void initComponents()
	{
		if (returnToDrawButton == null)
		{
			returnToDrawButton = createButton("backtoapp.png", "drawtt", true);

			returnToDrawButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doClosing();
				}
			});

			// getIsBigT only picks the icon; both variants use the "ReturnToDesktop" tooltip key.
			if (domain.getIsBigT())
				annotationButton = createButton("cyderia.png",
						"ReturnToDesktop", true);
			else
				annotationButton = createButton("annotatesave.png",
						"ReturnToDesktop", true);
			annotationButton.addActionListener(new ReflectiveAction(this,
					"annotation"));

			undoButton = createButton("wbundo.png", "undott", true);

			undoButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					resourceManager.getMainForm().undoLastLine();
				}
			});

			redoButton = createButton("wbredo.png", "redott", true);

			redoButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					resourceManager.getMainForm().redoLastLine();
				}
			});

			// Delete button
			deleteBtn = createButton("delete.png", "deletett", true);
			deleteBtn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					// An element is deleted only if the primary input handler has a selection. The
					// button hides either way until enableDeleteSelected shows it again.
					if (DrawDomain
							.getInstance()
							.getPageRenderer()
							.getPrimaryInputHandler()
							.getSelectedObject() != null)
						DrawDomain.getInstance().getPageRenderer()
								.getPrimaryInputHandler().deleteElement();
					deleteBtn.setVisible(false);
				}
			});

			// Back page
			backBtn = createButton("fsback.png", "backtt", true);

			backBtn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					myParent.showPreviousPage();
					// The grid toggle is resynced to the new current page's getViewGrid after the
					// page changes.
					gridBtn.setSelected(DrawDomain.getInstance()
							.getCurrentPage().getViewGrid());
				}
			});
			// Forward page
			forwardBtn = createButton("fsforward.png", "forwardtt", true);

			forwardBtn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					myParent.showNextPage();
					gridBtn.setSelected(DrawDomain.getInstance()
							.getCurrentPage().getViewGrid());
				}
			});
			// Grid button
			gridBtn = createToggleButton("grid.png", "griditemtt", DrawDomain
					.getInstance().getCurrentPage().getViewGrid());
			gridBtn.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					// The new toggle state goes through the main form's setViewGrid, not straight
					// to the page.
					resourceManager.getMainForm().setViewGrid(
							gridBtn.isSelected());
				}
			});
			
			gridBtn.setFocusPainted(true);
			
			mainPanel = new Box(BoxLayout.X_AXIS);
		} else
		{
			// remove each component in the toolbar and add it again for
			// rearrangement
			mainPanel.removeAll();
			getContentPane().removeAll();
		}

		Container c = getContentPane();

		c.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Setup tools button
		if (handler == null)
		{
			handler = new ToolbarHandler(this, true);

			arrowBtnListener = new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent me)
				{
					// After setToolsFolded and updateOptionsPanel change the panel content, pack
					// resizes the dialog to fit it.
					handler.setToolsFolded();
					handler.updateOptionsPanel();
					pack();
				}
			};

			handler.getArrowLabel().addMouseListener(arrowBtnListener);
		}

		// let the handler fill the tool panel
		handler.drawPanels(mainPanel);
		// toolbar with the fixed action buttons
		tools = new JToolBar();
		tools.setBorderPainted(false);
		tools.add(undoButton);
		tools.add(redoButton);
		tools.add(deleteBtn);
		tools.add(gridBtn);
		tools.add(backBtn);
		tools.add(forwardBtn);
		tools.add(annotationButton);
		tools.add(returnToDrawButton);
		tools.setFloatable(false);
		// Add the components to the panel
		c.add(mainPanel);
		c.add(tools);

		// Only when the controller reports isCyderia3, resizing or showing the dialog resends its
		// bounds through setStencil.
		if (domain.getController() != null
				&& domain.getController().isCyderia3())
			addComponentListener(new ComponentAdapter()
			{

				@Override
				public void componentHidden(ComponentEvent e)
				{
				}

				@Override
				public void componentMoved(ComponentEvent e)
				{
				}

				@Override
				public void componentResized(ComponentEvent e)
				{
					FullScreenToolBar.this.setStencil();
				}

				@Override
				public void componentShown(ComponentEvent e)
				{
					FullScreenToolBar.this.setStencil();
				}

			});

		WindowListener winlis = new WindowListener()
		{

			@Override
			public void windowActivated(WindowEvent arg0)
			{
				// While the toolbar is active, any stencils the controller holds are cleared;
				// deactivation reports them again through setStencil.
				hasFocus = true;
				if (DrawDomain.getInstance().getController() != null
						&& DrawDomain.getInstance().getController()
								.isCyderia3())
					DrawDomain.getInstance().getController()
							.removeAllStencils();
			}

			@Override
			public void windowClosed(WindowEvent arg0) {}

			@Override
			public void windowClosing(WindowEvent arg0) {}

			@Override
			public void windowDeactivated(WindowEvent arg0)
			{
				hasFocus = false;
				// getLostFocus exposes this time stamp.
				lostFocus = System.currentTimeMillis();
				FullScreenToolBar.this.setStencil();
			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {}

			@Override
			public void windowIconified(WindowEvent arg0) {}

			@Override
			public void windowOpened(WindowEvent arg0) {}

		};
		addWindowListener(winlis);
	}

	// Reports the activation state tracked by the window listener.
	@Override
	public boolean hasFocus()
	{
		return hasFocus;
	}

	public void setStencil()
	{
		// Bounds are reported only when the controller reports isCyderia3, the dialog is showing,
		// no child tool window is open and the toolbar lacks focus.
		if (domain.getController() != null
				&& domain.getController().isCyderia3()
				&& isShowing() && !getShowingToolWindow() && ! hasFocus)
		{
				Rectangle r = this.getBounds();
				Point p = this.getLocationOnScreen();
				// The top-left is clamped to 0 and the bottom-right to the graphics offset plus
				// screenSize. Example: at (-5, 20) with size 300x40, zero offsets and a 1920x1080
				// screen, p becomes (0, 20) and br becomes (300, 60).
				if (p.x < 0)
					p.x = 0;
				if (p.y < 0)
					p.y = 0;
				
				Point br = new Point(r.width + p.x, r.height + p.y);
				if (br.x > domain.getGraphicsXoff() + screenSize.width)
					br.x = domain.getGraphicsXoff() + screenSize.width;
				if (br.y > domain.getGraphicsYoff() + screenSize.height)
					br.y =  domain.getGraphicsYoff() + screenSize.height;

				domain.getController().showingDialog(p,br);
		}
	}
	
	public void enableDeleteSelected()
	{
		// The dialog is repacked to make room for the button; disableDeleteSelected hides it
		// without repacking.
		deleteBtn.setVisible(true);
		pack();
	}

	public void disableDeleteSelected()
	{
		deleteBtn.setVisible(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// If the button sets changed so must the size of the toolbar.
		if (evt.getPropertyName().equals("penChanged")
				|| evt.getPropertyName().equals("groupChanged"))
		{
			pack();
		}
	}

	public void setRedo(boolean flag)
	{
		redoButton.setEnabled(flag);
	}

	public void setShowingToolWindow(boolean flag)
	{
		// Example: two opens and one close leave the count at 1, so showingToolWindow stays true.
		if (flag)
			toolWindowCount++;
		else
			toolWindowCount--;

		showingToolWindow = toolWindowCount > 0;
		System.out.println("toolWindowCount = " + toolWindowCount);
		// The old value 0 and new value 1 always differ, so PropertyChangeSupport delivers this
		// event on every call.
		firePropertyChange("toolwindows", 0, 1);
	}

	public void setUndo(boolean flag)
	{
		undoButton.setEnabled(flag);
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Used only when the tool panel is hidden: the visible fixed buttons share its 112-pixel
		// width.
		Dimension minWinDimension = new Dimension(112, 23);

		// These visibility flags are applied whether the dialog is being shown or hidden.
		annotationButton.setVisible(domain.annotating());

		returnToDrawButton.setVisible(true);

		mainPanel.setVisible(displayToolbar());

		if (visible)
		{
			setTitle(resourceManager.getString("appName"));

			Dimension btnSize = BUTTON_SIZE;

			if (!displayToolbar())
			{
				int count = 0;

				// returnToDrawButton was just made visible, so count is 1 or 2. Example: when
				// annotating, 2 buttons get 56x23 each; otherwise the one button gets 112x23.
				count += annotationButton.isVisible() ? 1 : 0;
				count += returnToDrawButton.isVisible() ? 1 : 0;

				if (count > 0)
				{
					btnSize = new Dimension(minWinDimension.width / count,
							minWinDimension.height);

					setSize(minWinDimension);
				}
			}

			// All eight buttons get the same size, including hidden ones, so a button is already
			// sized when it appears later.
			setComponentSize(undoButton, btnSize);
			setComponentSize(redoButton, btnSize);
			setComponentSize(annotationButton, btnSize);
			setComponentSize(returnToDrawButton, btnSize);
			setComponentSize(deleteBtn, btnSize);
			setComponentSize(gridBtn, btnSize);
			setComponentSize(backBtn, btnSize);
			setComponentSize(forwardBtn, btnSize);

			// Set undo/redo state
			PageData pageData = domain.getCurrentPage();

			// Redo is enabled when the page has undone lines, and undo when it has history.
			setRedo(pageData.anyUndoneLines());
			setUndo(pageData.havePast());

			deleteBtn.setVisible(false);
			// pack recomputes the dialog size from the buttons' preferred sizes set above.
			pack();
			// Captured before super.setVisible so that setStencil has a screen size to clamp
			// against.
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		}
		super.setVisible(visible);
		// Once the dialog is shown, its rectangle is reported a first time.
		if (visible && domain.getController() != null
				&& domain.getController().isCyderia3())
			setStencil();
	}

	public void setFocus(boolean flag)
	{
		hasFocus = flag;
	}

	public boolean getFocus()
	{
		// An open password prompt or other tool window counts as the toolbar having focus.
		if (hasFocus || showingToolWindow)
			return true;
		return false;
	}

	/**
	 * Modal child dialog that checks the fullscreen password. Its constructor shows it and returns
	 * only after it is dismissed.
	 */
	public class DlgFullScreenPassword extends JDialog
	{
		private static final long serialVersionUID = 1L;

		private Font labelFont = new Font("Dialog", Font.PLAIN, 14);

		private JPasswordField passField;
		JLabel passLbl;
		JPanel passPanel;
		public String passTxt = null;

		DlgFullScreenPassword(Frame parent)
		{
			super(parent, ResourceManager.getInstance().getString("fullpass"), true);
			setSize(300, 150);
			initComponents();
			setResizable(false);
			// Places the dialog's top-left corner at the centre of the parent frame.
			setLocation(parent.getX() + parent.getWidth() / 2, parent.getY()
					+ parent.getHeight() / 2);
			setVisible(true);
			pack();
		}

		/**
		 * Builds the password form.
		 */
		private void initComponents()
		{

			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			// Only the close box reaches this decrement. OK and Cancel decrement the count
			// themselves and then call dispose, which fires no windowClosing event, so each exit
			// path lowers the count once.
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					setShowingToolWindow(false);
				}
			});

			passLbl = new JLabel(ResourceManager.getInstance()
					.getString("enterpasswordtoquitfullscreen"));
			passLbl.setFont(labelFont);
			passPanel = new JPanel(new FlowLayout());
			passPanel.add(passLbl);
			passField = new JPasswordField();
			passField.setEchoChar('*');
			passField.setPreferredSize(new Dimension(48, 28));
			passPanel.add(passField);

			JButton okBtn = new JButton();
			okBtn
					.setText(ResourceManager.getInstance()
							.getString("OK"));
			okBtn.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{

					// The typed characters are compared with the domain's fullscreen password. A
					// match hides the toolbar, disposes this dialog and returns from annotation; a
					// mismatch shows a message and clears the field for another try.
					String s = String.valueOf(passField.getPassword());
					if (s != null
							&& s
									.equals(FullScreenToolBar.this.domain
											.getFullscreenPassword()))
					{
						setShowingToolWindow(false);
						myToolbar.setVisible(false);
						dispose();
						myParent.returnFromAnnotation();
					} else
					{
						javax.swing.JOptionPane
								.showMessageDialog(ResourceManager
										.getInstance().getMainForm(),
										ResourceManager.getInstance().getString("validpassword"));
						s = null;
						passField.setText("");
						passField.requestFocus();
					}
				}
			});

			JButton cancelBtn = new JButton();
			cancelBtn.setText(ResourceManager.getInstance()
					.getString("Cancel"));
			cancelBtn.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					// Cancelling leaves full screen as it was, with the toolbar shown.
					setShowingToolWindow(false);
					myToolbar.setVisible(true);
					dispose();
					myToolbar.setVisible(true);
				}
			});

			JPanel buttonPanel = new JPanel();

			buttonPanel.add(okBtn);
			buttonPanel.add(cancelBtn);
			// Enter triggers OK.
			getRootPane().setDefaultButton(okBtn);

			Box mainPanel = Box.createVerticalBox();

			mainPanel.add(passPanel);
			mainPanel.add(buttonPanel);

			getContentPane().add(mainPanel);
		}

		@Override
		public void setVisible(boolean visible)
		{
			// The virtual keyboard is started before super.setVisible because showing a modal
			// dialog blocks until it closes.
			if (visible)
				resourceManager.runVirtualKeyboard();

			super.setVisible(visible);
		}
	}

	/**
	 * Registered by the constructor. The close box goes through doClosing, while minimizing calls
	 * returnFromAnnotation directly.
	 */
	public class ToolbarListener extends WindowAdapter
	{
		@Override
		public void windowActivated(WindowEvent e)
		{
		}

		@Override
		public void windowClosing(WindowEvent e)
		{
			doClosing();
		}

		@Override
		public void windowIconified(WindowEvent e)
		{
			myParent.returnFromAnnotation();
		}
	}
}
