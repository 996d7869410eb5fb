/*
 * Checks tag nesting over the parsed nodes with a stack of open elements and collects each problem
 * as an HTML list item that links to its line. finish then replaces the page text with that list,
 * followed by the source with every line numbered and anchored, and renders it. finish shows
 * whatever validate collected before it; with no problems the list is empty.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** Checks that a page's tags nest; {@link #finish()} replaces the body by the report: the problems and the numbered source. */
public class Validator extends PageParser {

	/**
	 * Compared against the lower-cased tag name. Elements listed here are never pushed, since they
	 * take no end tag.
	 */
	private static final List<String> VOID = Arrays.asList("area", "base", "br", "col", "embed", "hr", "img",
			"input", "link", "meta", "param", "source", "wbr", "!doctype");
	/** Elements whose end tag may be left out. */
	private static final List<String> OPTIONAL = Arrays.asList("p", "li", "dt", "dd", "tr", "td", "th", "option",
			"thead", "tbody", "tfoot", "colgroup", "html", "head", "body");
	private final StringBuilder report = new StringBuilder();

	public Validator(final StringBuilder log) {
		super(log);
	}

	public void validate(final ResponseBody body, final HttpRequest request, final Object session) {
		parse(body, request, session);
		final Deque<Element> open = new ArrayDeque<>();
		for (final PageNode node : nodes) {
			if (node instanceof Element) {
				final Element e = (Element) node;
				// Self-closed and void elements stay off the stack, so they can never be reported
				// unclosed.
				if (!e.empty && !VOID.contains(e.tagName.toLowerCase())) open.push(e);
			} else if (node.matches(2)) {
				// Cuts off the first two characters and the last one, e.g. "</em>" gives "em".
				final String name = node.text.substring(2, node.text.length() - 1).trim().toLowerCase();
				// An end tag with no open element of that name is reported and dropped, and the
				// stack stays as it was.
				if (open.stream().noneMatch(e -> e.tagName.equalsIgnoreCase(name))) {
					problem(node.start, "&lt;/" + name + "&gt; without start tag");
					continue;
				}
				// Pops down to the matching element. For example, with html, body, p, span, table
				// open, "</body>" reports table and span, pops p silently, then pops body.
				for (Element e; !(e = open.pop()).tagName.equalsIgnoreCase(name);) unclosed(e);
			}
		}
		while (!open.isEmpty()) unclosed(open.pop());
	}

	private void unclosed(final Element e) {
		if (!OPTIONAL.contains(e.tagName.toLowerCase())) problem(e.start, "&lt;" + e.tagName + "&gt; not closed");
	}

	private void problem(final int pos, final String what) {
		final int line = text.substring(0, pos).split("\n", -1).length;
		report.append("<li><a href='#l").append(line).append("'>").append(line).append("</a>: ").append(what).append("</li>\n");
		if (log != null) log.append(line).append(": ").append(what).append('\n');
	}

	/** Writes the report into the body. */
	public void finish() {
		final StringBuilder out = new StringBuilder(text.length() * 2).append("<ol>").append(report).append("</ol><pre>");
		final String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			out.append("<a id='l").append(i + 1).append("'>").append(i + 1).append("</a> ")
					.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append('\n');
		}
		text = out.append("</pre>").toString();
		// The whole report becomes one node, so render writes it out as a single piece.
		nodes = new PageNode[] { new PageNode(0, text, 0) };
		render();
	}

	public void close() {
		nodes = new PageNode[0];
	}
}
