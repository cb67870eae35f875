/*
 * Builds the fixed-size, screen-centred welcome dialog: a title banner, three tabs (the first
 * holding a FlashPanel with the intro movie) and a check box tied to DrawDomain's
 * show-welcome-screen preference. The constructor runs initComponents, which draws a placeholder
 * image, derives the media folder from environment variables and builds the FlashPanel. If
 * building the panel fails with a library, invalid-movie or other non-file error, initComponents
 * sets the static wasAborted flag, disposes the window through closeWelcomeWindow and returns
 * before any tab is built. From then on, setVisible(true) does nothing for any instance of this
 * class.
 */
package com.cyderia.draw;

import com.jpackages.jflashplayer.FlashPanel;
import com.jpackages.jflashplayer.JFlashInvalidFlashException;
import com.jpackages.jflashplayer.JFlashLibraryLoadFailedException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class WinWelcomeWindow extends WelcomeWindow
{
	/**
	 *   set when the flash player could not be loaded for the welcome screen
	 */
	public static boolean wasAborted = false;
	private static final long serialVersionUID = 1L;
	/**
	 * Null when no FlashPanel could be built; the constructor and closeWelcomeWindow check for
	 * this before using it.
	 */
	private FlashPanel flashPanel;
	public ResourceManager resMan = ResourceManager.getInstance();
	private String dirPath;
	private JPanel panel = new JPanel(new BorderLayout());
	private Image noMovieImage;

	private JTabbedPane tabPane = new JTabbedPane();
	private JCheckBox showCheckBox = new JCheckBox();

	public WinWelcomeWindow()
	{
		super();
		super.setTitle("CydeRia Draw");

		super.setIconImage(resMan.getImage("lgeicon.png"));

		// initComponents may dispose the window and return early, in which case the window has no
		// tabs.
		initComponents();

		// pack() realises the window, then setSize replaces the packed size with the fixed
		// 600x500.
		pack();
		Dimension size = new Dimension(600, 500);

		setSize(size);

		if (flashPanel != null)
		{
			flashPanel.setSize(size);
		}

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Centres the window: on a 1920x1080 screen it is placed at x = 960 - 300 = 660, y = 540 -
		// 250 = 290.
		setLocation(screenSize.width / 2 - size.width / 2, screenSize.height / 2 - size.height / 2);
		// Stays hidden here; callers show it through the overridden setVisible, which refuses
		// after an abort.
		setVisible(false);
	}

	private void initComponents()
	{
		// placeholder image for when no tutorial is available
		noMovieImage = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) noMovieImage.getGraphics();
		Font font = UIManager.getFont("Menu.font");
		Rectangle rect = new Rectangle(0, 0, 200, 200);

		g2.setColor(Color.white);
		g2.fill(rect);
		g2.setPaint(Color.black);
		g2.setFont(font);
		// The localized text is drawn with its baseline at (50,100) on the white 200x200 square,
		// in the look-and-feel menu font.
		g2.drawString(resMan.getString("noTutorialavailable"), 50, 100);
		g2.dispose();

		FlashPanel.setRegistrationKey("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX");

		String appdata = System.getenv("APPDATA");
		appdata = appdata.substring(appdata.lastIndexOf("\\"));
		dirPath = System.getenv("ALLUSERSPROFILE") + appdata + "\\Draw\\media\\";
		System.out.println(dirPath);
		String introFlash = dirPath + "IntroductionInterface.swf";

		File f = new File(introFlash);

		try
		{
		    // When the intro movie is missing, the panel is still built from the current
		    // directory, so the Introduction tab gets a panel either way.
		    if (f.exists() && f.isFile())
		    {
		    	flashPanel = new FlashPanel(new File(introFlash));
			}
			else
			{
				flashPanel = new FlashPanel(new File("."));
			}

			flashPanel.setBackground(new Color(161, 189, 231));
			flashPanel.doLayout();
			panel.add(flashPanel, BorderLayout.CENTER);
		}
		catch (java.io.FileNotFoundException e)
		{
			System.out.println(e.getMessage());

			try
			{
				flashPanel = new FlashPanel(new File("."));
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (JFlashLibraryLoadFailedException ex)
			{
				ex.printStackTrace();
			}
			catch (JFlashInvalidFlashException ex)
			{
				ex.printStackTrace();
			}
		}
		catch (JFlashLibraryLoadFailedException e)
		{
			System.out.println(e.getMessage());
			wasAborted = true;
			closeWelcomeWindow();
			return;
		}
		catch (JFlashInvalidFlashException e)
		{
			System.out.println(e.getMessage());
			wasAborted = true;
			closeWelcomeWindow();
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			wasAborted = true;
			closeWelcomeWindow();
			return;
		}

		tabPane.setBorder(BorderFactory.createEtchedBorder(new Color(161, 170, 233), new Color(129, 167, 223)));
		tabPane.setOpaque(false);
		// UIManager.put changes the global default, so it affects tabbed panes created after this
		// point, not only this one.
		UIManager.put("TabbedPane.selected", new Color(161, 170, 233));
		tabPane.addTab("Introduction", panel);

		JPanel teachPanel = new JPanel();
		teachPanel.setBackground(new Color(161, 189, 231));
		tabPane.addTab("Teacher's Resources", teachPanel);
		tabPane.addTab("Help", new JPanel());
		tabPane.setBackgroundAt(0, new Color(161, 189, 231));
		tabPane.setBackgroundAt(1, new Color(161, 189, 231));
		tabPane.setBackgroundAt(2, new Color(161, 189, 231));

		JLabel label = new JLabel("CydeRia Draw Welcome Center");
		label.setFont(new Font("Times New Roman", Font.BOLD, 25));

		JPanel titlePanel = new JPanel();

		titlePanel.add(label, BorderLayout.CENTER);
		titlePanel.setBackground(new Color(161, 189, 231));
		titlePanel.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(titlePanel, BorderLayout.NORTH);

		getContentPane().add(tabPane, BorderLayout.CENTER);

		tabPane.setBackground(new Color(161, 170, 200));

		showCheckBox.setText(resMan.getString("donotshow"));

		getContentPane().add(showCheckBox, BorderLayout.SOUTH);

		showCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// The box is worded as "do not show", so checking it stores false for the
				// show-welcome-screen preference.
				DrawDomain.getInstance().setShowWelcomeScreen(!showCheckBox.isSelected());
			}
		});

		setAlwaysOnTop(true);
		setVisible(false);
	}

	/**
	 * Disposes the FlashPanel, writes the preference and disposes the window. After an abort the
	 * preference is forced to false, so the window is not requested again.
	 */
	private void closeWelcomeWindow()
	{
		System.out.println("Close welcome window");

		if (flashPanel != null)
		{
			flashPanel.dispose();
		}

		if (wasAborted)
		{
			DrawDomain.getInstance().setShowWelcomeScreen(false);
		}
		else
		{
			DrawDomain.getInstance().setShowWelcomeScreen(!showCheckBox.isSelected());
		}

		dispose();
	}

	public void setVisible(boolean flag)
	{
		// After any instance has aborted, requests to show are ignored, but hiding still works.
		if (flag && wasAborted)
		{
			return;
		}

		super.setVisible(flag);

		if (flag)
		{
			// since it is possible to change this pref in other
			// places we make sure its not out of sync
			showCheckBox.setSelected(!DrawDomain.getInstance().isShowWelcomeScreen());
		}
	}
}
