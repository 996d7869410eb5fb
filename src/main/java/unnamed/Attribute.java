package unnamed;

/** An attribute of an HTML element; a bare one in the page has the value "", one with a null value is not written. */
public class Attribute {

	public final String name;
	/**
	 * Can change after creation: null leaves the attribute out when written, "" writes it bare.
	 */
	public String value;

	public Attribute(final String name, final String value) {
		this.name = name;
		this.value = value;
	}
}
