package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page of the set-up {@link Wizard}: the wizard shows it by slot and asks it where Next and Back lead.
 */
abstract class OptionPage extends JPanel {
	protected final Wizard wizard;
	/** The settings the pages edit. */
	protected final Settings config = Settings.current;
	protected final Dialogs texts = Dialogs.INSTANCE;

	OptionPage(final Wizard wizard) {
		this.wizard = wizard;
		// Not opaque, so the wizard's background shows through.
		setOpaque(false);
	}

	/** Called each time the page is shown, after {@link #updateStrings()}. */
	public void onShow() {
	}

	/** True when Back may leave this page for {@link #getPreviousPage()}. */
	public boolean canGoBack() {
		return true;
	}

	/** The slot Back leads to; -2 for none. */
	public abstract int getPreviousPage();

	/** Checks and stores the page's input; the slot Next leads to, -2 to stay on this page. */
	public abstract int getNextPage();

	/** True when Next may be pressed. */
	public boolean isComplete() {
		return true;
	}

	/** Re-reads the page's input after a change. */
	public void updateValidity() {
		// The default only has the wizard refresh its buttons from the page's state.
		wizard.updateNavigation();
	}

	/** Sets the page's texts. */
	protected abstract void updateStrings();

	/** The help page name pair and an optional {anchor}. */
	protected abstract String[][] getOptionKeys();

	/** F1 on the component opens the page's help, as on its help pane. */
	protected final void linkHelp(final JComponent component, final JComponent helpPane) {
		wizard.addHelpPane(component);
	}

	protected static void setEnabled(final JComponent component, final boolean enabled) {
		Wizard.setEnabled(component, enabled);
	}

	/** The edition notice shown in the boxes headed 779 (as on the web pages, HtmlWriter). */
	protected final String getNotice() {
		return OptionsPane.getNotice();
	}
}
