/*
 * Holds an HTTP response's status code, reason phrase and ordered header list, either parsed from
 * a stream or built in code and sent with toBytes. read takes the status line, then readHeaders
 * fills the list through readLine until a blank line. Header names match ignoring case, and every
 * typed setter goes through setHeader.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The status line and headers of an HTTP response.
 */
public class ResponseHeaders {

	public int statusCode;
	String reason;
	/**
	 * Name/value pairs in order of arrival or setting; a name read from a stream may repeat.
	 */
	public final List<String[]> headers = new ArrayList<>();

	public ResponseHeaders(final int status) {
		statusCode = status;
		// Codes not named here get an empty phrase, which toBytes still writes after a space.
		reason = status == 200 ? "OK" : status == 302 ? "Found" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : status == 502 ? "Bad Gateway" : "";
	}

	/** Reads a status line and headers. */
	static ResponseHeaders read(final InputStream in) throws IOException, UpdateException {
		final String line = readLine(in);
		if (line == null || !line.startsWith("HTTP/")) throw new UpdateException(line);
		// A limit of 3 keeps a reason with spaces whole: "HTTP/1.1 404 Not Found" gives
		// "HTTP/1.1", "404", "Not Found".
		final String[] parts = line.split(" ", 3);
		final ResponseHeaders r = new ResponseHeaders(Integer.parseInt(parts[1]));
		r.reason = parts.length > 2 ? parts[2] : "";
		readHeaders(in, r.headers);
		return r;
	}

	/** One line without its CR LF; null at the end of the stream. */
	static String readLine(final InputStream in) throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream(100);
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		// Null only when the stream ends before any byte; a last line without LF is still
		// returned.
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	static void readHeaders(final InputStream in, final List<String[]> headers) throws IOException {
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			final int i = line.indexOf(':');
			// A line with no colon, or with one at its start, is skipped; name and value are
			// trimmed.
			if (i > 0) headers.add(new String[] { line.substring(0, i).trim(), line.substring(i + 1).trim() });
		}
	}

	public final String getHeader(final String name) {
		for (final String[] h : headers) if (h[0].equalsIgnoreCase(name)) return h[1];
		return null;
	}

	public final void removeHeader(final String name) {
		headers.removeIf(h -> h[0].equalsIgnoreCase(name));
	}

	public final void setHeader(final String name, final Object value) {
		// Removing first leaves one entry per name, moved to the end of the list.
		removeHeader(name);
		headers.add(new String[] { name, String.valueOf(value) });
	}

	public final void setConnection(final String value) {
		setHeader("Connection", value);
	}

	public final void setContentLength(final int length) {
		setHeader("Content-Length", length);
	}

	public final void setBodyLength(final int length) {
		setContentLength(length);
	}

	public final void setContentType(final String mime, final String charset) {
		setHeader("Content-Type", charset == null ? mime : mime + "; charset=" + charset);
	}

	/** The charset named in Content-Type, or null. */
	public final String charset() {
		final String type = getHeader("Content-Type");
		final int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		// Adding 8 skips "charset=": 'text/html; Charset="utf-8"; x' is found in lower case,
		// quotes go and the text before the next ';' gives utf-8.
		return i < 0 ? null : type.substring(i + 8).replace("\"", "").split(";")[0].trim();
	}

	/** Content-Length, -1 when absent. */
	public final int contentLength() {
		final String v = getHeader("Content-Length");
		return v == null ? -1 : Integer.parseInt(v.trim());
	}

	public final boolean isStatus(final int status) {
		return statusCode == status;
	}

	public final String reasonPhrase() {
		return reason;
	}

	public final byte[] toBytes() {
		final StringBuilder b = new StringBuilder(300).append("HTTP/1.1 ").append(statusCode).append(' ').append(reason).append("\r\n");
		for (final String[] h : headers) b.append(h[0]).append(": ").append(h[1]).append("\r\n");
		// A blank line ends the headers; ISO-8859-1 turns each char below 256 into one byte.
		return b.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
