package com.cyderia.draw;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

import javax.swing.JToggleButton;

/**
 * This class manages current font information, font style and font size.
 */
public class FontManager implements PropertyChangeListener, ActionListener {

	/**
	 * Default constructor.
	 */
	public FontManager() {
		super();
		// The DrawDomain singleton, not this manager, is the source of every PropertyChangeEvent
		// fired here.
		propertyChangeSupport = new PropertyChangeSupport(DrawDomain.getInstance());
		//get default font name
		fontName = getDefaultFontName();
	}
	
	/**
	 * Invoked when an action occurs.
	 * @param evt
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// This assumes the source is a JToggleButton. Action commands other than italic, bold and
		// underline are ignored.
		JToggleButton jtb = (JToggleButton)evt.getSource();
		if (jtb.getActionCommand().equals("italic")) {
			italic(jtb.isSelected());
		}
		else if (jtb.getActionCommand().equals("bold")) {
			bold(jtb.isSelected());
		}
		else if (jtb.getActionCommand().equals("underline")) {
			underline(jtb.isSelected());
		}
	}
	
	/**
	 * Adds a property change listener to the manager.
	 * @param l
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	/**
	 * Sets bold text style.
	 * @param flag
	 */
	public void bold(boolean flag) {
		boldText = flag;
		
		// The old and new values 0 and 1 differ, so PropertyChangeSupport always fires. Listeners
		// get no real values and must read the style back from this manager.
		propertyChangeSupport.firePropertyChange("fontStyle", 0, 1);
	}
	
	/**
	 * Gets available fonts.
	 */
	public String[] getAvailableFonts() {

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        //gets all the available font family names
        String[] fontNames = ge.getAvailableFontFamilyNames(java.util.Locale.getDefault());
        return fontNames;
	}

	/**
	 * Gets bold text style.
	 */
	public boolean getBold() {
		return(boldText);
	}
	
	public Color getCurrentColour() {
		return currentColour;
	}

	/**
	 * Gets current font name.
	 */
	public String getCurrentFontName() {
		return(fontName);
	}
	
	/**
	 * Gets default font for different languages
	 */
	public String getDefaultFontName() {
		// Only the language is compared, so any zh, ja or ko locale gets SimSun whatever its
		// country.
		String defFontName = "SansSerif";
		// Language specific defaults here. CJK langs get SimSun font.
		if (java.util.Locale.getDefault().getLanguage().equals(
				new java.util.Locale("zh", "", "").getLanguage())
				|| java.util.Locale.getDefault().getLanguage().equals(
						new java.util.Locale("ja", "", "").getLanguage())
				|| java.util.Locale.getDefault().getLanguage().equals(
						new java.util.Locale("ko", "", "").getLanguage())) {
			defFontName = "SimSun";
		}
		return defFontName;
	}
	
	/**
	 * Gets font size.
	 */
	public int getFontSize() {
		return(fontSize);
	}
	
	/**
	 * Gets font style.
	 * @return
	 */
	public int getFontStyle() {		
		// Font.PLAIN is 0, so bold and italic together give Font.BOLD | Font.ITALIC = 3. Underline
		// has no bit in a Font style and is kept apart in underlineText.
		int fontMask = Font.PLAIN;
		if (boldText) {
			fontMask |= Font.BOLD;
		}
		if (italicText) {
			fontMask |= Font.ITALIC;
		}
		return(fontMask);
	}

	/**
	 * Gets font style with given properties.
	 * @param bold
	 * @param italic
	 * @return
	 */
	public int getFontStyle(boolean bold, boolean italic) {		
		int fontMask = Font.PLAIN;
		if (bold) {
			fontMask |= Font.BOLD;
		}
		if (italic) {
			fontMask |= Font.ITALIC;
		}
		return(fontMask);
	}
	
	/**
	 * Gets italic text style.
	 * @return
	 */
	public boolean getItalic() {
		return(italicText);
	}
	
	/**
	 * Gets property change support instance.
	 * @return
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return(propertyChangeSupport);
	}

	/**
	 * Gets underline text style.
	 * @return
	 */
	public boolean getUnderline() {
		return(underlineText);
	}
	
	/**
	 * Sets italic text style.
	 * @param flag
	 */
	public void italic(boolean flag) {
		italicText = flag;
		
		propertyChangeSupport.firePropertyChange("fontStyle", 0, 1);
	}
	
	/**
	 * This method noops.
	 * @param evt
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}
	
	/**
	 * Removes property change listener from property change support.
	 * @param l
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * Resets to default.
	 */
	public void reset() {
		// No property change fires here, and font name, size and colour are kept.
		boldText = false;
		italicText = false;
		underlineText = false;
	}

	public void setCurrentColour(Color currentColour) {
		this.currentColour = currentColour;
	}

	/**
	 * Sets current font with given font name.
	 * @param pfontName
	 */
	public void setCurrentFont(String pfontName) {
		fontName = pfontName;
		
		// A font change fires both events, fontStyle first and then fontType, so listeners of
		// either property refresh.
		propertyChangeSupport.firePropertyChange("fontStyle", 0, 1);
		propertyChangeSupport.firePropertyChange("fontType", 0, 1);
	}
	
	/**
	 * Sets font size with given size value.
	 * @param size
	 */
	public void setFontSize(int size) {
		fontSize = size;
		
		// The event still fires with null old and new values, because PropertyChangeSupport only
		// drops an event when both values are non-null and equal. Listeners read the size back
		// through getFontSize().
		propertyChangeSupport.firePropertyChange("fontSize", null, null);
	}

	/**
	 * Sets underline text style.
	 * @param flag
	 */
	public void underline(boolean flag) {
		underlineText = flag;
		
		propertyChangeSupport.firePropertyChange("fontStyle", 0, 1);
	}

	protected boolean boldText = false;
	protected Color currentColour = Color.BLACK;
	/**
	 * Field initializers run before the constructor body, which then replaces this value with
	 * getDefaultFontName().
	 */
	protected String fontName = "Arial";
	protected int fontSize = 12;
	protected boolean italicText = false;
	protected PropertyChangeSupport propertyChangeSupport;
	protected boolean underlineText = false;
}
