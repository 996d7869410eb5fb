package unnamed;

/** A top page of the surf-set tree seen as a group of settings that can be marked saved. */
public abstract class SettingsGroup extends SettingsTree
{
	/**
	 * Called to mark the group's settings as changed (true) or saved (false).
	 */
	public abstract void setModified(boolean modified);
}
