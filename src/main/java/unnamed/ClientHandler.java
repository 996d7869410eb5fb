package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One browser connection: reads a request and answers it with the program's own pages, the cache overview,
 * the vendor-site pages, or the origin server's response.
 */
public class ClientHandler implements Runnable {

	static volatile long requestCount, cacheHits;

	private final Socket socket;
	private final InputStream in;
	public final OutputStream outputStream;
	public final Settings settings = Settings.current, prefs = settings;
	public final GuiHolder gui = GuiHolder.current;
	/** The request as the browser sent it, and the copy that goes upstream. */
	public HttpRequest2 requestFlags, requestBuilder;
	public HttpRequest request;
	public ResponseHeaders response;
	/** The cache lookup of the request. */
	public ArchiveReader session;
	public ProxySettings roots;
	public final HttpResponder responder = new HttpResponder(this), offlineResponder = new HttpResponder(this, true);
	public final ConfigStore pages = new ConfigStore();
	public PageParser pageParser;

	ClientHandler(final Socket socket) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(60000);
		in = new BufferedInputStream(socket.getInputStream());
		outputStream = new BufferedOutputStream(socket.getOutputStream());
	}

	@Override
	public void run() {
		try (Socket s = socket) {
			if ((requestFlags = HttpRequest2.read(in, settings.address + ':' + settings.httpPort)) != null) {
				requestCount++;
				handle();
				outputStream.flush();
			}
		} catch (final Exception e) {
			if (response == null) sendResponse(502, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain", "UTF-8");
		}
	}

	private void handle() throws IOException, UpdateException {
		request = requestFlags.request;
		requestBuilder = new HttpRequest2(requestFlags.method, new HttpRequest(request.url));
		requestBuilder.methodName = requestFlags.methodName;
		requestBuilder.headers.addAll(requestFlags.headers);
		requestBuilder.body = requestFlags.body;
		roots = settings.proxySettings;
		session = new ArchiveReader(request, roots.directories, roots.filters, roots.rules, 0, roots.advancedRuleGroups);
		final String host = request.host;
		if (request.port == settings.httpPort && (settings.address.equals(host) || "localhost".equals(host) || "127.0.0.1".equals(host)))
			new WebAssistantHandler(this).handleRequest(false);
		else if (host.equals(settings.domain)) {
			final MutableQueryParams p = params();
			final DirectoryPage page = new DirectoryPage(this);
			sendText(page.renderPage(p.get("q", null), p.get("domain", p.get("d", null)), page.listAllDirs()));
		} else if (settings.host.equals(request.getFileName())) {
			final StringBuilder dir = new StringBuilder(100);
			request.appendPath(dir);
			sendText(new DirectoryPage(this).renderDirectoryPage(params().get("q", null), dir.toString(), params()));
		} else if (!isVendorSite(host) || !new WebAssistantHandler2(this).handleRequest(request)) proxy();
	}

	private boolean isVendorSite(final String host) {
		final String site = settings.getWebsite();
		return site != null && (host.equals(site) || host.endsWith('.' + site.substring(site.indexOf('.') + 1)));
	}

	private MutableQueryParams params() {
		final MutableQueryParams p = new MutableQueryParams(8);
		if (request.getBody() != null) p.parse(request.getBody());
		return p;
	}

	/** Looks the request up in the cache; true when a cached copy is there. */
	protected boolean handleCache() throws IOException {
		session.prepare();
		return session.cached;
	}

	/** Answers from the cache when offline and a copy is there, else from the origin server. */
	private void proxy() throws IOException, UpdateException {
		final boolean cached = handleCache();
		if (response != null) return;
		if (!settings.online && cached) {
			cacheHits++;
			offlineResponder.fetch();
			writeHeaders();
			pages.copyTo(outputStream);
			return;
		}
		if ("CONNECT".equals(requestFlags.methodName)) {
			sendResponse(501, new byte[0], "text/plain", null);
			return;
		}
		requestBuilder.removeHeader("Proxy-Connection");
		requestBuilder.setConnection("close");
		response = responder.send(HttpResponder.route(roots, request), requestBuilder, roots);
		if (response.getHeader("Transfer-Encoding") != null) {
			response.removeHeader("Transfer-Encoding");
			response.removeHeader("Content-Length");
		}
		response.setConnection("close");
		writeHeaders();
		responder.writeTo(outputStream);
		responder.close();
	}

	/** Makes the request builder ready to go upstream through {@link HttpResponder#fetch()}. */
	void flushRequest() {
		requestBuilder.removeHeader("Proxy-Connection");
		requestBuilder.setConnection("close");
		requestBuilder.request.commit();
	}

	public void writeHeaders() throws IOException {
		outputStream.write(response.toBytes());
	}

	public void sendResponse(final int status, final byte[] data, final String type, final String charset) {
		response = new ResponseHeaders(status);
		response.setContentType(type, charset);
		response.setContentLength(data.length);
		response.setConnection("close");
		response.setHeader("Cache-Control", "no-cache");
		try {
			writeHeaders();
			outputStream.write(data);
			outputStream.flush();
		} catch (final IOException ignore) {
		}
	}

	public void sendBytes(final byte[] data, final String type) {
		sendResponse(200, data, type, null);
	}

	/** Sends an HTML page, UTF-8. */
	public void sendText(final String html) {
		sendResponse(200, html.getBytes(StandardCharsets.UTF_8), "text/html", "UTF-8");
	}

	public void sendRedirect(final Object url) {
		response = new ResponseHeaders(302);
		response.setHeader("Location", url);
		response.setContentLength(0);
		response.setConnection("close");
		try {
			writeHeaders();
			outputStream.flush();
		} catch (final IOException ignore) {
		}
	}

	/** Writes a line to the request log (standard output). */
	public void log(final Object line) {
		System.out.println(line);
	}
}
