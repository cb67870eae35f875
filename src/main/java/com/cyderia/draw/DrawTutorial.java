package com.cyderia.draw;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The tutorial player shown inside a DockingTutorial, which puts its dock button at the WEST or
 * EAST edge of this panel. Only Windows has a subclass; ResourceManager loads it by name and needs
 * its public no-argument constructor.
 */
public abstract class DrawTutorial extends JPanel
{
	private static final long serialVersionUID = 1L;

	public DrawTutorial()
	{
		super(new BorderLayout());
	}

	/** Fits the player to the docking toolbar after it was resized. */
	public abstract void resized();

	public abstract void showCloseLabel(boolean show);

	/** Re-reads the title after a change of locale. */
	public abstract void updateTutorialTitle();

	/** Fetches newer tutorials. */
	public abstract void doUpdateTutorials();
}
