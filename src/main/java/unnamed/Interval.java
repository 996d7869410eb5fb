package unnamed;

/** A re-load interval in ms with its name (as on the web config page). */
public final class Interval {
	public final long value;
	private final String name;

	public Interval(final long value, final String name) {
		this.value = value;
		this.name = name;
	}

	/** The finite re-load times at the end of a 15-slot list (the longest, the default, last). */
	static Interval[] choices() {
		final Interval[] a = new Interval[15];
		// The last reload time is left out, and the rest fill the top slots while the lower ones
		// stay null. Example: 10 times gives n = 9, filling slots 6 to 14.
		for (int i = 0, n = PageSource.reloadTimes.length - 1; i < n; i++)
			a[15 - n + i] = new Interval(PageSource.reloadTimes[i], PageSource.reloadLabels[i]);
		return a;
	}

	/** Parses "<number><unit>" (s, m, h, d, w); -1 when not an interval. */
	static long parse(final String text) {
		final String t = text == null ? "" : text.trim().toLowerCase();
		// Empty text is looked up as '?', which is no unit, so it gives -1.
		final int i = "smhdw".indexOf(t.isEmpty() ? '?' : t.charAt(t.length() - 1));
		try {
			// "2w" gives 2 × 604800000 = 1209600000 ms. A unit with no number, such as "d", fails
			// to parse and gives -1.
			return i < 0 ? -1 : Long.parseLong(t.substring(0, t.length() - 1).trim()) * new long[] { 1000L, 60000L, 3600000L, 86400000L, 604800000L }[i];
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
