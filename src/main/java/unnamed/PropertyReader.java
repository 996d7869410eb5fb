package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

/** Reads "name=value" lines into properties; empty lines and lines starting with '#' are skipped. */
public class PropertyReader {

	/** Reads the remaining lines, skipping the first {@code skip} of them. */
	public BaseProperties read(final BufferedReader reader, int skip) throws IOException {
		final BaseProperties props = new BaseProperties();
		for (String line; (line = reader.readLine()) != null;) {
			// skip counts down on every line, blank and comment lines too. The trim comes before
			// the '#' test, so indented comments are skipped.
			if (skip-- <= 0 && !(line = line.trim()).isEmpty() && line.charAt(0) != '#') props.parseLine(line);
		}
		return props;
	}
}
