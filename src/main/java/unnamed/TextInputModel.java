package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Document of a surf set name: leaves out the characters a file name cannot hold. */
public final class TextInputModel extends PlainDocument
{
	public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException
	{
		// Null inserts nothing. The characters \ / : * ? " < > | and tab, CR and LF are dropped,
		// so "a/b:c" becomes "abc".
		if (text!=null)
			super.insertString(offset, text.replaceAll("[\\\\/:*?\"<>|\\t\\r\\n]", ""), attributes);
	}
}
