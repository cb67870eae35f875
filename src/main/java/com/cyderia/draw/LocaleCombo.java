/*
 * Combo box listing the ResourceManager's supported languages by display name, sorted, with the
 * entry for the current locale preselected. Each map value holds a language code and optionally a
 * country code, and these are turned into a Locale the same way in three places. Choosing an entry
 * stores its Locale for getLocale. A property change with res.localChanged set reselects the entry
 * for the locale captured at construction.
 */
package com.cyderia.draw;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;

/**
 * Displays a combo box for locale selection
 */
public class LocaleCombo extends JComboBox implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	private Map<String, String[]> languageMap = null;
    private transient ResourceManager res = ResourceManager.getInstance();
    /**
     * Captured once at construction; nothing in this class updates it later.
     */
    private transient Locale currentLocale = res.currentLocale;
    private transient Locale newLocale;
    
    Locale selectedLocale = currentLocale;

    /** Creates a new instance of LocaleCombo
     * @param size The size of the combo-box
     */
    public LocaleCombo(Dimension size) {
    	initComponents();
    	setMaximumSize(size);
    	setPreferredSize(size);
    	setMinimumSize(size);
    }
    
    private void initComponents() {
    	languageMap = res.getSupportedLanguages();
    	// Copying into a TreeMap orders the keys, so items appear in String order of their display
    	// names.
    	languageMap = new TreeMap<String, String[]>(languageMap);
    	Iterator<String> it = languageMap.keySet().iterator();

    	String ln, language = null;
    	while (it.hasNext()) {
    		ln = (String)it.next();
    		String[] lan_country_code = (String[])languageMap.get(ln);

    		Locale newval = null;
    		// One code gives a language-only Locale and two give language plus country, e.g.
    		// {"en","US"} gives en_US.
    		if (lan_country_code.length>1) {
    			newval = new Locale(lan_country_code[0], lan_country_code[1]);
    		} else {
    			newval = new Locale(lan_country_code[0]);
    		}

    		addItem(ln);
    		if (newval.toString().equals(currentLocale.toString())) {
    			selectedLocale = newval;
    			language = ln;
    		} else {
    			// fall back to English while the selected locale is an
    			// English one
    			if (selectedLocale.toString().startsWith("en"))
    				language = "English";
    		}
    	} // end while
    	// If no entry matched and the English fallback never applied, language is still null here.
    	setSelectedItem(language);
    	
    	addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			JComboBox cb = (JComboBox)e.getSource();
    			// The chosen display name is mapped back to its codes by scanning the sorted map,
    			// and the matching Locale becomes newLocale.
    			String localeNm = (String)cb.getItemAt(cb.getSelectedIndex());
    			
    			Iterator<String> it = languageMap.keySet().iterator();
    			while (it.hasNext()) {
    				String ln = (String)it.next();
    				    			if (localeNm.equals(ln)) {
    				String[] loc = (String[])languageMap.get(ln);
    				if (loc.length>1) {
    					newLocale = new Locale(loc[0], loc[1]);
    				} else {
    					newLocale = new Locale(loc[0]);
    				}
    				System.gc();
    				break;
    			}
            }
        }
      });
    }
    /**
     * @return The selected locale
     */
    public Locale getLocale() {
    	// Overrides Component.getLocale, returning null until the user has picked an entry rather
    	// than the component's own locale.
    	return newLocale;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    	if (res.localChanged) {
     		Iterator<String> it = languageMap.keySet().iterator();
        	while (it.hasNext()) {
        		String ln = (String)it.next();
        		String[] loc =(String[]) languageMap.get(ln);
        		Locale newval = null;
        		if (loc.length>1) {
        			newval = new Locale(loc[0], loc[1]);
        		} else {
        			newval = new Locale(loc[0]);
        		}
        		// Unlike initComponents, this compares Locale objects with equals rather than
        		// comparing their toString forms.
        		if (newval.equals(currentLocale)) {
        			setSelectedItem(ln);
        			return;
        		}
        	}
    	}
    }
}
