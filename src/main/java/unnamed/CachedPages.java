package unnamed;

/** Pages fixed in place of the live ones: when one is set, it is sent instead of building the page. */
public final class CachedPages {

	/**
	 * Each field is null until set, and null means the page is built live.
	 */
	public static String htmlValidator, search, history, mirror, update, bookmarkPage;

	private CachedPages() { }
}
