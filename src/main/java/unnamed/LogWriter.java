package unnamed;

/** The program's log output (standard output and error). */
final class LogWriter {
	static final LogWriter INSTANCE = new LogWriter();

	/** Writes out what is buffered, so the log is complete when the settings change. */
	static void flush() {
		// Only flushes the streams; nothing is closed.
		System.out.flush();
		System.err.flush();
	}
}
