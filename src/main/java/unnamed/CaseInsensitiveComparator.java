package unnamed;

import java.util.Comparator;

/** Orders names ignoring case, equal-ignoring-case names by their case. */
public final class CaseInsensitiveComparator implements Comparator<String> {
	public int compare(String a, String b) {
		int c = a.compareToIgnoreCase(b);
		// The case-sensitive tiebreak keeps "a" and "A" distinct, so a sorted set holds both.
		return c != 0 ? c : a.compareTo(b);
	}
}
