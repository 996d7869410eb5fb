package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads a report log: "name=value" setting lines, and one entry a line "time TAB url [TAB status TAB content type]".
 */
public final class HistoryReader {
	/** The settings lines of the last read log (surfSet, cacheArchiv, updateArchiv). */
	public final Preferences config = new Preferences(), settings = config;

	/** Headers logged with an entry. */
	private static final class Logged extends ResponseHeaders implements HistoryEntry {
		Logged(int status) {
			super(status);
		}
	}

	/** The entries as [record] or [record, headers]; null when the log cannot be read. */
	public Collection<HistoryEntry[]> read(File log) {
		List<HistoryEntry[]> entries = new ArrayList<>();
		try (BufferedReader r = Files.newBufferedReader(log.toPath(), StandardCharsets.UTF_8)) {
			for (String line; (line = r.readLine()) != null;) {
				// split drops trailing empty fields, so "time TAB url TAB 200 TAB" yields three
				// fields and no content type.
				String[] f = line.split("\t");
				if (f.length < 2) {
					// Needs a name before '='. A line starting with '=', or without one, is
					// ignored.
					if (line.indexOf('=') > 0) config.parseLine(line);
					continue;
				}
				try {
					// A time that is not a number, an unknown scheme or a bad port throws here,
					// and only this line is skipped.
					HistoryRecord rec = new HistoryRecord(new HttpRequest(f[1]), Long.parseLong(f[0]));
					if (f.length < 3) {
						entries.add(new HistoryEntry[] {rec});
						continue;
					}
					Logged h = new Logged(Integer.parseInt(f[2]));
					if (f.length > 3) h.setHeader("Content-Type", f[3]);
					entries.add(new HistoryEntry[] {rec, h});
				} catch (RuntimeException bad) {
					// a damaged line is skipped
				}
			}
			return entries;
		} catch (Exception e) {
			// Any read failure discards the entries already collected.
			return null;
		}
	}

	/** The request records of the entries; null when the log cannot be read. */
	public Collection<HistoryRecord> readEntries(File log) {
		Collection<HistoryEntry[]> all = read(log);
		if (all == null) return null;
		List<HistoryRecord> records = new ArrayList<>();
		// The record is always element 0.
		for (HistoryEntry[] e : all) records.add((HistoryRecord) e[0]);
		return records;
	}
}
