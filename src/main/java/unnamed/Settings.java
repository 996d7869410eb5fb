package unnamed;

import java.io.File;

/**
 * The program's global settings. {@link #current} and its other static names are the one object.
 * The public instance fields of simple types are what the option file stores and the command line sets.
 */
public class Settings {

	public static final Settings current = new Settings();
	public static final Settings DEFAULT_LANGUAGE = current;

	/** Set at start-up, not stored. */
	public transient File programDir, workDir, cacheArchiveDir, configDir, dataDir;
	public transient boolean caseSensitiveFiles, trayEnabled, scriptingAvailable;

	/**
	 * Boolean.getBoolean is true only when the system property is "true", in any case.
	 */
	public boolean plainMode = Boolean.getBoolean("mm3.plain");
	/** The port of the HTTPS handling (set-up wizard's HTTP port page). */
	public int httpPort = 8080;
	/**
	 * This falls back to "en" when the JVM gives no language.
	 */
	public String language = System.getProperty("user.language", "en");
	/** Online: requests go to the origin servers; offline: answered from the cache. The current surf set's usePrimary, set with each request. */
	public transient boolean online = true;
	/**
	 * The fields below are public and of simple types, so they are stored like the ones above.
	 */
	public boolean ignoreLastModified;
	public static final Settings defaultTemplate = current;
	/** The surf set in use. */
	public transient ProxySettings proxySettings = new ProxySettings();
	/** All surf sets (config/surfSet/), read by {@link SurfSetList#load()}; the name of the current one. */
	public transient SurfSetList surfSets = new SurfSetList();
	public String surfSet = "Surf Set";

	/** 0: a LAN connection, else dial-up (sent with the update check). */
	public int connectionMode;
	/** True for the German UI: the update check then asks the German host. */
	public boolean isSecure() { return languageIndex == 1; }
	/** The Accept-Language of the UI language. */
	public String languageName() { return languageIndex == 1 ? "de" : "en"; }

	/** The URL of a page of the program's documentation. */
	public String renderPage(final String[] keyword, final Object anchor) {
		// A null anchor stays null; any other object is passed as its toString().
		return findKey(keyword, anchor == null ? null : anchor.toString());
	}

	/** The proxy address the browsers are set up with (set-up wizard's proxy-server page): where the program's HTTP server listens. */
	public String proxyHost = "127.0.0.1";
	public int proxyPort = 8080;
	/** HTTPS handling: off when the set-up wizard's third HTTPS choice was taken. */
	public final Switch options = new Switch();
	/** A setting that can be switched off. */
	public static final class Switch { public boolean enabled = true; }

	/** 0 English, 1 German: the index into the {@link PageKeywords} name pairs. */
	public transient int languageIndex = parseLanguage(language);

	/** Appends host:port of the program's web interface. */
	public void appendHost(final StringBuilder sb) { sb.append(getProxyDescription()); }

	/** host:port of the proxy the browsers use. */
	public String getProxyDescription() { return proxyHost + ':' + proxyPort; }

	/** Web pages: font size in px of the listings; reload/back links on the error pages; the download page. */
	public int fontSize = 13;
	public boolean navigationLinks = true;
	public String downloadUrl = "http://www.sitehelper.example/download/";
	/** The name of the virtual folder-listing page inside a cached site. */
	public String host = "index.MM3.ls";
	/** Which requests go into the URL history (online, not found, offline, offline form posts and gets). */
	public boolean historyOnline = true, historyFileNotFound = true, historyOffline = true, historyOfflineFormPost, historyOfflineFormGet;

	/** The URL of a documentation page (anchor may be null). */
	public String findKey(final String[] keys, final String anchor) { return HTTPServer.INSTANCE.pageUrl(keys, anchor); }
	public void appendUrl(final StringBuilder sb, final String[] keys, final String anchor) { sb.append(findKey(keys, anchor)); }
	/** The URL of the same documentation page on the vendor's website. */
	public String findValue(final String[] keys, final String anchor) {
		final String url = findKey(keys, anchor);
		return "http://" + getWebsite() + url.substring(url.indexOf("/documentation/") + 14);
	}
	/** The vendor's web host. */
	public String getWebsite() { return "www.sitehelper.example"; }
	public String getContactEmail() { return "webassistant@sitehelper.example"; }
	public void appendVersion(final StringBuilder sb) { sb.append("2017/431"); }
	public String getPageLink(final String[] keys, final String anchor) { return findKey(keys, anchor); }

	/** Options "navigation": directory page (level, direction, limit) and domain page (the virtual domain name.suffix, by default ls.mm3: no real site can have it, redirect, counts, note). */
	public boolean firstFlag, secondFlag = true, flag, redirectEnabled;
	public int levelValue, directionValue, limitValue = 50, firstPort = 100, secondPort = 200, thirdPort = 500;
	public String startDirectory = "", domainName = "ls", domainSuffix = "mm3", redirectHost = "", note = "";
	/**
	 * This is built once from the two fields declared above it. Call updateDomain after changing
	 * either one.
	 */
	public String domain = domainName + '.' + domainSuffix;
	public void setLimit(final int limit) { limitValue = limit; }
	public void updateDomain() { domain = domainName + '.' + domainSuffix; }

	/** Writes the option file and the file of the surf set in use. */
	public void save() { new OptionStore().save(this); SurfSetList.save(proxySettings); }

	/** The folder the web interface serves /documentation/ and /bookmark/ files from (the work folder). */
	public transient File documentRoot;
	/** The search's archives by key: every cache folder of the surf sets and the cache archive folders, with an index or not. */
	@SuppressWarnings("rawtypes") public transient java.util.Map archives = new java.util.LinkedHashMap<String, File>();
	/** Whether the web interface logs the searches. */
	public boolean logRequests;
	/**
	 * True for every language but German, because parseLanguage only knows 0 and 1.
	 */
	public boolean isEnglish() { return languageIndex == 0; }

	/** Cache listings (DirectoryPage): overview mode limits, logging of listed pages, and the sort, view, page size and sub-folder choices, which stick. */
	public int domainThreshold = 500, dirThreshold = 50, sortIndex = 3, viewMode, pageSize = 100;
	public boolean logEnabled, subdirMode, dirIcons;
	/**
	 * A size below 1 keeps the current one. For example, 0 leaves 100.
	 */
	public void setPageSize(final int size) { pageSize = size < 1 ? pageSize : size; }
	/** The cache archive folders of the report pages. */
	public transient File[] archiveFiles = new File[0];
	/** Writes the option file. */
	public void store() { new OptionStore().save(this); }
	/** host:port of the program's web interface. */
	public String getHost() { return getProxyDescription(); }

	/** Search: hits on a result page unless the query gives another number. */
	public int defaultHits = 10;
	/** Options window: the level of detail; setLevel applies a new one. */
	public int level;
	public void setLevel(final int level) { this.level = level; }
	/** The URL of the folder of the program's documentation. */
	public String getHelpRoot() { return "http://" + getProxyDescription() + "/documentation/" + LicenseManager.edition + '/'; }

	/** 1 for German, 0 for any other language. */
	public static int parseLanguage(final String language) {
		// Trimmed and lower-cased first, so " DE_at" gives 1. Null or empty gives 0.
		return language != null && language.trim().toLowerCase().startsWith("de") ? 1 : 0;
	}
}
