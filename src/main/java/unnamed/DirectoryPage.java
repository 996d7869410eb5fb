/*
 * Renders two HTML listings over a set of root folders. One is a top-level page of folder names
 * that a wildcard query can narrow. The other is a page for one folder's contents, with sort,
 * view, page-size and recursion choices. Each public render method creates a new buffer in output
 * and first builds letterIndex (and resultCount on the top-level page). It then calls helpers that
 * append to that buffer, so the helpers only work after a render method has started. Folder scans
 * walk the entries of roots.directories and merge names, so a name present in several roots is
 * listed once. Preferences read by renderDirectoryPage are written into the static settings
 * object, where later calls on any instance see them.
 */
package unnamed;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the state of one page render; the buffer and letter index are fields, so one instance
 * should not build two pages at once.
 */
public final class DirectoryPage {
   private ClientHandler context;
   /**
    * Its directories array is the list of root folders every scan walks, and its rules are handed
    * to EntryReader when file entries are read.
    */
   private ProxySettings roots;
   /**
    * Gives the current path, domain and request kind used for titles, navigation links and the
    * https choice for static files.
    */
   private HttpRequest currentPath;
   /**
    * split() returns a link and leaves the pieces of the name in the splitter's own fields, so
    * those fields must be read right after each call and before the next one.
    */
   private NameSplitter nameSplitter;
   /**
    * Appended after a row address to form the icon link; it gains "?html=index" only in enterprise
    * mode.
    */
   private String baseUrl;
   /**
    * HTML of the first-character links, built before the header is written and reused under long
    * result lists.
    */
   private String letterIndex;
   /**
    * Holds the formatted total first, then the message that combines the shown count with that
    * total.
    */
   private String resultCount;
   private EntryReader entryReader;
   /**
    * Replaced with a new buffer by each render method; every render helper appends to whatever
    * buffer is here.
    */
   private StringBuilder output;
   /**
    * Chosen by sortEntries when settings.sortIndex is 2; the other three comparators cover indexes
    * 0, 1 and the default.
    */
   Comparator typeComparator;
   private Comparator nameComparator;
   private Comparator dateComparator;
   private Comparator sizeComparator;
   /**
    * Taken from Settings.current once when the class loads and shared by all instances;
    * renderDirectoryPage writes the sort, view, page-size and subfolder choices back into it.
    */
   private static final Settings settings;
   private static final String hostName;

   public DirectoryPage(ClientHandler context) {
      this.nameSplitter = new NameSplitter();
      this.baseUrl = null;
      this.letterIndex = null;
      this.entryReader = new EntryReader();
      this.typeComparator = new DefaultComparator();
      // The name, date and size comparators receive this page object, while the type comparator is
      // built without it.
      this.nameComparator = new NameComparator(this);
      this.dateComparator = new DateComparator(this);
      this.sizeComparator = new SizeComparator(this);
      this.context = context;
      this.roots = context.roots;
      this.currentPath = context.request;
      // Enterprise mode adds the "?html=index" query to the per-row icon link.
      if (LicenseManager.enterpriseMode) {
         this.baseUrl = "/" + settings.host + "?html=index";
      } else {
         this.baseUrl = "/" + settings.host;
      }

   }

   /**
    * Returns the top-level listing. The domains set must allow removal: buildLetterIndex drops the
    * names that do not match the query straight from it. displayMode picks the body renderer: 1
    * lists the subfolders of dir, 2 lists rows grouped by folder, 3 shows one line per folder, and
    * 4 (the start value) shows plain links.
    */
   public final String renderPage(String query, String dir, Set domains) {
      NumberFormat numberFormat = NumberFormat.getInstance();
      this.resultCount = numberFormat.format(domains.size());
      Set subdirs = null;
      Map groups = null;
      int displayMode = 4;
      StringBuilder pageTitle = new StringBuilder();
      pageTitle.append(settings.domain);
      // A dir with subfolders is listed directly; a dir without any is treated as a search query
      // instead, so "foo" with no folder foo under any root becomes a search for foo.
      if (dir != null) {
         Set foundDirs = this.listSubdirectories(dir);
         if (!foundDirs.isEmpty()) {
            displayMode = 1;
            subdirs = foundDirs;
            pageTitle.append(": ").append(dir);
         } else {
            query = dir;
            dir = null;
         }
      }

      SearchFilter filter = null;
      // Parses the query into a SearchFilter: flag 4 for a leading '*', 2 for a '*' just before
      // the last dot or at the end, 8 for an extension-only query, and 1 or 2 otherwise. Each
      // break parseQuery leaves filter null.
      parseQuery:
      if (dir == null && query != null) {
         String name = query.trim();
         // An empty query or a lone "*" means no filter, so every name stays listed.
         if (!name.isEmpty() && !"*".equals(name)) {
            StringBuilder pattern = new StringBuilder(name);
            int filterFlags = 0;
            int dotPos;
            // A leading '*' sets flag 4; "*foo" becomes pattern "foo" with flags 4.
            if (pattern.charAt(0) == '*') {
               pattern.deleteCharAt(0);
               filterFlags = 4;
            }

            // dotPos becomes the index of the last dot, or the length when there is none, and is
            // then stepped back one character to test for a '*' just before the dot or at the end.
            if ((dotPos = pattern.lastIndexOf(".")) == -1) {
               dotPos = pattern.length();
            }

            // -1 here means the pattern starts with its last dot, so "*.com" gives flags 8,
            // replacing the 4. "foo*" gives dotPos 3, a '*', so the pattern becomes "foo" with
            // flag 2 added; "foo*.com" becomes "foo.com" the same way.
            if (--dotPos == -1) {
               filterFlags = 8;
            } else if (pattern.charAt(dotPos) == '*') {
               pattern = pattern.deleteCharAt(dotPos);
               filterFlags |= 2;
            }

            String processedName = SearchFilter.normalize(pattern.toString());
            if (processedName != null) {
               String extension = null;
               boolean hasNumbers = false;
               dotPos = processedName.lastIndexOf('.');
               if (dotPos != -1) {
                  // A name starting with its only dot, like ".com", becomes an extension-only
                  // filter (flag 8, no name, "com"); a lone "." gives no filter.
                  if (dotPos == 0) {
                     if (processedName.length() != 1) {
                        filter = new SearchFilter(8, null, processedName.substring(1));
                     }
                     break parseQuery;
                  }

                  // Only the first character of the part after the last dot decides letters versus
                  // digits, so exactly one of the two booleans is set here.
                  extension = processedName.substring(dotPos + 1);
                  boolean hasLetters = false;
                  char firstChar = extension.charAt(0);
                  if (firstChar >= '0' && firstChar <= '9') {
                     hasNumbers = true;
                  } else {
                     hasLetters = true;
                  }

                  // Letters: the extension is split off and kept. For "foo.com" this gives name
                  // "foo" and extension "com".
                  if (hasLetters && !hasNumbers) {
                     processedName = processedName.substring(0, dotPos);
                  } else if (hasNumbers && !hasLetters) {
                     if (SearchFilter.isNumericAddress(processedName)) {
                        extension = null;
                     } else {
                        processedName = processedName.substring(0, dotPos);
                        hasNumbers = false;
                        extension = null;
                     }
                  } else {
                     processedName = processedName.substring(0, dotPos);
                     extension = null;
                  }

                  if (processedName.isEmpty()) {
                     break parseQuery;
                  }
               }

               if (!hasNumbers) {
                  dotPos = processedName.lastIndexOf('.');
                  if (dotPos != -1) {
                     processedName = processedName.substring(dotPos + 1);
                     if (processedName.isEmpty()) {
                        break parseQuery;
                     }
                  }
               }

               // Without wildcards a name with a kept letter extension gets flag 1 and anything
               // else flag 2. "foo.com" gives SearchFilter(1, "foo", "com") and "foo" gives
               // SearchFilter(2, "foo", null).
               if (filterFlags == 0) {
                  filterFlags = !hasNumbers && extension != null ? 1 : 2;
               }

               filter = new SearchFilter(filterFlags, processedName, extension);
            }
         }
      }

      // Counts first characters over the full set and then removes the names that fail matchesTop,
      // so the letter links show totals for all names while the body lists only matches.
      this.buildLetterIndex(filter, domains);
      if (dir == null) {
         if (filter != null) {
            pageTitle.append(": ").append(filter);
            // An extension-only filter swaps the name set for the top-level folders that contain
            // at least one subfolder passing matchesSub.
            if (filter.hasFlag(8)) {
               domains = this.listMatchingDirs(filter);
            }
         }

         // Folder groups are built when the filter names something or the name count is within
         // domainThreshold; otherwise the plain link list (mode 4) is kept.
         if (filter != null && filter.name != null || domains.size() <= settings.domainThreshold) {
            groups = this.listDirectories(filter);
            Iterator it = groups.entrySet().iterator();

            while(it.hasNext()) {
               if (((SortedSet)((Map.Entry)it.next()).getValue()).isEmpty()) {
                  it.remove();
               }
            }

            // Above domainThreshold groups the page falls back to plain links of the group keys;
            // above dirThreshold it shows one line per group; otherwise it shows every subfolder
            // row.
            if (groups.size() > settings.domainThreshold) {
               domains = groups.keySet();
               displayMode = 4;
            } else if (groups.size() > settings.dirThreshold) {
               displayMode = 3;
            } else {
               displayMode = 2;
            }
         }
      }

      // The shown count is taken from whichever collection the chosen mode will render.
      long shownCount = subdirs != null ? subdirs.size() : (groups != null ? groups.size() : domains.size());
      this.resultCount = Messages.get(1074, new String[]{numberFormat.format(shownCount), this.resultCount});
      if (settings.logEnabled) {
         this.context.log(pageTitle);
      }

      this.output = new StringBuilder(10000);
      this.output.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><title>").append(Messages.get(1084)).append("</title><link href='http://static.example/favicon.ico' rel='shortcut icon' /><link href='http://static.example/lsr.css' rel='stylesheet' title='default' type='text/css' />");
      this.output.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'><tr id='n'><td>&nbsp;<a href='http://");
      // Without a folder or filter the home icon links to hostName with a titled image; otherwise
      // it links back to the unfiltered listing at settings.domain.
      if (dir == null && filter == null) {
         this.output.append(hostName).append("'><img src='http://static.example/20.png' alt='").append(Messages.get(52)).append("' title='").append(Messages.get(52)).append("' /></a>");
      } else {
         this.output.append(settings.domain).append("'><img src='http://static.example/20.png' /></a>");
      }

      this.output.append("</td><td colspan='3' align='right'>");
      if (LicenseManager.enterpriseMode) {
         this.renderHistoryLinks("http://static.example/", PageKeywords.navigationPage, "domainDescription");
      }

      this.output.append("</td></tr>");
      CharSequence activeDomain = null;
      // In enterprise mode the archive form gets a site option for the folder shown or for the
      // filter's display text, when either exists.
      if (LicenseManager.enterpriseMode) {
         if (dir != null) {
            activeDomain = dir;
         } else if (filter != null) {
            activeDomain = filter.getDisplay();
         }

         this.renderArchiveSelect("http://static.example/", null, activeDomain);
      }

      this.output.append("<form action='http://").append(settings.domain).append("' method='get' accept-charset='UTF-8'><tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1083)).append("' src='http://static.example/18.png' /></td><td><input name='q' type='text' size='18'");
      String defaultValue = null;
      // Pre-fills the search box with the folder's first character plus '*' (dir "example" gives
      // "e*") or with the filter text.
      if (dir != null) {
         defaultValue = String.valueOf(dir.charAt(0)) + '*';
      } else if (filter != null) {
         defaultValue = filter.toString();
      }

      if (defaultValue != null) {
         // The value is passed through StringCodec.escape with the quote character and "%27"
         // because it is placed inside a single-quoted attribute.
         this.output.append(" value='").append(StringCodec.escape(defaultValue, '\'', "%27")).append('\'');
      }

      this.output.append(" /></td><td width='100%' colspan='2'>&nbsp;&nbsp;").append(this.letterIndex).append("</td></tr></form><tr><td align='right' colspan='4'>").append(this.resultCount).append("&nbsp;</td></tr></table>");
      this.output.append("<div id='content'>");
      // Each renderer returns the number of rows it wrote; this local shadows the resultCount
      // field.
      int resultCount;
      switch(displayMode) {
      case 1:
         resultCount = this.renderRows(dir, this.groupByDomain(dir, subdirs));
         break;
      case 2:
         resultCount = this.renderGroups(groups);
         break;
      case 3:
         resultCount = this.renderDomainList(groups);
         break;
      default:
         resultCount = this.renderDirectLinks(domains);
      }

      // Past 50 rows the letter links are repeated below the list.
      if (resultCount > 50) {
         this.output.append("<br />").append(this.letterIndex);
      }

      this.output.append("</div>");
      HtmlWriter.appendFooter(this.output, "http://static.example/", null);
      return this.output.toString();
   }

   /**
    * Returns one folder's listing. Sort, view and page size come from prefs and are stored in the
    * static settings; a value that matches no key leaves the stored one unchanged.
    */
   public final String renderDirectoryPage(String query, String dirPath, Preferences prefs) {
      String sortParam = prefs.get("sort", null);

      int i = 4;
      // Tests keys 3 down to 0 and stops at the first match, so the matching index becomes
      // sortIndex.
      while(i-- > 0) {
         if (PageWriter.sortKeys[i].equals(sortParam)) {
            settings.sortIndex = i;
            break;
         }
      }

      if (LicenseManager.enterpriseMode) {
         String viewParam = prefs.get("view", null);

         // The view choice and page size are read only in enterprise mode; in other modes the
         // stored values stay as they are.
         i = 4;
         while(i-- > 0) {
            if (PageWriter.viewKeys[i].equals(viewParam)) {
               settings.viewMode = i;
               break;
            }
         }

         settings.setPageSize(prefs.getInt("hit", settings.pageSize));
      }

      settings.subdirMode = prefs.getBoolean("subdir", settings.subdirMode);
      // directories is keyed by folder name in sorted order; filesMap is keyed by the resource
      // path EntryReader computes, so two files with the same path are listed once.
      TreeMap directories = new TreeMap();
      HashMap filesMap = new HashMap();
      List rootDirs = null;
      // Recursive mode gathers files from all nested folders and leaves rootDirs null; flat mode
      // returns the roots that actually contain dirPath, for the archive selector.
      if (settings.subdirMode) {
         this.collectRecursive(directories, filesMap, dirPath);
      } else {
         rootDirs = this.collectRoots(directories, filesMap, dirPath);
      }

      PrefixFilter filter = null;
      String trimmed;
      // Wildcards map to PrefixFilter flags: "foo" gives 2 (starts with), "*foo" 4 (ends with),
      // "*foo*" 6 (contains). "**" is emptied by the trimming and gives no filter.
      if (query != null) {
         trimmed = query.trim();
         if (!trimmed.isEmpty() && !"*".equals(trimmed)) {
            int flags = 0;
            if (trimmed.startsWith("*")) {
               flags = 4;
               trimmed = trimmed.substring(1).trim();
            }

            if (trimmed.endsWith("*")) {
               flags |= 2;
               trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
            }

            if (!trimmed.isEmpty()) {
               if (flags == 0) {
                  flags = 2;
               }

               trimmed = PrefixFilter.normalize(trimmed);
               if (trimmed != null) {
                  filter = new PrefixFilter(flags, trimmed);
               }
            }
         }
      }

      StringBuilder logBuffer = new StringBuilder();
      logBuffer.append(settings.host);
      if (filter != null) {
         logBuffer.append(": ").append(filter);
      }

      if (settings.logEnabled) {
         this.context.log(logBuffer);
      }

      // Must run before renderHeader, which prints letterIndex, and before renderEntries, because
      // it removes non-matching files from filesMap through its entry set.
      this.buildPrefixIndex(filter, filesMap.entrySet());
      // Request kind 3 switches the static file base to https.
      String cssPath = this.currentPath.hasKind(3) ? "https://static.example/" : "http://static.example/";
      this.output = new StringBuilder(10000);
      this.output.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><title>").append(settings.host).append(": ");
      this.currentPath.appendPath(this.output);
      this.output.append("</title><link href='").append(cssPath).append("favicon.ico' rel='shortcut icon' /><link href='").append(cssPath).append("lsd.css' rel='stylesheet' title='default' type='text/css' />");
      // rootDirs is passed on and may have roots without an archive removed from it by
      // renderArchiveSelect.
      this.renderHeader(cssPath, filter, rootDirs);
      this.output.append("<div id='content'>");
      this.renderEntries(directories, filesMap, filter, prefs, cssPath);
      HtmlWriter.appendFooter(this.output, cssPath, null);
      return this.output.toString();
   }

   /**
    * Searches the roots from last to first and returns true at the first one where path holds, at
    * any depth, a file that EntryReader accepts.
    */
   public final boolean existsInRoots(String path) {
      int i = this.roots.directories.length;

      do {
         if (i-- <= 0) {
            return false;
         }
      } while(!this.existsIn(new File(this.roots.directories[i], path)));

      return true;
   }

   /**
    * A null listing, as for a missing folder or a plain file, counts as not found.
    */
   private boolean existsIn(File dir) {
      String[] names = dir.list();
      if (names == null) {
         return false;
      } else {
         int i = names.length;
         while(i-- > 0) {
            String name = names[i];
            File file = new File(dir, name);
            // Files are checked before any subfolder is entered, so an accepted file in this
            // folder is found without descending.
            if (!file.isDirectory()) {
               // files are done here, only directories remain for the second pass
               names[i] = null;
               if (this.entryReader.readEntry(file, name) != null) {
                  return true;
               }
            }
         }

         i = names.length;

         String subName;
         // Recurses into each remaining subfolder, skipping the entries nulled as files, and stops
         // at the first subtree that holds an accepted file.
         do {
            if (i-- <= 0) {
               return false;
            }

            subName = names[i];
         } while(subName == null || !this.existsIn(new File(dir, subName + '/')));

         return true;
      }
   }

   /**
    * Returns the first result found, walking the roots from last to first; null when no root
    * yields one.
    */
   public final String findPath(String targetName, String startPath) {
      int i = this.roots.directories.length;

      while(i-- > 0) {
         String result;
         if ((result = this.findPathIn(targetName, new File(this.roots.directories[i], startPath))) != null) {
            return result;
         }
      }

      return null;
   }

   /**
    * path grows by "name/" per level as the search descends, so a hit two levels down returns the
    * start string plus "a/b/" plus what readEntry returned. If path already names an archive it is
    * returned unchanged before any listing.
    */
   private String findPathIn(String path, File dir) {
      if (this.isArchive(path)) {
         return path;
      } else {
         String[] names = dir.list();
         if (names == null) {
            return null;
         } else {
            String name;
            String archivePath;
            int i = names.length;
            while(i-- > 0) {
               name = names[i];
               File file = new File(dir, name);
               if (!file.isDirectory()) {
                  // files are done here, only directories remain for the second pass
                  names[i] = null;
                  // The first accepted file ends the search; its readEntry result is appended to
                  // the path built so far.
                  if ((archivePath = this.entryReader.readEntry(file, name)) != null) {
                     return (new StringBuilder(50)).append(path).append(archivePath).toString();
                  }
               }
            }

            int j = names.length;

            while(j-- > 0) {
               name = names[j];
               if (name != null) {
                  String subPath = name + '/';
                  if ((archivePath = this.findPathIn((new StringBuilder(50)).append(path).append(subPath).toString(), new File(dir, subPath))) != null) {
                     return archivePath;
                  }
               }
            }

            return null;
         }
      }
   }

   /**
    * Roots are walked in array order and a name seen in an earlier root hides the same name in
    * later ones, whether file or folder. Folders are stored by raw name with a percent-decoded
    * display name. Files are stored under the path EntryReader computes from them with the root
    * rules.
    */
   private List collectRoots(Map directories, Map fileIndex, String subPath) {
      Set visitedNames = new HashSet();
      int rootCount = this.roots.directories.length;
      List activeRoots = new ArrayList(rootCount);

      for(int i = 0; i < rootCount; ++i) {
         File rootDir = this.roots.directories[i];
         File dir = new File(rootDir, subPath);
         // Only roots that contain subPath as a folder are returned.
         if (dir.exists() && dir.isDirectory()) {
            activeRoots.add(rootDir);
            String[] names = dir.list();
            int j = names.length;

            while(j-- > 0) {
               String name = names[j];
               if (!visitedNames.contains(name)) {
                  visitedNames.add(name);
                  File entry = new File(dir, name);
                  if (entry.isDirectory()) {
                     directories.put(name, new DirectoryEntry(entry, decodePercent(name)));
                  } else {
                     try {
                        FileEntry fileEntry = new FileEntry(entry, decodePercent(name));
                        String resourcePath = this.entryReader.readEntry(fileEntry, this.roots.rules);
                        // A file whose resource path is already present keeps the earlier entry.
                        if (!fileIndex.containsKey(resourcePath)) {
                           fileIndex.put(resourcePath, fileEntry);
                        }
                     } catch (Exception e) {
                        // unreadable entries are skipped
                     }
                  }
               }
            }
         }
      }

      return activeRoots;
   }

   /**
    * The two loops skip roots where subPath is missing or is not a folder. Each remaining root is
    * scanned in array order with one shared visitedPaths set, so a relative path already taken
    * from an earlier root is skipped later.
    */
   private void collectRecursive(Map directories, Map fileIndex, String subPath) {
      HashSet visitedPaths = new HashSet();
      int rootCount = this.roots.directories.length;
      int i = 0;

      while(true) {
         File rootDir;
         do {
            do {
               if (i >= rootCount) {
                  return;
               }

               rootDir = this.roots.directories[i];
               ++i;
            } while(!(rootDir = new File(rootDir, subPath)).exists());
         } while(!rootDir.isDirectory());

         this.collectFiles(visitedPaths, directories, fileIndex, rootDir, "");
      }
   }

   /**
    * Only the top level is put into the folder map: the recursive call passes null for it, so
    * nested folders contribute their files but no folder rows. Files are keyed by relativePath
    * plus the readEntry result, so a file in "sub" gets a key starting with "sub/".
    */
   private void collectFiles(Set visitedPaths, Map directories, Map fileIndex, File dir, String relativePath) {
      String[] names = dir.list();

      int i = names.length;
      while(i-- > 0) {
         String name = names[i];
         String fullPath = relativePath + name;
         if (!visitedPaths.contains(fullPath)) {
            visitedPaths.add(fullPath);
            File entry = new File(dir, name);
            if (entry.isDirectory()) {
               if (directories != null) {
                  directories.put(name, new DirectoryEntry(entry, decodePercent(name)));
               }

               this.collectFiles(visitedPaths, null, fileIndex, entry, fullPath + "/");
            } else {
               try {
                  FileEntry fileEntry = new FileEntry(entry, relativePath, decodePercent(name));
                  String resourcePath = relativePath + this.entryReader.readEntry(fileEntry, this.roots.rules);
                  if (!fileIndex.containsKey(resourcePath)) {
                     fileIndex.put(resourcePath, fileEntry);
                  }
               } catch (Exception e) {
                  // unreadable entries are skipped
               }
            }
         }
      }

   }

   /**
    * Counts the first character of every file name before the filter drops non-matching entries,
    * so the links show counts for the whole folder. Flags 1 and 2 test starts-with, 4 ends-with, 6
    * contains; any other flags value keeps the entry.
    */
   private void buildPrefixIndex(PrefixFilter filter, Set fileEntries) {
      LetterIndex index = new LetterIndex((byte)0);
      Iterator it = fileEntries.iterator();

      while(it.hasNext()) {
         Map.Entry mapEntry = (Map.Entry)it.next();
         FileEntry fileEntry = (FileEntry)mapEntry.getValue();
         String name = fileEntry.name;
         char firstLetter = name.charAt(0);
         LetterCount letterCount = index.lookup(firstLetter);
         if (letterCount == null) {
            index.add(firstLetter);
         } else {
            ++letterCount.count;
         }

         if (filter != null) {
            boolean matches = false;
            switch(filter.flags) {
            case 1:
            case 2:
               matches = name.startsWith(filter.prefix);
               break;
            case 4:
               matches = name.endsWith(filter.prefix);
               break;
            case 6:
               matches = name.indexOf(filter.prefix) != -1;
               break;
            default:
               matches = true;
            }

            if (!matches) {
               // Removing through the entry-set iterator removes the entry from the map that
               // renderEntries later lists.
               it.remove();
            }
         }
      }

      char selectedLetter = 0;
      if (filter != null) {
         // A one-character filter that is not an ends-with filter marks its letter as current:
         // filter "a" with flag 2 shows 'a' in bold instead of as a link.
         if (filter.prefix != null && filter.prefix.length() == 1 && !filter.hasFlag(4)) {
            selectedLetter = filter.prefix.charAt(0);
         }
      }

      StringBuilder sb = new StringBuilder(2000);
      int[] keys = index.keys();
      // Sorting the character codes puts the links in character order.
      Arrays.sort(keys);

      for(int i = 0; i < keys.length; ++i) {
         char letter = (char)keys[i];
         int count = index.count(letter);
         if (letter == selectedLetter) {
            sb.append("<b title='").append(count).append("'>").append(letter).append("</b> ");
         } else {
            sb.append("<a href='").append(settings.host).append('?').append(letter + "' title='").append(count).append("'>").append(letter).append("</a> ");
         }
      }

      this.letterIndex = sb.toString();
   }

   /**
    * Writes the navigation row, the options form, the archive and search forms, and the breadcrumb
    * row. The "cd.." link goes up one level, except at the root, where it opens the folder's entry
    * on the top-level listing.
    */
   private void renderHeader(String cssPath, PrefixFilter filter, List activeRoots) {
      this.output.append("</head><body><table cellpadding='0' cellspacing='0' width='100%'>\n<tr id='n'><td>&nbsp;");
      int imageIndex = 17;
      this.output.append("<a href='");
      if (this.currentPath.isAtRoot("/")) {
         this.output.append("http://").append(settings.domain).append("?domain=").append(this.currentPath.domain);
         // The icon for going up is image 20 when the domain folder holds exactly one distinct
         // subfolder across all roots, and 17 otherwise.
         if (this.findUniqueSubdir(this.currentPath.domain) != null) {
            imageIndex = 20;
         }
      } else {
         this.output.append("../").append(settings.host);
      }

      StringBuilder path = new StringBuilder(100);
      this.currentPath.appendPath(path);
      // The index icon is image 16 when the current path is an archive and 21 otherwise; trial
      // mode aligns the form to the right.
      this.output.append("'><img src='").append(cssPath).append(imageIndex).append(".png' alt='cd..' title='cd..' /></a><a href='./'><img src='").append(cssPath).append(this.isArchive(path.toString()) ? 16 : 21).append(".png' alt='index.html' title='index.html' /></a></td><td width='100%' align='").append(LicenseManager.trialMode ? "right" : "center").append("' ><form method='get' action='' accept-charset='UTF-8'>");
      if (LicenseManager.enterpriseMode) {
         this.output.append("<select name='subdir' title='").append(Messages.get(79)).append("'>");
         this.output.append("<option value='no'");
         if (!settings.subdirMode) {
            this.output.append(" selected='selected'");
         }

         this.output.append(">").append(Messages.get(78)).append("</option><option value='yes'");
         if (settings.subdirMode) {
            this.output.append(" selected='selected'");
         }

         this.output.append(">").append(Messages.get(77)).append("</option></select>");
         boolean pageSizeListed = false;
         int pageSize = settings.pageSize;
         this.output.append("<select name='hit' title='").append(Messages.get(76)).append("'>");
         int[] pageSizeOptions = new int[]{500, 200, 100, 50, 25, 10};

         // Runs i from 5 down to 0, so the options appear as 10, 25, 50, 100, 200, 500. The update
         // clause closes each option after the body has opened it.
         for(int i = 6; i-- > 0; this.output.append('>').append(pageSizeOptions[i]).append("</option>")) {
            this.output.append("<option value='").append(pageSizeOptions[i]).append('\'');
            if (pageSize == pageSizeOptions[i]) {
               pageSizeListed = true;
               this.output.append(" selected='selected'");
            }
         }

         // A page size not in the fixed list is still offered, as an extra selected option at the
         // end.
         if (!pageSizeListed) {
            this.output.append("<option value='").append(pageSize).append("' selected='selected'>").append(pageSize).append("</option>");
         }

         this.output.append("</select>");
         String[] viewNames = new String[]{Messages.get(69), Messages.get(70), Messages.get(71), Messages.get(72)};
         this.output.append("<select name='view' title='").append(Messages.get(73)).append("'>");

         for(int i = 4; i-- > 0; this.output.append('>').append(viewNames[i]).append("</option>")) {
            this.output.append("<option value='").append(PageWriter.viewKeys[i]).append('\'');
            if (i == settings.viewMode) {
               this.output.append(" selected='selected'");
            }
         }

         this.output.append("</select>");
      }

      String[] sortNames = new String[]{Messages.get(64), Messages.get(62), Messages.get(67), Messages.get(63)};
      // In trial mode the sort list submits itself on change, and the script below hides the first
      // input on the page.
      this.output.append("<select name='sort' title='").append(Messages.get(68)).append(LicenseManager.trialMode ? "' onchange='s(this)'>" : "'>");

      for(int i = 4; i-- > 0; this.output.append('>').append(sortNames[i]).append("</option>")) {
         this.output.append("<option value='").append(PageWriter.sortKeys[i]).append('\'');
         if (i == settings.sortIndex) {
            this.output.append(" selected='selected'");
         }
      }

      this.output.append("</select><input type='submit' value='").append(Messages.get(61)).append("' title='").append(Messages.get(60)).append("' /></form>");
      if (LicenseManager.trialMode) {
         this.output.append("<script language='javascript' type='text/javascript'><!--\ndocument.getElementsByTagName('input')[0].style.display='none'; function s(sort){sort.parentNode.submit();}\n// --></script>");
      }

      this.output.append("</td>");
      if (LicenseManager.enterpriseMode) {
         this.output.append("<td>");
         this.renderHistoryLinks(cssPath, PageKeywords.navigationPage, "directoryDescription");
         this.output.append("</td>");
      }

      this.output.append("</tr>\n</table><table cellpadding='0' cellspacing='0' width='100%'>\n");
      if (LicenseManager.enterpriseMode) {
         this.renderArchiveSelect(cssPath, activeRoots, this.currentPath.domain);
      }

      // The folder search box is pre-filled with the first character of the current domain.
      this.output.append("<form action='http://").append(settings.domain).append("' method='get' accept-charset='UTF-8'><tr id='f'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1083)).append("' src='").append(cssPath).append("18.png' /></td><td><input name='q' type='text' size='18' value='").append(this.currentPath.domain.charAt(0)).append("' />");
      StringBuilder urlBuilder = new StringBuilder(50);
      this.currentPath.appendUrl(urlBuilder);
      this.output.append("</td><td colspan='2' width='100%'>&nbsp;&nbsp;<a href='").append(urlBuilder).append("'>").append(urlBuilder).append("</a></td></tr></form><form action='").append(settings.host).append("' method='get' accept-charset='UTF-8'><tr id='d'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1082)).append("' src='").append(cssPath).append("48.png' /></td><td><input name='q' type='text' size='18'");
      if (filter != null) {
         this.output.append(" value='").append(StringCodec.escape(filter.toString(), '\'', "%27")).append('\'');
      }

      this.output.append(" /></td><td colspan='2'>&nbsp;&nbsp;/");
      StringBuilder builder = new StringBuilder("/");
      // Each breadcrumb links to the path up to that segment: "/a/b/" yields links "/a/" and
      // "/a/b/".
      StringTokenizer tokenizer = new StringTokenizer(this.currentPath.getPath(), "/");

      while(tokenizer.hasMoreTokens()) {
         String pathSegment = tokenizer.nextToken();
         builder.append(pathSegment).append('/');
         this.output.append("<a href='").append(builder).append("'>").append(pathSegment).append("</a>/");
      }

      this.output.append("&nbsp;&nbsp;").append(this.letterIndex).append("</td></tr></form></table>");
   }

   /**
    * sb is first used as the link text and then gets ": " so the same text prefixes the three
    * image titles; swapping these two steps would put the colon into the link text.
    */
   private void renderHistoryLinks(String cssPath, String[] historyType, String descriptionKey) {
      StringBuilder sb = new StringBuilder(500);
      sb.append(Messages.get(402));
      this.output.append("<a href='");
      settings.appendUrl(this.output, historyType, descriptionKey);
      this.output.append("'>").append(sb).append("</a>: ");
      sb.append(": ");
      this.output.append("<a href='http://").append(hostName).append("/history/online'><img src='").append(cssPath).append("53.png' alt='Online' title='").append(sb).append("Online' /></a> <a href='http://").append(hostName).append("/history/offline'><img src='").append(cssPath).append("54.png' alt='Offline' title='").append(sb).append("Offline' /></a> <a href='http://").append(hostName).append("/history/fileNotFound'><img src='").append(cssPath).append("55.png' alt='Message' title='").append(sb).append("File Not Found' /></a> ");
   }

   /**
    * With no archives configured, the first proxy directory is printed instead of a list.
    * Otherwise archives are split into those whose directory is an active root, preselecting the
    * first, and the rest in a second group.
    */
   private void renderArchiveSelect(String cssPath, List activeRoots, CharSequence activeDomain) {
      this.output.append("<form action='http://");
      settings.appendHost(this.output);
      this.output.append("/search/' method='get' accept-charset='UTF-8'><tr id='s'><td>&nbsp;&nbsp;<input type='image' title='").append(Messages.get(1081)).append("' src='").append(cssPath).append("19.png' /></td><td><input name='q' type='text' size='18' /></td><td>");
      if (settings.archives.isEmpty()) {
         this.output.append("</td><td width='100%' align='left'>&nbsp;&nbsp;").append(settings.proxySettings.directories[0]);
      } else {
         int rootCount;
         // The top-level page passes null, so all proxy directories count as active there.
         if (activeRoots == null) {
            File[] allRoots = settings.proxySettings.directories;
            rootCount = allRoots.length;
            activeRoots = new ArrayList(rootCount);

            for(int i = 0; i < rootCount; ++i) {
               activeRoots.add(allRoots[i]);
            }
         } else {
            rootCount = activeRoots.size();
         }

         // archives whose directory is not among the active roots
         List inactiveArchives = new ArrayList(settings.archives.size());
         Iterator it = settings.archives.entrySet().iterator();

         while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            boolean found = false;
            int i = rootCount;

            while(i-- > 0) {
               // Archive values are compared to root Files with equals, so a value must be a File
               // that equals the root to count as active.
               if (((File)activeRoots.get(i)).equals(entry.getValue())) {
                  found = true;
                  break;
               }
            }

            if (!found) {
               inactiveArchives.add(entry);
            }
         }

         // archives of the active roots; roots without an archive are dropped from the list
         List activeArchives = new ArrayList(activeRoots.size());
         int size = activeRoots.size();

         // Walks the roots backwards so remove(size) does not shift the roots still to be visited.
         // The list passed in is changed in place.
         while(size-- > 0) {
            File aRoot = (File)activeRoots.get(size);
            boolean found = false;
            Iterator archiveIt = settings.archives.entrySet().iterator();

            while(archiveIt.hasNext()) {
               Map.Entry entry = (Map.Entry)archiveIt.next();
               if (aRoot.equals(entry.getValue())) {
                  activeArchives.add(entry);
                  found = true;
                  break;
               }
            }

            if (!found) {
               activeRoots.remove(size);
            }
         }

         // With a domain to scope to, a second list offers searching the current path (only below
         // the root), the whole site, or everything.
         if (activeDomain != null) {
            this.output.append("<select name='q2' size='1'>");
            if (!this.currentPath.isAtRoot("/")) {
               this.output.append("<option value='url:");
               this.currentPath.appendPath(this.output);
               this.output.append("'>").append(Messages.get(1078)).append("</option>");
            }

            this.output.append("<option value='site:").append(StringCodec.escape(activeDomain.toString(), '\'', "%27")).append("'>").append(Messages.get(1079)).append("</option><option value=''>").append(Messages.get(1080)).append("</option></select>");
         } else {
            this.output.append(' ');
         }

         this.output.append("</td><td width='100%'><select name='archiv' size='1' style='width:100%;'>");
         if (!activeArchives.isEmpty()) {
            this.output.append("<optgroup label='").append(Messages.get(1077)).append("'>");
            Map.Entry entry = (Map.Entry)activeArchives.get(0);
            this.output.append("<option selected='selected' value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");

            for(int i = 1; i < activeArchives.size(); ++i) {
               entry = (Map.Entry)activeArchives.get(i);
               this.output.append("<option value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
            }

            this.output.append("</optgroup>");
         }

         if (!inactiveArchives.isEmpty()) {
            this.output.append("<optgroup id='noActiv' label='").append(Messages.get(1075)).append("'>");

            for(int i = 0; i < inactiveArchives.size(); ++i) {
               Map.Entry entry = (Map.Entry)inactiveArchives.get(i);
               this.output.append("<option value='").append((String)entry.getKey()).append("'>").append(entry.getValue()).append("</option>");
            }

            this.output.append("</optgroup>");
         }

         this.output.append("</select>");
      }

      this.output.append("</td></tr></form>");
   }

   /**
    * Any exception during the scan is reported as "not an archive".
    */
   private boolean isArchive(String path) {
      try {
         HttpRequest req = new HttpRequest(path);
         ArchiveReader reader = new ArchiveReader(req, this.roots.directories, null, null, 0, null);
         reader.scan();
         reader.finish();
         return reader.found;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Strings without '%' come back unchanged. Each "%XY" with two hex digits of either case is
    * replaced by the character of that value, except 10 and 13, which stay encoded. Invalid
    * sequences stay as text. When at least one sequence was decoded, the result goes through
    * Utf8TextCodec.decode; otherwise the input is returned.
    */
   private static String decodePercent(String encoded) {
      if (encoded.indexOf('%', 0) == -1) {
         return encoded;
      } else {
         int lastCopyPos = 0;
         int searchPos = 0;
         int totalLength = encoded.length();
         StringBuilder result = new StringBuilder(totalLength);

         while(true) {
            // The length test makes sure two characters follow the '%', so "ab%4" is left alone.
            while((searchPos = encoded.indexOf('%', searchPos)) != -1 && searchPos + 3 <= totalLength) {
               ++searchPos;
               char charAtIndex = encoded.charAt(searchPos);
               int hexValue;
               if (charAtIndex <= '9' && charAtIndex >= '0') {
                  hexValue = charAtIndex - '0';
               } else if (charAtIndex >= 'a' && charAtIndex <= 'f') {
                  hexValue = charAtIndex - 'a' + 10;
               } else {
                  if (charAtIndex < 'A' || charAtIndex > 'F') {
                     continue;
                  }

                  hexValue = charAtIndex - 'A' + 10;
               }

               // Two hex digits form one value: "%41" gives 4 << 4 = 64, plus 1, giving 65, the
               // character 'A'.
               hexValue <<= 4;
               ++searchPos;
               charAtIndex = encoded.charAt(searchPos);
               if (charAtIndex <= '9' && charAtIndex >= '0') {
                  hexValue += charAtIndex - '0';
               } else if (charAtIndex >= 'a' && charAtIndex <= 'f') {
                  hexValue += charAtIndex - 'a' + 10;
               } else {
                  if (charAtIndex < 'A' || charAtIndex > 'F') {
                     continue;
                  }

                  hexValue += charAtIndex - 'A' + 10;
               }

               // encoded line breaks are left as they are
               if (hexValue != 10 && hexValue != 13) {
                  // searchPos is on the second hex digit, so searchPos - 2 is the '%'. For "a%41b"
                  // this copies "a", adds 'A' and continues copying from "b".
                  result.append(encoded.substring(lastCopyPos, searchPos - 2)).append((char)hexValue);
                  lastCopyPos = searchPos + 1;
                  ++searchPos;
               } else {
                  ++searchPos;
               }
            }

            // lastCopyPos stays 0 only when nothing was decoded, because every decoded sequence
            // moves it to at least 3.
            if (lastCopyPos != 0) {
               result.append(encoded.substring(lastCopyPos));
               return new Utf8TextCodec().decode(result.toString());
            }

            return encoded;
         }
      }
   }

   /**
    * Files of kind 0 and 2 are moved out of fileIndex, sorted and paged; every other entry stays
    * behind as a leftover. View mode 3 skips paging, so everything is written as leftovers.
    */
   private void renderEntries(Map directories, Map fileIndex, PrefixFilter filter, Preferences prefs, String cssPath) {
      int pageStart = prefs.getInt("start", 0);
      int totalEntries = -1;
      FileEntry[] pageEntries = null;
      int pageEndIndex = -1;
      if (settings.viewMode != 3) {
         Set indexEntries = fileIndex.entrySet();
         List fileList = new ArrayList(settings.pageSize);
         Iterator it = indexEntries.iterator();

         while(it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)it.next();
            FileEntry fileEntry = (FileEntry)mapEntry.getValue();
            if (fileEntry.kind == 0 || fileEntry.kind == 2) {
               it.remove();
               fileList.add(fileEntry);
            }
         }

         if (!fileList.isEmpty()) {
            FileEntry[] sortedPage = this.sortEntries(fileList);
            totalEntries = sortedPage.length;
            // Rounds the start down to a page boundary and clamps it to the last page. With page
            // size 25, start 60 and 40 files: 60 becomes 50, which is past the end, so it becomes
            // 25 and the page shows entries 25 to 39.
            pageStart = pageStart / settings.pageSize * settings.pageSize;
            if (pageStart >= totalEntries) {
               pageStart = (totalEntries - 1) / settings.pageSize * settings.pageSize;
            }

            pageEndIndex = pageStart + settings.pageSize;
            if (pageEndIndex > totalEntries) {
               pageEndIndex = totalEntries;
            }

            pageEntries = new FileEntry[pageEndIndex - pageStart];
            System.arraycopy(sortedPage, pageStart, pageEntries, 0, pageEntries.length);
            this.entryReader.applyView(pageEntries, settings.viewMode);
         }
      } else {
         pageStart = 0;
      }

      ListingWriter writer = new ListingWriter(this.output, settings.proxySettings.rules, cssPath);
      // Folders are listed only on the first page.
      if (pageStart == 0 && !directories.isEmpty()) {
         writer.writeDirectories(directories);
      }

      if (pageEntries != null) {
         switch(settings.viewMode) {
         case 1:
            writer.writeFilesBrief(pageEntries);
            break;
         case 2:
            writer.writeFilesDetailed(pageEntries);
            break;
         default:
            writer.writeFiles(pageEntries);
         }
      }

      // Leftovers come after the last page. When no files were paged, both values are still -1, so
      // the leftovers are written then too.
      if (pageEndIndex == totalEntries && !fileIndex.isEmpty()) {
         writer.writeLeftovers(this.sortEntries(fileIndex.values()));
      }

      // Page links appear only in enterprise mode with more entries than one page. With 60 entries
      // and page size 25 they link starts 0, 25 and 50 as pages 1 to 3; the current page is plain
      // text.
      if (LicenseManager.enterpriseMode && totalEntries > settings.pageSize) {
         this.output.append("<center>");
         if (pageStart - settings.pageSize < 0) {
            this.output.append("&lt; ");
         } else {
            this.output.append("<a href='").append(settings.host).append("?start=").append(pageStart - settings.pageSize).append(filter == null ? "" : "&amp;q=" + StringCodec.escape(filter.toString(), '\'', "%27")).append("'>&lt; </a>");
         }

         int pageNumber = 1;

         for(int i = 0; i < totalEntries; i += settings.pageSize) {
            if (i == pageStart) {
               this.output.append(pageNumber).append(' ');
            } else {
               this.output.append("<a href='").append(settings.host).append("?start=").append(i);
               if (filter != null) {
                  this.output.append("&amp;q=").append(StringCodec.escape(filter.toString(), '\'', "%27"));
               }

               this.output.append("'>").append(pageNumber).append("</a> ");
            }

            ++pageNumber;
         }

         if (pageStart + settings.pageSize >= totalEntries) {
            this.output.append(" >");
         } else {
            this.output.append("<a href='").append(settings.host).append("?start=").append(pageStart + settings.pageSize).append(filter == null ? "" : "&amp;q=" + StringCodec.escape(filter.toString(), '\'', "%27")).append("'> ></a>");
         }

         this.output.append("</center>\n");
      }

      this.output.append("</div>");
   }

   /**
    * Writes a rank into each entry, 0 for kind 0, 1 for kind 2, and otherwise a value from the
    * type table with 14 for unknown types. It then sorts with the comparator chosen by
    * settings.sortIndex: 0 size, 1 date, 2 type, anything else name.
    */
   private FileEntry[] sortEntries(Collection entries) {
      int i = 0;
      FileEntry[] array = new FileEntry[entries.size()];

      FileEntry entry;
      for(Iterator it = entries.iterator(); it.hasNext(); array[i++] = entry) {
         entry = (FileEntry)it.next();
         if (entry.kind == 0) {
            entry.rank = 0;
         } else if (entry.kind == 2) {
            entry.rank = 1;
         } else {
            switch(entry.type) {
            case 1:
               entry.rank = 2;
               break;
            case 2:
               entry.rank = 9;
               break;
            case 3:
               entry.rank = 12;
               break;
            case 4:
               entry.rank = 11;
               break;
            case 5:
               entry.rank = 6;
               break;
            case 6:
               entry.rank = 8;
               break;
            case 7:
               entry.rank = 4;
               break;
            case 8:
               entry.rank = 13;
               break;
            case 9:
               entry.rank = 3;
               break;
            case 10:
               entry.rank = 5;
               break;
            case 11:
               entry.rank = 10;
               break;
            case 12:
               entry.rank = 7;
               break;
            default:
               entry.rank = 14;
            }
         }
      }

      Comparator comparator;
      switch(settings.sortIndex) {
      case 0:
         comparator = this.sizeComparator;
         break;
      case 1:
         comparator = this.dateComparator;
         break;
      case 2:
         comparator = this.typeComparator;
         break;
      default:
         comparator = this.nameComparator;
      }

      Arrays.sort(array, comparator);
      return array;
   }

   /**
    * Writes one row per subfolder of each group and returns the row count. A group counts as
    * grouped when it has more than 10 entries and groupByDomain marked its rows complex.
    */
   private int renderGroups(Map groups) {
      this.output.append("<table cellpadding='0' cellspacing='0'>\n");
      // holds the row class letter: 'g', 'w' or 'G'
      char rowClass = 'g';
      int totalRows = 0;
      Iterator it = groups.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry pairs = (Map.Entry)it.next();
         String hostKey = (String)pairs.getKey();
         Set pageAddresses = (Set)pairs.getValue();
         String[][][] categorizedRows = this.groupByDomain(hostKey, pageAddresses);
         boolean hasGroupedDomains = pageAddresses.size() > 10 && categorizedRows[0][0][5] != null;
         if (!hasGroupedDomains) {
            // Ungrouped groups alternate 'w' and 'g' once per group. Grouped ones switch once per
            // category: from 'g' to 'G', from 'G' to 'w', from 'w' to 'G'. 'w' rows get no class
            // attribute.
            rowClass = 'w' != rowClass ? 'w' : 'g';
         }

         for(int i = 0; i < categorizedRows.length; ++i) {
            String[][] pageRows = categorizedRows[i];
            if (hasGroupedDomains) {
               rowClass = 'w' != rowClass ? 'G' : 'w';
            }

            totalRows += pageRows.length;

            for(int j = 0; j < pageRows.length; ++j) {
               String[] row = pageRows[j];
               String rowAddress = row[0];
               String rowSubdomain = row[2];
               String rowDomain = row[3];
               String rowLabel = row[4];
               this.output.append("<tr");
               if (rowClass != 'w') {
                  this.output.append(" class='").append(rowClass).append('\'');
               }

               this.output.append("><th><a href='").append(rowAddress).append('/').append(settings.host).append("'>ls</a><a href='").append(rowAddress).append(this.baseUrl).append("'><img src='");
               if (settings.dirIcons) {
                  this.output.append(rowAddress).append('/').append(settings.host).append("?dir");
               } else {
                  this.output.append("http://static.example/14.png");
               }

               this.output.append("' width='16' height='16' /></a></th><td class='sub'><a href='").append(rowAddress).append("'>").append(rowSubdomain);
               // Grouped rows show only the prefix in the first cell and put the host before the
               // bold key and label. Ungrouped rows show prefix and host together, with only the
               // label in bold.
               if (hasGroupedDomains) {
                  this.output.append("</a></td><td class='dt'><a href='").append(rowAddress).append("'>").append(rowDomain).append("<b>").append(hostKey);
               } else {
                  this.output.append(rowDomain).append("</a></td><td class='dt'><a href='").append(rowAddress).append("'>").append(hostKey).append("<b>");
               }

               this.output.append(rowLabel).append("</b></a></td></tr>\n");
            }
         }
      }

      this.output.append("</table>");
      return totalRows;
   }

   /**
    * Splits each entry with nameSplitter and groups the rows by a head key, each group sorted by a
    * tail key. Both TreeMaps sort their keys, and a second row with the same head and tail
    * replaces the first. Slot 5 of a row is "" when the complex layout was used and null
    * otherwise, which the renderers test.
    */
   private String[][][] groupByDomain(String hostKey, Set pageAddresses) {
      TreeMap groups = new TreeMap();
      boolean hasComplexDomains = false;
      // The complex layout needs more than 10 entries in total and more than 10 of them with at
      // least two dots.
      if (pageAddresses.size() > 10) {
         int prefixCount = 0;
         Iterator addressIt = pageAddresses.iterator();

         while(addressIt.hasNext()) {
            String address = (String)addressIt.next();
            int firstDot = address.indexOf('.');
            if (firstDot != -1 && address.indexOf('.', firstDot + 1) != -1) {
               ++prefixCount;
            }
         }

         hasComplexDomains = prefixCount > 10;
      }

      Iterator addressIt = pageAddresses.iterator();

      while(addressIt.hasNext()) {
         String address = (String)addressIt.next();
         String url = this.nameSplitter.split(hostKey, address);
         String host = this.nameSplitter.host;
         String label = this.nameSplitter.label;
         String prefix;
         int length = host.length();
         if (length > 0) {
            int lastDot = host.lastIndexOf('.', length - 2);
            if (lastDot != -1) {
               prefix = host.substring(0, lastDot + 1);
               host = host.substring(lastDot + 1);
            } else {
               prefix = "";
            }
         } else {
            prefix = "";
            host = "";
         }

         StringBuilder head = new StringBuilder(20);
         StringBuilder tail = new StringBuilder(20);
         // In the complex layout rows are grouped by host plus nameHead; otherwise all rows with
         // the same nameHead share one group and the host only affects their order.
         if (hasComplexDomains) {
            head.append(host).append(this.nameSplitter.nameHead);
            tail.append(prefix).append(this.nameSplitter.nameTail);
         } else {
            head.append(this.nameSplitter.nameHead);
            tail.append(host).append(prefix).append(this.nameSplitter.nameTail);
         }

         // When the splitter reports a scheme, the scheme joins the tail key and is put in front
         // of the shown prefix with "://".
         if (this.nameSplitter.hasScheme != 0) {
            tail.append(this.nameSplitter.scheme);
            prefix = (new StringBuilder(20)).append(this.nameSplitter.scheme).append("://").append(prefix).toString();
         }

         String groupKey = head.toString();
         Map items;
         if ((items = (Map)groups.get(groupKey)) == null) {
            items = new TreeMap();
            groups.put(groupKey, items);
         }

         items.put(tail.toString(), new String[]{url, address, prefix, host, label, hasComplexDomains ? "" : null});
      }

      String[][][] categories = new String[groups.size()][][];
      int categoryIndex = 0;
      Iterator it = groups.values().iterator();

      while(it.hasNext()) {
         Map subDomains = (Map)it.next();
         String[][] rows = new String[subDomains.size()][];
         int rowIndex = 0;
         Iterator detailIt = subDomains.values().iterator();

         while(detailIt.hasNext()) {
            String[] row = (String[])detailIt.next();
            rows[rowIndex++] = row;
         }

         categories[categoryIndex++] = rows;
      }

      return categories;
   }

   /**
    * Lists the categories of one folder's subfolders and returns the row count. Here the grouped
    * layout needs more than 10 categories, not more than 10 entries. Rows alternate 'w' and 'g'
    * per category, and only 'g' rows get a class.
    */
   private int renderRows(String hostKey, String[][][] categorizedRows) {
      this.output.append("<table cellpadding='0' cellspacing='0'>\n");
      int totalRows = 0;
      boolean hasGroupedDomains = categorizedRows.length > 10 && categorizedRows[0][0][5] != null;
      char rowClass = 'g';

      for(int i = 0; i < categorizedRows.length; ++i) {
         String[][] pageRows = categorizedRows[i];
         rowClass = 'w' != rowClass ? 'w' : 'g';
         boolean dirIcons = settings.dirIcons;
         totalRows += pageRows.length;

         for(int j = 0; j < pageRows.length; ++j) {
            String[] row = pageRows[j];
            String rowAddress = row[0];
            String rowSubdomain = row[2];
            String rowDomain = row[3];
            String rowLabel = row[4];
            this.output.append("<tr");
            if (rowClass == 'g') {
               this.output.append(" class='").append(rowClass).append('\'');
            }

            this.output.append("><th><a href='").append(rowAddress).append('/').append(settings.host).append("'>ls</a><a href='").append(rowAddress).append(this.baseUrl).append("'><img src='");
            if (dirIcons) {
               this.output.append(rowAddress).append('/').append(settings.host).append("?dir");
            } else {
               this.output.append("http://static.example/14.png");
            }

            this.output.append("' width='16' height='16' /></a></th><td class='sub'><a href='").append(rowAddress).append("'>").append(rowSubdomain);
            if (hasGroupedDomains) {
               this.output.append("</a></td><td class='dt'><a href='").append(rowAddress).append("'>").append(rowDomain).append("<b>").append(hostKey);
            } else {
               this.output.append(rowDomain).append("</a></td><td class='dt'><a href='").append(rowAddress).append("'>").append(hostKey).append("<b>");
            }

            this.output.append(rowLabel).append("</b></a></td></tr>\n");
         }
      }

      this.output.append("</table>");
      return totalRows;
   }

   /**
    * Builds a sorted map from each top-level folder passing matchesTop to its subfolders passing
    * matchesSub, merged over all roots. A matching folder whose subfolders all fail still gets an
    * empty set; renderPage removes those.
    */
   private Map listDirectories(SearchFilter filter) {
      Map directories = new TreeMap();
      int i = this.roots.directories.length;

      while(i-- > 0) {
         File root = this.roots.directories[i];
         if (root.isDirectory()) {
            String[] names = root.list();
            int count = names.length;

            while(count-- > 0) {
               String baseDomain = names[count];
               if (filter == null || filter.matchesTop(baseDomain)) {
                  File baseDomainDir = new File(root, baseDomain);
                  if (baseDomainDir.isDirectory()) {
                     SortedSet subDomains;
                     if ((subDomains = (SortedSet)directories.get(baseDomain)) == null) {
                        subDomains = new TreeSet();
                        directories.put(baseDomain, subDomains);
                     }

                     String[] subNames = baseDomainDir.list();
                     int subCount = subNames.length;

                     while(subCount-- > 0) {
                        String subDir = subNames[subCount];
                        if ((filter == null || filter.matchesSub(subDir)) && !subDomains.contains(subDir)) {
                           File subDirFile = new File(baseDomainDir, subDir);
                           if (subDirFile.isDirectory()) {
                              subDomains.add(subDir);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return directories;
   }

   private Set listSubdirectories(String prefix) {
      // Case-insensitive ordering merges names that differ only in case; the spelling seen first,
      // from the last root, is kept.
      Set subdirectories = new TreeSet(new CaseInsensitiveComparator());
      int i = this.roots.directories.length;

      while(i-- > 0) {
         File targetDir = new File(this.roots.directories[i], prefix);
         if (targetDir.isDirectory()) {
            String[] names = targetDir.list();
            int count = names.length;

            while(count-- > 0) {
               String subDirName = names[count];
               if (!subdirectories.contains(subDirName)) {
                  File subDirFile = new File(targetDir, subDirName);
                  if (subDirFile.isDirectory()) {
                     subdirectories.add(subDirName);
                  }
               }
            }
         }
      }

      return subdirectories;
   }

   /**
    * Returns the subfolder name when all roots together hold exactly one distinct subfolder under
    * domain (the same name in several roots still counts as one). Returns null when there is none
    * or at least two; files are ignored.
    */
   public final String findUniqueSubdir(String domain) {
      String uniqueSubdir = null;
      int i = this.roots.directories.length;

      while(i-- > 0) {
         File targetDir = new File(this.roots.directories[i], domain);
         if (targetDir.isDirectory()) {
            String[] names = targetDir.list();
            int count = names.length;

            while(count-- > 0) {
               String subDirName = names[count];
               File subDirFile = new File(targetDir, subDirName);
               if (subDirFile.isDirectory()) {
                  if (uniqueSubdir == null) {
                     uniqueSubdir = subDirName;
                  } else if (!uniqueSubdir.equals(subDirName)) {
                     return null;
                  }
               }
            }
         }
      }

      return uniqueSubdir;
   }

   /**
    * One row per group; returns the group count. A group with one subfolder links straight to it,
    * with the scheme put before the subfolder text when the splitter found one. A group with
    * several links to its own page on the top-level listing.
    */
   private int renderDomainList(Map groups) {
      this.output.append("<table cellpadding='0' cellspacing='0'>\n");

      Map.Entry entry;
      String domainName;
      for(Iterator it = groups.entrySet().iterator(); it.hasNext(); this.output.append("</tr>\n")) {
         entry = (Map.Entry)it.next();
         domainName = (String)entry.getKey();
         SortedSet subdirs = (SortedSet)entry.getValue();
         this.output.append("<tr><th>");
         if (subdirs.size() == 1) {
            String firstSubdir = (String)subdirs.first();
            String directoryHref = this.nameSplitter.split(domainName, firstSubdir);
            int hasProtocol = this.nameSplitter.hasScheme;
            String protocol = this.nameSplitter.scheme;
            String subdomain = this.nameSplitter.host;
            String tld = this.nameSplitter.label;
            if (hasProtocol != 0) {
               subdomain = (new StringBuilder(20)).append(protocol).append("://").append(subdomain).toString();
            }

            this.output.append("<a href='").append(directoryHref).append('/').append(settings.host).append("'>ls</a></th>");
            // An empty subfolder part leaves the cell blank.
            if (subdomain.isEmpty()) {
               this.output.append("<td>");
            } else {
               this.output.append("<td class='sub'><a href='").append(directoryHref).append("'>").append(subdomain).append("</a>");
            }

            this.output.append("</td><td class='dt'><a href='").append(directoryHref).append("'>").append(domainName).append("<b>").append(tld).append("</b></a></td>");
         } else {
            this.output.append("</th><td></td><td class='dt'><a href='http://").append(settings.domain).append("?domain=").append(domainName).append("'>").append(domainName).append("</a></td>");
         }
      }

      this.output.append("</table>");
      return groups.size();
   }

   /**
    * Characters fill the slots in a fixed order: lowercase letters 'a' to 'z' go to slots 0 to 25,
    * and digits go to slots 26 to 35 ('0', code 48, minus 22 is 26). Uppercase letters are folded
    * into the lowercase slot, so "Apple" and "avocado" both count for 'a'. Other first characters
    * are not counted.
    */
   private void buildLetterIndex(SearchFilter filter, Set domains) {
      // slots 0-25 hold the letters, 26-35 the digits
      char[] letters = new char[36];
      int[] letterCounts = new int[36];
      Iterator it = domains.iterator();

      while(it.hasNext()) {
         String domain = (String)it.next();
         char firstChar = domain.charAt(0);
         if (firstChar >= 'a' && firstChar <= 'z') {
            letters[firstChar - 'a'] = firstChar;
            ++letterCounts[firstChar - 'a'];
         } else if (firstChar >= '0' && firstChar <= '9') {
            letters[firstChar - 22] = firstChar;
            ++letterCounts[firstChar - 22];
         } else if (firstChar >= 'A' && firstChar <= 'Z') {
            letters[firstChar - 'A'] = (char)(firstChar + 32);
            ++letterCounts[firstChar - 'A'];
         }

         // Names failing the filter are removed from the caller's set after being counted.
         if (filter != null && !filter.matchesTop(domain)) {
            it.remove();
         }
      }

      StringBuilder sb = new StringBuilder(200);
      char selectedLetter = 0;
      if (filter != null) {
         if (filter.prefix != null && filter.prefix.length() == 1 && !filter.hasFlag(4)) {
            selectedLetter = filter.prefix.charAt(0);
         }
      }

      for(int i = 0; i <= 35; ++i) {
         char letter = letters[i];
         // Unused slots still hold character 0, which is below '0', so only characters actually
         // seen produce a link, letters before digits.
         if (letter >= '0') {
            if (letter == selectedLetter) {
               sb.append("<b title='").append(letterCounts[i]).append("'>").append(letter).append("</b> ");
            } else {
               sb.append("<a href='http://").append(settings.domain).append('?').append(letter).append("' title='").append(letterCounts[i]).append("'>").append(letter).append("</a> ");
            }
         }
      }

      this.letterIndex = sb.toString();
   }

   /**
    * Returns the top-level folders, across all roots, that have at least one subfolder passing
    * matchesSub. A null filter accepts any subfolder.
    */
   private Set listMatchingDirs(SearchFilter filter) {
      TreeSet matchingDirs = new TreeSet();
      int i = this.roots.directories.length;

      while(true) {
         File root;
         do {
            if (i-- <= 0) {
               return matchingDirs;
            }

            root = this.roots.directories[i];
         } while(!root.isDirectory());

         String[] names = root.list();
         int count = names.length;

         while(count-- > 0) {
            String name = names[count];
            if (!matchingDirs.contains(name)) {
               File dir = new File(root, name);
               if (dir.isDirectory()) {
                  String[] subNames = dir.list();
                  int subCount = subNames.length;

                  while(subCount-- > 0) {
                     String subName = subNames[subCount];
                     if (filter == null || filter.matchesSub(subName)) {
                        File subDir = new File(dir, subName);
                        if (subDir.isDirectory()) {
                           // One match is enough to include the folder, so the rest of its
                           // subfolders are skipped.
                           matchingDirs.add(name);
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns every top-level folder name across all roots, merged case-insensitively. For root 0
    * the contains test is skipped; TreeSet.add keeps an existing equal element, so the first
    * spelling seen stays.
    */
   public final Set listAllDirs() {
      Set matchingDirs = new TreeSet(new CaseInsensitiveComparator());
      int i = this.roots.directories.length;

      while(true) {
         File root;
         do {
            if (i-- <= 0) {
               return matchingDirs;
            }

            root = this.roots.directories[i];
         } while(!root.isDirectory());

         String[] names = root.list();
         int count = names.length;

         while(count-- > 0) {
            String name = names[count];
            if (i == 0 || !matchingDirs.contains(name)) {
               File dir = new File(root, name);
               if (dir.isDirectory()) {
                  matchingDirs.add(name);
               }
            }
         }
      }
   }

   /**
    * Writes one link per name to the top-level listing and returns the number of names.
    */
   private int renderDirectLinks(Set domains) {
      Iterator it = domains.iterator();

      while(it.hasNext()) {
         String domain = (String)it.next();
         this.output.append("<a href='http://").append(settings.domain).append("?d=").append(domain).append("'>").append(domain).append("</a><br />\n");
      }

      return domains.size();
   }

   static {
      // Read once when the class loads; every instance shares this settings object and this host
      // name.
      settings = Settings.current;
      hostName = settings.getHost();
      new SimpleDateFormat("dd MMM yy");
   }
}
