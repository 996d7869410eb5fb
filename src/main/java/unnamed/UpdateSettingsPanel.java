/*
 * Shows Settings.connectionMode as two radio buttons: applyValues copies the mode into the
 * buttons, collectValues copies the chosen button's index back, and isChanged compares that with
 * the settings being edited.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JRadioButton;

/**
 * Update section: the kind of internet connection (LAN or dial-up) that the update check reports.
 */
final class UpdateSettingsPanel extends BaseOptionsPanel {
	private final UpdatePanel owner;
	private JRadioButton[] modes;

	UpdateSettingsPanel(final UpdatePanel owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	protected void buildComponents() {
		// Clicks reach the options window's listener; modes stays null until this runs, so the
		// value methods need the section built first.
		modes = Dialogs.createRadioButtons(2, owner.editor.actionListener);
		panel.setLayout(new FormLayout("p", "p, 3dlu, p"));
		final CellConstraints cc = new CellConstraints();
		panel.add(modes[0], cc.xy(1, 1));
		panel.add(modes[1], cc.xy(1, 3));
	}

	@Override
	protected void collectValues(final Settings settings) {
		settings.connectionMode = Dialogs.getSelectedIndex(modes);
	}

	@Override
	protected void applyValues(final Settings settings) {
		// Mode 0 selects the first button and any other value selects the second, so mode 2 shows
		// as the second button.
		modes[settings.connectionMode == 0 ? 0 : 1].setSelected(true);
	}

	@Override
	public boolean isChanged(final Settings settings) {
		// Only zero versus nonzero is compared, so modes 1 and 2 count as unchanged.
		return (settings.connectionMode == 0) != (currentSettings.connectionMode == 0);
	}

	@Override
	public void applyLabels() {
		dialogs.setText(modes[0], 602);
		dialogs.setText(modes[1], 601);
	}

	@Override
	public Object getPageName() {
		return "update";
	}

	@Override
	public int getTitleKey() {
		return 604;
	}

	@Override
	public int getHelpKey() {
		return 603;
	}
}
