/*
 * Saves a task window's settings as one "name=value" line per stored public field, then the
 * subclass text from writeText. load reads such lines back into the fields until the first line
 * that is not a field assignment; that line and every line after it go to readText.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

/**
 * The stored settings of a task window (mirror, update): its public simple fields, written as name=value lines,
 * followed by free text for the subclass.
 */
public class SettingsBase {
	/** Source row (check + path), URL row, start time "hh:mm" (with its switch), extra row. */
	public boolean sourceEnabled, timeEnabled, extraEnabled;
	public String source = "", url = "", startTime = "", extra = "";

	public void save(final File file) throws IOException {
		file.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
			// getFields covers every public field, including those of subclasses.
			for (Field f : getClass().getFields())
				if (stored(f))
					w.print(f.getName() + "=" + f.get(this) + "\n");
			w.print(writeText());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void load(final File file) throws IOException {
		final StringBuilder text = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				final int eq = line.indexOf('=');
				// Once text has begun, every later line joins it: after "[rules]", a "url=x" line
				// stays text. A line starting with "[", one without '=' or one set rejects also
				// begins the text.
				if (text.length() > 0 || line.startsWith("[") || eq < 0 || !set(line.substring(0, eq), line.substring(eq + 1)))
					text.append(line).append('\n');
			}
		}
		readText(text.toString());
	}

	/** Text stored after the fields. */
	protected String writeText() {
		return "";
	}

	protected void readText(final String text) {
	}

	/**
	 * Stored means a non-static, non-transient field of type String, File, int, long or boolean.
	 */
	private static boolean stored(final Field f) {
		final Class<?> t = f.getType();
		return !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
				&& (t == String.class || t == File.class || t == int.class || t == long.class || t == boolean.class);
	}

	private boolean set(final String name, final String v) {
		try {
			final Field f = getClass().getField(name);
			final Class<?> t = f.getType();
			if (!stored(f))
				return false;
			// The text "null" restores a File field as null; other values go to SurfSetList.parse
			// with the field's type.
			f.set(this, t == File.class && v.equals("null") ? null : SurfSetList.parse(t, v));
			return true;
		} catch (ReflectiveOperationException | NumberFormatException e) {
			// An unknown field or an unparsable number makes the line part of the text.
			return false;
		}
	}
}
