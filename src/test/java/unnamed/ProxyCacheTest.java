/*
 * Runs the program as a proxy against two local HTTP servers, one acting as the origin site and
 * one as an upstream proxy that echoes what it was asked for. start writes a surf set file and a
 * URL filter list before the program starts, so both are read once for the whole class. The tests
 * run in their Order numbers and build on each other. Test 2 stores the pages that test 4 serves
 * offline, test 4 stops the site for good, and the history counts in test 6 add up the requests
 * made by tests 2 to 5.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

/** The proxy through the cache: a surf set read at start, online fetch and store, upstream proxy and PAC, offline answers, history logs, trial check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProxyCacheTest {

	/**
	 * work is the folder given to the program as -workdir; cache is the single directory named in
	 * the surf set.
	 */
	static Path work, cache;
	/**
	 * site answers as an origin server; upstream answers as an upstream proxy would.
	 */
	static HttpServer site, upstream;
	static int port;
	/**
	 * The last request URI the upstream server received; only the server built with a non-null
	 * answer writes it, from its handler thread.
	 */
	static String seen;

	static HttpServer serve(final String answer) throws Exception {
		int p;
		// A free port is found by binding port 0 and closing the socket; the server then binds
		// that number.
		try (ServerSocket s = new ServerSocket(0)) { p = s.getLocalPort(); }
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		h.createContext("/", x -> {
			String uri = x.getRequestURI().toString();
			if (answer != null) seen = uri;
			if (uri.endsWith("lm.html")) x.getResponseHeaders().add("Last-Modified", "Mon, 06 Jan 2020 10:00:00 GMT");
			byte[] b = (answer != null ? answer + uri : uri.endsWith("/") ? "folder" : "page " + uri).getBytes(StandardCharsets.UTF_8);
			// The length is known in advance, so the body is sent with a fixed Content-Length.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		return h;
	}

	@BeforeAll
	static void start() throws Exception {
		work = Files.createTempDirectory("mm3-proxy");
		cache = work.resolve("cacheA");
		Files.createDirectories(work.resolve("config/surfSet"));
		// filtersEnabled and filterSpecs=ads tie this set to the filter list saved below under the
		// name ads, so both files must exist before Running.start.
		Files.writeString(work.resolve("config/surfSet/Mine.surfSet"), "MM3-WebAssistant SurfSet 1\r\ndirectories=" + cache
			+ "\r\nfiltersEnabled=true\r\nfilterSpecs=ads\r\n");
		FilterRule ads = new FilterRule(null);
		// Column 1 holds the URL pattern that test 5 expects to see echoed in the block page.
		ads.set(1, "/ads/*");
		new UrlFilterSaver(work.resolve("config/filter/url").toFile(), "URL").save("ads", List.of(ads));
		site = serve(null);
		upstream = serve("upstream saw ");
		port = site.getAddress().getPort();
		// Running.start puts its own -workdir first and this one after it; the surf set and filter
		// list live in this folder.
		Running.start("-workdir", work.toString());
	}

	static String url(final String host, final String path) {
		return "http://" + host + ':' + port + path;
	}

	static String surfSetFile() throws Exception {
		return Files.readString(work.resolve("config/surfSet/Mine.surfSet"));
	}

	@Test
	@Order(1)
	void surfSetIsReadAndItsStateSavedBack() throws Exception {
		// The current set takes its name from the file Mine.surfSet.
		ProxySettings set = Settings.current.proxySettings;
		assertEquals("Mine", set.name);
		assertEquals(cache.toFile(), set.directories[0].getAbsoluteFile());
		// isOnline=no clears usePrimary and writes the change back to the surf set file right
		// away; going online again before test 2 sets it back to true.
		assertEquals(200, Running.get("/?isOnline=no").status);
		assertFalse(set.usePrimary);
		assertTrue(surfSetFile().contains("usePrimary=false"));
		Running.get("/?isOnline=yes");
		assertTrue(surfSetFile().contains("usePrimary=true"));
	}

	@Test
	@Order(2)
	void onlinePagesAreFetchedAndStoredPerHost() throws Exception {
		assertEquals("page /page.html", Running.viaProxy(url("127.0.0.1", "/page.html")).body);
		assertEquals("folder", Running.viaProxy(url("localhost", "/sub/")).body);
		assertEquals(200, Running.viaProxy(url("127.0.0.1", "/lm.html")).status);
		// Entries are stored under host/host_port/path as the raw HTTP response: status line,
		// headers including a Content-Location with the source URL, a blank line, then the body.
		String stored = Files.readString(cache.resolve("127.0.0.1/127.0.0.1_" + port + "/page.html"));
		assertTrue(stored.startsWith("HTTP/1.1 200"));
		assertTrue(stored.contains("Content-Location: " + url("127.0.0.1", "/page.html")));
		assertTrue(stored.endsWith("\r\n\r\npage /page.html"));
		// A URL ending in a slash is stored as index.MM3.html inside that folder.
		assertTrue(Files.isRegularFile(cache.resolve("localhost/localhost_" + port + "/sub/index.MM3.html")));
		assertFalse(Files.exists(cache.resolve("127.0.0.1/127.0.0.1_" + port + "/ads")));
	}

	@Test
	@Order(3)
	void upstreamProxyAndPacScriptAreUsed() throws Exception {
		ProxySettings set = Settings.current.proxySettings;
		int up = upstream.getAddress().getPort();
		// Entry 0 is enabled and pointed at the upstream server; the expected body proves the
		// relay went through it, since only upstream prefixes "upstream saw".
		set.setProxyEntry(0, true, "127.0.0.1", up);
		assertEquals("upstream saw " + url("localhost", "/p/a.html"), Running.viaProxy(url("localhost", "/p/a.html")).body);
		// Entry 0 is disabled again so that only the PAC script decides the route below.
		set.setProxyEntry(0, false, "", 80);
		Path pac = work.resolve("proxy.pac");
		// The script routes URLs containing /viapac/ to upstream and sends everything else DIRECT.
		Files.writeString(pac, "function FindProxyForURL(url, host) { return shExpMatch(url, '*/viapac/*') ? 'PROXY 127.0.0.1:" + up
			+ "' : 'DIRECT'; }");
		set.pacUrl = pac.toUri().toString();
		set.useScript = true;
		// seen is reset so the check below shows that only the /viapac/ request reached upstream,
		// while /direct.html went straight to the site.
		seen = null;
		assertEquals("upstream saw " + url("localhost", "/viapac/b.html"), Running.viaProxy(url("localhost", "/viapac/b.html")).body);
		assertEquals("page /direct.html", Running.viaProxy(url("localhost", "/direct.html")).body);
		assertEquals(url("localhost", "/viapac/b.html"), seen);
		set.useScript = false;
	}

	@Test
	@Order(4)
	void offlineServesTheCacheOrTheErrorPages() throws Exception {
		// The site stays stopped for the rest of the class, so from here on every page comes from
		// the cache or an error page.
		site.stop(0);
		Running.get("/?isOnline=no");
		assertEquals("page /page.html", Running.viaProxy(url("127.0.0.1", "/page.html")).body);
		assertEquals("folder", Running.viaProxy(url("localhost", "/sub/")).body);
		// This URL was never fetched online, so offline it gets a 404 page that offers going
		// online.
		Running.Response missing = Running.viaProxy(url("127.0.0.1", "/nothere.html"));
		assertEquals(404, missing.status);
		assertTrue(missing.body.contains("404 GET") && missing.body.contains("isOnline=yes"));
		String secure;
		// A raw socket is used because HttpURLConnection would tunnel an https URL through the
		// proxy with CONNECT. Here a plain GET with an https absolute URL is sent, and the reply
		// is read until the server closes the connection.
		try (Socket s = new Socket("127.0.0.1", Running.port)) {
			OutputStream out = s.getOutputStream();
			out.write(("GET https://127.0.0.1:" + port + "/page.html HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			secure = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(secure.startsWith("HTTP/1.1 403"));
		assertTrue(secure.contains("#1067: Mine"));
	}

	@Test
	@Order(5)
	void filterRuleBlocksOnlyTheUrlsItMatches() throws Exception {
		Running.Response blocked = Running.viaProxy(url("127.0.0.1", "/ads/x.gif"));
		assertEquals(403, blocked.status);
		assertTrue(blocked.body.contains("#873") && blocked.body.contains("<td>/ads/*</td>"));
		assertEquals(404, Running.viaProxy(url("127.0.0.1", "/adsx/y.gif")).status);
		// As these assertions show, host matching ignores case, "*." needs at least one label in
		// front, and each ? matches exactly one character.
		assertTrue(ArchiveReader.matches("*.Example.org", "www.example.org"));
		assertFalse(ArchiveReader.matches("*.example.org", "example.org"));
		assertTrue(ArchiveReader.matches("id=??", "id=42"));
		assertFalse(ArchiveReader.matches("id=??", "id=420"));
	}

	@Test
	@Order(6)
	void historyLogsAreWrittenAsTheFlagsSay() throws Exception {
		// The six online entries come from test 2 (page.html, sub/, lm.html) and test 3 (p/a.html,
		// viapac/b.html, direct.html). Each record is an array holding the request at [0] and the
		// response headers at [1].
		List<HistoryEntry[]> online = List.copyOf(new HistoryReader().read(HistoryFiles.onlineFile));
		assertEquals(url("127.0.0.1", "/page.html"), ((HistoryRecord) online.get(0)[0]).request.url);
		assertEquals(200, ((ResponseHeaders) online.get(0)[1]).statusCode);
		assertEquals(6, online.size());
		// The two offline entries are test 4's cache hits for page.html and sub/.
		assertEquals(2, new HistoryReader().read(HistoryFiles.offlineFile).size());
		HistoryMarker[] missing = new PreferencesFile().readEntries(HistoryFiles.fileNotFoundFile).iterator().next();
		assertTrue(missing[0].text.endsWith("/nothere.html"));
		// With historyOffline off, another offline hit leaves the offline log at two entries; the
		// flag is turned back on afterwards.
		Settings.current.historyOffline = false;
		Running.viaProxy(url("127.0.0.1", "/page.html"));
		assertEquals(2, new HistoryReader().read(HistoryFiles.offlineFile).size());
		Settings.current.historyOffline = true;
	}

	@Test
	@Order(7)
	void trialCheckRedirectsOnceForAPageModifiedAfterTheLicenceTime() throws Exception {
		// lm.html carries a Last-Modified date, so the first offline request is redirected with
		// 302 to a documentation page and the second returns the cached page: the redirect happens
		// once.
		Running.Response first = Running.viaProxy(url("127.0.0.1", "/lm.html"));
		assertEquals(302, first.status);
		assertTrue(first.location.contains("/documentation/"));
		assertEquals("page /lm.html", Running.viaProxy(url("127.0.0.1", "/lm.html")).body);
	}
}
