package unnamed;

/** Gives an options window the settings it edits, e.g. {@code () -> Settings.current}. */
public interface SettingsSource {
	/**
	 * The settings object the window reads and writes.
	 */
	Settings getSettings();
}
