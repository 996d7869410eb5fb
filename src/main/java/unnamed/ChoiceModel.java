package unnamed;

import javax.swing.DefaultComboBoxModel;

/** Combo model over int values that keeps the selected value (first value when nothing is selected). */
public final class ChoiceModel extends DefaultComboBoxModel<Integer> {
	public int selectedValue;

	public ChoiceModel(final int[] values) {
		// Adding the first value makes DefaultComboBoxModel select it, which sets selectedValue
		// through the override below.
		for (int v : values)
			addElement(v);
	}

	@Override
	public void setSelectedItem(final Object item) {
		super.setSelectedItem(item);
		// Only Integer selections update selectedValue. A null selection keeps the previous value.
		if (item instanceof Integer)
			selectedValue = (Integer) item;
	}
}
