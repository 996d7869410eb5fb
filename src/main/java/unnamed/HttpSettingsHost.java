/*
 * Tree page for a surf set whose one sub-page is the HTTP settings page; it gives the type key
 * "http", fixed message ids for title and help, and -1 as next page.
 */
package unnamed;

/** Surf-set tree page holding the HTTP sub-page. */
final class HttpSettingsHost extends DescriptionPage implements Closeable {
	HttpSettingsHost(final BaseDialog dialog) {
		super(dialog);
		pages = new SubPage[] { new HttpSettingsPage(this) };
	}

	@Override
	public Object getTypeKey() {
		return "http";
	}

	@Override
	public int getTitleId() {
		return 816;
	}

	@Override
	public int getHelpId() {
		return 814;
	}

	@Override
	public int getNextPage() {
		return -1;
	}

	@Override
	protected String getHelpText() {
		// Fills message 813 with the keyword that the lookup finds for "http" on the surf-set
		// page.
		return Messages.format(813, lookup.find(PageKeywords.surfSetPage, "http"));
	}
}
