package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Text of an interval such as "1d" or "2w": digits and the units s, m, h, d, w. */
public final class IntervalDocument extends PlainDocument {
	@Override
	public void insertString(final int offset, final String text, final AttributeSet a) throws BadLocationException {
		// An insert with any other character is dropped whole, not filtered. Upper-case units pass
		// because the test is lower-cased.
		if (text != null && text.toLowerCase().matches("[0-9smhdw ]*"))
			super.insertString(offset, text, a);
	}

	/** The interval in its short form, or "" when the text is none. */
	public String getValue() {
		try {
			final String t = getText(0, getLength()).replace(" ", "").toLowerCase();
			// "0d" parses to 0 and so counts as no interval.
			return Interval.parse(t) > 0 ? t : "";
		} catch (BadLocationException e) {
			return "";
		}
	}
}
