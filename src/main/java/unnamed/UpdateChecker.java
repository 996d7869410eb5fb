/*
 * Asks an update server whether a newer release exists and downloads it, sending each request
 * through the given profile's proxy settings. checkForUpdate loads the shared preferences, merges
 * the server's lines into them and decides from the stored date and version. downloadUpdate writes
 * the archive to an update jar in the program's lib directory. openRequest builds every request
 * and picks the endpoint from the proxy script or the primary endpoint. rethrow passes any failure
 * on unchecked.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Prüft und lädt eine Aktualisierung für MM3-WebAssistant.
 */
public class UpdateChecker
{
/**
 * Captured once at class load from Settings.current.
 */
static private final Settings settings=Settings.current;

private ProxySettings proxySettings;

/**
 * Shared by all instances; checkForUpdate reloads it and adds the server's values.
 */
public static Preferences preferences=new ArgParser();

/**
 * Konstruktor.
 *
 * @param	proxySettings die aktuellen Serviceeinstellungen
 */
public UpdateChecker(final ProxySettings proxySettings)
{
	this.proxySettings=proxySettings;
}

/**
 * Führt die Überprüfung auf eine verfügbare Aktualisierung durch.
 *
 * @param	minutes Wert für die Kennung im User-Agent, oder -1
 * @return	true, falls eine Aktualisierung vorliegt
 */
public final boolean checkForUpdate(final long minutes)
{
try
{
	preferences.load();
	int version=4;
	try
	{
		// minutes of -1 selects the form request for one descriptor; any other value selects the
		// plain request for the other and reports minutes in the User-Agent.
		final HttpResponder response=minutes==-1
			? openRequest(2, "v3m.htm", -1)
			: openRequest(1, "v3.txt", minutes);
		prepare();

		final String body=response.body().toString();
		response.close();
		final StringTokenizer liner=new StringTokenizer(body, "\n\r");
		String line;
		// Only a reply whose first line starts with the marker is used; the number after its last
		// space becomes the version, so "... Update 5" gives 5. Any fetch or parse failure is
		// swallowed, leaving the default version 4 and the stored preferences to decide.
		if ((line=liner.nextToken().trim()).startsWith("MM3-WebAssistant Update"))
		{
			version=Integer.parseInt(line.substring(
				line.lastIndexOf(' ')+1));
			// übrige Zeilen als Parameter übernehmen, Kommentarzeilen überspringen
			while (liner.hasMoreTokens())
				if (!(line=liner.nextToken().trim()).isEmpty()
					&& line.charAt(0)!='#')
				preferences.parseLine(line);
		}
	}
	catch (final Exception ignore)
	{
	}

	String result;
	if ((result=preferences.get("date", null))!=null
	&& !(result=result.trim()).isEmpty())
	{
		final long date=DateFormats.dateFormat.parse(result).getTime();
		// Version aus dem Datum bestimmen
		if (preferences.get("version")==null)
		{
			// With the week rules set below, the version becomes weekYear/(week*10+day), counting
			// Monday as 0 and Sunday as 6. A Wednesday in week 3 gives the week-year followed by
			// /32, and near New Year the week-year can differ from the calendar year.
			final Calendar calendar=new GregorianCalendar(DateFormats.dateFormat.getTimeZone(), Locale.ENGLISH);
			calendar.setLenient(true);
			// ISO 8601
			calendar.setFirstDayOfWeek(Calendar.MONDAY);
			calendar.setMinimalDaysInFirstWeek(4);
			calendar.setTimeInMillis(date);
			final int year=calendar.getWeekYear(), week=calendar.get(Calendar.WEEK_OF_YEAR), day;
			// Montag bis Sonntag
			switch (calendar.get(Calendar.DAY_OF_WEEK))
			{
				case Calendar.MONDAY:
				day=0;
				break;
				case Calendar.TUESDAY:
				day=1;
				break;
				case Calendar.WEDNESDAY:
				day=2;
				break;
				case Calendar.THURSDAY:
				day=3;
				break;
				case Calendar.FRIDAY:
				day=4;
				break;
				case Calendar.SATURDAY:
				day=5;
				break;
				case Calendar.SUNDAY:
				day=6;
				break;
				default:
				day=0;
			}

			// Jahr/(Woche*10+Wochentag)
			preferences.put("version", (new StringBuilder(8)).append(year).append('/')
				.append(week*10+day).toString());
		}
		// Below the fixed threshold the result is false. Above it, minutes >= 0 gives true at once
		// without storing the date. Otherwise the date is stored and a version above 4 marks a
		// download. Failing that, a probe of the archive returns true only for status 200 with a
		// positive length, which is stored.
		if (1508796000797L<date)
		{
			if (minutes>-1)
				return true;
			preferences.putLong("date", date);
			if (version>4)
			{
				preferences.put("download", Boolean.TRUE);
				return true;
			}

			final HttpResponder response;
			final ResponseHeaders status=(response=openRequest(
				3, "MM3-WebAssistant.zip", -2)).response;
			response.close();
			boolean valid;
			int size=0;
			if (valid=status.isStatus(200)
			&& (size=status.contentLength())>0)
				preferences.putInt("length", size);

			if (valid)
				return true;
		}
		return false;
	}
	// Reached only when no non-blank date is stored; rethrow passes it on unchecked.
	throw new Exception((String)null);
}
catch (final Throwable thrown)
{
	throw rethrow(thrown);
}
}

/**
 * Führt das Herunterladen der Aktualisierung durch.
 */
public final void downloadUpdate()
{
	try
	{
		final HttpResponder response;
		// Only a 200 reply is written; the old file is deleted first, and a failed write deletes
		// the partial file too.
		if ((response=openRequest(1, "MM3-WebAssistant.zip", -2)).response.isStatus(200))
		{
			final File updateFile=new File
				(settings.programDir, "lib/MM3-WebAssistantUpdate.jar");
			updateFile.delete();
			try
			{
				try (OutputStream stream=new FileOutputStream(updateFile))
				{
					response.writeTo(stream);
					stream.flush();
					stream.close();
					response.close();
				}
				return;
			}
			catch (final Exception ignore)
			{
				updateFile.delete();
			}
		}
		try
		{
			response.close();
		}
		catch (final Exception ignore)
		{
		}

		// A non-200 reply or a failed write ends here, after the response has been closed.
		throw new Exception((String)null);
	}
	catch (final Throwable thrown)
	{
		throw rethrow(thrown);
	}
}

private HttpResponder openRequest
	(final int method, final String path, final long minutes)
		throws IOException, UpdateException
{
	final HttpResponder result;
	prepare();

	final String host;
	// The host depends on settings.isSecure(); the path is the edition, then /update/, then the
	// requested file.
	final HttpRequest url=new HttpRequest((new StringBuilder(100))
		.append("http://").append(host=settings.
			isSecure() ? "www.vendor-de.example"
				: "www.vendor-com.example").append('/')
					.append(LicenseManager.edition)
					.append("/update/").append(path).toString());
	final HttpRequestMessage request=new HttpRequestMessage(method, url);

	request.setHeader("Host", host);
	request.setHeader("Accept", "*/*");
	request.setHeader("Accept-Language", settings.languageName());
	request.setHeader("Accept-Charset", "ISO-8859-1");
	request.setHeader("Cache-Control", "no-cache");
	request.setHeader("Pragma", "no-cache");
	request.setConnection("close");
	final StringBuilder headerValue=new StringBuilder(150).append(WebAssistantHandler2.versionBanner);
	// The User-Agent starts with the version banner. It adds "0:0:" for -1, or mode:minutes: for
	// minutes >= 0, and nothing for lower values such as -2. The mode is 1 when connectionMode is
	// 0, else 4. Request count and cache hits follow, so minutes 30 with connectionMode 0 adds
	// 1:30:.
	if (minutes==-1)
		headerValue.append("0:0:");
	else if (minutes>=0)
	{
		headerValue.append(settings.connectionMode==0 ? '1' : '4').append(':')
			.append(minutes).append(':');
	}
	request.setHeader("User-Agent",
		headerValue.append(ClientHandler.requestCount).append(':').append(ClientHandler.cacheHits)
			.toString());
	if (2==method)
	{
		request.setHeader("Content-Type",
			"application/x-www-form-urlencoded");
		request.setBody("major=2017&minor=431".getBytes("US-ASCII"), true);
	}

	result=new HttpResponder();
	final ProxyEndpoint connection;
	// When scripts are on, a script that cannot be loaded or compiled falls back to the primary
	// endpoint.
	if (proxySettings.useScript)
	{
		final ProxyScript script=proxySettings.loadProxyScript();
		connection=script==null
			? proxySettings.primaryEndpoint : script.resolve(url);
	}
	else
		connection=proxySettings.primaryEndpoint;

	result.fetch(connection, request, proxySettings);
	return result;
}

public void prepare(){

}

/**
 * The cast to the type parameter is erased, so checked exceptions leave without being declared.
 * The RuntimeException return type lets callers write throw rethrow(x), so the compiler sees the
 * branch end.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
}
}
