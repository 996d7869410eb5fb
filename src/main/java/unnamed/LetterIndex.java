package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Counts the names per first character, for the letter links of a listing. */
public final class LetterIndex {
	private final Map<Character, LetterCount> counts = new HashMap<>();

	public LetterIndex(byte unused) {
	}

	public LetterCount lookup(char c) {
		return counts.get(c);
	}

	public void add(char c) {
		// Replaces any existing count with a fresh one of 1.
		counts.put(c, new LetterCount());
	}

	public int[] keys() {
		// The order follows the HashMap, not the characters.
		return counts.keySet().stream().mapToInt(c -> c).toArray();
	}

	public int count(char c) {
		LetterCount n = counts.get(c);
		// A character never added counts 0.
		return n == null ? 0 : n.count;
	}
}
