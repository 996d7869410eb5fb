package unnamed;

import javax.swing.SwingUtilities;

/**
 * The job the set-up wizard starts for the mirror of web sites (option mirror): it opens the mirror window with
 * the wizard's options.
 */
final class MirrorThread extends Thread {
	private final Preferences prefs;

	MirrorThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// The window is built on the event thread; this thread ends once it is queued.
		SwingUtilities.invokeLater(() -> new MirrorOptionsPanel(new BrowserWindow() { }, prefs));
	}
}
