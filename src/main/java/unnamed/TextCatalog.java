package unnamed;

/** Resolves a documentation page (English/German name pair) and anchor to the page's local URL. */
public final class TextCatalog {
	public static final TextCatalog INSTANCE = new TextCatalog();

	/**
	 * All three lookups ask the settings current at call time, not at construction.
	 */
	public String get(final String[] keys, final String anchor) {
		return Settings.current.findKey(keys, anchor);
	}

	public String find(final String[] keys, final String anchor) {
		return get(keys, anchor);
	}

	public String resolve(final String[] keys, final String anchor) {
		return get(keys, anchor);
	}
}
