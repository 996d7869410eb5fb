package unnamed;

/**
 * One search term: a kind (1 word, 2-4 word lists, 5 site, 6-7 site lists, 8 url) given by its
 * prefix, and a mode given by '*' (1 exact, 2 prefix, 4 suffix, 6 contains, 8 all).
 */
final class Term {
	/**
	 * Index 0 stands for the plain word, which has no prefix; index 1 is never matched, because
	 * the lookup starts at 2.
	 */
	private static final String[] PREFIXES = { "", "", "wordalphabetical:", "wordfrequency:", "wordlength:",
		"site:", "sitealphabetical:", "sitefrequency:", "url:" };
	private static final String[] LABELS = { "", "", "wordAlphabetical:", "wordFrequency:", "wordLength:",
		"site:", "siteAlphabetical:", "siteFrequency:", "url:" };

	final int kind, mode;
	/** Lower case, without wildcards. */
	final String text;
	int count;

	private Term(int kind, int mode, String text) {
		this.kind = kind;
		this.mode = mode;
		this.text = text;
		// site and url terms always take part in the AND of the hits
		if (kind == 5 || kind == 8) count = 1;
	}

	/** @return the term, or null for a word without letters */
	static Term parse(String token) {
		String s = token.toLowerCase();
		int kind = 1;
		// Starts at 2 so the empty entries, which every string starts with, never match. The first
		// prefix that matches sets the kind.
		for (int k = 2; k < PREFIXES.length; k++) {
			if (s.startsWith(PREFIXES[k])) {
				kind = k;
				s = s.substring(PREFIXES[k].length());
				break;
			}
		}
		int mode = 1;
		if (s.startsWith("*")) mode = 4;
		// The modes add up: "*ab*" gives 4 + 2 = 6 (contains), "ab*" gives 1 + 1 = 2 (prefix), and
		// "*ab" stays 4 (suffix).
		if (s.endsWith("*")) mode += mode == 4 ? 2 : 1;
		s = s.replace("*", "");
		if (s.isEmpty()) {
			// A lone "*" as a word gives nothing to search for. For the other kinds, empty text
			// matches every entry (mode 8).
			if (kind == 1) return null;
			mode = 8;
		}
		return new Term(kind, mode, s);
	}

	boolean isFullScan() {
		// The list kinds (2-4, 6-7) walk every entry instead of looking one up.
		return kind != 1 && kind != 5 && kind != 8;
	}

	/** The pattern with its wildcards, without the kind prefix. */
	void writeTo(StringBuilder b) {
		// Modes 1 and 8 write no wildcard.
		if (mode == 4 || mode == 6) b.append('*');
		b.append(text);
		if (mode == 2 || mode == 6) b.append('*');
	}

	/** The term as written in a query. */
	String label() {
		StringBuilder b = new StringBuilder(LABELS[kind]);
		writeTo(b);
		return b.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Term && ((Term) o).kind == kind && ((Term) o).mode == mode && ((Term) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal terms hash alike.
		return text.hashCode() * 31 + kind * 9 + mode;
	}
}
