package unnamed;

import javax.swing.SwingUtilities;

/**
 * The job the set-up wizard starts for the update of a surf set's cache (option update): it opens the update
 * window with the wizard's options.
 */
final class UpdateThread extends Thread {
	private final Preferences prefs;

	UpdateThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// The window is built on the event thread. This thread ends as soon as it has queued that.
		SwingUtilities.invokeLater(() -> new CacheUpdatePanel(prefs));
	}
}
