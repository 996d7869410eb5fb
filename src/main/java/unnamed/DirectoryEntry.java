package unnamed;

import java.io.File;

/** A sub-folder of a cached folder listing: its decoded name (the folder itself is not kept). */
public final class DirectoryEntry {
	public final String name;

	public DirectoryEntry(File dir, String name) {
		// The dir argument is not read; only the name is kept.
		this.name = name;
	}
}
