package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Text of a host name part: letters, digits, '-' and '.'. */
public final class NameDocument extends PlainDocument {
	@Override
	public void insertString(final int offset, final String text, final AttributeSet a) throws BadLocationException {
		// Text with any other character is dropped whole rather than filtered, so a paste with one
		// bad character adds nothing; null adds nothing either.
		if (text != null && text.matches("[A-Za-z0-9.-]*"))
			super.insertString(offset, text, a);
	}
}
