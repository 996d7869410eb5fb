package unnamed;

import java.io.UnsupportedEncodingException;

/** The body of a response: its bytes and the charset named in its headers (null when none). */
public class ResponseBody {

	public byte[] data;
	public String charset;

	public ResponseBody(final byte[] data, final String charset) {
		this.data = data;
		this.charset = charset;
	}

	public boolean hasCharset() {
		return charset != null;
	}

	public boolean isUtf() {
		// Only this exact name counts, so "utf8" is not UTF-8 here.
		return "UTF-8".equalsIgnoreCase(charset);
	}

	/** True when no content came with the response. */
	public boolean isEmpty() {
		// A null array and a zero length both count as empty.
		return data == null || data.length == 0;
	}

	/** The body as text in its charset (ISO-8859-1 when it names none). */
	@Override
	public String toString() {
		// Null data gives "" rather than throwing.
		if (data == null) return "";
		try {
			// A header may name a charset Java does not support, so this falls back to ISO-8859-1.
			return new String(data, hasCharset() ? charset : "ISO-8859-1");
		} catch (final UnsupportedEncodingException e) {
			return new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}
}
