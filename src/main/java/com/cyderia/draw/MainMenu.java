/*
 * Builds a drawing program's Swing menu bar: File, Edit, Insert, View, Tools and Help, each filled
 * by a protected build method that takes its labels from ResourceManager. Most items are wired to
 * MainForm methods by name through ReflectiveAction; the rest use inline listeners that write to
 * DrawDomain, the font manager or the ToolsHandler. The constructor sets keyMask before
 * initComponents runs, because every accelerator uses it. It attaches its Help and toolbar-menu
 * listeners only afterwards, since both menus are created inside initComponents. Tool radio items
 * go through ToolHandler, which both selects tools and follows "penChanged" events to stay in
 * step. The public enable, disable, set and view methods let the form keep item state in line with
 * the application.
 */
package com.cyderia.draw;

import com.cyderia.draw.toolbars.DrawToolbar;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Every menu and item is a protected field so that the build methods, the anonymous listeners and
 * the public toggles can reach them. resMan and keyMask must be set before any build method runs,
 * or the label lookups and accelerators will fail.
 */
public abstract class MainMenu extends JMenuBar {

  /**
   * The ToolsHandler select method of each tool whose method does more than setCurrentTool (shape
   * flags, line style, dialogs), as the tool's toolbar button calls it.
   */
  protected static final String[][] SELECT_METHODS = {
      {"WIRE_CIRCLE", "selectCircle"}, {"WIRE_PCIRCLE", "selectPerfectCircle"},
      {"WIRE_SEMICIRCLE", "selectSemiCircle"}, {"WIRE_RECTANGLE", "selectRectangle"},
      {"WIRE_SQUARE", "selectSquare"}, {"WIRE_TRIANGLE", "selectTriangle"},
      {"WIRE_RIGHT_TRIANGLE", "selectRightTriangle"}, {"WIRE_PENTAGON", "selectPentagon"},
      {"WIRE_POLYGON", "selectPolygon"}, {Tool.WIRE_STAR, "selectStar"},
      {"FILL_CIRCLE", "selectFilledCircle"}, {"FILL_PCIRCLE", "selectFilledPerfectCircle"},
      {"FILL_SEMICIRCLE", "selectFilledSemiCircle"}, {"FILL_RECTANGLE", "selectFilledRectangle"},
      {"FILL_SQUARE", "selectFilledSquare"}, {"FILL_TRIANGLE", "selectFilledTriangle"},
      {"FILL_RIGHT_TRIANGLE", "selectFilledRightTriangle"}, {"FILL_PENTAGON", "selectFilledPentagon"},
      {Tool.FILL_STAR, "selectFilledStar"}, {"FILL_COLOUR", "selectFillColour"},
      {"POLY_ARROW1", "selectArrowPen"}, {"POLY_ARROW2", "selectbiArrowPen"},
      {"POLY_ARROW3", "selectArrowPen3"}, {"POLY_ARROW4", "selectArrowPen4"},
      {"POLY_ARROW5", "selectArrowPen5"}, {"POLY_ARROW6", "selectArrowPen6"},
      {"POLY_ARROW7", "selectArrowPen7"}, {"PEN_STYLE5", "selectCreativePen5"},
      {"PEN_STYLE11", "selectCreativePen11"}, {"PEN_STYLE12", "selectCreativePen12"}};

  /**
   * One instance backs each tool radio item. It pushes the item's group and tool into the
   * ToolsHandler when the item is clicked, and listens to that handler so the item becomes
   * selected when the same tool is chosen elsewhere.
   */
  public class ToolHandler implements ActionListener, PropertyChangeListener {

      /**
       * Tool name compared against the current tool's name, and passed on when the item is chosen.
       */
      String command;
      /**
       * Group name; doUpdate requires it to equal the current group, so that a tool name shared by
       * two groups selects only one item.
       */
      String group;
      JMenuItem item;
      
      /**
       * Registers as a property listener before assigning the fields; doUpdate runs only after all
       * three are set.
       */
      public ToolHandler(JMenuItem item, String group, String command) {
          DrawDomain.getInstance().getToolshandler().addPropertyChangeListener(this);
          this.command = command;
          this.group = group;
          this.item = item;
          // Syncs immediately so the item starts selected if its tool is already current when the
          // menu is built.
          doUpdate();
      }
      
    @Override
    public void actionPerformed(ActionEvent e) {
      // Paste is treated as an action, not a mode: it calls the form's paste and never makes
      // CLIPBOARD_PASTE the current tool. doUpdate also refuses to select a paste item.
      // broadcastTool is called on the ToolsHandler afterwards.
      if (command.equals("CLIPBOARD_PASTE")) {
        myForm.paste();
        DrawDomain.getInstance().getToolshandler().broadcastTool();
      }
      else if (command.equals("CLIPART"))
            DrawDomain.getInstance().getToolshandler().selectClipartTool();
        else if (command.equals("SPOT_LIGHT")) {
            // Unlike the clipart branch, spotlight sets the group before selecting the tool.
            DrawDomain.getInstance().getToolshandler().setCurrentGroup(group);
            DrawDomain.getInstance().getToolshandler().selectSpotlightTool();
        }
        else {
            // Group first, then tool, so both are current by the time the tool change is handled.
            // A tool with its own select method goes through it, as its toolbar button does.
            DrawDomain.getInstance().getToolshandler().setCurrentGroup(group);
            // Example: "WIRE_SQUARE" matches the pair naming "selectSquare", so that ToolsHandler
            // method is invoked by name, the same way the toolbar button selects the tool.
            // "TEXT_VIRTKEY" has no pair, so it goes to setCurrentTool and then opens the virtual
            // keyboard below.
            String method = null;
            for (String[] select : SELECT_METHODS)
                if (select[0].equals(command))
                    method = select[1];
            // The method name is a string, so renaming a ToolsHandler select method is not caught
            // by the compiler; this table must be edited to match.
            if (method != null)
                new ReflectiveAction(DrawDomain.getInstance().getToolshandler(), method).perform();
            else
                DrawDomain.getInstance().getToolshandler().setCurrentTool(command);
            // The keyboard opens after the tool is set, so the text tool is current when it
            // appears.
            if (command.equals("TEXT_VIRTKEY"))
                resMan.runVirtualKeyboard();
      }
    }

    /**
     * Selects the item only when three things hold: the current tool's name equals this command,
     * that tool is neither paste nor the virtual keyboard, and the current group equals this
     * group. It never deselects anything. Clearing the previous item is left to the ButtonGroup
     * shared by all tool items in buildToolOptionsMenu.
     */
    public void doUpdate() {
        // Paste and virtual keyboard are excluded so their items never appear as a lasting
        // selected mode.
        if (DrawDomain.getInstance().getToolshandler().getCurrentTool().getName().equals(command) && !DrawDomain.getInstance().getToolshandler().getCurrentTool().getName().equals("CLIPBOARD_PASTE") && 
            !DrawDomain.getInstance().getToolshandler().getCurrentTool().getName().equals("TEXT_VIRTKEY")) {
            if (DrawDomain.getInstance().getToolshandler().getCurrentGroup().equals(group))
                item.setSelected(true);
        }
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "penChanged" triggers a resync; every other property name is ignored.
        if (evt.getPropertyName().equals("penChanged"))
            doUpdate();
    }
  }

    /**
     * Captured once at construction; the listeners mostly call DrawDomain.getInstance() again
     * instead of using it.
     */
    protected DrawDomain domain = DrawDomain.getInstance();
    protected JRadioButtonMenuItem dualToolbarMenuItem;
    protected JMenu editMenu;

    protected JMenuItem exitMenuItem;
    protected JMenuItem exportPageMenuItem;
    protected JMenuItem exportWorkBookMenuItem;
    protected JMenu fileExportMenu;
    protected JMenu fileMenu;
  protected JRadioButtonMenuItem fullScreenMinimiseMenuItem;
  protected JMenuItem fullViewMenuItem;
  protected JRadioButtonMenuItem gridViewMenuItem;
    /**
     * Indexed in the order returned by getGroups(); buildToolOptionsMenu, disableCopy and
     * enableCopy expect one entry per group.
     */
    protected JMenu groupsMenuItems[];
    protected JMenu helpMenu;
    protected JMenuItem helpMenuItem;
    protected JMenuItem imageimportMenuItem;
    protected JMenuItem importBackColorMenuItem;
    protected JMenu importMenu;
    protected JMenuItem importMenuItem;
    protected JMenu insertMenu;
 
    protected MainForm myForm;
    
    
    /**
     * Equals the seven fixed entries that buildColours builds before the optional "3D" entry.
     */
    protected int numColours = 7;
  protected JMenuItem printMenuItem;
  protected JMenuItem printPVMenuItem;
  /**
   * The platform's menu shortcut modifier (Ctrl on most systems, Command on macOS). It is set
   * before initComponents so every accelerator in the build methods uses it.
   */
  protected int keyMask;

    protected JMenuItem newMenuItem;
    protected JMenuItem openMenuItem;
    protected JMenu recentMenu;
    protected JMenuItem saveMenuItem;
    protected JMenuItem saveAsMenuItem;
    protected JMenuItem copyMenuItem;
    protected JMenuItem copyPPMenuItem;
    protected JMenuItem objectCopyMenuItem;
    
    protected JMenuItem cutEditMenuItem;
    protected JMenuItem objectCutEditMenuItem;
    protected JMenuItem copyEditMenuItem;
    protected JMenuItem pasteMenuItem;
    protected JMenuItem clearEditMenuItem;
    protected JMenuItem undoEditMenuItem;
    protected JMenuItem redoEditMenuItem;
    
    
    protected JMenuItem selectAllMenuItem;
    
    protected JMenuItem clearPageEditMenuItem;
    protected JMenuItem deleteEditMenuItem;
    protected JMenuItem insertEditMenuItem;
    protected JMenuItem pageSetupMenuItem;
  protected JMenu backgroundMenu;
  protected JRadioButtonMenuItem annotationMinimiseMenuItem;
  protected JMenuItem annToolMenuItem;
  protected JMenuItem aquireMenuItem;
  protected JMenuItem selectMenuItem;
  protected JRadioButtonMenuItem scaleToolMenuItem;
  protected JMenuItem opToolMenuItem;
    protected JMenuItem graphMenuItem;
    protected JMenuItem insertTutorialMenuItem;
    protected JMenu pictureMenu;
    protected JMenuItem pictureFromFileMenuItem;
  protected JMenu fullScreenViewMenu;
  protected JMenuItem aboutMenuItem;
  protected JMenuItem mailToMenuItem;
  protected JMenuItem minimizeMenuItem;
  protected JMenuItem movieMenuItem, iwbMenuItem, pptMenuItem;
    protected JMenuItem importBackFromClipartMenuItem;
  

    protected JRadioButtonMenuItem italicMenuItem, boldMenuItem, underlineMenuItem;
    protected JRadioButtonMenuItem toolbarViewMenuItem;
    protected JRadioButtonMenuItem shapesbarViewMenuItem;
    protected JRadioButtonMenuItem wordbarViewMenuItem;
    protected JRadioButtonMenuItem pagesortViewMenuItem;
    protected JRadioButtonMenuItem slideshowViewMenuItem;
    protected JRadioButtonMenuItem welcomeWindowMenuItem;
    protected JRadioButtonMenuItem recordOptionsMenuItem;
    protected JRadioButtonMenuItem customToolbarMenuItem;

    protected JMenu fontMenu;
    protected JMenu fontSizeMenu;
  protected JMenu fontStyleMenu;
  protected JMenu fontTypeMenu;
  protected JList colourList;

  protected JMenu penWidthMenu;
  protected JMenu popupMenu;
  protected JMenuItem printAllMenuItem;

  /**
   * Replaced with a new array on each updateRecentFiles call that finds at least one file.
   */
  protected JMenuItem[] recentFileMenuItems;
  protected ResourceManager resMan;
  protected JMenu toolsMenu;
  /**
   * Indexed as [group][tool] in the same order as the ToolsHandler groups and their tools.
   */
  protected JRadioButtonMenuItem[][] toolsMenuItems;
  protected JMenuItem twainMenu;
  protected JMenu undoMenu;
  protected JMenuItem[] undoMenuItems;
  protected JMenu viewMenu;
  protected JMenu viewToolbarMenu;
  protected JMenu windowMenu;
  protected JMenu colourMenu;
    protected JRadioButtonMenuItem tutorialMenuItem;
    protected Color customColour;
    protected JMenuItem registerMenuItem;
    protected JMenuItem updateDrawItem;
    protected JMenuItem updateDrawTutorialItem;
    
  /**
   * Order matters here: keyMask is read first because the build methods use it for accelerators.
   * The two menu listeners are attached after initComponents because helpMenu and viewToolbarMenu
   * only exist once it has run.
   */
  public MainMenu(MainForm mf) {
    myForm = mf;
    
    keyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    
    
    initComponents();
    
    helpMenu.addMenuListener(new MenuListener() {

      @Override
      public void menuSelected(MenuEvent e) {
      // Rechecked every time Help opens. buildHelpMenu leaves the register item out when
      // registered() returns 2; this hides it if that value is reached later in the session.
      if (resMan.getRegistrationManager().registered() == 2) 
          registerMenuItem.setVisible(false);
      }

        @Override
        public void menuDeselected(MenuEvent e) {}

        @Override
        public void menuCanceled(MenuEvent e) {}
      
    });
    
    viewToolbarMenu.addMenuListener(new MenuListener() {

      @Override
      public void menuSelected(MenuEvent e) {
      // Recomputed on every open. The dual toolbar item is shown only when an MT controller
      // exists, or when a controller exists and needs3D() is true; otherwise it is hidden.
      if (!(DrawDomain.getInstance().getMTController() != null || (DrawDomain.getInstance().getController() != null && DrawDomain.getInstance().getController().needs3D())))
          dualToolbarMenuItem.setVisible(false);
      else
          dualToolbarMenuItem.setVisible(true);
      }

        @Override
        public void menuDeselected(MenuEvent e) {}

        @Override
        public void menuCanceled(MenuEvent e) {}
    });
    
  }
 
  
  /**
   * Add the colour-picker part of the drop down menu
   */
  protected void buildColours() {
    // The menu itself is built once, but its contents are rebuilt from scratch each time it opens,
    // so the list always reflects the current pen colour.
    colourMenu = new JMenu();
    colourMenu.setText(resMan.getString("colour"));
    colourMenu.setToolTipText(resMan.getString("colourtt"));
    colourMenu.addMenuListener(new MenuListener() {
      
      @Override
      public void menuCanceled(MenuEvent me) {
        
      }

      @Override
      public void menuDeselected(MenuEvent me) {
      }

      @Override
      public void menuSelected(MenuEvent me) {
                // Clearing first stops panels and mouse listeners from piling up across openings.
                colourMenu.removeAll();
       
      DrawDomain domain = DrawDomain.getInstance();
      // Copied through getRGB, which drops alpha, so the comparisons below match on opaque colour
      // only. A half-transparent red pen compares equal to the red entry.
      Color current_col = new Color(domain.getToolshandler().getPenColour().getRGB());
      // Each entry is an Object[] of {Color, name}. ColourRenderer draws it, and the click handler
      // reads index 0 as the colour and index 1 as the name. The "custom" entry always carries the
      // current pen colour.
      Object[] colours = new Object[]{new Object[]{Color.black, "black"}, new Object[]{Color.red, "red"}, new Object[]{DrawToolbar.BROWN_COLOUR, "brown"}, new Object[]{Color.green, "green"}, new Object[]{DrawToolbar.PINK_COLOUR, "pink"}, new Object[]{Color.blue, "blue"}, new Object[]{current_col, "custom"}};

        // a mutable model, so that an extra entry can be appended below
        DefaultListModel colourModel = new DefaultListModel();
        for (Object colour : colours)
          colourModel.addElement(colour);
        // A fresh list is built on each opening, so selection does not carry over from the
        // previous one.
        colourList = new JList(colourModel);
        // An extra "3D" entry, also holding the current pen colour, is appended only when the
        // controller is Cyderia3.
        if (domain.getController() != null  && domain.getController().isCyderia3())
          ((DefaultListModel)colourList.getModel()).addElement(new Object[]{current_col, "3D"});
        // Single selection, so one click replaces the previous choice.
        colourList.setCellRenderer(new ColourRenderer(true));
        colourList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        if (colourList.getSelectedIndex() == colourList.getComponentCount() - 1) {
          // Walks every entry, and the last match wins. The custom entry always equals the pen
          // colour and sits after every fixed entry, so it ends up selected. When the "3D" entry
          // is present, that entry is selected instead. Example: a black pen matches index 0, then
          // index 6 overrides it.
          for (int i = 0; i < colourList.getModel().getSize(); i++) {
            Object[] colour = (Object[])(colourList.getModel().getElementAt(i));
            Color col = new Color(((Color)colour[0]).getRGB());
              if (current_col.equals(col))
                colourList.setSelectedIndex(i);
          }
        }
        colourList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns the nearest cell, so a click below the last row picks
                // the last entry.
                int index = colourList.locationToIndex(e.getPoint());
                Object[] array = (Object[])(colourList.getModel().getElementAt(index));
                if (((String)array[1]).equals("3D"))
                  DrawDomain.getInstance().getToolshandler().setPenColour((Color)array[0]); 
                else
                  DrawDomain.getInstance().getToolshandler().setPenColour((Color)array[0]);
                // One click sets the colour and leaves the menu open; a second click of a double
                // click also closes the whole menu path.
                if(e.getClickCount() == 2)
                    MenuSelectionManager.defaultManager().clearSelectedPath();

            }
        });        
        
        // Wrapping the list in a panel lets it sit in the menu as a single component.
        JPanel panel = new JPanel();
        
        panel.add(colourList);     
        colourMenu.add(panel);
        // Focus goes to the list so the arrow keys move between colours.
        colourList.requestFocus();
      }
      
    });

  }
  

  

  /**
   * editMenu must already exist; initComponents creates it just before this call. popupMenu is
   * created here and filled or emptied later by enableEdit.
   */
  protected void buildEditMenu() {
    popupMenu = new JMenu();
    redoEditMenuItem = new JMenuItem();
    undoEditMenuItem = new JMenuItem();
    clearEditMenuItem = new JMenuItem();
    copyEditMenuItem = new JMenuItem();
    cutEditMenuItem = new JMenuItem();
    deleteEditMenuItem = new JMenuItem();
    copyMenuItem = new JMenuItem();
    copyPPMenuItem = new JMenuItem();
    pasteMenuItem = new JMenuItem();
    objectCopyMenuItem = new JMenuItem();
    objectCutEditMenuItem = new JMenuItem();
    selectAllMenuItem = new JMenuItem();
    clearPageEditMenuItem = new JMenuItem();
    
    editMenu.setText(resMan.getString("editmenu"));
    
    undoEditMenuItem.setToolTipText(resMan.getString("undott"));
    undoEditMenuItem.setText(resMan.getString("undoitem"));
    // Each ReflectiveAction binds a MainForm method by its name as a string, so a renamed form
    // method is not caught at compile time.
    undoEditMenuItem.addActionListener(new ReflectiveAction(myForm, "undoLastLine"));
    editMenu.add(undoEditMenuItem);

    redoEditMenuItem.setToolTipText(resMan.getString("redott"));
    redoEditMenuItem.setText(resMan.getString("redoitem"));
    redoEditMenuItem.addActionListener(new ReflectiveAction(myForm, "redoLastLine"));
    editMenu.add(redoEditMenuItem);


    clearEditMenuItem.setToolTipText(resMan.getString("cleartt"));
    clearEditMenuItem.setText(resMan.getString("clearitem"));
    clearEditMenuItem.addActionListener(new ReflectiveAction(myForm, "clearBackground"));
    editMenu.add(clearEditMenuItem);
    
    editMenu.addSeparator();


    copyEditMenuItem.setToolTipText(resMan.getString("copypagett"));
    copyEditMenuItem.setText(resMan.getString("copypageitem"));
    copyEditMenuItem.addActionListener(new ReflectiveAction(myForm, "copyPage"));
    editMenu.add(copyEditMenuItem);


    deleteEditMenuItem.setToolTipText(resMan.getString("deletepagett"));
    deleteEditMenuItem.setText(resMan.getString("deletepageitem"));
    deleteEditMenuItem.addActionListener(new ReflectiveAction(myForm, "doDeletePage"));
    editMenu.add(deleteEditMenuItem);
    
    clearPageEditMenuItem.setToolTipText(resMan.getString("clearpagett"));
    clearPageEditMenuItem.setText(resMan.getString("clearpageitem"));
    clearPageEditMenuItem.addActionListener(new ReflectiveAction(myForm, "doClearPage"));
    editMenu.add(clearPageEditMenuItem);
    
    editMenu.addSeparator();


    copyMenuItem.setSelected(false);
    copyMenuItem.setToolTipText(resMan.getString("CLIPBOARD_MULTI"));
    copyMenuItem.setText(resMan.getString("CLIPBOARD_MULTI"));
    // Copy, cut, paste and select all use the platform modifier with C, X, V and A.
    copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, keyMask));
    copyMenuItem.addActionListener(new ReflectiveAction(myForm, "copy"));
    editMenu.add(copyMenuItem);
    
    cutEditMenuItem.setToolTipText(resMan.getString("CLIPCUT_MULTI"));
    cutEditMenuItem.setText(resMan.getString("CLIPCUT_MULTI"));
    cutEditMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, keyMask));
    cutEditMenuItem.addActionListener(new ReflectiveAction(myForm, "cut"));
    editMenu.add(cutEditMenuItem);
    

    // Object copy and object cut have no accelerator, so the shortcuts reach only the copy, cut
    // and paste items above.
    objectCopyMenuItem.setSelected(false);
    objectCopyMenuItem.setToolTipText(resMan.getString("CLIPBOARD_TOOL"));
    objectCopyMenuItem.setText(resMan.getString("CLIPBOARD_TOOL"));
    objectCopyMenuItem.addActionListener(new ReflectiveAction(myForm, "objectCopy"));
    editMenu.add(objectCopyMenuItem);
    
    objectCutEditMenuItem.setToolTipText(resMan.getString("CLIPCUT_TOOL"));
    objectCutEditMenuItem.setText(resMan.getString("CLIPCUT_TOOL"));
    objectCutEditMenuItem.addActionListener(new ReflectiveAction(myForm, "objectCut"));
    editMenu.add(objectCutEditMenuItem);
    
    

    
    pasteMenuItem.setSelected(false);
    pasteMenuItem.setToolTipText(resMan.getString("CLIPBOARD_PASTE"));
    pasteMenuItem.setText(resMan.getString("CLIPBOARD_PASTE"));
    pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, keyMask));
    pasteMenuItem.addActionListener(new ReflectiveAction(myForm, "paste"));
    editMenu.add(pasteMenuItem);

    selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, keyMask));
    selectAllMenuItem.setToolTipText(resMan.getString("selectall"));
    selectAllMenuItem.setText(resMan.getString("selectall"));
    selectAllMenuItem.addActionListener(new ReflectiveAction(myForm, "selectAll"));
    editMenu.add(selectAllMenuItem);
    
  }
    
  /**
   * fileMenu must already exist. Items appear in the order of the add calls, not the order they
   * are created here.
   */
  protected void buildFileMenu() {
    newMenuItem = new JMenuItem();
    openMenuItem = new JMenuItem();
    saveMenuItem = new JMenuItem();
    saveAsMenuItem = new JMenuItem();
    importMenu = new JMenu();
    importMenuItem = new JMenuItem();
    mailToMenuItem = new JMenuItem();
    printMenuItem = new JMenuItem();
    pageSetupMenuItem = new JMenuItem();
    printPVMenuItem = new JMenuItem();
    printAllMenuItem = new JMenuItem();
    exitMenuItem = new JMenuItem();
    fileExportMenu = new JMenu();
    exportPageMenuItem = new JMenuItem();
    exportWorkBookMenuItem = new JMenuItem();
    iwbMenuItem = new JMenuItem();
    pptMenuItem = new JMenuItem();
    
    fileMenu.setText(resMan.getString("filemenu"));
    
    newMenuItem.setToolTipText(resMan.getString("newtt"));
    newMenuItem.setText(resMan.getString("newitem"));
    newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, keyMask));
    newMenuItem.addActionListener(new ReflectiveAction(myForm, "doNew"));
    fileMenu.add(newMenuItem);

    openMenuItem.setToolTipText(resMan.getString("opentt"));
    openMenuItem.setText(resMan.getString("openitem"));
    openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, keyMask));
    openMenuItem.addActionListener(new ReflectiveAction(myForm, "doOpen"));
    fileMenu.add(openMenuItem);

    // Created before updateRecentFiles, which clears and fills it. It is added to fileMenu only
    // further down, between print preview and exit.
    recentMenu = new JMenu();
    recentMenu.setToolTipText(resMan.getString("recentfilestt"));
    recentMenu.setText(resMan.getString("openrecent"));
    updateRecentFiles();

    saveMenuItem.setToolTipText(resMan.getString("savett"));
    saveMenuItem.setText(resMan.getString("saveitem"));
    saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, keyMask));
    saveMenuItem.addActionListener(new ReflectiveAction(myForm, "doSave"));
    fileMenu.add(saveMenuItem);

    saveAsMenuItem.setToolTipText(resMan.getString("saveastt"));
    saveAsMenuItem.setText(resMan.getString("saveasitem"));
    saveAsMenuItem.addActionListener(new ReflectiveAction(myForm, "doSaveAs"));
    fileMenu.add(saveAsMenuItem);

    importMenu.setToolTipText(resMan.getString("importitem"));
    importMenu.setText(resMan.getString("importitem"));
    fileMenu.add(importMenu);

    // The IWB and PPT import items go into the Import submenu, not the top level of File.
    iwbMenuItem.setToolTipText(resMan.getString("iwbtt"));
    iwbMenuItem.setText(resMan.getString("iwbitem"));
    iwbMenuItem.addActionListener(new ReflectiveAction(myForm, "doIWBImport"));
    importMenu.add(iwbMenuItem);

    pptMenuItem.setToolTipText(resMan.getString("ppttt"));
    pptMenuItem.setText(resMan.getString("pptitem"));
    pptMenuItem.addActionListener(new ReflectiveAction(myForm, "doPPTImport"));
    importMenu.add(pptMenuItem);

    fileExportMenu.setText(resMan.getString("fileexportmenu"));
    exportPageMenuItem.setToolTipText(resMan.getString("exportpagetooltip"));
    exportPageMenuItem.setText(resMan.getString("exportpageitem"));
    exportPageMenuItem.addActionListener(new ReflectiveAction(myForm, "doPageExport"));
    fileExportMenu.add(exportPageMenuItem);
    exportWorkBookMenuItem.setToolTipText(resMan.getString("exportworkbooktooltip"));
    exportWorkBookMenuItem.setText(resMan.getString("exportworkbookitem"));
    exportWorkBookMenuItem.addActionListener(new ReflectiveAction(myForm, "doWorkBookExport"));
    fileExportMenu.add(exportWorkBookMenuItem);
    fileMenu.add(fileExportMenu);
    
    fileMenu.addSeparator();
    
        
    mailToMenuItem.setToolTipText(resMan.getString("mailtott"));
    mailToMenuItem.setText(resMan.getString("mailtoitem"));
    mailToMenuItem.addActionListener(new ReflectiveAction(myForm, "mailWorkbook"));
    fileMenu.add(mailToMenuItem);
    
    fileMenu.addSeparator();

    pageSetupMenuItem.setToolTipText(resMan.getString("pagesetuptt"));
    pageSetupMenuItem.setText(resMan.getString("pagesetupitem"));
    pageSetupMenuItem.addActionListener(new ReflectiveAction(myForm, "doPageSetup"));
    fileMenu.add(pageSetupMenuItem);

    printMenuItem.setToolTipText(resMan.getString("printtt"));
    printMenuItem.setText(resMan.getString("printitem"));
    printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, keyMask));
    printMenuItem.addActionListener(new ReflectiveAction(myForm, "doPrint"));
    fileMenu.add(printMenuItem);
    
    printPVMenuItem.setToolTipText(resMan.getString("printpvtt"));
    printPVMenuItem.setText(resMan.getString("printpvitem"));
    printPVMenuItem.addActionListener(new ReflectiveAction(myForm, "doPrintPreview"));
    fileMenu.add(printPVMenuItem);

    fileMenu.addSeparator();

    fileMenu.add(recentMenu);
    
    fileMenu.addSeparator();

    exitMenuItem.setToolTipText(resMan.getString("exittt"));
    exitMenuItem.setText(resMan.getString("exititem"));
    // Exit uses the platform modifier with Q.
    exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, keyMask));
    exitMenuItem.addActionListener(new ReflectiveAction(myForm, "exit"));
    fileMenu.add(exitMenuItem);
    
  }

  /**
   * fontStyleMenu must exist before this runs; buildTextOptionMenus creates it just before the
   * call. The three items are not in a ButtonGroup, so bold, italic and underline can be combined.
   */
  protected void buildFontStyleMenu() {
      italicMenuItem = new JRadioButtonMenuItem();
      boldMenuItem = new JRadioButtonMenuItem();
      underlineMenuItem = new JRadioButtonMenuItem();
      
      fontStyleMenu.setText(resMan.getString("fontstyle"));
      fontStyleMenu.setToolTipText(resMan.getString("fontstylett"));
      
    italicMenuItem.setText(resMan.getString("italictt"));
    italicMenuItem.setToolTipText(resMan.getString("italictt"));
    // Initial state is read from the font manager, so the menu starts in line with the current
    // text style.
    italicMenuItem.setSelected(resMan.getFontManager().getItalic());
    italicMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        resMan.getFontManager().italic(italicMenuItem.isSelected());
        // Each toggle writes to the font manager first and then refreshes the toolbars, so both
        // show the same style.
        ToolbarHandler.updateFontInfo();
      }
    });
    fontStyleMenu.add(italicMenuItem);

    boldMenuItem.setText(resMan.getString("boldtt"));
    boldMenuItem.setToolTipText(resMan.getString("boldtt"));
    boldMenuItem.setSelected(resMan.getFontManager().getBold());
    boldMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        resMan.getFontManager().bold(boldMenuItem.isSelected());
        ToolbarHandler.updateFontInfo();
      }
    });
    fontStyleMenu.add(boldMenuItem);

    underlineMenuItem.setText(resMan.getString("underlinett"));
    underlineMenuItem.setToolTipText(resMan.getString("underlinett"));
    underlineMenuItem.setSelected(resMan.getFontManager().getUnderline());
    underlineMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        resMan.getFontManager().underline(underlineMenuItem.isSelected());
        ToolbarHandler.updateFontInfo();
      }
    });
    fontStyleMenu.add(underlineMenuItem);
    // Re-reads all three flags from the font manager on focus, in case the style was changed from
    // a toolbar.
    fontStyleMenu.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent fe) {
        underlineMenuItem.setSelected(resMan.getFontManager().getUnderline());
        boldMenuItem.setSelected(resMan.getFontManager().getBold());
        italicMenuItem.setSelected(resMan.getFontManager().getItalic());
      }
    });
  }
  
  /**
   * helpMenu must already exist. The register item is created here either way, so the Help menu
   * listener can hide it even when it was added.
   */
  protected void buildHelpMenu() {
    helpMenuItem = new JMenuItem();
    aboutMenuItem = new JMenuItem();

    helpMenu.setText(resMan.getString("helpmenu"));
    helpMenuItem.setText(resMan.getString("helpitem"));
    helpMenuItem.setToolTipText(resMan.getString("helptt"));
    helpMenuItem.addActionListener(new ReflectiveAction(myForm, "doHelp"));
    helpMenu.add(helpMenuItem);
    
    // A zero-size item that cannot be seen but still carries a second Help accelerator: Shift with
    // the platform modifier and the slash key.
    JMenuItem fudge = new JMenuItem();
    fudge.setPreferredSize(new Dimension());
    fudge.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, java.awt.event.InputEvent.SHIFT_MASK | keyMask));
    fudge.addActionListener(new ReflectiveAction(myForm, "doHelp"));
    helpMenu.add(fudge);

    aboutMenuItem.setText(resMan.getString("aboutitem"));
    aboutMenuItem.setToolTipText(resMan.getString("abouttt"));
    aboutMenuItem.addActionListener(new ReflectiveAction(myForm, "doAbout"));
    helpMenu.add(aboutMenuItem);
    
    registerMenuItem = new JMenuItem();
    registerMenuItem.setText(resMan.getString("register"));
    registerMenuItem.addActionListener(new ReflectiveAction(myForm, "register"));
    // Added only when registered() is not 2; the Help menu listener in the constructor hides it if
    // that changes later.
    if (resMan.getRegistrationManager().registered() != 2)
      helpMenu.add(registerMenuItem);

    
  }
  
  /**
   * insertMenu must already exist. twainMenu is declared as a JMenuItem but holds a JMenu, so the
   * acquire and select items can hang below it.
   */
  protected void buildInsertMenu() {
   importMenuItem = new JMenuItem();
   importBackColorMenuItem = new JMenuItem();
   importBackFromClipartMenuItem = new JMenuItem();
   imageimportMenuItem = new JMenuItem();
   backgroundMenu = new JMenu();
   twainMenu = new JMenu();
   pictureMenu = new JMenu();
   aquireMenuItem = new JMenuItem();
   selectMenuItem = new JMenuItem();
   movieMenuItem = new JMenuItem();

   graphMenuItem = new JMenuItem();
   insertTutorialMenuItem = new JMenuItem();
   pictureFromFileMenuItem = new JMenuItem();
   insertEditMenuItem = new JMenuItem();

   insertMenu.setText(resMan.getString("insertmenu"));

   insertEditMenuItem.setToolTipText(resMan.getString("inserttt"));
        insertEditMenuItem.setText(resMan.getString("insertitem"));
        insertEditMenuItem.addActionListener(new ReflectiveAction(myForm, "insertPage"));
        insertMenu.add(insertEditMenuItem);

        insertMenu.addSeparator();

        pictureMenu.setToolTipText(resMan.getString("picturett"));
        pictureMenu.setText(resMan.getString("pictureitem"));
        insertMenu.add(pictureMenu);

        imageimportMenuItem.setToolTipText(resMan.getString("fromcliparttt"));
        imageimportMenuItem.setText(resMan.getString("fromclipartitem"));
        imageimportMenuItem.addActionListener(new ActionListener() {
      @Override
          public void actionPerformed(ActionEvent e) {
        // Opens the clipart viewer with no category set, unlike the background clipart item below.
        myForm.showClipartViewer(true);
          }
        });
        pictureMenu.add(imageimportMenuItem);

        pictureFromFileMenuItem.setToolTipText(resMan.getString("fromfilett"));
        pictureFromFileMenuItem.setText(resMan.getString("fromfileitem"));
        pictureFromFileMenuItem.addActionListener(new ReflectiveAction(myForm, "doImageImport"));
        pictureMenu.add(pictureFromFileMenuItem);

        backgroundMenu.setToolTipText(resMan.getString("backimport"));
        backgroundMenu.setText(resMan.getString("backimport"));
        insertMenu.add(backgroundMenu);

        importMenuItem.setToolTipText(resMan.getString("importtt"));
        importMenuItem.setText(resMan.getString("fromfileitem"));
        importMenuItem.addActionListener(new ReflectiveAction(myForm, "doImport"));
        backgroundMenu.add(importMenuItem);
  
    importBackFromClipartMenuItem.setText(resMan.getString("fromclipartitem"));
      importBackFromClipartMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Sets the category to "Background" before showing the viewer, so it opens on that
          // category.
          DockingClipart dockclip = DrawDomain.getInstance().getPageSorter().getDockingClipart();
          dockclip.setCurrentCategory("Background");
          myForm.showClipartViewer(true);
        }
      });
    backgroundMenu.add(importBackFromClipartMenuItem);
    backgroundMenu.addSeparator();

    importBackColorMenuItem.setToolTipText(resMan.getString("backcolorimporttt"));
    importBackColorMenuItem.setText(resMan.getString("backcolorimport"));
    importBackColorMenuItem.addActionListener(new ReflectiveAction(myForm, "doBackgroundColorImport"));
    backgroundMenu.add(importBackColorMenuItem);

    // The movie item is created on every platform but added to Insert only when not running on
    // Linux.
    if (!ResourceManager.getInstance().isLinux()) {
      
      movieMenuItem.setToolTipText(resMan.getString("moviett"));
      movieMenuItem.setText(resMan.getString("movieimport"));
      movieMenuItem.addActionListener(new ReflectiveAction(myForm, "doMovieImport"));
      insertMenu.add(movieMenuItem);
    }
    
    twainMenu.setToolTipText(resMan.getString("twaintt"));
    twainMenu.setText(resMan.getString("twain"));
    insertMenu.add(twainMenu);

    aquireMenuItem.setToolTipText(resMan.getString("aquirett"));
    aquireMenuItem.setText(resMan.getString("aquireitem"));
    aquireMenuItem.addActionListener(new ReflectiveAction(myForm, "doTwainAquire"));
    twainMenu.add(aquireMenuItem);

    selectMenuItem.setToolTipText(resMan.getString("deviceitem"));
    selectMenuItem.setText(resMan.getString("devicett"));
    selectMenuItem.addActionListener(new ReflectiveAction(myForm, "doDeviceSelect"));
    twainMenu.add(selectMenuItem);

    graphMenuItem.setToolTipText(resMan.getString("GRAPH_TOOL"));
    graphMenuItem.setText(resMan.getString("GRAPH_TOOL"));
    graphMenuItem.addActionListener(new ReflectiveAction(myForm, "doGraph"));
    insertMenu.add(graphMenuItem);
  }
  
  /**
   * fullScreenViewMenu is not created here and must exist before the call. Each toggle reads its
   * first state from DrawDomain and writes the new state straight back to it.
   */
  protected void buildMinimiseMenu() {
    fullScreenMinimiseMenuItem = new JRadioButtonMenuItem();
    annotationMinimiseMenuItem = new JRadioButtonMenuItem();
    
    fullScreenViewMenu.setText(resMan.getString("toolbaroptions"));
    fullScreenViewMenu.setToolTipText(resMan.getString("toolbaroptionstt"));
    
    fullScreenMinimiseMenuItem.setText(resMan.getString("fullscreenmin"));
    fullScreenMinimiseMenuItem.setToolTipText(resMan.getString("fullscreenmintt"));
    
    fullScreenMinimiseMenuItem.setSelected(DrawDomain.getInstance().getShrinkFullScreenToolbar());
    fullScreenMinimiseMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DrawDomain.getInstance().setShrinkFullScreenToolbar(fullScreenMinimiseMenuItem.isSelected());
      }
    });
    fullScreenViewMenu.add(fullScreenMinimiseMenuItem);
    
    annotationMinimiseMenuItem.setText(resMan.getString("annotationmin"));
    annotationMinimiseMenuItem.setToolTipText(resMan.getString("annotationmintt"));
    
    annotationMinimiseMenuItem.setSelected(DrawDomain.getInstance().getShrinkAnnotationToolbar());
    annotationMinimiseMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        DrawDomain.getInstance().setShrinkAnnotationToolbar(annotationMinimiseMenuItem.isSelected());
      }
    });
    fullScreenViewMenu.add(annotationMinimiseMenuItem);
  }

  /**
   * Builds 12 width items in a shared ButtonGroup, so only one can be selected. No item is
   * selected here; selectPenWidthMenuItem does that. Example: the third item calls setPenWidth(2).
   */
  protected void buildPenWidthMenu() {
    penWidthMenu = new JMenu();
    penWidthMenu.setText(resMan.getString("penwidthmenu"));

    PenWidths penWidths = new PenWidths();
    
    final ButtonGroup radioGroup = new ButtonGroup();

    for (int i = 0; i < 12; i++) {
      // PenWidths supplies the label for each index, the same index that is passed to setPenWidth.
      JRadioButtonMenuItem jrb = new JRadioButtonMenuItem(penWidths.getStringDisplayWidth(i));
      radioGroup.add(jrb);
      final int index = i;
      jrb.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          myForm.setPenWidth(index);
        }
      });
      penWidthMenu.add(jrb);
    }
  }
  
  /**
   * Appends the font name, size and style submenus to the given menu; buildToolOptionsMenu passes
   * the text tool group's menu.
   */
  protected void buildTextOptionMenus(JMenu base) {

      // Font name menu
      fontMenu = new JMenu();
      fontMenu.setText(resMan.getString("fontitem"));
      fontMenu.setToolTipText(resMan.getString("fontitemtt"));
      base.add(fontMenu);
      
      ListModel model = 
              new AbstractListModel() {
            
            // Font family names are read once, when the model is created, so fonts installed while
            // the program runs do not appear.
            private final String[] names = getFontNames();

            @Override
            public Object getElementAt(int i) { return names[i]; }
            
            private String[] getFontNames() { 
              GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
              // Family names come localized to the default Locale, and the font manager receives
              // these same strings.
              String[] fontNames = ge.getAvailableFontFamilyNames(Locale.getDefault()); 
              return fontNames; 
            }
            
            @Override
            public int getSize() { return names.length; }
        };
        
        final JList fontList = new JList(model);
        FontMetrics metrics = fontList.getFontMetrics(fontList.getFont());
        fontList.setCellRenderer(new FontRenderer(metrics, 200));
        // The first font name sizes every row, so JList does not have to measure all entries. It
        // needs at least one installed font, or getElementAt(0) throws.
        fontList.setPrototypeCellValue(fontList.getModel().getElementAt(0));
        fontList.setVisibleRowCount(15);
        fontList.setFixedCellWidth(200);
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        final JScrollPane fontPane = new JScrollPane(fontList);
        fontPane.setDoubleBuffered(true);
        fontPane.getVerticalScrollBar().setUnitIncrement(30);
        // Blit scrolling and a 30-pixel unit increment keep wheel scrolling through a long font
        // list fast.
        fontPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
        fontMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuCanceled(MenuEvent e) {}

            @Override
            public void menuDeselected(MenuEvent e) {
                // A single click only selects; the font is applied when the menu closes. A double
                // click applies it at once and closes the menu.
                if (fontList.getSelectedValue() != null)
                    ResourceManager.getInstance().getFontManager().setCurrentFont((String)fontList.getSelectedValue());
            }

            @Override
            public void menuSelected(MenuEvent e) {
                // The pane is added again on each open. This does not duplicate it, because AWT
                // removes a component from its old parent before adding it.
                fontMenu.add(fontPane);
                // Selects the current font and scrolls to it. If that name is not in the list,
                // setSelectedValue clears the selection, so closing the menu applies nothing.
                fontList.setSelectedValue(resMan.getFontManager().getCurrentFontName(), true);
                int index = fontList.getSelectedIndex();
                fontList.ensureIndexIsVisible(index);
            }
        });
        fontList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    int index = fontList.locationToIndex(e.getPoint());
                    ResourceManager.getInstance().getFontManager().setCurrentFont((String)(fontList.getModel().getElementAt(index)));
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        });
        
        // Font size menu
        fontSizeMenu = new JMenu();
        fontSizeMenu.setText(resMan.getString("fontsize"));
        fontSizeMenu.setToolTipText(resMan.getString("fontsizett"));
        
        ListModel sizemodel = 
              new AbstractListModel() {
            
            private final String[] sizes = getFontSizes();

            @Override
            public Object getElementAt(int i) { return sizes[i]; }
            
            private String[] getFontSizes() { 
                // 50 sizes, from 8 up to 8 + 49*2 = 106 in steps of 2, stored as strings: 8, 10,
                // 12 and so on.
                String[] fontSizes = new String[50];
                for (int i = 0; i < 50; i++)
                    fontSizes[i] = new Integer(8+i*2).toString();
              return fontSizes; 
            }
            
            @Override
            public int getSize() { return sizes.length; }
        };
        base.add(fontSizeMenu);
        final JList fontSizeList = new JList(sizemodel);
        FontMetrics sizemetrics = fontSizeList.getFontMetrics(fontSizeList.getFont());
        fontSizeList.setCellRenderer(new FontRenderer(sizemetrics, 20));
        // The font list's first name is the row prototype; it sets the row height, while the width
        // is fixed at 25 two lines below.
        fontSizeList.setPrototypeCellValue(fontList.getModel().getElementAt(0));
        fontSizeList.setVisibleRowCount(10);
        fontSizeList.setFixedCellWidth(25);
        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        final JScrollPane fontSizePane = new JScrollPane(fontSizeList);
        fontSizeMenu.addMenuListener(new MenuListener() {

            @Override
            public void menuCanceled(MenuEvent e) {}

            @Override
            public void menuDeselected(MenuEvent e) {
                // Parses the selected string back to an int, so "14" becomes font size 14; nothing
                // is applied when no entry is selected.
                if (fontSizeList.getSelectedValue() != null)
                    ResourceManager.getInstance().getFontManager().setFontSize(Integer.parseInt((String)fontSizeList.getSelectedValue()));
                }

            @Override
            public void menuSelected(MenuEvent e) {

                // The current size is turned into a string to match the model. An odd size such as
                // 11 matches no entry, so the selection is cleared.
                fontSizeList.setSelectedValue(String.valueOf(resMan.getFontManager().getFontSize()), true);
                // Focus goes to the scroll pane so the keyboard can scroll the size list.
                fontSizePane.requestFocus();
                int index = fontSizeList.getSelectedIndex();
                fontSizeList.ensureIndexIsVisible(index);
            }
        });
        fontSizeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    int index = fontSizeList.locationToIndex(e.getPoint());
                    // A double click applies the size at once and closes the menu, as the font
                    // list does.
                    ResourceManager.getInstance().getFontManager().setFontSize(Integer.parseInt((String)fontSizeList.getModel().getElementAt(index)));
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        });
        // Unlike fontPane, this pane is added once at build time rather than on every open.
        fontSizeMenu.add(fontSizePane);
        
        // Created here because buildFontStyleMenu only sets its text and fills it.
        fontStyleMenu = new JMenu();
        buildFontStyleMenu();
        base.add(fontStyleMenu);
  }
  
  /**
   * Expects groupsMenuItems and toolsMenuItems to be allocated already, with one entry per group
   * and per tool in the ToolsHandler's order. A single ButtonGroup spans every group, so at most
   * one tool item is selected in the whole Tools menu.
   */
  protected void buildToolOptionsMenu() {
    ButtonGroup toolGroup = new ButtonGroup();
    SelectSet toolSet[] = domain.getToolshandler().getGroups();
    for(int group = 0; group < toolSet.length; group++) {
      groupsMenuItems[group].setText(resMan.getString(toolSet[group].getName()));
      toolsMenu.add(groupsMenuItems[group]);
        for(int tool = 0; tool < toolSet[group].size(); tool++) {
          toolsMenuItems[group][tool].setText(resMan.getString(((Tool)(toolSet[group].elementAt(tool))).getName()));
          toolsMenuItems[group][tool].setToolTipText(toolsMenuItems[group][tool].getText());
          // Each item gets its own ToolHandler, which also registers as a listener on the
          // ToolsHandler.
          toolsMenuItems[group][tool].addActionListener(new ToolHandler(toolsMenuItems[group][tool], toolSet[group].getName(), ((Tool)(toolSet[group].elementAt(tool))).getName()));
          groupsMenuItems[group].add(toolsMenuItems[group][tool]);
          toolGroup.add(toolsMenuItems[group][tool]);
        }
        
        // The text group is found by comparing localized labels, so it gets the font submenus
        // after its tool items only when its name resolves to the same string as GROUP_TEXT.
        if (groupsMenuItems[group].getText().equals(resMan.getString("GROUP_TEXT")))
            buildTextOptionMenus(groupsMenuItems[group]);
    }
  }
  
  /**
   * toolsMenu must already exist. Only the annotation and options items are added here.
   */
  protected void buildToolsMenu() {
    annToolMenuItem = new JMenuItem();
    scaleToolMenuItem = new JRadioButtonMenuItem();
    opToolMenuItem = new JMenuItem();
    
    toolsMenu.setText(resMan.getString("toolsmenu"));
    annToolMenuItem.setText(resMan.getString("annotationitem"));
    annToolMenuItem.setToolTipText(resMan.getString("annotationtt"));
    annToolMenuItem.addActionListener(new ReflectiveAction(myForm, "doAnnotation"));
    toolsMenu.add(annToolMenuItem);

    opToolMenuItem.setText(resMan.getString("optionsitem"));
    opToolMenuItem.setToolTipText(resMan.getString("optionstt"));
    opToolMenuItem.addActionListener(new ReflectiveAction(myForm, "doOptions"));
    toolsMenu.add(opToolMenuItem);
  }
  
  /**
   * viewToolbarMenu is built and added first, so it heads the View menu. The items bound to this
   * object call its public view methods, which forward each item's new state to MainForm.
   */
  protected void buildViewMenu() {

    fullViewMenuItem = new JMenuItem();
    pagesortViewMenuItem = new JRadioButtonMenuItem();
    slideshowViewMenuItem = new JRadioButtonMenuItem();
    welcomeWindowMenuItem = new JRadioButtonMenuItem();
    gridViewMenuItem = new JRadioButtonMenuItem();
    recordOptionsMenuItem = new JRadioButtonMenuItem();
    customToolbarMenuItem = new JRadioButtonMenuItem();
    viewMenu.setText(resMan.getString("viewmenu"));
      
    viewToolbarMenu = new JMenu();
    buildViewToolbarMenu();
    viewMenu.add(viewToolbarMenu);

    pagesortViewMenuItem.setSelected(domain.getPageSorterVisible());
    pagesortViewMenuItem.setText(resMan.getString("pagesorteritem"));
    pagesortViewMenuItem.setToolTipText(resMan.getString("pagesorteritemtt"));
    pagesortViewMenuItem.addActionListener(new ReflectiveAction(this, "viewPagesorter"));
    viewMenu.add(pagesortViewMenuItem);

    recordOptionsMenuItem.setSelected(domain.isRecordOptionsShowing());
    recordOptionsMenuItem.setText(resMan.getString("recordoptionsitem"));
    recordOptionsMenuItem.setToolTipText(resMan.getString("recordoptionstt"));
    // recordOptionsMenuItem is set up here, but no add call for it appears in this method.
    recordOptionsMenuItem.addActionListener(new ReflectiveAction(this, "viewRecordOptions"));

    slideshowViewMenuItem.setSelected(false);
    slideshowViewMenuItem.setText(resMan.getString("slideshowitem"));
    slideshowViewMenuItem.setToolTipText(resMan.getString("slideshowtt"));
    slideshowViewMenuItem.addActionListener(new ReflectiveAction(this, "viewSlideshow"));
    viewMenu.add(slideshowViewMenuItem);
    
    // The custom toolbar item takes its saved state only when that toolbar can be shown; otherwise
    // it starts unselected.
    if (myForm.getCustomToolbar().canBeShown())
      customToolbarMenuItem.setSelected(domain.isCustomToolbarShowing());
    customToolbarMenuItem.setText(resMan.getString("customtoolbaritem"));
    customToolbarMenuItem.setToolTipText(resMan.getString("customtoolbartt"));
    customToolbarMenuItem.addActionListener(new ReflectiveAction(this, "viewCustomToolbar"));
    viewMenu.add(customToolbarMenuItem);

    viewMenu.addSeparator();

    fullViewMenuItem.setText(resMan.getString("fullscreenitem"));
    fullViewMenuItem.setToolTipText(resMan.getString("fullscreenitemtt"));
    fullViewMenuItem.addActionListener(new ReflectiveAction(myForm, "goFullScreen"));
    viewMenu.add(fullViewMenuItem);
    
    gridViewMenuItem.setText(resMan.getString("griditem"));
    gridViewMenuItem.setToolTipText(resMan.getString("griditemtt"));
    // Sends the item's new state to the form; the View menu listener in initComponents re-reads it
    // from the current page each time the menu opens.
    gridViewMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myForm.setViewGrid(gridViewMenuItem.isSelected());
      }
    });
    viewMenu.add(gridViewMenuItem);

  }

  /**
   * Each item's first state comes from DrawDomain: the action bar flag, the DRAWING_TOOLBAR and
   * STANDARD_TOOLBAR flags, and the dual toolbar flag.
   */
  protected void buildViewToolbarMenu() {
    toolbarViewMenuItem = new JRadioButtonMenuItem();
    shapesbarViewMenuItem = new JRadioButtonMenuItem();
    wordbarViewMenuItem = new JRadioButtonMenuItem();
    dualToolbarMenuItem = new JRadioButtonMenuItem();

    viewToolbarMenu.setText(resMan.getString("viewtoolbarmenu"));
    viewToolbarMenu.setToolTipText(resMan.getString("viewtoolbarmenutt"));

    toolbarViewMenuItem.setSelected(domain.getActionbarVisible());
    toolbarViewMenuItem.setText(resMan.getString("toolbaritem"));
    toolbarViewMenuItem.setToolTipText(resMan.getString("toolbaritemtt"));
    toolbarViewMenuItem.addActionListener(new ReflectiveAction(this, "viewToolbar"));
    viewToolbarMenu.add(toolbarViewMenuItem);

    shapesbarViewMenuItem.setSelected(domain.getToolbarStateFlag("DRAWING_TOOLBAR"));
    shapesbarViewMenuItem.setText(resMan.getString("drawingbaritem"));
    shapesbarViewMenuItem.setToolTipText(resMan.getString("drawingbaritemtt"));
    shapesbarViewMenuItem.addActionListener(new ReflectiveAction(this, "viewShapesbar"));
    viewToolbarMenu.add(shapesbarViewMenuItem);

    wordbarViewMenuItem.setSelected(domain.getToolbarStateFlag("STANDARD_TOOLBAR"));
    wordbarViewMenuItem.setText(resMan.getString("wordbaritem"));
    wordbarViewMenuItem.setToolTipText(resMan.getString("wordbaritemtt"));
    wordbarViewMenuItem.addActionListener(new ReflectiveAction(this, "viewWordbar"));
    viewToolbarMenu.add(wordbarViewMenuItem);
    
    dualToolbarMenuItem.setSelected(domain.getDualToolbarVisible());
    dualToolbarMenuItem.setText(resMan.getString("dualtoolbaritem"));
    dualToolbarMenuItem.setToolTipText(resMan.getString("dualtoolbaritemtt"));
    dualToolbarMenuItem.addActionListener(new ReflectiveAction(this, "viewDualToolbars"));
    viewToolbarMenu.add(dualToolbarMenuItem);  }

  /**
   * Turns off cut, copy and paste plus every tool group submenu; the object copy and object cut
   * items are left alone. The loop's bound comes from the current group count, so groupsMenuItems
   * needs at least that many entries.
   */
  public void disableCopy() {
   cutEditMenuItem.setEnabled(false);
   copyMenuItem.setEnabled(false);
   pasteMenuItem.setEnabled(false);
    SelectSet toolSet[] = domain.getToolshandler().getGroups();
    for(int i = 0; i < toolSet.length; i++)
      groupsMenuItems[i].setEnabled(false);
 }

    /**
     * Changes only the check mark; it does not call viewDualToolbars.
     */
    public void enableDualToolbars(boolean flag) {
    dualToolbarMenuItem.setSelected(flag);
}
    public void disableMailTo() {
      mailToMenuItem.setEnabled(false);
    }



  public void disableOpenSave() {
    openMenuItem.setEnabled(false);
    saveMenuItem.setEnabled(false);
    saveAsMenuItem.setEnabled(false);
    
  }

  public void disableSave() {
    saveMenuItem.setEnabled(false);
  }

  public void disableScaling() {
    scaleToolMenuItem.setEnabled(false);
  }

  /**
   * The exact counterpart of disableCopy; the same group-count precondition applies.
   */
  public void enableCopy() {
   cutEditMenuItem.setEnabled(true);
   copyMenuItem.setEnabled(true);
   pasteMenuItem.setEnabled(true);
    
    SelectSet toolSet[] = domain.getToolshandler().getGroups();
    for(int i = 0; i < toolSet.length; i++)
      groupsMenuItems[i].setEnabled(true);
  }


  /**
   * With a popup, moves its components into popupMenu and enables it; with null, empties and
   * disables it. Each moved JMenuItem gets a listener that calls enableEdit(null), so using any
   * item clears the mirrored menu.
   */
  public void enableEdit(ShapePopupMenu popup) {
    if (popup != null) {
      popupMenu.setEnabled(true);
      popupMenu.removeAll();
      
      // getComponents returns a copy, so removing each item from the popup while it is added here
      // does not shift the loop's indices.
      Component[] items = popup.getComponents();
      for (int i = 0; i < items.length; i++) {
        if (items[i] instanceof JMenuItem)
          ((JMenuItem) items[i]).addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
              enableEdit(null);
            }
          });
        
        popupMenu.add(items[i]);
      }
    }
    else {
      popupMenu.setEnabled(false);
      popupMenu.removeAll();
    }
  }

  /**
   * The null check lets this run when minimizeMenuItem was never assigned, since no build method
   * here creates it.
   */
  public void enableMinimise(boolean enable) {
    if (minimizeMenuItem != null)
      minimizeMenuItem.setEnabled(enable);
  }

  public void enableSave() {
    saveMenuItem.setEnabled(true);
  }

  public void enableScaling() {
  }

  /**
   * Returns 12 once buildPenWidthMenu has run; penWidthMenu must exist first.
   */
  public int getPenWidthCount() {
    return penWidthMenu.getItemCount();
  }

  /**
   * resMan is set first because every build method reads its labels from it. Menus appear in the
   * order of the add calls: File, Edit, Insert, View, Tools, Help.
   */
  protected void initComponents() {
    resMan = ResourceManager.getInstance();
    
    // Heavyweight popups are made the global default when resMan.M$Windoze() is true, so menus
    // drawn over heavyweight components are not hidden behind them. This affects every popup
    // created afterwards, not just this menu bar's.
    if (resMan.M$Windoze())
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    
    fileMenu = new JMenu();
    buildFileMenu();
    add(fileMenu);
    
    editMenu = new JMenu();
    buildEditMenu();
    add(editMenu);
    
    insertMenu = new JMenu();
    buildInsertMenu();
    add(insertMenu);
    
    viewMenu = new JMenu();
    buildViewMenu();
    
    viewMenu.addMenuListener(new MenuListener() {

      @Override
      public void menuCanceled(MenuEvent arg0) {
      }

      @Override
      public void menuDeselected(MenuEvent arg0) {
      }

      @Override
      public void menuSelected(MenuEvent arg0) {
        // Re-reads the grid flag from the current page on each open, so the check mark follows
        // page changes; a current page must exist at that moment.
        gridViewMenuItem.setSelected(DrawDomain.getInstance().getCurrentPage().
            getViewGrid());
      }});
    
    add(viewMenu);
    
    toolsMenu = new JMenu();
    buildToolsMenu();
    add(toolsMenu);

    helpMenu = new JMenu();
    buildHelpMenu();

    add(helpMenu);

  }

  /**
   * Enables or disables save, save as, print, export, mail, page setup and print preview together;
   * new, open and exit are not touched. knobble(false) greys out all seven.
   */
  public void knobble(boolean flag) {
	      saveMenuItem.setEnabled(flag);
	      saveAsMenuItem.setEnabled(flag);
	      printMenuItem.setEnabled(flag);
	      fileExportMenu.setEnabled(flag);
	      mailToMenuItem.setEnabled(flag);
	      pageSetupMenuItem.setEnabled(flag);
	      printPVMenuItem.setEnabled(flag);
 }

  /**
   * Recurses into submenus. Each menu level gets its own MnemonicHandler, and the pen width menu
   * is skipped along with everything inside it.
   */
  protected void processMenuForMnemonics(JMenu menu){
    if (menu.equals(penWidthMenu))
      return;
      
    MnemonicHandler mh = new MnemonicHandler();
    for (int i=0; i<menu.getItemCount(); i++) {
      // JMenu.getItem returns null for separators, so they are skipped.
      if(menu.getItem(i) != null) {
        menu.getItem(i).setMnemonic(mh.getMnemonic(menu.getItem(i).getText()));
        if(menu.getItem(i) instanceof JMenu)
          processMenuForMnemonics((JMenu)menu.getItem(i));
      }
    }
  }

  public void selectCustomToolbarMenuItem(boolean flag) {
      customToolbarMenuItem.setSelected(flag);
  }
  
  /**
   * index is the same 0-based index buildPenWidthMenu passed to setPenWidth. The shared
   * ButtonGroup clears the previously selected width.
   */
  public void selectPenWidthMenuItem(int index) {
     JMenuItem jmi = penWidthMenu.getItem(index);
     if (jmi != null && !jmi.isSelected()) {
     
       jmi.setSelected(true);
     }
  }

  public void setGridViewMenuItem(boolean selected) {
    gridViewMenuItem.setSelected(selected);
  }

  /**
   * Casts each component of the bar to JMenu, which holds because initComponents adds only JMenus.
   * It does nothing when resMan reports mnemonics unsupported.
   */
  protected void setMnemonics() {
    if(!resMan.mneumonicsSupported())
      return;  

    MnemonicHandler mainMH = new MnemonicHandler();
    for(int i = 0; i < this.getComponentCount(); i++) {
      JMenu jm = (JMenu)getComponent(i);
      jm.setMnemonic(mainMH.getMnemonic(jm.getText()));
      processMenuForMnemonics(jm);
    }
  }
  
  public void setRedo(boolean enabled) {
    redoEditMenuItem.setEnabled(enabled);
  }
  
  public void setScaleMenuItem(boolean scaled) {
    scaleToolMenuItem.setSelected(scaled);
  }

  public void setSlideviewMenuItem(boolean selected) {
    slideshowViewMenuItem.setSelected(selected);
  }

  public void setTutorialMenuItem(boolean selected) {
  }

  public void setUndo(boolean enabled) {
    undoEditMenuItem.setEnabled(enabled);
  }

  public void setViewPageSorter(boolean b) {
    pagesortViewMenuItem.setSelected(b);
  }

  public void setViewSlideshow(boolean b) {
    slideshowViewMenuItem.setSelected(b);
  }

  public void setWelcomeWindowMenuItem(boolean selected) {

  }

  /**
   * Clears first, so repeated calls replace the list instead of appending. Shows min(max, count)
   * entries, numbered from 1. Example: a limit of 4 with 6 names gives items "1 a" to "4 d". An
   * empty list returns right after clearing and leaves recentFileMenuItems as it was.
   */
  public void updateRecentFiles() {
    recentMenu.removeAll();
    
    final Object[] fileNames = domain.getRecentFilenames().toArray();
    int menusize = domain.getMaxRecentFiles() < fileNames.length ? domain.getMaxRecentFiles() : fileNames.length;
    if(fileNames.length == 0)
      return;
    recentFileMenuItems = new JMenuItem[menusize];
    for(int i = 0; i < menusize; i++) {
      recentFileMenuItems[i] = new JMenuItem();
      recentFileMenuItems[i].setText((i + 1) + " " + (String)fileNames[i]);
      recentFileMenuItems[i].setToolTipText((String)fileNames[i]);
      final int index = i;
      recentFileMenuItems[i].addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The name comes from the array captured by this call, so each item opens the file it
          // showed, even if the domain's recent list changes later.
          myForm.openRecentFile((String)fileNames[index]);
        }
      });
      recentMenu.add(recentFileMenuItems[i]);
    }
  }
  
  public void updateRedo() {
  }

  public void updateUndo() {
  }
  
  /**
   * If the item was just checked but the custom toolbar cannot be shown, a modal message is
   * displayed on top of other windows. Only after it is dismissed are both the domain flag and the
   * check mark reverted. Otherwise the new state goes to the form.
   */
  public void viewCustomToolbar() {
      if (customToolbarMenuItem.isSelected() && !myForm.getCustomToolbar().canBeShown()) {
          JOptionPane jop = new JOptionPane(resMan.getString("customdesc"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
          JDialog dialog = jop.createDialog(null, resMan.getString("customtoolbaritem"));
          dialog.setAlwaysOnTop(true);
          dialog.setVisible(true);
          DrawDomain.getInstance().setCustomToolbarShowing(false);
          customToolbarMenuItem.setSelected(false);
      }
      else
          myForm.viewCustomToolbar(customToolbarMenuItem.isSelected(), false);
  }

    /**
     * The view methods read the item after Swing has toggled it, so they forward the state the
     * user just chose.
     */
    public void viewDualToolbars() {
        myForm.viewDualToolbars(dualToolbarMenuItem.isSelected());
    }
    
  /**
   * Forwards the page sorter item's new state to the form.
   */
  public void viewPagesorter() {
    myForm.viewPagesorter(pagesortViewMenuItem.isSelected());
  }

  public void viewRecordOptions() {
    myForm.viewRecordOptions(recordOptionsMenuItem.isSelected());
  }
  
  public void viewShapesbar() {
    myForm.viewShapesbar(shapesbarViewMenuItem.isSelected(), false);
  }

  public void viewSlideshow() {
    myForm.viewSlideshow(slideshowViewMenuItem.isSelected());
  }
    
  /**
   * Forwards the main toolbar item's new state to the form; the shapes bar and word bar methods do
   * the same for their items.
   */
  public void viewToolbar() {
    myForm.viewToolbar(toolbarViewMenuItem.isSelected(), false);
  }

  public void viewWordbar() {
    myForm.viewWordbar(wordbarViewMenuItem.isSelected(), false);
  }

}
