package unnamed;

/** Program-wide switches of the Swing windows. */
public final class AppConfig {
	/**
	 * Holds only static switches and is never instantiated.
	 */
	private AppConfig() { }

	/** Whether surf sets may be saved from the surf-set dialog; when cleared the dialog's save state stays off. */
	public static boolean unlocked = true;
}
