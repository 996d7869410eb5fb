package unnamed;

import java.util.Comparator;

/** Orders log items by URL. */
public final class LogNameComparator implements Comparator<ListItem> {
	public int compare(ListItem a, ListItem b) {
		// Case is ignored, so URLs that differ only in case sort as equal.
		return a.record.request.url.compareToIgnoreCase(b.record.request.url);
	}
}
