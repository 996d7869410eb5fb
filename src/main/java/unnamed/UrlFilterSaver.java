package unnamed;

import java.io.File;
import java.util.List;

/** Writes a filter list as &lt;folder&gt;/&lt;name&gt;.filter, one row a line; base of the other list savers. */
public class UrlFilterSaver
{
	private final File folder;
	private final String kind;

	/** kind: the list kind named in an error. */
	public UrlFilterSaver(final File folder, final String kind)
	{
		this.folder=folder;
		this.kind=kind;
	}

	/** Rows without content are left out. */
	protected boolean keep(final FilterRow row)
	{
		// Subclasses override this to drop other rows as well.
		return row.isActive();
	}

	public final void save(final String name, final List rows)
	{
		final StringBuilder text=new StringBuilder(1000);
		// Every element must be a FilterRow, or the loop throws ClassCastException.
		for (FilterRow row : (List<FilterRow>)rows)
			if (keep(row))
				text.append(row).append("\r\n");
		try
		{
			FilterRegistry.write(new File(folder, name+".filter"), text.toString());
		}
		catch (final IllegalStateException e)
		{
			// The message is prefixed with the list kind, e.g. "kind: message". The cause of the
			// caught exception is kept, not the exception itself.
			throw new IllegalStateException(kind+": "+e.getMessage(), e.getCause());
		}
	}
}
