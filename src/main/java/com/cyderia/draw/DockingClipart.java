/*
 * A Swing side panel that browses clipart stored as folders on disk. The upper half of a vertical
 * split holds a JTree that mirrors the subfolders of the resource manager's clipart directory, and
 * the lower half shows one ClipArtPanel thumbnail for each supported image file in the selected
 * folder. Selecting a node rebuilds the thumbnails through getPath and makePanels, editing a
 * node's label renames or creates its folder through the custom tree model, and removing a
 * category deletes its folder recursively. Images arrive by browsing, by drag and drop, or through
 * the addImage callbacks, with savedPngFilename carrying the PNG target path from addImageToPanel
 * to addImage(BufferedImage). The field dirPath is shared state that every getPath call
 * overwrites.
 */
package com.cyderia.draw;

import com.cyderia.draw.imaging.ImageExporter;
import com.cyderia.draw.imaging.ImageFileImporter;
import com.cyderia.draw.svg.SVGImporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DockingClipart extends JPanel implements ImageFileImporter
{
  private static final long serialVersionUID = 1L;

  /**
   * Height assumed for one thumbnail row; any panel taller than this adds its excess to
   * extraHeight when the vertical space is worked out.
   */
  public int avHeight = 81;
  private JPanel btnPanel;
  MouseAdapter clipPanelMouseListener;
  protected JButton closeBtn;

  private ComponentListener componentListener;
  /**
   * Overwritten by every getPath call, so it holds the most recently computed folder path, which
   * is not always the selected node's.
   */
  private String dirPath = null;
  private DragAndDropHandler dndHandler = new DragAndDropHandler();
  /**
   * Sum of the heights by which thumbnails in the shown folder exceed avHeight; makePanels resets
   * it to zero before each rebuild.
   */
  public int extraHeight = 0;
  /**
   * Thumbnail slot size; only its width is used here, to give VerticallyExtendablePanel the width
   * of one slot.
   */
  private Dimension imagePanelSize = new Dimension(89, 89);
  private File newdir;
  private File olddir;
  private JLabel noImageLabel;
  private ResourceManager resMan = ResourceManager.getInstance();
  private JScrollPane scroller;
  private JSplitPane splitPane;
  private Dimension viewerSize = new Dimension(700, 500);
  private VerticallyExtendablePanel viewPanel;
  /**
   * Non-empty only while an SVG conversion is pending: addImageToPanel sets it and addImage writes
   * the PNG there and clears it. An empty value makes addImage(BufferedImage) do nothing.
   */
  public String savedPngFilename = "";
  public Dimension pngDim;
  /**
   * Index into viewPanel's components, set by setCurrentSelection and storeSelectionIndex.
   */
  private int currentSelection = 0;
  private MouseWheelListener wheelListener;
  
  protected JButton addcategoryBtn;

  protected JTree tree;
  
  protected DefaultTreeModel model;
  private JScrollPane treeView;

  /**
   * Rebuilds the thumbnail area each time the tree selection moves to another category.
   */
  class MyTreeSelectionListener implements TreeSelectionListener
  {
    @Override
    public void valueChanged(TreeSelectionEvent e) 
    {
      TreePath path = e.getNewLeadSelectionPath();
      // A null lead path means the selection was cleared, for example by
      // setCurrentCategory("none"), so there is no folder to load.
      if (path == null) return;
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      dirPath = getPath(curNode);
      
      // In a locale whose string ends with "ES", the "Background" folder is shown under the
      // localized "backimport" label, so that label is mapped back to the real folder name before
      // the disk is read.
      if (resMan.currentLocale.toString().endsWith("ES") && dirPath.contains(resMan.getString("backimport")))
      {
        String newDirPath = dirPath.replace(resMan.getString("backimport"), "Background");
        dirPath = newDirPath;
      }
      
      if (dirPath != null)
      {
        // makePanels only adds, so the old thumbnails and the "No Image" label are removed first.
        viewPanel.removeAll();
        File dir = new File(dirPath);
        makePanels(dir);

        // The first thumbnail is selected and scrolled into view; an empty folder leaves nothing
        // selected.
        if (viewPanel.getComponentCount() > 0)
        {
          ((ClipArtPanel) viewPanel.getComponent(0)).select();
          setScroller();
        }

        scroller.getVerticalScrollBar().repaint();
        // A collection is requested after the old panels are dropped, but is queued to run after
        // the current event has been handled.
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            System.gc();
          }
        });
      }
      tree.revalidate();
      treeView.revalidate();
    }
  }

  /**
   * Links edits to tree labels with the file system: committing a new label renames the node's
   * folder, or creates it when it doesn't exist yet.
   */
  private class MyDefaultTreeModel extends DefaultTreeModel
  {
    private static final long serialVersionUID = 1L;
    
    public MyDefaultTreeModel (TreeNode node) 
    {
      super (node);
    }

    public void valueForPathChanged (TreePath path, Object newValue) 
    {
      // The old label and old path must be read before super.valueForPathChanged changes the user
      // object, because getPath builds the path from the current labels.
      DefaultMutableTreeNode renamedNode = ((DefaultMutableTreeNode)path.getLastPathComponent());
      Object old_value = renamedNode.getUserObject();
      String old_dirpath = getPath(renamedNode);
      super.valueForPathChanged (path, newValue);
      // I need to rename the corresponding folder and update the displayed data
      String newdirpath = getPath(renamedNode);
      dirPath = newdirpath;
      
      olddir = new File(old_dirpath);
      newdir = new File(newdirpath);

      // Rename case: the node already has a folder and the new name is free.
      if (olddir.exists() && (!newdir.exists()))
      {
        viewPanel.removeAll();  // remove all the content because there may be references to old file names
        boolean success = olddir.renameTo(newdir);  // now rename the old directory
        if (!success)
        {
          System.out.println("Directory was not successfully renamed");
          // When the rename fails, the label goes back to the old value and the old folder is
          // reloaded, so tree and disk still agree.
          super.valueForPathChanged (path, old_value);
          makePanels(olddir);
        }
        else
        {
          makePanels(newdir);
        }
      }
      else if (!newdir.exists())  // add a new category
      {
        // The same localized Background label mapping as in the selection listener, applied to the
        // folder that is about to be created.
        if (resMan.currentLocale.toString().endsWith("ES") && dirPath.contains(resMan.getString("backimport")))
        {
          String newDirPath = newdir.getAbsolutePath().replace(resMan.getString("backimport"), "Background");
          newdir = new File(newDirPath);
        }
        // mkdir creates a single level; its parent is the folder of the category the node was
        // inserted under by addCategory.
        boolean success = newdir.mkdir();
        if(!success)
        {
          // disaster if the category wasn't created as expected - remove from list
          System.out.println("Failed...Directory was not created");
          // removeCategory works on the selected node, and addCategory selected the new node
          // before editing began.
          removeCategory();
        }
        else
        {
          makePanels(newdir);
        }
      }
      else
      {
        // show category exists message 
       JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getString("directoryExist"));
        // The node's old label is restored so it doesn't point at another category's folder. A
        // node that still has no folder of its own, or shares its label with a sibling, is dropped.
        super.valueForPathChanged (path, old_value);
        if (!olddir.exists() || hasSameNamedSibling(renamedNode))
        {
          removeNodeFromParent(renamedNode);
        }
      }
      tree.revalidate();
      
    }

    /**
     * Compares the labels of the node's siblings by toString, skipping the node itself by
     * identity, so one other child with the same label is enough to return true.
     */
    private boolean hasSameNamedSibling(DefaultMutableTreeNode node)
    {
      TreeNode parent = node.getParent();
      if (parent == null) return false;
      for (int i = 0; i < parent.getChildCount(); i++)
      {
        TreeNode child = parent.getChildAt(i);
        if (child != node && child.toString().equals(node.toString())) return true;
      }
      return false;
    }
  }

  /**
   * Accepts only names with a dot and a supported suffix. SVG is not in the supported list, so an
   * SVG shows up only through the PNG stored beside it.
   */
  private class MyImageFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      if (name.lastIndexOf('.') < 0) return false;
      return isSupportedImageFileType(name);
    }
  }

  /**
   * FlowLayout wraps thumbnails but doesn't report a wrapped height, so this panel computes its
   * own preferred size for the enclosing scroll pane.
   */
  private class VerticallyExtendablePanel extends JPanel
  {
    private static final long serialVersionUID = 1L;
    private int padding = 10;
    private int netWidth;
    
    public VerticallyExtendablePanel()
    {
      // One thumbnail slot plus the layout gap on both sides: 89 + 10 + 10 = 109 pixels.
      netWidth = imagePanelSize.width + padding + padding;
      setBackground(Color.white);
      setLayout(new FlowLayout(FlowLayout.LEFT, padding, padding));
      // Files dropped onto the thumbnail area go to dndHandler.drop.
      setDropTarget(new DropTarget(this, dndHandler));
    }
    
    /**
     * Detaches the drop target and layout when the panel is collected.
     */
    @Override
    public void finalize() 
    {
      setDropTarget(null);
      setLayout(null);
    }
    
    /**
     * Determine how much vertical space we need, from the number of images and
     * the extra height of any images taller than the average.
     */
    @Override
    public Dimension getPreferredSize()
    {
      // The width is pinned to the page sorter's width plus the scroll bar's width, so only the
      // height ever grows.
      int width = PageSorterPanel.sorterSize.width + scroller.getVerticalScrollBar().getWidth();
      int reqWidth = getComponentCount() * netWidth + padding;
      int height = 0;
      // Only padding remains when there are no components, so the panel asks for zero height. The
      // "No Image" label counts as a component.
      if (reqWidth == padding)
      {
        return new Dimension(width, height);
      }
      
      // The page renderer's height is the lower bound for a non-empty panel.
      height = DrawDomain.getInstance().getPageRenderer().getHeight();
      
      // When one row can't hold all panels, one row per component is assumed. For example, with 5
      // panels netWidth is 89 + 10 + 10 = 109 and reqWidth is 5 * 109 + 10 = 555. If that exceeds
      // the width, the height becomes (81 + 10) * 5 + 10 + extraHeight = 465 + extraHeight (each
      // row also takes the layout's gap), but never less than the page renderer height.
      if (reqWidth > width) 
      {
        int rows = getComponentCount();
        int newHeight = (avHeight + padding) * rows + padding + extraHeight;
        if (newHeight > height) 
        {
          height = newHeight;
        }
      }

      return new Dimension(width, height);
    }
  }

  /**
   * Builds the components first, because the resize listener calls viewPanel.validate and needs
   * viewPanel to exist.
   */
  public DockingClipart()
  {
    initComponents();

    componentListener = new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        // viewerSize follows the panel size, and validate reflows the thumbnails to the new width.
        viewerSize.width = getWidth();
        viewerSize.height = getHeight();
        viewPanel.validate();
      }
    };
    addComponentListener(componentListener);
  }
  
  /**
   * Inserts a child labeled with the "newCategory" string under the selected node and starts
   * editing it. The folder is created only when the edit is committed, through
   * MyDefaultTreeModel.valueForPathChanged.
   */
  public void addCategory()
  {
    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
    if (curNode != null)
    {
      dirPath = getPath(curNode);
        
      DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(ResourceManager.getInstance().getString("newCategory"));
      model.insertNodeInto(newNode, curNode, curNode.getChildCount());
        
      TreeNode[] nodes = model.getPathToRoot(newNode);
      TreePath path = new TreePath(nodes);
      tree.scrollPathToVisible(path);
      tree.setSelectionPath(path);
      // With this set, leaving the editor commits the label instead of cancelling it, so the new
      // folder gets created.
      tree.setInvokesStopCellEditing(true);
      tree.startEditingAtPath(path);
    }
    else
    {
      // Throw message saying that category must be selected
      JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getString("selectCategory"));
    }
  }
  
  /**
   * Mirrors the folder structure under path into the tree by recursion. The insert index ndx
   * counts only directories, so plain files leave no gaps. listFiles returns null when path is not
   * a readable directory, and then nothing is added.
   */
  protected void addChildren(MutableTreeNode node, String path) 
  {
    File dir = new File(path);
    File[] subDirs = dir.listFiles();
    if (subDirs == null) 
    {
      return;
    }
   
    int ndx = 0;
    for (int i = 0; i < subDirs.length; i++) 
    {
      if (subDirs[i].isDirectory()) 
      {
        MutableTreeNode child = new DefaultMutableTreeNode(subDirs[i].getName());
        
        // The check is on the end of the absolute path, so any folder whose path ends with
        // "Background" gets the localized label in an "ES" locale.
        if (subDirs[i].getAbsolutePath().toString().endsWith("Background") && resMan.currentLocale.toString().endsWith("ES"))
        {
          child = new DefaultMutableTreeNode(resMan.getString("backimport"));
          node.insert(child, ndx++);
        }
        else
        {
          node.insert(child, ndx++);
        }
          
        addChildren(child, subDirs[i].getAbsolutePath().toString());   // recursively add subdirectories
      }
    }
  }

  /**
   * Handles the image rendered from an SVG: it writes the image to the pending savedPngFilename,
   * adds and selects a thumbnail for it, then clears the pending path.
   */
  public void addImage(BufferedImage im)
  {
    if (!savedPngFilename.equals("")) 
    {
      ImageExporter.export(im, savedPngFilename);
            
      ClipArtPanel cp = new ClipArtPanel(this, savedPngFilename);
      viewPanel.add(cp);
      deselectAll();
      cp.select();
      viewPanel.updateUI();
      savedPngFilename = "";           
    }
  }

  /**
   * Copies a chosen or dropped file into the selected category's folder and then reloads that
   * folder's thumbnails. An SVG without a PNG beside it is converted instead, and that image
   * arrives later through addImage.
   */
  public void addImageToPanel(final String filename)
  {
    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

    if (curNode == null)
    {
      if (tree.getComponentCount() == 0)
      {
        JOptionPane.showMessageDialog(this, resMan.getString("mustAddCategory"), "", JOptionPane.WARNING_MESSAGE);
      }
      else
      {
        JOptionPane.showMessageDialog(this, resMan.getString("selectCategory"), "", JOptionPane.WARNING_MESSAGE);
      }
      return;
    }
    // The path is built from the node labels after the root, without the clipart root. For
    // example, the nodes root > Animals > Cats give "/Animals/Cats" when the separator is "/".
    // This subpath is what the resource manager's save methods receive.
    Object[] nodeinfo = curNode.getPath();
    String path = dirPath;
    if (nodeinfo != null)
    {
      path = "";
      for (int i = 1; i < nodeinfo.length; i++) 
      {
        path += System.getProperty("file.separator") + nodeinfo[i].toString();
      }
    }
    // The placeholder label is removed before real thumbnails appear.
    if (noImageLabel.isVisible())
    {
      viewPanel.remove(noImageLabel);
    }
    // now if SVG it must be converted to png and saved as original and png
    if (filename.toLowerCase().endsWith(".svg")) 
    {
      // The SVG itself is always copied. Its PNG target is the saved name with the extension
      // swapped, for example ".../Animals/cat.svg" gives ".../Animals/cat.png".
      String savedFile = resMan.saveToClipartDir(filename, path, true);
      
      // check if png already exists in directory
      int ndx = filename.lastIndexOf('.');
      String pngpath = filename.substring(0, ndx) + ".png";
      savedFile = savedFile.substring(0, savedFile.lastIndexOf('.')) + ".png";
      
      File pngfile = new File(pngpath);
      if (!pngfile.exists())
      {
        // No PNG beside the source: the target is recorded and the conversion is started, and the
        // method returns because the reload happens when addImage receives the image.
        savedPngFilename = savedFile;
        System.out.println(savedPngFilename + " doesn't exist, making image");
        SVGImporter.getInstance().importSVGasImage(this, filename);
        return;
      }
      else
      {
        // A PNG already sits beside the source SVG, so it is copied under the saved PNG name and
        // no conversion is needed.
        resMan.saveAsInClipartDir(savedFile, pngpath, path);
      }
    } 
    else
    {
      if (filename.toLowerCase().endsWith(".png"))
      {
        // always save the png image
        String savedFile = resMan.saveToClipartDir(filename, path, true);
        
        // if there is a corresponding SVG save that too
        int ndx = filename.lastIndexOf('.');
        String svgpath = filename.substring(0, ndx) + ".svg";
        savedFile = savedFile.substring(0, savedFile.lastIndexOf('.')) + ".svg";
        File svgfile = new File(svgpath);
        if (svgfile.exists())
        {
          resMan.copyFile(svgpath, savedFile);
        }
      }
      else
      {
        resMan.saveToClipartDir(filename, path, true);
      }            
    }
    

    // The reload is queued on the event thread. It rebuilds from the selected category and selects
    // the first thumbnail, which is not always the imported one.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        viewPanel.removeAll();
        File dir = new File(getCurrentCategory());
        makePanels(dir);
        
        if (viewPanel.getComponentCount() > 0)
        {
          ((ClipArtPanel) viewPanel.getComponent(0)).select();
          setScroller();
        }

        scroller.getVerticalScrollBar().repaint();
      }
    });
  }
  
  /**
   * Stops at the first selected panel. The selection code in this class deselects before it
   * selects, which keeps at most one panel selected.
   */
  public void deselectAll()
  {
    for (int i = 0; i <  viewPanel.getComponentCount(); i++)
    {
      if (viewPanel.getComponent(i) instanceof ClipArtPanel && ((ClipArtPanel) viewPanel.getComponent(i)).isSelected()) 
      {
        ((ClipArtPanel) viewPanel.getComponent(i)).deselect();
        ((ClipArtPanel) viewPanel.getComponent(i)).repaint();
        break;
      }
    }
  }

  /**
   * Shows the add, remove and import actions as a popup anchored 10 pixels into the add-category
   * button.
   */
  public void doAddCategory() 
  {
    JPopupMenu popup = new JPopupMenu();
    
    JMenuItem addItem = new JMenuItem(ResourceManager.getInstance().getString("addCategory"));
    addItem.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        addCategory();
      }
    });
    popup.add(addItem);

    JMenuItem removeItem = new JMenuItem(ResourceManager.getInstance().getString("removeCategory"));
    removeItem.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        removeCategory();
      }
    });
    popup.add(removeItem);
    
    JMenuItem addImageMenuItem = new JMenuItem(ResourceManager.getInstance().getString("importitem"));
    addImageMenuItem.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        importImage();
      }
    });
    popup.add(addImageMenuItem);
    
    popup.show(addcategoryBtn, 10, 10);
  }
  
  public String getCurrentCategory()
  {
    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (curNode != null)
    {
      String dirpath = getPath(curNode);
      return dirpath;
    }
    
    // "none" is the sentinel that setCurrentCategory recognises for clearing the selection.
    return "none";
  }  
  
  public int getCurrentSelection()
  {
    return currentSelection;
  }
  
  /**
   * Returns the clipart root followed by one separator and label for each node below the root, and
   * stores the result in dirPath as a side effect. A null node yields the clipart root itself.
   */
  public String getPath(DefaultMutableTreeNode curNode)
  {
    dirPath = resMan.getClipartDirPath();
    if (curNode == null) return dirPath;
    Object[] nodeinfo = curNode.getPath();
    if (nodeinfo != null)
    {
      for (int i = 1; i < nodeinfo.length; i++) 
      {
        dirPath += System.getProperty("file.separator") + nodeinfo[i].toString();
      }   
      return dirPath;
    }
    else
    {
      return null;
    }
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    // A fixed 160-pixel width, with the height following the page renderer.
    return new Dimension(160, DrawDomain.getInstance().getPageRenderer().getHeight());
  }

  public Point getScrollPosition()
  {
    return scroller.getViewport().getViewPosition();
  }

  /**
   * Try to find another current node for when we remove this category.
   * 
   * @param curNode
   * @return the next appropriate node
   */
  private MutableTreeNode getSibling(DefaultMutableTreeNode curNode) 
  {
    MutableTreeNode sibling;
    sibling = curNode.getPreviousSibling();
    if (sibling == null) 
    {
      // If there is no previous sibling, just get the next sibling
      sibling = curNode.getNextSibling();
    }   
    return sibling;
  }

  /**
   * Requires a selected category before opening the image browser with this object as the
   * importer.
   */
  public void importImage()
  {
    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (curNode == null)
    {
      if (tree.getComponentCount() == 0)
      {
        JOptionPane.showMessageDialog(this, resMan.getString("mustAddCategory"), "", JOptionPane.WARNING_MESSAGE);
      }
      else
      {
        JOptionPane.showMessageDialog(this, resMan.getString("selectCategory"), "", JOptionPane.WARNING_MESSAGE);
      }
      return;
    }
    ResourceManager.getInstance().getMainForm().browseForImage(this, true);
  }

  private void initComponents()
  {
    setLayout(new BorderLayout());
    
    noImageLabel = new JLabel("No Image");
  
    // A press deselects the current thumbnail and selects the one under the mouse; a double click
    // repeats the same step.
    clipPanelMouseListener = new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() > 1) 
        {
          deselectAll();
          ClipArtPanel c = (ClipArtPanel) e.getSource();
          c.select();
        }
      }

      public void mousePressed(MouseEvent e)
      {
        deselectAll();
        ((ClipArtPanel) e.getSource()).select();
      }
    };

    btnPanel = new JPanel(new BorderLayout());
    addcategoryBtn = new JButton(resMan.getString("addCategory"), resMan.getIcon("downarrow.png"));
    addcategoryBtn.setBorderPainted(false);
    addcategoryBtn.setFocusPainted(false);
    addcategoryBtn.setFont(UIManager.getFont(JDialog.class));
    
    btnPanel.add(addcategoryBtn, BorderLayout.WEST);
    
    // The close button exists only on M$Windoze or Linux; on other systems closeBtn stays null.
    if (resMan.M$Windoze() || resMan.isLinux())
    {
      closeBtn = new JButton(resMan.getIcon("close.png"));
      closeBtn.setPreferredSize(new Dimension(25, 25));
      closeBtn.setMinimumSize(new Dimension(25, 25));
      closeBtn.setMaximumSize(new Dimension(25, 25));
      closeBtn.setBorderPainted(false);
      closeBtn.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          resMan.getMainForm().showClipartViewer(false);
        }
      });
      btnPanel.add(closeBtn);
    }
    add(btnPanel, BorderLayout.NORTH);

    addcategoryBtn.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         doAddCategory();
      }
    });
    
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setDividerLocation(200);
    splitPane.setDividerSize(12);
    splitPane.setOneTouchExpandable(true);
    
    MutableTreeNode root = new DefaultMutableTreeNode("Image Collections");
    
    // Creates the clipart root when it is missing. If that fails only a warning is shown, and the
    // tree then holds just its root.
    dirPath = resMan.getClipartDirPath();
    
    File file = new File(dirPath);
    if (!file.exists())
    {
      System.out.println("clipart not installed, making " + dirPath);
      boolean created = file.mkdirs();
      if (!created)
      {
        JOptionPane.showMessageDialog(this, resMan.getString("noclipart"), "", JOptionPane.WARNING_MESSAGE);
      }
    } 
    model = new MyDefaultTreeModel(root);
    
    // The model is filled from disk before the JTree is built on it.
    addChildren(root, dirPath);
    
    tree = new JTree(model)
    {
      private static final long serialVersionUID = 1L;

      // The tooltip is the hovered node's TreePath string, which lists the labels in brackets,
      // such as "[Image Collections, Animals]".
      public String getToolTipText(MouseEvent ev)
      {
        if(ev == null) return null;
        TreePath path = tree.getPathForLocation( ev.getX(), ev.getY());

        if (path != null) 
        {
          String dirpath = path.toString();
          return dirpath;
        }
        return null;
      }          
    };
  
    ToolTipManager.sharedInstance().registerComponent(tree);
    // Editable labels are what send renames and new category names to
    // MyDefaultTreeModel.valueForPathChanged.
    tree.setEditable(true);
    tree.addTreeSelectionListener(new MyTreeSelectionListener());
  
    treeView = new JScrollPane(tree);
    treeView.setWheelScrollingEnabled(true);
    tree.setShowsRootHandles(false); 
  
    splitPane.setTopComponent(treeView);
      
    viewPanel = new VerticallyExtendablePanel();
    viewPanel.add(noImageLabel);
    
    scroller = new JScrollPane(viewPanel);
    scroller.setWheelScrollingEnabled(true);
    scroller.getVerticalScrollBar().setBlockIncrement(30);
    scroller.getVerticalScrollBar().setUnitIncrement(10);

    splitPane.setBottomComponent(scroller);

    add(splitPane, BorderLayout.CENTER);
    
    mapKeys();
          
    // Moves the thumbnail scroll bar by the wheel's scroll amount for unit scrolling, or by the
    // rotation count otherwise, with the sign taken from the rotation. For example, amount 3 with
    // rotation -1 moves the bar by -3. makePanels attaches it to every thumbnail as well, so the
    // wheel also scrolls while the pointer is over an image.
    wheelListener = new MouseWheelListener()
      {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e)
        {
          JScrollBar toScroll = scroller.getVerticalScrollBar();
          int oldValue = toScroll.getValue();
          int amount = 0;
          if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
          {
            amount = e.getScrollAmount();
          } 
          else
          {
            amount = e.getWheelRotation();
          }
          int direction = (e.getWheelRotation() < 0 ? -1 : 1);
          amount *= (direction > 0 ? 1 : -1);
          int newValue = oldValue + amount;
          toScroll.setValue(newValue);
          viewPanel.updateUI();
        }
      };
    viewPanel.addMouseWheelListener(wheelListener);
  }
  
  /**
   * Takes a file name and tests only its lowercased ending. Video endings depend on the platform
   * and on isQTSuported, "swf" depends on M$Windoze, and the listed still-image endings are always
   * accepted.
   */
  protected boolean isSupportedImageFileType(String ext)
  {
    ext = ext.toLowerCase();
    if (ext.endsWith("avi") || ext.endsWith("mov") || ext.endsWith("mpg") || ext.endsWith("3gp"))
    {
      if (resMan.isLinux()) return false;  // can't import video on linux
      
      return resMan.isQTSuported();
    }
    if (ext.endsWith("swf"))
    {
      return resMan.M$Windoze();  // no flash conversions on mac and linux
    }
    return ext.endsWith("png") || ext.endsWith("gif") || ext.endsWith("jpg") || ext.endsWith("ico") || ext.endsWith("bmp") || ext.endsWith("tif");
  }

  /**
   * Adds one thumbnail for each accepted file in dir, in the order listFiles returns them, and
   * adds up the extra height of tall panels. A dir that isn't a directory adds nothing and only
   * refreshes the panel.
   */
  private void makePanels(File dir)
  {
    if (dir.isDirectory()) 
    {
      /**
       * the number of vertical rows depends on whether something was too tall, and 
       * is therefore figured out dynamically.
       */
      extraHeight = 0;
      MyImageFilter filter = new MyImageFilter();

      // create panels of clip art from the directory
      File[] files = dir.listFiles(filter);
      for (int i = 0; i < files.length; i++) 
      {
        try 
        {
          // The canonical path gives each panel a path with no relative parts.
          String s = files[i].getCanonicalPath();
          ClipArtPanel cp = new ClipArtPanel(this, s);
          viewPanel.add(cp);
          // Only the excess over avHeight counts: a 100-pixel panel adds 100 - 81 = 19, and a
          // 60-pixel panel adds nothing.
          extraHeight += (cp.getHeight() - avHeight) > 0 ? cp.getHeight() - avHeight : 0;
          // The listeners are attached per panel so that clicks select the panel and the wheel
          // scrolls the view while the pointer is over a thumbnail.
          cp.addMouseListener(clipPanelMouseListener);
          cp.addMouseWheelListener(wheelListener);
        }
        catch (IOException ioe) 
        {
          System.out.println(ioe.getMessage());
        }
      }
      files = null;
    }
    viewPanel.updateUI();
  }
  
  private void mapKeys()
  {          
    // add key mapping	for up and left
    KeyStroke ksup = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true);
    // The third argument binds the key release. Each key goes into two input maps, so it works
    // both from a focused descendant and from anywhere in the focused window.
    KeyStroke ksl = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true);
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksup, "upAction");
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksup, "upAction");
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksl, "upAction");		
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksl, "upAction");
    getActionMap().put("upAction", new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent ae)
      {
        selectPrevious();
      }
    });
    
    // add key mapping	for down and right
    KeyStroke ksdwn = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true);
    KeyStroke ksr = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true);
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksdwn, "dwnAction");
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksdwn, "dwnAction");
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ksr, "dwnAction");		
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ksr, "dwnAction");
    getActionMap().put("dwnAction", new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent ae)
      {
        selectNext();
      }
    });	
  }
  
  /**
   * Deletes depth-first, children before the folder itself. The first failure stops it and returns
   * false, and whatever was already deleted stays deleted.
   */
  public static boolean deleteDir(File dir) 
  {
    if (dir.isDirectory()) 
    {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) 
      {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) 
        {
          return false;
        }
      }
    }
    return dir.delete();
  }

  /**
   * Deletes the selected category's folder first. The tree changes only when the deletion
   * succeeded and the node has a parent, so a failed deletion leaves the node in place.
   */
  public void removeCategory()
  {
    System.out.println("remove category");
    DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (curNode != null)
    {
      MutableTreeNode parent = (MutableTreeNode)(curNode.getParent());    
       
      String dirpath = getPath(curNode);
      File dir = new File(dirpath);
         
      if (deleteDir(dir))
      {
        if (parent != null) 
        {
          // The sibling must be found while curNode is still attached, because a detached node has
          // no siblings.
          MutableTreeNode toBeSelNode = getSibling(curNode);  // before we remove, get the sibling
          if (toBeSelNode == null) 
          {
            toBeSelNode = parent;
          }
          TreeNode[] nodes = model.getPathToRoot(toBeSelNode);
          TreePath path = new TreePath(nodes);
          tree.scrollPathToVisible(path);
          // Moving the selection before removal makes the selection listener load the sibling's or
          // parent's images.
          tree.setSelectionPath(path);
          model.removeNodeFromParent(curNode);
        }
      }
    }
    else
    {
      // Throw message saying that category must be selected
      JOptionPane.showMessageDialog(null, ResourceManager.getInstance().getString("selectCategory"));
    }
  }
  
  /**
   * The scan starts at the second-to-last panel, so with the last panel selected nothing moves.
   * Otherwise the selection moves one step forward and is scrolled into view.
   */
  public void selectNext()
  {
    for (int i = viewPanel.getComponentCount()-2; i >= 0; i--)
    {
      if (((ClipArtPanel) viewPanel.getComponent(i)).isSelected())
      {
        ((ClipArtPanel) viewPanel.getComponent(i)).deselect();
        ((ClipArtPanel) viewPanel.getComponent(i + 1)).select();
        break;
      }
    }
    setScroller();
  }

  /**
   * The scan starts at index 1, so with the first panel selected nothing moves.
   */
  public void selectPrevious()
  {
    for (int i = 1; i < viewPanel.getComponentCount(); i++)
    {
      if (((ClipArtPanel) viewPanel.getComponent(i)).isSelected()) 
      {
        ((ClipArtPanel) viewPanel.getComponent(i)).deselect();
        ((ClipArtPanel) viewPanel.getComponent(i - 1)).select();
        break;
      }
    }
    setScroller();
  }

  /**
   * Accepts a path like the ones getCurrentCategory returns. "none" clears the selection and
   * collapses every row below the root, from the bottom up so that the remaining row indices stay
   * valid.
   */
  public void setCurrentCategory(String cat)
  {
    if (cat.equals("none")) 
    {
      tree.clearSelection();
      for (int row = tree.getRowCount() - 1; row >= 1; row--)
      {
        tree.collapseRow(row);
      }
      return;
    }
    // Only the last path segment is matched, for example ".../Animals/Cats" gives "Cats". The
    // breadth-first search stops at the first match, so the shallowest node with that label wins.
    cat = cat.substring(cat.lastIndexOf(File.separatorChar) + 1);
    DefaultMutableTreeNode current;
    TreePath path = null;
    Enumeration<TreeNode> e = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
    while (e.hasMoreElements())
    {
      current = (DefaultMutableTreeNode) e.nextElement();
      if (current.getUserObject().equals(cat))
      {
        path = new TreePath(model.getPathToRoot(current));
        break;
      }
    }
    if (path != null) 
    {
      tree.scrollPathToVisible(path);
      tree.setSelectionPath(path);
    }
  }

  /**
   * Restores a selection index and scroll position. An index past the last component makes
   * getComponent throw, and the catch then also skips restoring the scroll position.
   */
  public void setCurrentSelection(int sel, Point p)
  {
    deselectAll();
    currentSelection = sel;
    try
    {
      if (viewPanel.getComponentCount() > 0)
      {
        if (viewPanel.getComponent(currentSelection) instanceof ClipArtPanel) 
        {
          ((ClipArtPanel) viewPanel.getComponent(currentSelection)).select();
        }
      }
      setScrollPosition(p);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Scrolls only when the selected panel is not wholly inside the visible area, and then puts the
   * panel's top edge at the top of the view.
   */
  public void setScroller()
  {
    for (int i = 0; i < viewPanel.getComponentCount(); i++)
    {
      Component c = (Component) viewPanel.getComponent(i);
      if (c instanceof ClipArtPanel && (((ClipArtPanel) c).isSelected()))
      {
        Rectangle panelRect = c.getBounds();
        Rectangle scrollViewRect = scroller.getViewport().getViewRect();
        if (!scrollViewRect.contains(panelRect)) 
        {
          scroller.getViewport().setViewPosition(new Point(2, panelRect.y));
        }
        break;
      }
    }
  }

  public void setScrollPosition(Point p)
  {
    scroller.getViewport().setViewPosition(p);
  }

  public void showCloseLabel(boolean show)
  {
    // Only M$Windoze toggles the close button here.
    if (resMan.M$Windoze()) closeBtn.setVisible(show);
  }

  public void storeSelectionIndex()
  {
    // Scanning starts at index 1, so when the panel at index 0 is selected, currentSelection keeps
    // its earlier value.
    for (int i = 1; i < viewPanel.getComponentCount(); i++)
    {
      if (((ClipArtPanel) viewPanel.getComponent(i)).isSelected()) 
      {
        currentSelection = i;
        break;
      }
    }
  }
  
  /**
   * Only drop does any work; the other DropTargetListener callbacks are empty.
   */
  public class DragAndDropHandler implements DropTargetListener
  {
    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {

    }

    @Override
    public void dragExit(DropTargetEvent dte)
    {

    }

    @Override
    public void dragOver(DropTargetDragEvent dtde)
    {

    }

    @Override
    public void drop(DropTargetDropEvent dtde)
    {
      // The drop is accepted before its contents are checked. Completion is reported as true
      // whenever a file name was found, even when the file type is not imported.
      dtde.acceptDrop(dtde.getDropAction());
      String filename = getFileName(dtde.getTransferable());
      if (filename != null)
      {
        // SVG is checked on its own because isSupportedImageFileType doesn't accept it.
        if (isSupportedImageFileType(filename) || filename.toLowerCase().endsWith(".svg"))
        {
          addImageToPanel(filename);
        }
        dtde.dropComplete(true);
      }
      else
      {
        dtde.dropComplete(false);
      }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {

    }

    /**
     * Determine the file name of the data being dropped on the image panel 
     * 
     * @param transfer
     * @return the name of the file if one exists
     */
    public String getFileName(Transferable transfer) 
    {
      try 
      {
        if (!transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) 
        {
          return null;
        }
        Object list = transfer.getTransferData(DataFlavor.javaFileListFlavor);
        if (!(list instanceof List)) 
        {
          return null;
        }
        Object[] files = ((List<?>) list).toArray();
        if (!(files[0] instanceof File)) 
        {
          return null;
        }
        return ((File) files[0]).getPath();
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
      return null;
    }
  }
  
  /**
   * Waits until the image has loaded, copies it into a BufferedImage of the same size, writes that
   * to pngpath and shows it as a new selected thumbnail. An empty pngpath makes it do nothing.
   */
  public void addImage(Image im, String pngpath)
  {
    if (!pngpath.equals("")) 
    {
      MediaTracker tracker = new MediaTracker(ResourceManager.getInstance().getMainForm());          
      tracker.addImage(im, 0);

      try
      {
        // Image.getWidth and getHeight return -1 until the size is known, so loading must finish
        // before the buffer is sized. An interrupted wait is printed and the method carries on.
        tracker.waitForID(0);
      } 
      catch (InterruptedException e)
      {
        System.out.println(e.getMessage());
      }

      BufferedImage bufImage = null;
      if (im != null)
      {
        bufImage = PageRenderer.getBufferedImage(im.getWidth(null), im.getHeight(null));
        if (bufImage != null)
        {
          Graphics2D g2D = bufImage.createGraphics();
          g2D.drawImage(im, 0, 0, null);
          g2D.dispose();
        }
      }
      
      ImageExporter.export(bufImage, pngpath);
      ClipArtPanel cp = new ClipArtPanel(this, pngpath);
      viewPanel.add(cp);
      deselectAll();
      cp.select();
      viewPanel.updateUI();
      savedPngFilename = "";
    }
  }
}
