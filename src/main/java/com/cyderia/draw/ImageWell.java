package com.cyderia.draw;

import com.cyderia.draw.fileIO.ImageFilter;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows the icon of an application, custom toolbar entry or keystroke button. Clicking the well
 * lets the user pick another image, starting in the icon folder; images are scaled to the
 * 24 x 24 size of the toolbar icons. getIcon() always gives an ImageIcon.
 */
public class ImageWell extends JLabel {

	private static final long serialVersionUID = 1L;

	private static final Dimension iconSize = new Dimension(24, 24);

	public ImageWell(ImageIcon icon) {
		super(icon, SwingConstants.CENTER);
		setBorder(BorderFactory.createLoweredBevelBorder());
		setPreferredSize(new Dimension(iconSize.width + 12, iconSize.height + 12));

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				chooseImage();
			}
		});
	}

	/**
	 * Scales the image to the well and shows it.
	 */
	public void setIconImage(Image image) {
		setIcon(new ImageIcon(image.getScaledInstance(iconSize.width, iconSize.height, Image.SCALE_SMOOTH)));
	}

	private void chooseImage() {
		JFileChooser chooser = new JFileChooser(ResourceManager.getInstance().getIconDirPath());
		chooser.setFileFilter(new ImageFilter());
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			try {
				// ImageIO gives null for a type it cannot read (svg, ico); the icon is then kept.
				BufferedImage image = ImageIO.read(file);
				if (image != null)
					setIconImage(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
