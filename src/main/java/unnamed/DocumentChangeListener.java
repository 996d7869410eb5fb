package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Runs one action on every change of a field: a wizard page re-checks its input, a settings window
 * compares its pages again.
 */
final class DocumentChangeListener implements DocumentListener {
	private final Runnable action;

	DocumentChangeListener(final OptionPage page) {
		this(page::updateValidity);
	}

	DocumentChangeListener(final Runnable action) {
		this.action = action;
	}

	public void insertUpdate(final DocumentEvent e) {
		action.run();
	}

	public void removeUpdate(final DocumentEvent e) {
		action.run();
	}

	public void changedUpdate(final DocumentEvent e) {
		action.run();
	}
}
