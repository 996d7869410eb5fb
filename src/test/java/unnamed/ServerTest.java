/*
 * Checks the server that Running.start launches: a section path without a trailing slash, and
 * plain relaying as an HTTP proxy. The relay test starts a throwaway origin that echoes the
 * method, request URI and Host header, so the body shows exactly what the proxy forwarded. The
 * origin answers 404 for /missing. For /chunked it passes length 0, which makes HttpServer send a
 * chunked body. It is stopped in finally.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The program's server: listening once started, its own pages, and plain proxying to an origin server. */
class ServerTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start();
	}

	@Test
	void sectionWithoutSlashIsRedirected() throws Exception {
		Running.Response r = Running.get("/history");
		assertEquals(302, r.status);
		// The redirect target is absolute, built from the program's own address and port.
		assertEquals("http://127.0.0.1:" + Running.port + "/history/", r.location);
	}

	@Test
	void requestsThroughTheProxyAreRelayed() throws Exception {
		HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/", x -> {
			byte[] b = ("seen " + x.getRequestMethod() + " " + x.getRequestURI() + " host " + x.getRequestHeaders().getFirst("Host"))
					.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			x.getResponseHeaders().add("X-Origin", "yes");
			String path = x.getRequestURI().getPath();
			x.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked") ? 0 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		origin.start();
		try {
			String base = "http://127.0.0.1:" + origin.getAddress().getPort();
			Running.Response r = Running.viaProxy(base + "/a/b.txt?x=1");
			assertEquals(200, r.status);
			// The origin sees only the path and query with the original Host, so the proxy rewrote
			// the absolute request line.
			assertEquals("seen GET /a/b.txt?x=1 host 127.0.0.1:" + origin.getAddress().getPort(), r.body);
			r = Running.viaProxy(base + "/missing");
			assertEquals(404, r.status);
			assertTrue(r.body.startsWith("seen GET /missing"), r.body);
			assertTrue(Running.viaProxy(base + "/chunked").body.startsWith("seen GET /chunked"));
		} finally {
			origin.stop(0);
		}
	}
}
