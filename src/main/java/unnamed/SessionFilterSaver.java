package unnamed;

/** Writes a session rule list. */
public final class SessionFilterSaver extends UrlFilterSaver
{
	public SessionFilterSaver()
	{
		// Session rules are written to the registry's folder under the name "session".
		super(RuleRegistry.registry.folder(), "session");
	}
}
