package unnamed;

/** Writes an archival rule list; rules of mode 2 are kept even without content. */
public final class ArchivalFilterSaver extends UrlFilterSaver
{
	public ArchivalFilterSaver()
	{
		super(AdvancedRegistry.registry.folder(), "archival");
	}

	protected boolean keep(final FilterRow row)
	{
		// Keeps every active row and, of the inactive ones, those with mode 2.
		return (row.hasMode(2) && !row.isActive()) || row.isActive();
	}
}
