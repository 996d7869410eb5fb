package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Base of the search page: the settings, the archive of the current request and binary searches in
 * the sorted index files (an .index file holds a 4-byte pointer to each .db record, in sort order).
 */
abstract class BaseServlet {
	static final Settings config = Settings.current;
	/** Key in {@link Settings#archives} of the archive searched, its root folder and its index folder. */
	static String currentArchive = "";
	static File archiveDir, indexDir;
	/** The order of word.db and domain.db: runs of digits compare by their number. */
	static final Comparator<String> defaultSortOrder = BaseServlet::compareNatural;
	static Comparator<String> sortOrder = defaultSortOrder;

	/** Selects the archive named by parameter archiv; an unknown or missing one keeps the current or takes the first. */
	static void prepareRequest(Preferences pref) {
		String key = pref.getString("archiv", currentArchive);
		// An unknown key falls back to the current archive, else to the first key. With no
		// archives at all, next() throws NoSuchElementException.
		if (!config.archives.containsKey(key)) key = config.archives.containsKey(currentArchive) ? currentArchive : (String) config.archives.keySet().iterator().next();
		currentArchive = key;
		archiveDir = (File) config.archives.get(key);
		indexDir = new File(archiveDir, "mm3tools/www.de/WebAssistant/search/");
	}

	static IndexFile openIndex(String name) throws IOException {
		return new IndexFile(new File(indexDir, name));
	}

	private static String entryAt(IndexFile index, IndexFile db, int i) throws IOException {
		// Each pointer takes 4 bytes, so entry i is at offset i*4; entry 10, for example, is at
		// byte 40. Shifting a long keeps large i from overflowing int.
		index.seek((long) i << 2);
		db.seek(index.readPointer());
		return db.readString();
	}

	/** @return the number of the first entry not below text, db at its record; -1 if none */
	static int lowerBound(String text, IndexFile index, IndexFile db, int size) throws IOException {
		int low = 0, high = size;
		while (low < high) {
			// >>> 1 keeps the midpoint right even when low + high overflows int.
			int mid = (low + high) >>> 1;
			if (sortOrder.compare(entryAt(index, db, mid), text) < 0) low = mid + 1;
			else high = mid;
		}
		// The search left index and db at its last probe, so both are moved back to the found
		// entry, with db at the start of its record.
		if (low == size) return -1;
		index.seek((long) low << 2);
		db.seek(index.readPointer());
		return low;
	}

	/** @return the number of the entry equal to text, db just after its string; -1 if none */
	static int exactIndex(String text, IndexFile index, IndexFile db, int size) throws IOException {
		int low = 0, high = size - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1, c = sortOrder.compare(entryAt(index, db, mid), text);
			if (c == 0) return mid;
			if (c < 0) low = mid + 1;
			else high = mid - 1;
		}
		return -1;
	}

	/** Moves the terms of that mode and kind from list to out at pos; @return the next free pos */
	static int placeTerms(ArrayList<Term> list, Term[] out, int pos, int mode, int kind) {
		// Walks from the end, so matching terms land in out in reverse list order. Taken terms are
		// set to null, not removed, so the indices stay valid.
		for (int i = list.size(); i-- > 0; ) {
			Term t = list.get(i);
			if (t != null && t.mode == mode && t.kind == kind) {
				out[pos++] = t;
				list.set(i, null);
			}
		}
		return pos;
	}

	/** Compares char by char, but a run of digits by its number; equal numbers by their text. */
	static int compareNatural(String a, String b) {
		int i = 0, j = 0, la = a.length(), lb = b.length();
		while (i < la && j < lb) {
			char x = a.charAt(i), y = b.charAt(j);
			if (isDigit(x) && isDigit(y)) {
				int si = i, sj = j;
				while (si + 1 < la && a.charAt(si) == '0' && isDigit(a.charAt(si + 1))) si++;
				while (sj + 1 < lb && b.charAt(sj) == '0' && isDigit(b.charAt(sj + 1))) sj++;
				for (i = si; i < la && isDigit(a.charAt(i)); ) i++;
				for (j = sj; j < lb && isDigit(b.charAt(j)); ) j++;
				// A longer digit run is the bigger number; runs of equal length compare as text,
				// which is numeric order there. Example: "a9" sorts before "a10".
				int c = i - si != j - sj ? (i - si) - (j - sj) : a.substring(si, i).compareTo(b.substring(sj, j));
				if (c != 0) return c;
			} else if (x != y) {
				return x - y;
			} else {
				i++;
				j++;
			}
		}
		// If one string has text left over, it is the greater. If all parts were equal, plain
		// compareTo separates different writings of a number, e.g. "a01" before "a1".
		return i < la ? 1 : j < lb ? -1 : a.compareTo(b);
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
