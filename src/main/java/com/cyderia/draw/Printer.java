package com.cyderia.draw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Prints the pages of the workbook, each scaled to fit the paper, with the file name and date
 * above and the page number below when the print options ask for them. The page format is shared
 * by every print and kept in the settings.
 */
public class Printer {
	/**
	 * Null until set or first needed; then the default page of the default printer.
	 */
	private static PageFormat pageFormat = null;

	/**
	 * The settings keys, in the order of setPageFormatFromString's values.
	 */
	private static final String[] KEYS = { "pf_width", "pf_height", "pf_im_width", "pf_im_height", "pf_im_x", "pf_im_y", "pf_orient",
			"p_width", "p_height", "p_im_width", "p_im_height", "p_im_x", "p_im_y" };

	private PrinterJob job = PrinterJob.getPrinterJob();
	private PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

	static PageFormat getPageFormat() {
		if (pageFormat == null) {
			try {
				pageFormat = PrinterJob.getPrinterJob().defaultPage();
			} catch (Exception e) {
				pageFormat = new PageFormat();
			}
		}
		return pageFormat;
	}

	/**
	 * Shows the page setup dialog; a cancel keeps the page format.
	 */
	public static void pageSetup() {
		pageFormat = PrinterJob.getPrinterJob().pageDialog(getPageFormat());
	}

	/**
	 * Null goes back to the default page.
	 */
	public static void setPageFormat(PageFormat pf) {
		pageFormat = pf;
	}

	/**
	 * Takes the thirteen values getPageFormatToString gives, in the order of KEYS. Null, or a
	 * missing or wrong value, goes back to the default page. Only the paper and the orientation
	 * are needed; the page format's own values follow from them.
	 */
	public static void setPageFormatFromString(String[] pf) {
		pageFormat = null;
		if (pf == null)
			return;
		try {
			Paper paper = new Paper();
			paper.setSize(Double.parseDouble(pf[7]), Double.parseDouble(pf[8]));
			paper.setImageableArea(Double.parseDouble(pf[11]), Double.parseDouble(pf[12]), Double.parseDouble(pf[9]), Double.parseDouble(pf[10]));
			PageFormat format = new PageFormat();
			format.setPaper(paper);
			format.setOrientation(Integer.parseInt(pf[6]));
			pageFormat = format;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thirteen {key, value} pairs, or null when no page format is set.
	 */
	public static String[][] getPageFormatToString() {
		if (pageFormat == null)
			return null;
		PageFormat f = pageFormat;
		Paper p = f.getPaper();
		double[] values = { f.getWidth(), f.getHeight(), f.getImageableWidth(), f.getImageableHeight(), f.getImageableX(), f.getImageableY(), 0,
				p.getWidth(), p.getHeight(), p.getImageableWidth(), p.getImageableHeight(), p.getImageableX(), p.getImageableY() };
		String[][] pairs = new String[KEYS.length][];
		for (int i = 0; i < KEYS.length; i++)
			pairs[i] = new String[] { KEYS[i], String.valueOf(values[i]) };
		pairs[6][1] = String.valueOf(f.getOrientation());
		return pairs;
	}

	/**
	 * Shows the print dialog for all pages; true when the user chose to print. The printer, copies
	 * and page range chosen are used by print().
	 */
	public boolean displayPrintDialog() {
		job.setPageable(book(0, DrawDomain.getInstance().numPages()));
		return job.printDialog(attributes);
	}

	/**
	 * Prints all pages, or the range chosen in the print dialog.
	 */
	public void print() {
		print(0, DrawDomain.getInstance().numPages());
	}

	/**
	 * Prints one page, counted from 0.
	 */
	public void print(int pageIndex0) {
		print(pageIndex0, 1);
	}

	private void print(int first, int count) {
		job.setPageable(book(first, count));
		try {
			job.print(attributes);
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	private Book book(final int first, int count) {
		Book book = new Book();
		book.append(new Printable() {
			public int print(Graphics g, PageFormat pf, int pageIndex) {
				paintPage((Graphics2D) g, pf, first + pageIndex);
				return PAGE_EXISTS;
			}
		}, getPageFormat(), count);
		return book;
	}

	/**
	 * Draws a workbook page, counted from 0, into the imageable area of the page format: the page
	 * rendered at the size of the screen and scaled to fit, the file name and date above it and
	 * "page n of N" below it.
	 */
	static void paintPage(Graphics2D g, PageFormat pf, int index) {
		DrawDomain domain = DrawDomain.getInstance();
		ResourceManager rm = ResourceManager.getInstance();
		double x = pf.getImageableX();
		double w = pf.getImageableWidth();
		double top = pf.getImageableY();
		double bottom = top + pf.getImageableHeight();

		g.setColor(Color.black);
		g.setFont(new Font("SansSerif", Font.PLAIN, 9));
		FontMetrics fm = g.getFontMetrics();
		String name = domain.getPrintFilename() ? domain.getCurrentFileName() : null;
		String date = domain.getPrintDate() ? DateFormat.getDateInstance().format(new Date()) : null;
		if (name != null || date != null) {
			float baseline = (float) top + fm.getAscent();
			if (name != null)
				g.drawString(new File(name).getName(), (float) x, baseline);
			if (date != null)
				g.drawString(date, (float) (x + w) - fm.stringWidth(date), baseline);
			top += fm.getHeight() * 1.5;
		}
		if (domain.getPrintPageNumbers()) {
			String number = rm.getString("page") + " " + (index + 1) + " " + rm.getString("of") + " " + domain.numPages();
			g.drawString(number, (float) (x + (w - fm.stringWidth(number)) / 2), (float) bottom - fm.getDescent());
			bottom -= fm.getHeight() * 1.5;
		}

		try {
			Dimension size = new Dimension(domain.getPageRenderer().screenDimension);
			BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			PageData2BufferedImage.convert(img, domain.getPageAt(index), size);
			double scale = Math.min(w / size.width, (bottom - top) / size.height);
			AffineTransform at = new AffineTransform(scale, 0, 0, scale, x + (w - size.width * scale) / 2, top);
			g.drawImage(img, at, null);
			img.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
