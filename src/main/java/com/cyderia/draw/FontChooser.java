/*
 * Dialog for typing a piece of text and choosing its font family, size, bold and italic state and
 * colour, with the text area showing the choice live. Every control's listener calls
 * updateDisplay, which rebuilds the text area font and colour from the controls alone; the
 * FontManager and tools handler are left alone until OK. OK runs updateFontManager, which copies
 * the settings into the FontManager, hides the dialog, flattens the typed text into initialText
 * and sets the handler's pen colour and width. Callers read getInitialText and isRepeat once the
 * dialog is hidden. The overridden setVisible keeps full screen tool and menu state in step with
 * visibility.
 */
package com.cyderia.draw;

import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class FontChooser extends JDialog
{
	private static final long serialVersionUID = 1L;

	private JScrollPane areaScrollPane;

	private JToggleButton bold;

	private JButton cancelButton;

	private JButton colourBtn;

	private PenColourCombo colourCombo;

	private ResourceManager resMan = ResourceManager.getInstance();

	/**
	 * Shared font manager that OK writes the chosen settings into.
	 */
	public FontManager fm = resMan.getFontManager();

	private FontCombo fontCombo;

	private FontSizeCombo fontSizeCombo;

	private JToggleButton italic;

	private JButton okButton;

	private JTextArea textArea;

	/**
	 * Colour under preview; it starts as the handler's pen colour and is changed by the colour
	 * combo or the colour chooser button.
	 */
	private Color textColour;

	private ToolsHandler myHandler;

	private JToggleButton underline;

	private JButton virtKeyBtn;

	/** Initial Text */
	private String initialText = "";

	/** Repeat Check Box */
	private JCheckBox repeatChkBox;

	/** Creates new form FontChooser */
	public FontChooser(Frame myParent, String title, boolean modal)
	{
		// Starts with empty text and the domain's tools handler.
		this(myParent, title, modal, "", DrawDomain.getInstance().getToolshandler());
	}

	/**
	 * New form FontChooser and incorporate a centred text area for entering the text
	 */
	public FontChooser(Frame myParent, String title, boolean modal, String te, ToolsHandler handler)
	{
		super(myParent, title, modal);

		myHandler = handler;
		initialText = te;
		// textColour must be set before setupComponents, because the updateDisplay call at its end
		// applies it to the text area.
		textColour = handler.getPenColour();

		repeatChkBox = new JCheckBox(resMan.getString("repeat"));
		repeatChkBox.setSelected(true);

		textArea = new JTextArea(initialText);
		textArea.setForeground(textColour);
		textArea.setSelectedTextColor(textColour);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// getWidth() is still 0 here, so this only asks for a 30 pixel height; the CENTER slot of
		// the BorderLayout decides the width.
		areaScrollPane.setPreferredSize(new Dimension(areaScrollPane.getWidth(), 30));

		setupComponents();
		// Comes after setupComponents, whose pack fixes the dialog size used for centring.
		setLocationRelativeTo(myParent);

		// Colour and size controls are set from the handler and font manager after they have been
		// built by setupComponents.
		colourCombo.setColour(textColour);
		fontSizeCombo.setSelectedItem(new Integer(fm.getFontSize()));
	}

	/**
	 * Add button listeners
	 */
	private void addButtonListeners()
	{
		// OK is the only path that stores settings and rewrites initialText; Cancel just hides,
		// leaving initialText as given to the constructor.
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				updateFontManager();
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				setVisible(false);
			}
		});
	}

	/**
	 * Getter for the initialText property
	 */
	public String getInitialText()
	{
		return initialText;
	}

	/**
	 * Should the text be repeated, according to the state of the check box.
	 */
	public boolean isRepeat()
	{
		return repeatChkBox.isSelected();
	}

	private JToggleButton createToggleButton(String imageName, String toolTip, boolean enabled)
	{
		// All three sizes are fixed at the toolbar button size so the panel layout cannot stretch
		// or squeeze the button.
		JToggleButton btn = new JToggleButton(resMan.getIcon(imageName));
		btn.setToolTipText(resMan.getString(toolTip));
		btn.setEnabled(enabled);
		btn.setFocusPainted(false);
		btn.setPreferredSize(new Dimension(ToolbarHandler.buttonSize));
		btn.setMinimumSize(new Dimension(ToolbarHandler.buttonSize));
		btn.setMaximumSize(new Dimension(ToolbarHandler.buttonSize));
		return btn;
	}

	private void dealWithTextFormat()
	{
		// Joins all lines of the text area into one line and turns tabs into spaces; e.g.
		// "ab\r\ncd\tef" becomes "abcd ef", with no separator where the line break was.
		String token, text = textArea.getText();
		initialText = "";
		// Delimiters are returned as tokens so they can be recognised and dropped, leaving only
		// line content.
		StringTokenizer strtok = new StringTokenizer(text, "\n\r", true);
		while (strtok.hasMoreTokens())
		{
			token = strtok.nextToken();
			if (!token.equals("\r") && !token.equals("\n") && !token.equals("\r"))
			{
				token = token.replace('\t', ' ');
				initialText += token;
			}
		}
	}

	/**
	 * Setup the dialog components
	 */
	private void setupComponents()
	{
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		resMan = ResourceManager.getInstance();

		fontCombo = new FontCombo(ToolbarHandler.fontComboSize);
		// The combo registers its own listeners, which the FontCombo source shows setting the font
		// manager's current font; they are removed so a choice here only previews until OK.
		ActionListener[] listeners = fontCombo.getListeners(ActionListener.class);
		for (int i = 0; i < listeners.length; i++)
		{
			fontCombo.removeActionListener(listeners[i]);
		}
		fontCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateDisplay();
			}
		});

		fontSizeCombo = new FontSizeCombo(ToolbarHandler.standardToolbarSize, true);
		// Listeners the size combo registered itself are dropped for the same reason, leaving only
		// the preview refresh.
		ActionListener[] lists = fontSizeCombo.getListeners(ActionListener.class);
		for (int i = 0; i < lists.length; i++)
		{
			fontSizeCombo.removeActionListener(lists[i]);
		}
		fontSizeCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateDisplay();
			}
		});

		// use an image localised for the default locale's language if one exists,
		// otherwise fall back to the plain image
		String boldtext = "text_bold_" + Locale.getDefault().getLanguage() + ".png";
		if (!resMan.imageFileExists(boldtext)) boldtext = "text_bold.png";

		bold = createToggleButton(boldtext, "boldtt", true);
		bold.setSelected(resMan.getFontManager().getBold());
		bold.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateDisplay();
			}
		});

		String ittext = "text_italic_" + Locale.getDefault().getLanguage() + ".png";
		if (!resMan.imageFileExists(ittext)) ittext = "text_italic.png";

		italic = createToggleButton(ittext, "italictt", true);
		italic.setSelected(resMan.getFontManager().getItalic());
		italic.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateDisplay();
			}
		});

		String undtext = "text_underline_" + Locale.getDefault().getLanguage() + ".png";
		if (!resMan.imageFileExists(undtext)) undtext = "text_underline.png";

		underline = createToggleButton(undtext, "underlinett", true);
		underline.setSelected(resMan.getFontManager().getUnderline());
		underline.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateDisplay();
			}
		});

		colourCombo = new PenColourCombo(new Dimension(45, 22), myHandler);
		// The combo's own listeners are removed, so picking a colour changes only this dialog's
		// textColour.
		ActionListener[] pclisteners = colourCombo.getListeners(ActionListener.class);
		for (int i = 0; i < pclisteners.length; i++)
		{
			colourCombo.removeActionListener(pclisteners[i]);
		}
		colourCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JComboBox cb = (JComboBox) e.getSource();
				int penIndex = cb.getSelectedIndex();
				// Each combo item is an Object array whose first element is the Color; new
				// Color(int) builds an opaque colour from its RGB value.
				Object[] colour = (Object[]) cb.getItemAt(penIndex);
				Color col = new Color(((Color) colour[0]).getRGB());
				// Skips the redraw when the chosen colour equals the current one.
				if (!textColour.equals(col))
				{
					textColour = col;
					updateDisplay();
				}
			}
		});

		colourBtn = new JButton(resMan.getIcon("wbcolour.png"));
		colourBtn.setToolTipText(resMan.getString("choosepencolour"));
		colourBtn.setPreferredSize(new Dimension(ToolbarHandler.buttonSize));
		colourBtn.setMinimumSize(new Dimension(ToolbarHandler.buttonSize));
		colourBtn.setMaximumSize(new Dimension(ToolbarHandler.buttonSize));
		colourBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				Color newColour = null;
				// Uses the full screen variant of the colour chooser while the domain is in full
				// screen mode.
				if (DrawDomain.getInstance().inFullScreen())
				{
					newColour = ToolbarHandler.showFullscreenColourChooser();
				}
				else
				{
					newColour = ToolbarHandler.showColourChooser();
				}
				// A null result means the chooser was cancelled, so the current colour stays.
				if (newColour != null)
				{
					textColour = newColour;
					colourCombo.setColour(textColour);
					updateDisplay();
				}
			}
		});

		virtKeyBtn = new JButton(resMan.getIcon("virtual_keyboard.png"));
		virtKeyBtn.setToolTipText(resMan.getString("virtual_keyboardtt"));
		virtKeyBtn.setPreferredSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.setMinimumSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.setMaximumSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				resMan.runVirtualKeyboard();
				// Returns focus to the text area so keys from the virtual keyboard land in it.
				textArea.requestFocus();
			}
		});

		JPanel toolsPanel = new JPanel();
		toolsPanel.add(fontCombo);
		toolsPanel.add(fontSizeCombo);
		toolsPanel.add(bold);
		toolsPanel.add(italic);
		toolsPanel.add(colourBtn);
		toolsPanel.add(colourCombo);

		// The virtual keyboard button is shown only when the resource manager reports support for
		// it.
		if (resMan.virtualKeyboardSupported()) toolsPanel.add(virtKeyBtn);

		JPanel buttonPanel = new JPanel();
		okButton = new JButton(resMan.getString("OK"));
		cancelButton = new JButton(resMan.getString("Cancel"));

		buttonPanel.add(repeatChkBox);

		// When M$Windoze() is true OK comes before Cancel; otherwise Cancel comes first and the
		// buttons sit at the right edge.
		if (resMan.M$Windoze())
		{ // MS Windows
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);

			c.add(buttonPanel, BorderLayout.SOUTH);
		}
		else
		{ // Other OSs
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalStrut(2)); // border

			// Putting buttonPanel in the EAST slot of a BorderLayout keeps it right aligned
			// however wide the dialog grows.
			JPanel layoutPanel = new JPanel(new BorderLayout());
			layoutPanel.add(buttonPanel, BorderLayout.EAST);
			layoutPanel.add(new JPanel(), BorderLayout.CENTER);
			layoutPanel.add(Box.createHorizontalGlue(), BorderLayout.WEST); // leading glue
			c.add(layoutPanel, BorderLayout.SOUTH);
		}

		c.add(areaScrollPane, BorderLayout.CENTER);
		c.add(toolsPanel, BorderLayout.NORTH);
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		addButtonListeners();
		// The closing handler hides through the overridden setVisible, so the tool window, menu
		// and keyboard state are reset before the default close operation disposes the dialog.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				textArea.requestFocus();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
			}
		});
		// Packing happens after every component is added so the dialog takes their preferred
		// sizes.
		this.pack();
		getRootPane().setDefaultButton(okButton);
		// Gives the text area the initial font, style and colour of the controls.
		updateDisplay();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// The full screen toolbar and the domain are told only when visibility actually changes,
		// so repeated calls do not notify them twice.
		if (visible != isVisible())
		{
			if (DrawDomain.getInstance().inFullScreen())
			{
				resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(visible);
			}

			DrawDomain.getInstance().menuActivated(visible);
		}

		super.setVisible(visible);

		// The main form's keyboard is cancelled on every hide, even when the dialog was already
		// hidden.
		if (visible == false)
		{
			// reset the main form's keyboard state once the dialog is hidden
			resMan.getMainForm().getControls().cancelKeyboard();
		}
	}

	private void updateDisplay()
	{
		String f = (String) fontCombo.getFontName();

		// A family name containing "Italic" or "Bold" after its first character switches that
		// toggle on, never off; e.g. "Serif Bold Italic" selects both.
		int match = f.indexOf("Italic");
		if (match > 0)
		{
			italic.setSelected(true);
		}

		match = f.indexOf("Bold");
		if (match > 0)
		{
			bold.setSelected(true);
		}

		// The selected size item is taken to be an Integer, as set by the constructor.
		int size = ((Integer) fontSizeCombo.getSelectedItem()).intValue();

		int fontMask = Font.PLAIN;

		if (bold.isSelected()) fontMask |= Font.BOLD;

		if (italic.isSelected()) fontMask |= Font.ITALIC;

		underline.isSelected();

		textArea.setForeground(textColour);
		textArea.setSelectedTextColor(textColour);
		// Bold and italic are combined into the style mask on top of Font.PLAIN; the font family
		// is the name selected in the combo.
		textArea.setFont(new Font(f, fontMask, size));
		// Keeps typing directed at the text area after a toolbar control is used.
		textArea.requestFocus();
	}

	/**
	 * Apply the chosen font settings to the font manager, hide the dialog, flatten the entered text and pass the
	 * colour and size on to the tools handler
	 */
	private void updateFontManager()
	{
		// The font name is read from the combo's item at the selected index and written to the
		// font manager only here.
		fm.setCurrentFont((String) fontCombo.getItemAt(fontCombo.getSelectedIndex()));
		int size = ((Integer) fontSizeCombo.getSelectedItem()).intValue();
		fm.setFontSize(size);

		fm.setCurrentColour(textColour);

		fm.bold(bold.isSelected());

		fm.italic(italic.isSelected());

		fm.underline(underline.isSelected());

		setVisible(false);

		// Runs after the dialog is hidden, rewriting initialText from what is now in the text
		// area.
		dealWithTextFormat();
		myHandler.setPenColour(textColour);
		// The chosen font size is also passed to the handler as its pen width.
		myHandler.setPenWidth(size, true);
	}
}
