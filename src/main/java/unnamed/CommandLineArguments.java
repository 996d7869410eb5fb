package unnamed;

/**
 * Parses the command line: {@code -name value}, {@code -name} alone (a switch, also spelled
 * {@code --name} or {@code /name}, without a value) and {@code name=value}.
 */
public class CommandLineArguments extends Arguments {

	public CommandLineArguments(final String[] args) {
		for (int i = 0; args != null && i < args.length; i++) {
			String arg = args[i];
			int eq = arg.indexOf('=');
			if (!arg.startsWith("-") && !arg.startsWith("/") && eq > 0) {
				put(arg.substring(0, eq), arg.substring(eq + 1));
				continue;
			}
			String name = arg.replaceFirst("^(--?|/)", "");
			// A bare "-", "--" or "/" names nothing and is dropped.
			if (name.isEmpty()) continue;
			if ((eq = name.indexOf('=')) > 0) {
				put(name.substring(0, eq), name.substring(eq + 1));
			} else if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
				put(name, args[++i]);
			} else {
				put(name, null);
			}
		}
	}
}
