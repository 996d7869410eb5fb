package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Reads a file to send: a plain file (page, image) or a stored HTTP response (a cache file, whose
 * Content-Location header names its URL).
 */
public class ConfigStore {

	private File file;
	private String connection;
	private byte[] data;
	private int offset;
	ResponseHeaders headers;

	/** Opens a plain file; gives its headers. */
	public ResponseHeaders open(final File f, final String connection) {
		file = f;
		// A null data marks a plain file, so read and copyTo go to the file itself.
		data = null;
		headers = new ResponseHeaders(200);
		final String name = f.getName().toLowerCase();
		headers.setContentType(name.endsWith(".html") || name.endsWith(".htm") ? "text/html" : name.endsWith(".css") ? "text/css"
				: name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".js") ? "application/javascript" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream", null);
		headers.setContentLength((int) f.length());
		headers.setConnection(connection);
		return headers;
	}

	/** Names a stored response to {@link #load()}. */
	public void store(final File f, final String connection) {
		file = f;
		// Nothing is read until load(); the connection is kept for it.
		this.connection = connection;
	}

	public void load() throws IOException, UpdateException {
		put(Files.readAllBytes(file.toPath()), connection);
	}

	/** Takes a stored response: its headers and body. */
	public void put(final byte[] stored, final String connection) throws IOException, UpdateException {
		// The stream's unread rest is the body. For example, 200 bytes stored with 150 left after
		// the headers gives offset 50.
		final ByteArrayInputStream in = new ByteArrayInputStream(data = stored);
		headers = ResponseHeaders.read(in);
		offset = stored.length - in.available();
		// The connection given here is set over the stored one.
		headers.setConnection(connection);
	}

	/** The body of the stored response or of the plain file. */
	public ResponseBody read() throws IOException {
		// The copy starts at offset so the headers stay out of the body. A plain file is read anew
		// on each call.
		return new ResponseBody(data == null ? Files.readAllBytes(file.toPath()) : Arrays.copyOfRange(data, offset, data.length), headers.charset());
	}

	public ResponseBody build() throws IOException {
		return read();
	}

	public void copyTo(final OutputStream out) throws IOException {
		// A plain file is streamed from disk; a stored response skips its header bytes.
		if (data == null) Files.copy(file.toPath(), out);
		else out.write(data, offset, data.length - offset);
		out.flush();
	}

	/** The request the stored response answered, null when it does not name it. */
	public HttpRequestMessage getStoredRequest() {
		// Only Content-Location names the URL, and open() never sets it, so a plain file gives
		// null.
		final String url = headers.getHeader("Content-Location");
		return url == null ? null : new HttpRequestMessage(1, new HttpRequest(url));
	}
}
