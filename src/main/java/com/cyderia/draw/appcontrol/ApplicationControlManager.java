package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.toolbars.AnnotDlg;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Management of applications grouping, for customising the toolbar.
 * 
 */
public abstract class ApplicationControlManager
{

    /**
     * Keyed by short name. The same name is the key in pathHash and the first element of each
     * myList row, and addApplication, deleteApp and replaceApplication change all three together.
     */
    protected Hashtable<String, Vector<AbstractButton>> groupsHash;

    protected Hashtable<String, String> pathHash;

    protected Vector<Object[]> myList;

    protected ResourceManager resourceManager = ResourceManager.getInstance();

    protected Dimension buttonSize;

    protected Robot rob;

    protected AnnotDlg annotDlg;

    /**
     * If the Robot cannot be created, rob stays null and every key and mouse helper below silently
     * does nothing.
     */
    public ApplicationControlManager()
    {
        pathHash = new Hashtable<String, String>();
        groupsHash = new Hashtable<String, Vector<AbstractButton>>();
        myList = new Vector<Object[]>();
        try
        {
            rob = new Robot();
        } catch (AWTException ae)
        {
            ae.printStackTrace();
        }

    }

    public abstract void activateApplication(String appname);

    /**
     * Adds a new application to the references list
     */
    public void addApplication(String pathName, String shortName, ImageIcon im)
    {
        // A repeated short name overwrites the path and starts a new, empty button vector, while
        // myList gains a second row. getAppIcon and deleteApp then act on the first matching row
        // only.
        pathHash.put(shortName, pathName);
        Vector<AbstractButton> appvec = new Vector<AbstractButton>();
        groupsHash.put(shortName, appvec);
        myList.add(new Object[]
        { shortName, im });
    }

    /**
     * Adds a new application to the list of saved apps, and store the icons and
     * keys for this application
     * 
     * @param shortName - name of app
     * @param keyIcons - ImageIconsArray
     * @param keyStrings - KeyStrings for app
     * 
     */

    protected abstract void addApplicationIcons(String shortName,
            ImageIcon[] keyIcons, String[] keyStrings);

    /**
     * buttonSize must be set before this is called, because copying a null Dimension throws. Each
     * setter gets its own copy, so later changes to one size leave buttonSize and the others
     * alone.
     */
    protected JButton createButton(String imageName, String toolTip)
    {
        JButton btn = new JButton(resourceManager.getIcon(imageName));
        btn.setToolTipText(resourceManager.getString(toolTip));
        btn.setFocusPainted(false);
        btn.setPreferredSize(new Dimension(buttonSize));
        btn.setMinimumSize(new Dimension(buttonSize));
        btn.setMaximumSize(new Dimension(buttonSize));
        return btn;
    }

    /**
     * Sends a space-separated key string to whatever has focus, after a middle click at the screen
     * centre. For example, "Ctrl+C F5 Left" becomes the tokens "Ctrl+C", "F5" and "Left", sent in
     * that order. annotDlg must be set before any token with '+' or any single character is sent.
     */
    public void decodeKeyString(String appShortName, String keyString,
            ActionEvent e)
    {
        sendMiddleMouseEvent();
        // Spaces come back as tokens and are dropped below, so runs of spaces produce no empty
        // tokens.
        StringTokenizer strtok = new StringTokenizer(keyString, " ", true);
        Vector<String> keyStrokes = new Vector<String>();
        while (strtok.hasMoreTokens())
        {
            String token = strtok.nextToken();
            token = token.trim();
            if (!token.equals("") && !token.equals(" "))
                keyStrokes.add(token);
        }
        for (int i = 0; i < keyStrokes.size(); i++)
        {
            String next = keyStrokes.elementAt(i);
            // A slash at index 0 is not treated as a split. Without a JToggleButton as the event
            // source, the token keeps its slash and goes on unchanged.
            if (next.indexOf('/') > 0)
            {
                if (e != null && e.getSource() instanceof JToggleButton)
                {
                    if (!((JToggleButton) e.getSource()).isSelected())
                    {
                        next = next.substring(0, next.indexOf('/')); // toggle
                                                                     // down
                    } else
                    {
                        next = next.substring(next.indexOf('/') + 1); // toggle
                                                                      // up
                    }
                }
            }

            // control or alt character
            int ndx = next.indexOf('+');
            // Only a token starting with Ctrl, Alt or Command is sent; any other text before '+'
            // sends nothing. The modifier is pressed, the key typed, then the modifier released.
            // Tokens of two or more characters without '+' are sent only if they match one of the
            // names below; others send nothing.
            if (ndx > 0)
            { // key is +/Ctrl/Alt/Command
                char ch = next.charAt(++ndx);
                while (ch == ' ' && ndx < next.length() - 1)
                {
                    ch = next.charAt(++ndx);
                }
                if (next.startsWith("Ctrl"))
                {
                    keyDown(KeyEvent.VK_CONTROL);
                    // The character after '+' is used as the key code itself, so 'C' gives VK_C
                    // (67). Letters must be upper case to match VK_A to VK_Z.
                    KeyEvent el = new KeyEvent(annotDlg.getContainer(),
                            KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                            ch, ch);
                    int vk = el.getKeyCode();
                    keyTyped(vk);
                    keyUp(KeyEvent.VK_CONTROL);
                } else if (next.startsWith("Alt"))
                {
                    keyDown(KeyEvent.VK_ALT);
                    KeyEvent el = new KeyEvent(annotDlg.getContainer(),
                            KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                            ch, ch);
                    int vk = el.getKeyCode();
                    keyTyped(vk);
                    keyUp(KeyEvent.VK_ALT);
                } else if (next.startsWith("Command"))
                {
                    keyDown(KeyEvent.VK_META);
                    KeyEvent el = new KeyEvent(annotDlg.getContainer(),
                            KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                            ch, ch);
                    int vk = el.getKeyCode();
                    keyTyped(vk);
                    keyUp(KeyEvent.VK_META);
                }
            } else if (next.length() > 1)
            {
                // check fn keys etc
                if (next.startsWith("F"))
                {

                    int ke = 0;
                    // Integer.decode also accepts hex, so "F0xA" sends F10. A token starting with
                    // F whose rest is not a number throws NumberFormatException, and the rest of
                    // the string is not sent. Numbers outside 1 to 12 send nothing.
                    int num = Integer.decode(next.substring(1));
                    switch (num)
                    {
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
                    }
                    if (ke != 0)
                    {
                        keyTyped(ke);
                    }
                } else if (next.equals("RM"))
                {
                    sendRightMouseEvent();
                } else if (next.equals("Right"))
                {
                    keyTyped(KeyEvent.VK_RIGHT);
                } else if (next.equals("Left"))
                {
                    keyTyped(KeyEvent.VK_LEFT);
                } else if (next.equals("Down"))
                {
                    keyTyped(KeyEvent.VK_DOWN);
                } else if (next.equals("Up"))
                {
                    keyTyped(KeyEvent.VK_UP);
                } else if (next.equals("Enter"))
                {
                    keyTyped(KeyEvent.VK_ENTER);
                } else if (next.equals("ESC") || next.equals("Escape"))
                {
                    keyTyped(KeyEvent.VK_ESCAPE);
                } else if (next.equals("HOME") || next.equals("Home"))
                {
                    keyTyped(KeyEvent.VK_HOME);
                } else if (next.equals("END") || next.equals("End"))
                {
                    keyTyped(KeyEvent.VK_END);
                }
            } else
            {
                // For any token without '+', ndx is -1 here, so this reads the token's only
                // character and uses it as the key code.
                KeyEvent el = new KeyEvent(annotDlg.getContainer(),
                        KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        next.charAt(ndx + 1), next.charAt(ndx + 1));
                int vk = el.getKeyCode();
                keyTyped(vk);
            }
        }
    }

    /**
     * deletes application - group of keys and associated icons
     */
    public void deleteApp(String shortName)
    {
        pathHash.remove(shortName);
        groupsHash.remove(shortName);
        // The loop stops right after the removal, which keeps the for-each iterator from failing
        // on the changed Vector. Only the first matching row is removed.
        for (Object[] o2 : myList)
        {
            if (((String) o2[0]).equals(shortName))
            {
                myList.remove(o2);
                break;
            }
        }

    }

    public abstract Vector<String> getActions(String app);

    /**
     * Returns null when no row has this name.
     */
    public ImageIcon getAppIcon(String appShortName)
    {
        ImageIcon im = null;
        for (Object[] o : myList)
        {
            if (((String) o[0]).equals(appShortName))
            {
                im = (ImageIcon) o[1];
                break;
            }
        }
        return im;

    }

    public String getAppPath(String appShortName)
    {
        return (String) pathHash.get(appShortName);
    }

    public Collection<String> getAppPaths()
    {
        return pathHash.values();
    }

    public Enumeration<String> getAppShortNames()
    {
        return groupsHash.keys();
    }

    public Vector<AbstractButton> getButtons(String app)
    {
        // Returns the stored vector itself, or null for an unknown name. Changes to it show in
        // groupsHash.
        return (Vector<AbstractButton>) groupsHash.get(app);
    }

    public abstract Vector<ImageIcon> getImageIcons(String app);

    protected abstract void initDefaultGroupList();

    protected void keyDown(int key)
    {
        if (rob != null)
            rob.keyPress(key);
    }

    /**
     * Returns the live list, not a copy. updateAll later swaps in a new Vector, so a held
     * reference then points to the old, emptied one.
     */
    public Vector<Object[]> getToolbarData()
    {
        return myList;
    }

    protected void keyTyped(int key)
    {
        if (rob != null)
        {
            rob.keyPress(key);
            rob.keyRelease(key);
        }
    }

    protected void keyUp(int key)
    {
        if (rob != null)
            rob.keyRelease(key);
    }

    public abstract void loadProperties(Properties props);

    /**
     * The renamed row keeps its position in myList. If oldName had no button group, newName gets
     * none either, and getAppShortNames will not list it.
     */
    public void replaceApplication(String newPath, String oldName,
            String newName, ImageIcon im)
    {
        pathHash.remove(oldName);
        pathHash.put(newName, newPath);
        if (groupsHash.get(oldName) != null)
        {
            Vector<AbstractButton> appvec = new Vector<AbstractButton>(
                    groupsHash.get(oldName));
            groupsHash.remove(oldName);
            groupsHash.put(newName, appvec);
        }
        for (int i = 0; i < myList.size(); i++)
        {
            Object[] obj = myList.elementAt(i);
            if (((String) obj[0]).equals(oldName))
            {
                myList.remove(i);
                myList.add(i, new Object[]
                { newName, im });
                break;
            }
        }
    }

    public void showTutorial(boolean value)
    {

    }

    /**
     * The old Vector is cleared before v is copied, so v must not be the list returned by
     * getToolbarData, or the result is empty.
     */
    public void updateAll(Vector<Object[]> v)
    {
        myList.removeAllElements();
        myList = new Vector<Object[]>(v);
    }

    public abstract void updateKeys(String appName, Vector<Object> newKeys);

    public abstract void saveProperties(Properties props);

    /**
     * Leaves the pointer at the screen centre, e.g. (960, 540) on a 1920x1080 screen, and blocks
     * the calling thread for 100 ms after the click.
     */
    protected void sendMiddleMouseEvent()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        if (rob != null)
        {

            rob.mouseMove(dim.width / 2, dim.height / 2);
            rob.mousePress(InputEvent.BUTTON2_MASK);
            rob.mouseRelease(InputEvent.BUTTON2_MASK);
            try
            {
                Thread.sleep(100); // 100ms to process the click
            } catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }

    }

    protected void sendRightMouseEvent()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension dim = tk.getScreenSize();
        if (rob != null)
        {

            rob.mouseMove(dim.width / 2, dim.height / 2);
            rob.mousePress(InputEvent.BUTTON3_MASK);
            rob.mouseRelease(InputEvent.BUTTON3_MASK);
            try
            {
                Thread.sleep(100); // 100ms to process the click
            } catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }

    }

    public void setAnnotDialog(AnnotDlg dlg)
    {
        this.annotDlg = dlg;

    }

    /**
     * Throws NumberFormatException for null or non-numeric text; loadProperties catches that and
     * falls back to defaults.
     */
    protected int stringToInt(String str)
    {
        return Integer.valueOf(str).intValue();
    }

}
