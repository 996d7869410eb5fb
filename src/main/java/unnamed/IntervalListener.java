package unnamed;

import javax.swing.JTextField;

/** Keeps the tooltip of an interval field (daily: kind 2, weekly: kind 3) in step with its value. */
public final class IntervalListener extends DocumentChangeListener {
	final IntervalDocument document;
	private final JTextField textField;
	private final int tipKey;

	public IntervalListener(final CacheUpdatePanel panel, final JTextField textField, final int kind, final int tipKey) {
		// No Runnable is given; the update happens in the overridden changed().
		super((Runnable) null);
		this.document = (IntervalDocument) textField.getDocument();
		this.textField = textField;
		this.tipKey = tipKey;
	}

	/** The tip: the message with the field's interval. */
	String tooltip() {
		// With no valid interval the message gets an empty argument.
		return Messages.format(tipKey, document.getValue());
	}

	@Override
	protected void changed() {
		textField.setToolTipText(tooltip());
	}
}
