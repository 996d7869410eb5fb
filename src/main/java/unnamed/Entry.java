package unnamed;

/** One setting in the table of settings a request touched: whether it changed, its options and its value. */
public class Entry {

	final boolean changed;
	final String[] options;
	final String current;

	public Entry(final boolean changed, final String value) {
		// A setting without a choice list has null options.
		this(changed, null, value);
	}

	public Entry(final boolean changed, final String[] options, final String value) {
		this.changed = changed;
		this.options = options;
		current = value;
	}
}
