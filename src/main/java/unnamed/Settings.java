package unnamed;

import java.io.File;

/**
 * The program's global settings. {@link #current} and its other static names are the one object.
 * The public instance fields of simple types are what the option file stores and the command line sets.
 */
public class Settings {

	public static final Settings current = new Settings();
	public static final Settings DEFAULT = current;
	public static final Settings DEFAULT_LANGUAGE = current;
	public static final Settings settings = current;
	public static final Settings defaults = current;
	public static final Settings instance = current;

	/** Set at start-up, not stored. */
	public transient File programDir, workDir, cacheArchiveDir, configDir, dataDir;
	public transient boolean caseSensitiveFiles, trayEnabled, scriptingAvailable;

	public boolean plainMode = Boolean.getBoolean("mm3.plain");
	/** The interface and port of the program's HTTP server. */
	public String address = "127.0.0.1";
	public int httpPort = 8080;
	public String language = System.getProperty("user.language", "en");

	/** 1 for German, 0 for any other language. */
	public static int parseLanguage(final String language) {
		return language != null && language.trim().toLowerCase().startsWith("de") ? 1 : 0;
	}
}
