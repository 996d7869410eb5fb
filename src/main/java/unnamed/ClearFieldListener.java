package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/**
 * A click on a label clears its text field and puts the focus there; with a check box, only while it is ticked.
 */
final class ClearFieldListener extends MouseAdapter {
	private final JTextField field;
	private final AbstractButton box;

	ClearFieldListener(final JTextField field) {
		this(field, null);
	}

	ClearFieldListener(final JTextField field, final AbstractButton box) {
		this.field = field;
		this.box = box;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// A disabled field is left alone. Without a box, any click clears the field.
		if (field.isEnabled() && (box == null || box.isSelected())) {
			field.setText("");
			// Focus moves only within the window that already has it.
			field.requestFocusInWindow();
		}
	}
}
