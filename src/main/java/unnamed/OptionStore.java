package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the option file: a header line with the format version, then one
 * {@code key=value} line for each stored field of {@link Settings}.
 */
public class OptionStore {

	public static final String FILE = "MM3-WebAssistant.option";
	public static final String HEADER = "MM3-WebAssistant Option ";
	public static final int VERSION = 6;

	/** The folder of the option file, under the work folder; fixed on first use. */
	public static File configDir = new File(Settings.current.workDir, "config");

	/** The entries of a file read without a target (the legacy format), else null. */
	public Map<String, String> legacyData;

	/**
	 * Reads {@code dir/file}. Its entries go into {@code target}, or into {@link #legacyData} when target is null.
	 * @return the file's format version, or -1 when the file is absent or has another header
	 */
	public int load(final File dir, final String file, final String header, final int maxVersion, final Settings target) {
		File f = new File(dir, file);
		// A missing file and a read error both give -1.
		if (!f.isFile()) return -1;
		try (InputStream in = new FileInputStream(f)) {
			return read(in, header, target);
		} catch (IOException e) {
			return -1;
		}
	}

	private int read(final InputStream in, final String header, final Settings target) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line = r.readLine();
		// The trimmed header is matched, so extra spaces before the version are allowed. Example:
		// "MM3-WebAssistant Option 6" gives 6; an unreadable version gives 0.
		if (line == null || !line.startsWith(header.trim())) return -1;
		int version;
		try { version = Integer.parseInt(line.substring(header.trim().length()).trim()); }
		catch (NumberFormatException e) { version = 0; }
		Map<String, String> entries = new LinkedHashMap<>();
		while ((line = r.readLine()) != null) {
			int eq = line.indexOf('=');
			// Lines without a key before '=' and lines starting with '#' are skipped. The key is
			// trimmed, the value kept as written; a repeated key keeps its last value.
			if (eq > 0 && !line.startsWith("#")) entries.put(line.substring(0, eq).trim(), line.substring(eq + 1));
		}
		if (target == null) legacyData = entries;
		else entries.forEach((k, v) -> set(target, k, v));
		return version;
	}

	/** Writes the stored fields of the settings to the option file. */
	public void save(final Settings settings) {
		configDir.mkdirs();
		try (PrintWriter w = new PrintWriter(new File(configDir, FILE), StandardCharsets.UTF_8)) {
			// Lines always end in CRLF, whatever the platform.
			w.print(HEADER + VERSION + "\r\n");
			// getFields gives public fields only, inherited ones included; stored picks which are
			// written.
			for (Field f : Settings.class.getFields()) {
				if (stored(f)) w.print(f.getName() + "=" + f.get(settings) + "\r\n");
			}
		} catch (IOException | IllegalAccessException e) {
			// A failed write is rethrown unchecked, so the caller sees it.
			throw new IllegalStateException("cannot write " + FILE, e);
		}
	}

	/** Loads an option file given by name: a file (relative to the program folder) or a class-path resource. */
	public void loadResource(final String name, final Settings settings) {
		File f = new File(name);
		// A relative name resolves against the program folder, not the current folder.
		if (!f.isAbsolute()) f = new File(settings.programDir, name);
		// Resource names are made absolute to the class-path root; when neither file nor resource
		// exists, nothing is read.
		try (InputStream in = f.isFile() ? new FileInputStream(f) : OptionStore.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name)) {
			if (in != null) read(in, HEADER, settings);
		} catch (IOException e) {
			System.err.println("cannot read " + name + ": " + e);
		}
	}

	/** Applies the command-line options that name a stored setting; the task options are the main window's. */
	public void apply(final Arguments args, final Settings settings) {
		for (String name : args.names()) {
			// An unknown or unparsable option is reported unless the main window handles it as a
			// task option.
			if (!set(settings, name, args.get(name, "")) && !MainWindow.TASK_OPTIONS.contains(name))
				System.err.println("unknown option: " + name);
		}
	}

	static boolean stored(final Field f) {
		int m = f.getModifiers();
		Class<?> t = f.getType();
		// Only instance, non-transient fields of these four types are read and written; any other
		// field is never stored.
		return !Modifier.isStatic(m) && !Modifier.isTransient(m)
			&& (t == String.class || t == int.class || t == long.class || t == boolean.class);
	}

	/** Sets the stored field of that name from its text form; false when there is none. */
	static boolean set(final Settings settings, final String name, final String value) {
		try {
			Field f = Settings.class.getField(name);
			if (!stored(f)) return false;
			Class<?> t = f.getType();
			String v = value.trim();
			// Strings keep the value untrimmed; numbers and booleans parse the trimmed text.
			if (t == String.class) f.set(settings, value);
			else if (t == int.class) f.setInt(settings, Integer.parseInt(v));
			else if (t == long.class) f.setLong(settings, Long.parseLong(v));
			else f.setBoolean(settings, v.isEmpty() || Boolean.parseBoolean(v));
			return true;
		} catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
			// A bad number gives false and leaves the field unchanged.
			return false;
		}
	}
}
