package unnamed;

/**
 * What the program runs on.
 */
public final class Platform {

	/**
	 * The "" default leaves both flags false when the property is missing.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static final boolean isMac = OS.startsWith("mac");
	public static final boolean isWindows = OS.startsWith("windows");
	/** Whether the splash repaints once more after start-up; set with -Dmm3.refreshOnStart=true. */
	public static final boolean refreshOnStart = Boolean.getBoolean("mm3.refreshOnStart");

	private Platform() { }
}
