package unnamed;

/**
 * Shows the progress of the start-up.
 */
public interface ProgressView {

	/** Advances the progress by one step. */
	void step();

	/** Repaints the view at once. */
	void refresh();

	/** Closes the view when the main window has taken over. */
	void close();
}
