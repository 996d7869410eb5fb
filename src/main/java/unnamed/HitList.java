package unnamed;

/** The hits of one search: url.db offsets (kind 1) or word.db/domain.db record offsets (statistics kinds). */
final class HitList {
	final int[] hits;
	final int kind;

	HitList(int[] hits, int kind) {
		// The array is kept as given, not copied.
		this.hits = hits;
		this.kind = kind;
	}
}
