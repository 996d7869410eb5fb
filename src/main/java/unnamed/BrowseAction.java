package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/** Picks the convert dialog's own target folder into its path field. */
public final class BrowseAction implements ActionListener {
	private final OptionsDialog dialog;

	public BrowseAction(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Starts at the folder typed in the field. A null result leaves the field as it is.
		final File f = dialog.chooseFolder(dialog.pathField.getText().trim());
		if (f != null)
			dialog.pathField.setText(f.getPath());
	}
}
