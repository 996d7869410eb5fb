package unnamed;

/** Section of the search page for the result display; it has no controls. */
final class SearchResultsPanel extends BaseOptionsPanel {
	SearchResultsPanel(TreeItem owner) {
		super(owner);
	}

	@Override
	protected void buildComponents() {
	}

	@Override
	protected void collectValues(Settings settings) {
	}

	@Override
	protected void applyValues(Settings settings) {
	}

	@Override
	public boolean isChanged(Settings settings) {
		// There are no controls, so this section is never changed.
		return false;
	}

	@Override
	public void applyLabels() {
	}

	@Override
	public Object getPageName() {
		return "searchResults";
	}

	@Override
	public int getTitleKey() {
		// -1 means no heading, as in the search options section.
		return -1;
	}

	@Override
	public int getHelpKey() {
		return -1;
	}
}
