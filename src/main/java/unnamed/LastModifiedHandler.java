/*
 * Extends the base cache handling. After the superclass approves, it compares the Last-Modified
 * header with one day past the license registration time, and when both that date and the clock
 * are later it redirects to an evaluation page and returns false. The first redirect clears the
 * static revalidate flag for all handlers, and an unparsable header is ignored.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class LastModifiedHandler extends ClientHandler {
    private static boolean revalidate = true;
    /**
     * Parses HTTP dates such as the Last-Modified value. The English locale keeps day and month
     * names independent of the default locale.
     */
    private static SimpleDateFormat dateFormat;

    static {
        (dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH)).setLenient(true);
    }

    LastModifiedHandler(final Socket socket) throws IOException {
        super(socket);
    }

    @Override
    protected final boolean handleCache() throws IOException {
        final boolean checkRevalidation = super.handleCache();
        if(checkRevalidation && !prefs.ignoreLastModified && revalidate) {
            final String lastModifiedHeader;
            if((lastModifiedHeader = session.getHeader("Last-Modified")) != null) try {
                // one day past the license time
                final long l = 86400000L + LicenseManager.license.registerDate;
                if(dateFormat.parse(lastModifiedHeader).getTime() > l && Clock.now() > l) {
                    revalidate = false;
                    sendRedirect((Object) Settings.defaultTemplate.
                            renderPage(LicenseManager.hasFlag(2)?
                                    PageKeywords.evaluationLicensePage: PageKeywords.evaluationPage,
                                    null));
                    return false;
                }
            } catch (final Exception _ex) {}
        }
        return checkRevalidation;
    }

}
