package unnamed;

import java.util.Arrays;
import java.util.Map;

/** Applies the program-wide options a request gives by URL (the history options of the settings form) and records each in the table of changes. */
public class GeneralOptions {

	static final String[] YES_NO = { "yes", "no" };

	@SuppressWarnings("rawtypes")
	public static void apply(final Preferences p, final Map changes, final Settings s) {
		s.historyOnline = flag(p, changes, "isHistoryOnline", s.historyOnline);
		s.historyFileNotFound = flag(p, changes, "isHistoryFileNotFound", s.historyFileNotFound);
		s.historyOffline = flag(p, changes, "isHistoryOffline", s.historyOffline);
		s.historyOfflineFormPost = flag(p, changes, "isHistoryOfflineFormPost", s.historyOfflineFormPost);
		s.historyOfflineFormGet = flag(p, changes, "isHistoryOfflineFormGet", s.historyOfflineFormGet);
	}

	/** The yes/no value given for key, recorded in changes; the old value when the key is not given. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static boolean flag(final Preferences p, final Map changes, final String key, final boolean old) {
		// An absent key keeps the old value and records nothing, so anyChanged ignores it.
		if (!p.has(key)) return old;
		final boolean v = p.get(key, old);
		// A given key is always recorded, with changed false when it equals the old value.
		changes.put(key, new Entry(v != old, YES_NO, v ? "yes" : "no"));
		return v;
	}

	/** The position of the value given for key among the options, recorded in changes; the old one when not given or unknown. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static int choice(final Preferences p, final Map changes, final String key, final String[] options, final int old) {
		if (!p.has(key)) return old;
		final String given = p.get(key, "");
		// An unknown value keeps the old index, yet the given text is still recorded as it came.
		final int i = Arrays.asList(options).indexOf(given), v = i < 0 ? old : i;
		changes.put(key, new Entry(v != old, options, given));
		return v;
	}

	/** True when one of the keys was changed. */
	@SuppressWarnings("rawtypes")
	public static boolean anyChanged(final Map changes, final String[] keys) {
		for (final String key : keys) {
			final Object e = changes.get(key);
			// Entries of another type count as unchanged.
			if (e instanceof Entry && ((Entry) e).changed) return true;
		}
		return false;
	}
}
