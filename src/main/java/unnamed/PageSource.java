package unnamed;

/** The option values of the settings form: the reload times with their names, the prefetch depths and follow modes. */
public interface PageSource {
	/** Reload times in ms, shortest first; 1 reloads always. */
	long[] reloadTimes = {1L, 60000L, 300000L, 900000L, 1800000L, 3600000L, 7200000L, 21600000L, 43200000L,
			86400000L, 604800000L, 2419200000L, 290304000000L};
	/** The names of reloadTimes, as the form and the add-on send them. */
	String[] reloadLabels = {"always", "1m", "5m", "15m", "30m", "1h", "2h", "6h", "12h", "1d", "1w", "4w", "never"};
	/**
	 * Depths are offered from 0 to 5, and each one's index equals its value.
	 */
	int[] prefetchDepths = {0, 1, 2, 3, 4, 5};
	/**
	 * Follow modes are indexed from the narrowest, page, to the widest, all.
	 */
	String[] prefetchFollowLabels = {"page", "host", "domain", "all"};
}
