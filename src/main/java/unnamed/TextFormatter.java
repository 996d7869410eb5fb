package unnamed;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Writes a request's query and details as HTML for the error pages, the query marked in the surf set's span style. */
final class TextFormatter {

	private final String span;
	private final TextCodec codec = new Utf8TextCodec();

	/** @param style an opening span tag (ProxySettings.spanStyle), or null */
	TextFormatter(final Object style) {
		// Without a style, no span is opened, and so none is closed below.
		span = style == null ? "" : style.toString();
	}

	void appendQuery(final HttpRequest request, final StringBuilder out) {
		// Decoded before escaping, so an encoded '<' in the query still shows as "&lt;".
		escape(out.append(span), decode(request.getQuery()));
		if (!span.isEmpty()) out.append("</span>");
	}

	void appendDetails(final HttpRequest request, final StringBuilder out) {
		escape(out, String.valueOf(request.getDetails()));
	}

	/** The query's parameters decoded, one "name = value" a line; null when it has none. */
	String describe(final HttpRequest request) {
		final String query = request.getQuery();
		// A query with no '=' at all counts as having no parameters.
		if (query == null || query.indexOf('=') == -1) return null;
		final StringBuilder out = new StringBuilder(query.length() * 2);
		for (String pair : query.split("&")) {
			final int eq = pair.indexOf('=');
			// A pair without '=' shows with an empty value: "a=1&b" gives "a = 1<br />b = <br />".
			escape(out, decode(eq < 0 ? pair : pair.substring(0, eq))).append(" = ");
			escape(out, eq < 0 ? "" : decode(pair.substring(eq + 1))).append("<br />");
		}
		return out.toString();
	}

	private String decode(final String text) {
		try {
			// Each %-escape becomes one 8-bit char, and the codec then reads those chars as UTF-8:
			// "%C3%A4" gives "ä". A malformed escape throws, and the raw text is shown instead.
			return codec.decode(URLDecoder.decode(text, StandardCharsets.ISO_8859_1));
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private static StringBuilder escape(final StringBuilder out, final String text) {
		// These five characters are escaped, so the text fits both element content and quoted
		// attributes.
		for (char c : text.toCharArray())
			out.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '\'' ? "&#39;" : c == '"' ? "&quot;" : String.valueOf(c));
		return out;
	}
}
