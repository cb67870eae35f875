package com.cyderia.draw;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * The main menu bar on Linux, and through WinMainMenu on Windows. On top of the menus MainMenu
 * builds, the Tools menu gets a submenu for each tool group, the colour and the pen width menus,
 * and the View menu gets the toolbar options (shrinking the full-screen and annotation toolbars).
 */
public class LinMainMenu extends MainMenu {

  private static final long serialVersionUID = 1L;

  public LinMainMenu(MainForm mf) {
    super(mf);
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    // buildToolOptionsMenu fills items made here, one menu per group and one item per tool, in
    // the order of getGroups().
    SelectSet toolSet[] = domain.getToolshandler().getGroups();
    groupsMenuItems = new JMenu[toolSet.length];
    toolsMenuItems = new JRadioButtonMenuItem[toolSet.length][];
    for (int group = 0; group < toolSet.length; group++) {
      groupsMenuItems[group] = new JMenu();
      toolsMenuItems[group] = new JRadioButtonMenuItem[toolSet[group].size()];
      for (int tool = 0; tool < toolSet[group].size(); tool++)
        toolsMenuItems[group][tool] = new JRadioButtonMenuItem();
    }
    toolsMenu.addSeparator();
    buildToolOptionsMenu();

    toolsMenu.addSeparator();
    buildColours();
    toolsMenu.add(colourMenu);
    buildPenWidthMenu();
    toolsMenu.add(penWidthMenu);

    fullScreenViewMenu = new JMenu();
    buildMinimiseMenu();
    viewMenu.add(fullScreenViewMenu);

    JMenuItem protractorViewMenuItem = new JMenuItem(resMan.getString("protractorviewitem"));
    protractorViewMenuItem.addActionListener(new ReflectiveAction(myForm, "goProtractor"));
    viewMenu.add(protractorViewMenuItem);

    JMenuItem diagnosticsMenuItem = new JMenuItem(resMan.getString("diagnosticsitem"));
    diagnosticsMenuItem.addActionListener(new ReflectiveAction(myForm, "doDiagnostics"));
    helpMenu.add(diagnosticsMenuItem);

    setMnemonics();
  }
}
