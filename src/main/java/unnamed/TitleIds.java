package unnamed;

/** Value lists of the Swing choice boxes. */
public interface TitleIds {
	/** Prefetch depths (0 = off), as on the web config page. */
	int[] cacheModes = PageSource.prefetchDepths;
}
