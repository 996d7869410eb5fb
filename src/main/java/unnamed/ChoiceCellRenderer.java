package unnamed;

import javax.swing.table.DefaultTableCellRenderer;

/** Table cell renderer that shows an int cell by the label of its choice entry (or the first entry's). */
public final class ChoiceCellRenderer extends DefaultTableCellRenderer
{
	private final int fallback;
	private final ChoiceItem[] items;

	/** fallback: the index of the entry shown for a value without one. */
	public ChoiceCellRenderer(final int fallback, final ChoiceItem[] items)
	{
		this.fallback=fallback;
		this.items=items;
	}

	protected void setValue(final Object cell)
	{
		final ChoiceItem item=cell instanceof Integer ? ChoiceItem.find(items, ((Integer)cell).intValue()) : null;
		// An int with no entry shows items[fallback], so fallback must be a valid index. Cells
		// that are not an Integer, null included, show String.valueOf(cell).
		setText(cell instanceof Integer ? String.valueOf(item!=null ? item : items[fallback]) : String.valueOf(cell));
	}
}
