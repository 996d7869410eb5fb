/*
 * Stand-in for the vendor's web server, which cannot be had here (JDK only; a test and trial aid, not part of the
 * program). Run it with
 *
 *     java stubs/VendorServer.java <port>
 *
 * and point a surf set at it: its PAC script (stubs/vendor.pac) or its upstream proxy. It accepts proxy-form request
 * lines ("GET http://www.sitehelper.example/check.txt HTTP/1.1") as well as plain ones, and answers, computed from the
 * request, what the program parses:
 *   .../check.txt                                 connection check: "MM3-WebAssistant", date=, message=
 *   .../contact|Kontakt|feedback|message.html     a contact form with the fields the program fills; POST: the fields got
 *   .../register.htm (POST)                       "send" when an email is posted
 *   /<edition>/update/v3m.htm (POST major=&minor=), /<edition>/update/v3.txt (the build in the User-Agent)
 *                                                 "MM3-WebAssistant Update 4", date=, version=, info= of the next build
 *   /<edition>/update/MM3-WebAssistant.zip        a small zip naming that build (GET, HEAD with Content-Length)
 * and 404 to anything else. A second argument changes the update answer: "same" answers the asked build itself (no
 * update), "major" a later build with a new major number ("MM3-WebAssistant Update 5").
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VendorServer {

	/** The update answer: "same", "major" or "" (the next build). */
	private static String mode = "";

	public static void main(final String[] args) throws IOException {
		if (args.length > 1) mode = args[1];
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 50);
		server.createContext("/", VendorServer::answer);
		server.start();
		System.out.println("VendorServer on 127.0.0.1:" + args[0]);
	}

	private static void answer(final HttpExchange x) throws IOException {
		try (x) {
			answer(x, x.getRequestURI().getPath());
		}
	}

	private static void answer(final HttpExchange x, final String path) throws IOException {
		try {
			final String name = path.substring(path.lastIndexOf('/') + 1);
			final String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			final boolean post = "POST".equals(x.getRequestMethod());
			final Map<String, String> form = form(post ? body : x.getRequestURI().getRawQuery());
			final String agent = String.valueOf(x.getRequestHeaders().getFirst("User-Agent"));
			final boolean update = path.matches("/[^/]+/update/[^/]+");
			if ("check.txt".equals(name))
				send(x, 200, "text/plain", "MM3-WebAssistant\ndate=" + next(build(agent))[0] + "\nmessage=checked "
						+ x.getRequestHeaders().getFirst("Host") + " for " + build(agent)[0] + '/' + build(agent)[1] + '\n');
			else if (name.matches("(contact|Kontakt|feedback|message)\\.html"))
				send(x, 200, "text/html", post ? received(form) : contactForm(name));
			else if ("register.htm".equals(name) && post)
				send(x, 200, "text/plain", form.getOrDefault("email", "").isEmpty() ? "no email" : "send");
			else if (update && ("v3m.htm".equals(name) && post || "v3.txt".equals(name))) {
				final int[] asked = "v3m.htm".equals(name)
						? new int[] { Integer.parseInt(form.get("major")), Integer.parseInt(form.get("minor")) } : build(agent);
				final String[] later = next(asked);
				send(x, 200, "text/plain", "MM3-WebAssistant Update " + ("major".equals(mode) ? 5 : 4) + "\ndate=" + later[0]
						+ "\nversion=" + later[1] + "\ninfo=build " + later[1] + " follows " + asked[0] + '/' + asked[1] + '\n');
			} else if (update && "MM3-WebAssistant.zip".equals(name))
				send(x, 200, "application/zip", zip(next(build(agent))[1]));
			else
				send(x, 404, "text/plain", "not found: " + path + '\n');
		} catch (final RuntimeException e) {
			send(x, 400, "text/plain", e + "\n");
		}
	}

	/** The build in the User-Agent ("...: 2017/431: ..."), as {major, minor}. */
	private static int[] build(final String agent) {
		final Matcher m = Pattern.compile(": (\\d{4})/(\\d+):").matcher(agent);
		if (!m.find()) throw new IllegalArgumentException("no build in the User-Agent: " + agent);
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
	}

	/** The build a day after the asked one, in mode "same" the asked one ("year/(ISO week*10+weekday from Monday=0)"):
	 * {yyyy.MM.dd, year/number}. */
	private static String[] next(final int[] build) {
		final LocalDate day = LocalDate.of(build[0], 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, build[1] / 10)
				.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
				.plusDays(build[1] % 10 + ("same".equals(mode) ? 0 : 1));
		return new String[] { day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), day.get(IsoFields.WEEK_BASED_YEAR)
				+ "/" + (day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) * 10 + day.getDayOfWeek().getValue() - 1) };
	}

	private static Map<String, String> form(final String data) {
		final Map<String, String> form = new LinkedHashMap<>();
		if (data != null) for (final String pair : data.split("&")) if (!pair.isEmpty()) {
			final int i = pair.indexOf('=');
			form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The form posts to itself; the program fills company, names, email and wa, and selects the salutation. */
	private static String contactForm(final String name) {
		final StringBuilder b = new StringBuilder("<html><head><title>").append(name).append("</title></head><body>\n")
				.append("<form method=\"post\" action=\"").append(name).append("\">\n<select name=\"salutation\">")
				.append("<option value=\"Mr.\">Mr.</option><option value=\"Mrs.\">Mrs.</option></select>\n");
		for (final String field : new String[] { "company", "firstName", "lastName", "email" })
			b.append("<label>").append(field).append(" <input type=\"text\" name=\"").append(field).append("\"></label><br>\n");
		return b.append("<input type=\"hidden\" name=\"wa\">\n<label><input type=\"checkbox\" name=\"copy\" checked> copy</label>\n")
				.append("<textarea name=\"text\"></textarea>\n<input type=\"submit\">\n</form></body></html>\n").toString();
	}

	private static String received(final Map<String, String> form) {
		final StringBuilder b = new StringBuilder("<html><body><h1>received</h1><dl>\n");
		form.forEach((k, v) -> b.append("<dt>").append(k).append("</dt><dd>").append(v.replace("&", "&amp;")
				.replace("<", "&lt;")).append("</dd>\n"));
		return b.append("</dl></body></html>\n").toString();
	}

	private static byte[] zip(final String build) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("update.txt"));
			zip.write(("MM3-WebAssistant update to build " + build + '\n').getBytes(StandardCharsets.ISO_8859_1));
		}
		return bytes.toByteArray();
	}

	private static void send(final HttpExchange x, final int status, final String type, final String text) throws IOException {
		send(x, status, type + "; charset=ISO-8859-1", text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** HEAD gets the headers only, with the Content-Length of the body a GET would get. */
	private static void send(final HttpExchange x, final int status, final String type, final byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Connection", "close");
		final boolean head = "HEAD".equals(x.getRequestMethod());
		if (head) x.getResponseHeaders().set("Content-Length", Integer.toString(data.length));
		x.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) try (OutputStream out = x.getResponseBody()) {
			out.write(data);
		}
	}
}
