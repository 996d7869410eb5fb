package unnamed;

/** The root of the options window's tree: the navigation, search and update pages. */
final class FolderNode extends SettingsTree {
	/**
	 * Each page is built with the same window.
	 */
	FolderNode(BaseTreeFrame window) {
		add(new OptionsPane(window));
		add(new SearchPanel(window));
		add(new UpdatePanel(window));
	}
}
