package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The mirror window's reload button: shows the selected config again as saved, dropping the edits. */
public final class ReloadListener implements ActionListener {
	private final MirrorOptionsPanel panel;

	public ReloadListener(final MirrorOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The list is rebuilt first, then the config is reselected by name. Nothing is reselected
		// when no config was selected.
		panel.reloadList();
		if (panel.baseName != null)
			panel.select(panel.baseName);
	}
}
