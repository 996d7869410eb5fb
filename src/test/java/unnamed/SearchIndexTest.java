package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The search index: records in natural order (digit runs by number), word lists by prefix and by frequency.
 * The search is called directly: in trial mode (no licence) the web interface serves a notice instead.
 */
class SearchIndexTest {
	static File root;

	@BeforeAll
	static void writeIndex() throws Exception {
		root = Files.createTempDirectory("search").toFile();
		File dir = new File(root, "mm3tools/www.de/WebAssistant/search");
		dir.mkdirs();
		new File(dir, "meta.txt").createNewFile();
		// urls 0..2; each word with the urls that hold it
		String[] words = { "apricot", "abc10", "apple", "abc9" };
		int[][] hits = { { 2 }, { 0 }, { 0, 1 }, { 1 } };
		Integer[] order = { 0, 1, 2, 3 };
		// word.db must be in the search's order, digit runs by number: abc9, abc10, apple,
		// apricot.
		Arrays.sort(order, (a, b) -> BaseServlet.sortOrder.compare(words[a], words[b]));
		long[] urlAt = new long[3];
		IndexFile url = new IndexFile(new File(dir, "url.db"), "rw"), wordDb = new IndexFile(new File(dir, "word.db"), "rw"),
			wordIndex = new IndexFile(new File(dir, "word.index"), "rw"), table = new IndexFile(new File(dir, "table.db"), "rw");
		for (int i = 0; i < 3; i++) {
			// A url's id is its byte offset in url.db.
			urlAt[i] = url.file.getFilePointer();
			url.writeString("http://site.example/" + i);
		}
		url.writePointer(3);
		for (int w : order) {
			// word.index holds a pointer per word into word.db; word.db holds the word, then a
			// pointer to its list in table.db.
			wordIndex.writePointer(wordDb.file.getFilePointer());
			wordDb.writeString(words[w]);
			wordDb.writePointer(table.file.getFilePointer());
			// Each list: its count, then the url ids.
			table.writeCount(hits[w].length);
			for (int u : hits[w]) table.writeId((int) urlAt[u]);
		}
		for (IndexFile f : new IndexFile[] { url, wordDb, wordIndex, table }) f.file.close();
		new File(dir, "domain.index").createNewFile();
		// Registered as t, the name the archiv parameter picks.
		Settings.current.archives.put("t", root);
	}

	static String search(String q) {
		Preferences p = new Preferences();
		p.put("q", q);
		p.put("archiv", "t");
		return new SearchHandler().search(p);
	}

	@Test
	void prefixWithDigitsFindsTheWordsAfterOthers() throws Exception {
		// abc9 sorts before abc10, so the prefix abc1 is not contiguous in word.db
		String page = search("wordAlphabetical:abc1*");
		assertTrue(page.contains("<b>abc1</b>0"), page);
		assertFalse(page.contains("abc9"), page);
	}

	@Test
	void frequencyListPutsTheMostUsedWordFirst() throws Exception {
		String page = search("wordFrequency:ap*");
		int apple = page.indexOf("<b>ap</b>ple"), apricot = page.indexOf("<b>ap</b>ricot");
		// apple is in two urls, apricot in one.
		assertTrue(apple > 0 && apple < apricot, page);
	}
}
