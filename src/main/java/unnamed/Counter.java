package unnamed;

/** Counts the different search terms that hit one url; a term counts once however often it hits. */
final class Counter {
	int count = 1;
	private int last;

	Counter(int termNo) {
		last = termNo;
	}

	void add(int termNo) {
		// Only a change from the last term counts, so hits must arrive grouped by term.
		if (termNo != last) {
			last = termNo;
			count++;
		}
	}
}
