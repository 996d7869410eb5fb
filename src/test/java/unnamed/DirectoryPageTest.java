/*
 * Fills the running program's first cache folder with stored responses. Then it fetches the
 * overview at the program's own domain, and the index.MM3.ls listings, through the proxy. Host
 * names and link targets are pulled out of the HTML with regular expressions, so their order can
 * be compared. The fixture mixes two domains that share a first letter (alpha, axis), a host with
 * a port, and files of different sizes and types. That way sorting, letter counts, query filters
 * and paging each give a distinct result. The last test calls SearchFilter and NameSplitter
 * directly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cache overview at the virtual site address and the cached folder listings, through the running program. */
class DirectoryPageTest {

	/**
	 * site is set in fill, once the program has loaded its settings. docs is the folder every
	 * listing test reads.
	 */
	static String site, docs = "http://www.alpha.com/docs/";

	/** Lays out a cache as the proxy stores it: domain/host[_port]/path/name, the response as received. */
	@BeforeAll
	static void fill() throws Exception {
		Running.start();
		site = "http://" + Settings.current.domain + "/";
		put("http://www.alpha.com/", "text/html", 1);
		put("http://docs.alpha.com/", "text/html", 1);
		put("http://www.axis.com/", "text/html", 1);
		put("http://www.beta.org/x/y.html", "text/html", 1);
		put("http://gamma.net:8080/", "text/html", 1);
		put("http://shop.zeta.de/", "text/html", 1);
		put(docs + "a.html", "text/html", 30);
		put(docs + "b.html", "text/html", 12);
		put(docs + "c.html", "text/html", 20);
		put(docs + "manual.pdf", "application/pdf", 0);
		put(docs + "style.css", "text/css", 5);
		put(docs + "old/p.html", "text/html", 5);
	}

	static void put(final String url, final String type, final int size) throws Exception {
		// The file lies at the key that ArchiveReader computes for the request, below the first
		// cache folder.
		final File f = new File(Settings.current.proxySettings.directories[0], new ArchiveReader(new HttpRequest(url), null, null, null, 0, null).key);
		f.getParentFile().mkdirs();
		// The body is size characters of "x", so file sizes set the order by size: a.html 30,
		// c.html 20, b.html 12, giving "a c b".
		Files.write(f.toPath(), ("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Location: " + url + "\r\n\r\n" + "x".repeat(size))
				.getBytes(StandardCharsets.UTF_8));
	}

	static String page(final String url) throws Exception {
		final Running.Response r = Running.viaProxy(url);
		assertEquals(200, r.status, url);
		return r.body;
	}

	/**
	 * Joins group 1 of every match with single spaces. No match gives "".
	 */
	static String all(final String text, final String regex) {
		final Matcher m = Pattern.compile(regex).matcher(text);
		final StringBuilder b = new StringBuilder();
		while (m.find()) b.append(' ').append(m.group(1));
		return b.toString().trim();
	}

	/** The hosts an overview lists, in order. */
	static String hosts(final String body) {
		return all(body, "<th><a href='http://([^/']*)/index.MM3.ls'>ls</a>");
	}

	/** The folders and paged files a listing links, in order (without the other files below the line). */
	static String files(final String body) {
		// Keeps the body from the content div up to the first "<hr />". Appending "<hr />" makes a
		// page without one keep everything to its end. Rows match whether the link sits in a th or
		// a td cell.
		return all((body + "<hr />").substring(body.indexOf("<div id='content'>"), (body + "<hr />").indexOf("<hr />")), "<tr><t[hd]><a href='([^']*)'");
	}

	@Test
	void overviewListsTheCachedDomainsWithLetterCounts() throws Exception {
		final String body = page(site);
		final String l = "<a href='http://" + Settings.current.domain + "?";
		// Letter links carry their domain count as title: a has two (alpha, axis), b has one.
		assertTrue(body.contains(l + "a' title='2'>a</a> " + l + "b' title='1'>b</a> " + l + "g'"), body);
		assertTrue(body.contains("#1074 5 5"), body);
		// Hosts are ordered by domain name (alpha, axis, beta, gamma, zeta), then by host within a
		// domain. The port stays part of the host.
		assertEquals("docs.alpha.com www.alpha.com www.axis.com www.beta.org gamma.net:8080 shop.zeta.de", hosts(body));
		assertTrue(body.contains("alpha<b>.com</b>") && body.contains("gamma<b>.net:8080</b>"), body);
	}

	@Test
	void overviewQueryFormsPickTheDomains() throws Exception {
		// "al" picks alpha but not axis. The letter "a" picks both. "*eta" matches names ending in
		// eta. "*LPH*" shows matching ignores case. ".org" filters by top level, and "axis.com" by
		// name and top level. d= and domain= give the same results as q=.
		assertEquals("docs.alpha.com www.alpha.com", hosts(page(site + "?q=al")));
		assertEquals("docs.alpha.com www.alpha.com www.axis.com", hosts(page(site + "?a")));
		assertTrue(page(site + "?a").contains("<b title='2'>a</b>"));
		assertEquals("www.beta.org shop.zeta.de", hosts(page(site + "?q=*eta")));
		assertEquals("docs.alpha.com www.alpha.com", hosts(page(site + "?q=*LPH*")));
		assertEquals("www.beta.org", hosts(page(site + "?q=.org")));
		assertEquals("www.axis.com", hosts(page(site + "?q=axis.com")));
		assertEquals("docs.alpha.com www.alpha.com", hosts(page(site + "?d=alpha")));
		assertEquals("gamma.net:8080", hosts(page(site + "?domain=gamma")));
		final String none = page(site + "?q=nothing");
		assertEquals("", hosts(none));
		// With no match the host list is empty, and the search field shows the query completed
		// with "*".
		assertTrue(none.contains("#1074 0 5") && none.contains("value='nothing*'"), none);
	}

	@Test
	void listingShowsFoldersAndFilesWithTheSortSubdirAndFilterOptions() throws Exception {
		// The folder link comes first, then the paged files. style.css is linked on the page but
		// lies below the line, so files() leaves it out. sort=size orders by size, largest first.
		// subdir=yes adds old/p.html.
		assertEquals("old/index.MM3.ls a.html b.html c.html manual.pdf", files(page(docs + "index.MM3.ls?subdir=no&sort=name")));
		assertTrue(page(docs + "index.MM3.ls").contains("<a href='style.css'>style.css</a>"));
		assertEquals("old/index.MM3.ls a.html c.html b.html manual.pdf", files(page(docs + "index.MM3.ls?sort=size")));
		assertEquals("old/index.MM3.ls a.html b.html c.html old/p.html manual.pdf", files(page(docs + "index.MM3.ls?sort=type&subdir=yes")));
		assertEquals("old/index.MM3.ls a.html b.html c.html manual.pdf", files(page(docs + "index.MM3.ls?sort=name&subdir=no")));
		// Wildcard filters apply to the files only; the old folder link is kept under every
		// filter.
		assertEquals("old/index.MM3.ls b.html", files(page(docs + "index.MM3.ls?q=b*")));
		assertEquals("old/index.MM3.ls a.html b.html c.html", files(page(docs + "index.MM3.ls?q=*.html")));
		assertEquals("old/index.MM3.ls manual.pdf", files(page(docs + "index.MM3.ls?q=*anu*")));
		final String m = page(docs + "index.MM3.ls?m");
		assertTrue(m.contains("<b title='1'>m</b>") && m.contains("<a href='index.MM3.ls?a' title='1'>a</a>"), m);
		// An unknown folder and an unknown host both give an empty listing, still with status 200.
		assertEquals("", files(page(docs + "nothing/index.MM3.ls")));
		assertEquals("", files(page("http://unknown.example/index.MM3.ls")));
	}

	@Test
	void pagingStartsAtStartAndKeepsTheFilter() throws Exception {
		// The page size and the licence flag are shared by the running program, so both are
		// restored in finally.
		final int size = Settings.current.pageSize;
		Settings.current.pageSize = 2;
		try {
			// With two files a page, start=2 of a, b, c, manual gives "c manual", and later pages
			// drop the folder link. A start past the end falls back to the last page. With three
			// html matches, start=3 gives the page from index 2, "c.html". start=99 over four
			// files gives "c.html manual.pdf".
			assertEquals("c.html manual.pdf", files(page(docs + "index.MM3.ls?sort=name&subdir=no&start=2")));
			assertEquals("c.html", files(page(docs + "index.MM3.ls?start=3&q=*.html")));
			assertEquals("c.html manual.pdf", files(page(docs + "index.MM3.ls?start=99")));
			// the page links (licence edition) keep the filter, the next and previous links too
			LicenseManager.enterpriseMode = true;
			assertTrue(page(docs + "index.MM3.ls?q=*.html").contains("?start=2&amp;q=*.html'> ></a>"));
			assertTrue(page(docs + "index.MM3.ls?start=2&q=*.html").contains("?start=0&amp;q=*.html'>&lt; </a>"));
		} finally {
			LicenseManager.enterpriseMode = false;
			Settings.current.pageSize = size;
		}
	}

	@Test
	void domainFilterFormsAndHostSplitting() {
		// The rendering ".org *eta *ph*" shows the three filter forms. matchesSub is given a host
		// folder name carrying its "_8080" port suffix, and matchesTop ignores case ("Beta").
		final SearchFilter tld = new SearchFilter(8, null, "org"), ends = new SearchFilter(4, "eta", null), both = new SearchFilter(6, "ph", null);
		assertEquals(".org *eta *ph*", tld + " " + ends + " " + both);
		assertTrue(tld.matchesSub("www.beta.org_8080") && !tld.matchesSub("www.beta.de"));
		assertTrue(ends.matchesTop("Beta") && !ends.matchesTop("etan") && both.matchesTop("alpha") && !both.matchesTop("beta"));
		assertTrue(new SearchFilter(1, "axis", "com").matchesTop("axis") && !new SearchFilter(1, "axis", "com").matchesTop("axis2"));
		final NameSplitter n = new NameSplitter();
		// The folder name's "_81" becomes ":81". The host and label fields keep the parts before
		// and after the domain name. Port 443 becomes https with the port dropped.
		assertEquals("http://shop.zeta.de:81", n.split("zeta", "shop.zeta.de_81"));
		assertEquals("shop. .de:81", n.host + " " + n.label);
		assertEquals("https://x.org", n.split("x", "x.org_443"));
	}
}
