package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The mirror job's base: reads the "[filter ...]" blocks of a mirror config. */
public abstract class FilePageReader extends Task {

	/** The filter blocks of the text (see {@link MirrorFilter#appendTo}); text outside blocks is ignored. */
	public static List<MirrorFilter> parse(final String text) {
		final List<MirrorFilter> rules = new ArrayList<>();
		MirrorFilter rule = null;
		List<String> list = null;
		for (String line : text.split("\n")) {
			String t = line.trim();
			// A "[filter" line opens a new rule, and the rest of that line is read as a line of
			// its own, so "[filter match=x" works.
			if (t.startsWith("[filter")) {
				rules.add(rule = new MirrorFilter());
				t = t.substring(7).trim();
			}
			// Lines before the first block and after a block's closing "]" are dropped because
			// rule is null there.
			if (rule == null || t.isEmpty())
				continue;
			// Inside an open black, white or disable list, each non-empty line is one entry until
			// a lone "]".
			if (list != null) {
				if (t.equals("]"))
					list = null;
				else
					list.add(t);
			} else if (t.equals("]")) {
				rule = null;
			} else if (t.startsWith("match=")) {
				rule.match = t.substring(6).trim();
			} else if (t.matches("(black|white|disable)=\\[.*")) {
				list = t.startsWith("b") ? rule.black : t.startsWith("w") ? rule.white : rule.disable;
				t = t.substring(t.indexOf('[') + 1).trim();
				// "black=[a]" gives the single entry "a" and closes the list; "black=[" keeps it
				// open for the following lines.
				final boolean closed = t.endsWith("]");
				if (closed)
					t = t.substring(0, t.length() - 1).trim();
				if (!t.isEmpty())
					list.add(t);
				if (closed)
					list = null;
			}
		}
		return rules;
	}
}
