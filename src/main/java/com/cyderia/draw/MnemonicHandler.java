package com.cyderia.draw;

import java.util.HashSet;

/**
 * Hands out keyboard mnemonics for one menu level or one row of buttons: each text gets its
 * first ASCII letter or digit (usable as a key code as it is) that no earlier text of this
 * handler has taken.
 */
public class MnemonicHandler {

	private HashSet<Character> used = new HashSet<Character>();

	/**
	 * @return the chosen character, or 0 (no mnemonic) when every character of the text is
	 * already taken or the text is null
	 */
	public char getMnemonic(String text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = Character.toUpperCase(text.charAt(i));
				if (c < 128 && Character.isLetterOrDigit(c) && used.add(c))
					return c;
			}
		}
		return 0;
	}
}
