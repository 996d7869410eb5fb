package unnamed;

/**
 * The batch job the set-up wizard starts for the search index of the cache (option indexer).
 */
final class IndexerThread extends Thread {
	private final Preferences prefs;

	IndexerThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	@Override
	public void run() {
		// the indexer job itself is not written yet (its own issue); fail loudly rather than do nothing
		throw new UnsupportedOperationException("indexer job for " + prefs.get("indexer", ""));
	}
}
