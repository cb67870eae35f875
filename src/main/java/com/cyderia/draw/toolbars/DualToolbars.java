/*
 * Creates two vertical, non-floatable toolbars: the left one bound to the main tools handler and
 * the right one to the secondary handler. Each toolbar is filled by its own DualToolbarHandler,
 * top-down or bottom-up. toggleDirection rebuilds the contents in place, and display docks both
 * toolbars on the main form's west and east sides or removes them.
 */
package com.cyderia.draw.toolbars;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JToolBar;

public class DualToolbars {

	protected JToolBar leftToolbar;
	protected JToolBar rightToolbar;
	protected DualToolbarHandler leftHandler;
	protected DualToolbarHandler rightHandler;
	
	protected boolean isGoingDown = true;

	///Standard Constructor
	public DualToolbars( boolean goingDown ){
		this.isGoingDown = goingDown;
		initComponents();
	}

	protected void initComponents(){
		// A null leftHandler marks the first build; later calls reuse the same handlers and
		// toolbars and only clear them, so toggling never makes new handlers.
		if ( leftHandler == null ){
			leftHandler = new DualToolbarHandler( ResourceManager.getInstance().getMainForm(), 
					DrawDomain.getInstance().getToolshandler() );
			rightHandler =  new DualToolbarHandler( ResourceManager.getInstance().getMainForm(), 
					DrawDomain.getInstance().getSecondaryToolsHandler() );
			leftToolbar = new JToolBar(JToolBar.VERTICAL );
			rightToolbar = new JToolBar( JToolBar.VERTICAL );
			leftToolbar.setPreferredSize( new java.awt.Dimension(100, 100 ));
			rightToolbar.setPreferredSize( new java.awt.Dimension(100, 100 ));
			leftToolbar.setFloatable(false );
			rightToolbar.setFloatable(false );
		} else {
			leftToolbar.removeAll();
			rightToolbar.removeAll();
		}
		if ( isGoingDown ){
			leftHandler.drawPanels(leftToolbar);
			rightHandler.drawPanels(rightToolbar);
			// Trailing glue packs a top-down layout against the top; in the other branch, leading
			// glue packs it against the bottom.
			leftToolbar.add(Box.createVerticalGlue());
			rightToolbar.add(Box.createVerticalGlue());
		} else {
			leftToolbar.add(Box.createVerticalGlue());
			rightToolbar.add(Box.createVerticalGlue());
			leftHandler.drawPanelsUp(leftToolbar);
			rightHandler.drawPanelsUp(rightToolbar);
		}
	}

	public void toggleDirection(){
		this.isGoingDown = !isGoingDown;
		initComponents();
		// The toolbars' children changed while they may be showing, so layout and paint must be
		// redone.
		leftToolbar.revalidate();
		rightToolbar.revalidate();
		leftToolbar.repaint();
		rightToolbar.repaint();
	}

	public void display( boolean flag ){
		MainForm mf = ResourceManager.getInstance().getMainForm();
		if ( flag ){
			// WEST and EAST are BorderLayout constraints, so the content pane is expected to use
			// BorderLayout.
			mf.getContentPane().add(leftToolbar, BorderLayout.WEST );
			mf.getContentPane().add(rightToolbar, BorderLayout.EAST );
		}
		else {
			mf.getContentPane().remove( leftToolbar );
			mf.getContentPane().remove( rightToolbar );
		}
		mf.validate();
	}
}
