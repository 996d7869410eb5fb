/*
 * Checks the proxy's handling of vendor-site addresses: redirects into the program's own pages,
 * the filled contact form, the connection-check pages with and without the vendor server, and the
 * offline error page with its style and images. The @BeforeAll starts VendorStub before the
 * program, then points the current surf set at a PAC script naming the stub's port. The tests run
 * in @Order sequence because they share state: the third stops the stub and switches the program
 * offline, and the fourth runs after that and leaves it online.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The vendor-site pages through the proxy, with the vendor server stand-in reached through the surf set's PAC script. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VendorSiteTest {

	/**
	 * Requests to this host go through the proxy, which either redirects them to the program's own
	 * pages or answers them itself.
	 */
	static final String SITE = "http://www.sitehelper.example/";

	@BeforeAll
	static void start() throws Exception {
		// VendorStub must start first: pacUrl writes VendorStub.port into its copy of the script,
		// and that field is only set by start.
		VendorStub.start();
		Running.start();
		ProxySettings set = Settings.current.proxySettings;
		set.pacUrl = VendorStub.pacUrl();
		set.useScript = true;
	}

	@AfterAll
	static void stop() throws Exception {
		VendorStub.stop();
	}

	/**
	 * Absolute address on the program's own port, the form the Location headers of the redirects
	 * are compared with.
	 */
	static String home(final String path) {
		return "http://127.0.0.1:" + Running.port + path;
	}

	@Test
	@Order(1)
	void redirectsToTheProgramsPages() throws Exception {
		// The documentation host maps to /documentation with path and query kept, while bookmark
		// without a slash is redirected on the vendor host itself.
		assertEquals(home("/documentation/a/b.html?x=1"), Running.viaProxy("http://documentation.sitehelper.example/a/b.html?x=1").location);
		assertEquals(SITE + "bookmark/", Running.viaProxy(SITE + "bookmark").location);
		assertEquals(home("/search/"), Running.viaProxy(SITE + "WebAssistant/search").location);
		assertEquals(home("/history/online/x.txt"), Running.viaProxy(SITE + "WebAssistant/history/online/x.txt").location);
		assertEquals(home("/htmlValidator.html"), Running.viaProxy(SITE + "validator.html").location);
		// A host that cannot be resolved gives 502 with the exception's text as the body.
		Running.Response unreachable = Running.viaProxy("http://nohost.invalid/x.html");
		assertEquals(502, unreachable.status);
		assertEquals("java.net.UnknownHostException: nohost.invalid", unreachable.body);
	}

	@Test
	@Order(2)
	void contactPageIsFilledAndKeepsItsFields() throws Exception {
		String form = Running.viaProxy(SITE + "contact.html").body;
		assertTrue(form.contains("<option value=\"Mrs.\" selected=\"selected\">"), form);
		assertTrue(form.contains("<input type=\"hidden\" name=\"wa\" value=\"time="), form);
		assertTrue(form.contains("<input type=\"submit\">"), form);
		assertTrue(form.contains("<input type=\"checkbox\" name=\"copy\" checked=\"\">"), form);
		assertTrue(form.contains("<input type=\"text\" name=\"email\">"), form);
	}

	@Test
	@Order(3)
	void connectionCheckOnlineWithAndWithoutTheServerAndOffline() throws Exception {
		// With the stub running, the check page reports the server and the build it was checked
		// for.
		String check = Running.viaProxy(SITE + "checkBrowser.htm").body;
		assertTrue(check.contains("<ol><li>#15</li><li>#10</li></ol>#9 www.sitehelper.example "), check);
		assertTrue(check.contains("checked www.sitehelper.example for 2017/431"), check);
		assertTrue(Running.viaProxy(SITE + "checkSafariDialUpOnline.htm").body.contains("<ol start='2'><li>#10</li></ol>#9"));
		// From here on the stub is down, so the check pages show the variants without the server;
		// ?isOnline=no then switches the program offline.
		VendorStub.stop();
		assertTrue(Running.viaProxy(SITE + "checkSafariLan.htm").body.contains("<ol><li>#15</li><li>#13 www.sitehelper.example "));
		assertTrue(Running.viaProxy(SITE + "checkSafariDialUpOffline.htm").body.contains("<ol><li>#15</li></ol>"));
		Running.get("/?isOnline=no");
		assertTrue(Running.viaProxy(SITE + "checkBrowser.htm").body.contains("<li>#14 www.sitehelper.example "));
	}

	@Test
	@Order(4)
	void offlineErrorPageLoadsItsStyleAndImages() throws Exception {
		Running.get("/?isOnline=no");
		// Offline, the 404 page links its stylesheet on vendor.example, which the proxy then
		// serves itself with a CSS content type.
		Running.Response missing = Running.viaProxy("http://127.0.0.1:9/none.html");
		assertEquals(404, missing.status);
		assertTrue(missing.body.contains("http://vendor.example/4.css"));
		Running.Response css = Running.viaProxy("http://vendor.example/4.css");
		assertTrue(css.contentType.startsWith("text/css"));
		assertTrue(css.body.startsWith("html { font-size:100.01%;}"), css.body);
		assertEquals("image/png", Running.viaProxy("http://static.example/20.png").contentType);
		// its print stylesheet, answered by the program offline and online
		assertTrue(missing.body.contains("http://vendor.example/2.css' media='print'"));
		// The print stylesheet equals HtmlWriter.getPrintStyle in both modes; the loop ends with
		// the program online again.
		for (String online : new String[] { "no", "yes" }) {
			Running.get("/?isOnline=" + online);
			Running.Response print = Running.viaProxy("http://vendor.example/2.css");
			assertEquals(200, print.status);
			assertTrue(print.contentType.startsWith("text/css"));
			assertEquals(HtmlWriter.getPrintStyle(), print.body);
		}
	}
}
