package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Looks up one URL in the cache folders (domain/host[_port]/path/file, index.MM3.html for a folder URL)
 * and reads the stored response; a connection's session.
 */
public class ArchiveReader {

	public final HttpRequest request;
	/** The cache folders and the surf set's rules the lookup is made with. */
	public final File[] cacheDirs;
	public final RuleType[] rules;
	/** The first URL filter rule of the set that matches the URL (host, path, query), else null. */
	public FilterRule filterRule;
	public String host, url, path, key, alias;
	public boolean found, cached, valid, hasAlias, useSecondary;
	public long size;
	public File cacheFile;
	/** The stored response, as read by {@link #readContent()}. */
	public byte[] body;
	private ResponseHeaders headers;

	public ArchiveReader(final HttpRequest request, final File[] dirs, final FilterRule[] filters, final RuleType[] rules,
			final int level, final AdvancedRule[][] advanced) {
		this.request = request;
		// Null folders become an empty list, so load finds nothing.
		cacheDirs = dirs == null ? new File[0] : dirs;
		this.rules = rules;
		host = request.host;
		url = request.url;
		final StringBuilder b = new StringBuilder(100);
		// Without a host the key is only the encoded file name.
		if (host != null) request.appendPath(b);
		final String name = request.getFileName();
		// A folder URL (no file name) is stored as index.MM3.html. Example: file "a b.html" with
		// query "x=1" gives the key path + "a%20b.html%3Fx=1".
		key = b.append(encodeName(name == null ? "index.MM3.html" : name, request.getQuery())).toString();
		// The first rule that matches host, file path and query wins. A missing query is matched
		// as empty text, and without filters or host there is no rule.
		if (filters != null && host != null) for (final FilterRule r : filters)
			if (matches(r.name, host) && matches(r.value, request.getFilePath()) && matches(r.detail, request.getQuery() == null ? "" : request.getQuery())) {
				filterRule = r;
				break;
			}
	}

	/** A filter pattern matches the whole text, case ignored: '*' any characters, '?' one; an empty pattern matches anything. */
	static boolean matches(final String pattern, final String text) {
		if (pattern.isEmpty()) return true;
		final StringBuilder re = new StringBuilder("(?i)");
		// Splits before and after each '*' and '?', so each wildcard is a part of its own and all
		// other text is quoted literally. Example: "a*b?" gives (?i)\Qa\E.*\Qb\E. and
		// String.matches needs the whole text to match.
		for (final String part : pattern.split("((?<=[*?])|(?=[*?]))"))
			re.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : java.util.regex.Pattern.quote(part));
		return text.matches(re.toString());
	}

	/** Finds the first cache folder that holds the URL. */
	public final void load() {
		// The first folder that holds the key wins; found and cached stay false when none does.
		for (final File dir : cacheDirs) {
			final File f = new File(dir, key);
			if (f.isFile()) {
				found = cached = true;
				cacheFile = f;
				path = f.getPath();
				size = f.length();
				return;
			}
		}
	}

	/**
	 * Looks up the file only once; the entry points below all just do this.
	 */
	public final void prepare() { if (cacheFile == null) load(); }
	public final void run() { prepare(); }
	public final void read() { prepare(); }
	public final void scan() { prepare(); }
	public final void parseEntries() { prepare(); }
	public final void start() { prepare(); }
	public final void render() { prepare(); }

	/** Reads the stored headers; a stored redirect gives the alias. */
	public final void readHeader() throws IOException {
		if (cacheFile == null) return;
		try (java.io.InputStream in = new java.io.BufferedInputStream(Files.newInputStream(cacheFile.toPath()))) {
			headers = ResponseHeaders.read(in);
			valid = true;
		} catch (final UpdateException e) {
			valid = false;
		}
		// Only a 3xx status gives an alias, taken from Location. The request's redirect target is
		// set to it, or to null.
		alias = headers == null || headers.statusCode / 100 != 3 ? null : headers.getHeader("Location");
		hasAlias = alias != null;
		request.redirectTarget = alias;
	}

	public final void readContent() throws IOException {
		// Reads the whole stored file. Nothing is read unless the header was read and valid.
		if (valid) body = Files.readAllBytes(cacheFile.toPath());
	}

	public final void finish() {
		// Parses the header only while none has been parsed yet. I/O errors leave headers null, so
		// a later call tries again.
		if (cacheFile != null && headers == null) try {
			readHeader();
		} catch (final IOException ignore) {
		}
	}

	/** A stored header of the cached response, null when none. */
	public final String getHeader(final String name) {
		finish();
		return headers == null ? null : headers.getHeader(name);
	}

	/** Requests for the program's own pages are not cached. */
	public final boolean isSkipped() {
		final Settings s = Settings.current;
		// A request for this program's own pages: it goes to our port, and the host is the proxy
		// host or a loopback name.
		return request.port == HTTPServer.INSTANCE.port() && (s.proxyHost.equals(host) || "localhost".equals(host) || "127.0.0.1".equals(host));
	}

	public final boolean isValid() {
		// Only request kinds 1 and 3 are handled; kind 3 also counts as secure.
		return host != null && (request.kind == 1 || request.kind == 3);
	}

	public final boolean isSecure() {
		return request.kind == 3;
	}

	public final boolean isDialUp() {
		return false;
	}

	public final int dialUpId() {
		return 0;
	}

	/** Where a new copy is written: the first cache folder. */
	public final File getOutputFile() {
		// Needs at least one cache folder, else cacheDirs[0] throws
		// ArrayIndexOutOfBoundsException.
		return new File(cacheDirs[0], key);
	}

	/** A cache file name for a URL's file name and query, %-encoded. */
	static String encodeName(final String name, final String query) {
		final StringBuilder b = new StringBuilder();
		for (final byte c : (query == null ? name : name + '?' + query).getBytes(StandardCharsets.UTF_8)) {
			// Bytes are signed, so every non-ASCII UTF-8 byte is negative and gets encoded. The &
			// 15 masks give the right nibbles even then. Example: "ä" (C3 A4) becomes "%C3%A4".
			if (c > 32 && c < 127 && "%?*:\"<>|\\/".indexOf(c) < 0) b.append((char) c);
			else b.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4 & 15, 16)))
					.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
		}
		return b.toString();
	}

	/** Decodes a cache file name to the URL's file name and query. */
	static String decodeName(final String name) {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			// Bytes are collected and decoded as UTF-8 only at the end, so a character split over
			// several %XX comes back whole. A '%' without two characters after it stays literal,
			// and non-hex digits throw NumberFormatException.
			if (c == '%' && i + 2 < name.length()) {
				b.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
				i += 2;
			} else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toString(StandardCharsets.UTF_8);
	}
}
