package unnamed;

/** Splits a cached host folder ("host" or "host_port") around its domain folder name, for the domain overview. */
public final class NameSplitter {
	/** The part before the domain name ("www."), the part after it (".com:8080"), the sort keys (".com"; ":8080"), and a non-http scheme. */
	public String host, label, nameHead, nameTail, scheme;
	public int hasScheme;

	/** The site URL of a host folder. */
	public String split(String domain, String hostFolder) {
		int u = hostFolder.lastIndexOf('_');
		String name = u > 0 ? hostFolder.substring(0, u) : hostFolder, port = u > 0 ? hostFolder.substring(u + 1) : "";
		int d = name.lastIndexOf(domain + '.');
		// The domain must start a label (at 0 or after a '.'); a name equal to the domain alone
		// counts as d = 0.
		if (d < 0 || d > 0 && name.charAt(d - 1) != '.') d = name.equals(domain) ? 0 : -1;
		host = d > 0 ? name.substring(0, d) : "";
		label = d < 0 ? "" : name.substring(d + domain.length());
		if (d < 0) host = name;
		// Port 443 means https and is left out of the URL.
		hasScheme = "443".equals(port) ? 1 : 0;
		scheme = hasScheme != 0 ? "https" : "http";
		nameHead = label;
		nameTail = port.isEmpty() || hasScheme != 0 ? "" : ':' + port;
		label += nameTail;
		return scheme + "://" + name + nameTail;
	}
}
