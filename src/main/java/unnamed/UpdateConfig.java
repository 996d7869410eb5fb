package unnamed;

import java.io.File;

/**
 * The stored settings of an update job: re-load intervals for pages (daily) and other files (weekly), the cache
 * folder of the surf set, and the optional dated folder ({@code [pattern]} parts are dates) for the new copies.
 */
public final class UpdateConfig extends SettingsBase {
	/**
	 * By default pages are re-loaded and other files are not.
	 */
	public boolean dailyEnabled = true, weeklyEnabled, dirDisabled, dirHidden;
	public String dailyInterval = "1d", weeklyInterval = "1w", dirName = "[yyyy-MM-dd]", displayName = "";
	public File dir;
	/**
	 * Transient, so it is left out of serialization. UpdateTask writes copies only when this is
	 * not null.
	 */
	public transient File resolvedDir;
}
