/*
 * Lets the user choose a folder for the convert dialog's folder list, adding it once and selecting
 * it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;

/** Picks an archive folder into the convert dialog's folder list and selects it. */
public final class SelectAction implements ActionListener {
	private final OptionsDialog dialog;

	public SelectAction(final OptionsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object current = dialog.dirCombo.getSelectedItem();
		// The chooser opens at the current entry's text; a null result leaves the list unchanged.
		final File f = dialog.chooseFolder(current == null ? null : current.toString());
		if (f != null) {
			final DefaultComboBoxModel model = (DefaultComboBoxModel) dialog.dirCombo.getModel();
			// getIndexOf compares by equals, so a folder already listed is only selected.
			if (model.getIndexOf(f) < 0)
				model.addElement(f);
			model.setSelectedItem(f);
		}
	}
}
