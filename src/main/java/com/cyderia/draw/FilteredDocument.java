/*
 * Restricts what can be typed into a Swing text document to one of two modes. In letter mode only
 * characters from a given set are allowed; in format mode only text that a DecimalFormat can parse
 * from start to end is allowed. insertString builds the text the insertion would produce and calls
 * the superclass only when that text passes the active check.
 */
package com.cyderia.draw;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilteredDocument extends PlainDocument 
{
	private static final long serialVersionUID = 1L;
	private boolean allowNegative = false;
		protected char[] allowedletters;
		protected DecimalFormat format;
		protected char decimalSeparator;

	public
	FilteredDocument(String letters)
	{
		setLetters(letters);
	}

	public
	FilteredDocument(DecimalFormat format)
	{
		setFormat(format);
	}

	public
	FilteredDocument(DecimalFormat format, boolean negatives)
	{
		allowNegative = negatives;
		setFormat(format);
	}

	public void 
	setFormat(DecimalFormat fmt)
	{
		// A null format falls back to a copy of the shared default format.
		format = (fmt != null) ? fmt : (DecimalFormat)defaultFormat.clone();
		decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
	}

	public void
	insertString(int offs, String str, AttributeSet a) throws
	BadLocationException
	{
		if ((str == null) || (str.length() == 0)) return;

		// A document built from letters accepts an insertion only if every character is allowed.
		if (format == null)
		{
			String letters = getLetters();
			for (int i = 0; i < str.length(); i++)
			{
				if (letters.indexOf(str.charAt(i)) < 0) return;
			}
			super.insertString(offs, str, a);
			return;
		}

		AbstractDocument.Content content = getContent();
		int length = content.length();
		int originalLength = length;
		parsePos.setIndex(0);

		// A typed period is changed to the format's decimal separator, such as a comma in locales
		// that use one.
		if (str.equals("."))
		{
			DecimalFormatSymbols ds = format.getDecimalFormatSymbols();
			str = new Character(ds.getDecimalSeparator()).toString();
		}

		if (!allowNegative)
		{
			if (str.equals("-") || str.equals("+"))
			{
				str = null;	
			}
		}

		// Document content ends with an implied newline, hence the -1: content "12" plus that
		// newline has length 3, so inserting "5" at offset 2 yields "125".
		String targetString = content.getString(0, offs) + str +
							  content.getString(offs, length-offs - 1);

		length = targetString.length();

		format.parse(targetString, parsePos);
		int endIndex = parsePos.getIndex();

		// Text that does not parse fully is still accepted if the format allows fractions and the
		// character at the old text length is the first decimal separator. On an append, that
		// character is the one just typed.
		if (endIndex != targetString.length())
		{
			char lastChar = targetString.charAt(originalLength - 1);
			int decimalIndex = targetString.indexOf(decimalSeparator);

			if ((format.isParseIntegerOnly()) ||
							(lastChar != decimalSeparator) ||
							(decimalIndex != originalLength - 1)) return;
		}

		super.insertString(offs, str, a);
	} //insertString

	public void setLetters(String letters)
	{
		allowedletters = letters.toCharArray(); 
	}

	public String getLetters()
	{
		return new String(allowedletters);
	}

	protected ParsePosition parsePos = new ParsePosition(0);
	protected static DecimalFormat defaultFormat = new DecimalFormat();
}
