/*
 * Exercises the program's own HTTP interface through direct requests to Running's port. It covers
 * the start, version and help pages, the PAC script and search plugin, and the built-in
 * stylesheets and images. It also covers the certificate, the GUI-opening requests, the proxy
 * configuration guides, documentation and bookmark files, the surf set page, the fallback redirect
 * and ?exit. Files a page reads are written into Running.work by write just before the request, so
 * each test sets up what it needs. All tests share one program started once in @BeforeAll, except
 * exitEndsProgram, which launches a JVM of its own so that ending it leaves the shared program
 * running.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program's web interface, through HTTP against the running program. */
class WebInterfaceTest {

	@BeforeAll
	static void start() throws Exception {
		Running.start();
	}

	/**
	 * Without a trailing slash: redirects to the start page are compared with exactly this form.
	 */
	private static String home() {
		return "http://127.0.0.1:" + Running.port;
	}

	/**
	 * Creates missing parent folders and overwrites any existing file, so tests can write the same
	 * path again.
	 */
	private static Path write(final String name, final String text) throws Exception {
		final Path p = Running.work.resolve(name);
		Files.createDirectories(p.getParent());
		return Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void mainVersionAndHelpPages() throws Exception {
		final Running.Response main = Running.get("/");
		assertEquals(200, main.status);
		// The start page names LicenseManager.productLabel, while /?version below names
		// LicenseManager.edition.
		assertTrue(main.body.contains("MM3-WebAssistant " + LicenseManager.productLabel + " 2017/431"), main.body);
		assertTrue(Running.get("/?version").body.contains("<table>MM3-WebAssistant " + LicenseManager.edition + " 2017/431"));
		assertTrue(Running.get("/?help").body.contains(Usage.text(true)));
	}

	@Test
	void proxyScriptSearchPluginAndMainWindowNameTheStartPort() throws Exception {
		assertEquals(home() + "/", ((MainWindow) GuiHolder.current).addressLabel.getText());
		final Running.Response pac = Running.get("/proxy.pac");
		assertTrue(pac.contentType.startsWith("application/x-ns-proxy-autoconfig"));
		// The script is compared in full: every URL is sent to this program's own port.
		assertEquals("function FindProxyForURL(url,host){\nreturn 'PROXY 127.0.0.1:" + Running.port + "';\n}", pac.body);
		final Running.Response xml = Running.get("/searchPlugin.xml");
		assertTrue(xml.contentType.startsWith("application/opensearchdescription+xml"));
		// The search template points at /search/ with the search terms followed by an asterisk.
		assertTrue(xml.body.contains("template='" + home() + "/search/?q={searchTerms}*'"), xml.body);
	}

	@Test
	void stylesheetsAndBlankImages() throws Exception {
		final Running.Response css = Running.get("/7.css");
		assertTrue(css.contentType.startsWith("text/css"));
		assertEquals(HtmlWriter.getConfigStyle(), css.body);
		// /7.css gives the configuration style, while another name such as lsr.css gives
		// HtmlWriter.getPageStyle for that name.
		assertEquals(HtmlWriter.getPageStyle("lsr"), Running.get("/lsr.css").body);
		final Running.Response png = Running.get("/28.png");
		assertEquals("image/png", png.contentType);
		// The first byte of the PNG signature is not ASCII, so the body read as text starts with
		// the replacement character and then PNG.
		assertTrue(png.body.startsWith("\uFFFDPNG"));
		final Running.Response ico = Running.get("/favicon.ico");
		assertEquals("image/vnd.microsoft.icon", ico.contentType);
		// A standard icon header: two reserved zero bytes, type 1 for an icon, and a count of one
		// image.
		assertTrue(ico.body.startsWith("\0\0\1\0\1\0"));
		// no such stylesheet or image: the start page
		assertEquals(home(), Running.get("/3.css").location);
		assertEquals(home(), Running.get("/logo.png").location);
	}

	@Test
	void certificateWhenPresent() throws Exception {
		// Written into the work folder's config/certificate, the file is served with the CA
		// certificate content type.
		write("config/certificate/MM3-WebAssistant.cer", "CERT");
		final Running.Response cer = Running.get("/MM3-WebAssistant.cer");
		assertEquals("application/x-x509-ca-cert", cer.contentType);
		assertEquals("CERT", cer.body);
	}

	@Test
	void guiRequestOpensWindowAndRedirects() throws Exception {
		// Each view answers with a redirect to the start page while its window opens.
		for (final String view : new String[] { "mainMenu", "surfSet", "mirror", "option" }) {
			final Running.Response r = Running.get("/?gui=" + view);
			assertEquals(302, r.status);
			assertEquals(home(), r.location);
		}
		// The empty task flushes the event queue so windows opened by the requests are showing
		// before they are collected.
		javax.swing.SwingUtilities.invokeAndWait(() -> { });
		final java.util.Set<String> open = new java.util.HashSet<>();
		for (final java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing()) open.add(w.getClass().getSimpleName());
		assertTrue(open.containsAll(java.util.List.of("NodeTreeFrame", "SurfSetDialog", "MainWindow")), open.toString());
	}

	@Test
	void proxyConfigurationGuides() throws Exception {
		assertEquals(200, Running.get("/proxyConfiguration/").status);
		for (final String page : new String[] { "Browser", "Firefox", "OperaClassic", "EdgeChromeOperaLan",
				"EdgeChromeOperaDialUpOffline", "EdgeChromeOperaDialUpOnline", "InternetExplorerWindowsLan",
				"InternetExplorerWindowsDialUpOffline", "InternetExplorerWindowsDialUpOnline", "SafariLan",
				"SafariDialUpOffline", "SafariDialUpOnline" }) {
			final Running.Response r = Running.get("/proxyConfiguration/" + page);
			assertEquals(200, r.status, page);
			// Each guide loads 9.css and carries this program's address and port as its ip
			// parameter.
			assertTrue(r.body.contains("9.css") && r.body.contains("ip=127.0.0.1:" + Running.port), page);
		}
		// Netscape has no guide and is sent back to the index by a relative path, while the index
		// without its slash gets an absolute redirect.
		assertEquals("/proxyConfiguration/", Running.get("/proxyConfiguration/Netscape").location);
		assertEquals(home() + "/proxyConfiguration/", Running.get("/proxyConfiguration").location);
	}

	@Test
	void documentationFromDocumentRoot() throws Exception {
		// The page's link to port 8080 is expected back rewritten to the running port, and the
		// page gets an infobar inserted.
		write("documentation/en/page.html",
				"<html><head><title>t</title></head><body>see http://127.0.0.1:8080/ now</body></html>");
		write("documentation/en/index.html", "<html><head></head><body>index</body></html>");
		final Running.Response page = Running.get("/documentation/en/page.html");
		assertEquals(200, page.status);
		assertTrue(page.body.contains("id='infobar'"), page.body);
		assertTrue(page.body.contains("see http://127.0.0.1:" + Running.port + "/ now"), page.body);
		// a missing page: the folder's index, else the vendor's site
		assertEquals(home() + "/documentation/en/index.html", Running.get("/documentation/en/gone.html").location);
		assertTrue(Running.get("/documentation/xx/gone.html").location.startsWith("http://" + Settings.current.getWebsite() + "/xx/"));
	}

	@Test
	void bookmarkFiles() throws Exception {
		write("links/list.txt", "a bookmark");
		// /bookmark/ serves the named file from the work folder as it is.
		assertEquals("a bookmark", Running.get("/bookmark/links/list.txt").body);
	}

	@Test
	void documentationAndBookmarksStayInTheWorkFolder() throws Exception {
		write("documentation/en/in.txt", "in");
		final String outside = Files.writeString(Files.createTempFile("mm3-outside", ".txt"), "outside").getFileName().toString();
		// A path climbing out with .. is not served: documentation answers with a redirect to the
		// website instead of the file.
		assertTrue(Running.get("/documentation/../../" + outside).location.startsWith("http://" + Settings.current.getWebsite() + "/"));
		// as for a missing bookmark file: no answer
		assertThrows(java.io.IOException.class, () -> Running.get("/bookmark/../" + outside));
	}

	@Test
	void surfSetPageListsCacheFolders() throws Exception {
		final Running.Response r = Running.get("/surfSet");
		assertEquals(200, r.status);
		// Each cache directory of the current surf set appears on the page.
		for (final File dir : Settings.current.proxySettings.directories) assertTrue(r.body.contains(dir.toString()), r.body);
	}

	@Test
	void otherPathsGoToStartPage() throws Exception {
		assertEquals(home(), Running.get("/no/such/page.html").location);
	}

	/** ?exit ends the program (not from another site's page), so it runs in a JVM of its own. */
	@Test
	void exitEndsProgram() throws Exception {
		final int port;
		// Binding port 0 lets the system pick a free port, which is then passed to the new program
		// as -proxyPort.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
				System.getProperty("java.class.path"), "de.mm3.ProxyOfflineBrowser", "-workdir",
				Files.createTempDirectory("mm3-exit").toString(), "-proxyPort", Integer.toString(port)).inheritIO().start();
		Running.Response r = null;
		// Up to 100 tries 200 ms apart while the new JVM is not yet accepting connections; r stays
		// null after each failed try.
		for (int i = 0; i < 100 && r == null; i++) {
			try {
				// a page of another site does not end the program
				r = Running.request(new java.net.URL("http://127.0.0.1:" + port + "/?exit"), java.net.Proxy.NO_PROXY,
						"Referer", "http://other.example/page.html");
			} catch (final java.io.IOException e) {
				Thread.sleep(200);
			}
		}
		// A Referer from another site does not end the program, so it is still there to answer the
		// request below.
		assertNotEquals("Exit", r.body);
		// typed in the browser, without a Referer, it ends the program
		r = Running.request(new java.net.URL("http://127.0.0.1:" + port + "/?exit"), java.net.Proxy.NO_PROXY);
		assertEquals("Exit", r.body);
		// waitFor gives true only if the process ended within 20 seconds, and its exit value must
		// then be 0.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
