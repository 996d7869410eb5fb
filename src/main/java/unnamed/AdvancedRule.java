package unnamed;

/** An archival rule; {@link #type} 2 rules form a group of their own in a surf set. */
public final class AdvancedRule extends FilterRow
{
	private static final char[] COLUMNS={'c', 'n', 'v', 'd'};
	public int type;

	public AdvancedRule(final String line)
	{
		super(line, 0);
	}

	public FilterRow parse(final String line)
	{
		super.parse(line);
		// type copies columnIndex after parsing; set() copies it again after a cell edit, so both
		// stay equal.
		type=columnIndex;
		return this;
	}

	protected char[] columns()
	{
		return COLUMNS;
	}

	public void set(final int column, final Object cell)
	{
		super.set(column, cell);
		type=columnIndex;
	}
}
