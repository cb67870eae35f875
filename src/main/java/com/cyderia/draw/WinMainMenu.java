package com.cyderia.draw;

/**
 * The main menu bar on Windows: the same menus as on Linux, built by LinMainMenu.
 */
public class WinMainMenu extends LinMainMenu {

  private static final long serialVersionUID = 1L;

  public WinMainMenu(MainForm mf) {
    super(mf);
  }
}
