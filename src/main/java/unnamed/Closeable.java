package unnamed;

/** Marks a surf-set tree page that is a closed container: its sub-pages are fixed. */
public interface Closeable {
}
