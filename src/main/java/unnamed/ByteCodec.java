package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Converts between bytes and byte-char strings (one char per byte), and decodes Base64.
 */
public final class ByteCodec {

	private ByteCodec() {
	}

	public static byte[] toBytes(final String text) {
		// ISO-8859-1 turns each char 0-255 into one byte of the same value. Chars above 255 become
		// '?'.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The decoded bytes as a byte-char string. */
	public static String fromBase64(final String text) {
		// The MIME decoder skips line breaks and other chars outside the Base64 alphabet.
		return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.ISO_8859_1);
	}
}
