package unnamed;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Keeps the tooltip of an interval field (daily: kind 2, weekly: kind 3) in step with its value. */
public final class IntervalListener implements DocumentListener {
	final IntervalDocument field;
	private final JTextField textField;
	private final int tipKey;

	public IntervalListener(final UpdatePanel2 panel, final JTextField textField, final int kind, final int tipKey) {
		this.field = (IntervalDocument) textField.getDocument();
		this.textField = textField;
		this.tipKey = tipKey;
	}

	/** The tip: the message with the field's interval. */
	String tooltip() {
		return Messages.format(tipKey, field.getValue());
	}

	private void changed() {
		textField.setToolTipText(tooltip());
	}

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
