package unnamed;

/** Table of URL filter rules: host, path, query. */
public final class UrlFilterTableModel extends FilterTableModel
{
	public UrlFilterTableModel(final boolean editable)
	{
		// Column title ids, in the order host, path, query.
		super(editable, 850, 849, 848);
	}
}
