package com.cyderia.draw.imaging;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.MainForm;
import com.cyderia.draw.PixelImage;
import com.cyderia.draw.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * Imports a PowerPoint file: each slide is drawn into an image, which becomes the background of
 * a new page added at the end of the workbook. The constructor does the whole import and is run
 * on a worker thread; the pages are added on the event thread.
 */
public class PPTImporter {

	private final DrawDomain domain = DrawDomain.getInstance();

	public PPTImporter(String pptFile, final MainForm mainForm) {
		try {
			FileInputStream in = new FileInputStream(pptFile);
			SlideShow ppt = new SlideShow(in);
			in.close();
			Dimension slideSize = ppt.getPageSize();
			// Slides are drawn at the size of the page on screen, so the background is not blown up.
			Dimension pageSize = domain.getPageRenderer().displayDimension;
			double scale = (double)pageSize.width / slideSize.width;
			Slide[] slides = ppt.getSlides();
			for (int i = 0; i < slides.length; i++) {
				final BufferedImage image = new BufferedImage((int)(slideSize.width * scale),
						(int)(slideSize.height * scale), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(Color.white);
				g2.fillRect(0, 0, image.getWidth(), image.getHeight());
				g2.scale(scale, scale);
				slides[i].draw(g2);
				g2.dispose();

				final int pages = domain.numPages();
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						mainForm.insertPage(domain.getPageAt(pages - 1));
						// A full workbook adds no page, and insertPage has told the user so.
						if (domain.numPages() > pages) {
							try {
								mainForm.applyBackgroundToCurrentPage(new PixelImage(image));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				if (domain.numPages() == pages) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainForm, ResourceManager.getInstance().getErrorString("Failedtoimportimage"));
		}
	}
}
