package unnamed;

import java.util.Comparator;

/** Orders listed files by folder path and name, ignoring case. */
public final class NameComparator implements Comparator<FileEntry> {
	/**
	 * The folder path decides first; the name only breaks ties between files of one folder.
	 */
	public NameComparator(DirectoryPage page) {
	}

	public int compare(FileEntry a, FileEntry b) {
		int c = a.path.compareToIgnoreCase(b.path);
		return c != 0 ? c : a.name.compareToIgnoreCase(b.name);
	}
}
