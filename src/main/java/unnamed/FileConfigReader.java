/*
 * Crawls breadth-first from the configured start URL. Each queue entry pairs a URL with its link
 * level. A fetched page has its href and src links resolved and queued, and the seen set keeps
 * each URL to one queue entry. The depth bounds the link hops, the page count bounds the entries
 * polled, and the filter rules pick which URLs are queued and which pages are scanned.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mirror job: loads the start URL and the pages it links to through the program's proxy, so they land in the
 * cache. Depth (match switch) and page count (black-list switch) limit it; the filter blocks pick the URLs.
 */
public final class FileConfigReader extends FilePageReader {
	/**
	 * Captures an href or src value, quoted or not, up to a quote, whitespace, '>' or '#', so a
	 * fragment is cut off before the link is resolved.
	 */
	private static final Pattern LINK = Pattern.compile("(?i)(?:href|src)\\s*=\\s*[\"']?([^\"'\\s>#]+)");
	private final File configFile;

	public FileConfigReader(final File configFile) {
		this.configFile = configFile;
	}

	@Override
	protected void execute() throws IOException {
		final MirrorSettings s = (MirrorSettings) settings(new MirrorSettings(), configFile);
		// With the match switch off the depth is 1: the start page (level 0) has its links queued
		// at level 1, and those pages are fetched but never scanned. Every polled entry counts
		// toward max, even when its fetch gives null.
		final int depth = s.matchEnabled ? s.matchValue : 1, max = s.blackListEnabled ? s.blackListValue : Integer.MAX_VALUE;
		final List<MirrorFilter> rules = s.filterGroup.rules;
		final ArrayDeque<String[]> queue = new ArrayDeque<>();
		final Set<String> seen = new HashSet<>();
		queue.add(new String[] { s.url.trim(), "0" });
		seen.add(s.url.trim());
		for (int count = 0; !queue.isEmpty() && count < max; count++) {
			final String[] e = queue.poll();
			final byte[] body = fetch(e[0]);
			final int level = Integer.parseInt(e[1]);
			if (body == null || level >= depth || !follows(rules, e[0]))
				continue;
			// ISO-8859-1 maps each byte to one char, so any body decodes and the ASCII link syntax
			// is found whatever the page charset.
			final Matcher m = LINK.matcher(new String(body, StandardCharsets.ISO_8859_1));
			while (m.find()) {
				try {
					final String url = URI.create(e[0]).resolve(m.group(1).replace(" ", "%20")).toString();
					if (url.startsWith("http") && takes(rules, url) && seen.add(url))
						queue.add(new String[] { url, Integer.toString(level + 1) });
				} catch (IllegalArgumentException ignored) {
					// not a URL
				}
			}
		}
	}

	/**
	 * With no rule list every URL is taken; with an empty list none is, since one matching rule is
	 * needed.
	 */
	private static boolean takes(final List<MirrorFilter> rules, final String url) {
		if (rules == null)
			return true;
		for (MirrorFilter r : rules)
			if (r.matches(url))
				return true;
		return false;
	}

	/**
	 * A page's links are read unless some matching rule refuses to follow it; with no rules every
	 * page is followed.
	 */
	private static boolean follows(final List<MirrorFilter> rules, final String url) {
		if (rules != null)
			for (MirrorFilter r : rules)
				if (r.matches(url) && !r.follows(url))
					return false;
		return true;
	}
}
