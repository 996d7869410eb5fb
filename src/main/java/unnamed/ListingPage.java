/*
 * Renders a history log as an XHTML listing page into the inherited output buffer. render stores
 * the mirror path and title, writes the head with breadcrumb links, and reads the log. It then
 * collapses the entries to one item per archive key, sorts and pages them, and passes the current
 * page slice to a ListingWriter in the layout that viewMode selects. finishPage closes the
 * document.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A <code>Page</code> that lists the entries of a history log as HTML.
 */

public final class ListingPage extends Page 
{
	// init -----------------------------------

	/** @see Page#init() */
	@Override
	protected final void init()
	{
	}

	// protected ------------------------------

	/** @see Page#writeHead() */
	@Override
	protected final void writeHead()
	{
		output = new StringBuilder(10000).append ("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><title>")
		.append (Messages.get (286));

		// The mirror path and the title are appended directly after ": " with no separator between
		// them.
		if (mirror != null || title != null)
		{
			output.append(": ");
			if (mirror != null) { output.append (mirror); }
			if (title != null) { output.append (title); }
		}

		output.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css' />\n<link href='/favicon.ico' rel='shortcut icon' />\n"); appendSection(95);

		if (mirror == null)
		{
			output.append("<a href='");

			AppFlags.appendLink (output, PageKeywords.mirrorPage, null);

			output.append("' title='").append(Messages.get (427))
			.append("'>").append(Messages.get (286))
			.append("</a>");
		}	else
		{
			output.append("<a href='/mirror/'>")
			.append(Messages.get (286))
			.append("</a>").append(": ");
			String subPath = "";

			// Each path segment links to its cumulative prefix: mirror "a/b" produces links to
			// /mirror/a/ and /mirror/a/b/, each followed by " / ".
			StringTokenizer tokenizer = new StringTokenizer (mirror, "/");

			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();

				subPath += token + '/';

				output.append("<a href='/mirror/").append(subPath)
				.append("'>").append(token)
				.append("</a>").append(" / ");
			}
		}

		if (title != null) { writeSubtitle(); }
		output.append("</td></tr></table><div id='content'>\n");
	}

	public final String render
	(
		String mirrorSubdir, String listTitle, String uncPrefix, File logFile, 
		RuleType[] allowedTypes, Preferences p
	)
	{
		mirror = mirrorSubdir; title=listTitle; setPreferences (p);

		writeHead();

		Collection<HistoryEntry[]> history;

		// A null result from reading the log and an empty history produce two different messages,
		// and neither case lists any items.
		if ((history = new HistoryReader().read (logFile)) == null)
		{
			output.append (Messages.get (81));
		} 	else
		if (history.isEmpty())
		{
			output.append (Messages.get (80));
		} 	else
		{
			// one item per key; the first entry wins

			Map<String, ListItem> items = new HashMap<String, ListItem>();

			for (HistoryEntry[] hits : history)
			{
				final HistoryRecord record = (HistoryRecord) hits[0];

				final HttpRequest request = record.request;

				// The reader scans each record's request against the current archive files and the
				// allowed types to obtain the key, alias and size used below.
				ArchiveReader reader = new ArchiveReader 
				(
					request, Settings.current.archiveFiles, null, 
					allowedTypes, 0, null
				);

				reader.prepare(); reader.scan();

				reader.finish();

				String key = reader.key;

				if (items.containsKey(key)) { continue; } // loop

				ListItem item = new ListItem 
				(
					record, 
					hits.length > 1 ? (ResponseHeaders) hits[1] : null
				);

				if (reader.hasAlias) { item.alias = reader.alias; }

				item.size = reader.size;

				items.put (key, item);
			} // for

			// The map has no order of its own, so the sort below decides the order; sortMode 0
			// sorts by name, 1 by date, and any other value uses the default comparator.
			ListItem[] lines = new ListItem [items.size()];

			items.values().toArray (lines);

			Comparator<ListItem> cmp;

			switch (AppFlags.sortMode)
			{
				case 0: 
				{
					cmp = byName; 
				}; break;

				case 1:  
				{
					cmp = byDate; 
				}; break;

				default: cmp = byDefault;
			}

			// setPaging sets start and end for the page. The copy below relies on 0 <= start <=
			// end <= lines.length.
			Arrays.sort (lines, cmp); setPaging (lines.length);

			ListItem[] range = new ListItem [end - start];

			System.arraycopy (lines, start, range, 0, range.length);

			// View mode 3 keeps the page in comparator order; every other mode re-sorts the slice
			// first.
			if (viewMode != 3) { new EntryReader().sort (range, viewMode); }

			ListingWriter writer = new ListingWriter(output, allowedTypes, uncPrefix);

			// Mode 1 writes a table, 2 columns and 3 a tree; any other value writes a flat list.
			switch (viewMode)
			{
				case 1: { writer.writeTable (range);   }; break;
				case 2: { writer.writeColumns (range); }; break;
				case 3: { writer.writeTree (range);    }; break;

				default: writer.writeFlat (range);
			}
		}

		finishPage();

		return output.toString();
	}
}
