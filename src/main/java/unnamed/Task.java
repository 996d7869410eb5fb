package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** A background job of a task window (mirror, update): runs with its settings and reports the URLs it handled. */
public abstract class Task implements Runnable {
	/** The job's settings; read from the config file (source) when not given. */
	protected SettingsBase config;
	protected Logger log;
	/** Existing target files may be replaced. */
	protected boolean overwrite;
	/** The response headers of the last fetched URL, as the proxy stores them before the body. */
	protected ResponseHeaders headers;

	@Override
	public final void run() {
		// Any exception is logged instead of thrown, and the log is always closed. log must be set
		// before run.
		try {
			execute();
		} catch (Exception e) {
			log.notFound(String.valueOf(e));
		} finally {
			log.close();
		}
	}

	protected abstract void execute() throws IOException;

	/** Loads the settings from the config file when none were given. */
	protected final SettingsBase settings(final SettingsBase empty, final File file) throws IOException {
		// Given settings take precedence; the file is read only when none were set.
		if (config == null) {
			empty.load(file);
			config = empty;
		}
		return config;
	}

	/** Fetches a URL through the program's own proxy (which caches it); null when it fails. */
	protected final byte[] fetch(final String url) {
		try {
			final Settings s = Settings.current;
			// Going through the program's own proxy puts the fetched page in its cache.
			final HttpURLConnection c = (HttpURLConnection) new URL(url)
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(s.proxyHost, s.proxyPort)));
			c.setConnectTimeout(20000);
			c.setReadTimeout(60000);
			// Any status of 400 or more counts as not found.
			if (c.getResponseCode() >= 400) {
				log.notFound(url);
				return null;
			}
			try (InputStream in = c.getInputStream()) {
				final ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				log.add(url);
				headers = new ResponseHeaders(c.getResponseCode());
				// Header index 0 is the status line, which has no key. The loop stops at the first
				// missing key.
				for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
					if (!"Transfer-Encoding".equalsIgnoreCase(c.getHeaderFieldKey(i)))
						headers.headers.add(new String[] { c.getHeaderFieldKey(i), c.getHeaderField(i) });
				headers.setContentLength(b.size());
				headers.setConnection("close");
				headers.setHeader("Content-Location", url);
				return b.toByteArray();
			}
		} catch (IOException e) {
			log.notFound(url);
			return null;
		}
	}
}
