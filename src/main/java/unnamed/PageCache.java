package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Search results kept by query, with the number of hits they hold in total. */
final class PageCache {
	final Map<String, HitList> entries = new HashMap<String, HitList>();
	/**
	 * The hit total over all entries' lists, not the number of entries.
	 */
	int hitCount;
}
