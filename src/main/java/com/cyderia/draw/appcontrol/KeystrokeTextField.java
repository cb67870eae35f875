package com.cyderia.draw.appcontrol;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Text field that records the keys pressed in it, in the syntax that
 * ApplicationControlManager.decodeKeyString plays back: space-separated keystrokes, modifiers
 * joined with '+' ("Ctrl+Shift+A"), letters in upper case, named keys such as "Enter", "F5",
 * "Left" or "Page_up", and "/" between the two halves of a toggle. The typed characters themselves
 * never reach the field.
 */
public class KeystrokeTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	public KeystrokeTextField()
	{
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				String key = keyName(e);
				if (key != null)
				{
					String text = getText();
					if (!text.equals("") && !text.endsWith(" "))
						text += " ";
					setText(text + key + " ");
				}
				e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e)
			{
				e.consume();
			}
		});
	}

	/**
	 * @return the keystroke for a key press, or null for a modifier on its own and for keys the
	 *         playback cannot send
	 */
	protected String keyName(KeyEvent e)
	{
		int code = e.getKeyCode();
		char ch = e.getKeyChar();
		if (ch == '/')
			return "/";
		String name;
		switch (code)
		{
			case KeyEvent.VK_CONTROL:
			case KeyEvent.VK_SHIFT:
			case KeyEvent.VK_ALT:
			case KeyEvent.VK_ALT_GRAPH:
			case KeyEvent.VK_META:
				return null;
			case KeyEvent.VK_ENTER: name = "Enter"; break;
			case KeyEvent.VK_ESCAPE: name = "Escape"; break;
			case KeyEvent.VK_PAGE_UP: name = "Page_up"; break;
			case KeyEvent.VK_PAGE_DOWN: name = "Page_down"; break;
			case KeyEvent.VK_HOME: name = "Home"; break;
			case KeyEvent.VK_END: name = "End"; break;
			case KeyEvent.VK_DELETE: name = "Delete"; break;
			case KeyEvent.VK_INSERT: name = "Insert"; break;
			case KeyEvent.VK_LEFT: name = "Left"; break;
			case KeyEvent.VK_RIGHT: name = "Right"; break;
			case KeyEvent.VK_UP: name = "Up"; break;
			case KeyEvent.VK_DOWN: name = "Down"; break;
			default:
				if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)
					name = "F" + (code - KeyEvent.VK_F1 + 1);
				else if ((code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z) || (code >= KeyEvent.VK_0 && code <= KeyEvent.VK_9))
					// The playback uses the character as the key code, so letters go in upper case.
					name = String.valueOf((char) code);
				else if (ch != KeyEvent.CHAR_UNDEFINED && ch > ' ')
					// Punctuation already carries its Shift, so no Shift+ is added below.
					return (e.isControlDown() ? "Ctrl+" : "") + (e.isAltDown() ? "Alt+" : "") + ch;
				else
					return null;
		}
		return (e.isControlDown() ? "Ctrl+" : "") + (e.isAltDown() ? "Alt+" : "") + (e.isShiftDown() ? "Shift+" : "") + name;
	}
}
