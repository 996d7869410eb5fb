/*
 * Opens a file chooser at the path in the panel's source field and, once the user approves, writes
 * the chosen file's or folder's path back into that field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/** Picks a file or folder for the source field of a task window. */
public final class BrowseListener implements ActionListener {
	private final OptionPanel panel;

	public BrowseListener(final OptionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final JFileChooser chooser = new JFileChooser(panel.sourceField.getText().trim());
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// Cancelling or closing the chooser leaves the field as it was.
		if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
			panel.sourceField.setText(chooser.getSelectedFile().getPath());
	}
}
