package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** When the mode of a session rule is changed, its extra text is edited next. */
public final class SessionTableListener implements TableModelListener
{
	private final SessionFilterDialog dialog;

	public SessionTableListener(final SessionFilterDialog dialog)
	{
		this.dialog=dialog;
	}

	public void tableChanged(final TableModelEvent event)
	{
		final int row=event.getFirstRow();
		// Only a single-row change in column 3 (mode) leads on to column 4. It is done later so
		// the table first finishes the edit in progress.
		if (event.getType()==TableModelEvent.UPDATE && event.getColumn()==3 && row==event.getLastRow())
			javax.swing.SwingUtilities.invokeLater(() -> dialog.table.editCellAt(row, 4));
	}
}
