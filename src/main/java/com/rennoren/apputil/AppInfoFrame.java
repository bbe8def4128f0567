package com.rennoren.apputil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

public class AppInfoFrame extends Frame {

	private String url;
	private TextField txtURL;
	/**
	 * Stays null when desktop support is missing or the lookup throws; both the Go button's
	 * creation and handleBtnGo depend on that check.
	 */
	private Desktop desktop;
	/**
	 * Set on the first displayAppInfo call so the computed placement is applied once, and a later
	 * user move of the window is kept.
	 */
	private boolean bPositionedYet = false;

	public AppInfoFrame(String frameTitle, String heading, String copyright, String url) {

		if (Desktop.isDesktopSupported()) {
			try {
				this.desktop = Desktop.getDesktop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.url = url;

		this.setTitle(frameTitle);
		this.setLayout(new BorderLayout());
		this.setResizable(false);

		Color bgColor = new Color(235, 235, 235);

		Panel outerPanel = new Panel(new GridBagLayout());
		outerPanel.setBackground(bgColor);
		this.add(outerPanel);

		Panel panel = new Panel(new GridBagLayout());
		panel.setBackground(bgColor);
		outerPanel.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 20, 20, 20), 0, 0));

		Label label = new Label(heading);
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		label = new Label(copyright);
		panel.add(label, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		label = new Label("Author: Jane Doe");
		panel.add(label, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		Panel subPanel = new Panel(new GridBagLayout());
		subPanel.setBackground(bgColor);
		panel.add(subPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		label = new Label("Web Page:");
		subPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		txtURL = new TextField(url);
		txtURL.setEditable(false);
		subPanel.add(txtURL, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Without a desktop the Go button is left out entirely, leaving only the read-only field.
		if (this.desktop != null) {
			Button btn = new Button(" Go ");
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					handleBtnGo();
				}
			});
			subPanel.add(btn, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		// Packing here fixes the size that displayAppInfo later reads through getSize to compute
		// placement.
		this.pack();

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	public void displayAppInfo(Rectangle parentBounds) {
		if (!bPositionedYet) {

			bPositionedYet = true;

			int margin = 40;

			Dimension mySize = getSize();

			int sep = 5;

			// Copies the argument before widening it by sep on each side so the caller's rectangle
			// is untouched; x=100, width=300 becomes x=95, width=310, leaving a 5-pixel gap beside
			// the parent.
			parentBounds = new Rectangle(parentBounds);
			parentBounds.x -= sep;
			parentBounds.width += 2 * sep;

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			// Follows the parent's top edge but is clamped to keep a 40-pixel margin from the
			// screen's top and bottom.
			int y = parentBounds.y;
			if (y < margin) {
				y = margin;
			}
			if (y + mySize.height + margin > screenSize.height) {
				y = screenSize.height - mySize.height - margin;
			}

			int x = parentBounds.x + parentBounds.width; // preferred position
			// Tries the right of the parent first, then its left; if neither fits, it pins to the
			// screen's right edge minus the margin, and the final check keeps x at least 40.
			if ((x + mySize.width + margin) > screenSize.width) {
				x = (parentBounds.x - mySize.width); // to our left
				if (x < margin) {
					x = screenSize.width - mySize.width - margin; // revert to right of
															// screen
				}
			}
			if (x < margin) {
				x = margin;
			}

			this.setLocation(x, y);
		}
		this.setVisible(true);
		this.txtURL.requestFocus();
	}

	private void handleBtnGo() {
		if (this.desktop != null) {
			try {
				this.desktop.browse(new URI(this.url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
