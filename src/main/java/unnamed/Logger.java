package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The report of a task run, "time TAB url" a line as {@link HistoryReader} reads it, after its "name=value" settings
 * lines: {@code <dataDir>/report/<kind>/<date> <name>.txt}, failed URLs in the {@code fileNotFound/} folder beside it
 * (both shown by the web interface at /<kind>/).
 */
public final class Logger {
	/** The config file of the run. */
	public File source;
	private final String kind, name;
	private final BrowserWindow browser;
	/**
	 * Taken once, so a run's report and its fileNotFound file share one name.
	 */
	private final String stamp = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
	/**
	 * Opened on their first line, so a run with no failures creates no fileNotFound file.
	 */
	private PrintWriter done, failed;

	public Logger(final String name, final String kind) {
		this(name, kind, null);
	}

	/** The browser window's view is refreshed when the run ends. */
	public Logger(final BrowserWindow browser, final String kind) {
		this(null, kind, browser);
	}

	private Logger(final String name, final String kind, final BrowserWindow browser) {
		this.name = name;
		this.kind = kind;
		this.browser = browser;
	}

	private PrintWriter open(final String folder) {
		// The name comes from name, then the config file's name, then kind, without its extension:
		// "job.cfg" gives "job". With dot > 0, ".cfg" stays whole.
		String n = name != null ? name : source == null ? kind : source.getName();
		final int dot = n.lastIndexOf('.');
		final File f = new File(Settings.current.dataDir, "report/" + kind + "/" + folder + stamp + " "
				+ (dot > 0 ? n.substring(0, dot) : n) + ".txt");
		f.getParentFile().mkdirs();
		try {
			return new PrintWriter(f, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// When the file cannot be opened, lines go to a null writer and the run goes on
			// without a report.
			return new PrintWriter(java.io.Writer.nullWriter());
		}
	}

	/** A settings line of the report. */
	public synchronized void set(final String name, final Object value) {
		(done == null ? done = open("") : done).println(name + '=' + value);
	}

	public synchronized void add(final String url) {
		(done == null ? done = open("") : done).println(Clock.now() + "\t" + url);
	}

	public synchronized void notFound(final String url) {
		(failed == null ? failed = open("fileNotFound/") : failed).println(Clock.now() + "\t" + url);
	}

	public synchronized void close() {
		if (done != null)
			done.close();
		if (failed != null)
			failed.close();
		// The view is refreshed even when nothing was written.
		if (browser != null)
			browser.refreshView();
	}
}
