/*
 * Builds the HTML pages of the update view from a history file. render reads the surf set, cache
 * archive and update archive named in the history settings and writes a status table. When all of
 * them check out, it also lists one row per distinct archive key, sorted and paged, and may put
 * the update archive in front of the surf set's directories. renderNotFound lists the history
 * against the configured archive files using the chosen sort and view, and renderDirectory settles
 * a pending directory list before handing off to the superclass. All of them share updateMode,
 * pathPrefix, query and output, which must be set before writeHead runs because writeHead reads
 * them and replaces output.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Consumer;

	public final class UpdateReport extends Page{

	/**
	 * Header state read by writeHead: 0 when the "update" preference is on (link offers "off"), 1
	 * when it is off (link offers "on"), 2 when no listing can be shown (static image, and render
	 * returns only the status table).
	 */
	private int updateMode = 0;
	/**
	 * Used only by render, for sort mode 1 (name) and for any mode other than 1 or 2 (date).
	 */
	private Comparator nameComparator = new LogNameComparator();
	private Comparator dateComparator = new LogDateComparator();


	/**
	 * Commits the pending directory list only when one exists and the "update" preference is
	 * false. With a main window this goes through its update button, otherwise through
	 * commitDirectories directly.
	 */
	public final String renderDirectory(String path, File file, Preferences prefs) {
		ProxySettings proxy;
		if((proxy = Settings.current.proxySettings).pendingDirectories != null && !prefs.getBoolean("update", true)) {
			if(GuiHolder.current instanceof MainWindow) {
				((MainWindow)GuiHolder.current).updateButton.doClick();
			} else {
				proxy.commitDirectories();
			}
		}

		// Mode 0 while a pending list remains and 2 otherwise. writeHead reads this to choose
		// between the toggle link and the static image.
		this.updateMode = proxy.pendingDirectories != null?0:2;
		return super.renderDirectory(path, file);
	}

	/**
	 * pathPrefix, query and the view settings are set before writeHead, which reads them.
	 * updateMode is not assigned here, so the header shows whatever mode the last call left,
	 * initially 0.
	 */
	public final String renderNotFound(String path, String query, String baseUrl, File file, RuleType[] rules, Preferences prefs) {
		pathPrefix = path;
		this.query = query;
		applySettings(prefs);
		writeHead();
		Collection collection;
		// A null result and an empty collection get different messages; only a non-empty
		// collection reaches the listing.
		if((collection = new HistoryReader().read(file)) == null) {
			output.append(Messages.get(81));
		} else if(collection.isEmpty()) {
			output.append(Messages.get(80));
		} else {
			HashMap map = new HashMap();
			// Only the first element of each history array is used. Its request is loaded through
			// an ArchiveReader, and the first entry per archive key wins, so three entries where
			// two share a key give two list items.
			collection.forEach((Consumer<HistoryEntry[]>) (records) -> {
				final HistoryRecord entry = (HistoryRecord)records[0];
				final HttpRequest request = entry.request;
				ArchiveReader archiveReader;
				(archiveReader = new ArchiveReader(request, Settings.current.archiveFiles, null, rules, 0, null)).load();
				archiveReader.parseEntries();
				archiveReader.finish();
				String key = archiveReader.key;
				if(!map.containsKey(key)) {
					ListItem info = new ListItem(entry);
					if(archiveReader.hasAlias) {
						info.alias = archiveReader.alias;
					}
					info.size =archiveReader.size;
					map.put(key, info);
				}
			});
			ListItem[] items = new ListItem[map.size()];
			map.values().toArray(items);
			Comparator comparator;
			// Mode 0 keeps map order via noSort, 1 sorts by size, and every other value sorts by
			// type.
			switch(AppFlags.sortMode) {
			case 0:
				comparator = noSort;
				break;
			case 1:
				comparator = sizeComparator;
				break;
			default:
				comparator = typeComparator;
				break;
			}
			Arrays.sort(items, comparator);
			// setPaging fixes start and end from the item count. For example, start 100 and end
			// 150 copy the 50 items from index 100 into the page.
			setPaging(items.length);
			ListItem[] pageItems = new ListItem[end - start];
			System.arraycopy(items, start, pageItems, 0, pageItems.length);
			// View value 3 keeps the page in the order from the sort above; every other value is
			// reordered by EntryReader first.
			if(viewSize != 3) {
				new EntryReader().sort(pageItems, viewSize);
			}

			ListingWriter writer = new ListingWriter(output, rules, baseUrl);
			// View values other than 1, 2 and 3 fall through to the tree layout.
			switch(viewSize) {
			case 1:
				writer.writeFlat(pageItems);
				break;
			case 2:
				writer.writeTable(pageItems);
				break;
			case 3:
				writer.writeColumns(pageItems);
				break;
			default:
				writer.writeTree(pageItems);
			}
		}

		finishPage();
		return output.toString();
	}

	/**
	 * An empty path becomes null, so writeHead shows the root link instead of a breadcrumb. Unlike
	 * renderDirectory, a pending list is committed here whatever the "update" preference says.
	 */
	public final String render(String path, String query, String baseUrl, File file, Preferences prefs) {
		pathPrefix = "".equals(path)?null:path;
		this.query = query;
		applySettings(prefs);
		MainWindow win = GuiHolder.current instanceof MainWindow?(MainWindow)GuiHolder.current:null;
		ProxySettings proxy;
		if((proxy = Settings.current.proxySettings).pendingDirectories != null) {
			if(win != null) {
				win.updateButton.doClick();
			} else {
				proxy.commitDirectories();
			}
		}

		File updateArchiveDir = null;
		ProxySettings surfSettings = null;
		StringBuilder builder = new StringBuilder(500);
		// Initial mode from the preference; the checks below may still force it to 2.
		this.updateMode = prefs.getBoolean("update", true)?0:1;
		int status = -1;
		HistoryReader reader;
		Collection history;
		if((history = (reader = new HistoryReader()).readEntries(file)) == null) {
			this.updateMode = 2;
			builder.append(Messages.get(81));
		} else {
			String surfSet = reader.settings.getString("surfSet",null);
			// The surf set name is mapped through the combo box. A name without a match yields
			// null, which flags the first row and forces mode 2.
			surfSettings = AppFlags.surfSetCombo.lookup(AppFlags.surfSetCombo.keyFor(surfSet));
			new FileUtils();
			String cacheArchiv;
			// Both archive paths are resolved against the data directory, and each stays null when
			// its setting is absent.
			File cacheArchiveDir = (cacheArchiv=reader.settings.getString("cacheArchiv",null)) != null?FileUtils.resolve(Settings.current.dataDir, cacheArchiv):null;
			String updateArchiv;
			updateArchiveDir = (updateArchiv = reader.settings.getString("updateArchiv", null)) != null?FileUtils.resolve(Settings.current.dataDir, updateArchiv):null;
			builder.append("<table id='info'>");
			// Mode 2 guarantees a non-null surfSettings and updateArchiveDir for the listing branch.
			// Each condition here also marks a row below as an error.
			if(surfSettings == null || cacheArchiveDir == null || !cacheArchiveDir.isDirectory() || !surfSettings.containsDirectory(cacheArchiveDir) || updateArchiveDir == null || !updateArchiveDir.isDirectory()) {
				this.updateMode = 2;
				status = 1;
				builder.append("<caption>").append(Messages.get(147)).append("</caption>");
			} else if(history.isEmpty()) {
				this.updateMode = 2;
				status = 0;
				builder.append("<caption>").append(Messages.get(80)).append("</caption>");
			}

			// Each row gets the error class when any of its checks fails. The cell shows the first
			// failing check's message, or just the value when all checks pass.
			builder.append("<tr");
			if(surfSet == null || surfSettings == null) {
				builder.append(" class='error'");
			}

			builder.append("><th>").append(Messages.get(274)).append("</th><td>");
			if(surfSet == null) {
				builder.append(Messages.get(146));
			}else if(surfSettings == null) {
				builder.append(surfSet).append(' ').append(Messages.get(145));
			}else {
				builder.append(surfSet);
			}

			builder.append("</td></tr><tr");
			// Containment is tested only with a surf set present, so a missing surf set flags only
			// its own row and not the cache row too.
			if(cacheArchiv == null || cacheArchiveDir == null || !cacheArchiveDir.isDirectory() || surfSettings != null && !surfSettings.containsDirectory(cacheArchiveDir)) {
				builder.append(" class='error'");
			}

			builder.append("><th>").append(Messages.get(256)).append("</th><td>");
			if(cacheArchiv == null) {
				builder.append(Messages.get(146));
			}else if (cacheArchiveDir == null) {
				builder.append(cacheArchiv).append(' ').append(Messages.get(145));
			}else if (!cacheArchiveDir.isDirectory()) {
				builder.append(cacheArchiveDir).append(' ').append(Messages.get(144));
			}else if ( surfSettings != null && !surfSettings.containsDirectory(cacheArchiveDir)) {
				builder.append(cacheArchiveDir).append(' ').append(Messages.get(143));
			}else {
				builder.append(cacheArchiveDir);
			}

			builder.append("</td></tr><tr");
			if(updateArchiv == null || updateArchiveDir == null || !updateArchiveDir.isDirectory()) {
				builder.append(" class='error'");
			}

			builder.append("><th>").append(Messages.get(254)).append("</th><td>");
			if (updateArchiv == null) {
				builder.append(Messages.get(146));
			}else if(updateArchiveDir == null) {
				builder.append(updateArchiv).append(' ').append(Messages.get(145));
			}else if(!updateArchiveDir.isDirectory()) {
				builder.append(updateArchiveDir).append(' ').append(Messages.get(144));
			}else {
				builder.append(updateArchiveDir);
			}

			builder.append("</td></tr></table>");
		}

		// The status table was built in a separate builder because writeHead replaces output. It
		// is appended after the head.
		writeHead();
		// With no listing, the table and the empty-history message are followed by the closing div
		// and the footer, skipping finishPage.
		if(this.updateMode == 2) {
			output.append(builder);
			if(status == 0) {
				output.append(Messages.get(80));
			}

			output.append("</div>");
			HtmlWriter.appendFooter(output, "/", null);
			return output.toString();
		} else {
			// Each history request is read from the update archive alone, using the surf set's
			// rules, and the first entry per key is kept as in renderNotFound.
			File[] updateDirs = new File[]{updateArchiveDir};
			Map map = new HashMap();
			for(HistoryRecord entry : (Collection<HistoryRecord>)history) {
				final HttpRequest request = entry.request;
				ArchiveReader reader2;
				(reader2 = new ArchiveReader(request, updateDirs, null, surfSettings.rules, 0, null)).load();
				reader2.parseEntries();
				reader2.finish();
				String key = reader2.key;
				if(!map.containsKey(key)) {
					ListItem info = new ListItem(entry);
					if(reader2.hasAlias) {
						info.alias = reader2.alias;
					}
					info.size = reader2.size;
					map.put(key, info);
				}
			}

			ListItem[] items = new ListItem[map.size()];
			map.values().toArray(items);
			setPaging(items.length);
			ListItem[] pageItems = new ListItem[end - start];
			// Search order puts the update archive first, then the surf set's own directories.
			File[] searchDirs = new File[surfSettings.directories.length + 1];
			System.arraycopy(surfSettings.directories, 0, searchDirs, 1, surfSettings.directories.length);
			searchDirs[0] = updateArchiveDir;

			// For type sorting, rules run only over the visible page after sorting. Otherwise
			// rules run over every item before it is sorted by name (mode 1) or date, and the page
			// is sliced afterwards.
			if(AppFlags.sortMode == 2) {
				Arrays.sort(items, this.typeComparator);
				System.arraycopy(items, start, pageItems, 0, pageItems.length);
				new EntryReader().applyRules(pageItems, surfSettings, searchDirs);
			} else {
				new EntryReader().applyRules(items, surfSettings, searchDirs);
				Arrays.sort(items, AppFlags.sortMode == 1?this.nameComparator:this.dateComparator);
				System.arraycopy(items, start, pageItems, 0, pageItems.length);
			}

			if(this.updateMode == 0) {
				// put the update directory in front of the surf set's directories, keeping the old list pending
				ProxySettings target = surfSettings;
				// Any earlier pending list is committed first, so the saved pending list is
				// exactly the directories before this insertion.
				if(surfSettings.pendingDirectories != null) {
					target.commitDirectories();
				}

				// For example, directories [a, b] become [update, a, b], with [a, b] kept as
				// pending.
				File[] extendedDirs = new File[target.directories.length + 1];
				System.arraycopy(target.directories, 0, extendedDirs, 1, target.directories.length);
				extendedDirs[0] = updateArchiveDir;
				// Keeping the previous list as pending means the next render of this page, or of
				// renderDirectory, commits it before doing anything else.
				target.pendingDirectories = target.directories;
				target.directories = extendedDirs;
			}

			// The combo selection and the main window's settings view follow the surf set named in
			// the history.
			AppFlags.surfSetCombo.setSelectedItem(surfSettings);
			if(win != null) {
				win.showSettings(surfSettings);
			}

			// The status table is shown only on the first page of results.
			if(start == 0) {
				output.append(builder);
			}

			(new ListingWriter(output, surfSettings.rules, baseUrl)).writeTable(pageItems);
			finishPage();
			return output.toString();
		}
	}

	@Override
	protected final void writeHead() {
		output = new StringBuilder(10000);
		output.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
		"<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' " +
		"content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' " +
		"content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><title>").append(Messages.get(148));
		if(pathPrefix != null || query != null) {
			output.append(": ");
			if(pathPrefix != null) {
				output.append(escapeHtml(pathPrefix));
			}

			if(query != null) {
				output.append(escapeHtml(query));
			}
		}

		output.append("</title>\n<link rel='stylesheet' type='text/css' href='/6.css' />\n<link href='/favicon.ico' rel='shortcut icon' />\n");
		appendSection(95);
		// Mode 2 shows a plain image. Mode 1 links to ?update=on and mode 0 to ?update=off, so
		// each click flips the preference.
		if(updateMode == 2) {
			output.append("<img src='/57.png' alt='").append(Messages.get(136)).append("' title='").append(Messages.get(136)).append("' />");
		} else {
			String state;
			String label;
			if(updateMode == 1) {
				state = "on";
				label = Messages.get(138);
			} else {
				state = "off";
				label = Messages.get(137);
			}

			output.append("<a href='?update=").append(state).append("'><img src='/56.png' alt='").append(label).append("' title='").append(label).append("' /></a>");
		}

		output.append("&nbsp;&nbsp;");
		String syncLabel = Messages.get(135);
		// The sync link appears only on a query page that can show a listing; otherwise an inert
		// image takes its place.
		if (query != null && updateMode != 2) {
			output.append("<a href='?sync'><img src='/58.png' alt='").append(syncLabel).append("' title='").append(syncLabel).append("' /></a>");
		}else {
			output.append("<img src='/59.png' alt='").append(syncLabel).append("' title='").append(syncLabel).append("' />");
		}

		output.append("&nbsp;&nbsp;");
		// Without a path a single link to the update entry is shown. With one, each segment links
		// to its cumulative prefix, so "a/b" links to /update/a/ and /update/a/b/.
		if (pathPrefix == null) {
			output.append("<a href='");
			AppFlags.appendHref(output, PageKeywords.updateEntry, null);
			output.append("' title='").append(Messages.get(427)).append("'>").append(Messages.get(148)).append("</a>");
		}else {
			output.append("<a href='/update/'>").append(Messages.get(148)).append("</a>: ");
			StringBuilder path = new StringBuilder(100);
			StringTokenizer st = new StringTokenizer(this.pathPrefix, "/");

			while(st.hasMoreTokens()) {
				String segment = st.nextToken();
				path.append(segment).append('/');
				output.append("<a href='/update/").append(escapeHtml(path.toString())).append("'>").append(escapeHtml(segment)).append("</a> / ");
			}
		}

		// The sort, view and tab controls are written only when a query is present.
		if (query != null) {
			output.append("\n</td><td><form method='get' action='' accept-charset='UTF-8'>\n");
			writeSortSelect();
			writeViewSelect();
			writeTabs(new String[]{Messages.get(65), Messages.get(66), Messages.get(67)});
			output.append("<input type='submit' value='").append(Messages.get(61)).append("' title='").append(Messages.get(60)).append("' /></form>");
		}

		output.append("</td></tr></table><div id='content'>\n");
	}

   /**
    * Replaces the five HTML-special characters with entities and copies all other characters
    * unchanged. The extra 16 characters of capacity leave room for a few expansions.
    */
   private static String escapeHtml(String text) {
      StringBuilder sb = new StringBuilder(text.length() + 16);
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
         case '&': sb.append("&amp;"); break;
         case '<': sb.append("&lt;"); break;
         case '>': sb.append("&gt;"); break;
         case '"': sb.append("&quot;"); break;
         case '\'': sb.append("&#39;"); break;
         default: sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * The chosen sort and view are written back to the global AppFlags, so later pages start from
    * them. The "view" preference defaults to the current global value.
    */
   private void applySettings(Preferences prefs) {
      this.readOption(prefs, PageWriter.sortParameter, AppFlags.sortMode);
      AppFlags.sortMode = this.chosenSort;
      AppFlags.viewMode = prefs.getInt("view", AppFlags.viewMode);
      this.viewSize = AppFlags.viewMode;
   }

   /**
    * The loop walks the sizes from the last index down, so options appear as 0, 100, 200, 500,
    * then the "all" label for Integer.MAX_VALUE. If the current view size matches none of these,
    * an extra selected option labelled with that size is appended with customValue as its value.
    */
   private void writeViewSelect() {
	   int found = 0;
      this.output.append("<select name='view' title='").append(Messages.get(75)).append("'>");
      int[] sizes = new int[]{Integer.MAX_VALUE, 500, 200, 100, 0};
      int index = 5;

      while(index-- > 0) {
         this.output.append("<option value='").append(sizes[index]).append('\'');
         if(this.viewSize == sizes[index]) {
            found = 1;
            this.output.append(" selected='selected'");
         }

         this.output.append('>').append(sizes[index] == Integer.MAX_VALUE?Messages.get(74):Integer.toString(sizes[index])).append("</option>");
      }

      if(found == 0) {
         this.output.append("<option value='").append(customValue).append("' selected='selected'>").append(this.viewSize).append("</option>");
      }

      this.output.append("</select>\n");
   }
}
