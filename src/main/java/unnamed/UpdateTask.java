package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The update job: re-loads the surf set's cached files that are older than their interval (pages: the daily
 * one, other files: the weekly one) through the program's proxy. With a target folder the new copies are also
 * written there, in the cache's layout and as the proxy stores them (headers, then the body). The report starts with
 * the surf set, its cache folder and the target folder.
 */
public final class UpdateTask extends Task {
	/** The config file (read when the job has no settings). */
	private final Object source;
	private long pageAge, fileAge;
	private UpdateConfig c;

	public UpdateTask(final Object source) {
		this.source = source;
	}

	@Override
	protected void execute() throws IOException {
		c = (UpdateConfig) settings(new UpdateConfig(), (File) source);
		// -1 means files of that kind are never re-loaded (see walk).
		pageAge = c.dailyEnabled ? Interval.parse(c.dailyInterval) : -1;
		fileAge = c.weeklyEnabled ? Interval.parse(c.weeklyInterval) : -1;
		log.set("surfSet", c.displayName);
		if (c.dir != null)
			log.set("cacheArchiv", c.dir.getAbsolutePath());
		if (c.resolvedDir != null)
			log.set("updateArchiv", c.resolvedDir.getAbsolutePath());
		final NameSplitter names = new NameSplitter();
		// The cache is laid out as dir/domain/host/path. Only host folders are walked, so files
		// lying directly in a domain folder are skipped.
		for (File domain : list(c.dir))
			for (File host : list(domain))
				if (host.isDirectory())
					walk(host, names.split(domain.getName(), host.getName()), domain.getName() + '/' + host.getName());
	}

	/**
	 * A null folder, or one that cannot be listed, gives an empty array and never null.
	 */
	static File[] list(final File dir) {
		final File[] files = dir == null ? null : dir.listFiles();
		return files == null ? new File[0] : files;
	}

	private void walk(final File file, String url, final String path) throws IOException {
		if (file.isDirectory()) {
			for (File f : list(file))
				walk(f, url + '/' + f.getName(), path + '/' + f.getName());
			return;
		}
		final String n = file.getName().toLowerCase();
		// A name ending in .html or .htm, or with no dot at all, is a page: "index" is a page,
		// "logo.png" is a file.
		final long age = n.endsWith(".html") || n.endsWith(".htm") || n.indexOf('.') < 0 ? pageAge : fileAge;
		// Skips files of a switched-off kind and files modified less than age milliseconds ago.
		if (age < 0 || System.currentTimeMillis() - file.lastModified() < age)
			return;
		final ConfigStore stored = new ConfigStore();
		try {
			stored.store(file, "close");
			stored.load();
			// A stored request's URL takes the place of the one built from the path.
			if (stored.getStoredRequest() != null)
				url = stored.getStoredRequest().request.url;
		} catch (UpdateException e) {
			// not a cache entry: its path names the URL
		}
		// A null body writes no copy.
		final byte[] body = fetch(url);
		final File copy = c.resolvedDir == null ? null : new File(c.resolvedDir, path);
		// An existing copy is kept unless overwrite is set.
		if (body != null && copy != null && (overwrite || !copy.exists())) {
			copy.getParentFile().mkdirs();
			try (OutputStream out = Files.newOutputStream(copy.toPath())) {
				// Headers first and then the body, the same layout the proxy stores.
				out.write(headers.toBytes());
				out.write(body);
			}
		}
	}
}
