package com.cyderia.draw;

/**
 * Page commands shared by the page itself and the page sorters.
 */
public interface MultiplePageView
{
	public void doCopyPage();

	public void doDeletePage();

	public void doInsertPage();

	public void doMovePageDown();

	public void doMovePageUp();

	public void mapKeys();

	public void selectNext();

	public void selectPrevious();
}
