package unnamed;

import javax.swing.JFrame;

/**
 * The program's window; {@link #current} is set by the main window when it opens.
 */
public abstract class GuiHolder extends JFrame {

	public static GuiHolder current;

	protected GuiHolder(final String title) {
		super(title);
		current = this;
	}
}
