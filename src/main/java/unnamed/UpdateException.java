package unnamed;

/**
 * A server answered with something that is not an HTTP response.
 */
public class UpdateException extends Exception {

	/**
	 * UpdateTask catches this and takes the file's path as its URL.
	 */
	public UpdateException(final String message) {
		super(message);
	}
}
