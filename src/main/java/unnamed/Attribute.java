package unnamed;

/** An attribute of an HTML element; a null value is written as the bare name. */
public class Attribute {

	public final String name;
	public String value;

	public Attribute(final String name, final String value) {
		this.name = name;
		this.value = value;
	}
}
