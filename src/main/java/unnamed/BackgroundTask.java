package unnamed;

/**
 * A job of the set-up wizard; mode 2 opens the HTTPS documentation page in the browser.
 */
final class BackgroundTask implements Runnable {
	int mode;

	@Override
	public void run() {
		// Any other mode does nothing.
		if (mode == 2) {
			Router.route(HTTPServer.INSTANCE.handler, HTTPServer.INSTANCE.pageUrl(PageKeywords.protocolHttpsPage, null));
		}
	}
}
