package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Follows the edits of a folder field: the folder it names ({@code path}, null when empty) and the default one. */
public abstract class DirChangeListener implements DocumentListener {
	String path, defaultPath;

	/** Recomputes path and defaultPath. */
	protected abstract void changed();

	@Override
	public void insertUpdate(final DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		changed();
	}
}
