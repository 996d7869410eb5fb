package unnamed;

/** The number of names starting with one character. */
public final class LetterCount {
	/**
	 * Starts at 1 because a count is created for the first name with its character.
	 */
	public int count = 1;
}
