package unnamed;

/** One field of a file-not-found log entry, written as a table cell. */
public final class HistoryMarker {
	final String text;

	HistoryMarker(String text) {
		this.text = text;
	}

	/**
	 * Only <, & and ' are escaped.
	 */
	public void appendTo(StringBuilder out) {
		for (char c : text.toCharArray())
			out.append(c == '<' ? "&lt;" : c == '&' ? "&amp;" : c == '\'' ? "&#39;" : String.valueOf(c));
	}
}
