/*
 * A 30-pixel toolbar button that picks the active tool group from a popup menu of icons. Clicking
 * the button opens the popup over it. Choosing an item records the group on the handler's tools
 * handler, asks the handler to change group, and shows that item's icon on the button. GROUPS and
 * images are parallel arrays, so entry i of one must match entry i of the other. The drawing
 * domain is told whenever the popup shows or hides, and selectGroup syncs the button to a group
 * chosen elsewhere.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

	public class ToolsToolbarBtn extends JButton {
		private static final long serialVersionUID = 1L;

		ToolbarHandler myHandler;
		
		
		/**
		 * Index into GROUPS and images of the shown group; it starts at 0 even though no icon is
		 * set until a selection happens.
		 */
		protected int currentNdx = 0;
		protected JPopupMenu myMenu; 
		
		//TODO : Abstract GROUPS[] to create extensible group types
		protected String[] GROUPS = {"GROUP_SELECTION", "GROUP_CLIPBOARD_SELECT", "GROUP_SHAPE", "GROUP_POLY", "GROUP_CREATIVEPOLY", "GROUP_TEXT", "GROUP_ERASER"};
		protected ImageIcon[] images = {
				ResourceManager.getInstance().getIcon("selection.png"),
				ResourceManager.getInstance().getIcon("wbpaste.png"),
				ResourceManager.getInstance().getIcon("shapes.png"),
				ResourceManager.getInstance().getIcon("pen.png"),
				ResourceManager.getInstance().getIcon("shapedpen.png"),
				ResourceManager.getInstance().getIcon("text_tool.png"),
				ResourceManager.getInstance().getIcon("tool_lgeErase.png")
		};
		
		protected Shape myTriangle;
		
		public ToolsToolbarBtn(ToolbarHandler handler){
			this.myHandler = handler;
			initComponents(); 
		}
		
		protected void initComponents(){
			Dimension dim = new Dimension(30,30);
			
			this.setPreferredSize(dim);
			this.setMaximumSize(dim);
			this.setMinimumSize(dim);
			
			setFocusPainted(false);
			
			GeneralPath points = null;
			points = new GeneralPath(GeneralPath.WIND_NON_ZERO);
			// let's create a little tiny triangle
			points.moveTo(20, 20);
			points.lineTo(26, 20);
			points.lineTo(23, 26);
			points.closePath();
			
			myTriangle = points;
			
			this.myMenu = new JPopupMenu();
			for (int i = 0; i < images.length; i++) {
				JMenuItem menuItem = new JMenuItem(images[i]);
				menuItem.setSize(dim);
				// Copy of i for the listener to capture, because the loop variable itself is not
				// effectively final.
				final int ndx = i;
				menuItem.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent ae) {
						myHandler.getToolsHandler().setCurrentGroup(GROUPS[ndx]);
						myHandler.changeGroup(GROUPS[ndx]);
						currentNdx = ndx;
						setIcon(images[ndx]);  // change our icon
					}
				});
				myMenu.add(menuItem);
			}
			
			addActionListener( new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					myMenu.pack();
					// An offset of 0,0 opens the menu at the button's top-left corner, over the
					// button rather than below it.
					myMenu.show(ToolsToolbarBtn.this,0,0);  //Display menu
				}});
			
			
			//Let the Domain Application be aware of when the menu is active
			myMenu.addPopupMenuListener(new PopupMenuListener(){

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) { }

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					DrawDomain.getInstance().menuActivated(false);
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					DrawDomain.getInstance().menuActivated(true);
				}});
		}
		
		
		
		
		@Override
		public void paintComponent(Graphics g){
			// The icon and background are painted first, so the triangle stays drawn on top of
			// them.
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setColor(Color.black);
			g2d.fill(myTriangle);
		}
		
		/**
		 * Sets the currently selected Toolbar Button by group name
		 * @param group the group name to select
		 */
		public void selectGroup(String group){
			for (int i = 0; i < GROUPS.length; i++) {
				if (GROUPS[i].equals(group)) {
					// At startup currentNdx is 0 and no icon is set, so
					// selectGroup("GROUP_SELECTION") still sets selection.png. A name not in
					// GROUPS leaves the button unchanged.
					if (this.currentNdx != i || this.getIcon() == null){
						this.currentNdx = i;
						this.setIcon(images[i]);
					}
					break;
				}
			}
		}
		
	}
