package unnamed;

/**
 * The program's texts by id: a text shows as {@code #<id>}, followed by its arguments.
 */
public final class Messages {

	private Messages() { }

	public static String get(final int id) {
		// The text is the id itself, e.g. "#12".
		return "#" + id;
	}

	public static String get(final int id, final Object... args) {
		StringBuilder sb = new StringBuilder(get(id));
		// Each argument follows a space: get(5, "a", 3) gives "#5 a 3", and a null argument shows
		// as "null".
		for (Object a : args) sb.append(' ').append(a);
		return sb.toString();
	}

	public static String format(final int id, final Object... args) {
		return get(id, args);
	}

	/** Appends text id, followed by extra when that is not null. */
	public static void appendMessage(final StringBuilder out, final int id, final Object extra) {
		// With no extra there is no trailing space.
		out.append(extra == null ? get(id) : get(id, extra));
	}
}
