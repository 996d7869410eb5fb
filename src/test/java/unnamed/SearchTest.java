/*
 * Builds a full-text index from real proxy traffic and queries it through the program's /search/
 * pages. browseAndIndex serves three linked HTML pages and an image from a local server, and
 * writes two surf sets whose folders are cacheA and cacheB. It also writes a cache-archive list
 * naming a third folder, starts the program and clears the trial flag. It then fetches the four
 * URLs through the proxy, converts a saved site into the archive folder with OptionsDialog, and
 * runs IndexerThread to the end with join. The tests then read the finished index. One of them
 * switches the searched archive by its key and back to cacheA, which the others search.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The full-text search of the cache: three linked pages browsed through the proxy, a saved site converted into a
 * cache archive folder, the indexer thread run on the surf set's cache folder and the archive folder, then the search
 * pages. They stand behind the trial check: this JVM sets the licence flag.
 */
class SearchTest {

	/**
	 * cache belongs to the set Main and receives the proxied pages; other belongs to Other and
	 * holds no pages; archive is the convert target named in cacheArchive.txt.
	 */
	static Path work, cache, other, archive;
	/**
	 * Base URL of the local server, including the port the OS chose.
	 */
	static String site;

	@BeforeAll
	static void browseAndIndex() throws Exception {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			// "/" is Alpha and links b.html, /b.html is Beta and links c.html, and every other
			// path is Gamma, which links back to "/". common is on all three pages, banana on two,
			// and abc9 and abc10 test the digit ordering.
			String html = p.equals("/") ? page("Alpha page", "apple banana common abc9", "b.html")
				: p.equals("/b.html") ? page("Beta page", "banana cherry common abc10", "c.html") : page("Gamma page", "common durian", "/");
			// Paths ending in .png get a few bytes typed image/png, so the cache holds one entry
			// that is not HTML; the statistics test expects it to stay out of the url count.
			byte[] b = p.endsWith(".png") ? new byte[] { (byte) 0x89, 'P', 'N', 'G' } : html.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", p.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		site = "http://127.0.0.1:" + h.getAddress().getPort();
		work = Files.createTempDirectory("mm3-search");
		cache = work.resolve("cacheA");
		other = work.resolve("cacheB");
		Files.createDirectories(work.resolve("config/surfSet"));
		Files.writeString(work.resolve("config/surfSet/Main.surfSet"), "MM3-WebAssistant SurfSet 1\r\ndirectories=" + cache + "\r\n");
		Files.writeString(work.resolve("config/surfSet/Other.surfSet"), "MM3-WebAssistant SurfSet 1\r\ndirectories=" + other + "\r\n");
		archive = work.resolve("converted");
		Files.createDirectories(work.resolve("CacheArchive"));
		// The archive list is a header line followed by the archive folder's path.
		Files.writeString(work.resolve("CacheArchive/cacheArchive.txt"), "MM3-WebAssistant CacheArchive 1\r\n" + archive + "\r\n");
		Path saved = Files.createDirectories(work.resolve("saved/www.example.org"));
		Files.writeString(saved.resolve("k.html"), page("Kiwi page", "kiwi", "/"));
		Running.start("-workdir", work.toString());
		// The flag is set after the start; without it the search pages stand behind the trial
		// check.
		LicenseManager.trialMode = false;
		// Every fetch must succeed, so cacheA holds the three pages and the image before indexing
		// starts.
		for (String p : new String[] { "/", "/b.html", "/c.html", "/logo.png" })
			assertEquals(200, Running.viaProxy(site + p).status);
		OptionsDialog convert = Wizards.onEdt(OptionsDialog::new);
		SwingUtilities.invokeAndWait(() -> {
			// The saved folder is the root to convert, and overrideCheck makes the conversion
			// write into pathField's folder instead of a default.
			convert.rootField.setText(saved.getParent().toString());
			convert.overrideCheck.doClick();
			convert.pathField.setText(archive.toString());
			convert.okButton.doClick();
		});
		// The second OK click is made only after the dialog reports mode 2, which the convert
		// tests treat as finished.
		Wizards.waitFor(() -> convert.mode == 2 ? convert : null);
		SwingUtilities.invokeAndWait(convert.okButton::doClick);
		// start followed by join runs the indexer to completion on this thread's schedule, so
		// every test sees a complete index.
		Thread indexer = new IndexerThread("", new Preferences());
		indexer.start();
		indexer.join();
	}

	/**
	 * The title goes into both title and h1 and the words into one paragraph, followed by a single
	 * link whose text is next.
	 */
	static String page(String title, String words, String link) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + words + "</p><a href='" + link
			+ "'>next</a></body></html>";
	}

	static String search(String q) throws Exception {
		return Running.get("/search/?q=" + URLEncoder.encode(q, "UTF-8")).body;
	}

	@Test
	void indexerWritesTheIndexIntoTheCacheFolder() throws Exception {
		// The index files are written inside the indexed cache folder itself.
		File dir = cache.resolve("mm3tools/www.de/WebAssistant/search").toFile();
		for (String f : new String[] { "url.db", "domain.db", "domain.index", "word.db", "word.index", "table.db", "meta.txt" })
			assertTrue(new File(dir, f).isFile(), f);
		assertTrue(Settings.current.archives.containsValue(cache.toFile()));
		assertTrue(Settings.current.archives.containsValue(other.toFile()));
		// the surf set's folder is offered as used, the other set's folder as not used
		String form = search("");
		// The form lists used folders after the #1076 label and unused ones after the deActiv
		// element. The order of indexes checks that cacheA is in the first group and cacheB in the
		// second.
		int used = form.indexOf("label='#1076'"), unused = form.indexOf("id='deActiv'");
		assertTrue(used > 0 && used < form.indexOf(cache.toString()) && form.indexOf(cache.toString()) < unused
			&& unused < form.indexOf(other.toString()), form);
	}

	@Test
	void wordAndSiteQueriesListThePagesWithTheirTitles() throws Exception {
		String banana = search("banana");
		// banana is on Alpha and Beta; adding cherry keeps only pages that hold both words, which
		// is Beta alone.
		assertTrue(banana.contains("Alpha page") && banana.contains("Beta page") && !banana.contains("Gamma page"), banana);
		String both = search("banana cherry");
		assertTrue(both.contains("Beta page") && !both.contains("Alpha page"), both);
		// zero hits per page reads as ten
		String zero = Running.get("/search/?q=banana&hit=0").body;
		assertTrue(zero.contains("Alpha page") && zero.contains("Beta page"), zero);
		// abc9 is matched as a whole word, so abc10 on Beta does not count.
		String exact = search("abc9");
		assertTrue(exact.contains("Alpha page") && !exact.contains("Beta page"), exact);
		String host = search("site:127.0.0.1");
		assertTrue(host.contains("Alpha page") && host.contains("Beta page") && host.contains("Gamma page"), host);
		assertTrue(host.contains(site + "/b.html"), host);
		// a hit's site link searches its words on that site
		String link = banana.substring(banana.indexOf("/search/?q=banana+site:")).split("'")[0].replace("&amp;", "&");
		String onSite = Running.get(link).body;
		assertTrue(onSite.contains("Alpha page") && onSite.contains("Beta page"), onSite);
	}

	@Test
	void prefixAndFrequencyListsOrderTheWordsAsTheReadersDo() throws Exception {
		String prefix = search("cher*");
		assertTrue(prefix.contains("Beta page") && !prefix.contains("Alpha page"), prefix);
		// abc9 sorts before abc10 because digit runs compare by number, so the prefix abc1 matches
		// only abc10, with the prefix in bold.
		String digits = search("wordAlphabetical:abc1*");
		assertTrue(digits.contains("<b>abc1</b>0") && !digits.contains("abc9"), digits);
		// common is on three pages and cherry on one, so the frequency list puts common first.
		String frequency = search("wordFrequency:c*");
		int common = frequency.indexOf("<b>c</b>ommon"), cherry = frequency.indexOf("<b>c</b>herry");
		assertTrue(common > 0 && common < cherry, frequency);
	}

	@Test
	void noHitAndEmptyQuery() throws Exception {
		String none = search("zebra");
		assertTrue(none.contains("class='no'") && !none.contains("Alpha page"), none);
		// Without q the page shows only the form, with no word section.
		String form = Running.get("/search/").body;
		assertTrue(form.contains("name='q'") && !form.contains("<div id='word'>"), form);
	}

	@Test
	void statisticsCountTheIndexAndNameAFolderWithout() throws Exception {
		String stats = Running.get("/search/statistic").body;
		// word: 12 words; domain: 1; url: 3 pages (the image is not indexed)
		assertTrue(stats.contains("<b>" + cache + "</b>"), stats);
		// The 12 words are alpha, beta, gamma, page, next and the seven body words apple, banana,
		// cherry, common, durian, abc9 and abc10.
		assertTrue(stats.contains("<th>word</th><td>12</td>") && stats.contains("<th>domain</th><td>1</td>")
			&& stats.contains("<th>url</th><td>3</td>"), stats);
		// cacheB has no index, so the statistics page names it after the #326 text.
		assertTrue(stats.contains("#326<b>" + other + "</b>"), stats);
	}

	/** The key of a folder in the search form's archive list. */
	static String key(String form, Path dir) {
		// Finds the folder's path in the form, steps back to the nearest value=' before it, and
		// skips those 7 characters; the key is the text up to the next quote.
		int at = form.lastIndexOf("value='", form.indexOf(dir.toString())) + 7;
		return form.substring(at, form.indexOf('\'', at));
	}

	@Test
	void theArchiveFolderThatTheConvertWroteIsIndexedAndSearchedByItsKey() throws Exception {
		String form = search("");
		// The archive search rebuilds the page's URL from the host folder the converter wrote.
		String kiwi = Running.get("/search/?q=kiwi&archiv=" + key(form, archive)).body;
		// back to the surf set's folder, which the other tests search
		String inCache = Running.get("/search/?q=kiwi&archiv=" + key(form, cache)).body;
		assertTrue(kiwi.contains("<a href='http://www.example.org/k.html'>"), kiwi);
		assertFalse(inCache.contains("k.html"), inCache);
	}

	@Test
	void suggestionsNameTheCachedHosts() throws Exception {
		// The suggestions answer is JSON: the typed text, then the cached host names that start
		// with it.
		assertEquals("[\"127\",[\"127.0.0.1\"]]", Running.get("/search/?suggestions=127").body);
	}
}
