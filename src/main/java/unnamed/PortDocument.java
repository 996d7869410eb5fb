package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that takes only digits: a port or another whole number.
 */
class PortDocument extends PlainDocument {

	PortDocument(final int value) {
		setValue(value);
	}

	@Override
	public void insertString(final int offset, final String text, final AttributeSet a) throws BadLocationException {
		// The whole insert is refused when any char is not a digit, so a sign or spaces drop the
		// pasted text.
		if (text != null && text.chars().allMatch(Character::isDigit)) super.insertString(offset, text, a);
	}

	/** The number held, or the default when the text is empty or too large. */
	int getValue(final int defaultValue) {
		try {
			// Empty text and numbers above Integer.MAX_VALUE throw NumberFormatException and give
			// the default.
			return Integer.parseInt(getText(0, getLength()));
		} catch (NumberFormatException | BadLocationException e) {
			return defaultValue;
		}
	}

	int valueOr(final int defaultValue) {
		return getValue(defaultValue);
	}

	void setValue(final int value) {
		try {
			// replace inserts through insertString, so a negative value's '-' is refused and the
			// field is left empty.
			replace(0, getLength(), Integer.toString(value), null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
