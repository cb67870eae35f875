package com.cyderia.draw.appcontrol;

import com.cyderia.draw.OptionDlg;
import com.cyderia.draw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 ** ControledAppsPanel is used to show and edit the list of controlled
 ** applications.
 */
public class ControledAppsPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

    ListWidget listWidget;

    protected JButton addBtn;

    protected JButton remBtn;

    protected JButton editBtn;

    protected ResourceManager resMan = ResourceManager.getInstance();

    protected ApplicationControlManager appMan;

    /**
     * Lets the anonymous listeners below pass this panel, since inside them this refers to the
     * listener.
     */
    protected ControledAppsPanel controledAppsPanel = this;

    /*
     ** Creates ControledAppsPanel with JButtons used for adding, removing or
     ** editing apps on the stored list of apps.
     */
    public ControledAppsPanel()
    {
        init();
    }

    protected void init()
    {
        appMan = resMan.getApplicationControlManager();
        addBtn = new JButton(resMan.getString("add"));
        addBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new AddAppDlg(controledAppsPanel);
            }
        });
        remBtn = new JButton(resMan.getString("remove"));
        remBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (listWidget.getSelectedItem() != null)
                {
                    int retVal = JOptionPane.showConfirmDialog(
                            resMan.getMainForm(),
                            resMan.getString("deleteapp"),
                            resMan.getString("deletedesc"),
                            JOptionPane.YES_NO_OPTION);
                    // With YES_NO_OPTION the Yes button returns YES_OPTION, which equals OK_OPTION
                    // (both 0).
                    if (retVal == JOptionPane.OK_OPTION)
                    {
                        Object obj = listWidget.getSelectedItem();
                        // Each list item is a row array whose index 0 is the short name.
                        String appName = (String) ((Object[]) obj)[0];
                        appMan.deleteApp(appName);
                        listWidget.removeSelection();
                    }
                }
            }
        });
        editBtn = new JButton(resMan.getString("editmenu"));

        editBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Exactly five parent hops must reach the OptionDlg; changing how this panel is
                // nested makes the cast throw. With nothing selected, EditAppDlg gets null.
                OptionDlg dlg = (OptionDlg) getParent().getParent().getParent().getParent().getParent();
                new EditAppDlg(dlg, controledAppsPanel, listWidget.getSelectedItem());

            }
        });

        listWidget = new ListWidget(appMan.getToolbarData());

        JPanel btnPanel = new JPanel();
        btnPanel.add(addBtn);
        btnPanel.add(remBtn);
        btnPanel.add(editBtn);
        this.setLayout(new BorderLayout());

        this.add(listWidget, BorderLayout.CENTER);
        this.add(btnPanel, BorderLayout.SOUTH);
    }

    /**
     ** Add an application to the list of controled applications
     ** 
     */

    public void addApp(String path, String appname, Icon icon)
    {
        System.out.println("adding app in ControledApps");
        Object obj = new Object[]
        { appname, icon };
        listWidget.addValue(obj);
        // The icon must be an ImageIcon or the cast throws, after the list widget has already been
        // updated.
        appMan.addApplication(path, appname, (ImageIcon) icon);
    }

    /*
     ** Replaces an application in the list and in the application manager.
     */
    public void replaceApp(String path, String oldName, String appname,
            Icon icon)
    {
        System.out.println("replacing app in ControledApps");
        Object obj = new Object[]
        { appname, icon };
        listWidget.setSelectedValue(obj);
        // The same cast rule applies. The manager finds the row to replace by oldName, not by the
        // new array.
        appMan.replaceApplication(path, oldName, appname, (ImageIcon) icon);
    }

    /*
     ** Passes any changes made in the list on to the application manager.
     */

    public void updateChanges()
    {
        // Without changes the manager keeps its list. Otherwise myList is replaced by a copy of
        // the widget's rows, while the path and group tables stay as they are.
        if (listWidget.hasChanges())
        {
            appMan.updateAll(listWidget.getAllObjects());
        }
    }

}
