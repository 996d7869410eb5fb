/*
 * Answers browser requests for the assistant's own local pages. handleRequest tests the host label
 * and path in a fixed order: redirects come first, then it dispatches on the lower-cased file
 * extension to page, check-page, image, style or icon output, and it returns false whenever the
 * request is left unhandled. The connection check pages and the contact form fetch content
 * upstream through the ClientHandler's request builder, responders and session, then wrap or
 * rewrite it before sending. submitRegistration posts license details plus a report of time,
 * platform and edition over its own connection. The static osInfo and versionBanner strings are
 * built once at class load, osInfo first, and reused in outgoing User-Agent headers.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public final class WebAssistantHandler2 extends BaseHandler {
    /**
     * Captured once when the class loads, so replacing Settings.current afterwards does not change
     * the host, website, language or data directory this handler uses.
     */
    private static final Settings appConfig = Settings.current;
    /**
     * Filled by initOsInfo from system properties; its guard keeps a second call from rebuilding
     * it.
     */
    private static String osInfo = null;
    /**
     * Product name, fixed version, language and osInfo joined by ": ". It is the whole User-Agent
     * on registration and the prefix of the check request's User-Agent.
     */
    public static String versionBanner;
    @Override
    public final boolean handleRequest(HttpRequest request) throws UnsupportedEncodingException {
        // A request for the "documentation" host is answered before any path test, by redirecting
        // to the same target under /documentation on the configured host.
        if ("documentation".equals(request.firstHostLabel())) {
            StringBuilder target = new StringBuilder(100).append("http://");
            appConfig.appendHost(target);
            client.sendRedirect(target.append("/documentation").append(request.target()));
            return true;
        }
        // Returning false reports a request for the "wa" host as not handled here.
        if ("wa".equals(request.firstHostLabel())) {
            return false;
        }
        String fileName = request.fileName();
        String extension = null;
        int dotPosition = -1;
        // The split happens only when the last dot is past the first character. "Favicon.ICO"
        // gives fileName "Favicon" and extension "ico", while ".hidden" keeps its full name and no
        // extension. Only the extension is lower-cased, so keyword matching below stays
        // case-sensitive.
        if (fileName != null && (dotPosition = fileName.lastIndexOf('.')) > 0) {
            extension = fileName.substring(dotPosition + 1).toLowerCase();
            fileName = fileName.substring(0, dotPosition);
        }
        // fileName has already lost its extension, so both /bookmark and /bookmark.html at the
        // root redirect to the bookmark folder with a trailing slash.
        if ("/".equals(request.path()) && "bookmark".equals(fileName)) {
            StringBuilder target = new StringBuilder(200);
            request.appendFolderUrl(target);
            client.sendRedirect(target.append(fileName).append('/'));
            return true;
        }
        if ("/WebAssistant/".equals(request.path()) && (
           "search".equals(fileName) || "history".equals(fileName) || "mirror".equals(fileName))) {
            StringBuilder target = new StringBuilder(200).append("http://");
            appConfig.appendHost(target);
            client.sendRedirect(target.append('/').append(fileName).append('/'));
            return true;
        }
        // Anything below these three folders moves to the host root. The 13 characters removed are
        // exactly "/WebAssistant", so /WebAssistant/search/a.html becomes /search/a.html. This
        // holds only while target() begins with path().
        if (request.path().startsWith("/WebAssistant/search/") ||
            request.path().startsWith("/WebAssistant/history/") ||
            request.path().startsWith("/WebAssistant/mirror/")) {
            StringBuilder target = new StringBuilder(200).append("http://");
            appConfig.appendHost(target);
            // drop the leading "/WebAssistant"
            client.sendRedirect(target.append(request.target().substring(13)));
            return true;
        }
        // Every path under /bookmark/ gets the same cached page. While the cache is null, these
        // requests fall through to the extension dispatch.
        if (CachedPages.bookmarkPage != null && request.path().startsWith("/bookmark/")) {
            client.sendText(CachedPages.bookmarkPage);
            return true;
        }
        // Each branch returns its own result, so a false from servePage or the check page still
        // reports the request as unhandled. A name without an extension, or with any other
        // extension, is not handled here.
        if (fileName != null) {
            if ("html".equals(extension)) {
                return servePage(request, fileName);
            }
            else if ("htm".equals(extension)) {
                return buildConnectionCheckPage(fileName);
            }
            else if ("png".equals(extension)) {
                return sendImage(fileName);
            }
            else if ("css".equals(extension)) {
                return sendStyle(fileName);
            }
            else if ("ico".equals(extension) && "favicon".equals(fileName) && Icons.favicon != null) {
                client.sendBytes(Icons.favicon, "image/vnd.microsoft.icon");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one of three check pages, chosen by keyword. The browser and LAN checks show step one
     * and then the online result, the offline dial-up checks show only step one, and the online
     * dial-up checks start the list at step two. An unknown keyword leaves result null and returns
     * false. displayUpdate becomes true only after a successful parse or for the offline dial-up
     * group.
     */
    private boolean buildConnectionCheckPage(String pageKeyword) throws UnsupportedEncodingException {
        String result = null;
        boolean displayUpdate = false;
        if ("checkBrowser".equals(pageKeyword) ||
            "checkEdgeChromeOperaLan".equals(pageKeyword) ||
            "checkInternetExplorerWindowsLan".equals(pageKeyword) ||
            "checkSafariLan".equals(pageKeyword)) {
            result = "<ol><li>" + Messages.get(15) + "</li><li>";
            // Online, prepareCheckRequest sets up and flushes the check request before fetch is
            // called on the client's responder.
            if (client.settings.online) {
                try {
                    prepareCheckRequest();
                    ResponseBody body = client.responder.fetch();
                    // A 407 answer is passed to the browser with headers and body unchanged,
                    // instead of being wrapped in an error page, and the method ends there.
                    if (client.response.statusCode == 407) {
                        client.writeHeaders();
                        client.outputStream.write(body.data);
                        client.outputStream.flush();
                        return true;
                    }
                    else if (client.response.statusCode != 200 || body.isEmpty()) {
                        result += Messages.get(11) + "</li></ol>";
                        result += Messages.get(12) + client.response.reasonPhrase();
                        if (!body.isEmpty()) {
                            result += "<br />" + body.toString();
                        }
                        result += "</li></ol>";
                    }
                    else {
                        String parsed = parseCheckResponse(body);
                        if (parsed != null) {
                            result += parsed;
                            displayUpdate = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from preparing, fetching or parsing, including one thrown
                    // while reading the check file's date, ends in message 13 with the website and
                    // edition.
                    result += Messages.get(13, new String[] {appConfig.getWebsite(), LicenseManager.edition}) + "</li></ol>";
                }
            }
            else {
                // With the offline setting nothing is fetched, and message 14 carries the website,
                // the edition, this keyword and the query tail.
                result += Messages.get(14, new String[] {appConfig.getWebsite(), LicenseManager.edition, pageKeyword, HtmlWriter.buildQueryTail()}) + "</li></ol>";
            }
        }
        else if ("checkEdgeChromeOperaDialUpOffline".equals(pageKeyword) ||
            "checkInternetExplorerWindowsDialUpOffline".equals(pageKeyword) ||
            "checkSafariDialUpOffline".equals(pageKeyword)) {
            result = "<ol><li>" + Messages.get(15) + "</li></ol>";
            displayUpdate = true;
        }
        else if ("checkEdgeChromeOperaDialUpOnline".equals(pageKeyword) ||
            "checkInternetExplorerWindowsDialUpOnline".equals(pageKeyword) ||
            "checkSafariDialUpOnline".equals(pageKeyword)) {
            // Same flow as the LAN group, but the ordered list is numbered from 2 and has no
            // step-one item.
            result = "<ol start='2'><li>";
            if (client.settings.online) {
                try {
                    prepareCheckRequest();
                    ResponseBody body = client.responder.fetch();
                    if (client.response.statusCode == 407) {
                        client.writeHeaders();
                        client.outputStream.write(body.data);
                        client.outputStream.flush();
                        return true;
                    }
                    else if (client.response.statusCode != 200 || body.isEmpty()) {
                        result += Messages.get(11) + "</li></ol>";
                        result += Messages.get(12) + client.response.reasonPhrase();
                        if (!body.isEmpty()) {
                            result += "<br />" + body.toString();
                        }
                        result += "</li></ol>";
                    }
                    else {
                        String parsed = parseCheckResponse(body);
                        if (parsed != null) {
                            result += parsed;
                            displayUpdate = true;
                        }
                    }
                } catch (Exception e) {
                    result += Messages.get(13, new String[] {appConfig.getWebsite(), LicenseManager.edition}) + "</li></ol>";
                }
            }
            else {
                result += Messages.get(14, new String[] {appConfig.getWebsite(), LicenseManager.edition, pageKeyword, HtmlWriter.buildQueryTail()}) + "</li></ol>";
            }
        }
        // Every recognised keyword sets result, so reaching the error-page writer means one of the
        // three groups matched; the 407 pass-through has already returned.
        if (result != null) {
            client.sendText(HtmlWriter.getErrorPage(result, displayUpdate));
            return true;
        }
        return false;
    }

    /**
     * Points the client's request builder at check.txt and commits it. It then sets User-Agent to
     * versionBanner followed by "0:0:", the request count and the cache hits; with 12 requests and
     * 3 hits, the tail reads 0:0:12:3. flushRequest comes last, so the header is in place before
     * anything is sent.
     */
    private void prepareCheckRequest() throws IOException, UpdateException {
        client.requestBuilder.request.open("check.txt");
        client.requestBuilder.request.commit();
        client.requestBuilder.setHeader("User-Agent", new StringBuilder(150)
            .append(versionBanner).append("0:0:").append(ClientHandler.requestCount)
            .append(':').append(ClientHandler.cacheHits).toString());
        client.flushRequest();
    }

    /**
     * Decodes the body in its declared charset, or ISO-8859-1 when none is given. An empty body,
     * or a first line that does not start with the expected product word after trimming, yields
     * null. The remaining lines are read as properties.
     */
    private static String parseCheckResponse(ResponseBody body) throws IOException, ParseException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            new ByteArrayInputStream(body.data),
            body.hasCharset() ? body.charset : "ISO-8859-1"));
        String line;
        if ((line = reader.readLine()) == null || !line.trim().startsWith("MM3-WebAssistant")) {
            return null;
        }
        BaseProperties config = new PropertyReader().read(reader, 0);
        String result = Messages.get(10) + "</li></ol>";
        String dateLatest = config.get("date", null);
        // Message 9 is added only when the file's date is later than the fixed timestamp. The
        // message property is appended last, and adds nothing when it is absent.
        if (DateFormats.dateFormat.parse(dateLatest).getTime() > 1508796000797L) {
            result += Messages.get(9, new String[] {appConfig.getWebsite(), LicenseManager.edition});
        }
        result += config.get("message", "");
        return result;
    }

    /**
     * A page is fetched and rewritten only when online and the name is either contact keyword,
     * "feedback" or "message"; otherwise only the validator redirect can apply.
     */
    private boolean servePage(HttpRequest request, String fileName) {
        if (client.settings.online && (PageKeywords.contactPage[0].equals(fileName) || PageKeywords.contactPage[1].equals(fileName) ||
            "feedback".equals(fileName) || "message".equals(fileName))) {
            try {
                // The session steps run in this order before the cache is handled and a responder
                // is picked. The secondary responder is used if the session asks for it, the
                // dial-up fetch with the session's id for dial-up sessions, and the normal
                // responder otherwise.
                client.session.prepare();
                client.session.start();
                client.session.finish();
                client.handleCache();
                ResponseBody result = client.session.useSecondary
                    ? client.offlineResponder.fetch()
                    : client.session.isDialUp()
                    ? client.responder.fetchWith(client.session.dialUpId())
                    : client.responder.fetch();
                // The parser is created on first use and then kept on the client.
                if (client.pageParser == null) {
                    client.pageParser = new PageParser(null);
                }
                client.pageParser.parse(result, request, client.settings);
                PageNode[] nodes = client.pageParser.nodes;
                DateFormats license = LicenseManager.license;
                // Walks the parsed nodes from last to first; only nodes passing matches(1) are
                // cast to Element.
                for (int i = nodes.length; i-- > 0; ) {
                    PageNode node = nodes[i];
                    if (node.matches(1)) {
                        Element element = (Element) node;
                        if (element.matchesType(16)) {
                            Attribute valueAttribute = element.attribute("value");
                            // Falls back to attributeOrDefault when attribute finds nothing; the
                            // code after this assumes a non-null result.
                            if (valueAttribute == null) {
                                valueAttribute = element.attributeOrDefault("value", null);
                            }
                            // Only blank fields are filled, so a value already in the page wins.
                            // The field's name attribute picks the license value, and a field
                            // named wa receives the report parameters without registration data.
                            boolean isEmpty = valueAttribute.value == null || valueAttribute.value.trim().isEmpty();
                            if (isEmpty) {
                                String inputName = element.attr("name");
                                if ("company".equals(inputName)) {
                                    valueAttribute.value = license.company;
                                }
                                else if ("firstName".equals(inputName)) {
                                    valueAttribute.value = license.firstName;
                                }
                                else if ("lastName".equals(inputName)) {
                                    valueAttribute.value = license.lastName;
                                }
                                else if ("email".equals(inputName)) {
                                    valueAttribute.value = license.email;
                                }
                                else if ("wa".equals(inputName)) {
                                    valueAttribute.value = buildReportParams(null);
                                }
                            }
                        }
                        else if ("option".equals(element.tagName.toLowerCase())) {
                            // An option whose value is "Mr." is selected for a male license, one
                            // whose value is "Mrs." otherwise; other options are left alone.
                            String elementValue = element.attr("value");
                            if (license.isMale() && "Mr.".equals(elementValue) ||
                                !license.isMale() && "Mrs.".equals(elementValue)) {
                                element.setAttribute("selected", "selected");
                            }
                        }
                    }
                }
                // render runs after every edit and before result.data is sent as a 200 text/html
                // response.
                client.pageParser.render();
                client.sendResponse(200, result.data, "text/html", null);
                return true;
            } catch (Exception e) {
                // Any failure while fetching or rewriting makes the request count as unhandled.
                return false;
            }
        }
        // The validator names redirect regardless of the online setting.
        if ("htmlValidator".equals(fileName) || "validator".equals(fileName)) {
            StringBuilder target = new StringBuilder(100).append("http://");
            appConfig.appendHost(target);
            client.sendRedirect(target.append("/htmlValidator.html"));
            return true;
        }
        return false;
    }

    /**
     * Posts a registration form to register.htm on the configured website and returns 200 on
     * success. A non-200 status is returned negated, so 404 becomes -404. A 200 whose trimmed body
     * is not "send" in any letter case returns -200. Being synchronized at class level, no two
     * registrations run at once.
     */
    public synchronized static int submitRegistration(ProxySettings proxy) throws IOException, UpdateException {
        String host = appConfig.getWebsite();
        HttpRequest registrationAddress = new HttpRequest("http://" + host + "/register.htm");
        HttpRequestMessage requestBuilder = new HttpRequestMessage(2, registrationAddress);
        requestBuilder.setHeader("Accept", "*/*");
        requestBuilder.setHeader("Host", host);
        requestBuilder.setHeader("Pragma", "no-cache");
        requestBuilder.setHeader("Accept-Language", appConfig.languageName());
        requestBuilder.setHeader("User-Agent", versionBanner);
        requestBuilder.setConnection("close");
        requestBuilder.setHeader("Content-Type", "application/x-www-form-urlencoded");
        DateFormats license = LicenseManager.license;
        StringBuilder postData = new StringBuilder(200);
        if (license.hasCompany()) {
            postData.append("company=").append(StringCodec.encodeValue(license.company)).append('&');
        }
        // Unlike the other fields, the address is added without passing through
        // StringCodec.encodeValue.
        postData.append("address=").append(license.address()).append('&');
        if (license.hasFirstName()) {
            postData.append("firstName=").append(StringCodec.encodeValue(license.firstName)).append('&');
        }
        if (license.hasLastName()) {
            postData.append("lastName=").append(StringCodec.encodeValue(license.lastName)).append('&');
        }
        // upgrade is sent only when the license's edition code differs from its active edition.
        if (license.editionCode != license.activeEdition) {
            postData.append("upgrade=").append(DateFormats.format(license.editionCode, license.upgradeDays, -2)).append('&');
        }
        // email is always sent, and every field keeps a trailing '&'.
        postData.append("email=").append(StringCodec.encodeValue(license.email)).append('&');
        // buildReportParams puts its own fields first and these registration fields after. The
        // body therefore reads time=...&version=2017/431&company=...&email=...& before BodyEncoder
        // turns it into bytes.
        byte[] pageData = BodyEncoder.encode(buildReportParams(postData), null);
        requestBuilder.setBody(pageData, true);
        HttpResponder responder = new HttpResponder();
        // With a proxy script in use, the script picks the endpoint for the registration address.
        // If no script is used, or loading it gives null, the primary endpoint is used.
        ProxyScript script = proxy.useScript ? proxy.loadProxyScript() : null;
        ProxyEndpoint target = script != null ? script.resolve(registrationAddress) : proxy.primaryEndpoint;
        ResponseHeaders response = responder.send(target, requestBuilder, proxy);
        if (response.statusCode != 200) {
            return -response.statusCode;
        }
        String responseOk = responder.body().toString();
        if (responseOk == null || !responseOk.trim().toLowerCase().equals("send")) {
            return -200;
        }
        return 200;
    }

    /**
     * Builds the report query string used by registration and the contact form's wa field. It
     * holds time, the config directory's modification time when known, osInfo, country, language,
     * license name, edition and fixed version, each followed by '&', then postData when given.
     * Lookups that throw are skipped, so the string is still produced.
     */
    private static String buildReportParams(StringBuilder postData) {
        StringBuilder reportParams = new StringBuilder(500);
        DateFormat userDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm Z", Locale.ENGLISH);
        reportParams.append("time=").append(userDateFormat.format(new Date())).append('&');
        try {
            // File.lastModified returns 0 for a missing directory, which leaves timeI out.
            long lastModified = new File(appConfig.dataDir, "config/").lastModified();
            if (lastModified > 0) {
                reportParams.append("timeI=").append(userDateFormat.format(new Date(lastModified))).append('&');
            }
        } catch (Exception e) {}
        reportParams.append("java=").append(osInfo).append('&');
        try {
            Properties properties = System.getProperties();
            if (properties != null) {
                String country = (String) properties.get("user.country");
                // user.region is tried when user.country is missing or blank; if country is still
                // missing, the field is left out.
                if (country == null || country.trim().isEmpty()) {
                    country = (String) properties.get("user.region");
                }
                if (country != null) {
                    reportParams.append("country=").append(country.trim()).append('&');
                }
            }
        } catch (Throwable e) {
        }
        DateFormats license = LicenseManager.license;
        reportParams.append("language=").append(license.languageName())
            .append("&license=").append(license.productName())
            .append('&');
        reportParams.append("edition=");
        // "Professional" is reported only when detectEdition returns 4; any other result reports
        // "Private".
        int edition = detectEdition();
        if (edition == 4) {
            reportParams.append("Professional");
        }
        else {
            reportParams.append("Private");
        }
        reportParams.append("&version")
            .append('=')
            .append("2017/431")
            .append('&');
        if (postData != null) {
            reportParams.append(postData);
        }
        return reportParams.toString();
    }

    static {
        // osInfo must exist before the banner is built, since initVersionBanner appends it.
        initOsInfo();
        initVersionBanner();
    }
    /**
     * Joins OS name, OS version, VM name, vendor and Java version, each trimmed and followed by ":
     * ". os.arch stands in for a blank OS name, and java.vendor for a blank VM vendor. A lookup
     * that throws writes its placeholder word instead. If the properties are null, the result is
     * empty, and the early return keeps an existing value.
     */
    private synchronized static void initOsInfo() {
        if (osInfo != null) {
            return;
        }
        StringBuilder os = new StringBuilder(100);
        try {
            Properties properties = System.getProperties();
            if (properties != null) {
                try {
                    String name = (String) properties.get("os.name");
                    if (name == null || name.trim().length() == 0) {
                        name = (String) properties.get("os.arch");
                    }
                    if (name != null) {
                        os.append(name.trim());
                    }
                } catch (Throwable e) {
                    os.append("os");
                }
                os.append(": ");
                try {
                    String version = (String) properties.get("os.version");
                    if (version != null) {
                        os.append(version.trim());
                    }
                } catch (Throwable e) {
                    os.append("version");
                }
                os.append(": ");
                try {
                    String vm = (String) properties.get("java.vm.name");
                    if (vm != null) {
                        os.append(vm.trim());
                    }
                } catch (Throwable e) {
                    os.append("vm");
                }
                os.append(": ");
                try {
                    String vendor = (String) properties.get("java.vm.vendor");
                    if (vendor == null || vendor.trim().length() == 0) {
                        vendor = (String) properties.get("java.vendor");
                    }
                    if (vendor != null) {
                        os.append(vendor.trim());
                    }
                } catch (Throwable e) {
                    os.append("vendor");
                }
                os.append(": ");
                try {
                    String version = (String) properties.get("java.version");
                    if (version != null) {
                        os.append(version.trim());
                    }
                } catch (Throwable e) {
                    os.append("version");
                }
                os.append(": ");
            }
        } catch (Throwable e) {
        }
        osInfo = os.toString();
    }
    private synchronized static void initVersionBanner() {
        DateFormats license = LicenseManager.license;
        StringBuilder banner = new StringBuilder(150).append(license.productName());
        // A product name over 16 characters has its first 16 replaced by a fixed 16-character
        // prefix, so a 20-character name keeps its last 4 characters after that prefix.
        if (banner.length() > 16) {
            banner.replace(0, 16,
                "MM3-WebAssistant");
        }
        versionBanner = banner
            .append(": 2017/431: ").append(license.languageName())
            .append(": ").append(osInfo)
            .toString();
    }
    /**
     * The given client is handed to BaseHandler; the instance methods send and fetch through the
     * client field.
     */
    WebAssistantHandler2(ClientHandler client) {
        super(client);
    }

    /**
     * Returns 4 when config/search/ under the data directory is a directory, and 1 otherwise,
     * including when the check throws.
     */
    public static int detectEdition() {
        try {
            File directory = new File(appConfig.dataDir, "config/search/");
            if (!directory.isDirectory()) {
                return 1;
            }
            return 4;
        } catch (Exception e) {
            return 1;
        }
    }
}
