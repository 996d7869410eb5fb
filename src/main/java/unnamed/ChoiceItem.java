package unnamed;

/** An entry of a choice list: an int value shown by its label ({@link #toString()}). */
public abstract class ChoiceItem
{
	public final int value;

	protected ChoiceItem(final int value)
	{
		this.value=value;
	}

	public final boolean matches(final int value)
	{
		return this.value==value;
	}

	/** The entry of that value in the list, or null. */
	static ChoiceItem find(final ChoiceItem[] items, final int value)
	{
		// Linear scan. When two entries share a value, the first one wins. A null entry throws.
		for (ChoiceItem item : items)
			if (item.matches(value))
				return item;
		return null;
	}
}
