package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of named values (query parameters, option lines, properties); a repeated name keeps all its values in a list.
 */
public class Preferences {

	/**
	 * Names are iterated in the order they were first put.
	 */
	final Map<String, Object> values = new LinkedHashMap<>();

	@SuppressWarnings("rawtypes")
	public final Map entries() {
		// This is the live map, so changes to it show in this table.
		return values;
	}

	public final int count() {
		return values.size();
	}

	public final boolean isEmpty() {
		return values.isEmpty();
	}

	public final boolean has(final String key) {
		return values.containsKey(key);
	}

	/** True when the name is given without a value or with a yes value. */
	public final boolean isSet(final String key) {
		// A missing name is false.
		return get(key, false);
	}

	public final Object put(final String key, final Object value) {
		return values.put(key, value);
	}

	public final void putInt(final String key, final int value) {
		values.put(key, value);
	}

	public final void putLong(final String key, final long value) {
		values.put(key, value);
	}

	public final Object remove(final String key) {
		return values.remove(key);
	}

	/** Adds a value; a name given more than once keeps its values in a list. */
	@SuppressWarnings("unchecked")
	public final void add(final String key, final String value) {
		final Object old = values.get(key);
		// A name held with a null value is overwritten, not turned into a list.
		if (old == null || !values.containsKey(key)) {
			values.put(key, value);
		} else {
			// The first repeat turns the single value into a mutable list holding both.
			final List<Object> list = old instanceof List ? (List<Object>) old : new ArrayList<>(List.of(old));
			list.add(value);
			values.put(key, list);
		}
	}

	/** Reads "a=1&amp;b&amp;c=3"; the names and values stay encoded. */
	public final void parse(final String query) {
		// An empty pair, as in "a&&b", is skipped.
		for (final String pair : query.split("&")) {
			final int eq = pair.indexOf('=');
			// "b" stores a null value, which get reads as true. "c=" stores "".
			if (!pair.isEmpty()) add(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? null : pair.substring(eq + 1));
		}
	}

	/** Reads one "name=value" line; a line without '=' sets the name without a value. */
	public final void parseLine(final String line) {
		final int eq = line.indexOf('=');
		// Unlike add, a repeated name replaces the earlier value. The name and value are trimmed.
		values.put((eq < 0 ? line : line.substring(0, eq)).trim(), eq < 0 ? null : line.substring(eq + 1).trim());
	}

	/** Starts a new reading: drops the values read before. */
	public final void load() {
		values.clear();
	}

	public final String get(final String key) {
		return get(key, null);
	}

	/** The value (the first one of a list), or def when the name is missing or has no value. */
	public final String get(final String key, final String def) {
		Object v = values.get(key);
		// An empty list counts as no value.
		if (v instanceof List) v = ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
		return v == null ? def : v.toString();
	}

	public final String getString(final String key, final String def) {
		return get(key, def);
	}

	/** yes/true/on/1 are true, no/false/off/0 false; a name without a value is true. */
	public final boolean get(final String key, final boolean def) {
		if (!values.containsKey(key)) return def;
		// The "yes" default makes a name held without a value true. Other words give def.
		final String v = get(key, "yes").trim().toLowerCase();
		return "yes".equals(v) || "true".equals(v) || "on".equals(v) || "1".equals(v) ? true
				: "no".equals(v) || "false".equals(v) || "off".equals(v) || "0".equals(v) ? false : def;
	}

	public final boolean getBoolean(final String key, final boolean def) {
		return get(key, def);
	}

	public final int getInt(final String key, final int def) {
		// The cast wraps values outside the int range, e.g. 4294967297 gives 1.
		return (int) getLong(key, def);
	}

	public final long getLong(final String key, final long def) {
		try {
			// A missing name parses "" and gives def.
			return Long.parseLong(get(key, "").trim());
		} catch (final NumberFormatException e) {
			return def;
		}
	}
}
