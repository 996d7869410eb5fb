package unnamed;

/** The domain filter of the cache overview: 1 name.tld, 2 starts with, 4 ends with (6 contains), 8 only the tld. */
public final class SearchFilter {
	final int flags;
	public final String name, prefix, ext;

	public SearchFilter(int flags, String name, String ext) {
		this.flags = flags;
		// prefix always equals name.
		this.name = prefix = name;
		this.ext = ext;
	}

	/** The lower-case query, or null when it holds other than letters, digits, '.', '-' and '_'. */
	public static String normalize(String s) {
		s = s.trim().toLowerCase();
		// Empty text gives null too. \p{L} admits letters of any script.
		return s.isEmpty() || !s.matches("[\\p{L}0-9._-]+") ? null : s;
	}

	/** True for a numeric address such as 192.168.0.1. */
	public static boolean isNumericAddress(String s) {
		// Only the digits-and-dots form is checked, so "1.2" matches and 999 is not refused.
		return s.matches("[0-9]+(\\.[0-9]+)*");
	}

	public boolean hasFlag(int f) {
		return (flags & f) != 0;
	}

	/** Whether a domain folder name matches the name part. */
	public boolean matchesTop(String domain) {
		// Without a name, every domain matches.
		if (name == null) return true;
		domain = domain.toLowerCase();
		// Flag 1 is checked first. Flags 2 and 4 together mean contains, 4 alone ends with, and
		// otherwise starts with.
		return hasFlag(1) ? domain.equals(name) : hasFlag(2) && hasFlag(4) ? domain.contains(name)
				: hasFlag(4) ? domain.endsWith(name) : domain.startsWith(name);
	}

	/** Whether a host folder name ("host" or "host_port") ends with the wanted tld. */
	public boolean matchesSub(String hostFolder) {
		int u = hostFolder.lastIndexOf('_');
		return ext == null || (u > 0 ? hostFolder.substring(0, u) : hostFolder).toLowerCase().endsWith('.' + ext);
	}

	/** The domain searched for, for the archive search. */
	public CharSequence getDisplay() {
		// Without a name, this is just the tld with its dot, e.g. ".org".
		return name == null ? '.' + ext : ext == null ? name : name + '.' + ext;
	}

	public String toString() {
		return (hasFlag(4) ? "*" : "") + (name == null ? "" : name) + (hasFlag(2) ? "*" : "") + (ext == null ? "" : '.' + ext);
	}
}
