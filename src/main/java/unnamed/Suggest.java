package unnamed;

import java.io.File;
import java.util.TreeSet;

/** Search suggestions (OpenSearch JSON): the host folders of the current surf set's cache archives that start with the typed text. */
public class Suggest {

	public static String suggest(final String query) {
		// Both sides are lower-cased, so matching ignores case, while the names keep their own
		// spelling.
		final String q = query.toLowerCase();
		// Sorted, and a name found in several folders appears once.
		final TreeSet<String> names = new TreeSet<>();
		final File[] dirs = Settings.current.proxySettings.directories;
		for (final File dir : dirs == null ? new File[0] : dirs) {
			// Null when the entry is not a readable folder; it is then skipped.
			final String[] list = dir.list();
			if (list != null) for (final String name : list) if (name.toLowerCase().startsWith(q)) names.add(name);
		}
		final StringBuilder out = new StringBuilder(200).append('[');
		// The result has the form ["query",["name1","name2"]].
		json(out, query).append(",[");
		int n = 0;
		for (final String name : names) {
			// At most 10 names.
			if (n++ == 10) break;
			json(n > 1 ? out.append(',') : out, name);
		}
		return out.append("]]").toString();
	}

	private static StringBuilder json(final StringBuilder out, final String s) {
		// Backslashes are escaped first, so those added for quotes are not doubled.
		return out.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
	}
}
