package unnamed;

import java.util.Comparator;

/** Orders listed files by content category (FileEntry.rank), then by name. */
public final class DefaultComparator implements Comparator<FileEntry> {
	public int compare(FileEntry a, FileEntry b) {
		// Ties in rank fall back to names compared without case; Integer.compare avoids overflow.
		return a.rank != b.rank ? Integer.compare(a.rank, b.rank) : a.name.compareToIgnoreCase(b.name);
	}
}
