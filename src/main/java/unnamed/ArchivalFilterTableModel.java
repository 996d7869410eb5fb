package unnamed;

/** Table of archival rules: choice, name, value, detail. */
public final class ArchivalFilterTableModel extends FilterTableModel
{
	public ArchivalFilterTableModel(final boolean editable)
	{
		// The four numbers go to FilterTableModel for the columns choice, name, value and detail,
		// in that order.
		super(editable, 880, 850, 849, 848);
	}
}
