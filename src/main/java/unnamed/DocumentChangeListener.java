package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tells a wizard page to re-check its input on every change of a field.
 */
final class DocumentChangeListener implements DocumentListener {
	private final OptionPage page;

	DocumentChangeListener(final OptionPage page) {
		this.page = page;
	}

	public void insertUpdate(final DocumentEvent e) {
		page.updateValidity();
	}

	public void removeUpdate(final DocumentEvent e) {
		page.updateValidity();
	}

	public void changedUpdate(final DocumentEvent e) {
		page.updateValidity();
	}
}
