/*
 * Runs a local HTTP server that serves a badly nested page and a well-formed one, gzip-compressed
 * whenever the request asks for it. Both pages are fetched through the running proxy so that they
 * land in its cache. The validator page is then asked for each, once by GET and once by POST, and
 * the problem list and numbered source are checked. The expected lines are plain text, so the
 * compressed entries must be decoded before validation. The messages for a missing or uncached url
 * are checked too.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The HTML validator page on pages that a browser (asking for gzip) fetched through the proxy. */
class HtmlValidatorTest {

	static HttpServer site;

	/** An origin server that compresses when asked to. */
	@BeforeAll
	static void start() throws Exception {
		// Port 0 takes a free port; page() reads the actual port back from the server.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			String page = x.getRequestURI().getPath().endsWith("bad.html")
				? "<html><body>\n<p>one\n<span>open\n<table><tr><td>x</td></tr>\n</em>\n</body></html>\n"
				: "<html><body>\n<p><span>fine</span></p>\n</body></html>\n";
			byte[] b = page.getBytes(StandardCharsets.UTF_8);
			// String.valueOf turns a missing header into "null", so contains needs no null check.
			if (String.valueOf(x.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(zipped)) { z.write(b); }
				b = zipped.toByteArray();
				x.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			x.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			// The declared length is the byte count after compression.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		site.start();
		Running.start();
	}

	@AfterAll
	static void stop() {
		site.stop(0);
	}

	static String page(final String name) {
		return "http://127.0.0.1:" + site.getAddress().getPort() + "/" + name;
	}

	/** Fetches a page through the proxy as a browser does, asking for gzip. */
	static void browse(final String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
			new InetSocketAddress("127.0.0.1", Running.port)));
		c.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
		c.disconnect();
	}

	@Test
	void cachedPagesAreValidatedAsText() throws Exception {
		browse(page("bad.html"));
		browse(page("good.html"));
		String bad = Running.get("/htmlValidator.html?url=" + page("bad.html")).body;
		assertTrue(bad.contains("<ol><li><a href='#l5'>5</a>: &lt;/em&gt; without start tag</li>\n"
			+ "<li><a href='#l4'>4</a>: &lt;table&gt; not closed</li>\n<li><a href='#l3'>3</a>: &lt;span&gt; not closed</li>\n"
			+ "</ol><pre><a id='l1'>1</a> &lt;html&gt;&lt;body&gt;\n"), bad);
		URL validator = new URL("http://127.0.0.1:" + Running.port + "/htmlValidator.html");
		HttpURLConnection post = (HttpURLConnection) validator.openConnection(Proxy.NO_PROXY);
		post.setDoOutput(true);
		// The POST goes straight to the program with no proxy. The url is form-encoded by hand,
		// escaping only ":" and "/". The well-formed page gives an empty problem list.
		post.getOutputStream().write(("url=" + page("good.html").replace(":", "%3A").replace("/", "%2F")).getBytes(StandardCharsets.ISO_8859_1));
		String good = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(good.contains("<ol></ol><pre><a id='l1'>1</a> &lt;html&gt;&lt;body&gt;\n<a id='l2'>2</a> &lt;p&gt;"), good);
	}

	@Test
	void noUrlAndUncachedUrlGiveTheirTexts() throws Exception {
		assertTrue(Running.get("/htmlValidator.html").body.contains("#420"));
		// A missing url parameter and an empty one give the same text.
		assertTrue(Running.get("/htmlValidator.html?url=").body.contains("#420"));
		String uncached = Running.get("/htmlValidator.html?url=" + page("none.html")).body;
		assertTrue(uncached.contains("#419<br /><a href='" + page("none.html") + "'>"), uncached);
		// The ampersands in the url are escaped as &amp;, both in href and in the link text.
		String query = Running.get("/htmlValidator.html?url=" + page("none.html?a=1&b=2")).body;
		assertTrue(query.contains("#419<br /><a href='" + page("none.html?a=1&amp;b=2") + "'>" + page("none.html?a=1&amp;b=2") + "</a>"), query);
	}
}
