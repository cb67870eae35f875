/*
 * Keeps, per application name, a launch command and a group of buttons that turn key strings into
 * calls to keyDown, keyTyped, keyUp and the mouse-event methods. pathHash maps a name to the
 * command activateApplication runs, groupsHash maps it to buttons built by addApplicationIcons or
 * updateKeys, and myList holds a name and icon row for each application. Every button listener
 * hands its key string to decodeKeyString, which plays it token by token. loadProperties rebuilds
 * all three tables from the property layout saveProperties writes, storing icons as one property
 * per ARGB pixel, and falls back to a default entry on a version mismatch or an exception.
 * saveProperties clears the tables after writing, so loadProperties must run again before the
 * groups are used.
 */
package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ResourceManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Sets the button size and the system directory that the default launch command is built from; the
 * name tables themselves are inherited.
 */
public class LinApplicationControlManager extends ApplicationControlManager
{
    
    /**
     * Fields initialize in declaration order, so resMan is set before currentLocale reads it.
     */
    public ResourceManager resMan = ResourceManager.getInstance();
    /**
     * Captured once at construction in the language_COUNTRY form of Locale.toString; doSmallEraser
     * compares it to ar_SA, so a later locale change is not seen.
     */
    public String currentLocale = resMan.currentLocale.toString();
    public String sysPath;
    public String usrPath = resMan.getHomeDir();
    
    public LinApplicationControlManager()
    {
        // Buttons copy this into new Dimension objects, so changing it affects only buttons built
        // afterwards.
        buttonSize = new Dimension(31,27);
        // The trailing slash lets initDefaultGroupList append a bare command name.
        sysPath = "/usr/bin/";
    }
    
// start up the application
public void activateApplication (String appname)
{
        // The command comes from loadProperties or initDefaultGroupList.
        String appPath = (String)pathHash.get(appname);
        try
        {
            // exec(String) splits the command on whitespace, so a path containing spaces becomes
            // separate arguments.
            Runtime.getRuntime().exec(appPath);
        }
        catch (IOException e)
        {
            // A launch failure is only printed; the pause and follow-up input below still run.
            System.out.println(e);
        }
        
        try
        {
            // Fixed half-second pause before sending input; an interrupt just ends the wait early.
            Thread.sleep(500);
        }

        catch(InterruptedException e){}
        
        // Only names with this prefix get the extra key and middle-mouse event after launch.
        if (appname.startsWith("Powerpoint"))
        {
            keyTyped(10);
            sendMiddleMouseEvent();
        }
}

/**
 * Builds one button per icon and stores them as the group for shortName, replacing any earlier
 * group of that name. keyStrings must be at least as long as keyIcons, and icon i pairs with
 * keyStrings[i]. A string without '/' gives a push button that sends the whole string; one with
 * '/' gives a toggle button that sends one half depending on its selection.
 */
protected void addApplicationIcons(final String shortName, ImageIcon [] keyIcons, final String keyStrings[])
{
    Vector<AbstractButton> appvec = new Vector<AbstractButton>();
    
    for (int i=0;i<keyIcons.length;i++)
    {
        final JToggleButton appButton;
        
        if (keyStrings[i].indexOf('/') < 0)
        {
            JButton appButton2 = new JButton(keyIcons[i]);
            appButton2.setActionCommand(keyStrings[i]); // use keystring as action
            
            appButton2.setFocusPainted(false); // get rid of the 'selected' drawn effect
            
            // A fresh Dimension per call stops buttons sharing the mutable buttonSize object;
            // equal preferred, minimum and maximum sizes pin the button size in layouts.
            appButton2.setPreferredSize(new Dimension(buttonSize));
            appButton2.setMinimumSize(new Dimension(buttonSize));
            appButton2.setMaximumSize(new Dimension(buttonSize));
            // Copied into a final local so the anonymous listener can capture it.
            final String keyAction = keyStrings[i];
            appButton2.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    decodeKeyString(shortName, keyAction, e);
                }
            });
            
            appvec.add(appButton2);
        }
        
        else // assume it's a toggle button
        {
            appButton = new JToggleButton(keyIcons[i]);
            appButton.setActionCommand(keyStrings[i]); // use keystring as action        
            appButton.setFocusPainted(false); // get rid of the 'selected' drawn effect
            
            appButton.setPreferredSize(new Dimension(buttonSize));
            appButton.setMinimumSize(new Dimension(buttonSize));
            appButton.setMaximumSize(new Dimension(buttonSize));
            
            final String keyAction = keyStrings[i];
            appButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // JToggleButton flips its selection before firing the action, so this reads
                    // the state after the click: for "p/e", the click that selects the button
                    // sends "e" and the next click sends "p".
                    if (!appButton.isSelected())
                    {
                        decodeKeyString(shortName, keyAction.substring(0, keyAction.indexOf('/')), e);
                    }
                    else
                    {
                        decodeKeyString(shortName, keyAction.substring(keyAction.indexOf('/')+1, keyAction.length()), e);
                    }
                }
            });
            
            appvec.add(appButton);
        }
    }
    
    groupsHash.put(shortName,appvec);
    
}

/**
 * Sends a middle-mouse event, then plays each space-separated token of keyString in order. e is
 * used only to choose the half of a slash token when it comes from a toggle button.
 */
public void decodeKeyString(String appShortName, String keyString, ActionEvent e)
{
    sendMiddleMouseEvent();
    // Spaces come back as tokens and are dropped below, so runs of spaces never yield empty
    // keystrokes and no token contains a space; a named key is therefore matched only as one word,
    // such as Page_up.
    StringTokenizer strtok = new StringTokenizer(keyString, " ", true);
    
    Vector<String> keyStrokes = new Vector<String>();
    while (strtok.hasMoreTokens())
    {
        String token = strtok.nextToken();
        token = token.trim();
        if (!token.equals("") && !token.equals(" "))
            keyStrokes.add(token);
    }
    
    for (int i=0;i<keyStrokes.size();i++)
    {
        String next = (String)keyStrokes.elementAt(i);
        
        // keystring may be a two part string, deliminated by a "/"
        // it may represent one part for one tool (such as a pen) to draw
        // while the final part is for another tool(eraser) to draw with
        if (next.indexOf('/') > 0 && e.getSource() instanceof JToggleButton)
        {
            // A '/' at index 0 is not a split point, and a push-button source always keeps the
            // whole token.
            if (!((JToggleButton)e.getSource()).isSelected())
            {
                next = next.substring(0,next.indexOf('/'));
            }
            else
            {
                next = next.substring(next.indexOf('/')+1);
            }
        }
        
        // check for two key actions at the same time, e.g. ctrl+a
        int ndx = next.indexOf('+');
        char ch;
        // Only a '+' after the first character starts a combination, with mod1 the text before it.
        // "Ctrl+Shift+z" gives mod1 Ctrl, mod2 Shift and ch 'z'; "Ctrl+a" gives mod1 Ctrl and ch
        // 'a'; "Shift+End" gives mod2 End with ch left as a space.
        if (ndx >0)
        {
            String mod1 = next.substring(0, ndx);
            String mod2 = "";
            ch = ' ';
            int ndx2 = next.lastIndexOf('+');
            if (ndx2 > ndx)
            {
                mod2 = next.substring(ndx+1, ndx2);
                ndx2++;
                ch = next.charAt(ndx2);
                // Steps past any spaces after the last '+' to reach the key character.
                while (ch == ' ')
                {
                    ndx2++;
                    ch = next.charAt(ndx2);
                    System.out.println("ch == "+ch);
                }
            }
            else if (ndx2 == ndx)
            {
                System.out.println("ndx+1 "+(ndx+1)+"  ndx2;"+ndx2);
                String temp = next.substring(ndx2+1, next.length());
                // A tail of two or more characters is taken as a second modifier name, not as a
                // key character.
                if (temp.length() > 1)
                {
                    mod2 = temp.trim();
                }
                else
                {
                    ch = next.charAt(ndx+1);
                }
            }
            
            // Ctrl and Option together are sent as a held space key instead of either modifier;
            // the same test at release keeps press and release paired.
            if ((mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl")) && (mod1.startsWith("Option") || mod2.startsWith("Option")))
            {
                keyDown(KeyEvent.VK_SPACE);
            }
            else
            {
            
                if (mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl"))
                {
                    keyDown(KeyEvent.VK_CONTROL);
                }
                
                if (mod1.startsWith("Alt") || mod2.startsWith("Alt"))
                {
                    keyDown(KeyEvent.VK_ALT);
                }
    
                // Option maps to the same Alt key as Alt.
                if (mod1.startsWith("Option") || mod2.startsWith("Option"))
                {
                    keyDown(KeyEvent.VK_ALT);
                }
    
                // Home and End are held like modifiers when they appear on either side of a '+'.
                if (mod1.startsWith("Home") || mod2.startsWith("Home"))
                {
                    keyDown(KeyEvent.VK_HOME);
                }
    
                if (mod1.startsWith("End") || mod2.startsWith("End"))
                {
                    keyDown(KeyEvent.VK_END);
                }
            }
            // Shift sits outside the Ctrl+Option test, so it combines with that case too; it is
            // pressed last and released first.
            if (mod1.startsWith("Shift") || mod2.startsWith("Shift"))
            {
                keyDown(KeyEvent.VK_SHIFT);
            }
            
            boolean navKey = mod1.startsWith("Home") || mod2.startsWith("Home") || mod1.startsWith("End") || mod2.startsWith("End");
            // With Home or End held and no key character, as in "Shift+End", only the held keys
            // are sent; otherwise ch is typed. The KeyEvent constructor takes ch as its int key
            // code, so getKeyCode returns the character's numeric value, for example '1' gives 49.
            if (!(navKey && ch == ' '))
                keyTyped(new KeyEvent(annotDlg.getContainer(),KeyEvent.KEY_PRESSED,
                                               System.currentTimeMillis(),0,ch).getKeyCode());
            
            if (mod1.startsWith("Shift") || mod2.startsWith("Shift"))
            {
                keyUp(KeyEvent.VK_SHIFT);
            }
        
            // Releases mirror the presses above in reverse order.
            if ((mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl")) && (mod1.startsWith("Option") || mod2.startsWith("Option")))
            {
                keyUp(KeyEvent.VK_SPACE);
            }
            else
            {
                if (mod1.startsWith("End") || mod2.startsWith("End"))
                {
                    keyUp(KeyEvent.VK_END);
                }

                if (mod1.startsWith("Home") || mod2.startsWith("Home"))
                {
                    keyUp(KeyEvent.VK_HOME);
                }

                if (mod1.startsWith("Option") || mod2.startsWith("Option"))
                {
                    keyUp(KeyEvent.VK_ALT);
                    
                }
                if (mod1.startsWith("Alt") || mod2.startsWith("Alt"))
                {
                    keyUp(KeyEvent.VK_ALT);
                }
    
                if (mod1.startsWith("Ctrl") || mod2.startsWith("Ctrl"))
                {
                    keyUp(KeyEvent.VK_CONTROL);
                }
            }
        }
        else if (next.length() > 1)
        {
            // named keys are presented as text, convert to proper VK key code
            if (next.startsWith("F"))
            {
                // Integer.decode reads the number after F, so "F5" gives 5 and VK_F5; a non-number
                // after F throws NumberFormatException, which propagates out of this method.
                int num = Integer.decode(next.substring(1)).intValue();
                int ke = 0;
                switch(num)
                {
                    case  1: ke=KeyEvent.VK_F1; break;
                    case  2: ke=KeyEvent.VK_F2; break;
                    case  3: ke=KeyEvent.VK_F3; break;
                    case  4: ke=KeyEvent.VK_F4; break;
                    case  5: ke=KeyEvent.VK_F5; break;
                    case  6: ke=KeyEvent.VK_F6; break;
                    case  7: ke=KeyEvent.VK_F7; break;
                    case  8: ke=KeyEvent.VK_F8; break;
                    case  9: ke=KeyEvent.VK_F9; break;
                    case 10: ke=KeyEvent.VK_F10; break;
                    case 11: ke=KeyEvent.VK_F11; break;
                    case 12: ke=KeyEvent.VK_F12; break;
                }
    
                // Numbers outside 1 to 12 leave ke at 0 and send nothing.
                if (ke != 0) keyTyped(ke);
            }
            else if (next.equals("RM"))
            {
                // RM sends a right mouse event instead of a key.
                sendRightMouseEvent();
            }
            else if (next.equals("Right"))
            {
                keyTyped(KeyEvent.VK_RIGHT);
            }
            else if (next.equals("Left"))
            {
                keyTyped(KeyEvent.VK_LEFT);
            }
            else if (next.equals("Down"))
            {
                keyTyped(KeyEvent.VK_DOWN);
            }
            else if (next.equals("Up"))
            {
                keyTyped(KeyEvent.VK_UP);
            }
            else if (next.equals("Enter"))
            {
                keyTyped(KeyEvent.VK_ENTER);
            }
            else if (next.equals("ESC") || next.equals("Escape"))
            {
                keyTyped(KeyEvent.VK_ESCAPE);
            }
            else if (next.equals("ESC ESC") || next.equals("Escape Escape"))
            {
                keyTyped(KeyEvent.VK_ESCAPE);
                keyTyped(KeyEvent.VK_ESCAPE);
            }
            else if (next.equals("Page_up"))
            {
                keyTyped(KeyEvent.VK_PAGE_UP);
            }
            else if (next.equals("Page_down"))
            {
                keyTyped(KeyEvent.VK_PAGE_DOWN);
            }
            else if (next.equals("Home"))
            {
                keyTyped(KeyEvent.VK_HOME);
            }
            else if (next.equals("End"))
            {
                keyTyped(KeyEvent.VK_END);
            }
            else if (next.equals("Delete"))
            {
                keyTyped(KeyEvent.VK_DELETE);
            }
            else if (next.equals("Insert"))
            {
                // Any other multi-character token matches no branch and is skipped silently.
                keyTyped(KeyEvent.VK_INSERT);
            }
        }
        else
        {
            // Here ndx is -1 for a one-character token without '+', so ndx+1 picks that character,
            // typed by its numeric value as in the combination case.
            keyTyped(new KeyEvent(annotDlg.getContainer(),KeyEvent.KEY_PRESSED,
                                               System.currentTimeMillis(),0,next.charAt(ndx+1)).getKeyCode());
        }
    }
}

/**
 * Replays a fixed menu walk: Ctrl+A after a middle-mouse event, a right mouse event, seven Down
 * steps, one sideways step, five Down steps and Enter. The counts pick menu items by position, so
 * they must match the target menu's layout.
 */
public void doSmallEraser()
{
    sendMiddleMouseEvent();
    keyDown(KeyEvent.VK_CONTROL);
    keyTyped(KeyEvent.VK_A);
    keyUp(KeyEvent.VK_CONTROL);
    
    sendRightMouseEvent();
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    
    if (currentLocale.equals("ar_SA")) // Arabic locale opens the submenu in the other direction
        keyTyped(KeyEvent.VK_LEFT);
    else
        keyTyped(KeyEvent.VK_RIGHT);
    
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_DOWN);
    keyTyped(KeyEvent.VK_ENTER);
    
}

/**
 * Returns each button's action command in button order, or an empty vector when the app has no
 * group. Toggle buttons report their full slash string.
 */
public Vector<String> getActions(String app) 
{
    Vector buttons = groupsHash.get(app);
    Vector<String> actions = new Vector<String>();
    
    if (buttons != null)
    {
        for (int i=0; i<buttons.size(); i++)
        {
            String act = (String)((AbstractButton)buttons.elementAt(i)).getActionCommand();
            actions.add(act);
        }
        return actions;
    }
    return actions;
}


/**
 * Collects each button's icon in button order; the cast holds for buttons built in this class,
 * which are always given an ImageIcon.
 */
public Vector<ImageIcon> getImageIcons(String app) 
{
    Vector buttons = groupsHash.get(app);
    Vector<ImageIcon> icons = new Vector<ImageIcon>();
    for (int i=0; i<buttons.size(); i++)
    {
        ImageIcon icon = (ImageIcon)((AbstractButton)buttons.elementAt(i)).getIcon();
        
        icons.add(icon);
    }
    return icons;
}

/**
 * Installs one default application whose command is sysPath plus a fixed name, with an empty
 * button group and an icon row in myList. pathHash is replaced by a new table, while groupsHash
 * and myList are only appended to.
 */
protected void initDefaultGroupList()
{
    pathHash = new Hashtable();
    
    Vector<AbstractButton> oofficev = new Vector<AbstractButton>();
    pathHash.put("OpenOffice Writer", sysPath+"oowriter");
    groupsHash.put("OpenOffice Writer",oofficev);
    myList.add(new Object[] {"OpenOffice Writer",ResourceManager.getInstance().getIcon("spanner.png")});
}

/**
 * Rebuilds pathHash, groupsHash and myList from props in the layout saveProperties writes. A
 * Version other than 417 loads the default list instead, and any exception while reading is
 * printed and also falls back to it.
 */
public void loadProperties(Properties props)
{
    try
    {
        int version;
        
        // regardless of what this function does, clear out all the data structures first
        pathHash.clear();
        groupsHash.clear();
        myList.clear();
        
        version = stringToInt(props.getProperty("Version"));
        if (version != 417)
        {
            initDefaultGroupList();
            return;
        }

        // Apps are read from app<num> down to app1, the order saveProperties numbers them in, so
        // myList keeps its saved order: with two apps, the first saved row is app2 and is read
        // first.
        int num = stringToInt(props.getProperty("controlledApps"));
        int todo = num;
        
        for (int i=0; i<num; i++)
        {
            String app = props.getProperty("app"+todo--);
            // The launch command is stored under the app name itself.
            String path = props.getProperty(app);
            
            pathHash.put(app, path);

            int iconwidth = stringToInt(props.getProperty(app+"iconwidth"));
        int iconheight = stringToInt(props.getProperty(app+"iconheight"));
        
        // Icon pixels are one property per ARGB int in row-major order: an icon of width 2 and
        // height 3 reads <app>icon0 to <app>icon5, and setRGB uses the width as the scan length.
        int [] rgbData = new int[(iconwidth*iconheight)];
        BufferedImage buf = new BufferedImage(iconwidth,iconheight,BufferedImage.TYPE_INT_ARGB);
        for (int w=0; w<((iconwidth*iconheight)); w++)
        {
            rgbData[w] = stringToInt(props.getProperty(app+"icon"+w));
        }
        
        buf.setRGB(0,0,iconwidth,iconheight,rgbData, 0, iconwidth);
        ImageIcon icon = new ImageIcon(buf);
        myList.add(new Object [] {app,icon});

        int numButtons = stringToInt(props.getProperty(app+"buttons"));
        ImageIcon [] keyIcons = new ImageIcon[numButtons];
        String[] keyStrings = new String[numButtons];
        for (int nb=0; nb<numButtons; nb++)
        {
            // props.get returns the stored object, which saveProperties writes as the action
            // string.
            keyStrings[nb] = (String)props.get(app+"btn"+nb);
            
            // Button icon keys put the app name and button index after the prefix, while pixel
            // keys put the pixel index first: pixel 4 of button 1 of app X is read from 4Xbtn1.
            int biconwidth = stringToInt(props.getProperty("biconwidth" + app + nb));
            int biconheight = stringToInt(props.getProperty("biconheight" + app + nb));
            
            int [] brgbData = new int[(biconwidth*biconheight)];
            BufferedImage bbuf = new BufferedImage(biconwidth,biconheight,BufferedImage.TYPE_INT_ARGB);
            for (int bw=0; bw<(biconwidth*biconheight); bw++)
            {
                brgbData[bw] = stringToInt(props.getProperty(bw + app + "btn" + nb));
            }
            bbuf.setRGB(0,0,biconwidth,biconheight,brgbData, 0, biconwidth);
            keyIcons[nb] = new ImageIcon(bbuf);
        }
        // Registers this app's button group, turning slash strings into toggle buttons.
        addApplicationIcons(app, keyIcons, keyStrings);
        }
    } catch(Exception e)
    {
        System.out.println(e.getMessage());
        System.out.println("ApplicationControlManager - using defaults");
        initDefaultGroupList();
    }
}

/**
 * Writes the apps to props, then clears pathHash, groupsHash and myList, so this object holds no
 * apps until loadProperties runs again. The count comes from groupsHash but the rows come from
 * myList, so both must hold the same apps for the numbering to run from the count down to 1.
 */
public void saveProperties(Properties props)
{
    int num = groupsHash.size();
    props.put("controlledApps", Integer.toString(num));
    
    for (Object [] row : myList)
    {
        String app=(String)row[0];
        // Numbers count down in myList order, matching the countdown read in loadProperties.
        props.put("app"+num--,app);
        props.put(app, pathHash.get(app));
        
        ImageIcon icon = (ImageIcon)row[1];
        Image img = icon.getImage();
        // Drawing the icon into an ARGB BufferedImage gives a raster getRGB can read, whatever the
        // icon's Image type.
        BufferedImage buf = new BufferedImage(img.getWidth(null),img.getHeight(null),
                                               BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g2 = (Graphics2D)buf.getGraphics();
        g2.drawImage(img,0,0,null);
        g2.dispose(); // this will flush the img buffers

        // we need to convert img into rgbData, then store it
        // to rebuild when we load
        int [] rgbData = buf.getRGB(0,0,buf.getWidth(),buf.getHeight(),null,0,buf.getWidth());
        
        // now we have rgb data for the icon, lets save it using a 
        // Java Property:
        // property.put Name, Value
        props.put(app+"iconwidth", String.valueOf(buf.getWidth()));
        props.put(app+"iconheight", String.valueOf(buf.getHeight()));
        for (int i=0; i<rgbData.length; i++)
        {
            props.put(app+"icon"+String.valueOf(i),String.valueOf(rgbData[i]));
        }
        
        // Each app in myList needs a group here; buttons are saved in group order, matching the nb
        // index used on load.
        Vector<AbstractButton> buttons = groupsHash.get(app);
        // now save the number of buttons
        int numButtons = buttons.size();
        props.put(app+"buttons", String.valueOf(numButtons));
        
        for (int nb=0; nb<numButtons; nb++)
        {
            // For a toggle button this is the full slash string, so loading rebuilds it as a
            // toggle.
            String act = (String)buttons.elementAt(nb).getActionCommand();
            props.put(app+"btn"+nb, act);
            
            ImageIcon bicon = (ImageIcon)buttons.elementAt(nb).getIcon();
            Image bimg = bicon.getImage();
            BufferedImage bbuf = new BufferedImage(bimg.getWidth(null),bimg.getHeight(null),
                                                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D)bbuf.getGraphics();
            g2d.drawImage(bimg,0,0,null);
            g2d.dispose();
            
            // convert bimg into brgbData to store it
            int [] brgbData = bbuf.getRGB(0,0,bbuf.getWidth(),bbuf.getHeight(),null,0,bbuf.getWidth());
            
            // now save the rgb as a java property
            props.put("biconwidth"+app+nb, String.valueOf(bbuf.getWidth()));
            props.put("biconheight"+app+nb, String.valueOf(bbuf.getHeight()));
            for (int i=0; i<brgbData.length; i++)
            {
                // Pixel index first, then app name, btn and button index, the same keys
                // loadProperties reads.
                props.put(String.valueOf(i)+app+"btn"+nb,String.valueOf(brgbData[i]));
            }
        }
            
    }
    pathHash.clear();
    groupsHash.clear();
    myList.clear();
}
/**
 * Replaces the button group for appName from rows of key string and ImageIcon, leaving pathHash
 * and myList unchanged. Unlike addApplicationIcons, a toggle button here passes its whole string,
 * and decodeKeyString picks the half of each slash token from the button's selection.
 */
public void updateKeys(String appName, Vector<Object> newKeys)
{
    Vector<AbstractButton> appvec = new Vector<AbstractButton>();
    
    groupsHash.remove(appName); // remove the old first
    
    for (int i=0; i<newKeys.size(); i++)
    {
        Object [] obj = (Object [])newKeys.elementAt(i);
        String str = (String)obj[0];
        AbstractButton appButton;
        // Only a '/' after the first character makes a toggle, matching the > 0 test in
        // decodeKeyString; a leading '/' gives a push button here.
        if (str.indexOf('/') > 0)
            appButton = new JToggleButton((ImageIcon)obj[1]);
        else
            appButton = new JButton((ImageIcon)obj[1]);

        appButton.setActionCommand((String)obj[0]); // default action is obj[0] (keystring)
        
        appButton.setFocusPainted(false); // get rid of the 'selected' drawn effect
        
        appButton.setPreferredSize(new Dimension(buttonSize));
        appButton.setMinimumSize(new Dimension(buttonSize));
        appButton.setMaximumSize(new Dimension(buttonSize));
        final String keyAction = (String)obj[0];
        appButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                decodeKeyString(appName, keyAction, e);
            }
        });
        
        appvec.add(appButton);
        
    }
    // Put after the loop, so the group is replaced only once all rows are built.
    groupsHash.put(appName,appvec);
}

}
