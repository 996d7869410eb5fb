package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JPasswordField;

/**
 * The password field of the encrypted ("Crypto") licence files; it also turns a password into their DES key.
 */
final class CryptoTextField extends JPasswordField {

	/** The 8 DES key bytes (as byte chars) made from the password: the start of its SHA-256 hash; null for none. */
	String decrypt(final String password) {
		if (password == null) return null;
		try {
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			// ISO-8859-1 maps each byte to one char 0-255, so the 8 bytes survive as 8 chars.
			return new String(hash, 0, 8, StandardCharsets.ISO_8859_1);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
