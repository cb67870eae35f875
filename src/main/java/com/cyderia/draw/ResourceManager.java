package com.cyderia.draw;

import com.cyderia.draw.IWB.IWBtoSVG;
import com.cyderia.draw.appcontrol.ApplicationControlManager;
import com.cyderia.draw.clipboard.ClipboardController;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sun.awt.shell.ShellFolder;

public final class ResourceManager
{
	/** The <code>ResourceManager</code> implementation.*/
    private static ResourceManager instance = null;

    /** Indicates whether the OS is Mac OS X or not. */
	private static boolean MAC_OS_X = (System.getProperty("os.name").toLowerCase().startsWith("mac os x"));	
	
	/** Indicates whether the OS is Linux or not. */
	private static boolean IS_LINUX = (System.getProperty("os.name").toLowerCase().startsWith("linux"));
	
    /** Constructor for a singleton. */
    private ResourceManager() {
        // Here the main form has not been created yet, so setupLocalisation() skips its UI
        // refresh.
        initComponents();
    }

    /**
     * Creates a new instance of class if one not already created.
     * @return instance of class.
     */
    public static ResourceManager getInstance() 
    {
		// Every caller takes the class lock, so the constructor runs at most once. The inner block
		// re-enters the same lock.
		synchronized (ResourceManager.class) {
            if (instance == null) {
                synchronized (ResourceManager.class) {
                    ResourceManager singleton = new ResourceManager();
                    instance = singleton;
                }
            }
        }
		return instance;
	}

	/** The <code>ApplicationControlManager</code> instance. */
	private ApplicationControlManager appControlManager = null;    
    
    /** The <code>ApplicationControlManager</code> class. */
    private Class<ApplicationControlManager> appControlManagerClass = null;
    
    /** The <code>PropertyResourceBundle</code> for all localised strings. */
    private PropertyResourceBundle appResourcebundle;

	/** The <code>Class</code> to get the loader. */
	private ClassLoader classLoader = null;
	
	/** The <code>ClipboardController</code> class. */
	private Class<ClipboardController> clipboardClass = null;
	
	/** The <code>ClipboardController</code> object. */	
	private ClipboardController clipboardController = null;

	private CyderiaController controller;

	/** The <code>EmailRegistrationDlg</code> class. */
	private Class<EmailRegistrationDlg> emailRegClass = null;

	/** The <code>EmailRegistrationDlg</code> instance. */
	private EmailRegistrationDlg emailRegDlg = null;

	/** The current locale. */
	public Locale currentLocale;
	
	/** The <code>ResourceBundle</code> for error strings. */
	private ResourceBundle errorResourceBundle;
	
	/** A hash table for error strings after the first retrieval. */
	private Hashtable<String, String> errors;
	
	/** The <code>FontManager</code> object. */
	private FontManager fontManager;
	
	/** The <code>FontManager</code> class. */
	private Class<FontManager> fontManagerClass = null;
	
	/** The <code>ViewContainerIF</code> instance. */
	private ViewContainerIF fullscreen = null;	
	
	/** The <code>ViewContainerIF</code> class. */
	private Class<ViewContainerIF> fullScreenClass = null;

	/** A <code>Hashtable</code> to store icons after the first retrieval. */
	private Hashtable<String, ImageIcon> icons;	
	
	private MainForm mainForm = null;
	
	private Class<MainForm> mainFormClass = null;	
	
	/** The current resource directory. */
	private String resourceDir = "resources";
	
	/** The <code>RegistrationManager</code> object. */
	private RegistrationManager registrationManager = null;	
	
	/** The <code>RegistrationManager</code> class. */
	private Class<RegistrationManager> registrationManagerClass = null;	
	
	/** The <code>SpotlightView</code> class. */
	private Class<ViewContainerIF> spotlightClass = null;
	
	/** The <code>SpotlightView</code> object. */
	private ViewContainerIF spotlightView = null;	
	
	/** The <code>IWBtoSVG</code> instance. */
	private IWBtoSVG iwbToSvg = null;	
	
	/** The <code>IWBtoSVG</code> class. */
	private Class<IWBtoSVG> iwbtosvgClass = null;

	/** The <code>DrawTutorial</code> object. */
	private DrawTutorial drawTutorial = null;	
	
	/** The <code>DrawTutorial</code> class. */
	private Class<DrawTutorial> drawtutorialClass = null;

	/** The WelcomeWindow */
	private static WelcomeWindow welcomeWindow = null;
	
	/** The <code>WelcomeWindow</code> class. */
	public Class<WelcomeWindow> welcomewindowClass = null;	

	/** The <code>ProtractorView</code> class. */
	private Class<ProtractorView> protractorClass = null;
	
	/** The <code>ProtractorView</code> object. */
	private ViewContainerIF protractorView = null;	
	
	/** A <code>Hashtable</code> to store strings after the first retrieval. */
	private Hashtable<String, String> strings;
	
	/** The MovieImporter object. */
	private MovieImporter movieImporter = null;
	
	/** Indicates whether QuickTime components supported or not. */
	private boolean qtSupported = false;
	
	/** Indicates whether the application locale has been changed. */
	public boolean localChanged = false;

    /** The method to change application locale.
     *  @param newLoc the new locale to switch to.
     */
    public void changeLocaleTo(Locale newLoc)
    {
		// The flag makes setupLocalisation() skip its tree refresh and pack, because the main form
		// is rebuilt by initComponents() below. Settings are saved before that rebuild. mainForm
		// must already exist.
		localChanged = true;
        currentLocale = newLoc;
		setupLocalisation(currentLocale);		
		mainForm.saveSettings();
		mainForm.initComponents();
		localChanged = false;		
		updateToolbar();
		DrawDomain.getInstance().getPageSorter().repaintButtonPanel();
		// The tutorial title is refreshed only on Windows, and only while a docked tutorial is
		// shown.
		if (M$Windoze() && getMainForm().dockingTutorial != null) {
			getDrawTutorial().updateTutorialTitle();
		}
    }

	/**
	 * Copies a file to another file
	 * @param fromFile the name of the file to be copied
	 * @param toFile the name of the new file
	 */	
	public void copyFile(final String fromFile, final String toFile)
	{
		// The copy runs on its own thread. The caller is not told when it ends, and errors are
		// only printed.
		Thread doWork = new Thread() 
		{
			public void run()
			{
				try 
				{
					FileInputStream fis = new FileInputStream(fromFile);
					FileOutputStream fos = new FileOutputStream(toFile);
					// Copies in 1024-byte chunks and writes only the count actually read.
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) 
					fos.write(buf, 0, i);
					fos.flush();
					fis.close();
					fos.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		};
	
		doWork.start();
	}

	/**
	 * Returns the icon image of a specific image
	 * @param appPath the full name of the file
	 * @return the icon image
	 */
	public ImageIcon getApplicatioIconImage(String appPath)
	{
		File file = new File(appPath);
        
    	ShellFolder sf = null;
		try	{
		  // Icon lookup goes through the JDK-internal shell folder API. A missing file is printed
		  // and null is returned.
		  sf = ShellFolder.getShellFolder(file);    
		} catch (FileNotFoundException e) {
		  e.printStackTrace();
		}

    	ImageIcon img = null;
    	if (sf != null) {
    		img = new ImageIcon(sf.getIcon(true));
    	}		
		
		return img;
	} 
	
	/** Gets the <code>ApplicationControlManager</code> object. 
	 * @return appicontrolmanager the <code>ApplicationControlManager</code> object*/
	public ApplicationControlManager getApplicationControlManager()
	{
		if (appControlManagerClass == null) 
			return null;
		
		// A single instance is created lazily. On failure the field stays null and the next call
		// tries again.
		if (appControlManager == null) {
			try {
				appControlManager = appControlManagerClass.newInstance();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadappcontrol"));
				e.printStackTrace();
			}
		}
		
		return appControlManager;
	}
	
	/** Gets the <code>BufferedImage</code> object of an image file.
	 *  @param imageName the image file.
	 */
	public BufferedImage getBufferedImage(String imageName)
	{
		Image image = getImage(imageName);		        
        // Waits until the image is fully loaded, so getWidth(null) and getHeight(null) do not
        // report -1.
        MediaTracker tracker = new MediaTracker(getMainForm());
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
			System.out.println(e.getMessage());
        }
		
		BufferedImage returnImage = null;
		if (image != null) {					
			returnImage = PageRenderer.getBufferedImage(image.getWidth(null), image.getHeight(null));
			
			// render into it
			if (returnImage != null) {
				Graphics2D g2D = returnImage.createGraphics();				
				g2D.drawImage(image, 0, 0, null);
				g2D.dispose();
			}
		}
		
		return returnImage;		
	}
	
	/**
	 * Gets the path of the Clipart directory
	 * @return the Clipart directory path
	 */
	public String getClipartDirPath()
	{	
		if (M$Windoze()) {
			//check if the directory exists under the all users profile folder
	        String appdata = System.getenv("APPDATA");
	        String dirPath;
	        // os.version must parse as a decimal number such as "6.1". Versions 6.0 and above use
	        // the all-users folder directly; older versions also insert the last segment of
	        // APPDATA.
	        if (Double.parseDouble(System.getProperty("os.version")) >= 6.0) {
	        	dirPath = System.getenv("ALLUSERSPROFILE") + "\\Draw\\clipart\\";
	        } else {
	        	// The last segment keeps its leading backslash: "C:\Documents and
	        	// Settings\x\Application Data" becomes "\Application Data", which is joined right
	        	// after ALLUSERSPROFILE.
	        	appdata = appdata.substring(appdata.lastIndexOf("\\"));
	        	dirPath = System.getenv("ALLUSERSPROFILE") + appdata + "\\Draw\\clipart\\";
	        }
	        
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
	        	if (Double.parseDouble(System.getProperty("os.version")) >= 6.0) {	        		
	        		dirPath = System.getenv("ALLUSERSPROFILE") + "\\Draw\\clipart\\";
	        	} else {
					dirPath = System.getenv("ALLUSERSPROFILE") + appdata + "\\Draw\\clipart\\";							
	        	}				
			}

			return dirPath;
		} 
		else if (isMac()) {		
			String clipdir = System.getProperty("file.separator") + "Library" +	System.getProperty("file.separator") + 
					"Application Support" +	System.getProperty("file.separator") + "cyderia" + System.getProperty("file.separator") +
					"clipart";
					
			return clipdir;				
		} 		 
		else {		
			File clipFile = new File( System.getProperty("user.home") + "/clipart");
			if (!clipFile.exists() ) {
				// On Linux, the bundled clipart is extracted into the home directory the first
				// time ~/clipart is missing.
				unpackClipart();
			}
			
			return System.getProperty("user.home") + "/clipart";
		}
	}	
	
	/** Gets the <code>ClipboardController</code> object. 
	 * @return cbcontrol the <code>ClipboardController</code> object*/
	public ClipboardController getClipboardController()
	{
		// Unlike most getters, a missing class is reported to the user here before returning null.
		if (clipboardClass == null) {
		   JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadclipcontrol"));
			return null;	
		}
		
		if (clipboardController == null) {			
			try {
				clipboardController = clipboardClass.newInstance();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadclipcontrol"));
				e.printStackTrace();
			}
		}
		
		return clipboardController;
	}	
	
	/** 
	 * Method to retrieve the Locale.
	 * @return the current Locale
	 */
	public Locale getCurrentLocale()
	{
		return currentLocale;
	}	
	
    /** 
     * Gets the current locale in string form.
     * @return the current locale.
     */
	public String getCurrentLocaleAsString()
	{
		String locString = "";
		String lang      = currentLocale.getLanguage();
		String country   = currentLocale.getCountry();
		
		// A locale with only a country reuses the lowercased country as its language: a locale
		// with no language and country "DE" gives "de_DE". "en" with no country gives "en_".
		if (lang.equals("")) {
			lang = country.toLowerCase();
		}
		
		locString = lang + '_' + country;
		return locString;
	}	
	
	/**
	 * Method to get a cursor
	 * @param filename The name of the cursor image file
	 * @param point The hotspot of the cursor
	 * @param cursorname The name of the cursor
	 * @return the cursor, the default cursor if an error occurs
	 */
	public Cursor getCursor(String filename, Point point, String cursorname)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The default cursor is returned if creating the custom cursor fails for any reason.
		Cursor c = Cursor.getDefaultCursor();
		try {
			c = toolkit.createCustomCursor(getImage(filename),
			point, cursorname);
		} catch (Exception e) {}
		
		return(c);        
	}

	/** Get and return an instance of the <code>DrawTutorial</code> object 
	* @return the DrawTutorial object
	**/
	public DrawTutorial getDrawTutorial()
	{
		// A missing class or a failed creation hides the tutorial and returns null.
		if (drawtutorialClass == null) {
			System.out.println("Failed to load Draw Tutorial class");
			getMainForm().showTutorial(false);
			return null;
		}
		
		if (drawTutorial == null) {
			try	{
				drawTutorial = drawtutorialClass.newInstance();
			} catch (Exception e) {
				System.out.println("Failed to load Draw Tutorial class-2");
				e.printStackTrace();
				getMainForm().showTutorial(false);
				return null;
			}
		}
		
		return drawTutorial;
	}	
	
	/** Get and return an instance of the <code>EmailRegistrationDlg</code> object 
	* @return DlgEmailregistration
	**/
	public EmailRegistrationDlg getEmailRegistration()
	{
		if (emailRegClass == null) {
			System.out.println("emailRegClass == null");
			return null;
		}
		if (emailRegDlg == null) {
			try	{
				emailRegDlg = emailRegClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return emailRegDlg;
	}
	
    /** Gets a specific string from a set of error strings and returns the string.
     *  @param stringName the name of the string required from the error strings.
     *  @return the string.
     */
    public String getErrorString(String stringName)
    {        
        String returnString = null;
		
		if( errors == null) {
			errors = new Hashtable<String, String>(); 
		}    
		
		// Both the error cache and the error bundle are created on first use, in the locale
		// current at that time. changeLocaleTo() resets only the application strings, so error
		// strings keep the first locale.
		if (currentLocale == null) {
			currentLocale = Locale.getDefault();
		}
		
		returnString = errors.get(stringName); 
		
		if (returnString == null) {
			if (errorResourceBundle == null) {
				try {
					// The bundle is looked up under the package path first, then under "props" at
					// the root. If both are missing, MissingResourceException propagates.
					errorResourceBundle = ResourceBundle.getBundle("com/cyderia/draw/props/errors", currentLocale);
				} catch (MissingResourceException mre) {
					errorResourceBundle = ResourceBundle.getBundle("props/errors", currentLocale);
				}
			} 		
			
			// A missing key throws MissingResourceException and nothing is cached for it.
			returnString = errorResourceBundle.getString(stringName);
			errors.put(stringName, returnString);
		}
		return returnString;
    }

	/**
	* This method creates the full executable file path  
	* @param name the name of the executable to be called
	*/
	public String getExe(String name)
	{
		String exeName = null;
		if (M$Windoze()) {
			exeName =  getHomeDir().concat(name).concat(".exe");
		}
		// Null on every OS other than Windows.
		return exeName;
	}	
	
	/** Gets the <code>FontManager</code> object. 
	 * @return fontman the <code>FontManager</code> object*/
	public FontManager getFontManager()
	{
		if (fontManagerClass == null) {
			return null;
		}
		
		if (fontManager == null) {
			try	{
				fontManager = fontManagerClass.newInstance();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, getErrorString("FailedtoloadfontMan"));
				e.printStackTrace();
			}
		}
		
		return fontManager;
	}
	
	/** Gets the <code>ViewContainerIF</code> object. 
	 * @return fullscreen the <code>ViewContainerIF</code> object*/
	public ViewContainerIF getFullScreen()
	{
		if (fullScreenClass == null) {
			return null;
		}
		
		if (fullscreen == null) {
			try {
				// On failure, null is returned and the next call tries again.
				fullscreen = fullScreenClass.newInstance();
			} catch (Exception e) {
				   JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadfullscreen"));
				e.printStackTrace();
				fullscreen = null;
			}
		}
		
		return fullscreen;
	}	
	
	/**
	 * Gets the path to the help directory
	 * @return the path to the help directory
	 */
	public String getHelpDir()
	{
		
		if (M$Windoze()) 
		{
			return getHomeDir();
		} else if (isMac()) {
			String hlpdir = System.getProperty("file.separator") + "Library" +  System.getProperty("file.separator") + 
					"Application Support" + System.getProperty("file.separator") + "cyderia" + System.getProperty("file.separator") +
							"help" + System.getProperty("file.separator");				
							
			System.out.println(hlpdir);
			return hlpdir;		
		}
		// On Linux the guide ships with the classes in help/. From a jar it is copied into ~/help,
		// as the clipart and icons are unpacked into the home folder, so the desktop can open it.
		try {
			URL guide = getClass().getResource("/help/DrawSA_UG_en.pdf");
			if (guide.getProtocol().equals("file"))
				return new File(guide.toURI()).getParent() + File.separator;
			File helpDir = new File(System.getProperty("user.home"), "help");
			helpDir.mkdirs();
			InputStream is = guide.openStream();
			Files.copy(is, new File(helpDir, "DrawSA_UG_en.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
			is.close();
			return helpDir.getPath() + File.separator;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return "";
	}
	
    /** Gets the home directory of the application.
     *  @return the home directory of the application.
     */
    public String getHomeDir()
    {
		String homeDir = "";
	    // Only "%20" is decoded back to a space. Any other percent escape in the code source URL
	    // stays in the path.
	    String sourceDir = getClass().getProtectionDomain().getCodeSource().getLocation().
	    		getPath().replaceAll("%20", " ");

	    if (sourceDir.toLowerCase().endsWith(".jar")) {			
	    	// When running from a jar, this drops the first character and the jar file name:
	    	// "/C:/Program Files/CydeRia/Draw/draw.jar" becomes "C:/Program
	    	// Files/CydeRia/Draw/". The result keeps its trailing '/', and callers append names
	    	// to it directly.
	    	homeDir = sourceDir.substring(1, sourceDir.lastIndexOf('/')+1);
		} else if (M$Windoze()) {
			// Outside a jar on Windows, the URL path starts with '/' before the drive letter, as
			// in "/C:/...". That slash is dropped here.
			homeDir = sourceDir.substring(1);
		} else {
			homeDir = sourceDir;
		}

		return homeDir;
    }	
	
	/** Gets a specific icon from a set of application icons and returns the icon image.
	 *  @param iconName the name of the icon required from the application icons.
	 *  @return the icon image.
	 */
	public ImageIcon getIcon(String iconName)
	{
		ImageIcon returnIcon = null;
		// Icons are cached by name after their first load.
		returnIcon = (ImageIcon) icons.get(iconName);
		
		if (returnIcon == null) {
			returnIcon = new ImageIcon(getImage(iconName));
			icons.put(iconName, returnIcon);
		}
		return returnIcon;			
	}

	/**
	 * Determines the path of the internal Icon directory
	 * @return the path of the Icon directory
	 */	
	public String getIconDirPath()
	{
		if (M$Windoze()) {
			//check if the directory exists under the all users profile folder
	        String appdata = System.getenv("APPDATA");
	        String dirPath;
	        if (Double.parseDouble(System.getProperty("os.version")) >= 6.0) {
	        	dirPath = System.getenv("ALLUSERSPROFILE") + "\\Draw\\icons\\";
	        } else {
	        	// The last segment keeps its leading backslash, as in the clipart path, so it can
	        	// be joined directly after ALLUSERSPROFILE.
	        	appdata = appdata.substring(appdata.lastIndexOf("\\"));
	        	dirPath = System.getenv("ALLUSERSPROFILE") + appdata + "\\Draw\\icons\\";
	        }
			
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory()) {
	        	if (Double.parseDouble(System.getProperty("os.version")) >= 6.0) {	        		
	        		dirPath = System.getenv("ALLUSERSPROFILE") + "\\Draw\\icons\\";
	        	} else {
					dirPath = System.getenv("ALLUSERSPROFILE") + appdata + "\\Draw\\icons\\";							
	        	}				
			}

			return dirPath;
		} 
		else if (isMac()) {		
			String icondir = System.getProperty("file.separator") + "Library" +	System.getProperty("file.separator") + 
					"Application Support" +	System.getProperty("file.separator") + "cyderia" + System.getProperty("file.separator") +
					"icons";
			
		    System.out.println(icondir);		
			return icondir;				
		} 		 
		else {		
			File icDir = new File( System.getProperty("user.home") + "/icons");
			if (!icDir.exists() ) {
				// On Linux, the bundled icons are extracted into the home directory the first time
				// ~/icons is missing.
				unpackIcons();
			}
			return System.getProperty("user.home") + "/icons";
		}
	}		
	
    /** Gets a specific image.
     *  @param imageName the name of the image to obtain.
     */
    public Image getImage(String imageName)
    {
		Image image = null;
		try {
			// Only IOException is caught. A resource that does not exist gives a null URL, and
			// ImageIO.read then throws IllegalArgumentException.
			image = ImageIO.read(classLoader.getResource(resourceDir + "/" + imageName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return image;
    }
    
	/**
	 * Gets the <code>IWBtoSVG</code> object
	 * @return the IWBtoSVG object
	 */
	public IWBtoSVG getIWBtoSVG()
	{
		if (iwbtosvgClass == null) {
			JOptionPane.showMessageDialog(null, "Failed to load IWB class");
			return null;
		}
			
		if (iwbToSvg == null) {
			try {
				iwbToSvg = iwbtosvgClass.newInstance();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Failed to load IWB class");
				e.printStackTrace();
			}
		}
		
		return iwbToSvg;
	}    
    
	/**
	* This method creates the full path for a Linux library 
	* @param name the name of the library
	* @return the full path of the library file
	*/
	public String getLinuxLibraryPath(String name)
	{                      
		String libName = "lib" + name + ".so";			
		String homeDir = "";
		String sourceDir = getClass().getProtectionDomain().getCodeSource().getLocation()
				.getPath().replaceAll("%20", " ");

		if (!sourceDir.toLowerCase().endsWith(".jar")) {
			homeDir = sourceDir;
			homeDir = homeDir.replace('/',File.separatorChar);
			
			if (!sourceDir.toLowerCase().endsWith("/")) {
				sourceDir += "/";
			}
			
			if (!sourceDir.toLowerCase().startsWith("/")) {
				sourceDir = "/" + sourceDir; 
			} 		
			// Outside a jar, the library is expected next to the classes as "lib<name>.so", with a
			// leading and trailing '/' ensured. "Controller" gives ".../libController.so".
			return sourceDir + libName;			
		}

		// Inside a jar, a root entry named exactly "lib<name>.so" is copied to a temp file. The
		// temp path is returned even when no entry matches or the copy fails, and System.load then
		// throws UnsatisfiedLinkError.
		FileNameToolbox utils = new FileNameToolbox();
		String tempLib = utils.createFileInTemp(libName);
		System.out.println(tempLib);	
		
		try {
			JarFile myJar = new JarFile(sourceDir);
			Enumeration<JarEntry> e = myJar.entries();
			while (e.hasMoreElements()) {
				JarEntry entry = e.nextElement();
				if( entry.getName().equals(libName)) {
					InputStream is = myJar.getInputStream(entry);
					FileOutputStream fos = new FileOutputStream(tempLib);
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = is.read(buf)) != -1) { 
						fos.write(buf, 0, i);
					}
					fos.flush();
					is.close();
					fos.close();
				}                                       
			}
			return tempLib;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		return tempLib;
	}	    
	
	/** Gets the <code>MainForm</code> object.
	 * @return the <code>MainForm</code>instance
	 */
	public MainForm getMainForm()
	{ 
		if (mainFormClass == null) {
			return null;
		}
		
		if (mainForm == null)
		{
			try {
				mainForm = mainFormClass.newInstance();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadmainform"));
				ex.printStackTrace();
			}	
		}
	
		
		return mainForm;
	}	
	
	public MovieImporter getMovieImporter()
	{
		if (movieImporter != null && qtSupported)
			return movieImporter;
		return null;
	}
	
	/** 
	 * This method assumes that the program files directory  
	 * is the directory at the same level as where CydeRia is installed
	 * @return the program files pathway
	 */		
	public String getProgramFilesPath()
	{
		String sysPath = "";
		String usrPath = getHomeDir();			
		// The install root is the text before the last "CydeRia" (checked first) or "Cyderia"
		// folder: "C:/Program Files/CydeRia/Draw/" gives "C:/Program Files/". An index of 0
		// would leave an empty path, so only a positive index counts.
		int index = usrPath.lastIndexOf("CydeRia");
		int index2 = usrPath.lastIndexOf("Cyderia");
		if (index > 0) {
			sysPath = usrPath.substring(0, index);
		} else if (index2 > 0) {
			sysPath = usrPath.substring(0, index2);
		} else {
			sysPath = "C:\\Program Files";
		}

		// Only a path that exists is made absolute through File. A trailing separator is always
		// added, so callers can append names directly.
		File f = new File(sysPath);		
		if (f.exists() && f.isDirectory()) {
			sysPath = f.getAbsolutePath();
		}

		if (!sysPath.endsWith(File.separator)) {
			sysPath = sysPath + File.separator;
		}
		return sysPath;
	}

	/** Gets the <code>ViewContainerIF</code> object. 
	 * @return Protractor view the <code>ViewContainerIF</code> object*/
	public ViewContainerIF getProtractorView()
	{
		if (protractorClass == null) {
			return null;
		}
		
		if (protractorView == null) {
			try {
				protractorView = protractorClass.newInstance();
			} catch (Exception e) {
				   JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadfullscreen"));
				e.printStackTrace();
				protractorView = null;
			}
		}
		
		return protractorView;
	}	
	
	/** Gets the <code>RegistrationManager</code> object.
	 * @return the <code>RegistrationManager</code> instance*/
	public RegistrationManager getRegistrationManager()
	{
		if (registrationManagerClass == null) {
			return null;
		}
			
		if (registrationManager == null){ 
			try	{
				registrationManager = registrationManagerClass.newInstance();				
			} catch (Exception e) {
				   JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadregman"));
				e.printStackTrace();
			}
		}
		
		return registrationManager;
	}	
    
	/**
	 * Gets the path to the scripts directory
	 * @return the path to the scripts
	 */
	public String getScriptsDir()
	{
		if (isMac()) {
			return System.getProperty("user.home") + "/Library/Application Support/Cyderia/scripts";	
		}
		// getHomeDir() ends with a separator, so "scripts" is appended directly.
		return getHomeDir() + "scripts";
	}
	
	/** Gets the <code>ViewContainerIF</code> object. 
	 * @return spotlightview the <code>ViewContainerIF</code> object*/
	public ViewContainerIF getSpotlightView()
	{
		if (spotlightClass == null) {
			return null;
		}
		
		if (spotlightView == null) {
			try {
			    spotlightView = spotlightClass.newInstance();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, getErrorString("Failedtoloadfullscreen"));
				ex.printStackTrace();
				spotlightView = null;
			}
		}
		
		return spotlightView;
	}	
	
    /** Gets a specific string from a set of application strings and returns the string.
     *  @param stringName the name of the string required from the application strings.
     *  @return the string.
     */
    public String getString(String stringName)
    {        
        String returnString = null;
		returnString = (String) strings.get(stringName); 
		
		if (returnString == null) {
			// Values are trimmed before caching. A missing key throws MissingResourceException.
			returnString = appResourcebundle.getString(stringName);
			returnString = returnString.trim();
			strings.put(stringName, returnString);
		}
	
		return returnString;
	}	
	    
	/** 
	 * Gets a map of available application locales
	 * @return a map of the available application locales	 
	 */	
	public HashMap<String, String[]> getSupportedLanguages()
	{
		String sourceDir = getClass().getProtectionDomain().getCodeSource().getLocation()
				.getPath().replaceAll("%20", " ");
		Vector<String> locales = new Vector<String>();
		HashMap<String, String[]> languageMap = new HashMap<String, String[]>();
				
		if (sourceDir.toLowerCase().endsWith(".jar")) {
			try {
				JarFile myJar = new JarFile(sourceDir);
				Enumeration<JarEntry> e = myJar.entries();
				while (e.hasMoreElements()) {
					JarEntry entry = e.nextElement();
					if (entry.getName().startsWith("props")) {
						if (!entry.isDirectory()) {
							if (entry.getName().startsWith("props/strings_") &&
									entry.getName().endsWith("properties")) {
								// The prefix "props/strings_" is 14 characters long, so
								// "props/strings_de_DE.properties" yields "de_DE" and
								// "props/strings_fr.properties" yields "fr".
								String loc = entry.getName().substring(14, entry.getName().lastIndexOf('.'));
								locales.add(loc);											
							}
						}
					} else if (entry.getName().startsWith("com/cyderia/draw/props")) {
						if (!entry.isDirectory()) {
							if (entry.getName().startsWith("com/cyderia/draw/props/strings_") &&
									entry.getName().endsWith("properties")) {
								// The prefix "com/cyderia/draw/props/strings_" is 31 characters
								// long, so "com/cyderia/draw/props/strings_pt_BR.properties"
								// yields "pt_BR".
								String loc = entry.getName().substring(31, entry.getName().lastIndexOf('.'));
								locales.add(loc);
							}
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} 
		else {
			sourceDir = getHomeDir();
			File dir = new File(sourceDir + "com/cyderia/draw/props");
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					String fileName = new String(files[i].getName());
					if (!files[i].isDirectory() && fileName.startsWith("strings") && 
							fileName.endsWith("properties") && fileName.indexOf('_') > 0) {
						// The prefix "strings_" is 8 characters long, so "strings_fr.properties"
						// yields "fr". The underscore test above leaves out a file with no locale
						// suffix.
						String loc = fileName.substring(8, fileName.lastIndexOf('.'));
						locales.add(loc);										
					}
				}
				files = null;				
			}
		} 
        
        Enumeration<String> en = locales.elements();
        while (en.hasMoreElements()) {         		
        	String localeName = (String)en.nextElement();   
        	// A two-letter name is a bare language. It is keyed by its display name and stored
        	// only if that key is not taken yet. Entries are visited in jar or directory order, so
        	// a bare language listed after one of its country variants is still added.
        	if (localeName.length() == 2 ) {			
				Locale loc = new Locale(localeName);
				if (!languageMap.containsKey(loc.getDisplayLanguage())) {
					languageMap.put(loc.getDisplayLanguage(), new String[] {localeName});		
				}				
			} else {
				// Any name that is not two letters is taken as "ll_CC": "pt_BR" gives language
				// "pt" and country "BR". A shorter name makes substring(3) throw.
				String language = localeName.substring(0,2);
				String country  = localeName.substring(3);
				Locale loc = new Locale(language, country);
				String displayname = loc.getDisplayLanguage();

				// These two names get fixed display names instead of the one from
				// getDisplayLanguage(). The second test uses endsWith, so any name ending in
				// "va_ES" matches.
				if (localeName.equals("eu_ES")) {
					displayname = "Euskera";
				}
				else if (localeName.endsWith("va_ES")) {
					displayname = "Valenciano";
				}
				
				// A bare entry with the same display name is dropped, and the variant is stored as
				// "Language (Country)", e.g. "Portuguese (Brazil)" mapped to {"pt", "BR"}.
				if (languageMap.containsKey(displayname)) {
					languageMap.remove(displayname);
				}
				languageMap.put(displayname + " (" + loc.getDisplayCountry() + ")" , 
						new String[] {language, country});
			}	        	
        }         

        return languageMap;
    }    
	
	/** 
	 * Gets the <code>CyderiaController</code>
	 * @return the CyderiaController object
	 */
	public CyderiaController getCyderiaController()
	{
		if (controller == null) {
			controller = new CyderiaController();

			if (controller == null) {
				System.out.println("cyderia controller == null");
				return null;
			}
		}
		
		// The native controller library is loaded at most once per process through the static
		// flag. On Linux, only UnsatisfiedLinkError is caught.
		if (!CyderiaController.libLoaded) {
			if (M$Windoze()) {
				try {
					System.load(getHomeDir() + "Controller.dll" );
					CyderiaController.libLoaded = true;
				} catch( Throwable t) {
			                System.out.println( t.getMessage() );
				}	
			} else if(isMac()) {
				try {
					loadMacLibrary("Controller");	
					CyderiaController.libLoaded = true;
				} catch( Throwable t ) {
					System.out.println( t.getMessage() );
				}
			} else {
				try	{
					loadLinuxLibrary( "Controller" );
					CyderiaController.libLoaded = true;
				} catch( UnsatisfiedLinkError e ) {
					System.out.println( e.getMessage() );
				}					
			}

			// When the library fails to load, null is returned but the controller object is kept
			// for the next call.
			if (!CyderiaController.libLoaded) {
				System.out.println( getHomeDir() + "Controller library" +  " not loaded" );
				return null;
			}
		}
			
		// If registration fails, the controller is dropped, so the next call builds and registers
		// a new one.
		if (!controller.alreadyRegistered()) {
			if (!controller.registerWithCyderia()) {
			System.out.println("controller not registered");
			controller = null;
			}
		}
		return controller;
	}

	/** 
	 * Gets the <code>WelcomeWindow</code> object
	 * @return the WelcomeWindow object
	 */
	public WelcomeWindow getWelcomeWindow()
	{
		// Stays null until showWelcomeWindow() has created the window.
		return welcomeWindow;
	}	
	
	/**
	* This method creates the full path for a windows dll library 
	* from the name of file that contains the library 
	* @param name the name of the file that contains the library
	* @return the full path of the library file
	*/
	public String getWin32LibraryPath(String name)
	{
		String libName = name;
		libName = getHomeDir() + libName + ".dll";
		return libName;		
	}	
	
	/** Tests for the existence of a specific image file. 
	 *  @param imagename the image file to check for existence.
	 *  @return true if image file exists.
	 */
	public boolean imageFileExists(String imagename)
	{
		// True only when the class loader finds the file under the current resource directory.
		URL url = classLoader.getResource(resourceDir + "/" + imagename);
		if (url == null )  // File does't exist
			return(false); 
			
		return(true);
	}
    
    /** Initialiser method for setting up common components. */
	private void initComponents()
	{
		classLoader = this.getClass().getClassLoader();		
		icons = new Hashtable<String, ImageIcon>();			
        
        currentLocale = Locale.getDefault();
        setupLocalisation(currentLocale);
        
		if(isMac()) {
			resourceDir = "com/cyderia/draw/resources";			
		
			// Each platform class is looked up by name. A missing class leaves its field null, and
			// the matching getter then returns null. Only Windows sets the tutorial and welcome
			// window classes.
			mainFormClass = (Class<MainForm>)loadClass("com.cyderia.draw.MacMainForm");
			clipboardClass = (Class<ClipboardController>)loadClass("com.cyderia.draw.clipboard.MacClipboardController");
			fullScreenClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.MacFullScreen");
			spotlightClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.MacSpotlightView");
			fontManagerClass = (Class<FontManager>)loadClass("com.cyderia.draw.MacFontManager");
			appControlManagerClass = (Class<ApplicationControlManager>)loadClass("com.cyderia.draw.appcontrol.MacApplicationControlManager");
			registrationManagerClass = (Class<RegistrationManager>)loadClass("com.cyderia.draw.MacRegistrationManager");
			iwbtosvgClass = (Class<IWBtoSVG>)loadClass("com.cyderia.draw.IWB.MacIWBtoSVG");
			emailRegClass = (Class<EmailRegistrationDlg>)loadClass("com.cyderia.draw.EmailRegistrationDlg");
			protractorClass = (Class<ProtractorView>)loadClass("com.cyderia.draw.MacProtractorView");
		} else if (M$Windoze()) {
			resourceDir = "com/cyderia/draw/resources";			
			
			mainFormClass = (Class<MainForm>)loadClass("com.cyderia.draw.WinMainForm");
			clipboardClass = (Class<ClipboardController>)loadClass("com.cyderia.draw.clipboard.WinClipboardController");
			fullScreenClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.WinFullScreen");
			spotlightClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.WinSpotlightView");
			fontManagerClass = (Class<FontManager>)loadClass("com.cyderia.draw.FontManager");
			appControlManagerClass = (Class<ApplicationControlManager>)loadClass("com.cyderia.draw.appcontrol.WinApplicationControlManager");
			registrationManagerClass = (Class<RegistrationManager>)loadClass("com.cyderia.draw.WinRegistrationManager");
			iwbtosvgClass = (Class<IWBtoSVG>)loadClass("com.cyderia.draw.IWB.WinIWBtoSVG");
			drawtutorialClass = (Class<DrawTutorial>)loadClass("com.cyderia.draw.WinDrawTutorial");
			welcomewindowClass = (Class<WelcomeWindow>)loadClass("com.cyderia.draw.WinWelcomeWindow");
			emailRegClass = (Class<EmailRegistrationDlg>)loadClass("com.cyderia.draw.EmailRegistrationDlg");
			protractorClass = (Class<ProtractorView>)loadClass("com.cyderia.draw.WinProtractorView");																					
		} else {
			resourceDir = "com/cyderia/draw/resources";
						
			mainFormClass = (Class<MainForm>)loadClass("com.cyderia.draw.LinMainForm");
			clipboardClass = (Class<ClipboardController>)loadClass("com.cyderia.draw.clipboard.LinClipboardController");
			fullScreenClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.LinFullScreen");			
			spotlightClass = (Class<ViewContainerIF>)loadClass("com.cyderia.draw.SpotlightView");
			fontManagerClass = (Class<FontManager>)loadClass("com.cyderia.draw.FontManager");
			appControlManagerClass = (Class<ApplicationControlManager>)loadClass("com.cyderia.draw.appcontrol.LinApplicationControlManager");
			iwbtosvgClass = (Class<IWBtoSVG>)loadClass("com.cyderia.draw.IWB.LinIWBtoSVG");
			registrationManagerClass = (Class<RegistrationManager>)loadClass("com.cyderia.draw.LinRegistrationManager");
			emailRegClass = (Class<EmailRegistrationDlg>)loadClass("com.cyderia.draw.EmailRegistrationDlg");
			protractorClass = (Class<ProtractorView>)loadClass("com.cyderia.draw.ProtractorView");
		}

		try {
			// QuickTime support is optional. If the class is missing, loadClass() returns null and
			// newInstance() fails. That failure, or any Error while linking, leaves qtSupported
			// false and movieImporter null.
			movieImporter = (MovieImporter)(loadClass("com.cyderia.draw.QTOrganiser").newInstance());
			qtSupported = true;
        } catch (Exception e) {
        } catch (Error e) {
        }
	}
    
	/** Method to test if the OS is Linux. 
	 * @return <code>true</code> if the OS is Linux; <code>false</code> otherwise
	 */
	public boolean isLinux()
	{
		return(IS_LINUX);		
	}
	
	/** Method to test if the OS is Mac OS-X. 
	 * @return <code>true</code> if the OS is Mac OS-X; <code>false</code> otherwise
	 */
	public boolean isMac()
	{
		return(MAC_OS_X);	
	}
	
	/**
	 * Test whether the application has access to the QuickTime library
	 * @return true if QuickTime is supported; false otherwise
	 */
	public boolean isQTSuported()
	{		
		return(qtSupported);
	}	
	
    /**
     * Load class from path.
     * @param className name of the class.
     * @return returns the loaded class, or null if it cannot be found.
     */
    private Class<?> loadClass(String className)
    {
		// initComponents() sets the loader before any lookup. This check covers calls made before
		// that.
		if (classLoader == null) {
			classLoader = this.getClass().getClassLoader();      
		}

		try {
			return classLoader.loadClass(className);
		}
		catch (ClassNotFoundException e) {
			return null;
		}
    }
    
    /**
	* This method loads the FastWorkbook library for the current OS
	* (FastWorkbookFile.dll on Windows, the FastWorkbook jnilib on Mac OS-X, the FastWorkbook .so on Linux)
	*/
	public void loadFastWorkbookLibrary() throws UnsatisfiedLinkError
	{
		String wblib = "FastWorkbook";
		
		// The OS tests are exclusive, so exactly one of the three loads runs.
		if (isMac()) {
			loadMacLibrary(wblib);
		} 
		
		if (M$Windoze()) {
			// On Windows the library file carries a "File" suffix: "FastWorkbook" becomes
			// "<home>FastWorkbookFile.dll".
			wblib = getWin32LibraryPath(wblib + "File");
			System.load(wblib);
		} 
		
		if (isLinux()) {
			loadLinuxLibrary(wblib);
		}
	}		

	/**
	* This method loads the library 
	* @param libname the name of the library to be loaded
	*/
	public void loadLinuxLibrary(String libname) throws UnsatisfiedLinkError
	{
		libname = getLinuxLibraryPath(libname);		
		System.load(libname);
	}
	    
    /**
     * Loads a Mac imported java library for JNI.
     * @param libname the name of the library.
	 */    
	public void loadMacLibrary(String libname) throws UnsatisfiedLinkError
	{
		 // The separator is prepended because getHomeDir() strips the leading '/' in the jar case.
		 // "/Applications/CydeRia/draw.jar" gives home "Applications/CydeRia/", so the library
		 // loaded is "/Applications/CydeRia/libController.jnilib".
		 libname = System.getProperty("file.separator") + getHomeDir() + "lib" + libname + ".jnilib";
		 System.load( libname );
	}	
	
    /** 
     * Method to test if the OS is not Linux or Mac OS-X
     * @return <code>true</code> if the OS is not Linux or Mac; <code>false</code> otherwise
     */
    public boolean M$Windoze()
    {
		// Any OS that is neither Mac OS X nor Linux is treated as Windows.
		if (isMac() || isLinux()) {
            return false;
        }
		return true;        
    }

	/** 
	* Check if mnemonics are supported on the current OS and localisation
	* (not on Mac OS-X, nor for Korean, Chinese or Japanese)
	* @return true if keys are supported; false if not
	*/
	public boolean mneumonicsSupported() 
    {
		if (M$Windoze() || isLinux()) {
            if (currentLocale == null) {
                currentLocale = Locale.getDefault();
            }
            // Korean, Chinese and Japanese turn mnemonics off. On Mac OS X they are always off.
            if (currentLocale.getLanguage().equals(new Locale("ko", "", "").getLanguage()) || 		
                currentLocale.getLanguage().equals(new Locale("zh", "", "").getLanguage()) ||
                currentLocale.getLanguage().equals(new Locale("ja", "", "").getLanguage())) {
                return false;
            }
            return true;
        }
		return false;
	}	
	
	/**
	 * Re-launches the Draw Tutorial
	 */
	public void relaunchTutorial()
	{
		// Dropping the instance makes the next getDrawTutorial() build a fresh tutorial.
		drawTutorial = null;
		getMainForm().showTutorial(true);
	}
	
	/** 
	 * Reset all kinds of setting concerning the font manager
	 * to default
	 */
	public void reset()
	{
		getFontManager().reset();
	}
	
	/**
	 * Run the Virtual Keyboard on Windows, Mac OS-X and Linux
	 */
	public void runVirtualKeyboard()
	{
		if (virtualKeyboardSupported()) {			
			String path = "";
			if (M$Windoze()) {
				// Prefers the 64-bit system folder's on-screen keyboard when present. Both paths
				// have no drive letter, so they resolve against the current drive.
				File f = new File("\\WINDOWS\\SysWOW64\\osk.exe");
				if (f.exists()) {
					path = "\\WINDOWS\\SysWOW64\\osk.exe";
				} else {
					path = "\\WINDOWS\\system32\\osk.exe";
				}
			} else if (isMac()) {
				String osVers = System.getProperty("os.version");
				// 10.6 and 10.7 use the Input Methods path. Other versions use the component path.
				if (osVers.startsWith("10.6") || osVers.startsWith("10.7")) {		
					path = "/System/library/Input Methods/KeyboardViewer.app/Contents/MacOS/KeyboardViewer";
				} else {
					path = "/System/Library/Components/KeyboardViewer.component/Contents/SharedSupport/KeyboardViewerServer.app/Contents/MacOS/KeyboardViewerServer";
				}
			} else {
				System.out.println("virtual keyboard requested");

				path = DrawDomain.getInstance().getVirtualKeyboardPath();
				// On Linux, an empty configured path shows a notice and launches nothing.
				if (path.equals(""))
					new DlgNoVK(getMainForm()).setVisible(true);
			}
			
			if (!path.equals("")) {
				mainForm.getControls().runKeyboard(path);
			}
		}
	}
	
    public void runVirtualMouse()
    {
    	if (M$Windoze()) {
			try {
				String path = getHomeDir();
				// The path is cut just before the last "draw" folder, including the separator in
				// front of it. "C:/Program Files/CydeRia/Draw/" becomes "C:/Program
				// Files/CydeRia", and TBALT.EXE is then run from there.
				int drawFolderIndex = path.toLowerCase().lastIndexOf("draw");
				if ( drawFolderIndex != -1) {
					path = path.substring(0,drawFolderIndex - 1);
				}
			    System.out.println(path);
	            path = path + File.separator + "TBALT.EXE";

	            Runtime.getRuntime().exec(new String[] {path});
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				JOptionPane.showMessageDialog(null, ex.getMessage());     
			}
    	}

    }	
    
	/**
	 * Saves a file to a specific path
	 * @param newFileName the file path to which the first file should be saved
	 * @param oldFileName the full filename
	 * @param category the category in the Clipart menu
	 */
	public String saveAsInClipartDir(String newFileName, final String oldFileName, String category)
	{
		String newfile = newFileName;
		Thread doWork = new Thread() 
		{
			public void run()
			{
				try 
				{
					FileInputStream fis = new FileInputStream(oldFileName);
					FileOutputStream fos = new FileOutputStream(newfile);
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) 
					{
						fos.write(buf, 0, i);
					}
					fos.flush();
					fis.close();
					fos.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		};
	
		// The copy is done before the path is returned, since the clipart viewer lists the
		// category's files right after; copy errors are only printed.
		doWork.run();
		return newFileName;
	}	
	    
	/**
	 * Saves a file to the internal Clipart directory
	 * @param fileName the full filename
	 * @param category the category in the Clipart menu
	 * @param boolean makeUniqueName flag indicating whether the filename needs to be unique
	 * @return the full path of the file
	 */
	public String saveToClipartDir(final String fileName, String category, boolean makeUniqueName)
	{
		// Under any locale whose name ends in "ES", the localised background-import category is
		// stored in the folder "Background".
		if (currentLocale.toString().endsWith("ES")) {
			if (category.contains(getString("backimport"))) {
				String newcategory = category.replace(getString("backimport"), "Background");
				category = newcategory;
			}
		}
		String dirPath = getClipartDirPath() + category + System.getProperty("file.separator");
		String newFileName = "_";
		if (makeUniqueName) {
			// The unique name is the current time in milliseconds plus the original extension.
			// "photo.png" at time 1700000000000 becomes "<dir>1700000000000.png". fileName must
			// contain a '.', or substring throws.
			newFileName = dirPath + System.currentTimeMillis() +
			fileName.substring(fileName.lastIndexOf('.'),fileName.length());
		} else {
			newFileName = dirPath + fileName;
		}         
		
		final String newfile = newFileName;
		Thread doWork = new Thread() 
		{
			public void run()
			{
				try 
				{
					FileInputStream fis = new FileInputStream(fileName);
					FileOutputStream fos = new FileOutputStream(newfile);
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) 
					{
						fos.write(buf, 0, i);
					}
					fos.flush();
					fis.close();
					fos.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		};
	
		// The copy is done before the path is returned, since the clipart viewer lists the
		// category's files right after; copy errors are only printed.
		doWork.run();
		return newFileName;
	}
		
	/**
	 * Saves a file to the internal Icon directory
	 * @param fileName the full path of the file
	 */	
	public void saveToIconDir(String fileName)
	{
		String dirPath = getIconDirPath(); 
		if (dirPath != null) {
			dirPath += File.separator;
		}

		// The time in milliseconds plus the original extension. fileName must contain a '.', or
		// substring throws.
		String newfile = dirPath + System.currentTimeMillis() +
				fileName.substring(fileName.lastIndexOf('.'),fileName.length());
		System.out.println(newfile);
		
		Thread doWork = new Thread() 
		{
			public void run()
			{
				try 
				{
					FileInputStream fis = new FileInputStream(fileName);
					FileOutputStream fos = new FileOutputStream(newfile);
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) 
					{
						fos.write(buf, 0, i);
					}
					fos.flush();
					fis.close();
					fos.close();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		};
	
		// The copy runs on its own thread. This method returns before the file is complete.
		doWork.start();		
	}	

    /** Setup method for application localisation.
     *  @param currLoc the name of the current <code>Locale</code> under which Cyderia is run. 
     */
	private void setupLocalisation(Locale currLoc)
	{
        // The old cache is emptied and replaced, so no string from the previous locale survives a
        // locale change.
        if (strings != null) {
		    strings.clear();
        }
		
        if (appResourcebundle != null) {
		    appResourcebundle = null;
        }

		strings = new Hashtable<String, String>();		
			
		try {
			// Under the package path first, then under "props" at the root. If both are missing,
			// the first failure message is shown and the process exits with code 1.
			appResourcebundle = (PropertyResourceBundle) ResourceBundle.getBundle
	                        	("com.cyderia.draw.props/strings", currLoc);
		}
		catch (MissingResourceException mre) {
			try {
				appResourcebundle = (PropertyResourceBundle) ResourceBundle.getBundle
						             ("props/strings", currLoc);
			}
			catch (MissingResourceException mre2) {
				JOptionPane.showMessageDialog(null, mre.getMessage());				
				System.exit(1);				
			}	 
		}				
		
		// The UI tree is refreshed here only outside changeLocaleTo() and only once the main form
		// exists.
		if (!localChanged) {
			if (mainForm != null) {
				SwingUtilities.updateComponentTreeUI(mainForm);
				mainForm.pack();
			}
		}
		
    }            
	
	/** 
	 * Show the WelcomeWindow object
	 * @param flag boolean to indicate whether to show the object or not
	 */
	public void showWelcomeWindow(boolean flag)
	{
		if (welcomewindowClass == null) {
			JOptionPane.showMessageDialog(null, "Failed to load WelcomeWindow class");
			return;
		}
		
		// The first successful call only creates the window and returns without showing it. Only
		// later calls apply the flag. The window is held statically, so it is shared by all
		// callers.
		if (welcomeWindow == null) {
			try {
				welcomeWindow = welcomewindowClass.newInstance();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} 
		
		if (welcomeWindow != null) {
			welcomeWindow.setVisible(flag);
			if (flag) {
				welcomeWindow.setLocationRelativeTo(getMainForm());
				welcomeWindow.setAlwaysOnTop(true);
			}
		}
	}
		
	/**
	 * This method unpacks the internal Clipart directory
	 */
	private void unpackClipart() 
	{
        String sourceDir = getClass().getProtectionDomain().getCodeSource().getLocation()
                .getPath().replaceAll("%20", " ");
        String clipPath = System.getProperty("user.home") + "/";    	

        // Extraction only happens when running from a jar. Any exception ends the whole loop, and
        // files already written stay.
        if(sourceDir.toLowerCase().endsWith(".jar")) {
            try {
            	JarFile myJar = new JarFile(sourceDir);
				Enumeration<JarEntry> e = myJar.entries();
				while( e.hasMoreElements() ) {
				   JarEntry entry = (JarEntry)e.nextElement();
				   if( entry.getName().startsWith("clipart") ) {
					if( entry.isDirectory() == false ) {
					       InputStream is = myJar.getInputStream( entry );
					       FileOutputStream fos = new FileOutputStream( clipPath + entry.getName());
					       byte[] buf = new byte[1024];
					       int i = 0;
					       while( ( i=is.read(buf) ) != -1 ) { 
					              fos.write(buf, 0, i);
					       }
					       fos.flush();
					       is.close();
					       fos.close();
					} else {
					       File f = new File( clipPath + entry.getName() );
					       // mkdirs() also returns false for a directory that already exists. A
					       // false result stops the remaining extraction.
					       if(f.mkdirs() == false ) {
					       		System.out.println("can't create "+  entry.getName() );
					       		return;
				               }
				       	 }   
				    }
				 }
			} catch( Exception e ) {
				System.out.println( e.getMessage() );
			}
		}    	
	}
    
	/**
	 * This method unpacks the internal Icon directory
	 */
	private void unpackIcons()
	{
        String sourceDir = getClass().getProtectionDomain().getCodeSource().getLocation()
                .getPath().replaceAll("%20", " "); 		
		String iconsPath = System.getProperty("user.home") + "/";

		// Extraction only happens when running from a jar. Any exception ends the whole loop, and
		// files already written stay.
		if(sourceDir.toLowerCase().endsWith(".jar")) {
			try {
				JarFile myJar = new JarFile(sourceDir);
				Enumeration<JarEntry> e = myJar.entries();
				while( e.hasMoreElements() ) {
				   JarEntry entry = (JarEntry) e.nextElement();
				   if(entry.getName().startsWith("icons")) {
					if( entry.isDirectory() == false ) {
					       InputStream is = myJar.getInputStream( entry );
					       FileOutputStream fos = new FileOutputStream( iconsPath + entry.getName());
					       byte[] buf = new byte[1024];
					       int i = 0;
					       while((i=is.read(buf)) != -1) { 
					              fos.write(buf, 0, i);
					       }
					       fos.flush();
					       is.close();
					       fos.close();
					} else {
					       File f = new File( iconsPath + entry.getName() );
					       // mkdirs() also returns false for a directory that already exists. A
					       // false result stops the remaining extraction.
					       if(f.mkdirs() == false ) {
							System.out.println("can't create "+  entry.getName() );
							return;
					       }
					     }   
				   	}
				}
			} catch( Exception e ) {
			    System.out.println( e.getMessage() );
			}
		}    	
	}  	
	
	public void updateToolbar()
	{
        mainForm.annotDlg = null;
		mainForm.viewShapesbar(true, true);
		mainForm.viewWordbar(true, true);
		mainForm.viewToolbar(true, true);
		
		mainForm.topToolbarPanel.validate();
		mainForm.topToolbarPanel.repaint();
	
		System.gc();		
	}       

	/* Determine whether Windows Virtual Keyboard is supported
	 * @return false for Windows versions 5.0 and earlier; true otherwise
	 */
	public boolean virtualKeyboardSupported()
	{		
		boolean ret = true;
		
		if (M$Windoze()) {
			String osVers = System.getProperty("os.version");
			// Only Windows versions above 5 report support: "5.0" gives false and "5.1" gives
			// true. Every other OS always gives true.
			if (Double.parseDouble(osVers) > 5) {
				ret = true;
			} else {
				ret = false;
			}
		}		
		
		return(ret);
	}
}
