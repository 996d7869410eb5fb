package unnamed;

import java.nio.charset.StandardCharsets;

/** Turns a form text into the bytes of a request body. */
public final class BodyEncoder {

	/** The text as ISO-8859-1 bytes, after the given bytes (null for none). */
	public static byte[] encode(final String text, final byte[] before) {
		// Characters above U+00FF become '?' in ISO-8859-1.
		final byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		// Without bytes before, the text bytes are returned alone.
		if (before == null) return b;
		final byte[] all = new byte[before.length + b.length];
		System.arraycopy(before, 0, all, 0, before.length);
		System.arraycopy(b, 0, all, before.length, b.length);
		return all;
	}

	private BodyEncoder() { }
}
