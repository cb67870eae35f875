package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ResourceManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Rows here are {path or URL, icon}, keyed by the first element; this class's own methods touch
 * only myList.
 */
public class CustomToolbarController extends ApplicationControlManager
{
    static CustomToolbarController instance;

    private String cyderiaPath = "www.vendor.example";

    private String cyderiaNingPath = "www.community.example";

    private String resourcesPath = "www.lessons.example";

    private ImageIcon cyderiaImg = ResourceManager.getInstance().getIcon(
            "cyderia2.png");

    private ImageIcon ningImg = ResourceManager.getInstance().getIcon("ning.png");

    private ImageIcon resourceImg = ResourceManager.getInstance().getIcon("soditec.png");

    private boolean requiredSpainURL = false;

    /**
     * The whole null check runs under the class lock, so this method creates at most one instance.
     * The public constructor can still make others.
     */
    public static CustomToolbarController getInstance()
    {

        synchronized (CustomToolbarController.class)
        {
            if (instance == null)
            {
                synchronized (CustomToolbarController.class)
                {
                    CustomToolbarController singleton = new CustomToolbarController();
                    instance = singleton;
                }

            }

        }

        return instance;
    }

    public CustomToolbarController()
    {
        myList = new Vector<Object[]>();
    }

    public void activateApplication(String appname)
    {
        resourceManager.getMainForm().runLink(appname);
    }

    /**
     * Adds only to myList, so getAppPath returns null for these rows.
     */
    public void addApplication(String pathName, ImageIcon im)
    {
        myList.add(new Object[]
        { pathName, im });
    }

    protected void addApplicationIcons(String shortName, ImageIcon[] keyIcons,
            String[] keyStrings)
    {

    }

    public void deleteApp(String pathName)
    {
        for (Object[] o : myList)
        {
            if (((String) o[0]).equals(pathName))
            {
                myList.remove(o);
                break;
            }
        }
    }

    public Vector<String> getActions(String app)
    {
        return null;
    }

    /**
     * Returns null, not an empty enumeration.
     */
    public Enumeration<String> getAppShortNames()
    {
        return null;
    }

    public Vector<ImageIcon> getImageIcons()
    {
        return null;
    }

    public Vector<ImageIcon> getImageIcons(String app)
    {
        return null;
    }

    /**
     * One default row, plus two more when the locale string ends in "ES". For example, "es_ES"
     * gives three rows.
     */
    protected void initDefaultGroupList()
    {
        myList.removeAllElements();
        myList.add(new Object[]
        { cyderiaPath, cyderiaImg });
        if (ResourceManager.getInstance().getCurrentLocale().toString().endsWith(
                "ES"))
        {
            addSpainURL();
        }
    }

    /**
     * Expected keys are Version=417, customApps=N, custom1 to customN, and for each app
     * <app>iconwidth, <app>iconheight and <app>icon0 to icon(w*h-1). saveProperties writes no
     * Version key, so it must already be in props for a load to succeed. Any missing or bad number
     * jumps to the catch and resets to defaults, dropping rows already read.
     */
    public void loadProperties(Properties props)
    {
        myList.removeAllElements();
        try
        {
            int num;

            // check if there is a version string and decode its value
            int version = 0;
            if (props.getProperty("Version") != null)
            {
                version = stringToInt(props.getProperty("Version"));
            }
            // check version and decode file accordingly
            if (version != 417)
            {
                // old version, so reset default list
                initDefaultGroupList();
                return;
            }
            // decode the new version
            else
            {
                // parse applications info
                num = stringToInt(props.getProperty("customApps"));
                // Reads customN first, down to custom1, to match saveProperties, which gives the
                // first row the highest number. Rows [A, B] are saved as custom2=A, custom1=B and
                // load back as A, B.
                int todo = num;
                for (int i = 0; i < num; i++)
                {

                    String app = props.getProperty("custom" + (todo--));
                    int iconwidth = stringToInt(props.getProperty(app
                            + "iconwidth"));
                    int iconheight = stringToInt(props.getProperty(app
                            + "iconheight"));

                    // One property per pixel, row by row; a 32x32 icon uses 1024 keys.
                    int[] rgbData = new int[iconwidth * iconheight];
                    // instanciate buffered image for converting to (and then
                    // from)
                    // byte data

                    BufferedImage buf = new BufferedImage(iconwidth,
                            iconheight,
                            BufferedImage.TYPE_INT_ARGB);

                    for (int w = 0; w < iconwidth * iconheight; w++)
                    {
                        rgbData[w] = stringToInt(props.getProperty(app + "icon"
                                + w));
                    }

                    // set rgb color data
                    buf.setRGB(0, 0, iconwidth, iconheight, rgbData, 0,
                            iconwidth);
                    // create new ImageIcon from buffered image and add it to
                    // list

                    ImageIcon icon = new ImageIcon(buf);
                    myList.add(new Object[]
                    { app, icon });

                }
            }

            // In an "ES" locale the two extra URLs are added only if neither is already present;
            // elsewhere both are removed as soon as either is found. An empty list in an "ES"
            // locale gets nothing added, since the flag is set only inside the loop.
            for (int h = 0; h < myList.size(); h++)
            {
                Object[] obj = (Object[]) myList.get(h);
                String url = (String) obj[0];
                if (ResourceManager.getInstance().getCurrentLocale().toString().endsWith(
                        "ES"))
                {
                    requiredSpainURL = true;
                    if (url.equals(resourcesPath)
                            || url.equals(cyderiaNingPath))
                    {
                        requiredSpainURL = false;

                        break;
                    }

                } else
                {
                    requiredSpainURL = false;
                    if (url.equals(resourcesPath)
                            || url.equals(cyderiaNingPath))
                    {
                        removeSpainURL();
                        break;
                    }
                }
            }
            if (requiredSpainURL)
            {
                addSpainURL();
            }

        } catch (Exception e)
        {
            System.out.println(e.getMessage());
            this.initDefaultGroupList();
        }

    }

    private void addSpainURL()
    {
        myList.add(new Object[]
        { resourcesPath, resourceImg });
        myList.add(new Object[]
        { cyderiaNingPath, ningImg });
    }

    private void removeSpainURL()
    {
        deleteApp(cyderiaNingPath);
        deleteApp(resourcesPath);
    }

    /**
     * Clears myList after writing, so getToolbarData returns an empty list until data is loaded
     * again or defaults are restored.
     */
    public void saveProperties(Properties props)
    {
        String app;
        int num = myList.size();
        props.put("customApps", Integer.toString(num));
        for (Object[] o1 : myList)
        {
            app = (String) o1[0];
            props.put("custom" + (num--), app);
            // store application's icon
            ImageIcon icon = (ImageIcon) o1[1];
            // covert icon into image and then buffered image to access rgb data
            Image img = icon.getImage();
            // Each icon image must be fully loaded; a width or height of -1 makes the
            // BufferedImage constructor throw.
            BufferedImage buf = new BufferedImage(img.getWidth(null),
                    img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2 = (Graphics2D) buf.getGraphics();
            g2.drawImage(img, 0, 0, null);
            g2.dispose();
            int[] rgbData = buf.getRGB(0, 0, buf.getWidth(), buf.getHeight(),
                    null, 0, buf.getWidth());

            // store the icon size and the rgb elements themselves
            props.put(app + "iconwidth", String.valueOf(buf.getWidth()));
            props.put(app + "iconheight", String.valueOf(buf.getHeight()));

            for (int i = 0; i < rgbData.length; i++)
            {
                // Two rows with the same app string write the same keys, so the later row's icon
                // overwrites the earlier one.
                props.put(app + "icon" + String.valueOf(i),
                        String.valueOf(rgbData[i]));

            }

        }
        myList.clear();

    }

    public void updateKeys(String appName, Vector<Object> newKeys)
    {

    }

}
