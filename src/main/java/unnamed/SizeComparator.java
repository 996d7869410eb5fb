/*
 * Orders file entries by their file's length, longest first.
 */
package unnamed;

import java.util.Comparator;

/** Orders listed files largest first. */
public final class SizeComparator implements Comparator<FileEntry> {
	public SizeComparator(DirectoryPage page) {
	}

	public int compare(FileEntry a, FileEntry b) {
		// b before a sorts downward: a 900-byte file comes before a 100-byte one.
		return Long.compare(b.file.length(), a.file.length());
	}
}
