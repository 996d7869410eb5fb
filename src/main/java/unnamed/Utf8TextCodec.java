package unnamed;

import java.nio.charset.StandardCharsets;

/** Reads 8-bit characters as UTF-8 bytes; text that is not valid UTF-8 (or has wider characters) stays as it is. */
public final class Utf8TextCodec implements TextCodec {
	public String decode(final String text) {
		// A char above 0xff cannot stand for a byte, so such text cannot be UTF-8 read as 8 bits.
		for (int i = text.length(); i-- > 0;) if (text.charAt(i) > 0xff) return text;
		final String s = new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		// Malformed UTF-8 decodes to U+FFFD, so the input is kept. "Ã¤" becomes "ä".
		return s.indexOf('\ufffd') != -1 ? text : s;
	}
}
