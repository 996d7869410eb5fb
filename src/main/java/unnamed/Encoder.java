package unnamed;

import java.util.StringTokenizer;

/** Text helpers of the search. */
final class Encoder {
	private Encoder() { }

	/** The parts of s between any of the delimiter characters; none for null. */
	static String[] split(String s, String delimiters) {
		if (s == null) return new String[0];
		// Delimiters are single characters, and runs of them or leading and trailing ones give no
		// empty parts.
		StringTokenizer t = new StringTokenizer(s, delimiters);
		String[] parts = new String[t.countTokens()];
		for (int i = 0; i < parts.length; i++) parts[i] = t.nextToken();
		return parts;
	}
}
