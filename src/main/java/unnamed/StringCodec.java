package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The field codec of the licence file: reversible value encoding (URL encoding), a hash, and escaping.
 */
public final class StringCodec {

	private StringCodec() {
	}

	public static String encodeValue(final String value) {
		// Spaces become "+", and decodeValue turns them back.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** The decoded value; a text that is not validly encoded stays as it is. */
	public static String decodeValue(final String value) {
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/** The SHA-256 hash of the value, in hex. */
	public static String hashValue(final String value) {
		try {
			final StringBuilder sb = new StringBuilder(64);
			for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
				// Each byte gives two lower-case hex digits, high nibble first, so 32 bytes give
				// 64 characters. The & 15 drops the sign of negative bytes.
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text with each occurrence of the character replaced. */
	public static String escape(final String text, final char c, final String replacement) {
		// This is a literal replacement, not a regular expression.
		return text.replace(String.valueOf(c), replacement);
	}
}
