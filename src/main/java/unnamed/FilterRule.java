package unnamed;

/** A URL ("advertising") filter rule: host, path and query patterns. */
public final class FilterRule extends FilterRow
{
	/**
	 * No choice column, so columnIndex stays 0 unless a line's first field sets it.
	 */
	private static final char[] COLUMNS={'n', 'v', 'd'};

	public FilterRule(final String line)
	{
		super(line, 0);
	}

	/** The host pattern (the name column). */
	public void appendHost(final StringBuilder out)
	{
		writeName(out);
	}

	/** The path pattern (the value column). */
	public void appendPath(final StringBuilder out)
	{
		writeValue(out);
	}

	/** The query pattern (the detail column). */
	public void appendQuery(final StringBuilder out)
	{
		writeDetail(out);
	}

	protected char[] columns()
	{
		return COLUMNS;
	}
}
