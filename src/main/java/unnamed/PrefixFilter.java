package unnamed;

/** The file-name filter of a cached folder listing: 2 starts with, 4 ends with, 6 contains. */
public final class PrefixFilter {
	public final int flags;
	public final String prefix;

	public PrefixFilter(int flags, String prefix) {
		this.flags = flags;
		this.prefix = prefix;
	}

	/** The name to look for, or null when it cannot be part of a file name. */
	public static String normalize(String s) {
		// A name holding '/' gives null.
		return s.indexOf('/') >= 0 ? null : s;
	}

	public boolean hasFlag(int f) {
		return (flags & f) != 0;
	}

	public String toString() {
		// Flag 4 puts '*' before the prefix and flag 2 after it, so 6 with "ab" gives "*ab*".
		return (hasFlag(4) ? "*" : "") + prefix + (hasFlag(2) ? "*" : "");
	}
}
