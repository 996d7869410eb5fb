package unnamed;

import javax.swing.JTextField;

/** The update window's folder-name field: the target folder is the cache folder plus the name, dates filled in. */
public final class DirDocListener extends DirChangeListener {
	private final CacheUpdatePanel panel;
	private final JTextField field;

	public DirDocListener(final CacheUpdatePanel panel, final JTextField field) {
		this.panel = panel;
		this.field = field;
	}

	@Override
	protected void changed() {
		final String name = field.getText().trim();
		defaultPath = panel.dirPathLabel.getText().trim();
		// An empty name gives null rather than the bare folder. The expanded name is appended
		// directly, with no separator added.
		path = name.isEmpty() ? null : defaultPath + CacheUpdatePanel.expandDatePattern(name);
	}
}
