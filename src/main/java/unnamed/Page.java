package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the report pages (/history/, /mirror/, /update/): lists a report folder and shows a log as a sorted, paged
 * table; a subclass writes the head. The subclasses name the buffer and the shown folder and file differently.
 */
public abstract class Page {
	protected StringBuilder out, output;
	/** The folder below report/&lt;kind&gt;/ (null at the top) and the log shown (null for a folder). */
	protected String path, subPage, mirror, title, pathPrefix, query;
	protected int start, end, viewMode, viewSize, chosenSort, customValue, pageSize = 100, total;
	/**
	 * Size sorts largest first; type sorts by type, then by name.
	 */
	protected Comparator<ListItem> byName = new LogNameComparator(), byDate = new LogDateComparator(), noSort = (a, b) -> 0,
			sizeComparator = (a, b) -> Long.compare(b.size, a.size),
			typeComparator = Comparator.comparingInt((ListItem i) -> i.type).thenComparing(byName), byDefault = typeComparator;

	protected void init() {
	}

	/** Writes the head, the headline bar and opens the content. */
	protected abstract void writeHead();

	/** Writes more after the head of a log page. */
	protected void renderOfflineHeader() {
	}

	private StringBuilder buf() {
		// out is used when set, else output.
		return out != null ? out : output;
	}

	private void show(String dir, String file) {
		// An empty dir means the top folder and is stored as null.
		path = mirror = pathPrefix = "".equals(dir) ? null : dir;
		subPage = title = query = file;
	}

	/** Starts the headline: closes the head and opens the bar; icon the number of its image. */
	protected void appendSection(int icon) {
		// The icon number becomes the image "/<icon>.png".
		buf().append("</head><body><table cellpadding='0' cellspacing='0' width='100%'><tr id='n'><td><img src='/").append(icon)
				.append(".png' alt='' />&nbsp;");
	}

	/** The sort and view form of a log page. */
	protected void writeSubtitle() {
		buf().append("\n</td><td><form method='get' action='' accept-charset='UTF-8'>\n");
		writeSortSelect();
		writeTabs(new String[] {Messages.get(69), Messages.get(70), Messages.get(71), Messages.get(72)});
		buf().append("<input type='submit' value='").append(Messages.get(61)).append("' title='").append(Messages.get(60)).append("' /></form>");
	}

	protected void writeSortSelect() {
		int[] names = {64, 62, 67, 63};
		buf().append("<select name='sort' title='").append(Messages.get(68)).append("'>");
		// The option values are PageWriter.sortKeys; the index doubles as the chosen sort.
		for (int i = 0; i < 4; i++)
			buf().append("<option value='").append(PageWriter.sortKeys[i]).append(i == chosenSort ? "' selected='selected'>" : "'>")
					.append(Messages.get(names[i])).append("</option>");
		buf().append("</select>\n");
	}

	/** The view choice (parameter "mode"), one option a label. */
	protected void writeTabs(String[] labels) {
		buf().append("<select name='mode'>");
		for (int i = 0; i < labels.length; i++)
			buf().append("<option value='").append(i).append(i == viewMode ? "' selected='selected'>" : "'>").append(labels[i]).append("</option>");
		buf().append("</select>\n");
	}

	/** Reads the sort (its parameter named by key, else def), the view mode, the page size and the first entry shown. */
	protected void readOption(Preferences p, Object key, int def) {
		String s = p.get(key.toString(), null);
		chosenSort = def;
		for (int i = 0; i < 4; i++)
			if (PageWriter.sortKeys[i].equals(s)) chosenSort = i;
		// The mode is clamped to 0..3, e.g. mode=9 gives 3.
		viewMode = Math.max(0, Math.min(3, p.getInt("mode", viewMode)));
		// At least 1, as setPaging divides by the page size.
		pageSize = Math.max(1, p.getInt("hit", pageSize));
		customValue = p.getInt("view", AppFlags.viewMode);
		// Left unchecked here; setPaging clamps it.
		start = p.getInt("start", 0);
	}

	protected void setPreferences(Preferences p) {
		readOption(p, PageWriter.sortParameter, AppFlags.sortMode);
		// The chosen sort is kept globally, so later pages start with it.
		AppFlags.sortMode = chosenSort;
	}

	/** Sets start and end of the page shown, 0 &lt;= start &lt;= end &lt;= total. */
	protected void setPaging(int total) {
		// Rounded down to a page boundary. Example: total 250, pageSize 100, start 260 gives start
		// 200, end 250; total 0 gives 0 and 0.
		start = Math.max(0, Math.min(start, total - 1)) / pageSize * pageSize;
		end = Math.min(total, start + pageSize);
		this.total = total;
	}

	/** Writes the paging links, closes the content and writes the footer. */
	protected void finishPage() {
		StringBuilder b = buf();
		// Links appear only when there is more than one page and something is shown.
		if (total > pageSize && end > 0) {
			b.append("<center>");
			for (int i = 0, n = 1; i < total; i += pageSize, n++)
				b.append(i == start ? "<b>" + n + "</b> " : "<a href='?start=" + i + "&amp;hit=" + pageSize + "'>" + n + "</a> ");
			b.append("</center>\n");
		}
		b.append("</div>");
		HtmlWriter.appendFooter(b, "/", null);
	}

	/** The folder listing: sub-folders, then the logs with their size and time and a load link. */
	public String renderDirectory(String dir, File folder) {
		show(dir, null);
		writeHead();
		StringBuilder b = buf();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			b.append("<table cellpadding='0' cellspacing='0'>\n");
			for (File f : files) {
				// The name is escaped for both the quoted href and the link text.
				String n = f.getName().replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
				b.append("<tr><td><a href='").append(n).append(f.isDirectory() ? "/'>" : "'>").append(n).append(f.isDirectory() ? "/</a></td><td>" : "</a></td><td>");
				if (f.isFile()) b.append(f.length()).append("</td><td>").append(df.format(new Date(f.lastModified()))).append("</td><td><a href='")
						.append(n).append("?load'>").append(Messages.get(378)).append("</a>");
				b.append("</td></tr>\n");
			}
			b.append("</table>");
		}
		b.append("</div>");
		HtmlWriter.appendFooter(b, "/", null);
		return b.toString();
	}

	/** A log as a table: entries once per URL, sorted, paged, in the chosen view. */
	public String render(String dir, String name, String linkSuffix, File log, RuleType[] rules, Preferences p) {
		show(dir, name);
		setPreferences(p);
		writeHead();
		renderOfflineHeader();
		StringBuilder b = buf();
		Collection<HistoryEntry[]> history = new HistoryReader().read(log);
		// 81 when the log gave no result (null), 80 when it had no entries.
		if (history == null || history.isEmpty()) b.append(Messages.get(history == null ? 81 : 80));
		else {
			Map<String, ListItem> items = new LinkedHashMap<>();
			for (HistoryEntry[] e : history) {
				HistoryRecord r = (HistoryRecord) e[0];
				ArchiveReader reader = new ArchiveReader(r.request, Settings.current.archiveFiles, null, rules, 0, null);
				reader.load();
				reader.finish();
				// The key exists only after load; the first record per key is kept and later ones
				// skipped.
				if (items.containsKey(reader.key)) continue;
				ListItem item = new ListItem(r, e.length > 1 ? (ResponseHeaders) e[1] : null);
				if (reader.hasAlias) item.alias = reader.alias;
				item.size = reader.size;
				items.put(reader.key, item);
			}
			ListItem[] lines = items.values().toArray(new ListItem[0]);
			// sortMode holds chosenSort from setPreferences: 0 by name, 1 by date, else by type.
			Arrays.sort(lines, AppFlags.sortMode == 0 ? byName : AppFlags.sortMode == 1 ? byDate : byDefault);
			setPaging(lines.length);
			// Only the current page's slice is written.
			ListItem[] range = Arrays.copyOfRange(lines, start, end);
			// The tree view (3) keeps the sorted order; the other views pass the slice through
			// EntryReader first.
			if (viewMode != 3) new EntryReader().sort(range, viewMode);
			ListingWriter w = new ListingWriter(b, rules, linkSuffix);
			if (viewMode == 1) w.writeTable(range);
			else if (viewMode == 2) w.writeColumns(range);
			else if (viewMode == 3) w.writeTree(range);
			else w.writeFlat(range);
		}
		finishPage();
		return b.toString();
	}

	/** The not-found log of a folder, shown as any log. */
	public String renderFiles(String dir, String name, String linkSuffix, File log, RuleType[] rules, Preferences p) {
		return render(dir, name, linkSuffix, log, rules, p);
	}
}
