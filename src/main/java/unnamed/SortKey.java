package unnamed;

/** A record offset with a value to sort by: higher values first, equal ones in offset (index) order. */
final class SortKey implements Comparable<SortKey> {
	final long key;
	final int value;

	SortKey(long key, int value) {
		this.key = key;
		this.value = value;
	}

	public int compareTo(SortKey o) {
		// For example, value 5 sorts before 3. Two entries with value 7 and keys 40 and 12 sort as
		// 12, then 40.
		return value != o.value ? (value > o.value ? -1 : 1) : Long.compare(key, o.key);
	}
}
