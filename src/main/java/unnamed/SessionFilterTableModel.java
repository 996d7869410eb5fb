package unnamed;

/** Table of session rules: name, value, detail, mode, extra. */
public final class SessionFilterTableModel extends FilterTableModel
{
	public SessionFilterTableModel(final boolean editable)
	{
		// One number per column, in the order name, value, detail, mode, extra.
		super(editable, 850, 849, 848, 844, 843);
	}
}
