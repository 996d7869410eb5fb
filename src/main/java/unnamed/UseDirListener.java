package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The update window's "own folder" switch: sets whether the new copies go to a dated folder. */
public final class UseDirListener implements ActionListener {
	private final CacheUpdatePanel panel;

	public UseDirListener(final CacheUpdatePanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		((UpdateConfig) panel.config).dirDisabled = !panel.useDirCheck.isSelected();
		// Called after the flag is set, so the call sees the new value.
		panel.setControlsEnabled(true);
	}
}
