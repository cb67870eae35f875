package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Shows the pages as Printer prints them, on paper of the current page format, one at a time,
 * with buttons to move between pages, print and set up the page.
 */
public class PrintPreview extends JFrame {
	private static final long serialVersionUID = 1L;

	private MainForm owner;
	private DrawDomain domain = DrawDomain.getInstance();
	private ResourceManager resourceManager = ResourceManager.getInstance();
	private int pageIndex;
	private JLabel pageLabel = new JLabel();

	private JPanel view = new JPanel() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			PageFormat pf = Printer.getPageFormat();
			double scale = Math.min((getWidth() - 20) / pf.getWidth(), (getHeight() - 20) / pf.getHeight());
			if (scale <= 0)
				return;
			Graphics2D g2D = (Graphics2D) g.create();
			g2D.translate((getWidth() - pf.getWidth() * scale) / 2, (getHeight() - pf.getHeight() * scale) / 2);
			g2D.scale(scale, scale);
			g2D.setColor(Color.white);
			g2D.fill(new Rectangle2D.Double(0, 0, pf.getWidth(), pf.getHeight()));
			g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Pages may have been deleted since the page was chosen.
			Printer.paintPage(g2D, pf, Math.min(pageIndex, domain.numPages() - 1));
			g2D.dispose();
		}
	};

	/**
	 * Opens on the current page and shows itself.
	 */
	public PrintPreview(MainForm owner) {
		super(owner.getTitle());
		this.owner = owner;
		setIconImage(owner.getIconImage());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closePreview();
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		JButton backBtn = new JButton(resourceManager.getIcon("back.png"));
		backBtn.setToolTipText(resourceManager.getString("backtt"));
		backBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pageIndex - 1);
			}
		});
		toolbar.add(backBtn);
		JButton forwardBtn = new JButton(resourceManager.getIcon("forward.png"));
		forwardBtn.setToolTipText(resourceManager.getString("forwardtt"));
		forwardBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pageIndex + 1);
			}
		});
		toolbar.add(forwardBtn);
		toolbar.addSeparator();
		toolbar.add(pageLabel);
		toolbar.addSeparator();
		JButton printBtn = new JButton(resourceManager.getString("printitem"));
		printBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PrintPreview.this.owner.doPrint();
			}
		});
		toolbar.add(printBtn);
		JButton setupBtn = new JButton(resourceManager.getString("pagesetupitem"));
		setupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Printer.pageSetup();
				view.repaint();
			}
		});
		toolbar.add(setupBtn);

		view.setBackground(Color.gray);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(view, BorderLayout.CENTER);
		setSize(800, 700);
		setLocationRelativeTo(owner);
		showPage(domain.getCurrentPageNumber() - 1);
		setVisible(true);
	}

	private void showPage(int index) {
		pageIndex = Math.max(0, Math.min(index, domain.numPages() - 1));
		pageLabel.setText(resourceManager.getString("page") + " " + (pageIndex + 1) + " " + resourceManager.getString("of") + " " + domain.numPages());
		view.repaint();
	}

	/**
	 * Closes the window; the next preview is a new one.
	 */
	public void closePreview() {
		dispose();
		owner.setPrintPreview(null);
	}
}
