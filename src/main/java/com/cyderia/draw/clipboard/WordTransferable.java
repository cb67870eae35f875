package com.cyderia.draw.clipboard;

import java.awt.datatransfer.StringSelection;

/**
 * The word dragged out of the Word Wallet. It offers the word as plain text only, and no file
 * list, so the page's drop handler reads it from the string flavor.
 */
public class WordTransferable extends StringSelection {

	public WordTransferable(String word) {
		super(word);
	}
}
