package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The batch job the set-up wizard starts for the search index of the cache (option indexer): for each cache
 * folder of the current surf set and each cache archive folder ({@link Settings#archiveFiles}), the words of its
 * cached HTML and text pages, written where the search page reads them (mm3tools/www.de/WebAssistant/search/ in
 * the folder), in the format of {@link IndexFile}.
 */
final class IndexerThread extends Thread {
	private final Preferences prefs;

	IndexerThread(final String name, final Preferences prefs) {
		super(name);
		this.prefs = prefs;
	}

	/** Adds a cache folder to the search's archives ({@link Settings#archives}) unless it is there; its key is its number. */
	@SuppressWarnings("unchecked")
	static void register(final File dir) {
		final Map<String, File> archives = Settings.current.archives;
		// The key is the count before the put: with two archives present, the new one gets "2".
		if (!archives.containsValue(dir)) archives.put(String.valueOf(archives.size()), dir);
	}

	@Override
	public void run() {
		final File[] dirs = Settings.current.proxySettings.directories;
		// Directories may be null. The linked set keeps the surf-set folders first and drops an
		// archive folder that is already listed, so no folder is indexed twice.
		final LinkedHashSet<File> all = new LinkedHashSet<>(Arrays.asList(dirs == null ? new File[0] : dirs));
		all.addAll(Arrays.asList(Settings.current.archiveFiles));
		for (final File dir : all)
			try {
				// Paths that are not folders are skipped. An I/O failure in one folder is printed
				// and the next folder is still indexed.
				if (dir.isDirectory()) index(dir);
			} catch (final IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Writes the index of one cache folder: url.db holds the URLs grouped by domain folder, domain.db and word.db
	 * their records in {@link BaseServlet#sortOrder}, each with an .index of pointers, table.db the URLs of each
	 * word; meta.txt, written last, marks the index as present.
	 */
	static void index(final File dir) throws IOException {
		final EntryReader reader = new EntryReader();
		final NameSplitter names = new NameSplitter();
		// Keyed by domain folder name in sortOrder, so the domain.db records come out in that
		// order.
		final TreeMap<String, TreeSet<String>> sites = new TreeMap<>(BaseServlet.sortOrder);
		for (final File domain : UpdateTask.list(dir))
			if (!"mm3tools".equals(domain.getName()))
				for (final File host : UpdateTask.list(domain))
					if (host.isDirectory())
						walk(reader, host, names.split(domain.getName(), host.getName()) + '/', sites.computeIfAbsent(domain.getName(), d -> new TreeSet<>()));
		sites.values().removeIf(TreeSet::isEmpty);
		final File folder = new File(dir, "mm3tools/www.de/WebAssistant/search/"), meta = new File(folder, "meta.txt");
		folder.mkdirs();
		// The marker is removed before any .db file is rewritten, so a run that stops part way
		// leaves no marker of a present index.
		meta.delete();
		final IndexFile url = create(folder, "url.db"), domainDb = create(folder, "domain.db"), domainIndex = create(folder, "domain.index");
		final TreeMap<String, ArrayList<Integer>> words = new TreeMap<>(BaseServlet.sortOrder);
		int count = 0;
		for (final Map.Entry<String, TreeSet<String>> site : sites.entrySet()) {
			// Each domain record holds its name, its URL count and the offset of its first URL.
			// That offset stays valid because one domain's URLs are written one after another.
			domainIndex.writePointer(domainDb.file.getFilePointer());
			domainDb.writeString(site.getKey());
			domainDb.writeCount(site.getValue().size());
			domainDb.writePointer(url.file.getFilePointer());
			for (final String u : site.getValue()) {
				// A URL's id is its byte offset in url.db, taken before its string is written; the
				// int cast limits ids to offsets below 2^31.
				final Integer id = (int) url.file.getFilePointer();
				url.writeString(u);
				count++;
				for (final String w : words(reader, u, dir))
					words.computeIfAbsent(w, k -> new ArrayList<>()).add(id);
			}
		}
		// The URL count goes after the last URL record.
		url.writePointer(count);
		final IndexFile wordDb = create(folder, "word.db"), wordIndex = create(folder, "word.index"), table = create(folder, "table.db");
		for (final Map.Entry<String, ArrayList<Integer>> w : words.entrySet()) {
			wordIndex.writePointer(wordDb.file.getFilePointer());
			wordDb.writeString(w.getKey());
			wordDb.writePointer(table.file.getFilePointer());
			table.writeCount(w.getValue().size());
			for (final int id : w.getValue())
				table.writeId(id);
		}
		for (final IndexFile f : new IndexFile[] { url, domainDb, domainIndex, wordDb, wordIndex, table })
			f.file.close();
		// Written only after every index file is closed.
		Files.write(meta.toPath(), (new java.util.Date() + "\r\n").getBytes(StandardCharsets.UTF_8));
		register(dir);
	}

	/** Adds the URLs of the HTML and text entries below a cached folder (not redirects); url ends with '/'. */
	private static void walk(final EntryReader reader, final File folder, final String url, final TreeSet<String> urls) {
		for (final File f : UpdateTask.list(folder)) {
			final String name = f.getName();
			if (f.isDirectory()) {
				walk(reader, f, url + name + '/', urls);
				continue;
			}
			final FileEntry e = new FileEntry(f, name);
			try {
				// A file that is not a readable cached entry throws and is skipped.
				reader.readEntry(e, null);
			} catch (final Exception notCached) {
				continue;
			}
			// Kind 1 is left out as the redirect; only types 1 and 7 are taken, and unfinished
			// ".part" files are skipped.
			if (e.kind != 1 && (e.type == 1 || e.type == 7) && !name.endsWith(".part"))
				urls.add(url + ("index.MM3.html".equals(name) ? "" : ArchiveReader.decodeName(name)));
		}
	}

	/** The words of a cached page's title and text, lower case, each once. */
	private static HashSet<String> words(final EntryReader reader, final String url, final File dir) {
		final HashSet<String> words = new HashSet<>();
		try {
			final SnippetRecord r = reader.read(url, new File[] { dir }, null);
			// Splits on runs of anything but letters and digits. A leading separator yields an
			// empty first piece, hence the isEmpty check.
			for (final String w : (r.title + ' ' + r.excerpt).toLowerCase().split("[^\\p{L}\\p{N}]+"))
				if (!w.isEmpty()) words.add(w);
		} catch (final Exception unreadable) {
		}
		// An unreadable page gives no words, but its URL stays in url.db.
		return words;
	}

	private static IndexFile create(final File folder, final String name) throws IOException {
		final File f = new File(folder, name);
		// Deleted first so the new file starts empty and its offsets begin at 0.
		f.delete();
		return new IndexFile(f, "rw");
	}
}
