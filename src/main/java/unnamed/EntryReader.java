package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/** Reads the stored response headers of cache files for the listings. */
public final class EntryReader {
	private static final String[] TYPES = {"text/html", "image/", "audio/", "video/", "text/css", "javascript",
			"text/plain", "application/octet-stream", "xml", "application/pdf", "font", "json"};

	/** The content category 1-12 of a lower-case content type, 0 unknown. */
	static int typeOf(String ct) {
		// Order matters because the first matching substring wins. For example, "text/html" is
		// category 1 and "application/javascript" is 6.
		for (int i = 0; i < TYPES.length; i++)
			if (ct.contains(TYPES[i])) return i + 1;
		return 0;
	}

	private static ResponseHeaders headers(File f) throws Exception {
		try (InputStream in = new BufferedInputStream(Files.newInputStream(f.toPath()))) {
			return ResponseHeaders.read(in);
		}
	}

	/** The URL path part of a cache file: "" for a folder's index.MM3.html, else the file name; null if it is no cache file. */
	public String readEntry(File f, String fileName) {
		try {
			// Only checks that the headers parse; any failure means it is no cache file.
			headers(f);
			return "index.MM3.html".equals(fileName) ? "" : fileName;
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the headers of a listed file into it and gives its resource name; throws when it is no cache file. */
	public String readEntry(FileEntry e, RuleType[] rules) throws Exception {
		ResponseHeaders h = headers(e.file);
		String ct = h.getHeader("Content-Type");
		// A missing Content-Type gives "" and so category 0.
		e.contentType = ct == null ? "" : ct.toLowerCase();
		e.type = typeOf(e.contentType);
		// Any 3xx status gives kind 1. Otherwise category 1 gives kind 0, categories 7, 9 and 10
		// give kind 2, and the rest kind 1.
		e.kind = h.statusCode / 100 == 3 ? 1 : e.type == 1 ? 0 : e.type == 7 || e.type == 10 || e.type == 9 ? 2 : 1;
		e.size = e.file.length();
		e.date = e.file.lastModified();
		e.url = "index.MM3.html".equals(e.name) ? "" : e.name;
		return e.url;
	}

	/** Fills in the size and date of the files of one page; the view does not change what is read. */
	public void applyView(FileEntry[] page, int view) {
		for (FileEntry e : page) {
			// Size and date are re-read from disk on every call; the view plays no part.
			e.size = e.file.length();
			e.date = e.file.lastModified();
		}
	}

	/** Orders one page of log items for the view: 0 by URL, 1 by content type, 2 by host; the tree view keeps the order. */
	public void sort(ListItem[] page, int view) {
		// The URL is the last key in every view, so ties are ordered by it.
		Comparator<ListItem> byUrl = Comparator.comparing(i -> i.record.request.url);
		Arrays.sort(page, view == 1 ? Comparator.comparing((ListItem i) -> i.type).thenComparing(byUrl)
				: view == 2 ? Comparator.comparing((ListItem i) -> String.valueOf(i.record.request.host)).thenComparing(byUrl) : byUrl);
	}

	/** Looks each item up in the folders (the first holding it wins) with the surf set's rules: alias and size. */
	public void applyRules(ListItem[] items, ProxySettings set, File[] dirs) {
		for (ListItem i : items) {
			ArchiveReader r = new ArchiveReader(i.record.request, dirs, null, set.rules, 0, null);
			// load and then finish must run before alias and size are read.
			r.load();
			r.finish();
			// An alias is only taken when the rules give one; otherwise the item keeps its earlier
			// alias.
			if (r.hasAlias) i.alias = r.alias;
			i.size = r.size;
		}
	}

	/** The search snippet of a cached page: its title, first heading and text; throws when it is not cached. */
	public SnippetRecord read(String url, File[] dirs, Object options) throws Exception {
		ArchiveReader r = new ArchiveReader(new HttpRequest(url), dirs, null, null, 0, null);
		r.load();
		r.finish();
		r.readContent();
		// The body is decoded as UTF-8 whatever charset it names.
		String page = new String(r.body, java.nio.charset.StandardCharsets.UTF_8);
		// The stored headers end at the first blank line, and the body follows those 4 bytes.
		int i = page.indexOf("\r\n\r\n");
		page = i < 0 ? page : page.substring(i + 4);
		// Script, style and title content is dropped whole, other tags become spaces, and
		// whitespace runs collapse to one space.
		return new SnippetRecord(r, text(page, "title"), text(page, "h[1-3]"), page.replaceAll("(?is)<(script|style|title)\\b.*?</\\1>|<[^>]*>", " ")
				.replaceAll("\\s+", " ").trim());
	}

	private static String text(String page, String tag) {
		// The closing tag must repeat the opening name, so for h[1-3] the first heading of any of
		// those levels counts. Case is ignored and "." crosses lines.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<(" + tag + ")\\b[^>]*>(.*?)</\\1>").matcher(page);
		// Tags inside are removed; no match gives "".
		return m.find() ? m.group(2).replaceAll("<[^>]*>", "").trim() : "";
	}
}
