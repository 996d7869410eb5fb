package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The update window's interval switches: an interval field is editable only while its switch is on. */
public final class DailyToggleListener implements ActionListener {
	private final CacheUpdatePanel panel;

	public DailyToggleListener(final CacheUpdatePanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The panel recomputes the editable states from the switches; the event itself is not
		// read.
		panel.refreshState();
	}
}
