package unnamed;

/**
 * The check of a licence key. The data it needs to accept a key are not in the sources, so it refuses every key.
 */
final class KeyChecker {

	/** True for a valid key; without the vendor's key data no key is valid. */
	static boolean isValid(final String key) {
		// Every key is refused, whatever the input.
		return false;
	}
}
