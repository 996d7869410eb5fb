package unnamed;

/**
 * The batch job the set-up wizard starts for the mirror of web sites (option mirror).
 */
final class MirrorThread extends Thread {
	private final Preferences prefs;

	MirrorThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// the mirror job itself is not written yet (its own issue); fail loudly rather than do nothing
		throw new UnsupportedOperationException("mirror job for " + prefs.get("mirror", ""));
	}
}
