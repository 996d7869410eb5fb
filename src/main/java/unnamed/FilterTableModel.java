/*
 * Shows the rows of a filter list in a Swing table. Each cell read or edit goes to that row's get
 * or set with the column index. Each change made through these methods fires the matching table
 * event, so the view stays in step with the public row list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** Table model over the rows of a filter list; the columns are those of the row type. */
public abstract class FilterTableModel extends AbstractTableModel
{
	public final List<FilterRow> rows=new ArrayList<>();
	private final boolean editable;
	/**
	 * Message ids of the column titles. Their count is the column count, so it must not exceed the
	 * length of the row type's columns(), which get and set index into.
	 */
	private final int[] headers;

	protected FilterTableModel(final boolean editable, final int... headers)
	{
		this.editable=editable;
		this.headers=headers;
	}

	public void setRows(final List<FilterRow> list)
	{
		rows.clear();
		rows.addAll(list);
		fireTableDataChanged();
	}

	public void addRow(final FilterRow row)
	{
		rows.add(row);
		fireTableRowsInserted(rows.size()-1, rows.size()-1);
	}

	public void removeRow(final int index)
	{
		rows.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return headers.length;
	}

	public String getColumnName(final int column)
	{
		return Messages.get(headers[column]);
	}

	public boolean isCellEditable(final int row, final int column)
	{
		return editable;
	}

	public Object getValueAt(final int row, final int column)
	{
		return rows.get(row).get(column);
	}

	public void setValueAt(final Object value, final int row, final int column)
	{
		rows.get(row).set(column, value);
		fireTableCellUpdated(row, column);
	}
}
