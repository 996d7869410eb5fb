package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import de.mm3.ProxyOfflineBrowser;

/**
 * Test helper: the program started once in this JVM (each test class runs in a JVM of its own),
 * with a new work folder and a free port, and plain HTTP requests to it.
 */
final class Running {

	static Path work;
	static int port;

	/** A response: status, the headers that the tests read, the body as text. */
	static final class Response {
		int status;
		String location, contentType, body;
	}

	/**
	 * Once per JVM: later calls return at once, whatever their arguments, so extra ones count only
	 * from the first caller.
	 */
	static synchronized void start(final String... extraArgs) throws Exception {
		if (work != null) return;
		work = Files.createTempDirectory("mm3-work");
		// A free port: bound to 0, then closed for the program to take.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String[] args = new String[4 + extraArgs.length];
		args[0] = "-workdir"; args[1] = work.toString(); args[2] = "-proxyPort"; args[3] = Integer.toString(port);
		// Extra arguments follow the defaults; ProxyCacheTest passes its own -workdir and finds
		// its files there.
		System.arraycopy(extraArgs, 0, args, 4, extraArgs.length);
		new ProxyOfflineBrowser(args);
		// Waits until the Swing work the start queued so far has run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** GET of a path on the program's own address, redirects not followed. */
	static Response get(final String path) throws IOException {
		return request(new URL("http://127.0.0.1:" + port + path), Proxy.NO_PROXY);
	}

	/** GET of any URL through the program as the HTTP proxy. */
	static Response viaProxy(final String url) throws IOException {
		return request(new URL(url), new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
	}

	/** A GET with the given header names and values, redirects not followed. */
	static Response request(final URL url, final Proxy proxy, final String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
		for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
		// Not followed, so tests see the 3xx status and its Location.
		c.setInstanceFollowRedirects(false);
		// A program that hangs fails the test instead of blocking it.
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		Response r = new Response();
		r.status = c.getResponseCode();
		r.location = c.getHeaderField("Location");
		r.contentType = c.getContentType();
		// From 400 up getInputStream throws; the body is in the error stream, which can be null.
		InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream();
		r.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		c.disconnect();
		return r;
	}

	private Running() { }
}
