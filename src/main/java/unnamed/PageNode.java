package unnamed;

/** A piece of a parsed HTML page: an element, an end tag, or text kept as it was. */
public class PageNode {

	/** Kinds: 1 element, 2 end tag, 0 anything else. */
	final int kind;
	final String text;
	/** The position in the page text. */
	final int start;

	PageNode(final int kind, final String text, final int start) {
		this.kind = kind;
		this.text = text;
		this.start = start;
	}

	public final boolean matches(final int kind) {
		return this.kind == kind;
	}

	/**
	 * Writing the text unchanged means that rendering all nodes in order gives back the text they
	 * were parsed from.
	 */
	void writeTo(final StringBuilder out) {
		out.append(text);
	}
}
