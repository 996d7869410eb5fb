package unnamed;

/** An upstream proxy: host and port. */
public class ProxyEndpoint
{
	public final String host;
	public final int port;

	public ProxyEndpoint(final String host, final int port)
	{
		this.host=host;
		this.port=port;
	}

	public String toString()
	{
		// This is the host:port form that ProxyScript splits at its last colon.
		return host+':'+port;
	}
}
