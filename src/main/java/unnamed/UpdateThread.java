package unnamed;

/**
 * The batch job the set-up wizard starts for the update of a surf set's cache (option update).
 */
final class UpdateThread extends Thread {
	private final Preferences prefs;

	UpdateThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// the update job itself is not written yet (its own issue); fail loudly rather than do nothing
		throw new UnsupportedOperationException("update job for " + prefs.get("update", ""));
	}
}
