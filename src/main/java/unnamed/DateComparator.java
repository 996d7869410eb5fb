/*
 * Orders files by last-modified time, newest first; the page argument of the constructor is not
 * kept.
 */
package unnamed;

import java.util.Comparator;

/** Orders listed files newest first. */
public final class DateComparator implements Comparator<FileEntry> {
	public DateComparator(DirectoryPage page) {
	}

	public int compare(FileEntry a, FileEntry b) {
		return Long.compare(b.file.lastModified(), a.file.lastModified());
	}
}
