/*
 * Renders the HTML pages of a history area: a root index with Online, Offline and File Not Found
 * entries, and a page listing missing-file entries. renderDirectory and renderMissingFiles set the
 * shared path and subPage fields before calling writeHead. writeHead reads those fields to choose
 * a category, a title and a breadcrumb trail, and starts a fresh buffer in out. Each renderer then
 * appends its body and the footer to out and returns it as a string. Non-empty directory paths are
 * passed on to the superclass renderer.
 */
package unnamed;

import java.io.File;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.function.Consumer;

public final class HistoryPage extends Page
{
	@Override
	public final String renderDirectory(String path, File file)
	{
		// An empty path becomes null so that the root branch below, and writeHead's null checks,
		// treat it as the history root.
		this.path = "".equals(path) ? null : path;
		// With subPage cleared, writeHead finds no category at the root and writes the plain title
		// without a suffix.
		subPage = null;

		if(this.path == null)
		{
			writeHead();
			out.append("<table cellpadding='0' cellspacing='0'>");
			String label = Messages.get(402) + ": ";
			out.append("<tr><th><a href='/history/online/'>ls</a></th><th>");
			// Each of the three rows wraps its icon and label in links only when the backing file
			// exists; otherwise the same icon and text are written without anchors.
			if(HistoryFiles.onlineFile.isFile())
			{
				out.append("<a href='/history/online'><img src='/53.png' title='")
					.append(label)
					.append("Online' alt='Online' /></a></th><td><a href='/history/online'>Online</a>");
			}
			else
			{
				out.append("<img src='/53.png' title='")
					.append(label)
					.append("Online' alt='Online' /></th><td>Online");
			}
			out.append("</td></tr><tr><th><a href='/history/offline/'>ls</a></th><th>");

			if(HistoryFiles.offlineFile.isFile())
			{
				out.append("<a href='/history/offline'><img src='/54.png' title='")
					.append(label)
					.append("Offline' alt='Offline' /></a></th><td><a href='/history/offline'>Offline</a>");
			}
			else
			{
				out.append("<img src='/54.png' title='")
					.append(label)
					.append("Offline' alt='Offline' /></th><td>Offline");
			}
			out.append("</td></tr><tr><th></th><th>");

			if(HistoryFiles.fileNotFoundFile.isFile())
			{
				out.append("<a href='/history/fileNotFound'><img src='/55.png' title='")
					.append(label)
					.append("File Not Found' alt='File Not Found' /></a></th><td><a href='/history/fileNotFound'>File Not Found</a>");
			}
			else
			{
				out.append("<img src='/55.png' title='")
					.append(label)
					.append("File Not Found' alt='File Not Found' /></th><td>File Not Found");
			}
			// Closes the content div that writeHead opens as its last step.
			out.append("</td></tr></table></div>");
			HtmlWriter.appendFooter(out, "/", null);
			return out.toString();
		}
		// Any non-root path goes to the superclass renderer in its normalized form.
		return super.renderDirectory(this.path, file);
	}

	@Override
	protected final void writeHead()
	{
		// -1 means no category, 1 offline, 2 online and 3 file not found. At the root it comes
		// from subPage, elsewhere from the path prefix.
		int category = -1;
		if(path == null)
		{
			if("offline".equals(subPage))
			{
				category = 1;
			}
			else if("online".equals(subPage))
			{
				category = 2;
			}
			else if("fileNotFound".equals(subPage))
			{
				category = 3;
			}
			else
			{
				// An unrecognized subPage is dropped, so neither a title suffix nor a subtitle is
				// written for it.
				subPage = null;
			}
		}
		else if(path.startsWith("offline/"))
		{
			category = 1;
		}
		else if(path.startsWith("online/"))
		{
			category = 2;
		}
		else
		{
			// A path outside both prefixes is reset here on the shared field, so the root link is
			// written below instead of a breadcrumb trail.
			path = null;
		}
		StringBuilder title = new StringBuilder(30).append(Messages.get(402));
		switch(category)
		{
			case 1 -> title.append(": Offline");
			case 2 -> title.append(": Online ");
			case 3 -> title.append(": File Not Found");
		}
		// Each call replaces out with a new buffer, so anything appended before writeHead is lost.
		out = new StringBuilder(10000).append(
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><title>")
			.append(title);
		// The subPage name joins the title for online pages, and for offline pages only when a
		// path is set.
		if(subPage != null && ((category == 1 && path != null) || category == 2))
		{
			out.append(" ").append(escapeHtml(subPage));
		}
		out.append(
			"</title>\n<link rel='stylesheet' type='text/css' href='/6.css' />\n<link href='/favicon.ico' rel='shortcut icon' />\n");
		if(3 == category)
		{
			out.append(
				"<style type='text/css'><!--\n#content h1{white-space:nowrap;}\n#content th{margin:0px;padding:0px 10px;font-style:normal;font-weight:bold;vertical-align:top;text-align:right;}\n\n--></style>");
		}
		appendSection(400);
		if(path == null)
		{
			out.append("<a href='");
			AppFlags.appendLink(out, PageKeywords.optionsMenuPage, "urlHistory");
			out.append("' title='")
				.append(Messages.get(427))
				.append("'>")
				.append(title)
				.append("</a>");
		}
		else
		{
			out.append("<a href='/history/'>").append(Messages.get(402))
				.append("</a>: ");
			// Example: path "online/a/b" yields a link to /history/online/ labelled Online, then
			// one to /history/online/a/ labelled a, then one to /history/online/a/b/ labelled b,
			// each followed by " / ".
			StringTokenizer st = new StringTokenizer(path, "/");
			// Reaching this branch means path kept an "offline/" or "online/" prefix, so a first
			// token exists.
			String subURL = st.nextToken() + "/";
			out.append("<a href='/history/")
				.append(escapeHtml(subURL))
				.append("'>")
				.append(category == 1 ? "Offline" : "Online")
				.append("</a> / ");
			while(st.hasMoreTokens())
			{
				String next = st.nextToken();
				subURL += next + "/";
				out.append("<a href='/history/")
					.append(escapeHtml(subURL))
					.append("'>")
					.append(escapeHtml(next))
					.append("</a> / ");
			}
		}
		if(subPage != null && 3 != category)
		{
			writeSubtitle();
		}
		out.append("</td></tr></table><div id='content'>\n");
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b&'c" becomes
	 * "a&lt;b&amp;&#39;c"; null input throws.
	 */
	private static String escapeHtml(String text)
	{
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append("&quot;");
				case '\'' -> sb.append("&#39;");
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected final void renderOfflineHeader()
	{
		// The heading and load link appear only on the offline root page, not on nested offline
		// paths.
		if(path == null && "offline".equals(subPage))
		{
			out.append("<h1>")
				.append(Messages.get(403))
				.append("</h1><div>\n<ul><li><a href='/history/offline?load'>")
				.append(Messages.get(378))
				.append("</a></li></ul></div>\n");
		}
	}

	/**
	 * Fixing path and subPage first makes writeHead pick category 3, which adds its extra style
	 * block and skips the subtitle.
	 */
	public final String renderMissingFiles()
	{
		path = null;
		subPage = "fileNotFound";
		writeHead();
		Collection entries = new PreferencesFile().readEntries(HistoryFiles.fileNotFoundFile);
		// A null result from readEntries and an empty collection get different messages (81 and
		// 80).
		if(entries == null)
		{
			out.append(Messages.get(81));
		}
		else if(entries.isEmpty())
		{
			out.append(Messages.get(80));
		}
		else
		{
			out.append("<table cellpadding='0' cellspacing='0'>\n");
			// Each entry is cast to a HistoryMarker array. The first marker fills the header cell
			// and an optional second fills a data cell; further markers are ignored.
			entries.forEach((Consumer<HistoryMarker[]>) markers ->
			{
				out.append("<tr><th>");
				markers[0].appendTo(out);
				out.append("</th>");
				if(markers.length > 1)
				{
					out.append("<td>");
					markers[1].appendTo(out);
					out.append("</td>");
				}
				out.append("</tr>\n");
			});
			out.append("</table>");
		}
		out.append("</div>\n");
		HtmlWriter.appendFooter(out, "/", null);
		return out.toString();
	}
}
