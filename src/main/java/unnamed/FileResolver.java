package unnamed;

import java.io.File;

/** Resolves a folder name stored in a report: relative names are taken from a base folder. */
public class FileResolver {

	/** The named file, under base unless the name is absolute; null for no name. */
	public static File resolve(final File base, final String name) {
		if (name == null || name.trim().isEmpty()) return null;
		final File f = new File(name.trim());
		// The trimmed name is used for both the absolute test and the join, so surrounding spaces
		// never reach the path.
		return f.isAbsolute() ? f : new File(base, name.trim());
	}
}
