package unnamed;

import javax.swing.DefaultComboBoxModel;

/** Combo box model over choice entries, starting with the entry at the given index selected. */
public final class ChoiceComboModel extends DefaultComboBoxModel
{
	public ChoiceComboModel(final int selected, final ChoiceItem[] items)
	{
		super(items);
		// items must not be empty and selected must be a valid index, or this throws.
		setSelectedItem(items[selected]);
	}
}
