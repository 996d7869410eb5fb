package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The current surf-history logs under report/history/, and the URLs picked for loading from the offline history.
 */
final class HistoryFiles {

	/**
	 * The directory is resolved once, when the class loads, from the Settings current at that
	 * time.
	 */
	static final File dir = new File(Settings.current.dataDir, "report/history");
	static final File onlineFile = new File(dir, "online.txt"), offlineFile = new File(dir, "offline.txt"),
			fileNotFoundFile = new File(dir, "fileNotFound.txt");
	/**
	 * Keeps the order of picking and holds each URL once.
	 */
	static final Set<String> pickedUrls = Collections.synchronizedSet(new LinkedHashSet<>());

	/**
	 * Appends "time TAB url [TAB status TAB content type]" (as {@link HistoryReader} reads it) to a log; the URLs picked
	 * for the offline history go into the offline log first.
	 */
	static synchronized void log(final File file, final String url, final ResponseHeaders headers) {
		final StringBuilder b = new StringBuilder(200);
		final long time = Clock.now();
		// Iterating a synchronized set needs its own lock. Clearing inside the same block stops a
		// URL picked meanwhile from being dropped unlogged.
		synchronized (pickedUrls) {
			for (final String picked : pickedUrls) b.append(time).append('\t').append(picked).append("\r\n");
			pickedUrls.clear();
		}
		try {
			dir.mkdirs();
			// The offline log is touched only when URLs were picked.
			if (b.length() > 0) append(offlineFile, b);
			b.setLength(0);
			b.append(time).append('\t').append(url);
			if (headers != null) {
				final String type = headers.getHeader("Content-Type");
				// A missing content type is written as an empty field, so status and type stay in
				// their columns.
				b.append('\t').append(headers.statusCode).append('\t').append(type == null ? "" : type);
			}
			append(file, b.append("\r\n"));
		} catch (final IOException ignore) {
		}
	}

	private static void append(final File file, final CharSequence lines) throws IOException {
		// The log is created on first write and appended to after that.
		Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
