package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One "[filter match=... black=[...] white=[...] disable=[...]]" block of a mirror job: the URLs it takes
 * (wildcard *), the ones it leaves out unless white-listed, and the pages whose links are not followed.
 */
public final class MirrorFilter {
	/**
	 * The default "*" takes every URL.
	 */
	public String match = "*";
	public final List<String> black = new ArrayList<>(), white = new ArrayList<>(), disable = new ArrayList<>();

	public void appendTo(final StringBuilder sb) {
		sb.append("[filter\n match=").append(match);
		list(sb, "black", black);
		list(sb, "white", white);
		list(sb, "disable", disable);
		sb.append("\n]\n");
	}

	private static void list(final StringBuilder sb, final String name, final List<String> l) {
		sb.append("\n ").append(name).append("=[");
		// Each entry goes on its own line. An empty list gives "=[" and then " ]".
		for (String s : l)
			sb.append("\n  ").append(s);
		sb.append("\n ]");
	}

	boolean matches(final String url) {
		// The white list only brings back URLs the black list removed. A URL outside match is
		// refused even when white-listed.
		return wildcard(match, url) && (!any(black, url) || any(white, url));
	}

	boolean follows(final String url) {
		return !any(disable, url);
	}

	private static boolean any(final List<String> patterns, final String url) {
		for (String p : patterns)
			if (wildcard(p, url))
				return true;
		return false;
	}

	/** Whether the URL (without scheme) fits the pattern, where * stands for any text. */
	static boolean wildcard(final String pattern, final String url) {
		final String[] parts = pattern.trim().split("\\*", -1);
		final StringBuilder re = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			re.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
		// Only a lower-case scheme is stripped. The whole URL must fit, so a pattern without *
		// must equal it exactly, case included.
		return url.replaceFirst("^[a-z]+://", "").matches(re.toString());
	}
}
