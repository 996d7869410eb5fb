package unnamed;

/**
 * The current time.
 */
final class Clock {

	/**
	 * Wall-clock time in ms since the epoch; it jumps when the system clock is set.
	 */
	static long now() {
		return System.currentTimeMillis();
	}
}
