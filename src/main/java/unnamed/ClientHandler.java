package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One browser connection: reads a request and answers it with the program's own pages, the cache overview,
 * the vendor-site pages, or the origin server's response.
 */
public class ClientHandler implements Runnable {

	static volatile long requestCount, cacheHits;

	private final Socket socket;
	private final InputStream in;
	public final OutputStream outputStream;
	/**
	 * prefs and settings are the same object.
	 */
	public final Settings settings = Settings.current, prefs = settings;
	public final GuiHolder gui = GuiHolder.current;
	/** The request as the browser sent it, and the copy that goes upstream. */
	public HttpRequestMessage browserRequest, requestBuilder;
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
		// A read blocks at most 60 s. After that a SocketTimeoutException ends the request.
		socket.setSoTimeout(60000);
		in = new BufferedInputStream(socket.getInputStream());
		outputStream = new BufferedOutputStream(socket.getOutputStream());
	}

	@Override
	public void run() {
		try (Socket s = socket) {
			try {
				if ((browserRequest = HttpRequestMessage.read(in, settings.getHost())) != null) {
					requestCount++;
					handle();
					outputStream.flush();
				}
			} catch (final Exception e) {
				// Answers 502 only while no response is set. Once one is set, an error just closes
				// the socket. The body is the exception's toString.
				if (response == null) sendResponse(502, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain", "UTF-8");
			}
		} catch (final IOException ignore) {
		}
	}

	private void handle() throws IOException, UpdateException {
		request = browserRequest.request;
		// A separate upstream copy, so the header changes made in proxy() leave browserRequest as
		// received. The body is shared, not copied.
		requestBuilder = new HttpRequestMessage(browserRequest.method, new HttpRequest(request.url));
		requestBuilder.methodName = browserRequest.methodName;
		requestBuilder.headers.addAll(browserRequest.headers);
		requestBuilder.body = browserRequest.body;
		// The global online flag follows the active set's usePrimary on every request.
		settings.online = (roots = settings.proxySettings).usePrimary;
		session = new ArchiveReader(request, roots.directories, roots.filters, roots.rules, 0, roots.advancedRuleGroups);
		final String host = request.host;
		// Checked in this order: skipped lookups, the program's own domain, the directory-page
		// host name, then the vendor sites. Everything else, and any vendor request that
		// WebAssistantHandler2 declines, is proxied.
		if (session.isSkipped())
			new WebAssistantHandler(this).handleRequest(false);
		else if (host.equals(settings.domain)) {
			final MutableQueryParams p = params();
			final DirectoryPage page = new DirectoryPage(this);
			// "d" is the short form of "domain". When neither is given, the value is null.
			sendText(page.renderPage(query(p), p.get("domain", p.get("d", null)), page.listAllDirs()));
		} else if (settings.host.equals(request.getFileName())) {
			final StringBuilder dir = new StringBuilder(100);
			request.appendPath(dir);
			final MutableQueryParams p = params();
			sendText(new DirectoryPage(this).renderDirectoryPage(query(p), dir.toString(), p));
		} else if (!isVendorSite(host) || !new WebAssistantHandler2(this).handleRequest(request)) proxy();
	}

	/** The vendor's site, and the hosts the program's own pages load their styles and images from. */
	private boolean isVendorSite(final String host) {
		final String site = settings.getWebsite();
		return host.equals("vendor.example") || host.equals("static.example") || site != null && (host.equals(site) || host.endsWith('.' + site.substring(site.indexOf('.') + 1)));
	}

	private MutableQueryParams params() {
		final MutableQueryParams p = new MutableQueryParams(8);
		// Parameters come only from request.getBody(). When it is null, there are none.
		if (request.getBody() != null) p.parse(request.getBody());
		return p;
	}

	/** The search text of the cache pages, decoded: the q parameter, or a bare "?x" as the letter links send it. */
	private String query(final Preferences p) {
		final String q = request.getQuery();
		// "?b" gives "b". "?q=b" gives the q value. "?a=1" with no q gives "".
		return q == null ? null : StringCodec.decodeValue(q.indexOf('=') < 0 ? q : p.get("q", ""));
	}

	/** Looks the request up in the cache; true when a cached copy is there. */
	protected boolean handleCache() throws IOException {
		session.prepare();
		return session.cached;
	}

	/**
	 * Offline (the set's usePrimary off) answers from the cache, else with the 404 page, or the secure page for HTTPS;
	 * online forwards to the origin server and stores a GET's response (200 or a redirect) in the set's first cache
	 * folder. A URL that a filter rule of the set matches gets the filter page. Each is logged as the history flags say.
	 */
	private void proxy() throws IOException, UpdateException {
		final boolean cached = handleCache();
		// A response that is already set means the request has been answered, so nothing more is
		// sent.
		if (response != null) return;
		// Filter rules come before both the offline and the online paths, so a filtered URL gets
		// 403 even when it is cached.
		if (session.filterRule != null) {
			sendPage(403, HtmlWriter.getFilterPage(session, false));
			return;
		}
		if (!roots.usePrimary) {
			// form is true for method 2 and for any request with a query. It picks which history
			// flag applies below.
			final boolean form = browserRequest.method == 2 || request.getQuery() != null;
			if (session.isSecure()) sendPage(403, HtmlWriter.getSecurePage(session, roots.name));
			else if (cached) {
				cacheHits++;
				offlineResponder.fetch();
				writeHeaders();
				pages.copyTo(outputStream);
				if (browserRequest.method == 2 ? settings.historyOfflineFormPost : form ? settings.historyOfflineFormGet : settings.historyOffline)
					HistoryFiles.log(HistoryFiles.offlineFile, request.url, response);
			} else {
				sendPage(404, HtmlWriter.get404Page(browserRequest.methodName, session, false, true));
				if (settings.historyFileNotFound) HistoryFiles.log(HistoryFiles.fileNotFoundFile, request.url, null);
			}
			return;
		}
		// Reached only online. Offline CONNECT requests were answered above.
		if ("CONNECT".equals(browserRequest.methodName)) {
			sendResponse(501, new byte[0], "text/plain", null);
			return;
		}
		requestBuilder.removeHeader("Proxy-Connection");
		// Dropped so that the browser's accepted encodings are not sent upstream.
		requestBuilder.removeHeader("Accept-Encoding");
		requestBuilder.setConnection("close");
		response = responder.send(HttpResponder.route(roots, request), requestBuilder, roots);
		// When Transfer-Encoding is present, both length headers go, and with Connection: close
		// the browser reads the body to the end of the stream.
		if (response.getHeader("Transfer-Encoding") != null) {
			response.removeHeader("Transfer-Encoding");
			response.removeHeader("Content-Length");
		}
		response.setConnection("close");
		final int status = response.statusCode;
		// Stores only when flagL is set, the method is 1, there is a cache folder and the session
		// is valid, and the status is 200 or a 3xx other than 304. So 301 is stored and 304 is
		// not.
		final File file = roots.flagL && browserRequest.method == 1 && session.cacheDirs.length > 0 && session.isValid()
				&& (status == 200 || status / 100 == 3 && status != 304) ? session.getOutputFile() : null, part;
		OutputStream out = outputStream;
		if (file != null) {
			response.setHeader("Content-Location", request.url);
			file.getParentFile().mkdirs();
			// Written to a ".part" file that replaces the real name only after the whole body has
			// gone through.
			final OutputStream copy = Files.newOutputStream((part = new File(file.getPath() + ".part")).toPath());
			// The cache copy starts with the same header bytes that go to the browser.
			copy.write(response.toBytes());
			out = new FilterOutputStream(outputStream) {
				@Override
				public void write(final byte[] b, final int off, final int len) throws IOException {
					// Each block goes to the cache file first, then to the browser.
					copy.write(b, off, len);
					out.write(b, off, len);
				}

				/** The browser's stream is flushed by run(), after the cache entry is in place. */
				@Override
				public void flush() throws IOException {
					copy.flush();
				}

				@Override
				public void close() throws IOException {
					// Closes only the cache copy. The browser's stream stays open for run().
					copy.close();
				}
			};
		} else part = null;
		writeHeaders();
		try {
			responder.writeTo(out);
		} finally {
			responder.close();
			// out is the tee only when file is set, and closing it closes the cache file, not the
			// socket stream.
			if (file != null) out.close();
		}
		if (file != null) {
			// Not reached when writeTo throws. REPLACE_EXISTING overwrites an older cached copy.
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Logged whether or not the response was stored.
		if (settings.historyOnline) HistoryFiles.log(HistoryFiles.onlineFile, request.url, response);
	}

	private void sendPage(final int status, final String html) {
		sendResponse(status, html.getBytes(StandardCharsets.UTF_8), "text/html", "UTF-8");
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
		// Write errors are ignored. response stays set even if nothing reached the browser, so
		// run() sends no 502 afterwards.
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
		sendPage(200, html);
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
