package unnamed;

/** The report pages' global sort and view choices, and their links into the global Settings. */
public final class AppFlags {
	/** The sort of the report logs (index into PageWriter.sortKeys) and the page size chosen on the update report. */
	public static int sortMode, viewMode;
	/** True when running as the MM3 edition (window titles with the "MM3-" prefix). */
	public static boolean mm3;
	/**
	 * Read once when AppFlags is first used: it keeps the surf-set list of the Settings.current of
	 * that moment, even if current is replaced later.
	 */
	public static final SurfSetList surfSetCombo = Settings.current.surfSets;

	/** Appends the URL of a documentation page (keys: English, German name) with an anchor. */
	public static void appendLink(StringBuilder out, String[] keys, String anchor) {
		out.append(Settings.current.renderPage(keys, anchor));
	}

	/**
	 * A null anchor stays null instead of calling toString on it.
	 */
	public static void appendHref(StringBuilder out, String[] keys, Object anchor) {
		appendLink(out, keys, anchor == null ? null : anchor.toString());
	}
}
