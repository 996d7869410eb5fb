/*
 * When run, routes the server handler to the search page's index URL.
 */
package unnamed;

final class StartupTask implements Runnable
{
	@Override
	public final void run()
	{
		Router.route(HTTPServer.INSTANCE.handler, HTTPServer.INSTANCE.pageUrl(
				PageKeywords.searchPage, "index"));
	}
}
