package unnamed;

import java.util.Comparator;

/** Orders log items newest first. */
public final class LogDateComparator implements Comparator<ListItem> {
	public int compare(ListItem a, ListItem b) {
		// b before a reverses the order. Long.compare avoids the overflow a subtraction could
		// give.
		return Long.compare(b.record.time, a.record.time);
	}
}
