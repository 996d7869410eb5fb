/*
 * Serves the program's own local web pages. One request handler dispatches on the path of
 * client.request to the main and configuration pages, a proxy auto-config script, an OpenSearch
 * description, a certificate download, an HTML validator, documentation files, proxy setup guides,
 * search and statistics, and browsable history, mirror and update report folders under the data
 * directory. Each answer goes back through the client, either with its send helpers or by setting
 * client.response, calling writeHeaders and then writing to outputStream, in that order. Paths
 * built from request names are checked with isWithin against their base folder before any file is
 * read or deleted. Requests that no branch answers are redirected to the host's root.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Handles requests addressed to the program itself. The only state it uses is the client passed to
 * the constructor and the static settings below.
 */
public final class WebAssistantHandler extends BaseHandler {

	/**
	 * Captures Settings.current when the class is initialized, so a later reassignment of
	 * Settings.current is not seen through this field; the certificate branch reads
	 * Settings.current.dataDir directly instead.
	 */
	private static final Settings config = Settings.current;

	/**
	 * Package-private. Each instance serves the request held by one client connection.
	 */
	WebAssistantHandler(ClientHandler client) {
		super(client);
	}

	/**
	 * Answers one request by path prefix. Each branch writes a response and returns; the final
	 * redirect is reached only when no branch returned. isScoks is used only by the proxy
	 * configuration guide pages.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final void handleRequest(final boolean isScoks) throws IOException {

		final HttpRequest request = client.request;
		final String path = request.getPath();
		String page = request.getFileName();

		// The root path carries named pages; a name that matches none of the fixed pages below
		// falls through to the id-based configuration handling after this block.
		if ("/".equals(path)) {
			final QueryParams params = parseParams(request.getQuery());

			// params always holds the isReload entry added by parseParams, so a count of 1 means
			// the query had no parameters of its own, and the main page is shown.
			if (page == null && params.count() == 1) {
				client.sendText(HtmlWriter.getMainPage());
				return;
			} else if (page != null) {

				if ("documentation".equals(page) || "search".equals(page)
						|| "history".equals(page) || "mirror".equals(page)
						|| "update".equals(page)
						|| "proxyConfiguration".equals(page)) {
					final StringBuilder buf = new StringBuilder(200);
					buf.append("http://");
					config.appendHost(buf);
					client.sendRedirect(buf.append('/').append(page).append('/'));
					return;

				} else if ("proxy.pac".equals(page)) {
					// Builds a proxy auto-config script whose FindProxyForURL returns this
					// program's own address, as written by appendHost, for every URL.
					final StringBuilder buf = new StringBuilder(75);
					buf.append(
							"function FindProxyForURL(url,host){\nreturn 'PROXY ");
					config.appendHost(buf);
					buf.append("';\n}");
					// Sent as ISO-8859-1 bytes with the MIME type used for proxy auto-config
					// files.
					client.sendResponse(200, buf.toString().getBytes("ISO-8859-1"),
							"application/x-ns-proxy-autoconfig", "ISO-8859-1");
					return;

				} else if ("searchPlugin.xml".equals(page)) {
					// OpenSearch description that points the browser's search box at /search/ on
					// this host. The terms go into q (with a trailing '*') for results and into
					// suggestions for the JSON suggestion endpoint.
					final StringBuilder buf = new StringBuilder(1_000);
					buf.append(
							"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\">\n <ShortName>MM3-WebAssistant</ShortName>\n <Image height='16' width='16' type='image/vnd.microsoft.icon'>http://");
					config.appendHost(buf);
					buf.append(
							"/favicon.ico</Image>\n <Developer>Example Developer</Developer>\n <Contact>");
					buf.append(config.getContactEmail()).append(
							"</Contact>\n <InputEncoding>UTF-8</InputEncoding>\n <Url type='text/html' template='http://");
					config.appendHost(buf);
					buf.append(
							"/search/?q={searchTerms}*' />\n <Url type='application/x-suggestions+json' template='http://");
					config.appendHost(buf);
					buf.append(
							"/search/?suggestions={searchTerms}' />\n <SyndicationRight>limited</SyndicationRight>\n</OpenSearchDescription>");
					client.sendResponse(200, buf.toString().getBytes("UTF-8"),
							"application/opensearchdescription+xml", "UTF-8");
					return;

				} else if ("MM3-WebAssistant.cer".equals(page)) {
					// The certificate is looked up under dataDir/config/certificate; when it is
					// missing, nothing is written and the method just returns.
					File f = new File(Settings.current.dataDir,
							"config/certificate/");
					if ((f = new File(f, "MM3-WebAssistant.cer")).isFile()) {
						final byte[] bytes = Files.readAllBytes(f.toPath());
						// Headers are built by hand so the type is the CA certificate type with no
						// charset and the connection closes after the body. writeHeaders must run
						// before the raw bytes go to outputStream.
						final ResponseHeaders httpHeaders = new ResponseHeaders(
								200);
						httpHeaders.setConnection("close");
						httpHeaders.setContentLength(bytes.length);
						httpHeaders.setContentType("application/x-x509-ca-cert",
								null);
						client.response = httpHeaders;
						client.writeHeaders();
						client.outputStream.write(bytes);
						client.outputStream.flush();

					}
					return;

				} else {
					// Splits a trailing extension off the name; for example, 'main.css' gives ext
					// 'css' and page 'main'. A dot at index 0 is not treated as an extension, so
					// '.css' stays whole with ext null.
					int dot;
					String ext = null;
					if ((dot = page.lastIndexOf('.')) > 0) {
						ext = page.substring(dot + 1).toLowerCase();
						page = page.substring(0, dot);
					}

					// When sendImage or sendStyle returns false, the stripped name falls through
					// to the page checks below.
					if ("png".equals(ext)) {
						if (sendImage(page)) return;

					} else if ("css".equals(ext)) {
						if (sendStyle(page)) return;

					} else if ("ico".equals(ext)) {
						if ("favicon".equals(page) && Icons.favicon != null) {
							client.sendBytes(Icons.favicon,
									"image/vnd.microsoft.icon");
							return;
						}
					}
					
					if ("surfSet".equals(page)) {
						client.sendText(surfSetPage());
						return;
						
					} else if ("htmlValidator".equals(page)) {
						// A cached validator page, when present, is sent in place of a live
						// validation.
						if (CachedPages.htmlValidator != null) {
							client.sendText(CachedPages.htmlValidator);
							return;
						}
						final ArchiveReader archiveReader;
						// The form body names the page to check. It is percent-decoded, a leading
						// url= is dropped, and blank input counts as no URL.
						String report = "", parseUrl = request.getBody();
						String charset = "UTF-8";
						if (parseUrl != null) {
							String decoded;
							if ((decoded = decodePercent(parseUrl)).startsWith("url=")) {
								decoded = decoded.substring(4);
							}
							if ((parseUrl = decoded.trim()).isEmpty()) {
								parseUrl = null;
							}
						}
						String message;
						if (parseUrl == null) {
							message = Messages.get(420);
							parseUrl = "http://";

						} else {
							try {
								// The page is fetched through an ArchiveReader with the session's
								// cache directories and rules. run, readHeader and readContent are
								// called in that order before valid and body are read.
								final HttpRequest r = new HttpRequest(parseUrl);
								(archiveReader = new ArchiveReader(r,
										client.session.cacheDirs,
										null,
										client.session.rules,
										0,
										null)).run();
								archiveReader.readHeader();
								archiveReader.readContent();
								if (archiveReader.valid) {
									message = "";
									// The fetched body is wrapped into a ResponseBody via
									// ConfigStore and passed through the Validator. The report is
									// the body's text after validation, and the body's charset is
									// adopted only when body.isUtf() is true.
									final ConfigStore configStore = new ConfigStore();
									configStore.put(archiveReader.body, "close");
									try {
										final Validator validator = new Validator(
												null);
										final ResponseBody body = configStore.build();
										validator.validate(body,
												r,
												client.session);
										validator.finish();
										validator.close();
										report = body.toString();
										if (body.isUtf()) charset = body.charset;
									} catch (final Exception e) {
										report = "html is not validate";
									}

								} else {
									// An invalid fetch shows message 419 with a link: the href is
									// the request's URL and the text is the typed URL, both
									// HTML-escaped.
									final StringBuilder buf = new StringBuilder(
											200);
									buf.append(Messages.get(419)).append(
											"<br /><a href='");
									HtmlWriter.appendEscaped(buf, r.getUrl()).append("'>");
									HtmlWriter.appendEscaped(buf, parseUrl).append("</a>");
									message = buf.toString();
								}

							} catch (final Exception e) {
								// Any exception while building or reading the request falls back
								// to message 420, as for an empty form.
								message = Messages.get(420);
							}

						}

						StringBuilder html = HtmlWriter.createValidatorPage(charset, message, parseUrl);
						html.append(report).append("</div>");
						HtmlWriter.appendFooter(html, "/", "/");

						// If getBytes rejects the charset name, the platform default encoding is
						// used and no charset is sent.
						byte[] b;
						try {
							b = html.toString().getBytes(charset);
						} catch (final Exception e) {
							charset = null;
							b = html.toString().getBytes();
						}
						client.sendResponse(200, b, "text/html", charset);

						return;
					}
				}
			}

			// Chooses the renderer for the configuration branch: 'config' gives 0 (writeBody),
			// 'firefox' gives 1 (buildScript), and any other name, or none, gives 2
			// (writeConfigTable).
			final int id = "config".equals(page)
					? 0
					: "firefox".equals(page) ? 1 : 2;
			// Pages 0 and 1 are handled even without parameters. The table page needs at least one
			// parameter besides isReload; otherwise control passes the path checks below and ends
			// in the root redirect.
			final boolean checkQueryParams = id < 2;
			if (checkQueryParams || params.count() > 1) {
				
				// a page of another site (its Referer names another address) does not end the program
				final String from = client.browserRequest.getHeader("Referer");
				if (params.has("exit") && (from == null
						|| from.startsWith("http://" + client.browserRequest.getHeader("Host") + "/"))) {
					client.sendText("Exit");
					System.exit(0);
				}

				String text = null;
				String s;
				// gui asks the desktop window to open a view, and only acts when the current
				// GuiHolder is a MainWindow. text stays null here, so the request ends in the root
				// redirect at the end of the method.
				if ((s = params.get("gui", null)) != null) {
					// Swing Window auf Client anfordern
					final GuiHolder c = GuiHolder.current;
					if (c instanceof MainWindow) {
						final MainWindow window = (MainWindow) c;
						if ("option".equals(s)) {
							// The options dialog is opened on the Swing event thread through
							// invokeLater; the other window calls run directly on the thread
							// handling this request.
							SwingUtilities.invokeLater(new OptionsDialogTask(window));

						} else if ("surfSet".equals(s)) {
							window.showSurfSetPage();

						} else if ("mainMenu".equals(s)) {
							window.setMainMenu(true);

						} else if ("mirror".equals(s)) {
							window.showMirror();

						}
					}

				} else if (params.has("version")) {
					// Shows the product name followed by the license edition.
					text = HtmlWriter.getResultPage(new StringBuilder(38)
							.append("MM3-WebAssistant ")
							.append(LicenseManager.edition)
							.append(" 2017/431"));

				} else if (params.has("help")) {
					text = Usage.text(true);

				} else {
					// changes collects an Entry per key in insertion order for the result table.
					// surfSet and update are handled first and removed from prefs so the option
					// appliers below do not see them.
					final ConfigPage configPage = new ConfigPage(params);
					final Map changes = new LinkedHashMap<>();
					final MainWindow window = client.gui instanceof MainWindow
							? (MainWindow) client.gui
							: null;
					if (configPage.prefs.has("surfSet")) {
						String surfSetName;
						int index;
						// The surf set is switched only outside proMode, and only to a name found
						// in the settings' list; the Entry flag is true when that name differs
						// from the current set's name. In every other case an Entry with false and
						// the current name is recorded.
						if (!LicenseManager.proMode
								&& (surfSetName = configPage.prefs.get("surfSet", null)) != null
								&& (index = ConfigPage.DEFAULT_SETTINGS.surfSets.indexOf(surfSetName)) >= 0) {
							changes.put("surfSet", new Entry(
									!surfSetName.equals(ConfigPage.DEFAULT_SETTINGS.proxySettings.name),
									surfSetName));
							if (window != null) {
								window.selectSurfSet(ConfigPage.DEFAULT_SETTINGS.surfSets.get(index));
							}
						} else {
							changes.put("surfSet", new Entry(false,
									ConfigPage.DEFAULT_SETTINGS.proxySettings.name));
						}
						configPage.prefs.remove("surfSet");
					}
					// The page always works on the active surf set of the default settings, so the
					// apply calls and refreshAll change the live configuration before save
					// persists it.
					configPage.proxySettings = ConfigPage.DEFAULT_SETTINGS.proxySettings;
					// update commits pending directory changes. It goes through the window's
					// update button when a window exists, so the GUI follows the change, and
					// commits directly otherwise.
					if (configPage.prefs.has("update")) {
						if (configPage.proxySettings.pendingDirectories != null) {
							if (window != null) {
								window.updateButton.doClick();
							} else {
								configPage.proxySettings.commitDirectories();
							}
						}
						configPage.prefs.remove("update");
					}
					// GeneralOptions applies prefs to the global settings and SurfSetOptions to
					// the active surf set; both receive changes.
					new GeneralOptions();
					GeneralOptions.apply(configPage.prefs, changes, ConfigPage.DEFAULT_SETTINGS);
					new SurfSetOptions();
					SurfSetOptions.apply(configPage.prefs, changes, configPage.proxySettings);
					configPage.proxySettings.refreshAll();
					ConfigPage.DEFAULT_SETTINGS.save();
					// The window is brought in line with the new state; its panels are rebuilt
					// only when one of the listed display or logging keys changed.
					if (window != null) {
						window.enabledBox.setSelected(configPage.proxySettings.usePrimary);
						window.refresh(configPage.proxySettings);
						final GuiHolder current;
						if (GeneralOptions.anyChanged(changes,
								new String[] { "isDisplayStatistic", "isDisplayProtocol", "isLogBrowser",
										"isLogPrefetch", "isLogError", "isClientServerFrame" })
								&& (current = GuiHolder.current) instanceof MainWindow) {
							((MainWindow) current).reloadPanels();
						}
					}
					// The three view filters are static and so persist across requests; an absent
					// parameter keeps the previous value.
					ConfigPage.showAllArchival = configPage.prefs.get("viewArchival", ConfigPage.showAllArchival);
					ConfigPage.showAllAdvertising = configPage.prefs.get("viewAdvertising", ConfigPage.showAllAdvertising);
					ConfigPage.showAllSession = configPage.prefs.get("viewSession", ConfigPage.showAllSession);
					// Starts the XHTML page with no-cache meta headers; the renderer chosen by id
					// appends the rest into configPage.out.
					configPage.out = new StringBuilder(16000)
							.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' /><link href='/favicon.ico' rel='shortcut icon' />");
					switch (id) {
					case 0:
						configPage.writeBody();
						break;
					case 1:
						configPage.buildScript();
						break;
					default:
						configPage.writeConfigTable(changes);
						break;
					}
					text = configPage.out.toString();

					final String query;
					final int urlPos;
					if (params.has("url")
							&& (urlPos = (query = request.getQuery()).indexOf("url=")) != -1) {
						client.sendRedirect(query.substring(urlPos + 4));
						return;
					}
				}

				if (text != null) {
					client.sendText(text);
					return;
				}
			}
		}

		// Documentation is served from documentRoot only for existing files inside it. HTML pages
		// are read and rewritten before sending; other files are streamed unchanged.
		if (path.startsWith("/documentation/")) {

			if ("favicon.ico".equals(page) && Icons.favicon != null) {
				client.sendBytes(Icons.favicon, "image/vnd.microsoft.icon");
				return;
			}
			// docPath still begins with /documentation. The file is therefore looked up under
			// documentRoot/documentation, and substring(14) below strips exactly that 14-character
			// prefix.
			String docPath = request.getFilePath();
			final File file = new File(config.documentRoot, docPath);
			if (file.isFile() && isWithin(config.documentRoot, file)) {
				client.response = client.pages.open(file, "close");
				if (docPath.endsWith(".html")) {
					final ResponseBody body = client.pages.read();
					// The page language comes from a marker within the first 1500 characters: 'en,
					// English' gives 0, otherwise 'de, German' gives 1, otherwise -1. A marker at
					// index 0 is not counted.
					final int header = 1_500;
					String html = body.toString();
					String charset = body.charset;
					int eng = html.indexOf("en, English") , pageLanguage = -1;
					if(eng > 0 && eng < header) { 
						pageLanguage = 0;
					} else {
						eng = html.indexOf("de, German") ;
						if(eng > 0 && eng < header) {
							pageLanguage = 1;
						}
					}
					
					// The info bar is injected when the path has no /<edition>/ folder, or when
					// the detected language matches the configured one. For example, an English
					// page in the edition folder with English configured gets the bar, while a
					// German page there does not.
					if(docPath.indexOf("/" + LicenseManager.edition + "/") == -1  ||
							(pageLanguage != -1 && (config.isEnglish() ? pageLanguage == 0 : pageLanguage == 1))) {
						
						final String css = "#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block;}\n"
								+ "#infobar:hover{background:#f07746;text-decoration:none;}\n"
								+ "#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap;}\n"
								+ "#infobar{padding:.45em .3em .45em 2em;}\n";
						// The style block is placed just before </head> and the link right after
						// the end of the opening <body ...> tag, so the splice needs both tags
						// present in the page.
						final int pos = html.indexOf("</head>");
						final StringBuilder set = new StringBuilder(html.length() + css.length() + 100);
						set.append(html.substring(0,pos)).append("<style type='text/css'>\n");
						set.append(css).append("</style>\n");
						final int body_pos = html.indexOf('>', html.indexOf("<body")) + 1;
						set.append(html.substring(pos, body_pos));
						set.append("\n<a id='infobar' href='http://").append(config.getWebsite()).append('/');
						set.append(PageKeywords.downloadPage[config.languageIndex]);
						// For licenseType 4 the link points to a longer download page name.
						if (LicenseManager.licenseType == 4) {
							set.append("-MM3-WebAssistant-Proxy-Offline-Browser-Professional");
						}
						set.append(".html'>").append(Messages.get(7)).append("</a>\n");
						set.append(html.substring(body_pos));
						html = set.toString();
					}
				
					if (!"127.0.0.1".equals(config.proxyHost) || config.proxyPort != 8_080) {
						String replaced = html;
						if (!"127.0.0.1".equals(config.proxyHost)) {
							replaced = replaced.replaceAll("127.0.0.1", config.proxyHost);
						}
						if (config.proxyPort != 8_080) {
							replaced = replaced.replaceAll("8080", Integer.toString(config.proxyPort));
						}
						html = replaced;
					}
					
					// The length is computed from the rewritten text in the body's charset
					// (ISO-8859-1 when none was detected) and must be set before writeHeaders.
					client.response.setBodyLength(html.getBytes(charset == null ? "ISO-8859-1" : charset).length);
					client.writeHeaders();

					client.outputStream.write(html.toString().getBytes(
							charset == null ? "ISO-8859-1" : charset));
					client.outputStream.flush();

				} else {
					client.writeHeaders();
					client.pages.copyTo(client.outputStream);
				}
				return;

			} else if (LicenseManager.licenseType == 1
					&& docPath.endsWith(".html")
					&& (docPath.indexOf("EdgeChromeOperaLan") != -1
							|| docPath.indexOf("EdgeChromeOperaDialUp") != -1)) {
				// For licenseType 1, a missing Edge/Chrome/Opera LAN or dial-up guide is
				// redirected to the Internet Explorer page of the same name; for example,
				// EdgeChromeOperaLan becomes InternetExplorerWindowsLan.
				final String target = docPath.replace(
						"EdgeChromeOpera", "InternetExplorerWindows");
				final StringBuilder buf2 = new StringBuilder(200);
				buf2.append("http://");
				config.appendHost(buf2);
				client.sendRedirect(buf2.append(target));
				return;
			}

			// Next the folder's index.html is tried. If it is also missing, the visitor is sent to
			// the same path on the public website, without the /documentation prefix.
			final int p;
			if ((p = docPath.lastIndexOf('/')) != -1) {
				docPath = docPath.substring(0, p + 1) + "index.html";
				if (new File(config.documentRoot, docPath).isFile()) {
					final StringBuilder buf2 = new StringBuilder(200);
					buf2.append("http://");
					config.appendHost(buf2);
					client.sendRedirect(buf2.append(docPath));
					return;
				}
			}
			client.sendRedirect(new StringBuilder("http://").append(
					config.getWebsite()).append(docPath.substring(14)).toString());
			return;
		}

		// Each known guide name maps to a page number for getProxyConfigPage, and the folder
		// itself is 1. Unknown names and deeper paths redirect back to the folder.
		if (path.startsWith("/proxyConfiguration/")) {
			if (request.isPath("/proxyConfiguration/")) {
				page = request.getFileName();

				int num = -1;
				if (page == null) {
					num = 1;
				} else if ("Browser".equals(page)) {
					num = 2;
				} else if ("Firefox".equals(page)) {
					num = 3;
				} else if ("OperaClassic".equals(page)) {
					num = 4;
				} else if ("EdgeChromeOperaLan".equals(page)) {
					num = 5;
				} else if ("EdgeChromeOperaDialUpOffline".equals(page)) {
					num = 7;
				} else if ("EdgeChromeOperaDialUpOnline".equals(page)) {
					num = 6;
				} else if ("InternetExplorerWindowsLan".equals(page)) {
					num = 8;
				} else if ("InternetExplorerWindowsDialUpOffline".equals(page)) {
					num = 9;
				} else if ("InternetExplorerWindowsDialUpOnline".equals(page)) {
					num = 10;
				} else if ("SafariLan".equals(page)) {
					num = 11;
				} else if ("SafariDialUpOffline".equals(page)) {
					num = 12;
				} else if ("SafariDialUpOnline".equals(page)) {
					num = 13;
				}

				if (num != -1) {
					client.sendText(
							HtmlWriter.getProxyConfigPage(num, isScoks));
					return;
				}
			}
			client.sendRedirect("/proxyConfiguration/");
			return;

		} else if (path.startsWith("/search/")) {
			String html;
			// A cached page is used first. Otherwise trial mode shows message 637, the name
			// 'statistic' shows the archive statistics, and anything else runs the search.
			if (CachedPages.search != null) {
				html = CachedPages.search;
			} else {
				html = LicenseManager.trialMode
						? HtmlWriter.getMessagePage(637, PageKeywords.searchPage,
								null, 380, "/")
						: "statistic".equals(page)
								? statisticsPage()
								: buildSearchResult(request);
			}
			client.sendText(html);
			return;

		} else if (path.startsWith("/history/")) {
			String html;
			// A cached page is used first, then proMode shows message 402; otherwise the path
			// after /history/ is browsed under dataDir/report/history.
			if (CachedPages.history != null) {
				html = CachedPages.history;

			} else if (LicenseManager.proMode) {
				html = HtmlWriter.getMessagePage(402, PageKeywords.optionsMenuPage,
						"urlHistory", 383, "/");

			} else {
				// substring(9) drops '/history/'. Only the root, or names beginning with offline
				// or online, may be browsed.
				String dir = request.getPath().substring(9);
				try {
					dir = URLDecoder.decode(dir, "UTF-8");
				} catch (Exception x) {
					// ignore
				}

				final boolean isRoot = dir.equals("");
				if (!isRoot && !dir.startsWith("offline")
						&& !dir.startsWith("online")) {
					client.sendRedirect("/history/");
					return;
				}

				final HistoryPage historylist = new HistoryPage();
				final File historyBase = new File(config.dataDir, "report/history/");
				final File historyDir = new File(config.dataDir, "report/history/" + dir);
				// The normalized path must stay under report/history; for example, dir
				// 'offline/../../x' resolves outside it and is redirected to /history/.
				if (!isWithin(historyBase, historyDir)) {
					client.sendRedirect("/history/");
					return;
				}
				page = request.getFileName();
				// Without a file name, an existing folder or the root is listed. A missing folder
				// redirects to its parent, found by searching for '/' before the trailing one:
				// 'offline/a/b/' becomes 'offline/a/', and 'offline/' becomes ''.
				if (page == null) {
					if (historyDir.isDirectory() || dir.equals("")) {
						client.sendText(historylist.renderDirectory(dir, historyDir));
						return;
					}
					final int p = dir.lastIndexOf('/', dir.length() - 2);
					dir = p > 0 ? dir.substring(0, p + 1) : "";

				} else {
					try {
						page = URLDecoder.decode(page, "UTF-8");
					} catch (Exception x) {
						// ignore
					}

					final String fullFileName = dir + page;
					File parsedFile;
					// At the root, three names map to fixed files held by HistoryFiles. Any other
					// root name keeps the folder itself, which is not a file and so ends in the
					// redirect.
					if (isRoot) {
						if ("offline".equals(page)) {
							parsedFile = HistoryFiles.offlineFile;
						} else if ("fileNotFound".equals(page)) {
							parsedFile = HistoryFiles.fileNotFoundFile;
						} else if ("online".equals(page)) {
							dir = "online/";
							new File(historyDir, "online/");
							parsedFile = HistoryFiles.onlineFile;
						} else {
							parsedFile = historyDir;
						}
					} else {
						parsedFile = new File(historyDir, page);
						if (!isWithin(historyBase, parsedFile)) {
							client.sendRedirect("/history/");
							return;
						}
						if (parsedFile.isDirectory()) {
							dir = fullFileName + "/";
						}
					}

					final QueryParams params = parseParams(
							request.getQuery());

					// An offline request with url adds everything after url= to
					// HistoryFiles.pickedUrls and shows the offline page with the URL escaped.
					if (isRoot && "offline".equals(page)
							&& params.has("url")) {
						final String url = request.getQuery().substring(request.getQuery().indexOf("url=") + 4);
						HistoryFiles.pickedUrls.add(url);
						client.sendText(HtmlWriter.getOfflinePage(HtmlWriter.appendEscaped(new StringBuilder(), url).toString()));
						return;
					}

					// For an existing file: report deletes it and redirects to its folder, load
					// starts a LoadTask, fileNotFound at the root gets its own listing, and
					// anything else is rendered.
					if (parsedFile.isFile()) {
						if (!params.has("report")) {

							if (params.has("load")) {
								final LoadTask loadTask = new LoadTask(
										client.session, client, 377);
								// Root files are loaded under history/<name>/ with no page name;
								// files in folders are loaded under history/<dir> with their name.
								if (isRoot) {
									loadTask.start(parsedFile,
											"history/" + page + "/", null);
								} else {
									loadTask.start(parsedFile,
											"history/" + dir, page);
								}
								return;

							} else if ("fileNotFound".equals(fullFileName)) {
								client.sendText(historylist.renderMissingFiles());
								return;

							}
							client.sendText(historylist.render(dir, page,
									"&amp;file=history/" + fullFileName,
									parsedFile,
									client.session.rules, params));
							return;
						}
						parsedFile.delete();
					}
				}
				client.sendRedirect("/history/" + dir);
				return;
			}
			client.sendText(html);
			return;

		} else if (path.startsWith("/mirror/")) {
			String html;
			if (CachedPages.mirror != null) {
				html = CachedPages.mirror;
			} else if (LicenseManager.proMode) {
				html = HtmlWriter.getMessagePage(286, PageKeywords.mirrorPage, null,
						382, "/");

			} else {
				// substring(8) drops '/mirror/'. The folder, parent and file logic matches the
				// history branch, except that names also pass through ArchiveReader.decodeName and
				// any folder may be browsed.
				String dir = request.getPath().substring(8);
				try {
					dir = URLDecoder.decode(dir, "UTF-8");
				} catch (Exception ignored) {
					// ignore
				}
				final ListingPage list = new ListingPage();
				final File mirrorBase = new File(config.dataDir, "report/mirror/");
				final File file = new File(config.dataDir, "report/mirror/" + dir);
				if (!isWithin(mirrorBase, file)) {
					client.sendRedirect("/mirror/");
					return;
				}
				final QueryParams params = parseParams(request.getQuery());
				page = request.getFileName();
				if (page == null) {
					if (file.isDirectory() || dir.equals("")) {
						client.sendText(list.renderDirectory(dir, file));
						return;
					}
					final int p = dir.lastIndexOf('/', dir.length() - 2);
					dir = p > 0 ? dir.substring(0, p + 1) : "";

				} else {
					try {
						page = URLDecoder.decode(page, "UTF-8");
						page = ArchiveReader.decodeName(page);
					} catch (Exception ignored) {
						// ignore
					}
					final String fullFileName = dir + page;
					File parsedFile = new File(file, page);
					if (!isWithin(mirrorBase, parsedFile)) {
						client.sendRedirect("/mirror/");
						return;
					}
					// A folder name makes the closing redirect enter that folder. Files below
					// fileNotFound/ use renderFiles instead of render.
					if (parsedFile.isDirectory()) {
						dir = fullFileName + "/";

					} else if (parsedFile.isFile()) {
						if (!params.has("report")) {
							if (params.has("load")) {
								new LoadTask(client.session, client, 376).start(
										parsedFile, "/mirror/" + dir, page);
								return;

							} else if (dir.startsWith("fileNotFound/")) {
								client.sendText(list.renderFiles(dir, page,
										"&amp;file=mirror/" + fullFileName,
										parsedFile,
										client.session.rules,
										params));
								return;

							}
							client.sendText(list.render(dir, page,
									"&amp;file=mirror/" + fullFileName,
									parsedFile,
									client.session.rules, params));
							return;

						}
						parsedFile.delete();
					}
				}
				client.sendRedirect("/mirror/" + dir);
				return;
			}
			client.sendText(html);
			return;

		} else if (path.startsWith("/update/")) {
			String html;
			if (CachedPages.update != null) {
				html = CachedPages.update;
			} else if (LicenseManager.proMode) {
				html = HtmlWriter.getMessagePage(148, PageKeywords.updateEntry, null,
						381, "/");
			} else {
				// substring(8) drops '/update/'. Besides listing, rendering and load, update
				// reports support sync, which writes a cache index straight to the output stream,
				// and archiv, which removes the archive the report names.
				String dir = request.getPath().substring(8);
				try {
					dir = URLDecoder.decode(dir, "UTF-8");
				} catch (Exception ignored) {
					// ignore
				}
				final UpdateReport update = new UpdateReport();
				final File updateBase = new File(config.dataDir, "report/update/");
				final File dataDir = new File(
						config.dataDir,
						"report/update/" + dir);
				if (!isWithin(updateBase, dataDir)) {
					client.sendRedirect("/update/");
					return;
				}
				final MutableQueryParams params = parseParams(request.getQuery());
				page = request.getFileName();
				if (page == null) {
					if (dataDir.isDirectory() || dir.equals("")) {
						client.sendText(update.renderDirectory(dir, dataDir, params));
						return;
					}
					final int p = dir.lastIndexOf('/', dir.length() - 2);
					dir = p > 0 ? dir.substring(0, p + 1) : "";

				} else {
					try {
						page = URLDecoder.decode(page, "UTF-8");
					} catch (Exception ignored) {
						// ignore
					}
					final File parsedFile = new File(dataDir, page);
					if (!isWithin(updateBase, parsedFile)) {
						client.sendRedirect("/update/");
						return;
					}
					if (parsedFile.isDirectory()) {
						dir = dir + page + "/";

					} else if (parsedFile.isFile()) {
						// Files below fileNotFound/ are always just rendered, so report, archiv
						// and sync are never applied to them.
						if (dir.startsWith("fileNotFound/")) {
							client.sendText(update.renderNotFound(dir, page,
									"&amp;file=update/" + dir + page,
									parsedFile,
									client.session.rules, params));

							return;

						}
						if (!params.has("archiv") && !params.has("report")) {
							if (params.has("sync")) {
								new CachePageWriter(client.outputStream, parsedFile).writeIndex();
								return;

							} else if (params.has("load")) {
								new LoadTask(client.session, client, 375).start(
										parsedFile, "/update/" + dir, page);
								return;

							}
							client.sendText(update.render(dir, page,
									"&amp;file=update/" + dir + page, parsedFile,
									params));
							return;
						}

						// archiv reads updateArchiv from the report file and resolves it against
						// dataDir; the folder's contents are deleted, then the folder. Any failure
						// is ignored and the redirect still follows.
						if (params.has("archiv")) {
							try {
								final PreferencesFile prefs = new PreferencesFile();
								String fileName;
								if (prefs.load(parsedFile)
										&& (fileName = prefs.prefs.get(
												"updateArchiv",
												null)) != null) {
									new FileResolver();
									final File archiveDir = FileResolver.resolve(
											config.dataDir,
											fileName);
									deleteContents(archiveDir);
									archiveDir.delete();
								}
							} catch (Throwable ignored) {
								// ignore
							}
						}

						if (params.has("report")) {
							parsedFile.delete();
						}
						// After an archive or report change, pending directory changes are
						// committed the same way as from the configuration page.
						if (config.proxySettings.pendingDirectories != null) {
							if (GuiHolder.current instanceof MainWindow) {
								((MainWindow) GuiHolder.current).updateButton
										.doClick();
							} else {
								config.proxySettings.commitDirectories();
							}
						}
					}
				}
				client.sendRedirect("/update/" + dir);
				return;
			}
			client.sendText(html);
			return;

		} else if (path.startsWith("/bookmark/")) {
			// substring(10) drops '/bookmark/'. The rest is looked up in documentRoot and sent
			// like documentation, but HTML is not rewritten, and a missing file returns without
			// writing anything.
			final String dir = request.getFilePath().substring(10);
			final File file = new File(config.documentRoot, dir);
			if (file.isFile() && isWithin(config.documentRoot, file)) {
				client.response = client.pages.open(file, "close");
				if (dir.endsWith(".html")) {
					final ResponseBody body = client.pages.read();
					final String html = body.toString();
					client.response.setBodyLength(html.getBytes(body.charset == null ? "ISO-8859-1" : body.charset).length);
					client.writeHeaders();

					client.outputStream.write(html.getBytes(body.charset == null
							? "ISO-8859-1"
							: body.charset));
					client.outputStream.flush();

				} else {
					client.writeHeaders();
					client.pages.copyTo(client.outputStream);
				}

			}
			return;

		}

		// Fallback for requests no branch answered: redirect to the program's root.
		final StringBuilder buf2 = new StringBuilder(200);
		buf2.append("http://");
		config.appendHost(buf2);
		client.sendRedirect(buf2);
	}

	/**
	 * Builds one table per archive in Settings.current.archives whose search folder holds
	 * meta.txt, showing the sizes of its index and database files. Archives without meta.txt, or
	 * whose files fail to read, get message 326 instead.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String statisticsPage() {
		final StringBuilder buf = HtmlWriter.createPageHeader(Messages.get(357),
				'4',
				"<style type='text/css'><!--\n#content table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\n#content caption{text-align:left;white-space:nowrap;padding:0px 0px 5px 0px}\n#content table th {text-align:center;font-weight:bold;background-color:#C0C0C0;padding:5px}\n#content table td{text-align:right;vertical-align:middle;padding:5px}\n// --></style>",
				PageKeywords.searchPage, null, "/");
		final SimpleDateFormat date = new SimpleDateFormat("dd MMM yy");
		final NumberFormat number = NumberFormat.getInstance();
		for (final Map.Entry entry : (Set<Map.Entry>) Settings.current.archives.entrySet()) {
			final File metaFile;
			File dataDir = (File) entry.getValue();
			dataDir = new File(dataDir, "mm3tools/www.de/WebAssistant/search/");
			if ((metaFile = new File(dataDir, "meta.txt")).isFile()) {
				try {
					final int wordIndexLength = (int) new File(
							dataDir, "word.index").length();
					final int wordDbLength = (int) new File(dataDir,
							"word.db").length();
					final int tableDbLength = (int) new File(dataDir,
							"table.db").length();
					final int domainIndexLength = (int) new File(
							dataDir, "domain.index").length();
					final int domainDbLength = (int) new File(dataDir,
							"domain.db").length();
					final IndexFile dbFile = new IndexFile(new File(dataDir,
							"url.db"));
					final long urlDbSize = dbFile.file.length();
					final int urlCount;
					try {
						// the url count is stored in the last four bytes
						dbFile.seek(urlDbSize - 4L);

						// readId's result is narrowed to int. The close in finally runs even when
						// the seek or the read fails.
						urlCount = (int) dbFile.readId();
					} finally {
						dbFile.file.close();
					}
					// Only archives with non-empty word and domain indexes get a table, which also
					// keeps those two divisors non-zero. Entry counts are index length divided by
					// 4; a 4000-byte word.index shows 1,000. The word column computes
					// wordDbLength*4/wordIndexLength-5, so 90000 and 4000 give 85. The url column
					// gives (urlDbSize-urlCount)/urlCount, so 10100 and 100 give 100.
					if (wordIndexLength > 0 && domainIndexLength > 0) {
						buf.append(
								"<table cellpadding='10' cellspacing='0' border='1' frame='box' rules='cols'><caption><a href='/search/?archiv=")
								.append((String) entry.getKey()).append("'>")
								.append(Messages.get(328)).append("</a>: <b>")
								.append(entry.getValue())
								.append("</b> - ")
								.append(Messages.get(327))
								.append(date.format(new Date(
										metaFile.lastModified())))
								.append(" - (")
								.append(number.format(wordIndexLength
										+ wordDbLength
										+ tableDbLength
										+ domainIndexLength
										+ domainDbLength
										+ urlDbSize))
								.append(" Byte)</caption><thead><tr><th>")
								.append(Messages.get(325)).append("</th><th>")
								.append(Messages.get(324)).append("</th><th>")
								.append(Messages.get(323)).append("</th><th>")
								.append(Messages.get(322)).append("</th><th>")
								.append(Messages.get(321))
								.append("</th></tr></thead><tr><th>word</th><td>")
								.append(number.format(wordIndexLength / 4))
								.append("</td><td>")
								.append(number.format(wordIndexLength))
								.append("</td><td>")
								.append(number.format(wordDbLength))
								.append("</td><td>")
								.append((wordDbLength * 4 / wordIndexLength - 5))
								.append("</td></tr><tr bgcolor='#F0F8FF'><th>table</th><td></td><td></td><td>")
								.append(number.format(tableDbLength))
								.append("</td><td></td></tr><tr><th>domain</th><td>")
								.append(number.format(domainIndexLength / 4))
								.append("</td><td>")
								.append(number.format(domainIndexLength))
								.append("</td><td>")
								.append(number.format(domainDbLength))
								.append("</td><td>")
								.append((domainDbLength * 4 / domainIndexLength - 6))
								.append("</td></tr><tr bgcolor='#F0F8FF'><th>url</th><td>")
								.append(number.format(urlCount))
								.append("</td><td></td><td>")
								.append(number.format(urlDbSize))
								.append("</td><td>")
								.append((urlDbSize - urlCount)
										/ urlCount)
								.append("</td></tr></table>");
					}
					continue;

				} catch (final Exception e) {
					// Reached on any read failure, including a zero urlCount in the long division
					// above; this message has no <p> wrapper, unlike the missing meta.txt case.
					buf.append(Messages.get(326)).append("<b>")
							.append(entry.getValue()).append("</b>");
				}
			} else {
				buf.append("<p>").append(Messages.get(326)).append("<b>")
						.append(entry.getValue()).append("</b></p>");
			}
		}
		buf.append("</div>");
		HtmlWriter.appendFooter(buf, "/", "/");
		return buf.toString();
	}

	/**
	 * Lists each surf set in config.surfSets with every cache archive folder and its entry count
	 * from File.list. Counts are kept per folder in listCache, so a folder shared by several sets
	 * is listed once. A folder that cannot be listed shows a fixed text, and odd rows are shaded.
	 */
	private static String surfSetPage() {
		final StringBuilder buf = HtmlWriter.createPageHeader("Surf Set",
				'4',
				"<style type='text/css'><!--\n#content table{margin:0px 0px 1em 0px; padding:0px;border:solid 1px #000;}\n#content caption{text-align:left;white-space:nowrap;}\n#content thead{background-color:#C0C0C0}\n#content thead th{font-style:normal;font-weight:bold;text-align:center;}\n#content th {font-style:normal;font-weight:normal;text-align:left;padding:5px;}\n#content td {text-align:right;padding:5px}\n\n// --></style>",
				PageKeywords.surfSetPage, null, "/");
		final HashMap<File, String> listCache = new HashMap<>();
		final NumberFormat numberFormat = NumberFormat.getInstance();
		final int size = config.surfSets.getSize();
		for (int i = 0; i < size; i++) {
			final ProxySettings surfSet = config.surfSets.get(i);
			buf.append(
					"<table border='1' frame='box' rules='cols' cellpadding='10' cellspacing='0'><caption>Surf-Set: <b>")
					.append(surfSet.name)
					.append("</b></caption><thead><tr><th>Cache Archive</th><th>Domain</th></tr></thead>");
			for (int k = 0; k < surfSet.directories.length; k++) {
				final File dir = surfSet.directories[k];
				String count;
				if ((count = listCache.get(dir)) == null) {
					final String[] list = dir.list();
					if (list != null) {
						count = numberFormat.format(list.length);
					} else {
						count = "Cache Archive not aviable";
					}
					listCache.put(dir, count);
				}

				buf.append("<tr");
				if (k % 2 == 1) {
					buf.append(" bgcolor='#F0F8FF'");
				}
				buf.append("><th>").append(dir).append("</th><td>")
						.append(count).append("</td></tr>");
			}
			buf.append("</table>");
		}

		buf.append("</div>");
		HtmlWriter.appendFooter(buf, "/", "/");
		return buf.toString();
	}

	/**
	 * Decodes form encoding one char per escape: '+' becomes a space and %XX becomes the char with
	 * that code, so 'url=a%3Ab+c' gives 'url=a:b c'. Multi-byte UTF-8 sequences become separate
	 * chars. A malformed escape is dropped along with the two chars read for it. A '%' too near
	 * the end stops decoding, because the failed charAt has already advanced i.
	 */
	private static String decodePercent(final String s) {
		final int len = s.length();
		final StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				break;

			case '%':
				try {
					sb.append((char) Integer.parseInt(
							String.valueOf(new char[] { s.charAt(++i),
									s.charAt(++i) }), 16));
				} catch (final Exception e) {
					// ignore
				}
				break;

			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Compares absolute, normalized paths by whole name elements, so 'report/history/../x' fails,
	 * and a sibling such as 'report/historyX' fails too because Path.startsWith does not match
	 * partial names.
	 */
	private static boolean isWithin(final File base, final File file) {
		return file.toPath().toAbsolutePath().normalize()
				.startsWith(base.toPath().toAbsolutePath().normalize());
	}

	/**
	 * Deletes the files in a folder first and nulls their slots, then recurses into the remaining
	 * entries and deletes each after emptying it. The folder itself is left for the caller. A null
	 * listing returns at once, and failures are swallowed so that one undeletable entry does not
	 * stop the rest.
	 */
	private void deleteContents(final File dir) {
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = files.length; i-- > 0;) {
			try {
				if (!files[i].isDirectory()) {
					files[i].delete();
					files[i] = null;
				}
			} catch (final Throwable t) {
				// ignore
			}
		}
		for (int i = files.length; i-- > 0;) {
			if (files[i] != null) {
				try {
					deleteContents(files[i]);
					files[i].delete();
				} catch (final Throwable t) {
					// ignore
				}
			}
		}
	}

	/**
	 * Parses a query string into a fresh MutableQueryParams, URL-decoding each key and value as
	 * UTF-8 and trimming it; list values are added from the last index to the first. A key or
	 * value that fails to decode is kept as given. A null or empty query yields only the isReload
	 * entry.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private MutableQueryParams parseParams(final String queryString) {
		final MutableQueryParams result = new MutableQueryParams(0);
		if (queryString != null && queryString.length() > 0) {
			final MutableQueryParams params = new MutableQueryParams(0);
			params.parse(queryString);
			for (final Map.Entry entry : (Set<Map.Entry>) params.entries().entrySet()) {
				String key;
				if ((key = (String) entry.getKey()) != null) {
					try {
						key = URLDecoder.decode(key, "UTF-8").trim();
					} catch (final Exception e) {
						// ignore
					}
				}
				final Object value;
				if ((value = entry.getValue()) != null) {
					if (value instanceof List) {
						final List list = (List) value;
						for (int i = list.size(); i-- > 0;) {
							String v = (String) list.get(i);
							try {
								v = URLDecoder.decode(v, "UTF-8").trim();
							} catch (final Exception e) {
								// ignore
							}
							result.add(key, v);
						}

					} else {
						String v = (String) value;
						try {
							v = URLDecoder.decode(v, "UTF-8").trim();
						} catch (final Exception e) {
							// ignore
						}
						result.add(key, v);
					}

				} else {
					result.add(key, null);
				}
			}
		}

		result.put("isReload", client.browserRequest.headerContains("Pragma", "no-cache")
				|| client.browserRequest.headerContains("Cache-Control", "max-age=0"));
		return result;
	}

	/**
	 * Runs a search from the POST body's parameters and returns the text to send; when logRequests
	 * is on, it also logs the parameters.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String buildSearchResult( final HttpRequest request)
			throws IOException {

		final QueryParams params = parseParams(request.getBody());

		String s;
		if ((s = params.get("q2", null)) != null) {
			// "q2" Update der Suchformularfelder

			final String extra;
			// q2 text is appended to q: q 'java ' and q2 'swing' give 'java swing', and a blank q
			// gives just 'swing'. A blank q2 leaves q unchanged, but q2 is still removed.
			if ((extra = s.trim()).length() > 0) {
				final String query = params.get("q", null);
				String trimmed;
				params.put("q", query != null
						&& !(trimmed = query.trim()).isEmpty()
								? new StringBuilder(100)
										.append(trimmed)
										.append(' ')
										.append(extra)
										.toString()
								: extra);
			}

			// q2 darf nicht reinrutschen
			params.remove("q2");

		}

		final String suggestQuery;
		final String response;
		// A non-blank suggestions value takes precedence; when both suggestions and q are present,
		// only suggestions are answered.
		if ((suggestQuery = params.get("suggestions", null)) != null
				&& (s = suggestQuery.trim()).length() > 0) {
			new Suggest();
			response = Suggest.suggest(s);
		} else {
			response = new SearchHandler().search(params);
		}		

		if (config.logRequests) {
			final StringBuilder buf = new StringBuilder(100).append("search");
			if (!params.isEmpty()) {
				buf.append(": ");
				try {
					boolean first = true;
					Object param;
					for (final Map.Entry entry : (Set<Map.Entry>) params
							.entries()
							.entrySet()) {
						// isReload, x and y are left out of the log line; every other entry is
						// written through its toString and joined with '&'.
						if (!"isReload".equals((param = entry.getKey()))
								&& !"x".equals(param)
								&& !"y".equals(param)) {
							if (first) {
								first = false;
							} else {
								buf.append('&');
							}
							buf.append(entry);
						}
					}
				} catch (final Exception e) {
					// ignore
				}
			}
			client.log(buf);
		}
	
		return response;
	}
}
