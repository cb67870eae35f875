package com.cyderia.draw;

import javax.swing.SwingUtilities;

/**
 * Starts the program: loads the resources and the domain, attaches the pen-board controller when
 * its driver is present, opens the main form and hands it the command line.
 */
public class Draw
{
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ResourceManager resourceManager = ResourceManager.getInstance();
				DrawDomain domain = DrawDomain.getInstance();
				if (domain.getApplicationRunning()) {
					return;
				}
				CyderiaController controller = resourceManager.getCyderiaController();
				if (controller != null) {
					domain.attachController(controller);
				}
				MainForm form = resourceManager.getMainForm();
				domain.attachViewToController(form);
				form.doParams(String.join(" ", args));
				domain.setApplicationRunning();
			}
		});
	}
}
