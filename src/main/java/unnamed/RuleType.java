/*
 * A FilterRow with a fifth column, the extra text, which get, set, parsing, isActive and toString
 * all handle next to the base columns.
 */
package unnamed;

/** A session rule: name, value, detail, one of eight modes and an extra text. */
public final class RuleType extends FilterRow
{
	private static final char[] COLUMNS={'n', 'v', 'd', 'c', 'x'};
	private String extra;

	public RuleType(final String line, final int mode, final String extra)
	{
		super(line, mode);
		// Only a row built without a line takes the extra argument, with null made empty.
		if (line==null)
			this.extra=extra==null ? "" : extra;
	}

	public FilterRow parse(final String line)
	{
		super.parse(line);
		extra=part(4);
		return this;
	}

	public String getExtra()
	{
		return extra;
	}

	protected char[] columns()
	{
		return COLUMNS;
	}

	public Object get(final int column)
	{
		return column==4 ? extra : super.get(column);
	}

	public void set(final int column, final Object cell)
	{
		// Column 4 is the extra text: null is stored as empty, anything else as its trimmed
		// string.
		if (column==4)
			extra=cell==null ? "" : cell.toString().trim();
		else
			super.set(column, cell);
	}

	public boolean isActive()
	{
		// A row counts as active by its extra text alone, even when the base row is not.
		return super.isActive() || !extra.isEmpty();
	}

	public String toString()
	{
		return super.toString()+'\t'+extra;
	}
}
