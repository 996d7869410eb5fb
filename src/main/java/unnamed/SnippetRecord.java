package unnamed;

/** One search hit as shown: the cached entry of its url, the page title, a subtitle (a heading) and text. */
final class SnippetRecord {
	final ArchiveReader result;
	/**
	 * These are not final, so the texts can be replaced after the record is made.
	 */
	String title, subtitle, excerpt;

	SnippetRecord(ArchiveReader result, String title, String subtitle, String excerpt) {
		this.result = result;
		this.title = title;
		this.subtitle = subtitle;
		this.excerpt = excerpt;
	}
}
