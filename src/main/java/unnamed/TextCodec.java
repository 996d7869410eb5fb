package unnamed;

/** Turns text read as 8-bit characters into the text those bytes encode. */
public interface TextCodec {
	/**
	 * Every char of the input is expected to hold one byte value (0-255).
	 */
	String decode(String text);
}
