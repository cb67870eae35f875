package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.FakeDesktop;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ScreenCapturer;
import com.cyderia.draw.SwingWorker;
import com.cyderia.draw.ViewContainerIF;
import com.cyderia.draw.WinCommonControls;
import com.cyderia.draw.appcontrol.ApplicationControlManager;
import com.cyderia.draw.appcontrol.ApplicationMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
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

/**
 * Windows version of the AnnotationDialog class.  This class produces a windows style toolbar
 * which can be floated around the screen.
 */
public class WinAnnotationDialog extends AnnotDlg implements MouseListener
{
    //Buttons which are visible on the top level of the toolbar.
    private static JButton drawBtn = null; //button to return to drawing mode
    private static JButton screenCaptureBtn;
    private static JToggleButton areaCaptureBtn;
    private static JButton virtKeyButton;
    private static JButton tmbBtn;
    private static JButton arrow;
    private static JButton menuArrowBtn;
    private static JButton minimiseBtn = null;
    private static JWindow myDialog = null; //The dialog
    private static JPanel grabPanel; //Sensitive region to start drag gesture.

    private Border rolloverBorder; //border for mouse rollovers
    private JPanel contents; //container for the toolbars when two are showing
    private JToolBar currentBar; //currently visible second level toolbar
    private JToolBar mainBar; //always visible main toolbar
    private Dimension buttonSize;
    private Dimension grabPanelVSize = new Dimension(16, 27), grabPanelHSize = new Dimension(27, 16);
    private Dimension screenSize;
    private boolean horizontal = true; //Is the main toolbar currently horizontal?
    private WinCommonControls controls; //Handle to the methods of the common windows control handler
    private ApplicationControlManager appMan; //Class which manages the application specific elements of the toolbar.
    private ApplicationMenu appMenu; //Class which manages the application specific menu items in the main dropdown menu.

    private static JButton appBtn;

    private int dragstartX, dragstartY;
    private boolean dragging = false;

    private String currentApplication = null; //The currently active application

    /**
     * Create the toolbar and assign it a parent.
     *
     * @param parent The parent of this annotation dialog
     */
    public WinAnnotationDialog(ViewContainerIF parent)
    {
        super(parent);
        domain.setAnnotDlg(this);
        mySelf = this;
    }

    /**
     * Hide the toolbar, capture the screen and open it for area annotation.
     *
     * @param isFreehand true for a freehand area, false for a rectangular one.
     */
    private void areaAnnotate(boolean isFreehand)
    {
        // The controller is told that area annotation has started before the dialog hides.
        // showAreaAnnotationOptions tells it false when the toggle is released.
        if (DrawDomain.getInstance().getController() != null) {
            DrawDomain.getInstance().getController().areaAnnotate(mySelf, true);
        }

        domain.appDoesHaveFocus();
        controls.nextWindow(getContainer());
        setVisible(false);
        // This final copy lets the anonymous Runnable read the parameter.
        final boolean freehand = isFreehand;
        // The capture is deferred with invokeLater so the hide above is processed before the
        // screen is grabbed. Otherwise the toolbar could appear in the image.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                mySelf.screen = ScreenCapturer.captureScreen();
                FakeDesktop fd = new FakeDesktop(mySelf, screen, freehand);
                fd.setVisible(true);
            }
        });
    }

    private void changeGroup()
    {
        // currentBar is reused and emptied rather than replaced, so the reference held by contents
        // and toggleTools stays the same.
        if (currentBar != null) {
            currentBar.removeAll();
        } else {
            currentBar = new JToolBar();
        }

        // The new group follows the current orientation, so a bar built while vertical stacks its
        // buttons vertically.
        if (horizontal) {
            currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.X_AXIS));
        } else {
            currentBar.setLayout(new BoxLayout(currentBar, BoxLayout.Y_AXIS));
        }
        currentBar.setBorder(BorderFactory.createRaisedBevelBorder());
        currentBar.setAlignmentX(0.5f);
        currentBar.setAlignmentY(0.5f);

        // The application button is always the first item on the second bar and shows the logo of
        // currentApplication.
        ImageIcon appIcon = appMan.getAppIcon(currentApplication);
        appBtn.setIcon(appIcon);
        appBtn.setPressedIcon(appIcon);
        appBtn.setVisible(true);
        currentBar.add(appBtn);

        Vector<AbstractButton> vec = appMan.getButtons(currentApplication);
        Enumeration<AbstractButton> en = vec.elements();
        while (en.hasMoreElements()) {
            AbstractButton next = en.nextElement();
            // Application buttons must be JButton or JToggleButton. Any other AbstractButton fails
            // the cast below.
            if (next instanceof JButton) {
                JButton button = (JButton) next;
                button.setBorder(rolloverBorder);
                button.setBorderPainted(false);
                button.addMouseListener(this);
                button.setAlignmentX(0.5f);
                button.setAlignmentY(0.5f);
                currentBar.add(button);
            } else //Any button that is not a JButton is expected to be a JToggleButton
            {
                JToggleButton tbutton = (JToggleButton) next;
                tbutton.setBorder(rolloverBorder);
                tbutton.setBorderPainted(false);
                tbutton.addMouseListener(this);
                tbutton.setAlignmentX(0.5f);
                tbutton.setAlignmentY(0.5f);
                currentBar.add(tbutton);
            }
        }


        // contents is rebuilt with mainBar first, so the main toolbar always stays on the left or
        // top of the application bar.
        contents.removeAll();
        mainBar.setFloatable(false);
        currentBar.setVisible(true);
        currentBar.setFloatable(false);
        arrow.setVisible(true);
        contents.add(mainBar);
        contents.add(currentBar);

        // The window is packed before the application is activated, so it is resized to fit the
        // new bar.
        myDialog.pack();
        appMan.activateApplication(currentApplication);
    }

    /**
     * Make a button with the usual attributes and apply an image to it, e.g. one from
     * {@link com.cyderia.draw.ResourceManager#getIcon(java.lang.String) ResourceManager.getIcon()}
     *
     * @param image The image for the button to display.
     * @return a button which can then be further adjusted.
     */
    public JButton createButton(Icon image)
    {
        JButton button = new JButton(image);
        button.setPreferredSize(buttonSize);
        button.setMaximumSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setSize(buttonSize);
        button.setFocusPainted(false);
        button.setAlignmentX(0.5f);
        button.setAlignmentY(0.5f);
        button.setBorder(rolloverBorder);
        button.addMouseListener(this);
        button.setBorderPainted(false);
        return button;
    }

    /**
     * Retrieve the image and tooltip from the bundle and make a button to go with them.
     *
     * @param imageName the name of the image resource.
     * @param toolTip the name of the tooltip resource.
     * @return a button which can then be further adjusted.
     */
    private JButton createButton(String imageName, String toolTip)
    {
        JButton btn = new JButton(resourceManager.getIcon(imageName));
        btn.setToolTipText(resourceManager.getString(toolTip));
        btn.setFocusPainted(false);
        btn.setPreferredSize(buttonSize);
        btn.setMinimumSize(buttonSize);
        btn.setMaximumSize(buttonSize);
        btn.setAlignmentX(0.5f);
        btn.setAlignmentY(0.5f);
        btn.setBorder(rolloverBorder);
        btn.addMouseListener(this);
        btn.setBorderPainted(false);
        return btn;
    }

    /**
     * Handle the switch back to drawing mode.
     * Hide this and return to the parent view.
     */
    @Override
    public void doDraw()
    {
        // The location is saved before hiding so the dialog can be restored at the same place.
        domain.setAnnotationDialogLocation(myDialog.getLocation());
        domain.displayingAnnotDlg(false);
        domain.annotating(false);
        myDialog.setVisible(false);
        myParent.returnFromAnnotation();
    }

    /**
     * Hide the toolbar and capture the screen once it has been repainted.
     *
     * @param rect The area of the screen to capture.
     */
    @Override
    public void doScreenCapture(final Rectangle rect)
    {
        controls.nextWindow(getContainer());
        setVisible(false);
        // captured is cleared before the capture is scheduled, so a finished capture can be told
        // apart from an earlier one.
        captured = false;
        domain.setAnnotationDialogLocation(myDialog.getLocation());
        domain.displayingAnnotDlg(false);
        final Thread capture = new Thread() {

            @Override
            public void run()
            {
                capture(rect);
            }
        };

        // construct() waits for pending repaints so the hidden toolbar is gone before the screen
        // is grabbed. finished() then calls run() directly, which means the capture runs on the
        // thread that calls finished() and no new thread is started.
        SwingWorker worker = new SwingWorker() {

            @Override
            public Object construct()
            {
                controls.waitForRepaints();
                return null;
            }

            @Override
            public void finished()
            {
                capture.run();
            }
        };
        worker.start();
    }

    /**
     * Return a pointer to this class' container.
     *
     * @return the JWindow which forms the visible part of the toolbar.
     */
    @Override
    public Container getContainer()
    {
        return myDialog;
    }

    /**
     * Create and assign the components of the toolbar and its buttons.
     */
    private void initComponents()
    {
        grabPanelVSize = new Dimension(16, 27);
        grabPanelHSize = new Dimension(27, 16);

        //Create the TeamMeeting Board button on the main toolbar.
        tmbBtn = createButton("cyderia.png", "appName");
        // The main logo button has no rollover border, because the listener added by createButton
        // is removed again.
        tmbBtn.removeMouseListener(this);

        // In BigT mode the logo button returns to drawing and a separate minimise button collapses
        // the bar. Otherwise the logo button collapses the bar and drawBtn returns to drawing.
        if (DrawDomain.getInstance().getIsBigT()) {
            tmbBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    doDraw();
                }
            });

            minimiseBtn = createButton("arrow.gif", "appName");
            minimiseBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    toggleMainBar();
                }
            });
        } else {
            tmbBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    toggleMainBar();
                }
            });

            if (domain.getIsBigT()) {
                drawBtn = null;
            } else {
                drawBtn = createButton("backtoapp.png", "drawtt");
                drawBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt)
                    {
                        doDraw();
                    }
                });
            }
        }

        //Virtual Keyboard button on main toolbar.
        virtKeyButton = createButton("virtual_keyboard.png",
                "virtual_keyboardtt");
        virtKeyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                resourceManager.runVirtualKeyboard();
            }
        });

        //Capture screen button on main toolbar.
        screenCaptureBtn = createButton("camera.png", "annotationtt");
        screenCaptureBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                doScreenCapture(null);
            }
        });

        //The application button.  On the second toolbar, reserved
        //for the application specific elements.  This button shows the logo
        //of the current application.
        appBtn = createButton(resourceManager.getIcon("arrow.gif"));
        // The application button also shows no rollover border.
        appBtn.removeMouseListener(this);

        //Area Capture button on the main toolbar.

        areaCaptureBtn = new JToggleButton(resourceManager.getIcon("areacapture.png")) {

            @Override
            public String getToolTipText()
            {
                return resourceManager.getString("areaannotationtt");
            }
        };

        areaCaptureBtn.setPreferredSize(buttonSize);
        areaCaptureBtn.setMaximumSize(buttonSize);
        areaCaptureBtn.setMinimumSize(buttonSize);
        areaCaptureBtn.setSize(buttonSize);
        areaCaptureBtn.setFocusPainted(false);
        areaCaptureBtn.setAlignmentX(0.5f);
        areaCaptureBtn.setAlignmentY(0.5f);
        areaCaptureBtn.setBorder(rolloverBorder);
        areaCaptureBtn.addMouseListener(this);
        areaCaptureBtn.setBorderPainted(false);
        areaCaptureBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                showAreaAnnotationOptions();
            }
        });

        appMenu = new ApplicationMenu(this);

        //Spanner button to show or hide the application specific toolbar.
        arrow = createButton(resourceManager.getIcon("spanner.png"));
        arrow.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                toggleTools();
            }
        });

        menuArrowBtn = createButton(resourceManager.getIcon("appmenu.png"));

        menuArrowBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                showPopup();
            }
        });

        arrow.setVisible(false);

        mainBar.setFloatable(false);

        //The sensitive area on the toolbar to start a drag operation
        grabPanel = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void paintComponent(Graphics g)
            {
                ImageIcon im;
                if (horizontal) {
                    im = resourceManager.getIcon("grabv.gif");
                } else {
                    im = resourceManager.getIcon("grabh.gif");
                }
                // The panel is resized to the grip image while painting, which overrides the size
                // set for the current orientation.
                grabPanel.setSize(im.getIconWidth(), im.getIconHeight());
                g.drawImage(im.getImage(), 0, 0,
                        grabPanel.getWidth(), grabPanel.getHeight(), null);
            }
        };

        grabPanel.addMouseListener(new MouseAdapter() {

            //change the cursor to a MOVE cursor when on top of drag area.
            @Override
            public void mouseEntered(MouseEvent e)
            {
                myDialog.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                myDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mousePressed(MouseEvent me)
            {
                toolbarMousePressed(me);
            }

            @Override
            public void mouseReleased(MouseEvent me)
            {
                toolBarMouseReleased(me);
            }
        });

        grabPanel.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent me)
            {
            }

            @Override
            public void mouseDragged(MouseEvent me)
            {
                toolBarMouseDrag(me);
            }
        });

        if (horizontal) {
            // When the bar is horizontal the grip panel is 16 wide and 27 high, matching the 27
            // pixel button height. A vertical bar uses the swapped size.
            grabPanel.setSize(grabPanelVSize);
            grabPanel.setMinimumSize(grabPanelVSize);
            grabPanel.setPreferredSize(grabPanelVSize);

        } else {
            grabPanel.setSize(grabPanelHSize);
            grabPanel.setMinimumSize(grabPanelHSize);
            grabPanel.setPreferredSize(grabPanelHSize);
        }

        mainBar.setBorder(BorderFactory.createRaisedBevelBorder());
        mainBar.setAlignmentX(0.5f);
        mainBar.setAlignmentY(0.5f);

        //Assemble the main toolbar
        mainBar.add(grabPanel);
        mainBar.add(tmbBtn);
        if (minimiseBtn != null) {
            mainBar.add(minimiseBtn);
        }
        mainBar.add(screenCaptureBtn);
        mainBar.add(areaCaptureBtn);
        if (drawBtn != null) {
            mainBar.add(drawBtn);
        }
        mainBar.add(virtKeyButton);
        mainBar.add(menuArrowBtn);
        mainBar.add(arrow);

        contents.add(mainBar);
        Container c = myDialog.getContentPane();
        c.add(contents);
    }

    /**
     * Specifies whether or not the dialog box is visible.
     *
     * @return The state of visibilty of the dialog box.
     */
    @Override
    public boolean isVisible()
    {
        return myDialog.isVisible();
    }

    /*------THIS SECTION IMPLEMENTS THE MOUSE BUTTON ROLLOVER EVENTS------*/
    @Override
    public void mouseClicked(MouseEvent me)
    {
    }

    @Override
    public void mouseEntered(MouseEvent me)
    {
        // Only JButton and JToggleButton sources are registered with this listener, so any source
        // that is not a JButton is cast to JToggleButton.
        if (me.getSource() instanceof JButton) {
            ((JButton) me.getSource()).setBorderPainted(true);
        } else {
            ((JToggleButton) me.getSource()).setBorderPainted(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent me)
    {
        if (me.getSource() instanceof JButton) {
            ((JButton) me.getSource()).setBorderPainted(false);
        } else {
            JToggleButton btn = (JToggleButton) me.getSource();
            // A selected toggle keeps its border after the mouse leaves, so the pressed state
            // stays visible.
            if (btn.isSelected()) {
                btn.setBorderPainted(true);
            } else {
                btn.setBorderPainted(false);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent me)
    {
    }

    @Override
    public void mouseReleased(MouseEvent me)
    {
    }

    /*------END OF MOUSE BUTTON ROLLOVER EVENTS SECTION------*/
    /**
     * Is used to tell the annotation dialog which application is active.  This
     * lets the dialog build a second level toolbar with specific features of
     * the application currently in use.
     *
     * @param app The name of the application which has focus
     */
    @Override
    public void setApplication(String app)
    {
        currentApplication = app;
        changeGroup();
    }

    /**
     * Set the location for the dialog box.
     *
     * @param point The coordinates for the menu.
     */
    @Override
    public void setLocation(java.awt.Point point)
    {
        myDialog.setLocation(point);
    }

    /**
     * Create the JToolBar and set it up with the usual dimensions.
     */
    @Override
    protected void setupComponents()
    {
        // buttonSize, rolloverBorder, myDialog, mainBar and contents must all exist before
        // initComponents runs, because every button and the grab panel read them.
        buttonSize = new Dimension(31, 27);
        myDialog = new JWindow();
        myDialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window is handled as a return to drawing mode.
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

        // horizontal is reset before initComponents because the grab panel size chosen there
        // depends on it.
        horizontal = true;

        initComponents();

        myDialog.pack();

        // appMan is only set after the components are built. setApplication and changeGroup
        // dereference it, so they must not run before this method finishes.
        appMan = ResourceManager.getInstance().getApplicationControlManager();
        appMan.setAnnotDialog(this);
    }

    /**
     * Show or hide the dialog, resetting the area capture button and altering the domain to match.
     *
     * @param visible if true make the dialog visible, else make it invisible.
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Acts only on a real change of state, so repeated calls with the same value do not notify
        // the domain again.
        if (myDialog.isShowing() != visible) {
            myDialog.setVisible(visible);
            domain.displayingAnnotDlg(visible);
            if (visible) {
                domain.annotating(true);
                domain.appDoesNotHaveFocus();
                // Each time the dialog is shown, the area capture toggle is reset to unselected
                // and its rollover border is hidden.
                if (areaCaptureBtn != null) {
                    areaCaptureBtn.setSelected(false);
                    areaCaptureBtn.setBorderPainted(false);
                    areaCaptureBtn.setBorder(rolloverBorder);
                }
                // controls and screenSize are assigned only here, when the dialog becomes visible.
                // Dragging, showPopup, areaAnnotate and doScreenCapture all read them, so the
                // dialog has to be shown at least once before any of these run.
                controls = (WinCommonControls) resourceManager.getMainForm().getControls();
                screenSize = controls.getAvailableScreenSize();
                // On a graphics device other than the first, the screen size is extended by that
                // device's offsets, so the drag clamping and popup placement work in the combined
                // coordinates.
                if (domain.getCurrentGraphicsDevice() > 0) {
                    screenSize.width += domain.getGraphicsXoff();
                    screenSize.height += domain.getGraphicsYoff();
                }
                myDialog.setAlwaysOnTop(true);
            }
        }
    }

    /**
     * Bring up a dropdown menu with the freehand and rectangular options
     * and allow the user to pick either.
     */
    private void showAreaAnnotationOptions()
    {
        // Selecting the toggle opens the freehand and rectangle choices. Deselecting it ends area
        // annotation and restores the unpainted rollover border.
        if (areaCaptureBtn.isSelected()) {
            JPopupMenu popup = new JPopupMenu() {

                @Override
                public void setInvoker(Component invoker)
                {
                    // The invoker's window is forced to the top so the popup is not hidden behind
                    // it. super.setInvoker is reached only when M$Windoze() returns true.
                    if (ResourceManager.getInstance().M$Windoze()) {
                        Window anc = SwingUtilities.getWindowAncestor(invoker);
                        if (anc != null) {
                            ResourceManager.getInstance().getMainForm().getControls().forceWindowToTop(anc);
                        }
                        super.setInvoker(invoker);
                    }
                }
            };
            final JMenuItem freehandItem = new JMenuItem(ResourceManager.getInstance().getString("freehand"));
            freehandItem.setToolTipText(ResourceManager.getInstance().getString("freehand"));
            freehandItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    areaAnnotate(true);
                }
            });
            popup.add(freehandItem);

            //A menuItem with an ActionListener
            final JMenuItem rectItem = new JMenuItem(ResourceManager.getInstance().getString("WIRE_RECTANGLE"));
            rectItem.setToolTipText(ResourceManager.getInstance().getString("WIRE_RECTANGLE"));
            rectItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    areaAnnotate(false);
                }
            });
            popup.add(rectItem);
            popup.setInvoker(myDialog);
            // The popup opens 25 pixels right of and below the button's origin.
            popup.show(areaCaptureBtn, 25, 25);
        } else {
            if (DrawDomain.getInstance().getController() != null) {
                DrawDomain.getInstance().getController().areaAnnotate(mySelf, false);
            }
            areaCaptureBtn.setBorder(rolloverBorder);
            areaCaptureBtn.setBorderPainted(false);
        }
    }

    /**
     * Display the application specific menu when the menu button is pressed.
     */
    private void showPopup()
    {
        // appMenu is normally created in initComponents, so this branch only rebuilds it if it has
        // been cleared.
        if (appMenu == null) {
            appMenu = new ApplicationMenu(this);
            appMenu.setInvoker(myDialog);
        } else {
            appMenu.updateElements();
        }

        // By default the menu opens one button size right of and below the menu button's origin.
        int x = buttonSize.width;
        int y = buttonSize.height;

        Point p = menuArrowBtn.getLocationOnScreen();

        // The menu flips left or up when it would run past screenSize. At p.x 1800 with x 31 and a
        // 200 wide menu on a 1920 screen, 2031 exceeds 1920, so x becomes -169.
        if ((appMenu.getWidth() + p.x + x) > screenSize.width) {
            x -= appMenu.getWidth();
        }
        if ((appMenu.getHeight() + p.y + y) > screenSize.height) {
            y -= appMenu.getHeight();
        }
        appMenu.setInvoker(myDialog);
        appMenu.show(menuArrowBtn, x, y);
    }

    /**
     * Simple to toggle the contents of the main toolbar each time the
     * TeamMeeting Board icon is pressed.
     */
    public void toggleMainBar()
    {
        // Each button's visibility is inverted, so these stay in step only while they all start
        // out with the same visibility. The logo button, grab panel and spanner are never hidden
        // here.
        virtKeyButton.setVisible(!virtKeyButton.isVisible());
        screenCaptureBtn.setVisible(!screenCaptureBtn.isVisible());
        if (drawBtn != null) {
            drawBtn.setVisible(!drawBtn.isVisible());
        }

        areaCaptureBtn.setVisible(!areaCaptureBtn.isVisible());
        menuArrowBtn.setVisible(!menuArrowBtn.isVisible());
        // The window is packed again so it shrinks or grows to fit the buttons that remain
        // visible.
        myDialog.pack();
    }

    /**
     * Simple to toggle the contents of the second level bar each time the
     * spanner button ("arrow") is pressed.
     */
    public void toggleTools()
    {
        // This only hides or shows the application bar. Its contents are built by changeGroup.
        currentBar.setVisible(!currentBar.isVisible());
        myDialog.pack();

    }

    /**
     * Handle the toolbar dragging and flip it between horizontal and vertical
     * states.
     *
     * @param me mouse event record from the drag.
     */
    private void toolBarMouseDrag(java.awt.event.MouseEvent me)
    {
        if (dragging) {
            int x = me.getX();
            int y = me.getY();

            Point sp = new Point(x, y);
            SwingUtilities.convertPointToScreen(sp, (Component) me.getSource());

            //Calculate the size of the smallest dimension of the toolbar.  One of these is the basis
            //of the scaling once the toolbar has flipped and the scaled version of the toolbar has
            //been clamped to the edge of the screen.
            int smallest = (myDialog.getHeight() < myDialog.getWidth()) ? myDialog.getHeight() : myDialog.getWidth();
            int largest = (myDialog.getHeight() > myDialog.getWidth()) ? myDialog.getHeight() : myDialog.getWidth();
            // A vertical flip is armed within one button width of the left edge or two of the
            // right. With the 31x27 button size on a 1920 wide screen, that is newx < 31 or newx >
            // 1858. The top and bottom edges work the same way with the 27 pixel height.
            boolean makeitvert = false;
            boolean makeithoriz = false;
            // dragstartX/Y are the press point inside the grab panel, so subtracting them keeps
            // that same point of the toolbar under the cursor while it moves.
            int newx = sp.x - dragstartX;
            int newy = sp.y - dragstartY;

            //Detect if it is time to flip to vertical and clamp to screen edges.
            if ((newx < buttonSize.width) || (newx > (screenSize.width - (buttonSize.width * 2)))) {

                makeitvert = true;
                if (newx < 0) {
                    newx = 0;
                }
                if (newx > screenSize.width - smallest) {
                    newx = screenSize.width - smallest;
                }
            }
            //Detect if it is time to flip to horizontal and clamp to screen edges.
            if ((newy < buttonSize.height) || (newy > (screenSize.height - (buttonSize.height * 2)))) {

                makeithoriz = true;
                if (newy < 0) {
                    newy = 0;
                }
                if (newy > screenSize.height - smallest) {
                    newy = screenSize.height - smallest;
                }
            }
            // The flip happens only when exactly one edge region is hit. In a corner both flags
            // are set, so the orientation stays as it is and only the clamped position applies.
            if (makeithoriz ^ makeitvert) {
                if (makeithoriz) //Move to top or bottom edge of screen.
                {
                    turnHorizontal();
                    // Snap to whichever edge is nearer, using the sizes measured before the flip.
                    // A 300x31 horizontal bar gives largest 300 and smallest 31, so once it is
                    // vertical it lands at x 0 or at screen width minus 31.
                    if (newy < largest) {
                        newy = 0;
                    } else {
                        newy = screenSize.height - smallest;
                    }
                } else if (makeitvert) //Move to left or right edge of screen.
                {
                    // turnVertical and turnHorizontal clear dragging, so later drag events are
                    // ignored after a flip until the grab panel is pressed again.
                    turnVertical();  //Switch the orientation of the toolbars.

                    if (newx < largest) {
                        newx = 0;
                    } else {
                        newx = screenSize.width - smallest;
                    }
                }
            }
            // The move still applies when no flip happens. Away from the edges no clamping is
            // done.
            myDialog.setLocation(newx, newy);
        }
    }

    /**
     * Work out how much to shift the toolbar by when moving the drag handle.
     *
     * @param me mouse event record from the press.
     */
    private void toolbarMousePressed(java.awt.event.MouseEvent me)
    {
        dragstartX = me.getX();
        dragstartY = me.getY();
        dragging = true;
    }

    /**
     * Flag dragging and disconnect the the drag operation.
     *
     * @param me mouse event record from the button release.
     */
    private void toolBarMouseReleased(java.awt.event.MouseEvent me)
    {
        dragging = false;
    }

    /**
     * From the vertical mode set the inner toolbars to stacked horizontal.
     */
    private void turnHorizontal()
    {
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

    /**
     * From the horizontal mode set the inner toolbars to stacked vertically.
     */
    private void turnVertical()
    {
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
     * This relies on appMenu having been created in initComponents.
     */
    @Override
    public void update()
    {
        appMenu.updateElements();
    }
}
