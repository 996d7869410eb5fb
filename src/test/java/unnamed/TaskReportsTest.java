/*
 * Runs the mirror, update and convert jobs and the history pages against one local site, in Order
 * 0 to 4. All tests share the program from Running.start with its cache and report folders. The
 * site's /index.html links a.html and b.html. Every other path answers "page <path> #n" with n
 * from the shared counter hits, so two fetches of the same page return different bodies; paths
 * starting /missing answer 404. Results appear after the button click returns, so the helpers poll
 * for up to 30 seconds, and each test deletes its report before the next run because report
 * expects exactly one file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

/**
 * The mirror, update and convert runs with their report pages, and the history pages, behind the trial check
 * (passed by the licence flag, in this JVM only), against a local site.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskReportsTest {

	static HttpServer site;
	/**
	 * Incremented from the server's handler threads for every non-index request; the update test
	 * uses it to tell an old copy from a new one.
	 */
	static final AtomicInteger hits = new AtomicInteger();

	@BeforeAll
	static void start() throws Exception {
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", x -> {
			// getPath drops any query, so "?x" variants get the same page.
			final String path = x.getRequestURI().getPath();
			final byte[] b = (path.equals("/index.html") ? "<a href='a.html'>a</a> <a href=\"b.html\">b</a>"
					: "page " + path + " #" + hits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html");
			x.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		site.start();
		Running.start();
		// Set after the start, since the mirror, update and history features below need it; test 0
		// sets it to true only for its own body.
		LicenseManager.proMode = false;
	}

	static String url(final String path) {
		return "http://127.0.0.1:" + site.getAddress().getPort() + path;
	}

	/**
	 * Asks ArchiveReader which file the URL maps to in the current set's directories; the file
	 * need not exist yet, so tests can wait for it to appear.
	 */
	static File cached(final String url) {
		return new ArchiveReader(new HttpRequest(url), Settings.current.proxySettings.directories, null, null, 0, null).getOutputFile();
	}

	static void waitFor(final BooleanSupplier done) throws InterruptedException {
		// 300 rounds of 100 ms give about 30 seconds; the final assert fails the test if the
		// condition never became true.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/** The only report in report/<dir>/, once it contains the text. */
	static File report(final String dir, final String text) throws InterruptedException {
		final File[] found = new File[1];
		waitFor(() -> {
			final File[] files = new File(Running.work.toFile(), "report/" + dir).listFiles(File::isFile);
			// No folder, an empty folder or more than one file all mean "keep waiting", so a
			// leftover report from an earlier run makes this time out.
			found[0] = files == null || files.length != 1 ? null : files[0];
			try {
				return found[0] != null && Files.readString(found[0].toPath()).contains(text);
			} catch (Exception e) {
				return false;
			}
		});
		return found[0];
	}

	static String path(final String dir, final File file) {
		// URLEncoder turns a space into +, which in a path is not a space, so it is replaced by
		// %20; e.g. "a b.txt" becomes "a%20b.txt".
		return dir + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * Finds a showing JFrame whose content pane is of the given type, or returns null if none is
	 * showing.
	 */
	static <T> T window(final Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JFrame && type.isInstance(((JFrame) w).getContentPane()))
				return type.cast(((JFrame) w).getContentPane());
		return null;
	}

	static String wellFormed(final Running.Response r) throws Exception {
		assertEquals(200, r.status);
		final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// External DTD loading is switched off so parsing needs no network. The entities &nbsp;
		// and &copy; are then undefined, so they are replaced by numeric references before
		// parsing.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.newDocumentBuilder().parse(new InputSource(new StringReader(r.body.replace("&nbsp;", "&#160;").replace("&copy;", "&#169;"))));
		return r.body;
	}

	@Test
	@Order(0)
	void inTrialTheMirrorWindowDoesNotOpenAndItsReportsShowTheFeaturePage() throws Exception {
		LicenseManager.proMode = true;
		try {
			// Even in trial mode gui=mirror still redirects, but no mirror window may open.
			assertEquals(302, Running.get("/?gui=mirror").status);
			// Empty runnable: it waits until the event thread has handled the request before the
			// window is looked for.
			SwingUtilities.invokeAndWait(() -> { });
			assertNull(window(MirrorOptionsPanel.class));
			assertTrue(Running.get("/mirror/").body.contains("#382"));
			// the feature pages link the program's stylesheet, icon and logo
			for (String page : new String[] { "/mirror/", "/update/", "/history/" })
				assertTrue(Running.get(page).body.contains("href='/6.css'"), page);
		} finally {
			LicenseManager.proMode = false;
		}
	}

	@Test
	@Order(1)
	void mirrorRunFillsTheCacheAndItsReportListsReloadsAndIsDeleted() throws Exception {
		// Mirroring fetches from the site, so the proxy must be online.
		Running.get("/?isOnline=yes");
		assertEquals(302, Running.get("/?gui=mirror").status);
		SwingUtilities.invokeAndWait(() -> { });
		final MirrorOptionsPanel mirror = window(MirrorOptionsPanel.class);
		final JTextArea rules = Wizards.all(mirror, JTextArea.class).get(0);
		assertTrue(rules.isShowing() && rules.getText().contains("match=*.*.com/path/*/*.html"), rules.getText());
		// the template left as it is takes no link: the start page only
		SwingUtilities.invokeAndWait(() -> {
			mirror.urlField.setText(url("/index.html"));
			mirror.startButton.doClick();
		});
		final File first = report("mirror", url("/index.html"));
		// The start button becomes enabled again when the run has ended.
		waitFor(mirror.startButton::isEnabled);
		assertFalse(Files.readString(first.toPath()).contains(url("/a.html")) || cached(url("/a.html")).exists());
		// Removed so the next report call finds exactly one mirror report.
		assertTrue(first.delete());

		// A match rule covering every path on the local site replaces the template, so the links
		// a.html and b.html are followed.
		final String match = "match=127.0.0.1:" + site.getAddress().getPort() + "/*";
		SwingUtilities.invokeAndWait(() -> {
			rules.setText(rules.getText().replace("match=*.*.com/path/*/*.html", match));
			Wizards.all(mirror, JCheckBox.class).stream().filter(b -> b.getText().equals("#241")).findFirst().get().doClick();
			mirror.startButton.doClick();
		});
		final File log = report("mirror", url("/b.html"));
		final String stored = Files.readString(mirror.configFile().toPath());
		assertTrue(stored.contains("matchEnabled=true\n") && stored.contains(match) && !stored.contains("*.com"), stored);
		// The cached b.html shows the run followed the links from the start page.
		waitFor(cached(url("/b.html"))::isFile);
		assertTrue(Files.readString(cached(url("/a.html")).toPath()).contains("page /a.html"));

		assertTrue(Running.get("/mirror/").body.contains(log.getName()));
		final String listed = Running.get(path("/mirror/", log)).body;
		assertTrue(listed.contains(url("/index.html")) && listed.contains(url("/a.html")) && listed.contains(url("/b.html")), listed);
		// ?load requests the listed URLs again and prints each as "url: status". ?report answers
		// 302 and deletes the report file.
		assertTrue(Running.get(path("/mirror/", log) + "?load").body.contains(url("/a.html") + ": 200"));
		assertEquals(302, Running.get(path("/mirror/", log) + "?report").status);
		assertFalse(log.exists());

		// a start URL that cannot be fetched: the file-not-found list
		waitFor(mirror.startButton::isEnabled);
		SwingUtilities.invokeAndWait(() -> {
			mirror.urlField.setText(url("/missing.html"));
			mirror.startButton.doClick();
		});
		// A start URL that failed is reported in the fileNotFound subfolder instead.
		final File missing = report("mirror/fileNotFound", url("/missing.html"));
		assertTrue(Running.get("/mirror/fileNotFound/").body.contains(missing.getName()));
		assertTrue(Running.get(path("/mirror/fileNotFound/", missing)).body.contains(url("/missing.html")));
	}

	@Test
	@Order(2)
	void updateRunCopiesOldPagesThatSyncBringsIntoTheCache() throws Exception {
		Running.get("/?isOnline=yes");
		final String page = url("/u/p.html");
		final File entry = cached(page);
		// The entry's path relative to the cache folder is reused to find its copy in the update
		// run's folder.
		final Path inCache = Settings.current.proxySettings.directories[0].toPath().relativize(entry.toPath());
		Running.viaProxy(page);
		waitFor(entry::isFile);
		final byte[] old = Files.readAllBytes(entry.toPath());
		// The entry is backdated by two days (2 × 86,400,000 ms) so the update run treats it as
		// old.
		final long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
		assertTrue(entry.setLastModified(twoDaysAgo));
		final CacheUpdatePanel[] update = new CacheUpdatePanel[1];
		SwingUtilities.invokeAndWait(() -> update[0] = new CacheUpdatePanel(new Preferences()));
		SwingUtilities.invokeAndWait(() -> update[0].startButton.doClick());
		final File log = report("update", page);
		final File folder = ((UpdateConfig) update[0].config).resolvedDir;
		// The body starts after the first blank line; it differs from the old entry because the
		// hits counter moved between fetches.
		final String copy = Files.readString(folder.toPath().resolve(inCache)), body = copy.substring(copy.indexOf("\r\n\r\n") + 4);
		assertTrue(copy.startsWith("HTTP/1.1 200") && copy.contains("Content-Location: " + page), copy);
		assertFalse(new String(old, StandardCharsets.UTF_8).endsWith(body));

		assertTrue(Running.get("/update/").body.contains(log.getName()));
		final String shown = Running.get(path("/update/", log)).body;
		assertFalse(shown.contains("class='error'"), shown);
		assertTrue(shown.contains(folder.getPath()) && shown.contains("/u/p.html"), shown);

		// the cache still holds the old copy: ?sync brings in the new one, which the proxy then serves offline
		waitFor(() -> entry.lastModified() > twoDaysAgo);
		// After the run has touched the entry, the old bytes and the old time are put back so that
		// ?sync has something to replace.
		Files.write(entry.toPath(), old);
		assertTrue(entry.setLastModified(twoDaysAgo));
		assertEquals(200, Running.get(path("/update/", log) + "?sync").status);
		assertEquals(copy, Files.readString(entry.toPath()));
		// archiv=del and report=del remove both the update folder and the report, answering 302.
		assertEquals(302, Running.get(path("/update/", log) + "?archiv=del&report=del").status);
		assertFalse(log.exists() || folder.exists());
		Running.get("/?isOnline=no");
		// Offline, the proxy now serves the body that sync brought into the cache.
		assertEquals(body, Running.viaProxy(page).body);
		Running.get("/?isOnline=yes");
	}

	@Test
	@Order(3)
	void convertMakesCacheEntriesThatTheProxyServesOffline() throws Exception {
		final Path root = Files.createTempDirectory("mm3-saved");
		final Path saved = Files.createDirectories(root.resolve("www.example.org/a")).resolve("b.html");
		Files.writeString(saved, "<html>b</html>");
		final OptionsDialog[] convert = new OptionsDialog[2];
		SwingUtilities.invokeAndWait(() -> {
			convert[0] = new OptionsDialog();
			convert[0].rootField.setText(root.toString());
			convert[0].okButton.doClick();
		});
		// mode 2 means the conversion has finished.
		waitFor(() -> convert[0].mode == 2);
		Running.get("/?isOnline=no");
		final Running.Response r = Running.viaProxy("http://www.example.org/a/b.html");
		assertEquals(200, r.status);
		assertTrue(r.contentType.startsWith("text/html"));
		assertEquals("<html>b</html>", r.body);
		assertTrue(Running.viaProxy("http://" + Settings.current.domain + "/").body.contains("example"));

		// an existing entry is kept; a root folder that does not exist shows the error and converts nothing
		Files.writeString(saved, "<html>new</html>");
		SwingUtilities.invokeAndWait(() -> {
			convert[0] = new OptionsDialog();
			convert[0].rootField.setText(root.toString());
			convert[0].okButton.doClick();
			convert[1] = new OptionsDialog();
			convert[1].rootField.setText(root.resolve("none").toString());
			convert[1].okButton.doClick();
		});
		// Only the first dialog is waited for; the second, with a missing root, is expected to
		// show the path in its error text and stay in mode 0.
		waitFor(() -> convert[0].mode == 2);
		assertEquals("<html>b</html>", Running.viaProxy("http://www.example.org/a/b.html").body);
		assertTrue(convert[1].errorText.getText().contains(root.resolve("none").toString()));
		assertEquals(0, convert[1].mode);
		Running.get("/?isOnline=yes");
	}

	@Test
	@Order(4)
	void historyPagesAreWellFormedAndListTheLoggedUrls() throws Exception {
		// This produces one online hit, one offline hit and one offline 404, then goes back online
		// so later requests are fetched normally.
		Running.get("/?isOnline=yes");
		Running.viaProxy(url("/h.html"));
		Running.get("/?isOnline=no");
		Running.viaProxy(url("/h.html"));
		assertEquals(404, Running.viaProxy(url("/gone.html")).status);
		Running.get("/?isOnline=yes");

		// Every history page must parse as XML; wellFormed also checks for status 200.
		final String top = wellFormed(Running.get("/history/"));
		assertTrue(top.contains("href='/history/online'") && top.contains("href='/history/offline'") && top.contains("href='/history/fileNotFound'"));
		assertTrue(wellFormed(Running.get("/history/online")).contains(url("/h.html")));
		final String offline = wellFormed(Running.get("/history/offline"));
		assertTrue(offline.contains(url("/h.html")) && offline.contains("<h1>") && offline.contains("/history/offline?load"));
		assertTrue(wellFormed(Running.get("/history/fileNotFound")).contains(url("/gone.html")));
		assertTrue(Running.get("/history/offline?load").body.contains(url("/h.html") + ": 200"));
		// ?report deletes the fileNotFound log and answers 302.
		assertEquals(302, Running.get("/history/fileNotFound?report").status);
		assertFalse(HistoryFiles.fileNotFoundFile.exists());
	}
}
