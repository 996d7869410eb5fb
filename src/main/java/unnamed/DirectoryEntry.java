package unnamed;

import java.io.File;

/** A sub-folder of a cached folder listing: the folder and its decoded name. */
public final class DirectoryEntry {
	public final File dir;
	public final String name;

	public DirectoryEntry(File dir, String name) {
		this.dir = dir;
		this.name = name;
	}
}
