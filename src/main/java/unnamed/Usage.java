/*
 * Renders one option table in two forms: an HTML table for the web interface, or aligned plain
 * text for the console.
 */
package unnamed;

/**
 * The command-line options text, printed by {@code -help} and shown by the web interface's {@code ?help}.
 */
public final class Usage {

	private static final String[][] OPTIONS = {
		{ "-help, -h, -?", "prints this text and exits" },
		{ "-version", "prints the version and exits" },
		{ "-path <dir>", "the program folder (default: the folder of the jar)" },
		{ "-workdir <dir>", "the work folder for settings and caches (default: the program folder)" },
		{ "-resource <name>", "loads the settings of an option file from the program folder or the class path" },
		{ "-<setting> <value>", "sets one setting for this start, e.g. -proxyPort 8081 or -proxyHost 127.0.0.1" },
	};

	private Usage() { }

	public static String text(final boolean html) {
		StringBuilder sb = new StringBuilder(html ? "<table>" : "Options:\r\n");
		for (String[] o : OPTIONS) {
			// Only the option column is escaped, so "<dir>" shows as text rather than as a tag.
			// The descriptions go in unchanged. In plain text the column is padded to 20
			// characters, e.g. "  -path <dir>          the program folder …".
			if (html) sb.append("<tr><td><code>").append(o[0].replace("<", "&lt;").replace(">", "&gt;")).append("</code></td><td>").append(o[1]).append("</td></tr>");
			else sb.append(String.format("  %-20s %s%n", o[0], o[1]));
		}
		return html ? sb.append("</table>").toString() : sb.toString();
	}
}
