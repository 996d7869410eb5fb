package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The convert dialog's override switch: an own target folder instead of the archive folder. */
public final class OverrideAction implements ActionListener {
	private final OptionsDialog dialog;

	public OverrideAction(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final boolean own = dialog.overrideCheck.isSelected();
		// useDefault is always the inverse of the switch; browsing is enabled only for the own
		// folder.
		dialog.state.useDefault = !own;
		dialog.setBrowseEnabled(own);
	}
}
