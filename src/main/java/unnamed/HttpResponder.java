package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;

/**
 * Sends an HTTP request to its server, directly or through an upstream proxy, and reads the response.
 */
public class HttpResponder {

	public ResponseHeaders response;
	private final ClientHandler client;
	private Socket socket;
	private InputStream in;
	private boolean head, chunked;
	/** Answers from the cached copy of the client's request instead. */
	private final boolean offline;

	public HttpResponder() {
		this(null, false);
	}

	/** A responder that sends the client's request. */
	HttpResponder(final ClientHandler client) {
		this(client, false);
	}

	HttpResponder(final ClientHandler client, final boolean offline) {
		this.client = client;
		this.offline = offline;
	}

	/** The upstream proxy for a URL in a surf set: its PAC script's answer, else its primary proxy. */
	static ProxyEndpoint route(final ProxySettings settings, final HttpRequest url) {
		final ProxyScript script = settings == null ? null : settings.useScript ? settings.loadProxyScript() : null;
		// With a usable script, its answer is used as it is. Without settings, the connection is
		// direct.
		return script != null ? script.resolve(url) : settings == null ? null : settings.primaryEndpoint;
	}

	/** Sends the request and reads the status and headers into {@link #response}. */
	public ResponseHeaders send(final ProxyEndpoint proxy, final HttpRequestMessage request, final ConnectionContext context)
			throws IOException, UpdateException {
		// Each send uses a new connection. The previous socket is closed first.
		close();
		final HttpRequest url = request.request;
		socket = new Socket();
		// 20 s to connect, then 60 s for each read.
		socket.connect(proxy != null ? new InetSocketAddress(proxy.host, proxy.port) : new InetSocketAddress(url.host, url.port), 20000);
		socket.setSoTimeout(60000);
		// Credentials are sent only through a proxy whose settings have a user. A missing password
		// is sent as empty.
		if (proxy != null && context instanceof ProxySettings && ((ProxySettings) context).authUser != null) {
			final ProxySettings s = (ProxySettings) context;
			request.setHeader("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(s.authUser + ':' + (s.authPassword == null ? "" : s.authPassword)).getBytes("ISO-8859-1")));
		}
		// An existing Host header is kept. Only 443 for https, and 80 otherwise, count as the
		// default port here.
		if (request.getHeader("Host") == null) request.setHeader("Host", url.port == (url.kind == 3 ? 443 : 80) ? url.host : url.host + ':' + url.port);
		final OutputStream out = socket.getOutputStream();
		// A proxy gets the absolute URL in the request line. A server gets the path and query.
		out.write(request.toBytes(proxy != null));
		if (request.body != null) out.write(request.body);
		out.flush();
		in = new java.io.BufferedInputStream(socket.getInputStream());
		// Interim 100 responses are skipped until the final status arrives.
		do response = ResponseHeaders.read(in); while (response.statusCode == 100);
		head = request.method == 3;
		final String te = response.getHeader("Transfer-Encoding");
		chunked = te != null && te.toLowerCase().contains("chunked");
		return response;
	}

	public ResponseHeaders fetch(final ProxyEndpoint proxy, final HttpRequestMessage request, final ConnectionContext context)
			throws IOException, UpdateException {
		return send(proxy, request, context);
	}

	/** Sends the client's request upstream (uncompressed), gives its headers to the client and returns the body. */
	public ResponseBody fetch() throws IOException, UpdateException {
		if (offline) {
			// Answers from the cached copy without any network request.
			client.session.prepare();
			client.pages.store(client.session.cacheFile, "close");
			client.pages.load();
			client.response = client.pages.headers;
			return client.pages.read();
		}
		// Without Accept-Encoding, the server sends the body uncompressed.
		client.requestBuilder.removeHeader("Accept-Encoding");
		client.response = send(route(client.roots, client.requestBuilder.request), client.requestBuilder, client.roots);
		return body();
	}

	/** As {@link #fetch()}; the dial-up connection is the one the system has open. */
	public ResponseBody fetchWith(final int dialUpId) throws IOException, UpdateException {
		return fetch();
	}

	/** The rest of the body, read whole. */
	public ResponseBody body() throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		writeTo(b);
		return new ResponseBody(b.toByteArray(), response.charset());
	}

	/** Copies the body, unchunked, to the stream. */
	public void writeTo(final OutputStream out) throws IOException {
		final int status = response.statusCode;
		// HEAD, 204, 304 and 1xx responses carry no body.
		if (head || status == 204 || status == 304 || status < 200) return;
		if (chunked) {
			// The size is hex before any ';', so "1a;x" gives 26. The line read after each chunk
			// ends it, and size 0 ends the body.
			for (int n; (n = Integer.parseInt(ResponseHeaders.readLine(in).split(";")[0].trim(), 16)) > 0; ResponseHeaders.readLine(in))
				copy(out, n);
			// Trailer headers are read and discarded, so the stream ends after the message.
			ResponseHeaders.readHeaders(in, new java.util.ArrayList<>());
		} else copy(out, response.contentLength());
		out.flush();
	}

	/** Copies n bytes, or all up to the end when n is negative. */
	private void copy(final OutputStream out, long n) throws IOException {
		final byte[] buffer = new byte[16384];
		// Each read is capped at the buffer size or the bytes still due. The end of the stream
		// also stops the copy.
		for (int r; n != 0 && (r = in.read(buffer, 0, n < 0 || n > buffer.length ? buffer.length : (int) n)) > 0; n -= r)
			out.write(buffer, 0, r);
	}

	public void close() {
		try {
			if (socket != null) socket.close();
		} catch (final IOException ignore) {
		}
		socket = null;
	}
}
