package unnamed;

import java.util.ArrayList;
import java.util.List;

/** An HTML start tag with its attributes; it is written anew from them when the page is rendered. */
public class Element extends PageNode {

	/** Type of an {@code <input>} element. */
	public static final int INPUT = 16;

	public final String tagName;
	final List<Attribute> attributes = new ArrayList<>();
	final boolean empty;

	Element(final String tagName, final String text, final int start, final boolean empty) {
		super(1, text, start);
		this.tagName = tagName;
		this.empty = empty;
	}

	public final boolean matchesType(final int type) {
		// Only INPUT is known; any other type never matches.
		return type == INPUT && "input".equalsIgnoreCase(tagName);
	}

	public final Attribute attribute(final String name) {
		// Names compare without case, and the first match wins.
		for (final Attribute a : attributes) if (a.name.equalsIgnoreCase(name)) return a;
		return null;
	}

	/** The attribute, added with the given value when the element has none. */
	public final Attribute attributeOrDefault(final String name, final String value) {
		Attribute a = attribute(name);
		// A new attribute is added at the end, so it is written last.
		if (a == null) attributes.add(a = new Attribute(name, value));
		return a;
	}

	public final String attr(final String name) {
		final Attribute a = attribute(name);
		return a == null ? null : a.value;
	}

	public final void setAttribute(final String name, final String value) {
		// Sets the value even when the attribute already existed; a null value keeps writeTo from
		// writing it.
		attributeOrDefault(name, value).value = value;
	}

	@Override
	void writeTo(final StringBuilder out) {
		out.append('<').append(tagName);
		for (final Attribute a : attributes)
			if (a.value != null) out.append(' ').append(a.name).append("=\"").append(a.value.replace("\"", "&quot;")).append('"');
		out.append(empty ? " />" : ">");
	}
}
