package unnamed;

import javax.swing.JComboBox;

/** A combo box over int values whose model ({@link ChoiceModel}) keeps the selected value. */
public final class ChoiceComboBox extends JComboBox<Integer> {
	public ChoiceComboBox(final int[] values) {
		super(new ChoiceModel(values));
		// Not opaque, so the parent's background shows through.
		setOpaque(false);
	}
}
