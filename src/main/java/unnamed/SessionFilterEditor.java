package unnamed;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** Text cell editor of the session rules' extra column; the dialog gives its field the document. */
public final class SessionFilterEditor extends DefaultCellEditor
{
	public SessionFilterEditor(final SessionFilterDialog dialog)
	{
		super(new JTextField());
		// One click starts editing instead of the default two.
		setClickCountToStart(1);
	}
}
