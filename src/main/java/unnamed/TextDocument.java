package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** One line of free text (the option file stores it as one name=value line): control characters become spaces. */
public final class TextDocument extends PlainDocument {
	@Override
	public void insertString(final int offset, final String text, final AttributeSet a) throws BadLocationException {
		// Null is passed on as is. Every control char, tabs and line breaks included, becomes one
		// space, so the value stays on one line.
		super.insertString(offset, text == null ? null : text.replaceAll("\\p{Cntrl}", " "), a);
	}
}
