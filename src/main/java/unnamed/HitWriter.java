package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/** Writes the search hits as HTML: title, subtitle, the excerpt with the words found and the url. */
final class HitWriter {
	private final StringBuilder page;

	/** Options and index time are the archive options and the age of word.db; neither changes the markup. */
	HitWriter(StringBuilder page, Object options, long indexTime) {
		this.page = page;
	}

	/**
	 * Finds the word terms (kind 1) in lowerText from position from: an exact word as a whole word, a
	 * prefix at a word start, a suffix at a word end, else anywhere.
	 * @return start and end of the first match, or of all (sorted, not overlapping) if all is set; null if none
	 */
	static int[] matchPositions(Term[] terms, String lowerText, int from, boolean all) {
		ArrayList<int[]> found = new ArrayList<int[]>();
		for (Term t : terms) {
			// An empty term is skipped; indexOf would otherwise match at every position.
			if (t.kind != 1 || t.text.isEmpty()) continue;
			// Searching again from i + 1 also finds overlapping occurrences.
			for (int i = lowerText.indexOf(t.text, from); i >= 0; i = lowerText.indexOf(t.text, i + 1)) {
				int end = i + t.text.length();
				boolean start = i == 0 || !Character.isLetterOrDigit(lowerText.charAt(i - 1));
				boolean stop = end == lowerText.length() || !Character.isLetterOrDigit(lowerText.charAt(end));
				// Modes 1 whole word, 2 word start, 4 word end, 6 anywhere. Any other mode never
				// matches.
				if ((t.mode == 1 && start && stop) || (t.mode == 2 && start) || (t.mode == 4 && stop) || t.mode == 6) {
					found.add(new int[] { i, end });
					// Each term gives only its first qualifying match. The earliest across terms
					// is returned.
					if (!all) break;
				}
			}
		}
		if (found.isEmpty()) return null;
		// Subtraction cannot overflow here, because positions are non-negative.
		found.sort((a, b) -> a[0] - b[0]);
		if (!all) return found.get(0);
		int[] r = new int[found.size() * 2];
		int n = 0;
		for (int[] m : found) {
			// A match starting inside the previous one is dropped: [2,6] then [4,8] keeps only
			// [2,6].
			if (n > 0 && m[0] < r[n - 1]) continue;
			r[n++] = m[0];
			r[n++] = m[1];
		}
		return Arrays.copyOf(r, n);
	}

	/** Appends text, HTML-escaped, with the matches of the terms in tag. */
	private void appendMarked(Term[] terms, String text, String tag) {
		int[] m = matchPositions(terms, text.toLowerCase(), 0, true);
		int last = 0;
		// Lowercasing can change the length of some strings. The bound stops at a match past the
		// end of the original text.
		for (int i = 0; m != null && i < m.length && m[i + 1] <= text.length(); i += 2) {
			escape(text.substring(last, m[i]));
			page.append('<').append(tag).append('>');
			escape(text.substring(m[i], m[i + 1]));
			page.append("</").append(tag).append('>');
			last = m[i + 1];
		}
		escape(text.substring(last));
	}

	private void escape(String s) {
		// & goes first, so the entities added after it are not escaped twice.
		page.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;"));
	}

	/**
	 * Appends one hit; a further hit of the previous url is indented. words are the word terms, url-encoded
	 * and joined by '+' (or null): the host of the url links to a search for them on that site (its cache domain,
	 * as domain.db names the sites).
	 */
	void writeResult(Term[] terms, String words, SnippetRecord r, boolean sameUrl) {
		String url = r.result.url;
		page.append(sameUrl ? "<div class='b'>" : "<div>").append("<a href='");
		escape(url);
		page.append("'>");
		appendMarked(terms, r.title != null ? r.title : url, "i");
		page.append("</a>");
		if (r.subtitle != null) {
			page.append("<br /><u>");
			escape(r.subtitle);
			page.append("</u>");
		}
		if (r.excerpt != null) {
			page.append("<p>");
			appendMarked(terms, r.excerpt, "i");
			page.append("</p>");
		}
		page.append("<pre>");
		escape(url);
		// Without "://", hostStart is 2, and the host is taken from the start: "a.b/x" gives
		// "a.b".
		int hostStart = url.indexOf("://") + 3, hostEnd = url.indexOf('/', hostStart);
		String host = url.substring(hostStart < 3 ? 0 : hostStart, hostEnd < 0 ? url.length() : hostEnd);
		if (words != null && !host.isEmpty()) {
			// words goes in unescaped, so it must already be URL-encoded.
			page.append(" <a href='/search/?q=").append(words).append("+site:").append(r.result.request.domain)
				.append("&amp;archiv=").append(BaseServlet.currentArchive).append("'>");
			escape(host);
			page.append("</a>");
		}
		page.append("</pre></div>\n");
	}
}
