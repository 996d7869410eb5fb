/*
 * Tests two strings for equality where null equals only null; isEqual gives the same answer.
 */
package unnamed;

/** String helpers. */
public final class StringUtil {
	private StringUtil() { }

	/** Null-safe equality. */
	public static boolean equal(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(final String a, final String b) {
		return equal(a, b);
	}
}
