/*
 * Shows the product name with a progress bar of STEPS steps while the program starts; callers move
 * the bar with step and remove the window with close.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The start-up window with the product name and a bar that moves one step at a time.
 */
public class SplashWindow extends JWindow implements ProgressView {

	static final int STEPS = 10;

	final JProgressBar bar = new JProgressBar(0, STEPS);

	public SplashWindow() {
		JLabel title = new JLabel("MM3-WebAssistant", SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 24f));
		title.setBorder(BorderFactory.createEmptyBorder(30, 40, 30, 40));
		getContentPane().setBackground(Color.WHITE);
		getContentPane().add(title, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		getRootPane().setBorder(BorderFactory.createLineBorder(Color.GRAY));
		pack();
		setLocationRelativeTo(null);
	}

	public void step() {
		// Stops at STEPS, so any extra calls leave the bar full.
		bar.setValue(Math.min(STEPS, bar.getValue() + 1));
		refresh();
	}

	public void refresh() {
		// Paints at once instead of queueing a repaint, so the bar moves even while the calling
		// thread stays busy.
		bar.paintImmediately(0, 0, bar.getWidth(), bar.getHeight());
	}

	public void close() {
		// Hides the window, then releases its resources.
		setVisible(false);
		dispose();
	}
}
