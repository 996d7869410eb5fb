package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/** Writes the rows of a listing: cached files and folders of a cache folder, or the entries of a report log. */
public final class ListingWriter {
	private final StringBuilder out;
	private final RuleType[] rules;
	/** The resource base of a folder listing, or the link suffix of a log listing. */
	private final String base;
	private final DateFormat dates = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	public ListingWriter(StringBuilder out, RuleType[] rules, String base) {
		this.out = out;
		this.rules = rules;
		this.base = base;
	}

	/**
	 * Shown text goes through HistoryMarker. Returns this so the caller can keep appending to out.
	 */
	private ListingWriter text(String s) {
		new HistoryMarker(s).appendTo(out);
		return this;
	}

	/** The sub-folders, each linked to its own listing. */
	public void writeDirectories(Map<String, DirectoryEntry> dirs) {
		out.append("<table cellpadding='0' cellspacing='0'>\n");
		for (Map.Entry<String, DirectoryEntry> e : dirs.entrySet()) {
			// The "ls" link is the folder name plus the host setting; the name link is the folder
			// itself.
			out.append("<tr><th><a href='").append(e.getKey()).append('/').append(Settings.current.host).append("'>ls</a></th><td><a href='")
					.append(e.getKey()).append("/'>");
			text(e.getValue().name).out.append("/</a></td></tr>\n");
		}
		out.append("</table>");
	}

	private void files(FileEntry[] files, boolean size, boolean details) {
		out.append("<table cellpadding='0' cellspacing='0'>\n");
		for (FileEntry f : files) {
			// An entry with an empty url links to "./", the folder it is in.
			out.append("<tr><td><a href='").append(f.path).append(f.url.isEmpty() ? "./" : f.url).append("'>");
			text(f.name).out.append("</a></td>");
			if (details) {
				out.append("<td>");
				text(f.contentType).out.append("</td><td>").append(dates.format(new Date(f.date))).append("</td>");
			}
			// The size column appears only in the brief and detailed forms.
			if (size) out.append("<td align='right'>").append(f.size).append("</td>");
			out.append("</tr>\n");
		}
		out.append("</table>");
	}

	public void writeFiles(FileEntry[] files) {
		files(files, false, false);
	}

	public void writeFilesBrief(FileEntry[] files) {
		files(files, true, false);
	}

	public void writeFilesDetailed(FileEntry[] files) {
		files(files, true, true);
	}

	/** The other files (embedded resources, redirects) below the paged ones. */
	public void writeLeftovers(FileEntry[] files) {
		out.append("<hr />");
		files(files, true, false);
	}

	private void item(ListItem i, boolean details) {
		// "'" becomes %27 because the href is in single quotes; the link text goes through text()
		// instead.
		out.append("<tr><td><a href='").append(i.record.request.url.replace("'", "%27")).append("'>");
		text(i.record.request.url).out.append("</a>");
		if (i.alias != null) text(" -> " + i.alias);
		out.append("</td>");
		if (details) {
			out.append("<td>").append(dates.format(new Date(i.record.time))).append("</td><td>")
					.append(i.headers == null ? "" : String.valueOf(i.headers.statusCode)).append("</td><td>");
			text(i.headers == null || i.headers.getHeader("Content-Type") == null ? "" : i.headers.getHeader("Content-Type")).out.append("</td>");
		}
		// The size stays blank when the cache has no copy.
		out.append("<td align='right'>").append(i.size > 0 ? String.valueOf(i.size) : "").append("</td></tr>\n");
	}

	private void items(ListItem[] items, boolean details) {
		out.append("<table cellpadding='0' cellspacing='0'>\n");
		for (ListItem i : items) item(i, details);
		out.append("</table>");
	}

	/** One line an entry. */
	public void writeFlat(ListItem[] items) {
		items(items, false);
	}

	/** One row an entry, with time, status and content type. */
	public void writeTable(ListItem[] items) {
		items(items, true);
	}

	/** The entries grouped by host. */
	public void writeColumns(ListItem[] items) {
		Map<String, StringBuilder> hosts = new TreeMap<>();
		for (ListItem i : items) {
			StringBuilder b = hosts.computeIfAbsent(String.valueOf(i.record.request.host), h -> new StringBuilder());
			// Rows are gathered per host before the table opens. The TreeMap orders hosts by name,
			// and a null host shows as "null".
			new ListingWriter(b, rules, base).item(i, false);
		}
		out.append("<table cellpadding='0' cellspacing='0'>\n");
		for (Map.Entry<String, StringBuilder> e : hosts.entrySet()) {
			out.append("<tr><th colspan='2'>");
			text(e.getKey()).out.append("</th></tr>\n").append(e.getValue());
		}
		out.append("</table>");
	}

	/** The entries in the given order, as a tree of host and path. */
	public void writeTree(ListItem[] items) {
		out.append("<ul>");
		String host = null;
		for (ListItem i : items) {
			String h = String.valueOf(i.record.request.host);
			// Items must arrive grouped by host. A host that comes back after another gets a
			// second branch.
			if (!h.equals(host)) {
				// Example: hosts a, a, b give <li>a<ul>…</ul></li><li>b<ul>…</ul></li>.
				out.append(host == null ? "<li>" : "</ul></li><li>");
				text(host = h).out.append("<ul>");
			}
			out.append("<li><a href='").append(i.record.request.url.replace("'", "%27")).append("'>");
			text(i.record.request.path()).out.append("</a></li>");
		}
		// Closes the last host and the outer list. With no items the output is "<ul></ul>".
		out.append(host == null ? "</ul>" : "</ul></li></ul>");
	}
}
