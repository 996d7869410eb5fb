package unnamed;

/**
 * One row of a filter list: a choice column, name, value and detail, stored as one tab-separated
 * line ({@link #toString()}).
 */
public abstract class FilterRow
{
	public int columnIndex;
	public String name="", value="", detail="";
	protected String[] parts;

	protected FilterRow(final String line, final int mode)
	{
		columnIndex=mode;
		if (line!=null)
			parse(line);
	}

	/** Sets the row from its line form. */
	public FilterRow parse(final String line)
	{
		// The limit of -1 keeps trailing empty fields, so "0\ta\t\t" still yields four parts.
		parts=line.split("\t", -1);
		try
		{
			// A non-numeric first field keeps the current columnIndex, which is the mode from the
			// constructor.
			columnIndex=Integer.parseInt(parts[0].trim());
		}
		catch (final NumberFormatException ignore)
		{
		}
		name=part(1);
		value=part(2);
		detail=part(3);
		return this;
	}

	protected final String part(final int index)
	{
		// Missing trailing fields read as empty strings.
		return index<parts.length ? parts[index] : "";
	}

	/** A row with a name, value or detail; empty rows are not saved. */
	public boolean isActive()
	{
		return !(name.isEmpty() && value.isEmpty() && detail.isEmpty());
	}

	public final boolean hasMode(final int mode)
	{
		return columnIndex==mode;
	}

	public final void writeName(final StringBuilder out)
	{
		out.append(name);
	}

	public final void writeValue(final StringBuilder out)
	{
		out.append(value);
	}

	public final void writeDetail(final StringBuilder out)
	{
		out.append(detail);
	}

	/** The value of a table column (the order of {@link #columns()}). */
	public Object get(final int column)
	{
		// The table column is mapped through columns(); any letter other than c, n or v, including
		// x, gives the detail.
		switch (columns()[column])
		{
			case 'c': return Integer.valueOf(columnIndex);
			case 'n': return name;
			case 'v': return value;
			default: return detail;
		}
	}

	public void set(final int column, final Object cell)
	{
		final String text=cell==null ? "" : cell.toString().trim();
		switch (columns()[column])
		{
			// The choice cell comes as a ChoiceItem from a combo editor or as an Integer; only the
			// other cells are trimmed.
			case 'c': columnIndex=cell instanceof ChoiceItem ? ((ChoiceItem)cell).value : ((Integer)cell).intValue(); break;
			case 'n': name=text; break;
			case 'v': value=text; break;
			default: detail=text;
		}
	}

	/** The table columns: c choice, n name, v value, d detail, x extra. */
	protected abstract char[] columns();

	public String toString()
	{
		// Same field order parse reads back: choice, name, value, detail.
		return new StringBuilder(80).append(columnIndex).append('\t').append(name).append('\t')
			.append(value).append('\t').append(detail).toString();
	}
}
