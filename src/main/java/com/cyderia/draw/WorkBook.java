/*
 * Holds the book's pages in order in a Vector of PageData, plus a pointer to the working page. The
 * insert and append methods refuse to add past 300 pages and make the added page the working page.
 * Navigation goes through pageAt, which clamps an index into range rather than throwing.
 * pagesChanged combines each page's own changed flag with workBookChanged, which deletes and
 * reorders raise through setChanged (also marking the main form dirty) and which pagesSaved
 * clears.
 */
package com.cyderia.draw;

import java.util.Vector;

public class WorkBook
{
	//
	// the hard limit for the number of pages in the book
	static final int MAX_NUMBER_OF_PAGES = 300;

	private Vector<PageData> collectionOfPageData;

	//
	// pointer to working page
	private PageData workingPage;
	private boolean workBookChanged = false;

	/**
	 * A new book starts with one blank page.
	 */
	public WorkBook()
	{
		this(true);
	}

	public WorkBook(boolean blankPage)
	{
		//
		// make a vector for pages
		collectionOfPageData = new Vector<PageData>(1, 1);

		//
		// create a 1st page when starting a new book
		if (blankPage)
		{
			try
			{
				newPage();
			}
			catch (Exception e)
			{

			}
		}
	}

	public void addPage(PageData p) throws Exception
	{
		insertPage(p, null);
	}

	public void appendNewPage(PageData appendAfterThisPage) throws Exception
	{
		appendPage(new PageData(), appendAfterThisPage);
	}

	public void appendNewPage(PageData p, PageData appendAfterThisPage) throws Exception
	{
		try
		{
			// Adds a copy built with PageData(p), not p itself.
			appendPage(new PageData(p), appendAfterThisPage);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public void appendPage(PageData p, PageData appendAfterThisPage) throws Exception
	{
		if (collectionOfPageData.size() >= MAX_NUMBER_OF_PAGES)
			throw new Exception("Too many pages");

		int index = 0;

		//
		// move to current page
		if (appendAfterThisPage != null)
		{
			// Pages A, B, C appended after B: B is at 1, so the new page goes to 2, between B and
			// C. If the given page is absent, getIndex returns -1 and the page goes first.
			index = getIndex(appendAfterThisPage);

			//
			// increment to insert before next page
			index++;
		}
		else
		{
			index = collectionOfPageData.size();
		}

		collectionOfPageData.add(index, p);
		workingPage = p;
	}

	public void clearCurrentPage()
	{
		// A fresh page replaces the previous page at the old index.
		int index = getIndex(workingPage);
		workingPage = null;
		workingPage = new PageData();
		// The fresh page takes the old page's slot, so page numbers stay the same.
		collectionOfPageData.set(index, workingPage);
	}

	public PageData currentPage()
	{
		// Creates a working page on demand without adding it to the book.
		if (workingPage == null)
			workingPage = new PageData();
		return workingPage;
	}

	public void deletePage(PageData p)
	{
		int index = 0;
		if (collectionOfPageData.size() >= 0)
		{
			index = getIndex(p);
			p.deleteFlash();
			p.clearBackgroundImage(true);
			p.resetHistory();
			collectionOfPageData.removeElement(p);
			setChanged();
		}

		if (collectionOfPageData.size() <= 0)
		{
			try
			// get a valid page on the stack
			{
				// An emptied book gets a fresh blank page, marked saved so it does not count as
				// unsaved work.
				newPage();
				workingPage.pageSaved();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			// The page that slid into the deleted slot becomes the working page. Deleting the last
			// of A, B, C asks for index 2, which pageAt clamps to 1, giving B.
			workingPage = pageAt(index);
			workingPage.setPageChanged();
		}
	}

	public int getCurrentPageNumber()
	{
		// Page numbers are 1-based; index 0 is page 1.
		return getIndex(workingPage) + 1;
	}

	public int getIndex(PageData p)
	{
		// Matches by equals; returns -1 when the page is not in the book.
		int index = collectionOfPageData.lastIndexOf(p);
		return index;
	}

	public void goTofirstPage()
	{
		// Vector.firstElement and lastElement throw NoSuchElementException on an empty book.
		workingPage = collectionOfPageData.firstElement();
	}

	public void goTolastPage()
	{
		workingPage = collectionOfPageData.lastElement();
	}

	public void goToPage(int p)
	{
		workingPage = pageAt(p);
	}

	public void insertNewPage(PageData insertBeforeThisPage) throws Exception
	{
		insertPage(new PageData(), insertBeforeThisPage);
	}

	public void insertPage(PageData p, PageData insertBeforeThisPage) throws Exception
	{
		if (collectionOfPageData.size() >= MAX_NUMBER_OF_PAGES)
			throw new Exception("Too many pages");

		int index = 0;

		//
		// move to current page
		if (insertBeforeThisPage != null)
		{
			// The new page takes the given page's index, pushing that page one slot later.
			index = getIndex(insertBeforeThisPage);
		}
		else
		{
			index = collectionOfPageData.size();
		}

		collectionOfPageData.add(index, p);
		workingPage = pageAt(index);
	}

	public void movePageDown()
	{
		int index = getIndex(workingPage);

		if (index < collectionOfPageData.size() - 1)
		{
			collectionOfPageData.removeElement(workingPage);
			// For A, B, C with B working, B is removed and reinserted at 2, giving A, C, B.
			collectionOfPageData.add(index + 1, workingPage);
			setChanged();
		}
	}

	public void movePageUp()
	{
		int index = getIndex(workingPage);

		if (index > 0)
		{
			collectionOfPageData.removeElement(workingPage);
			collectionOfPageData.add(index - 1, workingPage);
			setChanged();
		}
	}

	public void newPage() throws Exception
	{
		addPage(new PageData());
	}

	public void newPage(PageData p) throws Exception
	{
		try
		{
			addPage(new PageData(p));
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public void nextPage()
	{
		int index = getIndex(workingPage);
		// pageAt clamps the index, so nextPage on the last page and prevPage on the first stay
		// put.
		workingPage = pageAt(index + 1);
	}

	public int numberOfPages()
	{
		return collectionOfPageData.size();
	}

	public void gotoPageAt(int i)
	{
		// Selects the page at index i + 1, clamped by pageAt.
		workingPage = pageAt(i + 1);
	}

	public PageData pageAt(int i)
	{
		if (i >= collectionOfPageData.size())
		{
			i = collectionOfPageData.size() - 1;
		}

		if (i < 0)
		{
			i = 0;
		}
		// On an empty book, i ends at 0 and elementAt throws ArrayIndexOutOfBoundsException.
		return collectionOfPageData.elementAt(i);
	}

	public boolean pagesChanged()
	{
		boolean changed = false;

		for (int i = 0; i < collectionOfPageData.size(); i++)
		{
			// Stops at the first changed page; workBookChanged is consulted only if no page
			// reports a change.
			if (pageAt(i).queryPageChanged())
			{
				return true;
			}
		}

		if (workBookChanged)
		{
			changed = true;
		}
		return changed;
	}

	public void pagesSaved()
	{
		for (int i = 0; i < collectionOfPageData.size(); i++)
		{
			pageAt(i).pageSaved();
		}
		workBookChanged = false;
	}

	public void prevPage()
	{
		int index = getIndex(workingPage);
		workingPage = pageAt(index - 1);
	}

	public void removeAllPages()
	{
		// Releases each page's movie, background image and history before emptying the book.
		for (int i = 0; i < collectionOfPageData.size(); i++)
		{
			PageData pageData = collectionOfPageData.elementAt(i);
			pageData.deleteFlash();
			pageData.clearBackgroundImage(true);
			pageData.resetHistory();
		}

		collectionOfPageData.removeAllElements();
	}

	public void setChanged()
	{
		workBookChanged = true;
		// Also marks the main form dirty so the unsaved state is visible in the interface.
		ResourceManager.getInstance().getMainForm().setDirty(true);
	}
}
