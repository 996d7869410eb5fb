package unnamed;

/**
 * The batch job the set-up wizard starts for the conversion of the cache (option convert).
 */
final class ConvertThread extends Thread {
	private final Preferences prefs;

	ConvertThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// the convert job itself is not written yet (its own issue); fail loudly rather than do nothing
		throw new UnsupportedOperationException("convert job for " + prefs.get("convert", ""));
	}
}
