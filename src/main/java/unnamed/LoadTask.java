package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads again the URLs listed in a report, through the program's proxy so they go into the cache, and shows each one's status as a page. */
public class LoadTask {

	/**
	 * A URL ends at whitespace, a quote or an angle bracket, so URLs inside HTML attributes or
	 * plain lines are found.
	 */
	private static final Pattern URL = Pattern.compile("https?://[^\\s'\"<>]+");
	private final ClientHandler client;
	private final int titleId;

	/** The request's cache lookup is not needed: each URL goes through the proxy as a request of its own. */
	public LoadTask(final Object session, final ClientHandler client, final int titleId) {
		this.client = client;
		this.titleId = titleId;
	}

	/** Loads the URLs of the list file; the page links back to backPath (plus page, when set). */
	public void start(final File list, final String backPath, final String page) throws IOException {
		final Settings s = Settings.current;
		client.response = new ResponseHeaders(200);
		client.response.setContentType("text/html", "UTF-8");
		client.response.setConnection("close");
		// Headers go out before any load, so the status is 200 even when every load fails; each
		// line shows its own result.
		client.writeHeaders();
		final StringBuilder out = new StringBuilder(500).append("<html><head><title>").append(Messages.get(titleId))
				.append("</title></head><body><h1>").append(Messages.get(titleId)).append("</h1><ol>\n");
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(s.proxyHost, s.proxyPort));
		// ISO-8859-1 maps every byte to a character, so any report bytes decode.
		final Matcher m = URL.matcher(new String(Files.readAllBytes(list.toPath()), StandardCharsets.ISO_8859_1));
		while (m.find()) {
			// The lines so far are sent before the next load starts, so the page shows progress.
			write(out);
			out.append("<li>").append(m.group()).append(": ");
			try {
				final HttpURLConnection c = (HttpURLConnection) new URL(m.group()).openConnection(proxy);
				// The whole body is read so the full response passes through the proxy. A 4xx or
				// 5xx answer throws here, and the exception text shows instead of a code.
				c.getInputStream().readAllBytes();
				out.append(c.getResponseCode());
				c.disconnect();
			} catch (final IOException e) {
				out.append(e);
			}
			out.append("</li>\n");
		}
		// backPath gets a leading slash when it has none.
		write(out.append("</ol><a href='").append(backPath.startsWith("/") ? "" : "/").append(backPath)
				.append(page == null ? "" : page).append("'>").append(Messages.get(52)).append("</a></body></html>"));
	}

	private void write(final StringBuilder out) throws IOException {
		client.outputStream.write(out.toString().getBytes(StandardCharsets.UTF_8));
		client.outputStream.flush();
		// Emptied after each write so nothing is sent twice.
		out.setLength(0);
	}
}
