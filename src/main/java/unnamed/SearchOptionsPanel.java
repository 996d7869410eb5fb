/*
 * Lets the user pick 10, 20, 50 or 100 as the default number of search hits, moving the choice
 * between the combo box and Settings.defaultHits.
 */
package unnamed;

import javax.swing.JComboBox;

/** Section of the search page: the number of hits a result page shows by default. */
final class SearchOptionsPanel extends BaseOptionsPanel {
	private static final Integer[] HITS = { 10, 20, 50, 100 };
	private final TreeItem owner;
	private JComboBox<Integer> hitsCombo;

	SearchOptionsPanel(TreeItem owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	protected void buildComponents() {
		hitsCombo = new JComboBox<Integer>(HITS);
		// Each new choice notifies the options editor.
		hitsCombo.addActionListener(owner.editor.actionListener);
		panel.add(hitsCombo);
	}

	@Override
	protected void collectValues(Settings settings) {
		settings.defaultHits = (Integer) hitsCombo.getSelectedItem();
	}

	@Override
	protected void applyValues(Settings settings) {
		hitsCombo.setSelectedItem(settings.defaultHits);
	}

	@Override
	public boolean isChanged(Settings settings) {
		// Compares the panel's settings with the given ones and keeps the answer in changed as
		// well.
		return changed = currentSettings.defaultHits != settings.defaultHits;
	}

	@Override
	public void applyLabels() {
	}

	@Override
	public Object getPageName() {
		return "searchOptions";
	}

	/** This section has no heading. */
	@Override
	public int getTitleKey() {
		return -1;
	}

	@Override
	public int getHelpKey() {
		return -1;
	}
}
