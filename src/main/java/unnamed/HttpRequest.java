package unnamed;

/**
 * A URL or request target, split into scheme, host, port, path and query; it also names the URL's place in the cache.
 */
public class HttpRequest {

	/** kind 1 http, 2 file, 3 https, 4 ftp. */
	public int kind, port;
	public String url, scheme, host, domain, file, query, details, redirectTarget;

	public HttpRequest(final String text) {
		String rest = text;
		// Text without a scheme before "://" is parsed as a target only, and host stays null.
		int i = text.indexOf("://");
		if (i > 0) {
			scheme = text.substring(0, i).toLowerCase();
			kind = "http".equals(scheme) ? 1 : "file".equals(scheme) ? 2 : "https".equals(scheme) ? 3 : "ftp".equals(scheme) ? 4 : 0;
			if (kind == 0) throw new IllegalArgumentException(text);
			rest = text.substring(i + 3);
			i = rest.indexOf('/');
			final int q = rest.indexOf('?');
			if (q >= 0 && (i < 0 || q < i)) i = q;
			String authority = i < 0 ? rest : rest.substring(0, i);
			rest = i < 0 ? "/" : rest.substring(i);
			// Drops user information up to the first '@'. Without an '@', the whole authority
			// stays.
			authority = authority.substring(authority.indexOf('@') + 1);
			port = defaultPort();
			// Only a ':' after any ']' is a port, so "[::1]:8080" gives port 8080 and "[::1]"
			// keeps the default. A non-numeric port throws.
			if ((i = authority.lastIndexOf(':')) > 0 && authority.indexOf(']') < i) {
				port = Integer.parseInt(authority.substring(i + 1));
				authority = authority.substring(0, i);
			}
			host = authority.isEmpty() ? null : authority.toLowerCase();
		}
		// The fragment is cut before the query, so a '?' inside it is not taken as a query.
		if ((i = rest.indexOf('#')) >= 0) rest = rest.substring(0, i);
		if ((i = rest.indexOf('?')) >= 0) {
			query = rest.substring(i + 1);
			rest = rest.substring(0, i);
		}
		file = rest.startsWith("/") ? rest : "/" + rest;
		if (host != null) {
			final String[] labels = host.split("\\.");
			domain = labels.length < 2 || Character.isDigit(host.charAt(host.length() - 1)) ? host : labels[labels.length - 2];
		}
		commit();
	}

	final int defaultPort() {
		// file and unknown kinds fall back to 80.
		return kind == 3 ? 443 : kind == 4 ? 21 : 80;
	}

	/** Rebuilds {@link #url} from the parts. */
	public final void commit() {
		final StringBuilder b = new StringBuilder(100);
		appendUrl(b);
		url = b.toString();
	}

	public final void prepare() {
		commit();
	}

	/** Points the request at another file in the same folder; {@link #commit()} makes it the URL. */
	public final void open(final String name) {
		// The url field changes only at commit().
		file = getPath() + name;
		query = null;
	}

	/** scheme://host[:port] */
	public final void appendBase(final StringBuilder b) {
		if (host == null) return;
		b.append(scheme).append("://").append(host);
		// A default port is left out of the URL.
		if (port != defaultPort()) b.append(':').append(port);
	}

	public final void appendUrl(final StringBuilder b) {
		appendBase(b);
		b.append(target());
	}

	/** The base URL of the folder: scheme://host[:port]/dir/ */
	public final void appendFolderUrl(final StringBuilder b) {
		appendBase(b);
		b.append(getPath());
	}

	/** The folder's path in a cache archive: domain/host[_port]/dir/ */
	public final void appendPath(final StringBuilder b) {
		b.append(domain).append('/').append(host);
		if (port != defaultPort()) b.append('_').append(port);
		b.append(getPath());
	}

	public final String getPath() {
		// file always starts with '/', so the result is at least "/".
		return file.substring(0, file.lastIndexOf('/') + 1);
	}

	public final String path() {
		return getPath();
	}

	public final String getFileName() {
		final String name = file.substring(file.lastIndexOf('/') + 1);
		// A folder URL ending in '/' gives null.
		return name.isEmpty() ? null : name;
	}

	public final String fileName() {
		return getFileName();
	}

	public final String getFilePath() {
		return file;
	}

	public final String getQuery() {
		return query;
	}

	/** The request target: path and query. */
	public final String target() {
		return query == null ? file : file + '?' + query;
	}

	/** The form data: the posted body, else the query. */
	public final String getBody() {
		return details != null ? details : query;
	}

	/** The posted form data, null for other requests. */
	public final String getDetails() {
		return details;
	}

	public final String getRedirectTarget() {
		return redirectTarget;
	}

	/** The first label of the host name. */
	public final String firstHostLabel() {
		// The appended '.' makes a host without dots return whole.
		return host == null ? null : host.substring(0, (host + '.').indexOf('.'));
	}

	public final boolean isPath(final String dir) {
		return getPath().equals(dir);
	}

	public final boolean isAtRoot(final String dir) {
		return isPath(dir);
	}

	public final boolean hasKind(final int k) {
		return kind == k;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
