package unnamed;

import javax.script.CompiledScript;
import javax.script.SimpleBindings;

/** A compiled proxy auto-config (PAC) script: gives the upstream proxy for a URL. */
public class ProxyScript
{
	private final CompiledScript script;

	public ProxyScript(final CompiledScript script)
	{
		this.script=script;
	}

	/** The first PROXY entry FindProxyForURL gives for the URL, or null for DIRECT (or on a script error). */
	public ProxyEndpoint resolve(final HttpRequest url)
	{
		try
		{
			final SimpleBindings bindings=new SimpleBindings();
			// The script reads the URL and host under these names.
			bindings.put("mm3URL", url.url);
			bindings.put("mm3Host", url.host);
			final Object result;
			// The one compiled script is shared, so only one thread evaluates it at a time.
			synchronized (script)
			{
				result=script.eval(bindings);
			}
			// The earliest PROXY or DIRECT entry wins. Other entries, such as SOCKS, are passed
			// over.
			for (String entry : String.valueOf(result).split(";"))
			{
				final String[] words=entry.trim().split("\\s+");
				if (words.length==2 && words[0].equalsIgnoreCase("PROXY"))
				{
					final int colon=words[1].lastIndexOf(':');
					// Without a port, 80 is used. A port that is not a number throws and ends in
					// null.
					return colon<0 ? new ProxyEndpoint(words[1], 80)
						: new ProxyEndpoint(words[1].substring(0, colon), Integer.parseInt(words[1].substring(colon+1)));
				}
				if (words[0].equalsIgnoreCase("DIRECT"))
					return null;
			}
		}
		catch (final Exception ignore)
		{
		}
		// This is also reached when no entry matched or the script gave null.
		return null;
	}
}
