package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** A click on a row label toggles the row's check box and, when that is on, moves the focus to the row's field. */
public final class ToggleMouseListener extends MouseAdapter {
	private final JComponent field;
	private final JCheckBox box;

	public ToggleMouseListener(final OptionPanel panel, final JComponent field, final JCheckBox box) {
		this.field = field;
		this.box = box;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// A click on the label of a disabled box does nothing.
		if (box.isEnabled()) {
			// doClick fires the box's listeners just as a real click would.
			box.doClick();
			// Focus moves only when the click turned the box on.
			if (box.isSelected())
				field.requestFocusInWindow();
		}
	}
}
