package unnamed;

/** A row of a report log listing: the logged request, its response headers when logged, and what the cache holds. */
public final class ListItem {
	public final HistoryRecord record;
	public final ResponseHeaders headers;
	/** The redirect target stored in the cache, else null. */
	public String alias;
	/** The size of the cached copy, 0 when none. */
	public long size;
	/** The content category of the logged response (as FileEntry.type), 0 unknown. */
	public final int type;

	public ListItem(HistoryRecord record) {
		// For a request logged without response headers.
		this(record, null);
	}

	public ListItem(HistoryRecord record, ResponseHeaders headers) {
		this.record = record;
		this.headers = headers;
		String ct = headers == null ? null : headers.getHeader("Content-Type");
		// The content type is lower-cased before typeOf. With no headers or no Content-Type the
		// type is 0.
		type = ct == null ? 0 : EntryReader.typeOf(ct.toLowerCase());
	}
}
