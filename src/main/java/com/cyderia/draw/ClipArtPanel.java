package com.cyderia.draw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * One clipart image in the clipart viewer: a thumbnail of the file in a fixed 89 x 89 cell,
 * framed when selected. Dragging the cell onto the page drops the file there; the page's drop
 * handler places it as an image, as an SVG drawing or, from the "Background" category, as the page
 * background. A PNG that was made from an SVG of the same name is dropped as that SVG.
 */
public class ClipArtPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Dimension cellSize = new Dimension(89, 89);
	private static final Border selectedBorder = BorderFactory.createLineBorder(Color.blue, 2);
	private static final Border plainBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

	private String imageFilePath;
	private BufferedImage thumbnail = null;
	private boolean selected = false;

	/**
	 * @param owner the viewer holding the cell; it handles the selection clicks itself
	 * @param imageFilePath the clipart file
	 */
	public ClipArtPanel(DockingClipart owner, String imageFilePath) {
		this.imageFilePath = imageFilePath;
		setBackground(Color.white);
		setBorder(plainBorder);
		setPreferredSize(cellSize);
		// DockingClipart reads getHeight() before the panel is laid out.
		setSize(cellSize);
		setToolTipText(new File(imageFilePath).getName());
		makeThumbnail();

		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY,
				new DragGestureListener() {
					public void dragGestureRecognized(DragGestureEvent dge) {
						dge.startDrag(DragSource.DefaultCopyDrop, new ClipArtTransferable(getDropFile()));
					}
				});
	}

	/**
	 * Scales the image to fit the cell inside the border, keeping its proportions. A file that
	 * cannot be read leaves the cell showing its name only.
	 */
	private void makeThumbnail() {
		try {
			BufferedImage image = ImageIO.read(new File(imageFilePath));
			if (image != null) {
				int room = cellSize.width - 4;
				double scale = Math.min((double) room / image.getWidth(), (double) room / image.getHeight());
				int w = Math.max(1, (int) (image.getWidth() * scale));
				int h = Math.max(1, (int) (image.getHeight() * scale));
				thumbnail = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2D = thumbnail.createGraphics();
				g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2D.drawImage(image, 0, 0, w, h, null);
				g2D.dispose();
				image.flush();
			}
		} catch (Exception e) {
			System.out.println(imageFilePath + ": " + e.getMessage());
		}
	}

	private File getDropFile() {
		if (imageFilePath.toLowerCase().endsWith(".png")) {
			File svg = new File(imageFilePath.substring(0, imageFilePath.lastIndexOf('.')) + ".svg");
			if (svg.exists())
				return svg;
		}
		return new File(imageFilePath);
	}

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		selected = true;
		setBorder(selectedBorder);
		repaint();
	}

	public void deselect() {
		selected = false;
		setBorder(plainBorder);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (thumbnail != null) {
			g.drawImage(thumbnail, (getWidth() - thumbnail.getWidth()) / 2,
					(getHeight() - thumbnail.getHeight()) / 2, null);
		} else {
			g.setColor(Color.gray);
			g.drawString(new File(imageFilePath).getName(), 4, getHeight() / 2);
		}
	}

	/**
	 * Carries the clipart file as a file list, and as its path for drop targets that take text.
	 */
	private static class ClipArtTransferable implements Transferable {
		private File file;

		ClipArtTransferable(File file) {
			this.file = file;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(DataFlavor.javaFileListFlavor) || flavor.equals(DataFlavor.stringFlavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (flavor.equals(DataFlavor.javaFileListFlavor))
				return Collections.singletonList(file);
			if (flavor.equals(DataFlavor.stringFlavor))
				return file.getPath();
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
