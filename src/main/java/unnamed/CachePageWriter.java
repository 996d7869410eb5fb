/*
 * Builds an HTML status page for a stored history file and then re-renders the pages kept in an
 * update archive into the cache of a proxy settings set. The constructor reads the history file,
 * resolves the settings set, cache directory and update directory, and streams the HTTP headers
 * plus a report of those three values. Only when every check passes does it fill cacheDirs and the
 * rule fields, and writeIndex depends on that: with cacheDirs still null it writes only the
 * closing form. writeIndex must therefore follow the constructor on the same output. All output
 * goes through sendString, which flushes each piece and swallows write errors.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public final class CachePageWriter {

    /**
     * Applied at the end of decodeUrl to the percent-decoded text, whether or not any escape was
     * found.
     */
    private TextCodec textCodec = new Utf8TextCodec();
    /**
     * One instance is reused for every file in the walk: writeDirectory points it at each file
     * with store and then load before reading the stored request.
     */
    private ConfigStore cacheLookup = new ConfigStore();
    private File updateDir;
    private ProxySettings archiveSet;
    private File[] cacheDirs;
    /**
     * Passed to each ArchiveReader; raised to 2 in the constructor when the settings set has
     * advanced rule groups.
     */
    private int cacheLevel = 1;
    private AdvancedRule[][] advancedRules;
    private FilterRule[] cacheFilters;
    private RuleType[] cacheRules;
    private OutputStream output;
    /**
     * Shared by every copyFile call, which reads at most 32000 bytes into it per pass.
     */
    private byte[] copyBuffer = new byte[32000];

    static {
        new SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * Write failures are caught and ignored here, so a caller cannot tell whether the headers and
     * report reached the client.
     */
    public CachePageWriter(OutputStream output, File file) {
        this.output = output;
        String linkText = Messages.get(134);
        Settings settings = Settings.current;
        StringBuilder builder = new StringBuilder(500).append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><link href='/favicon.ico' rel='shortcut icon' />");
        StringBuilder linkBuilder = new StringBuilder(100).append("<a href='");
        settings.appendUrl(linkBuilder, PageKeywords.optionsMenuPage, "urlHistory");
        linkBuilder.append("'>").append(linkText).append("</a>");
        HtmlWriter.appendHeaderAndOpenContent(builder, linkText, '6', null, linkBuilder.toString(), "/");
        HistoryReader history;
        // When the history cannot be read, only a message is written and cacheDirs stays null, so
        // writeIndex skips the walk.
        if ((history = new HistoryReader()).read(file) == null) {
            builder.append(Messages.get(81));
        } else {
            String surfSet = history.config.get("surfSet", null);
            // Yields null when the name from the history is missing from the configured sets, and
            // that null later blocks the walk.
            archiveSet = settings.surfSets.indexOf(surfSet) < 0 ? null : settings.surfSets.get(settings.surfSets.indexOf(surfSet));
            new FileResolver();
            String cacheArchive;
            File cacheDir = (cacheArchive = history.config.get("cacheArchiv", null)) != null ? FileResolver.resolve(settings.dataDir, cacheArchive) : null;
            String updateArchive = history.config.get("updateArchiv", null);
            updateDir = updateArchive != null ? FileResolver.resolve(settings.dataDir, updateArchive) : null;
            // The walk is enabled only if the set exists, the cache directory exists, is a
            // directory and belongs to the set, and the update directory exists and is a
            // directory.
            if (archiveSet == null || cacheDir == null || !cacheDir.isDirectory() || !archiveSet.containsDirectory(cacheDir) || updateDir == null || !updateDir.isDirectory()) {
                builder.append(Messages.get(147)).append("<br />");
            } else {
                cacheDirs = new File[]{cacheDir};
                advancedRules = archiveSet.advancedRuleGroups;
                if (advancedRules != null) {
                    cacheLevel = 2;
                }
                cacheFilters = archiveSet.filters;
                cacheRules = archiveSet.rules;
            }
            // Each of the three report lines shows the value, a "not given" message, or the value
            // followed by a message for the first check it failed.
            builder.append("<b>").append(Messages.get(274)).append("</b> ");
            if (surfSet == null) {
                builder.append(Messages.get(146));
            } else if (archiveSet == null) {
                builder.append(surfSet).append(' ').append(Messages.get(145));
            } else {
                builder.append(surfSet);
            }
            builder.append("<br /><b>").append(Messages.get(256)).append("</b> ");
            if (cacheArchive == null) {
                builder.append(Messages.get(146));
            } else if (cacheDir == null) {
                builder.append(cacheArchive).append(' ').append(Messages.get(145));
            } else if (!cacheDir.isDirectory()) {
                builder.append(cacheDir).append(' ').append(Messages.get(144));
            } else if (archiveSet != null && !archiveSet.containsDirectory(cacheDir)) {
                builder.append(cacheDir).append(' ').append(Messages.get(143));
            } else {
                builder.append(cacheDir);
            }
            builder.append("<br /><b>").append(Messages.get(254)).append("</b> ");
            if (updateArchive == null) {
                builder.append(Messages.get(146));
            } else if (updateDir == null) {
                builder.append(updateArchive).append(' ').append(Messages.get(145));
            } else if (!updateDir.isDirectory()) {
                builder.append(updateDir).append(' ').append(Messages.get(144));
            } else {
                builder.append(updateDir);
            }
        }
        builder.append("<br /><br />");
        // Status line and headers must precede the HTML body on the same stream.
        try {
            ResponseHeaders response;
            (response = new ResponseHeaders(200)).setContentType("text/html", "UTF-8");
            response.setConnection("close");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");
            output.write(response.toBytes());
            sendString(builder.toString());
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * While the walk runs, flagL on the settings set is forced to true and is restored afterwards.
     */
    public final void writeIndex() {
        if (cacheDirs != null) {
            boolean wasFlagL = archiveSet.flagL;
            archiveSet.flagL = true;
            String[] names;
            // Names are lower-cased before sorting, so the order shown is case-insensitive
            // alphabetical.
            int length = (names = updateDir.list()).length;
            for (int i = 0; i < length; i++) {
                names[i] = names[i].toLowerCase();
            }
            Arrays.sort(names);
            NameSplitter nameSplitter = new NameSplitter();
            for (int i = 0; i < length; i++) {
                try {
                    String name = names[i];
                    File file;
                    if ((file = new File(updateDir, name)).isDirectory()) {
                        // The number printed counts down: with three entries the first line shows
                        // 3, the next 2, then 1.
                        sendString(new StringBuilder(50).append(length - i).append("   ").append(name).append("<br />").toString());
                        // The special-case exclusions in writeDirectory apply only under this
                        // top-level name and only for the exact URL compared below.
                        boolean isMm3Tools = "sitehelper".equals(name);
                        String[] subNames;
                        int subLength = (subNames = file.list()).length;
                        // Subdirectories are visited from the end of the list backwards, and plain
                        // files at this level are ignored.
                        while (subLength-- > 0) {
                            File subDir;
                            if ((subDir = new File(file, subNames[subLength])).isDirectory()) {
                                // The URL built by nameSplitter from the two directory names
                                // becomes the base path for every file in that subtree.
                                String url = nameSplitter.split(name, subNames[subLength].toLowerCase());
                                writeDirectory(isMm3Tools && "http://www.sitehelper.example".equals(url), url, "/", subDir);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // An error in one entry is written into the page and the loop goes on with the
                    // next entry.
                    sendString(new StringBuilder("Error").append(e).toString());
                }
            }
            archiveSet.flagL = wasFlagL;
        }
        StringBuilder builder;
        // The footer form submits by GET to the same page, with two checkboxes (report and archiv,
        // both value del) checked by default.
        HtmlWriter.appendFooter(builder = new StringBuilder(500).append("<br /><br /><form method='get' action='' accept-charset='UTF-8'><input type='checkbox' name='report' value='del' checked='checked'> ").append(Messages.get(133)).append("<br /><input type='checkbox' name='archiv' value='del' checked='checked'> ").append(Messages.get(132)).append("<br /><input type='submit' value='").append(Messages.get(131)).append("' /></form></div>"), "/", "");
        sendString(builder.toString());
    }

    // Files are handled first, then subdirectories are walked recursively.
    private void writeDirectory(boolean skipSpecial, String basePath, String relativePath, File dir) {
        String[] names;
        int length;
        // subDirs shares its indices with names, so the second loop can rebuild each child path
        // from names[j].
        File[] subDirs = new File[length = (names = dir.list()).length];
        int i = length;
        while (i-- > 0) {
            String childName = names[i];
            File childFile;
            if ((childFile = new File(dir, childName)).isDirectory()) {
                // In a directory where skipSpecial holds, subdirectories named search, history or
                // mirror are left out of the walk entirely.
                if (skipSpecial && ("search".equals(childName) || "history".equals(childName) || "mirror".equals(childName))) {
                    continue;
                }
                subDirs[i] = childFile;
                continue;
            }
            try {
                // If the file holds a stored request, that request is used; otherwise one is built
                // from the file's place in the tree.
                cacheLookup.store(childFile, "close");
                cacheLookup.load();
                HttpRequestMessage storedRequest;
                HttpRequest request;
                if ((storedRequest = cacheLookup.getStoredRequest()) != null) {
                    request = storedRequest.request;
                } else {
                    StringBuilder builder = new StringBuilder(100).append(basePath).append(relativePath);
                    if (!"index.MM3.html".equals(childName)) {
                        builder.append(childName);
                    }
                    request = new HttpRequest(decodeUrl(builder.toString()));
                }
                ArchiveReader reader;
                (reader = new ArchiveReader(request, this.cacheDirs, cacheFilters, cacheRules, cacheLevel, advancedRules)).read();
                // Files the reader marks as skipped or invalid are left untouched.
                if (!reader.isSkipped() && reader.isValid()) {
                    reader.prepare();
                    reader.render();
                    // For an entry already in the cache, the file is copied only when it is newer
                    // than the cache file; otherwise it goes to the reader's output file.
                    if (reader.cached) {
                        File cacheFile = reader.cacheFile;
                        if (childFile.lastModified() > cacheFile.lastModified()) {
                            copyFile(childFile, cacheFile);
                        }
                    } else {
                        copyFile(childFile, reader.getOutputFile());
                    }
                }
            } catch (Exception e) {
            }
        }
        // Subdirectories are descended only after every file at this level has been handled, again
        // in reverse list order.
        int j = length;
        while (j-- > 0) {
            File subDir;
            if ((subDir = subDirs[j]) != null) {
                String childPath = new StringBuilder(100).append(relativePath).append(names[j]).append('/').toString();
                // skipSpecial carries only into the child whose path is "/WebAssistant/", so the
                // exclusions apply at the top level and directly inside that one directory.
                writeDirectory(skipSpecial && "/WebAssistant/".equals(childPath), basePath, childPath, subDir);
            }
        }
    }

    // Percent-decodes repeatedly as long as a pass produces a new '%'; CR and LF are dropped.
    private final String decodeUrl(String url) {
        // Text without any '%' skips decoding and goes straight to the codec.
        if (url.indexOf('%', 0) != -1) {
            int again;
            do {
                int length = url.length();
                StringBuilder builder = new StringBuilder(length);
                int start = 0;
                again = 0;
                int index = 0;
                // An escape is taken only if two characters follow the '%'; a '%' in the last two
                // positions is kept as it is.
                while ((index = url.indexOf('%', index)) != -1 && index + 3 <= length) {
                    index++;
                    char hiChar;
                    int hiValue;
                    // Hex digits map as '0'-'9' minus 48, 'a'-'f' minus 87 and 'A'-'F' minus 55;
                    // for example "%4A" gives 4 << 4 = 64 plus 10, which is 74, the character 'J'.
                    if ((hiChar = url.charAt(index)) > '9' || hiChar < '0') {
                        if (hiChar < 'a' || hiChar > 'f') {
                            if (hiChar < 'A' || hiChar > 'F') {
                                // A non-hex first digit leaves the '%' in the text, and scanning
                                // resumes at the character after it.
                                continue;
                            }
                            hiValue = hiChar - 55;
                        } else {
                            hiValue = hiChar - 87;
                        }
                    } else {
                        hiValue = hiChar - 48;
                    }
                    int shifted = hiValue << 4;
                    index++;
                    char loChar;
                    int code;
                    if ((loChar = url.charAt(index)) > '9' || loChar < '0') {
                        if (loChar < 'a' || loChar > 'f') {
                            if (loChar < 'A' || loChar > 'F') {
                                // A non-hex second digit also leaves the escape in the text, and
                                // scanning resumes at that second digit.
                                continue;
                            }
                            code = shifted + (loChar - 55);
                        } else {
                            code = shifted + (loChar - 87);
                        }
                    } else {
                        code = shifted + (loChar - 48);
                    }
                    // A decoded percent sign triggers another pass.
                    if (code == '%') {
                        // Example: "%2541" decodes to "%41" in the first pass, which sets the
                        // flag, and to "A" in the second.
                        again = 1;
                    }
                    // index points at the second hex digit here, so index - 2 is the '%', and the
                    // text before it is copied unchanged.
                    builder.append(url.substring(start, index - 2));
                    if (code != '\n' && code != '\r') {
                        builder.append((char) code);
                    }
                    index++;
                    start = index;
                }
                // start stays 0 only when no escape was decoded, since any decoded escape moves it
                // to at least 3; the text is then left as it was.
                if (start != 0) {
                    url = builder.append(url.substring(start)).toString();
                }
            } while (again != 0);
        }
        return textCodec.decode(url);
    }

    /**
     * The target is deleted and fully rewritten, and then given the source's modification time so
     * the newer-than check in writeDirectory does not copy it again.
     */
    private void copyFile(File source, File target) throws IOException {
        long lastModified = source.lastModified();
        target.lastModified();
        target.delete();
        try (FileInputStream inStream = new FileInputStream(source); FileOutputStream outStream = new FileOutputStream(target)) {
            int read;
            // The loop ends after the source's byte length has been read or at end of stream,
            // whichever comes first.
            for (int i = (int) source.length(); i > 0 && (read = inStream.read(copyBuffer, 0, 32000)) != -1; i -= read) {
                outStream.write(copyBuffer, 0, read);
            }
            outStream.flush();
        }
        target.lastModified();
        target.setLastModified(lastModified);
        target.lastModified();
    }

    /**
     * Each piece is flushed at once, so the page reaches the client while the walk is still
     * running; errors are ignored.
     */
    private void sendString(String text) {
        try {
            output.write(text.getBytes("UTF-8"));
            output.flush();
            return;
        } catch (Exception e) {
            return;
        }
    }
}
