package unnamed;

/**
 * The program's options by name, as given on the command line.
 */
public interface Arguments {

	boolean has(String name);

	String get(String name, String defaultValue);

	void set(String name, String value);

	void remove(String name);

	boolean isEmpty();

	/** The names of the options still held, in their order. */
	Iterable<String> names();
}
