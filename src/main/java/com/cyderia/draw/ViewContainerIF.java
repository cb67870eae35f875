package com.cyderia.draw;

import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.toolbars.FullScreenToolBar;

import javax.swing.JFrame;

/**
 * A window that shows the page: the main form, full screen, the annotation desktop and the
 * overlay views. The pen board controller and the toolbars drive it through these calls.
 */
public interface ViewContainerIF
{
	public void copyPage();

	public void doAnnotation();

	public void doDrawToolbarPrint();

	public void doPrint();

	public void exitFullScreen(boolean goVisible);

	public void failedScreenCapture();

	public JFrame getFrame();

	public FullScreenToolBar getFullScreenToolBar();

	public void insertPage();

	public void returnFromAnnotation();

	public void screenCaptured();

	public void screenCaptured(ImageObject imObj, boolean captureOnCurrentPage);

	public void setPenWidth(int index);

	public void setVisible(boolean visible);

	public void showFirstPage();

	public void showLastPage();

	public void showNextPage();

	public void showPreviousPage();
}
