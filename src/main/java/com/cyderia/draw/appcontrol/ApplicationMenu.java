package com.cyderia.draw.appcontrol;

import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.toolbars.AnnotDlg;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/*
 ** This class represents the JMenu that is activated from the Annotation
 ** dialog. It contains all the values from the userlist of controlled apps.
 */

public class ApplicationMenu extends JPopupMenu implements ActionListener
{

    private static final long serialVersionUID = 8053635286594027448L;

    private AnnotDlg myParent;

    private ApplicationControlManager appMan       = null;

    /*
     ** Creates ApplicationMenu, which is a popup menu used to show the apps
     ** which are currently stored among the list of apps that will be listed
     ** on the popup menu.
     */
    public ApplicationMenu(AnnotDlg parent)
    {

        myParent = parent;
        initComponents();
    }

    private void initComponents()
    {

        // The manager is fetched once and reused by updateElements.
        if (appMan == null)
        {
            appMan = ResourceManager.getInstance().getApplicationControlManager();
        }
      
        Vector<Object[]> v = appMan.getToolbarData();
        String appPath = null;
        // An empty list is filled with defaults inside the shared manager, not just in this menu.
        if (v.isEmpty())
        {
            appMan.initDefaultGroupList();
            v = appMan.getToolbarData();
        }
        JMenuItem jmi;

        for (Object[] obj : v)
        {
            jmi = createMenuItem((ImageIcon) obj[1], (String) obj[0]);
            add(jmi);
            appPath = appMan.getAppPath((String) obj[0]);
            File f = null;
            // An item is disabled when its name has no path or the path is not an existing file.
            if (appPath != null)
            {
                f = new File(appPath);
                if (f != null && !f.exists())
                {
                    jmi.setEnabled(false);
                }
            } else
            {
                jmi.setEnabled(false);
            }

        }
    }

    private JMenuItem createMenuItem(ImageIcon icon, String text)
    {
        JMenuItem jmi = new JMenuItem(text, icon)
        {
            // The tooltip is always the item text.
            public String getToolTipText()
            {
                return getText();
            }
        };
        jmi.addActionListener(this);
        return jmi;
    }

    public void actionPerformed(ActionEvent e)
    {
        JMenuItem jmi = (JMenuItem) e.getSource();
        // The item text is the short name from the manager's row.
        myParent.setApplication(jmi.getText());
    }

    public void updateElements()
    {
        removeAll();
        initComponents();
    }

    public void setInvoker(Component invoker)
    {

        // The invoker is stored only when M$Windoze() returns true; otherwise this call does
        // nothing.
        if (ResourceManager.getInstance().M$Windoze())
        {
            Window anc = SwingUtilities.getWindowAncestor(invoker);

            if (anc != null)
            {

                ResourceManager.getInstance().getMainForm().getControls().forceWindowToTop(anc);
            }
            super.setInvoker(invoker);
        }

    }

}
