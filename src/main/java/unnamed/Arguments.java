package unnamed;

/**
 * The program's options by name, as given on the command line: a table of named values, which the set-up
 * wizard reads as its {@link Preferences}.
 */
public class Arguments extends Preferences {

	/**
	 * Stores the option through the table's own put.
	 */
	public void set(final String name, final String value) { put(name, value); }

	/** The names of the options still held, in their order. */
	public Iterable<String> names() { return values.keySet(); }
}
