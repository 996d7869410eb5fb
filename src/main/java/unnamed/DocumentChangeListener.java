package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Runs one action on every change of a field: a wizard page re-checks its input, a settings window
 * compares its pages again; subclasses put their own action in {@link #changed()}.
 */
class DocumentChangeListener implements DocumentListener {
	private final Runnable action;

	DocumentChangeListener(final OptionPage page) {
		// Each edit re-checks the wizard page's input.
		this(page::updateValidity);
	}

	DocumentChangeListener(final Runnable action) {
		this.action = action;
	}

	/** Runs on every change of the field. */
	protected void changed() {
		// A null action throws here unless a subclass overrides changed().
		action.run();
	}

	public void insertUpdate(final DocumentEvent e) {
		changed();
	}

	public void removeUpdate(final DocumentEvent e) {
		changed();
	}

	/**
	 * Attribute changes count too, so all three events run the action.
	 */
	public void changedUpdate(final DocumentEvent e) {
		changed();
	}
}
