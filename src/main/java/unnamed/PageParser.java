/*
 * Splits the text of a response body into an ordered, flat list of nodes and can write that list
 * back into the body. parse walks the text from left to right and produces comment and text nodes,
 * Element nodes with their attributes, and end tags. Together the nodes cover every character of
 * the text in order, so render rebuilds the same text unless a node is changed. render uses the
 * body and text kept by parse, so parse must run first.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Splits an HTML body into nodes (elements, end tags, other text) and writes them back into the body. */
public class PageParser {

	public PageNode[] nodes = new PageNode[0];
	ResponseBody body;
	String text;
	/** Problems met while parsing are written here when it is set. */
	final StringBuilder log;

	public PageParser(final StringBuilder log) {
		this.log = log;
	}

	/** Parses the body; the request and settings it was fetched with are not needed to split it. */
	public void parse(final ResponseBody body, final HttpRequest request, final Object settings) {
		this.body = body;
		final String s = text = body.toString();
		final List<PageNode> list = new ArrayList<>();
		final int n = s.length();
		int i = 0;
		while (i < n) {
			int lt = s.indexOf('<', i);
			// When there is no further '<', everything that remains is one text node.
			if (lt < 0) lt = n;
			if (lt > i) list.add(new PageNode(0, s.substring(i, lt), i));
			if (lt >= n) break;
			int end;
			// A comment runs to its "-->", or to the end of the text when it is not closed.
			if (s.startsWith("<!--", lt)) {
				end = s.indexOf("-->", lt + 4);
				end = end < 0 ? n : end + 3;
				list.add(new PageNode(0, s.substring(lt, end), lt));
			} else if (lt + 1 < n && Character.isLetter(s.charAt(lt + 1))) {
				end = parseElement(s, lt, list);
			} else {
				// End tags, declarations and a '<' without a letter after it run to the next '>'
				// or to the end. Only "</" gives kind 2; for example "</p>" is kind 2 and "< b" is
				// kind 0.
				end = s.indexOf('>', lt);
				end = end < 0 ? n : end + 1;
				final boolean close = lt + 1 < n && s.charAt(lt + 1) == '/';
				list.add(new PageNode(close ? 2 : 0, s.substring(lt, end), lt));
			}
			// In every branch end lies beyond lt, so the loop always moves forward.
			i = end;
		}
		nodes = list.toArray(new PageNode[0]);
	}

	private int parseElement(final String s, final int lt, final List<PageNode> list) {
		final int n = s.length();
		int i = lt + 1;
		while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '>' && s.charAt(i) != '/') i++;
		final String name = s.substring(lt + 1, i);
		final List<Attribute> attrs = new ArrayList<>();
		boolean empty = false;
		while (i < n && s.charAt(i) != '>') {
			final char c = s.charAt(i);
			if (Character.isWhitespace(c)) { i++; continue; }
			// A '/' marks the element as self-closing, but any attribute after it clears the mark,
			// so only a trailing slash counts: "<br/>" is self-closing and "<a / href=x>" is not.
			if (c == '/') { empty = true; i++; continue; }
			final int a = i;
			while (i < n && "=> \t\r\n/".indexOf(s.charAt(i)) < 0) i++;
			final String attr = s.substring(a, i);
			String value = "";
			if (i < n && s.charAt(i) == '=') {
				final char q = ++i < n ? s.charAt(i) : ' ';
				if (q == '"' || q == '\'') {
					// A quoted value runs to the matching quote, or to the end of the text when
					// that quote is missing. An unquoted value stops at whitespace or '>' and
					// keeps any '/' it contains.
					final int close = s.indexOf(q, i + 1) < 0 ? n : s.indexOf(q, i + 1);
					value = s.substring(i + 1, close);
					i = Math.min(close + 1, n);
				} else {
					final int v = i;
					while (i < n && " \t\r\n>".indexOf(s.charAt(i)) < 0) i++;
					value = s.substring(v, i);
				}
			}
			// A pair without a name is not kept.
			if (!attr.isEmpty()) attrs.add(new Attribute(attr, value));
			else i++;
			empty = false;
		}
		final int end = Math.min(i + 1, n);
		final Element e = new Element(name, s.substring(lt, end), lt, empty);
		e.attributes.addAll(attrs);
		list.add(e);
		final String lower = name.toLowerCase();
		// The contents of script and style are not parsed; they become one text node ending at the
		// closing tag, found case-insensitively, and the main loop then parses that tag.
		if ("script".equals(lower) || "style".equals(lower)) {
			int close = s.toLowerCase().indexOf("</" + lower, end);
			if (close < 0) close = n;
			if (close > end) list.add(new PageNode(0, s.substring(end, close), end));
			return close;
		}
		return end;
	}

	/** Writes the nodes back into the body, in its charset. */
	public void render() {
		final StringBuilder out = new StringBuilder(text.length() + 100);
		for (final PageNode node : nodes) node.writeTo(out);
		// Bytes are written in the body's charset when it is set and supported, otherwise in
		// ISO-8859-1.
		body.data = out.toString().getBytes(body.hasCharset() && Charset.isSupported(body.charset)
				? Charset.forName(body.charset) : java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
