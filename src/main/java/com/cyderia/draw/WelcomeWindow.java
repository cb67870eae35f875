package com.cyderia.draw;

import javax.swing.JFrame;

/**
 * The welcome centre window. Only Windows has a subclass (WinWelcomeWindow), which
 * ResourceManager loads by name and creates through its public no-argument constructor.
 */
public abstract class WelcomeWindow extends JFrame
{
	private static final long serialVersionUID = 1L;
}
