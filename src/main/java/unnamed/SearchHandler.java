/*
 * Answers a search request against the selected archive's index files and returns the finished
 * HTML page as one string. search splits the q parameter into Terms and puts them in a fixed
 * order. It reuses a result list from the static page cache or computes one with findPositions.
 * findPositions either lists index records for a single full-scan term or combines hit ids across
 * several terms. renderResults clamps the paging values, then writes the header, the results
 * (snippets, word table or domain table), the pagination and the footer into one StringBuilder.
 * Each helper opens the IndexFile readers it needs over word.index, word.db, table.db,
 * domain.index, domain.db and url.db, and closes them itself.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The static helpers read currentArchive, config, indexDir and sortOrder unqualified, so these are
 * static and shared by every instance and request. search calls prepareRequest before it builds
 * the cache key from currentArchive and before any index file is opened, and the rendering methods
 * depend on that order.
 */
public final class SearchHandler extends BaseServlet {
  /**
   * Replaced on every writeSnippets call, so it only ever writes into the page buffer of the
   * request that created it.
   */
  private HitWriter hitWriter;
  /**
   * One formatter shared by all instances. The pattern ends in a space, so the date in each
   * archive option is followed by a blank.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy ");
  /**
   * Shared across all instances and archives. Entries are keyed by archive plus term labels, and
   * hitCount adds up the hits of every stored list so the cache can be dropped as a whole.
   */
  private static final PageCache pageCache = new PageCache();
  
  /**
   * Create search result page.<br><br>
   * 
   * Search parameters:<br>
   * q - query (space separated terms)<br>
   * hit - hits per page<br>
   * start - first hit to display<br>
   * isReload - if set, cached results are not used<br>
   * 
   * @return page containing search results or statistics
   */
  public final String search(Preferences pref) {
    // With no archive configured, no index can be searched, so a short page with a link back to
    // the search page is returned instead of results.
    if (config.archives.isEmpty()) {
      StringBuilder p = HtmlWriter.createPageHeader(Messages.get(357), '4', null, PageKeywords.searchPage, null, "/");
      p.append(Messages.get(364)).append("<br /><a href='");
      config.appendUrl(p, PageKeywords.searchPage, null);
      p.append("'>").append(Messages.get(363)).append("</a></div>");
      HtmlWriter.appendFooter(p, "/", "/");
      return p.toString();
    }

    // split query into search terms
    // a full scan term replaces all other terms
    Term[] search = null;
    // Blanks, tabs and line breaks all separate terms. Each piece goes to Term.parse, and pieces
    // it cannot parse come back as null and are skipped.
    String[] finds = Encoder.split(pref.getString("q", null), " \t\n\r");
    ArrayList<Term> complex = new ArrayList<Term>(finds.length);
    // The loop walks the pieces from last to first, so when the query holds several full-scan
    // terms, the one nearest the end wins and every other term is dropped.
    for (int i = finds.length; i-- > 0; ) {
      Term t = Term.parse(finds[i]);
      if (t == null) {
        // ignore
      } else if (t.isFullScan()) {
        search = new Term[] { t };
        break;
      } else if (!complex.contains(t)) {
        complex.add(t);
      }
    }
    if (search == null) {
      if (complex.isEmpty()) {
        // An empty query yields an empty term array. findPositions then finds no hits and the page
        // shows a count of zero.
        search = new Term[0];
      } else {
        Term[] arr = new Term[complex.size()];

        // place terms in a fixed order, remaining ones at the end
        int i, max = arr.length;
        int pos = 0;

        // Fifteen placement passes, each given a fixed pair of numbers, fill arr from the front.
        // pos comes back as the next free slot, so the passes must run in this order. The first
        // term ends up at index 0, and findPositions treats index 0 specially.
        pos = placeTerms(complex, arr, pos, 1, 1);
        pos = placeTerms(complex, arr, pos, 1, 5);
        pos = placeTerms(complex, arr, pos, 2, 1);
        pos = placeTerms(complex, arr, pos, 2, 5);
        pos = placeTerms(complex, arr, pos, 4, 1);
        pos = placeTerms(complex, arr, pos, 4, 5);
        pos = placeTerms(complex, arr, pos, 6, 1);
        pos = placeTerms(complex, arr, pos, 6, 5);
        pos = placeTerms(complex, arr, pos, 1, 8);
        pos = placeTerms(complex, arr, pos, 2, 8);
        pos = placeTerms(complex, arr, pos, 4, 8);
        pos = placeTerms(complex, arr, pos, 6, 8);
        pos = placeTerms(complex, arr, pos, 8, 1);
        pos = placeTerms(complex, arr, pos, 8, 5);
        pos = placeTerms(complex, arr, pos, 8, 8);

        // When the passes did not fill arr, the entries of complex that are still non-null are
        // appended, walking from the last index down.
        if (pos != max) {
          for (i = max; i-- > 0; ) {
            Term t = complex.get(i);
            if (t != null) {
              arr[pos++] = t;
            }
          }
        }
        search = arr;
      }
    }

    // try to get cached results
    prepareRequest(pref);
    // Labels are joined without a separator and in reverse term order, prefixed by the archive
    // name, so the same terms in the same order always hit the same cache entry.
    StringBuilder key = new StringBuilder(50).append(currentArchive);
    for (int i = search.length; i-- > 0; ) {
      key.append(search[i].label());
    }
    final String queryKey = key.toString();
    HitList hitList = null;
    // Because of the short-circuit, isReload skips the cache lookup entirely. The fresh result
    // then overwrites the cached one.
    if (pref.getBoolean("isReload", false) || (hitList = pageCache.entries.get(queryKey)) == null) {
      try {
        hitList = findPositions(search);
        if (hitList != null) {
          int hitCount = hitList.hits.length;
          // drop all cached results when the cache grows too large
          if (pageCache.hitCount > 10000) {
            pageCache.entries.clear();
            pageCache.hitCount = 0;
          }
          pageCache.entries.put(queryKey, hitList);
          pageCache.hitCount += hitCount;
        }
      } catch (Exception e) {
        // A failed lookup leaves hitList null, which renderResults shows as zero hits. Nothing is
        // cached for it.
        e.printStackTrace();
      }
    }
    return renderResults(search, pref, hitList);
  }

  private String renderResults(Term[] search, Preferences pref, HitList hitList) {
    // get search parameters
    int skip = pref.getInt("start", 0);
    // Zero or negative values fall back to 10. Terms that are not full scans are capped at 100 per
    // page, while a full scan may ask for more, matching the 500 and 1000 options offered in the
    // header.
    int hitsPerPage = pref.getInt("hit", config.defaultHits);
    if (hitsPerPage <= 0)
      hitsPerPage = 10;
    else if (search.length > 0 && !search[0].isFullScan() && hitsPerPage > 100) hitsPerPage = 100;

    // create query and link prefix
    StringBuilder query = new StringBuilder(100);
    StringBuilder link = new StringBuilder(100);
    // Labels are URL-encoded and joined with '+', leaving a trailing '+'. The prefix ends in
    // "start=", so writePagination only has to append the offset and the closing of the tag.
    link.append("<a href='/search/?q=");
    for (int i = 0; i < search.length; i++) {
      query.append(search[i].label()).append(' ');
      link.append(encodeUrl(search[i].label())).append('+');
    }
    link.append("&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("&amp;start=");

    // get number of results and validate skip value
    int count = hitsPerPage;
    int size = hitList == null ? 0 : hitList.hits.length;
    // A start beyond the end moves to the last full page. Example: size 25, 10 per page, start 40
    // gives skip 15 and count 10. Then count is trimmed to what remains, so start 20 shows 5 hits.
    // A start equal to size is kept and shows 0 hits.
    if (size > 0) {
      if (skip > size) {
        skip = size - count;
        if (skip < 0) skip = 0;
      }

      if (skip + count > size) count = size - skip;
    }

    // write page header
    StringBuilder page = new StringBuilder(2000 + (size > 0 ? count : 0) * 900 + 2000);
    // The buffer was sized at roughly 4000 characters plus 900 per shown hit, so small pages
    // rarely need to grow.
    writeHeader(page, skip, size, hitsPerPage, count, search, query.toString().trim());

    // append results
    try {
      if (size > 0) {
        // hitList.kind picks the writer. Kind 1 gets text snippets, 2 to 4 the word table, and 6
        // or 7 the domain table. The statistics writers get search[0], which is correct because
        // full-scan lists hold exactly one term. Any exception inside a writer is swallowed so the
        // page still gets pagination and footer.
        switch (hitList.kind) {
          case 1:
            writeSnippets(page, hitList.hits, skip, count, search);
            break;
          case 2:
          case 3:
          case 4:
            writeWordStatistics(page, hitList.hits, skip, hitsPerPage, count, search[0]);
            break;
          case 6:
          case 7:
            writeDomainStatistics(page, hitList.hits, skip, hitsPerPage, count, search[0]);
            break;
          case 9:
            page.append("<div id='word'>\n");
        }
      }
    } catch (Exception ignore) {
    }
    // writePagination opens with "</div>", closing the div that each result writer or the kind 9
    // branch opened.
    writePagination(page, link.toString(), skip, size, hitsPerPage);
    HtmlWriter.appendFooter(page, "/", "/");
    return page.toString();
  }

  /**
   * Append page title, search heading, select box for
   * archives, field for query, field for hits per page
   * and statistics for current query.
   * 
   * @param page page to append
   * @param skip first shown hit
   * @param size number of hits
   * @param hitsPerPage hits per page
   * @param shown number of shown hits
   * @param search search terms
   * @param query query string
   */
  private static void writeHeader(
            StringBuilder page,
            int skip,
            final int size,
            final int hitsPerPage,
            int shown,
            Term[] search,
            String query) {
    // The query is HTML-escaped both in the title and in the input value, because it comes
    // straight from the request.
    page.append(
        "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
              +
              "<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><link href='/5.css' rel='stylesheet' type='text/css' /><link href='/favicon.ico' rel='shortcut icon' /><title>")
        .append(escapeHtml(query))
        .append("</title><meta http-equiv='Content-Script-Type' content='text/javascript' /><link rel='search' type='application/opensearchdescription+xml' href='/searchPlugin.xml' title='MM3-WebAssistant' /></head><body><form id='headline' action='/search/' method='get' accept-charset='UTF-8'>\n");
    page.append("<table cellpadding='0' cellspacing='10' width='100%'><tr id='help'><td colspan='3'><a href='");
    config.appendUrl(page, PageKeywords.searchPage, null);
    page.append("'>").append(Messages.get(362))
        .append("</a>")
        .append("<a href='/search/statistic'>").append(Messages.get(361)).append("</a>")
        .append("<a href='/searchPlugin.xml' id='searchPlugin' title='").append(Messages.get(359))
        .append("' onclick='try{window.external.AddSearchProvider(\"http://");
    config.appendHost(page);
    page.append("/searchPlugin.xml\");}catch(ex){}return false;'>").append(Messages.get(360))
        .append("</a>")
        .append("<script type='text/javascript'><!--\n" +
                "if ((typeof(window.external)=='object') && (typeof(window.external.AddSearchProvider)!='undefined')) " +
                "{document.getElementById('searchPlugin').style.display = 'inline';}\n--></script>");
    page.append("</td></tr>\n" +
                "<tr><td>").append(Messages.get(358)).append("</td><td width='100%' colspan='2'><select size='1' name='archiv' style='width:100%;'>");

    // used collects the archives that match proxy directories, in directory order. Each directory
    // stops at its first matching archive, through the labelled continue.
    ArrayList<Map.Entry<String, File>> used;
    {
      File[] files = config.proxySettings.directories;
      int i = 0, count = files == null ? 0 : files.length;
      used = new ArrayList<Map.Entry<String, File>>(count);
      loop:
      while (i < count) {
        File file = files[i++];
        Iterator<Map.Entry<String, File>> iter = config.archives.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<String, File> arc = iter.next();
          if (file.equals(arc.getValue())) {
            used.add(arc);
            continue loop;
          }
        }
      }
    }

    int usedSize = used.size();
    List<Map.Entry<String, File>> unused = new ArrayList<Map.Entry<String, File>>(config.archives.size() - usedSize);

    // Entries are compared by reference against those collected in used, which works because both
    // passes take entries from the same archive map's entrySet.
    Iterator<Map.Entry<String, File>> iter = config.archives.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, File> arc = iter.next();
      boolean isUsed = false;
      for (int i = usedSize; i-- > 0; ) {
        if (arc == used.get(i)) {
          isUsed = true;
          break;
        }
      }
      if (!isUsed) {
        unused.add(arc);
      }
    }

    // Active archives come first, each group under its own message header. Inactive ones are
    // tagged with id deActiv. A group with no members is not written.
    if (!used.isEmpty()) writeArchiveOptions(page, used, 1076, null);
    if (!unused.isEmpty()) writeArchiveOptions(page, unused, 1075, " id='deActiv'");

    page.append("</select></td></tr>\n" +
                "<tr><td><input type='submit' value='")
        .append(Messages.get(357)).append("' /></td><td width='100%'><input type='text' size='60' name='q' style='width:100%;' value='").append(escapeHtml(query))
        .append("' /></td><td><select size='1' name='hit'><option");
    if (hitsPerPage == 10) page.append(" selected='selected'");
    page.append(">10</option><option");
    if (hitsPerPage == 20) page.append(" selected='selected'");
    page.append(">20</option><option");
    if (hitsPerPage == 50) page.append(" selected='selected'");
    page.append(">50</option><option");
    if (hitsPerPage == 100) page.append(" selected='selected'");
    page.append(">100</option>");

    // The 500 and 1000 options only appear for a full scan, matching the 100 cap applied in
    // renderResults to other searches.
    if (search.length > 0 && search[0].isFullScan()) {
      page.append("<option");
      if (hitsPerPage == 500) page.append(" selected='selected'");
      page.append(">500</option><option");
      if (hitsPerPage == 1000) page.append(" selected='selected'");
      page.append(">1000</option>");
    }

    page.append("</select></td></tr></table></form>\n" +
                "<table id='statusbar' cellpadding='4' cellspacing='0' width='100%'><tr><td width='100%'>").append(Messages.get(357)).append(": ");

    // Each term becomes a link whose title and query depend on its kind. The link carries the
    // current archive and page size so that following it keeps both.
    for (int i = 0; i < search.length; i++) {
      Term term = search[i];
      String label = escapeHtml(term.label());
      StringBuilder b = new StringBuilder();
      term.writeTo(b);
      String s = b.toString();
      // When encoding throws, the text from writeTo is used unencoded.
      try {
        s = URLEncoder.encode(s, "UTF-8");
      } catch (Exception ignore) {
      }
      switch (term.kind) {
        case 1:
          // A word term with a zero count is styled with class no, and no count is shown for it.
          if (term.count == 0) {
            page.append("<a class='no' title='").append(Messages.get(354)).append("' href='?q=wordAlphabetical:").append(s).append(
                "&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label).append("</a> ");
            break;
          }
          page.append("<a title='").append(Messages.get(354)).append("' href='?q=wordAlphabetical:").append(s).append(
              "&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label);
          // Only terms whose mode is not 1 show their count in parentheses after the label.
          if (term.mode != 1) {
            page.append(" (").append(term.count).append(')');
          }
          page.append("</a> ");
          break;
        case 2:
        case 3:
          page.append("<a title='").append(Messages.get(353)).append("' href='?q=").append(s).append("&amp;archiv=")
              .append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label).append("</a> ");
          break;
        case 5:
          page.append("<a title='").append(Messages.get(352)).append("' href='?q=siteAlphabetical:").append(s).append(
              "&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label).append("</a> ");
          break;
        case 6:
        case 7:
          page.append("<a title='").append(Messages.get(351)).append("' href='?q=site:").append(s).append(
              "&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label).append("</a> ");
          break;
        default:
          page.append("<a title='").append(Messages.get(352)).append("' href='?q=siteAlphabetical:").append(s).append(
              "&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>").append(label).append("</a> ");
          break;
      }
    }

    NumberFormat f = NumberFormat.getInstance();
    // For an empty result, skip becomes -1 and shown becomes 1, so the range prints as "0 - 0"
    // followed by the total of 0. Otherwise it prints skip + 1 to skip + shown, for example "11 -
    // 20" of 95.
    if (size == 0) {
      skip = -1;
      shown = 1;
    }
    page.append(" </td><td>").append(Messages.get(356)).append(' ').append(f.format(skip + 1)).append(" - ").append(f.format(skip + shown)).append(' ').append(
        Messages.get(355)).append(' ').append(f.format(size)).append("</td></tr></table>\n");
  }

  /**
   * Append a list of archives in one group.
   * 
   * @param page buffer
   * @param group archives of one group
   * @param headerKey key delivering group header
   * @param selectAttr optional attribute for the optgroup tag
   */
  private static void writeArchiveOptions(StringBuilder page, List<Map.Entry<String, File>> group, int headerKey, String selectAttr) {
    // selectAttr is written right after the tag name, so it must start with a space, as the
    // caller's " id='deActiv'" does.
    page.append("<optgroup");
    if (selectAttr != null) page.append(selectAttr);
    page.append(" label='").append(Messages.get(headerKey)).append("'>");

    for (Map.Entry<String, File> archive : group) {
      page.append("<option value='").append(archive.getKey());
      if (currentArchive.equals(archive.getKey())) {
        page.append("' selected='selected");
      }
      // The date comes from meta.txt inside the archive directory. If that file is missing,
      // File.lastModified returns 0 and the epoch date is shown.
      page.append("'>").append(archive.getValue()).append(" &nbsp; &nbsp; - &nbsp; &nbsp; ").append(Messages.get(327))
          .append(dateFormat.format(new Date(new File(archive.getValue(), "mm3tools/www.de/WebAssistant/search/meta.txt").lastModified())))
          .append("</option>");
    }
    page.append("</optgroup>");
  }

  /**
   * Append link to previous results when start is not lower than hits per page.<br>
   * Append link navigation for number of hits divided by hits per page.<br>
   * Append link to next results when more hits follow.
   * 
   * @param page page to append
   * @param linkStart link to page beginning (query without start)
   * @param skip first shown hit
   * @param size number of total hits
   * @param hitsPerPage hits per page
   */
  private static void writePagination(StringBuilder page, String linkStart, int skip, int size, int hitsPerPage) {
    // overview links
    int nextPage = skip - hitsPerPage * 5;
    if (nextPage < 0) nextPage = 0;
    int lastPage = nextPage + hitsPerPage * 10;
    // The window starts five pages before skip and spans ten pages, clipped to the last page
    // start. Example: size 95, 10 per page, skip 30 gives nextPage 0 and lastPage 90, so pages 1
    // to 10 are written and page 4 is marked. With size 100, lastPage becomes 99, so no empty page
    // 11 appears. With size 0, lastPage becomes -1 and no page links are written.
    if (lastPage > size) lastPage = (size / hitsPerPage) * hitsPerPage;
    if (lastPage == size) lastPage--;
    page.append("</div><center>");
    int previousPage;
    // The back link appears once at least one full page precedes skip.
    if ((previousPage = skip - hitsPerPage) >= 0 && previousPage < skip) {
      page.append(linkStart).append(previousPage).append("'>&lt;</a> ");
    }

    // i is the 1-based page number of nextPage. A skip that is not a multiple of hitsPerPage
    // matches no page, and then every number is a link.
    for (int i = 1 + nextPage / hitsPerPage; nextPage <= lastPage; nextPage += hitsPerPage, i++) {
      if (nextPage == skip) {
        page.append("<span class='indexActuell'>").append(i).append("</span> ");
      } else {
        page.append(linkStart).append(nextPage).append("'>").append(i).append("</a> ");
      }
    }

    // The forward link appears only when at least one hit lies beyond the current page.
    if ((nextPage = skip + hitsPerPage) < size) {
      page.append(linkStart).append(nextPage).append("'>&gt;</a>");
    }
    page.append("</center>");
  }

  /**
   * Find matching positions.
   * 
   * @param term search terms
   * @return positions of the hits and their kind, or null
   * @throws IOException
   */
  private static HitList findPositions(Term[] term) throws IOException {
    int i, max;
    // A single full-scan term lists index records of the chosen kind instead of matching
    // documents. Kinds 2 and 6 keep file order, while 3, 4 and 7 are re-sorted through SortKey.
    if ((max = term.length) == 1 && term[0].isFullScan()) {
      Term t = term[0];
      int[] arr = null;
      switch (t.kind) {
        case 2:
          arr = collectWordHits(t);
          break;
        case 3:
          arr = collectWordHits(t);
          // For each hit, the word text is skipped by its length count, and the pointer after it
          // leads to the table.db record. The count read there becomes the sort value, and the
          // positions are then rebuilt from each sorted key in order.
          if ((i = arr.length) > 1) {
            IndexFile fileReader = openIndex("word.db");
            IndexFile tableReader = openIndex("table.db");
            SortKey[] keys = new SortKey[i];
            while (i-- > 0) {
              long pos = arr[i];
              fileReader.seek(pos);
              fileReader.skip(fileReader.readCount());
              tableReader.seek(fileReader.readPointer());
              keys[i] = new SortKey(pos, tableReader.readCount());
            }
            fileReader.file.close();
            tableReader.file.close();
            Arrays.sort(keys);
            for (i = arr.length; i-- > 0; ) {
              arr[i] = (int) keys[i].key;
            }
          }
          break;
        case 4:
          arr = collectWordHits(t);
          // Here the sort value is the count at the very start of the word record, the same value
          // the kind 3 branch skips over to pass the word text.
          if ((i = arr.length) > 1) {
            IndexFile fileReader = openIndex("word.db");
            SortKey[] keys = new SortKey[i];
            while (i-- > 0) {
              long pos = arr[i];
              fileReader.seek(pos);
              keys[i] = new SortKey(pos, fileReader.readCount());
            }
            fileReader.file.close();
            Arrays.sort(keys);
            for (i = arr.length; i-- > 0; ) {
              arr[i] = (int) keys[i].key;
            }
          }
          break;
        case 6:
          arr = collectDomainHits(t);
          break;
        case 7:
          arr = collectDomainHits(t);
          // A domain record holds the text, then a count, then 4 more bytes. The count is the sort
          // value, and skip(4) moves past the rest of the record.
          if ((i = arr.length) > 1) {
            IndexFile fileReader = openIndex("domain.db");
            SortKey[] keys = new SortKey[i];
            while (i-- > 0) {
              long pos = arr[i];
              fileReader.seek(pos);
              fileReader.skip(fileReader.readCount());
              keys[i] = new SortKey(pos, fileReader.readCount());
              fileReader.skip(4);
            }
            fileReader.file.close();
            Arrays.sort(keys);
            for (i = arr.length; i-- > 0; ) {
              arr[i] = (int) keys[i].key;
            }
          }
          break;
      }
      // Any other kind leaves arr null. search then neither caches the result nor shows hits.
      return arr == null ? null : new HitList(arr, t.kind);
    }

    // In this code only collectWordCounts raises Term.count, so only terms it handles with at
    // least one table entry are counted here.
    int simpleTerms = 0;
    Map<Integer, Counter> hits = new HashMap<Integer, Counter>();
    // The loop index is passed as the term id. Index 0 is the only id under which addUrlEntries
    // and scanUrls create map entries, and later ids only update existing ones, so the first term
    // sets which url positions those collectors can report.
    for (i = 0; i < max; i++) {
      try {
        Term t = term[i];
        switch (t.kind) {
          case 1:
            collectWordCounts(hits, t, i);
            break;
          case 5:
            collectUrlHits(hits, t, i);
            break;
          case 8:
            scanUrls(hits, t, i);
            break;
        }
        if (t.count > 0) {
          simpleTerms++;
        }
      } catch (IOException e) {
        // I/O failures abort the whole search. Any other failure only drops the contribution of
        // the current term.
        throw e;
      } catch (Exception ignore) {
      }
    }

    // boolean and
    int[] arr = new int[hits.size()];
    // With two or more counted terms, an id is kept only when its Counter.count equals
    // simpleTerms. With one or none, every collected id is returned.
    if (simpleTerms > 1) {
      int size = 0;
      Iterator<Map.Entry<Integer, Counter>> iter = hits.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<Integer, Counter> c = iter.next();
        if (c.getValue().count == simpleTerms) {
          arr[size++] = c.getKey();
        }
      }
      // The array was sized for every key and is shrunk to the ids that passed the filter.
      if (size < arr.length) {
        int[] tmp = new int[size];
        System.arraycopy(arr, 0, tmp, 0, size);
        arr = tmp;
      }
    } else {
      int size = 0;
      Iterator<Integer> iter = hits.keySet().iterator();
      while (iter.hasNext()) {
        arr[size++] = iter.next();
      }
    }
    
    // Hits are returned in ascending position order as kind 1, so renderResults always writes
    // snippets for multi-term or non-full-scan queries.
    Arrays.sort(arr);
    return new HitList(arr, 1);
  }

  /**
   * Scan word.db and collect all matching positions.
   * 
   * @param search search term
   * @return positions associated with the term
   * @throws IOException
   */
  private static int[] collectWordHits(Term search) throws IOException {
    int index, position, size;
    IndexFile indexReader = openIndex("word.index");
    // word.index holds one 4-byte entry per word, so its length divided by 4 is the word count. An
    // empty index returns an empty array before word.db is opened.
    if ((size = (int) indexReader.file.length() / 4) == 0) {
      indexReader.file.close();
      return new int[0];
    }
    IndexFile fileReader = openIndex("word.db");
    ArrayList<Integer> result = new ArrayList<Integer>();

    String text = search.text;
    switch (search.mode) {
      // Mode 4 reads every record in file order and keeps those whose text ends with the term.
      // skip(4) passes the pointer that follows each word.
      case 4:
        while (size-- > 0) {
          position = (int) fileReader.file.getFilePointer();
          if (fileReader.readString().endsWith(text)) {
            result.add(new Integer(position));
          }
          fileReader.skip(4);
        }
        break;
      case 2:
        // A negative result from lowerBound means no candidate, so nothing is collected. Otherwise
        // the scan reads from wherever lowerBound left fileReader.
        if ((index = lowerBound(text, indexReader, fileReader, size)) < 0) break;
        // Under the default sort order, a term containing a digit is matched against every record
        // to the end of the file, not just a contiguous run. Matches after a gap are therefore
        // still found.
        if (sortOrder == defaultSortOrder && containsDigit(text)) {
          while (index++ < size) {
            position = (int) fileReader.file.getFilePointer();
            String currentText = fileReader.readString();
            if (currentText.startsWith(text)) {
              result.add(new Integer(position));
            }
            fileReader.skip(4);
          }
        } else {
          // Otherwise the scan stops at the first record that does not start with the term. A
          // match is followed by skip(4) to stay on record boundaries.
          while (index++ < size) {
            position = (int) fileReader.file.getFilePointer();
            String currentText = fileReader.readString();
            if (currentText.startsWith(text)) {
              result.add(new Integer(position));
              fileReader.skip(4);
            } else {
              break;
            }
          }
        }
        break;
      default:
        // For an exact match, the 4-byte entry at index × 4 in word.index is read as the record
        // position and returned alone. The readers are closed here because this path returns
        // early.
        index = exactIndex(text, indexReader, fileReader, size);
        if (index >= 0) {
          indexReader.seek(index << 2);
          position = (int) indexReader.readPointer();
          indexReader.file.close();
          fileReader.file.close();
          return new int[] { position };
        }
        break;
      case 8:
        // Mode 8 returns every word position. Each record is passed as its length count, the text
        // bytes and a 4-byte pointer.
        position = 0;
        int[] v = new int[size];
        while (size-- > 0) {
          v[position++] = (int) fileReader.file.getFilePointer();
          fileReader.skip(fileReader.readCount() + 4);
        }
        indexReader.file.close();
        fileReader.file.close();
        return v;
      case 6:
        // Mode 6 keeps records whose text contains the term anywhere.
        while (size-- > 0) {
          position = (int) fileReader.file.getFilePointer();
          if (fileReader.readString().indexOf(text) != -1) {
            result.add(new Integer(position));
          }
          fileReader.skip(4);
        }
    }
    indexReader.file.close();
    fileReader.file.close();
    // Collected positions are unboxed into an int array in the order they were found.
    int i = 0;
    int[] match = new int[result.size()];
    Iterator<Integer> iter = result.iterator();
    while (iter.hasNext()) {
      match[i++] = iter.next();
    }
    return match;
  }

  /**
   * Scan domain.db and collect all matching positions.
   * 
   * @param search search term
   * @return positions associated with the term
   * @throws IOException
   */
  private static int[] collectDomainHits(Term search) throws IOException {
    int index, position, size;
    IndexFile indexReader = openIndex("domain.index");
    // Same layout rule as word.index: 4 bytes per domain. An empty index returns an empty array.
    if ((size = ((int) indexReader.file.length()) / 4) == 0) {
      indexReader.file.close();
      return new int[0];
    }
    IndexFile fileReader = openIndex("domain.db");
    String s = search.text;
    ArrayList<Integer> result = new ArrayList<Integer>();

    switch (search.mode) {
      case 4:
        while (size-- > 0) {
          position = (int) fileReader.file.getFilePointer();
          if (fileReader.readString().endsWith(s)) {
            result.add(new Integer(position));
          }
          // Unlike word records, a domain record carries a count after its text, so both the count
          // and the 4-byte pointer must be read to reach the next record.
          fileReader.readCount();
          fileReader.skip(4);
        }
        break;
      case 2:
        // Same prefix logic as collectWordHits, including the digit case that scans to the end,
        // adapted to the longer domain records.
        if ((index = lowerBound(s, indexReader, fileReader, size)) < 0) break;

        if (sortOrder == defaultSortOrder && containsDigit(s)) {
          while (index++ < size) {
            position = (int) fileReader.file.getFilePointer();
            String currentText = fileReader.readString();
            if (currentText.startsWith(s)) {
              result.add(new Integer(position));
            }
            fileReader.readCount();
            fileReader.skip(4);
          }
        } else {
          while (index++ < size) {
            position = (int) fileReader.file.getFilePointer();
            String currentText = fileReader.readString();
            if (currentText.startsWith(s)) {
              result.add(new Integer(position));
              fileReader.readCount();
              fileReader.skip(4);
            } else {
              break;
            }
          }
        }
        break;
      default:
        // The exact-match path returns the single position stored in domain.index for the found
        // index.
        index = exactIndex(s, indexReader, fileReader, size);
        if (index >= 0) {
          indexReader.seek(index << 2);
          position = (int) indexReader.readPointer();
          indexReader.file.close();
          fileReader.file.close();
          return new int[] { position };
        }
        break;
      case 8:
        position = 0;
        int[] v = new int[size];
        while (size-- > 0) {
          // Mode 8 records the start of every domain record. The text is skipped by its length,
          // then the count is read and the pointer skipped.
          v[position++] = (int) fileReader.file.getFilePointer();
          fileReader.skip(fileReader.readCount());
          fileReader.readCount();
          fileReader.skip(4);
        }
        indexReader.file.close();
        fileReader.file.close();
        return v;
      case 6:
        while (size-- > 0) {
          position = (int) fileReader.file.getFilePointer();
          if (fileReader.readString().indexOf(s) != -1) {
            result.add(new Integer(position));
          }
          fileReader.readCount();
          fileReader.skip(4);
        }
    }
    indexReader.file.close();
    fileReader.file.close();
    int i = 0;
    int[] match = new int[result.size()];
    Iterator<Integer> iter = result.iterator();
    while (iter.hasNext()) {
      match[i++] = iter.next();
    }
    return match;
  }

  /**
   * Scan domain.db and collect all matching urls.
   * 
   * @param result
   *          existing urls
   * @param search
   *          search term
   * @param number
   *          unique id of search terms
   * @throws IOException
   */
  private static void collectUrlHits(Map<Integer, Counter> result, Term search, int number) throws IOException {
    // Mode 8 on a site term means every url, so scanUrls reads url.db directly instead of going
    // through domains.
    if (search.mode == 8) {
      scanUrls(result, search, number);
      return;
    }
    int position, size;
    IndexFile indexReader = openIndex("domain.index");
    // An empty domain index adds nothing, so every later id finds no match in the AND step.
    if ((size = (int) indexReader.file.length() / 4) == 0) {
      indexReader.file.close();
      return;
    }
    IndexFile fileReader = openIndex("domain.db");

    String s = search.text;
    switch (search.mode) {
      case 4: {
        IndexFile url = openIndex("url.db");
        while (size-- > 0) {
          if (fileReader.readString().endsWith(s)) {
            // On a match, addUrlEntries consumes the count and pointer that follow the text. On a
            // miss, they are read and skipped here, so fileReader stays aligned either way.
            addUrlEntries(result, number, fileReader, url);
          } else {
            fileReader.readCount();
            fileReader.skip(4);
          }
        }
        url.file.close();
        break;
      }
      case 2: {
        if ((position = lowerBound(s, indexReader, fileReader, size)) < 0) break;
        IndexFile url = openIndex("url.db");
        // Same contiguous and digit rule as the other prefix scans. url.db is opened only after
        // lowerBound has found a candidate.
        if (sortOrder == defaultSortOrder && containsDigit(s)) {
          while (position++ < size) {
            String currentText = fileReader.readString();
            if (currentText.startsWith(s)) {
              addUrlEntries(result, number, fileReader, url);
            } else {
              fileReader.readCount();
              fileReader.skip(4);
            }
          }
        } else {
          while (position++ < size) {
            String currentText = fileReader.readString();
            if (currentText.startsWith(s)) {
              addUrlEntries(result, number, fileReader, url);
            } else {
              break;
            }
          }
        }
        url.file.close();
        break;
      }
      default:
        // addUrlEntries reads the count next, so this relies on exactIndex leaving fileReader just
        // past the matched domain text.
        if (exactIndex(s, indexReader, fileReader, size) >= 0) {
          IndexFile url = openIndex("url.db");
          addUrlEntries(result, number, fileReader, url);
          url.file.close();
        }
        break;
      case 6: {
        IndexFile url = openIndex("url.db");
        while (size-- > 0) {
          if (fileReader.readString().indexOf(s) != -1) {
            addUrlEntries(result, number, fileReader, url);
          } else {
            fileReader.readCount();
            fileReader.skip(4);
          }
        }
        url.file.close();
        break;
      }
    }
    indexReader.file.close();
    fileReader.file.close();
  }

  /**
   * Write entry positions from domainReader to result.
   * 
   * @param result
   *          hit map
   * @param number
   *          unique id of search terms
   * @param domainReader
   *          to read hits
   * @param urlReader
   *          to read url positions
   * @throws IOException
   */
  private static void addUrlEntries(Map<Integer, Counter> result, int number, IndexFile domainReader, IndexFile urlReader) throws IOException {
    Integer id;
    Counter count;
    // The count and pointer right after a domain's text give the number of url records and where
    // the first one starts in url.db. Each url record is a length count followed by its bytes.
    int i = domainReader.readCount();
    urlReader.seek(domainReader.readPointer());

    // The first term inserts every url position with a new Counter, replacing any earlier counter
    // for the same id.
    if (number == 0) {
      while (i-- > 0) {
        id = new Integer((int) urlReader.file.getFilePointer());
        result.put(id, new Counter(number));
        urlReader.skip(urlReader.readCount());
      }
    } else {
      // Later terms only add their id to positions already present. A url seen only by this term
      // is not added.
      while (i-- > 0) {
        id = new Integer((int) urlReader.file.getFilePointer());
        count = result.get(id);
        if (count != null) {
          count.add(number);
        }
        urlReader.skip(urlReader.readCount());
      }
    }
  }

  /**
   * Scan word.db and collect result size for given search term.
   * 
   * @param result
   *          store hit positions
   * @param search
   *          search term
   * @param position
   *          unique id for search term
   * @throws IOException
   */
  private static void collectWordCounts(Map<Integer, Counter> result, Term search, int position) throws IOException {
    int i, size;
    IndexFile indexReader = openIndex("word.index");
    // An empty word index leaves result and search.count unchanged.
    if ((size = ((int) indexReader.file.length()) / 4) == 0) {
      indexReader.file.close();
      return;
    }
    IndexFile fileReader = openIndex("word.db");
    IndexFile tableReader = openIndex("table.db");
    
    String text = search.text;
    switch (search.mode) {
      case 4:
        while (size-- > 0) {
          if (fileReader.readString().endsWith(text)) {
            search.count += addTableEntries(result, position, fileReader, tableReader);
          } else {
            // On a match, addTableEntries consumes the 4-byte table pointer. Only a miss has to
            // skip it here, so the next readString starts on a record boundary.
            fileReader.skip(4);
          }
        }
        break;
      case 2:
        if ((i = lowerBound(text, indexReader, fileReader, size)) < 0) break;
        // Same contiguous and digit rule as collectWordHits. Each matching word adds its table
        // size to search.count.
        if (sortOrder == defaultSortOrder && containsDigit(text)) {
          while (i++ < size) {
            if (fileReader.readString().startsWith(text)) {
              search.count += addTableEntries(result, position, fileReader, tableReader);
            } else {
              fileReader.skip(4);
            }
          }
        } else {
          while (i++ < size) {
            if (fileReader.readString().startsWith(text)) {
              search.count += addTableEntries(result, position, fileReader, tableReader);
            } else {
              break;
            }
          }
        }
        break;
      case 1:
        if (exactIndex(text, indexReader, fileReader, size) >= 0) {
          // An exact match sets the count instead of adding to it, because only one word can
          // match.
          search.count = addTableEntries(result, position, fileReader, tableReader);
        }
        break;
      case 6:
        while (size-- > 0) {
          if (fileReader.readString().indexOf(text) != -1) {
            search.count += addTableEntries(result, position, fileReader, tableReader);
          } else {
            fileReader.skip(4);
          }
        }
        break;
    }
    indexReader.file.close();
    fileReader.file.close();
    tableReader.file.close();
  }

  /**
   * Only ASCII '0' to '9' count. Other Unicode digits do not trigger the full scan.
   */
  private static boolean containsDigit(String s) {
    for (int i = s.length(); i-- > 0; ) {
      char c = s.charAt(i);
      if (c <= '9' && c >= '0') {
        return true;
      }
    }
    return false;
  }

  /**
   * Add positions from the table entry referenced by wordReader to result.<br>
   * 
   * @param result
   *            link map
   * @param position
   *            unique id of search terms
   * @param wordReader
   *            to read the table pointer
   * @param tableReader
   *            to read link counter
   * @return number of table entries
   * @throws IOException
   */
  private static int addTableEntries(Map<Integer, Counter> result, int position, IndexFile wordReader, IndexFile tableReader) throws IOException {
    // The 4-byte pointer after the word text locates the table.db record. That record is a count
    // followed by that many ids, each read through readId.
    tableReader.seek(wordReader.readPointer());
    Integer id;
    Counter count;
    int entries = tableReader.readCount();
    int i = entries;
    // Term 0 inserts each id with a fresh Counter(0), and duplicate ids in one table replace each
    // other.
    if (position == 0) {
      while (i-- > 0) {
        id = new Integer(tableReader.readId());
        result.put(id, new Counter(0));
      }
    } else {
      // Later terms create a Counter(position) for ids not yet seen and call add on known ones.
      // Ids from non-first word terms therefore enter the map too, and the AND filter in
      // findPositions decides what survives.
      while (i-- > 0) {
        id = new Integer(tableReader.readId());
        count = result.get(id);
        if (count == null) {
          result.put(id, new Counter(position));
        } else {
          count.add(position);
        }
      }
    }
    return entries;
  }

  /**
   * Scan url.db and collect matching url positions.
   * 
   * @param result store matches
   * @param search search term
   * @param position unique id for search term
   * @throws IOException
   */
  private static void scanUrls(Map<Integer, Counter> result, Term search, int position) throws IOException {
    IndexFile fileReader = openIndex("url.db");
    // The last 4 bytes of url.db hold the number of url records. A zero count returns before the
    // records are scanned.
    fileReader.seek(fileReader.file.length() - 4L);
    long l = fileReader.readPointer();
    if (l == 0) {
      fileReader.file.close();
      return;
    }
    fileReader.seek(0L);
    String s = search.text;
    switch (search.mode) {
      default:
        // Any mode other than 8 keeps url records whose text contains the term. As elsewhere, term
        // 0 inserts and later terms only add to existing counters.
        if (position == 0) {
          while (l-- > 0) {
            int pos = (int) fileReader.file.getFilePointer();
            if (fileReader.readString().indexOf(s) != -1) {
              result.put(new Integer(pos), new Counter(position));
            }
          }
        } else {
          while (l-- > 0) {
            int pos = (int) fileReader.file.getFilePointer();
            if (fileReader.readString().indexOf(s) != -1) {
              Counter c = result.get(new Integer(pos));
              if (c != null) {
                c.add(position);
              }
            }
          }
        }
        break;
      // Mode 8 visits every record, skipping its bytes by the length count, and counts each url
      // position for this term.
      case 8:
        if (position == 0) {
          while (l-- > 0) {
            int i = (int) fileReader.file.getFilePointer();
            fileReader.skip(fileReader.readCount());
            result.put(new Integer(i), new Counter(position));
          }
        } else {
          while (l-- > 0) {
            int i = (int) fileReader.file.getFilePointer();
            fileReader.skip(fileReader.readCount());
            Counter c = result.get(new Integer(i));
            if (c != null) {
              c.add(position);
            }
          }
        }
    }
    fileReader.file.close();
  }

  /**
   * Open archive files and write the selected part of hits as HTML.
   * 
   * @param page
   *          buffer
   * @param hits
   *          found urls
   * @param start
   *          first url in page
   * @param count
   *          number of urls in page
   * @param search
   *          query
   * @throws IOException
   */
  private void writeSnippets(StringBuilder page, int[] hits, int start, int count, Term[] search) throws IOException {
    // The modification time of word.db is passed to the new HitWriter together with the page and
    // options.
    hitWriter = new HitWriter(page, config.options, new File(indexDir, "word.db").lastModified());
    page.append("<div id='word'>\n");
    String previousSubtitle = null;
    // Records may be fewer than count, because loadSnippetRecords skips hits it cannot read.
    List<SnippetRecord> snippets = loadSnippetRecords(hits, start, count);
    
    // prepare snippets
    Iterator<SnippetRecord> iter = snippets.iterator();
    while (iter.hasNext()) {
      SnippetRecord e = iter.next();
      String title = e.title, text = e.excerpt, subtitle = e.subtitle;

      // remove title from description and drop repeated subtitles
      if (text != null) {
        // When the excerpt repeats the title, that part is cut. Example: title "Foo Bar", excerpt
        // "Foo Bar baz qux" gives 7 and leaves "baz qux". If they differ inside a word, the cut
        // falls at the last shared blank instead, and a missing title leaves the excerpt
        // unchanged.
        int i = commonPrefixLength(text, title);
        if (i < 0)
          e.excerpt = null;
        else if (i > 0) e.excerpt = cutAt(text, i);
      }
      // The subtitle is cleared when it is missing, equals the title, or equals the previous
      // record's subtitle.
      if (subtitle == null || subtitle.equals(title) || subtitle.equals(previousSubtitle)) {
        e.subtitle = null;
      }
      // The original subtitle is remembered, so a run of equal subtitles shows only the first.
      previousSubtitle = subtitle;
    }

    // check if all terms search for sites or urls
    boolean specialSearch = true;
    // True only when every term is of kind 5, 6, 7 or 8, and also for an empty term array.
    for (int i = search.length; i-- > 0; ) {
      int type = search[i].kind;
      if (type != 8 && type != 5 && type != 6 && type != 7) {
        specialSearch = false;
        break;
      }
    }
    if (specialSearch) {
      // remove the common beginning of neighbouring descriptions
      iter = snippets.iterator();
      // Each excerpt loses the leading text it shares with the next record's excerpt, cut back to
      // a blank by commonPrefixLength, so repeated boilerplate on pages of one site is not shown
      // twice.
      SnippetRecord previous, current = iter.next(), last = null;
      String previousExcerpt = null;
      while (iter.hasNext()) {
        previous = current;
        current = iter.next();
        previousExcerpt = previous.excerpt;
        if (previousExcerpt != null) {
          int i = commonPrefixLength(previousExcerpt, current.excerpt);
          previous.excerpt = cutAt(previousExcerpt, i);
        }
        last = current;
      }
      // The last record has no successor, so it is trimmed against the uncut excerpt of the record
      // before it.
      if (previousExcerpt != null && last != null) {
        current = snippets.get(snippets.size() - 1);
        int i = commonPrefixLength(current.excerpt, previousExcerpt);
        current.excerpt = cutAt(current.excerpt, i);
      }
    }

    // find context for each description
    iter = snippets.iterator();
    while (iter.hasNext()) {
      SnippetRecord e = iter.next();
      String text = e.excerpt;
      if (text != null) {
        // Matching runs on the lowercased excerpt. Only the first match offset, match[0], is used
        // to place the 180-character window.
        int[] match = HitWriter.matchPositions(search, text.toLowerCase(), 0, false);
        int start2, end2, space;
        if (match == null) {
          if (text.length() < 180)
            e.excerpt = text;
          else {
            // Without a match, the text is cut at 180, or at a blank up to 30 characters later.
            // Example: length 300 with a blank at 195 gives 195 characters. Length 200 with no
            // blank after 180 is kept whole.
            start2 = 180;
            if ((end2 = text.indexOf(' ', start2)) != -1 && end2 < start2 + 30)
              e.excerpt = text.substring(0, end2);
            else if (end2 != -1 || start2 + 30 <= text.length()) e.excerpt = text.substring(0, start2);
          }
        } else {
          // move back to space but not too far
          // do the same with the end
          // if no space found we just cut
          if ((start2 = match[0] - 90) <= 0)
            start2 = 0;
          else if ((space = text.lastIndexOf(' ', start2)) != -1 && start2 - space < 30)
            start2 = space;
          else if (space == -1 && start2 < 30)
            start2 = 0;
          else if ((space = text.indexOf(' ', start2)) > start2 && space < match[0]) start2 = space;
          // The window starts 90 characters before the match, snapped back to a blank within 30 or
          // forward to one before the match, and then spans 180 characters. Its end is extended to
          // a blank within 30 or to the text end. Example: match at 300, blanks at 200 and 392
          // give 200 to 392. Near the end, the window is moved back to the final 180 characters.
          if ((end2 = start2 + 180) >= text.length()) {
            end2 = text.length();
            if ((start2 = end2 - 180) < 0)
              start2 = 0;
            else if ((space = text.lastIndexOf(' ', start2)) != -1 && start2 - space < 30)
              start2 = space;
            else if (space == -1 && start2 < 30)
              start2 = 0;
            else if ((space = text.indexOf(' ', start2)) > start2 && space < match[0]) start2 = space;
          } else if ((space = text.indexOf(' ', end2)) != -1 && end2 + 30 > space)
            end2 = space;
          else if (space == -1 && end2 + 30 > text.length()) end2 = text.length();
          e.excerpt = text.substring(start2, end2);
        }
      }
    }

    // Null when no term carries words for highlighting, that is, when every term is of kind 5 or
    // 8.
    String link = joinWords(search);

    // write hits to page
    String previousUrl = null;
    iter = snippets.iterator();
    while (iter.hasNext()) {
      SnippetRecord e = iter.next();
      // The flag tells writeResult whether this hit has the same url as the one written just
      // before it.
      hitWriter.writeResult(search, link, e, e.result.url.equals(previousUrl));
      previousUrl = e.result.url;
    }
  }

  /**
   * The statistics line shows word and site counts taken from the index file sizes and the url
   * count from url.db's trailer. Each row looks up one domain record by its position in hits.
   */
  private static void writeDomainStatistics(StringBuilder page, int[] hits, int start, int hitsPerPage, int count, Term term) throws IOException {
    String find = term.text;
    int searchLength = find.length();
    IndexFile fileReader;
    fileReader = openIndex("domain.db");
    // get uri statistic
    int wordCount = (int) new File(indexDir, "word.index").length() / 4;
    int siteCount = (int) new File(indexDir, "domain.index").length() / 4;
    IndexFile urlReader = openIndex("url.db");
    urlReader.seek(urlReader.file.length() - 4L);
    // The url total is kept as a double so the percentages below use floating-point division.
    double urlCount = urlReader.readPointer();
    urlReader.file.close();

    NumberFormat f = NumberFormat.getInstance();
    NumberFormat p = NumberFormat.getInstance();
    p.setMaximumFractionDigits(2);
    p.setMinimumFractionDigits(2);

    StringBuilder queryEnd = new StringBuilder(50);
    StringBuilder termText = new StringBuilder();
    term.writeTo(termText);
    queryEnd.append(encodeUrl(termText.toString()));
    queryEnd.append("&amp;archiv=").append(currentArchive);
    // The hit parameter is left out when the page size is 10.
    if (hitsPerPage != 10) queryEnd.append("&amp;hit=").append(hitsPerPage);

    page.append("<div id='statistic'>\n<a href='?q=wordAlphabetical:&amp;archiv=").append(currentArchive).append("&amp;hit=")
      .append(hitsPerPage).append("'>").append(Messages.get(320)).append("</a>").append(f.format(wordCount)).append(Messages.get(319))
      .append(f.format(siteCount)).append("<a href='?q=url:&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>")
      .append(Messages.get(318)).append("</a>").append(f.format(urlCount)).append("<br /><br />\n");

    page.append("<table cellspacing='0' rules='cols' border='1' frame='box' cellpadding='5'><thead><tr><th>")
      .append(Messages.get(317)).append("</th><th> ");
    // The column that matches the current sort is plain text, and the other one links to the same
    // term sorted that way.
    if (term.kind == 6) {
      page.append(Messages.get(314));
    } else {
      page.append("<a href='?q=siteAlphabetical:").append(queryEnd).append("'>").append(Messages.get(314)).append("</a>");
    }
    page.append(" </th><th> ");
    if (term.kind == 7) {
      page.append(Messages.get(313));
    } else {
      page.append("<a href='?q=siteFrequency:").append(queryEnd).append("'>").append(Messages.get(313)).append("</a>");
    }
    page.append(" </th><th>%</th></tr></thead>\n");

    // Odd rows are shaded. A record that fails to read leaves a row holding only its number, and
    // the row is still closed.
    for (int i = start; i < start + count; i++) {
      page.append("<tr");
      if (i % 2 != 0) page.append(" bgcolor='#F0F8FF'");
      page.append("><td>");
      try {
        // get url, frequency and color
        fileReader.seek(hits[i]);
        String domain = fileReader.readString();
        page.append(i + 1).append("</td><th><a href='http://").append(config.host).append("?d=").append(domain).append("'>");
        String shown = domain;
        if (searchLength != 0) {
          int length = domain.length();
          int posFind = domain.indexOf(find);
          if (posFind != -1) {
            // The first occurrence of the term is bolded. "<b>" adds 3 characters, so the closing
            // tag goes at posFind + 3 + term length. Example: "example.org" with term "ample"
            // gives "ex<b>ample</b>.org".
            shown = new StringBuilder(length + 7).append(domain).insert(posFind, "<b>").insert(posFind + 3 + searchLength, "</b>").toString();
          }
        }
        page.append(shown);

        // The count stored after the domain text is shown with a percentage of all urls. Example:
        // 25 of 1,000 urls shows 2.50.
        int frequency = fileReader.readCount();
        page.append("</a></th><td><a href='?q=site:").append(domain).append("&amp;archiv=").append(currentArchive).append("'>").append(
            f.format(frequency)).append("</a></td><td>").append(p.format((100.0 * frequency) / urlCount));
      } catch (Exception ignore) {
      }
      page.append("</td></tr>\n");
    }
    fileReader.file.close();
    page.append("</table>\n");
  }

  /**
   * Same layout as the domain table, but each word's frequency comes from the size of its table.db
   * record.
   */
  private static void writeWordStatistics(StringBuilder page, int[] hits, int start, int hitsPerPage, int count, Term term) throws IOException {
    String find = term.text;
    int searchLength = find.length();
    IndexFile fileReader, tableReader;
    fileReader = openIndex("word.db");
    tableReader = openIndex("table.db");
    // get uri statistic
    int wordCount = (int) new File(indexDir, "word.index").length() / 4;
    int siteCount = (int) new File(indexDir, "domain.index").length() / 4;
    IndexFile urlReader = openIndex("url.db");
    urlReader.seek(urlReader.file.length() - 4L);
    double urlCount = urlReader.readPointer();
    urlReader.file.close();

    NumberFormat f = NumberFormat.getInstance();
    NumberFormat p = NumberFormat.getInstance();
    p.setMaximumFractionDigits(2);
    p.setMinimumFractionDigits(2);

    StringBuilder queryEnd = new StringBuilder(50);
    StringBuilder termText = new StringBuilder();
    term.writeTo(termText);
    queryEnd.append(encodeUrl(termText.toString()));
    queryEnd.append("&amp;archiv=").append(currentArchive);
    if (hitsPerPage != 10) queryEnd.append("&amp;hit=").append(hitsPerPage);

    page.append("<div id='statistic'>\n").append(Messages.get(320)).append(f.format(wordCount)).append(
        "<a href='?q=siteAlphabetical:&amp;archiv=").append(currentArchive).append(
        "&amp;hit=").append(hitsPerPage).append("'>").append(Messages.get(319)).append("</a>").append(f.format(siteCount))
        .append("<a href='?q=url:&amp;archiv=").append(currentArchive).append("&amp;hit=").append(hitsPerPage).append("'>")
        .append(Messages.get(318)).append("</a>").append(f.format(urlCount)).append("<br /><br />\n");

    page.append("<table cellpadding='5' cellspacing='0' border='1' frame='box' rules='cols'><thead><tr><th>")
      .append(Messages.get(317)).append("</th><th> ");
    // Kind 2 marks the alphabetical column as current and kind 3 the frequency column. Kind 4
    // leaves both headers as links.
    if (term.kind == 2) {
      page.append(Messages.get(316));
    } else {
      page.append("<a href='?q=wordAlphabetical:").append(queryEnd).append("'>").append(Messages.get(316)).append("</a>");
    }
    page.append(" </th><th> ");
    if (term.kind == 3) {
      page.append(Messages.get(315));
    } else {
      page.append("<a href='?q=wordFrequency:").append(queryEnd).append("'>").append(Messages.get(315)).append("</a>");
    }
    page.append(" </th><th>%</th></tr></thead>\n");

    for (int i = start; i < start + count; i++) {
      page.append("<tr");
      if (i % 2 != 0) page.append(" bgcolor='#F0F8FF'");
      page.append("><td>").append(i + 1).append("</td><th>");
      try {
        // get word, link counter and color
        fileReader.seek(hits[i]);
        String word = fileReader.readString();
        // The pointer after the word text is followed before bolding, so the table count is read
        // from the right record.
        tableReader.seek(fileReader.readPointer());
        String shown = word;
        if (searchLength != 0) {
          int length = word.length();
          int posFind = word.indexOf(find);
          if (posFind != -1) {
            shown = new StringBuilder(length + 7).append(word).insert(posFind, "<b>").insert(posFind + 3 + searchLength, "</b>").toString();
          }
        }
        page.append(shown);
        int frequency = tableReader.readCount();
        page.append("</th><td><a href='?q=").append(word).append("&amp;archiv=").append(currentArchive).append("'>")
            .append(f.format(frequency)).append("</a></td><td>").append(p.format((100.0 * frequency) / urlCount));
      } catch (Exception ignore) {
      }
      page.append("</td></tr>\n");
    }
    fileReader.file.close();
    tableReader.file.close();
    page.append("</table>\n");
  }

  /**
   * Reads the url string at each hit position in url.db and loads its record from the archive
   * directory. Empty urls and hits that throw are skipped, so the list can be shorter than count.
   */
  private static List<SnippetRecord> loadSnippetRecords(int[] hits, int start, int count) throws IOException {
    List<SnippetRecord> snippets = new ArrayList<SnippetRecord>(count);
    File[] archive = { archiveDir };
    IndexFile reader = openIndex("url.db");
    EntryReader entryReader = new EntryReader();
    for (int i = start; i < start + count; i++) {
      try {
        reader.seek(hits[i]);
        String url = reader.readString();
        if (url.length() > 0) {
          snippets.add(entryReader.read(url, archive, config.options));
        }
      } catch (Exception ignore) {
      }
    }
    reader.file.close();
    return snippets;
  }

  /**
   * Check where o1 and o2 differ.
   * 
   * @param o1
   *          start
   * @param o2
   *          end
   * @return length of the shorter string if all its chars match, else the position of the last
   *         blank before the first difference; -1 if o1 is null, 0 if o2 is null
   */
  private static int commonPrefixLength(String o1, String o2) {
    // Example: "Foo Bar baz" against "Foo Baz" differ at index 6, and the last blank before that
    // is index 3, so 3 is returned. Against "Foo Bar", all 7 characters match and 7 is returned.
    // Any character up to ' ', control characters included, counts as a blank.
    if (o1 == null) return -1;
    if (o2 == null) return 0;

    final int l1 = o1.length(), l2 = o2.length();
    int i = 0, j = l1 < l2 ? l1 : l2, l = 0;
    while (i < j && o1.charAt(i) == o2.charAt(i)) {
      if (o1.charAt(i) <= ' ') {
        l = i;
      }
      i++;
    }
    if (i == j) {
      return j;
    }
    return l;
  }

  /**
   * Escapes the five characters that matter inside element text and in both single- and
   * double-quoted attributes. Null becomes an empty string.
   */
  private static String escapeHtml(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * If encoding throws, the HTML-escaped text is returned so the link still stays well-formed.
   */
  private static String encodeUrl(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (Exception e) {
      return escapeHtml(s);
    }
  }

  /**
   * -1 means drop the text, 0 means keep it unchanged. Any other value cuts that many characters
   * and trims. If one character or fewer remains, null is returned, so a leftover like "-" does
   * not show up as a description.
   */
  private static String cutAt(String s, int position) {
    if (position < 0) return null;
    if (position == 0) return s;
    s = s.substring(position).trim();
    if (s.length() > 1) return s;
    return null;
  }

  private static String joinWords(Term[] search) {
    StringBuilder b = new StringBuilder();
    boolean or = false;
    // Terms are joined in reverse order, leaving out kinds 8 and 5.
    for (int i = search.length; i-- > 0; ) {
      Term term = search[i];
      int type = term.kind;
      if (8 == type || 5 == type) continue;
      if (or) b.append('+');
      else
        or = true;
      b.append(term.text);
    }
    String link = b.toString();
    if (link.isEmpty()) return null;
    try {
      // The whole joined string is encoded, so the '+' separators become %2B rather than standing
      // for spaces.
      return URLEncoder.encode(link, "UTF-8");
    } catch (Exception errorEnc) {
      return link;
    }
  }
}
