package unnamed;

import javax.swing.SwingUtilities;

/**
 * The job the set-up wizard starts for the conversion of the cache (option convert): it opens the convert
 * window, which takes no options.
 */
final class ConvertThread extends Thread {

	ConvertThread(final String name, final Preferences prefs) {
		super(name);
	}

	@Override
	public void run() {
		// This only hands the window to the Swing event thread; this thread then ends.
		SwingUtilities.invokeLater(OptionsDialog::new);
	}
}
