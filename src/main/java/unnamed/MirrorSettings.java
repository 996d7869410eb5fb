package unnamed;

import java.util.List;

/** The stored settings of a mirror job: the four numbered switches, the mode, the surf set and the filter blocks. */
public final class MirrorSettings extends SettingsBase {
	/** Link depth, page limit and two further limits, each with its switch. */
	public boolean matchEnabled, blackListEnabled, whiteListEnabled, disableEnabled, modeEnabled;
	/**
	 * A job with no stored values starts at 1 and 1000 for the first two limits.
	 */
	public int matchValue = 1, blackListValue = 1000, whiteListValue, disableValue, modeIndex;
	/** The surf set the job runs with. */
	public String endpoint = "";
	/** Set while the window fills its controls. */
	public transient boolean readOnly;
	public final FilterGroup filterGroup = new FilterGroup();

	/** The filter blocks; null when none. */
	public static final class FilterGroup {
		public List<MirrorFilter> rules;
	}

	@Override
	protected String writeText() {
		final StringBuilder sb = new StringBuilder();
		// With no blocks the text is empty.
		if (filterGroup.rules != null)
			filterGroup.rules.forEach(r -> r.appendTo(sb));
		return sb.toString();
	}

	@Override
	protected void readText(final String text) {
		final List<MirrorFilter> rules = FilePageReader.parse(text);
		// An empty parse is stored as null, so "no blocks" has the one form writeText checks for.
		filterGroup.rules = rules.isEmpty() ? null : rules;
	}
}
