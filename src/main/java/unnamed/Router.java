package unnamed;

/**
 * Something that opens a page URL, such as the browser.
 */
interface Router {

	void open(String url);

	static void route(final Router handler, final String url) {
		// A null handler throws NullPointerException.
		handler.open(url);
	}
}
