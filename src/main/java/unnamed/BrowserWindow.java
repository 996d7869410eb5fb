package unnamed;

/**
 * A window that owns dialogs working on the surf sets (the surf-set and filter dialogs, the task
 * windows); the defaults act on the global list of sets.
 */
public interface BrowserWindow
{
	/**
	 * The set comes from the global settings, not from the window, unless an implementation
	 * overrides this.
	 */
	default ProxySettings getCurrentSettings()
	{
		return Settings.current.proxySettings;
	}

	/** Makes the set the current one. */
	default void useSettings(final ProxySettings set)
	{
		Settings.current.surfSets.setSelectedItem(set);
	}

	/** The set was edited: its derived values and rule lists are renewed. */
	default void settingsSaved(final Object set)
	{
		final ProxySettings s=(ProxySettings)set;
		s.refreshAll();
		s.refreshOptions();
		// Each flag goes back through its own setter so the setter's work runs again with the
		// value the set already holds.
		s.setFiltersEnabled(s.filtersEnabled);
		s.setAdvancedRulesEnabled(s.advancedRulesEnabled);
		s.setRulesEnabled(s.rulesEnabled);
	}

	default void refreshView()
	{
	}
}
