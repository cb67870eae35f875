package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ResourceManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import sun.awt.shell.ShellFolder;

/**
 * This class overrides ApplicationControlManager and allows
 * CydeRia to perform special actions/functions in 3rd party
 * applications, like PowerPoint. 
 */

public class WinApplicationControlManager extends ApplicationControlManager {
	
	public ResourceManager resMan = ResourceManager.getInstance();
	/**
	 * The locale is read once, in Locale.toString form such as "da_DK". The PowerPoint key strings
	 * built in getPPTButtons are chosen by it.
	 */
	public String Current_Locale = resMan.currentLocale.toString();
	
	/**
	 * WinApplicationControlManager constructor.
	 */
	public WinApplicationControlManager() { 
		super();
		
		// override size of button
		buttonSize = new Dimension(31, 27);
		// sysPath is joined to "Microsoft Office\\..." with no separator, so it must end with one.
		this.sysPath = resMan.getProgramFilesPath();
	}
	/**
	 * Activate a specified application.
	 * @param appname
	 */

	public void activateApplication(String appname) {
		// appname must be a key of pathHash.
		String appPath = pathHash.get(appname);
		System.out.println("activating: " + appPath);
		try {
			Runtime.getRuntime().exec(appPath);
		} catch (IOException e2) {
			System.out.println(e2);
		}
		// The prefix matches all three default keys, Powerpoint2010, Powerpoint2007 and
		// Powerpoint2003.
		if (appname.startsWith("Powerpoint")) {
			// in case we are in full screen mode we do the following:
			keyTyped(KeyEvent.VK_ENTER); // select first slide and hide slide chooser window.
			sendMiddleMouseEvent(); // and remove pointer from slide.
		}
	}
	
	/**
	 * Add application icons.
	 * @param shortName
	 * @param keyIcons
	 * @param keyStrings
	 */
	
	protected void addApplicationIcons(String shortName, ImageIcon[] keyIcons,
			String[] keyStrings) {

		Vector<AbstractButton> appvec = new Vector<AbstractButton>();
		
		for (int i = 0; i < keyIcons.length; i++) {
			if (keyStrings[i].indexOf('/') < 0) {
				JButton appButton = new JButton(keyIcons[i]);
				appButton.setActionCommand(keyStrings[i]);
				appButton.setFocusPainted(false);
				
				// set button size. we cannot use methods like setBounds since the layout takes over and will
				// make it's best to scale it. This will result in butons being smaller as expected!
				
				appButton.setPreferredSize(new Dimension(buttonSize));
				appButton.setMinimumSize(new Dimension(buttonSize));
				appButton.setMaximumSize(new Dimension(buttonSize));
				
				// Plain buttons start disabled and are enabled only by a toggle in the same group.
				appButton.setEnabled(false);

				final String keyAction = keyStrings[i];

				appButton.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						decodeKeyString(shortName, keyAction, e);
					}
				});
				appvec.add(appButton);
			} else {

				// buttons with two states; if string contains "/"
				final JToggleButton appButton = new JToggleButton(keyIcons[i]);
				appButton.setActionCommand(keyStrings[i]);
				appButton.setFocusPainted(false);
				// set button size. we cannot use methods like setBounds since the layout takes over and will
				// make it's best to scale it. This will result in butons being smaller as expected!
				
				appButton.setPreferredSize(new Dimension(buttonSize));
				appButton.setMinimumSize(new Dimension(buttonSize));
				appButton.setMaximumSize(new Dimension(buttonSize));

				final String keyAction = keyStrings[i];

				appButton.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						// The selection flips before listeners run, so false here means the button
						// was just released. With "ESC ESC/F5" the first click selects it, sends
						// "F5" and enables the plain buttons; the second click deselects it, sends
						// "ESC ESC" and disables them.
						if (appButton.isSelected() == false) {
							// first enabled button action pushed
							decodeKeyString(shortName, keyAction
									.substring(0, keyAction.indexOf('/')), e);
							setEnableAppButtons(false);
						} else {
							// second disabled button action pushed
							decodeKeyString(shortName, keyAction
									.substring(keyAction.indexOf('/') + 1,
											keyAction.length()), e);
							setEnableAppButtons(true);
						}
					}

					// Only plain JButtons are switched, so toggles in the group stay usable. By
					// the time any click runs, appvec holds the whole group.
					private void setEnableAppButtons(boolean b) {
						for (int i = 0; i < appvec.size(); i++) {
							if (appvec.elementAt(i) instanceof JButton) {
								((JButton) appvec.elementAt(i)).setEnabled(b);
							}
						}
					}
				});
				appvec.add(appButton);
			}
		}
		// This replaces any group already stored under shortName.
		groupsHash.put(shortName, appvec);
		
	}
	
	/**
	 * Decode key string for actual application.
	 * @param appShortName
	 * @param keyString
	 * @param e
	 */

	public void decodeKeyString(String appShortName, String keyString, ActionEvent e) {
		
		sendMiddleMouseEvent();
		
		// Spaces come back as tokens and are dropped below, so each space-separated word is one
		// keystroke: "Ctrl+P RM Down Enter" yields four.
		StringTokenizer strtok = new StringTokenizer(keyString, " ", true);
		Vector<String> keyStrokes = new Vector<String>();
		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			token.trim();
			if (!token.equals("") && !token.equals(" ")) {
				keyStrokes.add(token);
			}
		}
		for (int i = 0; i < keyStrokes.size(); i++) {
			String next = keyStrokes.elementAt(i);
			
			System.out.println(" next token = " + next);
			// added to work with toggle buttons
			if (next.indexOf('/') > 0 &&
					e.getSource() instanceof JToggleButton) {
				if (((JToggleButton)e.getSource()).isSelected()==false) {
					// toggle button has been clicked and is maintaining a down state 
					// parce out first string
					next = next.substring(0, next.indexOf('/'));
				} else {
					// toggle button has been clicked and is maintaining an up state 
					// parce out second string
					next = next.substring(next.indexOf('/')+1);
				}
			}
			
			
				// if string = "Ctrl+Alt+xxxx"
				// extract "xxxx" and do the control + option key to deal with accents, etc.
			int ndx = next.indexOf('+');
			// Worked parses: "Ctrl+A" has one '+', giving mod1 "Ctrl" and ch 'A'. "Ctrl+Shift+A"
			// gives mod1 "Ctrl", mod2 "Shift" and ch 'A'. "Ctrl+Home" puts "Home" in mod2. A '+'
			// at index 0 is not a modifier. At least one character must follow the last '+', or
			// charAt throws StringIndexOutOfBoundsException.
			if (ndx > 0) { // control key used
				String mod1 = next.substring(0, ndx);
				char ch = ' ';
				String mod2 = "";
				int ndx2 = next.lastIndexOf('+');
				if (ndx2 > ndx) {
					mod2 = next.substring(ndx + 1, ndx2);
					ndx2 += 1;
					ch = next.charAt(ndx2);
					while (ch == ' ') {
						ndx2++;
						ch = next.charAt(ndx2); // grab third char
							System.out.println("ch == " + ch);
					}
				} else if (ndx2 == ndx) {
					System.out.println("ndx+1 " + (ndx + 1) + "  ndx2;" + ndx2);
					String temp = next.substring(ndx2 + 1, next.length());
					if ((temp).length() > 1) {
						mod2 = temp.trim(); // take all the rest of the string for mod2
					} else {
						// active key must be next
						ch = next.charAt(ndx + 1);
					}
				}
				// Ctrl together with Option sends VK_SPACE down in place of both Ctrl and Alt.
				if ((mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl"))
						&& (mod1.startsWith("Option") || mod2
								.startsWith("Option"))) {
					// on windows this is CTL-Alt
					keyDown(KeyEvent.VK_SPACE);
				} else {
					if (mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl")) {
						keyDown(KeyEvent.VK_CONTROL);
					}
					if (mod1.startsWith("Option") || mod2.startsWith("Option")) {
						keyDown(KeyEvent.VK_ALT); // modifier to correspond to
													// Option key on Mac
					}
					if (mod1.startsWith("Alt") || mod2.startsWith("Alt")) {
						keyDown(KeyEvent.VK_ALT);
					}
					// Home & End key handling
					if (mod1.startsWith("Home") || mod2.startsWith("Home")) {
						keyDown(KeyEvent.VK_HOME);
					}
					if (mod1.startsWith("End") || mod2.startsWith("End")) {
						keyDown(KeyEvent.VK_END);
					}
				} // end not ( Ctrl+Option )
				// Shift goes down after the other modifiers and comes up before them, so it wraps
				// the typed key alone.
				if (mod1.startsWith("Shift") || mod2.startsWith("Shift")) {
					keyDown(KeyEvent.VK_SHIFT);
				}
				// The char itself is used as the key code, so only uppercase letters and digits
				// map to their own keys: 'A' is 65, which is VK_A, while 'a' is 97, which is not.
				// When "Home" or "End" follows the '+', ch stays ' ' and no key is typed. The
				// container from annotDlg must be non-null, since an event with a null source
				// throws IllegalArgumentException.
				KeyEvent localKeyEvent = new KeyEvent(annotDlg.getContainer(),
						KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, ch,
						ch);
				boolean navKey = mod1.startsWith("Home") || mod2.startsWith("Home") || mod1.startsWith("End") || mod2.startsWith("End");
				if (!(navKey && ch == ' '))
					keyTyped(localKeyEvent.getKeyCode());
				if (mod1.startsWith("Shift") || mod2.startsWith("Shift")) {
					keyUp(KeyEvent.VK_SHIFT);
				}
				if ((mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl"))
						&& (mod1.startsWith("Option") || mod2.startsWith("Option"))) {
					// on windows this is CTL-Alt
					keyUp(KeyEvent.VK_SPACE);
				} else {
					if (mod1.startsWith("End") || mod2.startsWith("End")) {
						keyUp(KeyEvent.VK_END);
					}
					if (mod1.startsWith("Home") || mod2.startsWith("Home")) {
						keyUp(KeyEvent.VK_HOME);
					}
					if (mod1.startsWith("Option") || mod2.startsWith("Option")) {
						keyUp(KeyEvent.VK_ALT);
					}
					if (mod1.startsWith("Alt") || mod2.startsWith("Alt")) {
						keyUp(KeyEvent.VK_ALT);
					}
					if (mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl")) {
						keyUp(KeyEvent.VK_CONTROL);
					}
				}

			} else if (next.length() > 1) {
				// if string is "FNN" for function key NN,
				// emit keypress for key.

				if (next.startsWith("F")) {
					// Everything after 'F' must parse as a number, or decode throws
					// NumberFormatException, which is not caught here. decode reads "F010" as
					// octal 8 and "F0xA" as 10. Numbers outside 1 to 12 leave ke at 0 and send
					// nothing.
					int num = Integer.decode(next.substring(1)).intValue();

					int ke = 0;

					switch (num) {
					case 1:
						ke = KeyEvent.VK_F1;
						break;
					case 2:
						ke = KeyEvent.VK_F2;
						break;
					case 3:
						ke = KeyEvent.VK_F3;
						break;
					case 4:
						ke = KeyEvent.VK_F4;
						break;
					case 5:
						ke = KeyEvent.VK_F5;
						break;
					case 6:
						ke = KeyEvent.VK_F6;
						break;
					case 7:
						ke = KeyEvent.VK_F7;
						break;
					case 8:
						ke = KeyEvent.VK_F8;
						break;
					case 9:
						ke = KeyEvent.VK_F9;
						break;
					case 10:
						ke = KeyEvent.VK_F10;
						break;
					case 11:
						ke = KeyEvent.VK_F11;
						break;
					case 12:
						ke = KeyEvent.VK_F12;
						break;
					default:
					}
					if (ke != 0) {
						keyTyped(ke);
					}
				} else if (next.equals("RM")) { // handle right mouse for
													// menus
					sendRightMouseEvent();
				} else if (next.equals("Right")) {
					keyTyped(KeyEvent.VK_RIGHT);
				} else if (next.equals("Left")) {
					keyTyped(KeyEvent.VK_LEFT);
				} else if (next.equals("Down")) {
					keyTyped(KeyEvent.VK_DOWN);
				} else if (next.equals("Up")) {
					keyTyped(KeyEvent.VK_UP);
				} else if (next.equals("Enter")) {
					keyTyped(KeyEvent.VK_ENTER);
				} else if (next.equals("ESC") || next.equals("Escape")) {
					keyTyped(KeyEvent.VK_ESCAPE);
				} else if (next.equals("ESC ESC") || next.equals("Escape Escape")) {
					keyTyped(KeyEvent.VK_ESCAPE);
					keyTyped(KeyEvent.VK_ESCAPE);
				} else if (next.equals("Page_up")) {
					keyTyped(KeyEvent.VK_PAGE_UP);
				} else if (next.equals("Page_down")) {
					keyTyped(KeyEvent.VK_PAGE_DOWN);
				} else if (next.equals("Home")) {
					keyTyped(KeyEvent.VK_HOME);
				} else if (next.equals("End")) {
					keyTyped(KeyEvent.VK_END);
				} else if (next.equals("Delete")) {
					keyTyped(KeyEvent.VK_DELETE);
				} else if (next.equals("Insert")) {
					keyTyped(155); // insert key
				}
			} else {
				// This branch handles single-character tokens. ndx is -1 here, so charAt(ndx + 1)
				// is the first character.
				KeyEvent localKeyEvent = new KeyEvent(annotDlg.getContainer(),
						KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, next
								.charAt(ndx + 1), next.charAt(ndx + 1));
				keyTyped(localKeyEvent.getKeyCode());
			}
		}

	}
	
	/**
	 * Return string vector describing actions.
	 * 
	 * @param app
	 * @return vector describing action.
	 */
	
	public Vector<String> getActions(String app) {
		// An unknown app gives an empty vector, never null.
		Vector<AbstractButton> buttons = groupsHash.get(app);
		Vector<String> actions = new Vector<String>();
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				String act = ((AbstractButton) buttons.elementAt(i))
						.getActionCommand();
				actions.add(act);
			}
			return actions;
		} else {
			return actions;
		}
	}
	
	/**
	 * Get path to application.
	 */

	private void getAppPath() {
		File f=null; // to hold application files
		try {
			// this is the basic place we try to get the path to PP from the Windows registry
			// based on the location in the Windows registry.
			pp2003Path =WinRegistry.readString (-2147483646 /* HKEY_LOCAL_MACHINE */, 
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Powerpnt.exe", "");
			
			// A null registry value fills all three defaults. The Office11 default then still
			// passes through the checks below.
			if (pp2003Path==null) {
				// could have failed to find registry based PowerPoint path.
				// thus let's just go for default values... 
				pp2003Path = sysPath+"Microsoft Office\\Office11\\POWERPNT.EXE";
				pp2007Path = sysPath+"Microsoft Office\\Office12\\POWERPNT.EXE";
				pp2010Path = sysPath+"Microsoft Office\\Office14\\POWERPNT.EXE";
			}
		} catch (Exception e1) {
			// If readString throws, pp2003Path can stay null, so the block below is skipped and no
			// icon is loaded here. initDefaultGroupList then fills in the default paths.
			e1.printStackTrace();
		}
	
		// The registry value can name any of the three versions. It is lowercased so one case
		// matches, and the other two paths are derived by swapping the folder name. For example,
		// "...\\OFFICE12\\POWERPNT.EXE" gives pp2007Path "...\\office12\\powerpnt.exe" and
		// pp2003Path "...\\Office11\\powerpnt.exe".
		if (pp2003Path!=null){
			// if we have a PP path derive the other PP paths from it
			f = new File(pp2003Path);
			pp2003Path = pp2003Path.toLowerCase();
			
			// Only the office11 case also requires the file to exist. A missing Office11
			// executable falls to the else branch and ends with default paths for every version
			// still unset.
			if (pp2003Path.contains("office11") 
					&& f.exists()) {
				// find newer version of office
				pp2007Path = replacePath(pp2003Path, "office11", "Office12");
				pp2010Path = replacePath(pp2003Path, "office11", "Office14");
			} else if (pp2003Path.contains("office12")){
				// repair across versions if Syntax
				// is theoretically valid
				pp2007Path = pp2003Path;
				pp2003Path = replacePath(pp2007Path, "office12", "Office11");
				pp2010Path = replacePath(pp2007Path, "office12", "Office14");			
			} else if (pp2003Path.contains("office14")){
				// repair across versions if Syntax
				// is theoretically valid
				pp2010Path = pp2003Path;
				pp2003Path = replacePath(pp2010Path, "office14", "Office11");
				pp2007Path = replacePath(pp2010Path, "office14", "Office12");			
			} else { // in this case pp2003Path is neither on office11 nor office12 nor office14
				pp2003Path = null; // just defensive programming.
			}
			if (pp2003Path==null){
				// the pp2003Path location found in the Windows
				// registry was not using office11, office12 or office14.
				// thus let's just go for default values... 
				 pp2003Path = sysPath+"Microsoft Office\\Office11\\POWERPNT.EXE";
			}
			if (pp2007Path==null){
				pp2007Path = sysPath+"Microsoft Office\\Office12\\POWERPNT.EXE";
			}
			if (pp2010Path==null){
				pp2010Path = sysPath+"Microsoft Office\\Office14\\POWERPNT.EXE";
			}
		}
		Image scaled = null;
		
		if (pp2010Path != null) {
			f = new File(pp2010Path);
		if (pp2010ImgIcon==null){
				pp2010ImgIcon = ResourceManager.getInstance().getIcon("powerpoint2010.png");
		} else {
			System.out.println("pp2010 img not null");
		}
		// Each icon is scaled to iconDim, 24x24.
		scaled = pp2010ImgIcon.getImage().getScaledInstance(iconDim.width, iconDim.height, Image.SCALE_FAST);
		pp2010ImgIcon = new ImageIcon(scaled);

		}
		
		if (pp2007Path != null) {
			f = new File(pp2007Path);
		if (pp2007ImgIcon==null){
				pp2007ImgIcon = ResourceManager.getInstance().getIcon("powerpoint2007.png");
		} else {
			System.out.println("pp2007 img not null");
		}
		scaled = pp2007ImgIcon.getImage().getScaledInstance(iconDim.width, iconDim.height, Image.SCALE_FAST);
		pp2007ImgIcon = new ImageIcon(scaled);

		}
		
		
		if (pp2003Path != null) {
		f = new File(pp2003Path);
		if (pp2003ImgIcon==null){
				pp2003ImgIcon = ResourceManager.getInstance().getIcon("powerpoint2003.png");
		}
		scaled = pp2003ImgIcon.getImage().getScaledInstance(iconDim.width, iconDim.height, Image.SCALE_FAST);
		pp2003ImgIcon = new ImageIcon(scaled);

		}
		
	}

	// get the imagesIcons for application.
	
	public Vector<ImageIcon> getImageIcons(String app) {
		System.out.println("getting imageicons for " + app);
		// app must name a group in groupsHash, or buttons is null. Each button icon must be an
		// ImageIcon.
		Vector<AbstractButton> buttons = groupsHash.get(app);

		Vector<ImageIcon> icons = new Vector<ImageIcon>();
		for (int i = 0; i < buttons.size(); i++) {
			ImageIcon icon = (ImageIcon) (buttons.elementAt(i)).getIcon();
			icons.add(icon);
		}
		return icons;
	}

	/**
	 * Initialize default group list of Powerpoint 2010, 2007 and 2003.
	 */
	
	protected void initDefaultGroupList() {

		// Paths are looked up only while one is still null. The tables are then replaced, dropping
		// any earlier groups. myList is filled in the order 2010, 2007, 2003.
		if (pp2010Path==null || pp2007Path==null || pp2003Path==null){
			getAppPath();
		}
		pathHash = new Hashtable<String, String>();
		groupsHash = new Hashtable<String, Vector<AbstractButton>>();
		myList = new Vector<Object[]>();
		
		if (pp2010Path == null) {
			pp2010Path = sysPath+"Microsoft Office\\Office14\\POWERPNT.EXE";
		}		
		pathHash.put("Powerpoint2010", pp2010Path);
		Vector<AbstractButton> pp2010 = getPPTButtons("Powerpoint2010");
		groupsHash.put("Powerpoint2010", pp2010);
		myList.add(new Object[] { "Powerpoint2010", pp2010ImgIcon });

		if (pp2007Path == null) {
			pp2007Path = sysPath+"Microsoft Office\\Office12\\POWERPNT.EXE";
		}		
		pathHash.put("Powerpoint2007", pp2007Path);
		Vector<AbstractButton> pp2007 = getPPTButtons("Powerpoint2007");
		groupsHash.put("Powerpoint2007", pp2007);
		myList.add(new Object[] { "Powerpoint2007", pp2007ImgIcon });
		
		if (pp2003Path == null) {
			pp2003Path = sysPath+"Microsoft Office\\Office11\\POWERPNT.EXE";
		}		
		pathHash.put("Powerpoint2003", pp2003Path);
		Vector<AbstractButton> pp2003 = getPPTButtons("Powerpoint2003");
		groupsHash.put("Powerpoint2003", pp2003);
		myList.add(new Object[] { "Powerpoint2003", pp2003ImgIcon });
	}

	

	private Vector<AbstractButton> getPPTButtons(final String pptVersion) {
		final JButton ppBlackPenBtn = createButton("ppblack_pen.gif", "PP_BLACK");
		final JButton ppRedPenBtn = createButton("ppred_pen.gif", "PP_RED");
		final JButton ppEraseBtn = createButton("pperase.png", "PP_ERASE");
		final JButton ppBlankBtn = createButton("ppblank.png", "PP_BLANK");
		final JButton ppSelectSlideBtn = createButton("ppselect.png", "PP_SELECT_SLIDE");
		final JButton ppPointerBtn = createButton("pparrow.png", "PP_POINTER");
		final JButton ppSmallEraseBtn = createButton("ppSmErase.gif", "PP_SMALL_ERASE");
		
		// Every PowerPoint button starts disabled; only the start/stop toggle enables them.
		ppBlackPenBtn.setEnabled(false);
		ppRedPenBtn.setEnabled(false);
		ppEraseBtn.setEnabled(false);
		ppSmallEraseBtn.setEnabled(false);
		ppBlankBtn.setEnabled(false);
		ppSelectSlideBtn.setEnabled(false);
		ppPointerBtn.setEnabled(false);
		final JToggleButton ppStopStartBtn = new JToggleButton(resourceManager
				.getIcon("ppstart_stop.png"));

		// video icon which stops or starts ongoing PowerPoint pres.
		// stopping issues key action ESC ESC
		
		ppStopStartBtn.setToolTipText(resourceManager.getString("PP_STOP_START"));
		
		ppStopStartBtn.setPreferredSize(new Dimension(buttonSize));
		ppStopStartBtn.setMinimumSize(new Dimension(buttonSize));
		ppStopStartBtn.setMaximumSize(new Dimension(buttonSize));
		ppStopStartBtn.setActionCommand("ESC ESC/F5");
		// This listener sends its keys itself and does not decode "ESC ESC/F5". The string matters
		// once groups are saved and rebuilt by addApplicationIcons, where its two halves send the
		// same keys.
		ppStopStartBtn.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				if (ppStopStartBtn.isSelected() == false) {
					sendMiddleMouseEvent(); // remove pointer
					// and exit PP slide
					// show
					keyTyped(KeyEvent.VK_ESCAPE);
					keyTyped(KeyEvent.VK_ESCAPE);
					
					ppBlackPenBtn.setEnabled(false);
					ppRedPenBtn.setEnabled(false);
					ppEraseBtn.setEnabled(false);
					ppSmallEraseBtn.setEnabled(false);
					ppBlankBtn.setEnabled(false);
					ppSelectSlideBtn.setEnabled(false);
					ppPointerBtn.setEnabled(false);
				} else {
					sendMiddleMouseEvent(); // remove pointer
					// and start PP slide show
					keyTyped(KeyEvent.VK_F5);
					
					ppBlackPenBtn.setEnabled(true);
					ppRedPenBtn.setEnabled(true);
					ppEraseBtn.setEnabled(true);
					ppSmallEraseBtn.setEnabled(true);
					ppBlankBtn.setEnabled(true);
					ppSelectSlideBtn.setEnabled(true);
					ppPointerBtn.setEnabled(true);
				}
			}
		});
		
		if (pptVersion.equals("Powerpoint2003")) {
				if (Current_Locale.equals("ar_SA")){
				ppBlackPenBtn.setActionCommand("Ctrl+A RM "
						+ "Down Down Down Down Down Down Down Left Down Down Down Down Left " +
						"Down Down Enter");
			}
			else{
				ppBlackPenBtn.setActionCommand("RM "
						+ "Down Down Down Down Down Down Down Right Down Down Down Down Right Down Down Enter");
			}
		} else if (pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("da_DK")){
				ppBlackPenBtn.setActionCommand("Ctrl+E RM "
						+ "Down Down Down Down Down Down Down Right Down Down Down Down Right Enter");
			}
			else if (Current_Locale.equals("ar_SA")){
				ppBlackPenBtn.setActionCommand("Ctrl+P RM "
						+ "Down Down Down Down Down Down Down Left Down Down Down Down Left Enter");
			}
			else{
				ppBlackPenBtn.setActionCommand("Ctrl+P RM "
						+ "Down Down Down Down Down Down Down Right Down Down Down Down Right Enter");
			}
		} else if (pptVersion.equals("Powerpoint2010")) {
			ppBlackPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Down Right Down Down Down Right Enter");
		} else {
			ppBlackPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Down Right Down Down Down Right Enter");
		}
		
		ppBlackPenBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The action command is read at click time, so a later setActionCommand changes
				// what is sent. addApplicationIcons and updateKeys instead capture the string when
				// the button is built.
				decodeKeyString(pptVersion, ppBlackPenBtn
						.getActionCommand(), evt);
			}
		});
		/*Default Red Pen*/
		if (pptVersion.equals("Powerpoint2003")) {
			if (Current_Locale.equals("ar_SA")){
				ppRedPenBtn.setActionCommand("Ctrl+A RM "
						+ "Down Down Down Down Down Down Down Left Down Down Down Down Left " +
						"Down Down Down Down Down Down Down Down Down Down Down Enter");
			}
			else{
				ppRedPenBtn.setActionCommand("RM "
						+ "Down Down Down Down Down Down Down Right Down Down Down Down Right " +
						"Down Down Down Down Down Down Down Down Down Down Down Enter");
			}
		} else if (pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("da_DK")){
				ppRedPenBtn.setActionCommand("Ctrl+E RM "
					+ "Down Down Down Down Down Down Down Right Down Down Down Down Right " +
							"Down Down Down Down Down Down Right Enter");
			}
			else if (Current_Locale.equals("ar_SA")){
				ppRedPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Left Down Down Down Down Left " +
							"Down Down Down Down Down Down Left Enter");
			}
			else{
				ppRedPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Right Down Down Down Down Right " +
							"Down Down Down Down Down Down Right Enter");
			}
		} else if (pptVersion.equals("Powerpoint2010")) {
			ppRedPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Down Right Down Down Down Right " +
							"Up Right Enter");
		} else {
			ppRedPenBtn.setActionCommand("Ctrl+P RM "
					+ "Down Down Down Down Down Down Down Right Down Down Down Down Right " +
							"Down Down Down Down Down Down Right Enter");
		}
		
		ppRedPenBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppRedPenBtn.getActionCommand(), evt);
			}
		});
		
		if (pptVersion.equals("Powerpoint2003") || pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("pt_PT") || Current_Locale.equals("es_ES")){
				ppEraseBtn.setActionCommand("E Ctrl+S");
			}
			else if (Current_Locale.equals("da_DK")){
				ppEraseBtn.setActionCommand("E Ctrl+P");
			}
			else if (Current_Locale.equals("sv_SE")){
				ppEraseBtn.setActionCommand("R Ctrl+A");
			}
			else if (Current_Locale.equals("ko_KR")){
				ppEraseBtn.setActionCommand("RM O E Ctrl+A");
			}
			else if(Current_Locale.equals("de_DE") && pptVersion.equals("Powerpoint2007")){
				ppEraseBtn.setActionCommand("L Ctrl+A");
			}
			else{
				ppEraseBtn.setActionCommand("E Ctrl+A");
			}
		} else {
			ppEraseBtn.setActionCommand("E Ctrl+A");
		}
		
		ppEraseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppEraseBtn.getActionCommand(), evt);
			}
		});
		
		if (pptVersion.equals("Powerpoint2003") || pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("es_ES") || Current_Locale.equals("fr_FR")){
				ppBlankBtn.setActionCommand(" N ");
			} else if (Current_Locale.equals("nl_NL")){
				ppBlankBtn.setActionCommand("Z ");
			} else if (Current_Locale.equals("ko_KR")){
				ppBlankBtn.setActionCommand(". ");
			} else {
				ppBlankBtn.setActionCommand("B ");
			}
		} else {
			ppBlankBtn.setActionCommand("B ");
		}
		
		ppBlankBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppBlankBtn.getActionCommand(), evt);
			}
		});
		
		if (pptVersion.equals("Powerpoint2003") || pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("pt_PT") || Current_Locale.equals("es_ES")){
				ppSelectSlideBtn.setActionCommand("Ctrl+G ");
			}
			else{
				ppSelectSlideBtn.setActionCommand("Ctrl+S ");
			}
		} else {
			ppSelectSlideBtn.setActionCommand("Ctrl+S ");
		}
		
		ppSelectSlideBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppSelectSlideBtn.getActionCommand(),
						evt);
			}
		});
		
		if (pptVersion.equals("Powerpoint2003") || pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("pt_PT") || Current_Locale.equals("es_ES")){
				ppPointerBtn.setActionCommand("Ctrl+S ");
			}
			else if (Current_Locale.equals("da_DK")){
				ppPointerBtn.setActionCommand("Ctrl+P ");
			}
			else {
				ppPointerBtn.setActionCommand("Ctrl+A ");
			}
		} else {
			ppPointerBtn.setActionCommand("Ctrl+A ");
		}
		
		ppPointerBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppPointerBtn.getActionCommand(), evt);
			}
		});
		
		if (pptVersion.equals("Powerpoint2003") || pptVersion.equals("Powerpoint2007")) {
			if (Current_Locale.equals("ar_SA")){
				ppSmallEraseBtn.setActionCommand("Ctrl+A RM " +
						"Down Down Down Down Down Down Down" +
						" Left Down Down Down Down Down Enter");
			}
			else{
				ppSmallEraseBtn.setActionCommand("Ctrl+A RM " +
						"Down Down Down Down Down Down Down" +
						" Right Down Down Down Down Down Enter");
			}
			
		} else if (pptVersion.equals("Powerpoint2010")) {
			ppSmallEraseBtn.setActionCommand("Ctrl+A RM " +
										   "Down Down Down Down Down Down Down" +
										   " Down Right Down Down Down Down Enter");
		} else {
			ppSmallEraseBtn.setActionCommand("Ctrl+A RM " +
										   "Down Down Down Down Down Down Down" +
										   " Down Right Down Down Down Down Enter");
		}
		ppSmallEraseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				decodeKeyString(pptVersion, ppSmallEraseBtn.getActionCommand(), evt);
			}
		});


		// This is the button order saved as "btn0", "btn1" and so on, with the toggle first.
		Vector<AbstractButton> pp = new Vector<AbstractButton>();
		pp.add(ppStopStartBtn);
		pp.add(ppBlackPenBtn);
		pp.add(ppRedPenBtn);
		pp.add(ppEraseBtn);
		pp.add(ppSmallEraseBtn);
		pp.add(ppBlankBtn);
		pp.add(ppSelectSlideBtn);
		pp.add(ppPointerBtn);
		return pp;
	}
	
	/**
	 * Load properties to save status of application group list. 
	 * 
	 * @param props Properties which are loaded like configuration file.
	 */
	
	public void loadProperties(Properties props) {
		int num;
		try {
			pathHash.clear();
			groupsHash.clear();
			myList.clear();

			int version = 0;
			if (props.getProperty("Version") != null) {
				version = stringToInt(props.getProperty("Version"));
			}
			// Any version other than 417, including a missing key, discards the stored groups and
			// builds the PowerPoint defaults.
			if (version != 417) {
				initDefaultGroupList();
				return;
			}
			num = stringToInt(props
					.getProperty("controlledApps"));
			int todo = num;
			for (int i = 0; i < num; i++) {
				// Apps are read from "appN" down to "app1", the same order saveProperties writes
				// myList, so the list keeps its order. With three apps, the first entry is stored
				// and read as "app3".
				String app = props.getProperty("app" + todo--);
				String path = props.getProperty(app);
				pathHash.put(app, path);
				
				int iconwidth = stringToInt(props.getProperty(app
						+ "iconwidth"));
				int iconheight = stringToInt(props.getProperty(app
						+ "iconheight"));
				// Pixels are row-major with scan width iconwidth. A 24x24 icon is read from keys
				// app+"icon0" to app+"icon575".
				int[] rgbData = new int[iconwidth * iconheight];
				BufferedImage buf = new BufferedImage(iconwidth, iconheight,
						BufferedImage.TYPE_INT_ARGB);
				for (int w = 0; w < (iconwidth * iconheight); w++) {
					rgbData[w] = stringToInt(props.getProperty(
								app + "icon" + w));
				}

				
				buf.setRGB(0, 0, iconwidth, iconheight, rgbData, 0, iconwidth);

				ImageIcon icon = new ImageIcon(buf);

				myList.add(new Object[] { app, icon });

				int numButtons = stringToInt(props.getProperty(app
						+ "buttons"));

				ImageIcon[] keyIcons = new ImageIcon[numButtons];
				String[] keyStrings = new String[numButtons];
				for (int nb = 0; nb < numButtons; nb++) {
					// A missing button string stays null and fails inside addApplicationIcons.
					// That exception is caught below and the defaults are rebuilt.
					keyStrings[nb] = (String) props.get(app + "btn" + nb);
					int biconwidth = stringToInt(props
								.getProperty("biconwidth" + app + nb));
					int biconheight = stringToInt(props
								.getProperty("biconheight" + app + nb));
					int[] brgbData = new int[biconwidth * biconheight];
					BufferedImage bbuf = new BufferedImage(biconwidth,
								biconheight, BufferedImage.TYPE_INT_ARGB);
					for (int bw = 0; bw < (biconwidth * biconheight); bw++) {
						// Button pixel keys put the index first, as in "0Powerpoint2010btn3" for
						// pixel 0 of button 3.
						brgbData[bw] = stringToInt(props.getProperty(bw + app + "btn"
								+ nb));
					}

					bbuf.setRGB(0, 0, biconwidth, biconheight, brgbData, 0,
								biconwidth);

					keyIcons[nb] = new ImageIcon(bbuf);
				}
				addApplicationIcons(app, keyIcons, keyStrings);
			}
		} catch (Exception e) { // probably a NumberFormatException for old
			// versions missing the new fields
			System.out.println(e.getMessage());
			System.out.println("oops in ApplicationControlManager, using defaults");
			
			// initDefaultGroupList creates new tables, so groups loaded before the failure are
			// dropped.
			initDefaultGroupList();
		}
	}
	
	/**
	 * Replace the first occurrence of find in original by replacement.
	 *  
	 * @param original
	 * @param find
	 * @param replacement
	 * @return the changed path, or original if find does not occur
	 */
	
	private String replacePath(String original, String find, String replacement){
		
		// The match is case-sensitive and replaces the first occurrence only, which is why
		// getAppPath searches the lowercased path.
		int i = original.indexOf(find);
		if (i < 0) return original; // no complaint if we cannot do the repair operation
		String partBefore = original.substring(0,i);
		String partAfter = original.substring(i+find.length());
		
		return partBefore+replacement+partAfter;
	}
	
	/**
	 * Save properties to save status of application group list. 
	 * 
	 * @param props Properties which are loaded like configuration file.
	 */

	public void saveProperties(Properties props) {
		int num = groupsHash.size();
		// The count comes from groupsHash while the loop walks myList. Both must hold the same
		// apps for the "appN" keys to run from num down to 1.
		props.put("controlledApps", Integer.toString(num));

		Iterator<Object[]> i = myList.iterator();
		while (i.hasNext()) {
			Object[] o = (Object[]) i.next();
			String app = (String) o[0];
			props.put("app" + num--, app);

			String path = pathHash.get(app);
			props.put(app, path);
			ImageIcon icon = (ImageIcon) o[1];
			Image img = icon.getImage();

			// The icon is redrawn into an ARGB buffer so its pixels can be read. Its width and
			// height must be known, since -1 from an unloaded image makes the BufferedImage
			// constructor throw.
			BufferedImage buf = new BufferedImage(img.getWidth(null), img
					.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) buf.getGraphics();
			g2.drawImage(img, 0, 0, null);
			g2.dispose();

			int[] rgbData = buf.getRGB(0, 0, buf.getWidth(), buf.getHeight(),
					null, 0, buf.getWidth());

			props.put(app + "iconwidth", String.valueOf(buf.getWidth()));
			props.put(app + "iconheight", String.valueOf(buf.getHeight()));

			for (int w = 0; w < rgbData.length; w++) {
				// Pixels are stored as signed decimal ARGB, so opaque white 0xFFFFFFFF is saved as
				// "-1".
				props.put(app + "icon" + String.valueOf(w), String
						.valueOf(rgbData[w]));
			}

			Vector<AbstractButton> buttons = groupsHash.get(app);

			int numButtons = buttons.size();

			props.put(app + "buttons", String.valueOf(numButtons));
			for (int nb = 0; nb < numButtons; nb++) {
				String act = ((AbstractButton) buttons.elementAt(nb))
						.getActionCommand();
				props.put(app + "btn" + nb, act);

				ImageIcon bicon = (ImageIcon) ((AbstractButton) buttons
						.elementAt(nb)).getIcon();
				Image bimg = bicon.getImage();

				BufferedImage bbuf = new BufferedImage(bimg.getWidth(null),
						bimg.getHeight(null), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = (Graphics2D) bbuf.getGraphics();
				g2d.drawImage(bimg, 0, 0, null);
				g2d.dispose();

				int[] brgbData = bbuf.getRGB(0, 0, bbuf.getWidth(), bbuf
						.getHeight(), null, 0, bbuf.getWidth());
				
				props.put("biconwidth" + app + nb, String.valueOf(bbuf.getWidth()));
				props.put("biconheight" + app + nb, String.valueOf(bbuf.getHeight()));
				for (int j = 0; j < brgbData.length; j++) {
					props.put(String.valueOf(j)
								+ app + "btn" + nb, String.valueOf(brgbData[j]));
				}
			}
		}

		// All three tables are emptied after saving. The manager holds no groups until
		// loadProperties or initDefaultGroupList runs again.
		pathHash.clear();
		groupsHash.clear();
		myList.clear();
	}
	
	/**
	 * Set the application icon from the shell icon of the given file.
	 * 
	 * @param appPath path to the application
	 */
	
	public void setApplicatioIconImage(String appPath) {
		File file = new File(appPath);
		ShellFolder sf = null;
		try {
			sf = ShellFolder.getShellFolder(file);
			// getIcon(true) asks for the large shell icon. On any exception appImg keeps its
			// previous value.
			appImg = new ImageIcon(sf.getIcon(true));
			if (appImg == null) {
				System.out.println("\n appImg null");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Update keys for an application.
	 * 
	 * @param appName Name of configured application.
	 */
	
	public void updateKeys(String appName, Vector<Object> newKeys) {
		Vector<AbstractButton> appvec = new Vector<AbstractButton>();
		
		// Buttons for appName are rebuilt from newKeys. Each element must be an Object[] holding
		// the key string, then an ImageIcon.
		groupsHash.remove(appName);
		
		for(int i = 0; i < newKeys.size(); i++) {
			Object[] obj = (Object[])newKeys.elementAt(i);
			String str = (String)obj[0];
			final AbstractButton appButton;
			
			// Only a '/' after the first character makes a toggle. Unlike addApplicationIcons, the
			// whole string goes to decodeKeyString, which splits each token by the toggle's state,
			// and no button starts disabled.
			if(str.indexOf('/') > 0) {
				appButton = new JToggleButton((ImageIcon)obj[1]);
			} else {
				appButton = new JButton((ImageIcon)obj[1]);
			}
			
			appButton.setActionCommand((String)obj[0]);
			appButton.setFocusPainted(false);
			// Each button gets its own Dimension copy, so one button's size object is never shared
			// with buttonSize or the others.
			appButton.setPreferredSize(new Dimension(buttonSize));
			appButton.setMinimumSize(new Dimension(buttonSize));
			appButton.setMaximumSize(new Dimension(buttonSize));

			final String keyAction = (String)obj[0];
			
			appButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					decodeKeyString(appName, keyAction, e);
				}
			});
			
			appvec.add(appButton);
		}

		groupsHash.put(appName, appvec);
	}

	public String sysPath; // system path were powerpoint is installed
	private String pp2010Path = null; // full path with executable name to Microsoft Powerpoint 2010
	private String pp2007Path = null; // full path with executable name to Microsoft Powerpoint 2007
	private String pp2003Path = null; // full path with executable name to Microsoft Powerpoint 2003
	private Dimension iconDim = new Dimension(24,24);
	
	private ImageIcon pp2010ImgIcon;
	private ImageIcon pp2007ImgIcon;
	private ImageIcon pp2003ImgIcon;
	protected ImageIcon img;
    protected ImageIcon appImg;
}
