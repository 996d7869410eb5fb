package unnamed;

/** One part of a report log entry: [0] the request record, [1] the response headers when logged. */
public interface HistoryEntry {
}
