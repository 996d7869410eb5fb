package unnamed;

/** The request part of a report log entry: the URL and the time it was logged. */
public class HistoryRecord implements HistoryEntry {
	public final HttpRequest request;
	/**
	 * The value of the log line's first field.
	 */
	public final long time;

	public HistoryRecord(HttpRequest request, long time) {
		this.request = request;
		this.time = time;
	}
}
