package com.cyderia.draw.imaging;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * The file chooser accessory that shows a thumbnail of the selected image.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	private static final int SIZE = 100;

	private Image thumbnail = null;
	private File file = null;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		fc.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			file = null;
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
		} else
			return;
		thumbnail = null;
		if (isShowing())
			repaint();
	}

	private void loadImage() {
		if (file == null || !file.isFile())
			return;
		BufferedImage im = ImageImporter.importImage(file.getPath());
		// Tried once per selection, whatever the outcome.
		file = null;
		if (im == null)
			return;
		double scale = Math.min((double) SIZE / im.getWidth(), (double) SIZE / im.getHeight());
		if (scale < 1.0)
			thumbnail = im.getScaledInstance((int) Math.max(1, im.getWidth() * scale), (int) Math.max(1, im.getHeight() * scale), Image.SCALE_SMOOTH);
		else
			thumbnail = im;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (thumbnail == null)
			loadImage();
		if (thumbnail != null) {
			int x = (getWidth() - thumbnail.getWidth(this)) / 2;
			int y = (getHeight() - thumbnail.getHeight(this)) / 2;
			g.drawImage(thumbnail, Math.max(x, 0), Math.max(y, 0), this);
		}
	}
}
