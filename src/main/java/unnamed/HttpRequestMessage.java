package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request: method (1 GET, 2 POST, 3 HEAD, 0 any other), URL, headers and body; read from a browser or sent upstream.
 */
public class HttpRequestMessage {

	/**
	 * The index is the method number. 0 has no name, so read() sets methodName itself.
	 */
	static final String[] METHODS = { null, "GET", "POST", "HEAD" };

	public int method;
	public String methodName;
	/** The URL. */
	public HttpRequest request;
	public final List<String[]> headers = new ArrayList<>();
	public byte[] body;

	public HttpRequestMessage(final int method, final HttpRequest url) {
		this.method = method;
		methodName = METHODS[method];
		request = url;
	}

	/** Reads a request line and its headers; null at the end of the stream. */
	static HttpRequestMessage read(final InputStream in, final String defaultHost) throws IOException {
		String line;
		// Blank lines before the request line are skipped.
		while ((line = ResponseHeaders.readLine(in)) != null && line.isEmpty()) { }
		if (line == null) return null;
		final String[] parts = line.split(" ");
		if (parts.length < 2) throw new IOException(line);
		final List<String[]> headers = new ArrayList<>();
		ResponseHeaders.readHeaders(in, headers);
		String target = parts[1];
		if (target.startsWith("/")) {
			String host = null;
			// With several Host headers, the last one wins.
			for (final String[] h : headers) if ("Host".equalsIgnoreCase(h[0])) host = h[1];
			target = "http://" + (host == null ? defaultHost : host) + target;
		} else if ("CONNECT".equals(parts[0])) target = "https://" + target + "/";
		int m = METHODS.length;
		// Stops at 0 when no name matches, so any other method is 0.
		while (--m > 0 && !METHODS[m].equals(parts[0])) { }
		final HttpRequestMessage r = new HttpRequestMessage(m, new HttpRequest(target));
		r.methodName = parts[0];
		r.headers.addAll(headers);
		final String length = r.getHeader("Content-Length");
		if (length != null) {
			// A body is read only when Content-Length is given. A non-numeric length throws.
			r.body = in.readNBytes(Integer.parseInt(length.trim()));
			// ISO-8859-1 maps each byte to one char, so the body text keeps every byte.
			if (m == 2) r.request.details = new String(r.body, "ISO-8859-1");
		}
		return r;
	}

	public final String getHeader(final String name) {
		for (final String[] h : headers) if (h[0].equalsIgnoreCase(name)) return h[1];
		return null;
	}

	/** True when the header's value contains the given value, ignoring case. */
	public final boolean headerContains(final String name, final String value) {
		final String v = getHeader(name);
		return v != null && v.toLowerCase().contains(value.toLowerCase());
	}

	public final void removeHeader(final String name) {
		headers.removeIf(h -> h[0].equalsIgnoreCase(name));
	}

	/**
	 * Every header of that name is replaced by one header at the end of the list.
	 */
	public final void setHeader(final String name, final Object value) {
		removeHeader(name);
		headers.add(new String[] { name, String.valueOf(value) });
	}

	public final void setConnection(final String value) {
		setHeader("Connection", value);
	}

	public final void setBody(final byte[] data, final boolean withLength) {
		body = data;
		if (withLength) setHeader("Content-Length", data.length);
	}

	/** The request line (absolute URL for a proxy, else the path) and headers, as sent. */
	public final byte[] toBytes(final boolean viaProxy) {
		final StringBuilder b = new StringBuilder(500).append(methodName).append(' ');
		if (viaProxy) request.appendUrl(b);
		else b.append(request.target());
		b.append(" HTTP/1.1\r\n");
		for (final String[] h : headers) b.append(h[0]).append(": ").append(h[1]).append("\r\n");
		// Characters outside ISO-8859-1 are written as '?'.
		return b.append("\r\n").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** The request as HTML text, one line per header. */
	public final void appendContent(final StringBuilder out) {
		// Only & and < are escaped.
		out.append(methodName).append(' ').append(request.url.replace("&", "&amp;").replace("<", "&lt;"));
		for (final String[] h : headers) out.append("<br />").append(h[0]).append(": ").append(h[1].replace("&", "&amp;").replace("<", "&lt;"));
	}
}
