package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the command line: {@code -name value}, {@code -name} alone (a switch, also spelled
 * {@code --name} or {@code /name}) and {@code name=value}.
 */
public class CommandLineArguments implements Arguments {

	private final Map<String, String> options = new LinkedHashMap<>();

	public CommandLineArguments(final String[] args) {
		for (int i = 0; args != null && i < args.length; i++) {
			String arg = args[i];
			int eq = arg.indexOf('=');
			if (!arg.startsWith("-") && !arg.startsWith("/") && eq > 0) {
				options.put(arg.substring(0, eq), arg.substring(eq + 1));
				continue;
			}
			String name = arg.replaceFirst("^(--?|/)", "");
			if (name.isEmpty()) continue;
			if ((eq = name.indexOf('=')) > 0) {
				options.put(name.substring(0, eq), name.substring(eq + 1));
			} else if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
				options.put(name, args[++i]);
			} else {
				options.put(name, "");
			}
		}
	}

	public boolean has(final String name) { return options.containsKey(name); }

	public String get(final String name, final String defaultValue) {
		return options.getOrDefault(name, defaultValue);
	}

	public void set(final String name, final String value) { options.put(name, value); }

	public void remove(final String name) { options.remove(name); }

	public boolean isEmpty() { return options.isEmpty(); }

	public Iterable<String> names() { return options.keySet(); }
}
