package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Reads a report file's "name=value" settings, or the tab-separated fields of its entry lines. */
public final class PreferencesFile {
	public final Preferences prefs = new Preferences();

	/** Reads the settings lines; false when the file cannot be read. */
	public boolean load(File f) {
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (line.indexOf('\t') < 0 && line.indexOf('=') > 0) prefs.parseLine(line);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The entry lines: [0] the URL, [1] the rest when present (the time stamp is dropped); null when unreadable. */
	public Collection<HistoryMarker[]> readEntries(File f) {
		try {
			List<HistoryMarker[]> entries = new ArrayList<>();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				// The limit of 3 keeps later tabs in p[2], e.g. "t\turl\ta\tb" gives "url" and "a
				// b".
				String[] p = line.split("\t", 3);
				// Lines without a tab are skipped.
				if (p.length < 2) continue;
				entries.add(p.length < 3 ? new HistoryMarker[] {new HistoryMarker(p[1])}
						: new HistoryMarker[] {new HistoryMarker(p[1]), new HistoryMarker(p[2].replace('\t', ' '))});
			}
			return entries;
		} catch (Exception e) {
			return null;
		}
	}
}
