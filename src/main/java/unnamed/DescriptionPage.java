package unnamed;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

/** A top page of the surf-set tree: shows a description, holds sub-pages and loads, saves and compares them as one. */
public abstract class DescriptionPage extends SettingsGroup {
	public final BaseDialog host;
	protected final TextCatalog lookup = TextCatalog.INSTANCE;
	/**
	 * Empty until a subclass fills it; addPages and the loops work on whatever is set.
	 */
	protected SubPage[] pages = {};
	private JEditorPane view;

	protected DescriptionPage(final BaseDialog host) {
		this.host = host;
	}

	public abstract Object getTypeKey();

	public abstract int getTitleId();

	public abstract int getHelpId();

	public abstract int getNextPage();

	protected abstract String getHelpText();

	/** The edition notice of the boxes headed 779. */
	public static String noteText() {
		return OptionsPane.getNotice();
	}

	/** Adds the sub-pages as tree children. */
	final void addPages() {
		for (SubPage p : pages)
			add(p);
	}

	JComponent getView() {
		if (view == null)
			view = Dialogs.createEditorPane(false, 0, 0);
		// The pane is made once, but its text is set anew on each call.
		Dialogs.setText(view, "<html><h3>" + Messages.get(getHelpId()) + "</h3>" + getHelpText() + "</html>");
		return view;
	}

	/** Saves the controls into settings and tells whether they differ from the current set. */
	public boolean hasChanges(final ProxySettings settings) {
		// Saves first, so isModified compares the freshly saved values.
		collectSettings(settings);
		boolean changed = false;
		// Uses |= rather than ||, so every page is asked and none is skipped after the first
		// change.
		for (SubPage p : pages)
			changed |= p.isModified(settings);
		return changed;
	}

	public void collectSettings(final ProxySettings settings) {
		for (SubPage p : pages)
			p.save(settings);
	}

	public void showSettings(final ProxySettings settings) {
		for (SubPage p : pages)
			p.load(settings);
	}

	@Override
	public void setModified(final boolean modified) {
		// Sets the flag directly on every sub-page.
		for (SubPage p : pages)
			p.modified = modified;
	}

	@Override
	public String toString() {
		return Messages.get(getTitleId());
	}
}
