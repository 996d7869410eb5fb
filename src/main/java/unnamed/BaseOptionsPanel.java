package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One section of an options page: its controls in {@link #panel}, built on first use. Values go from
 * the controls to settings in collectValues and back in applyValues; isChanged compares them with
 * {@link #currentSettings}, the settings the window edits.
 */
public abstract class BaseOptionsPanel {
	protected final JPanel panel = new JPanel();
	protected final JLabel titleLabel = new JLabel();
	protected final Dialogs dialogs = Dialogs.INSTANCE;
	/**
	 * Taken when the section is created, so it keeps those settings even if activeSettings changes
	 * later.
	 */
	protected Settings currentSettings = BaseTreeFrame.activeSettings;
	protected boolean changed;
	private boolean built;

	protected BaseOptionsPanel(TreeItem owner) {
		panel.setOpaque(false);
	}

	/** The panel, built and labelled on first use, with a border headed by the title (a key below 0: none). */
	final JComponent getComponent() {
		// Builds and labels the controls only on the first call.
		if (!built) {
			built = true;
			buildComponents();
			applyLabels();
		}
		// Border and tooltip are set again on every call, so changed texts show. A negative key
		// keeps the earlier border or tooltip instead of removing it.
		if (getTitleKey() >= 0) panel.setBorder(BorderFactory.createTitledBorder(Messages.get(getTitleKey())));
		if (getHelpKey() >= 0) panel.setToolTipText(Messages.get(getHelpKey()));
		return panel;
	}

	final boolean isBuilt() {
		return built;
	}

	protected abstract void buildComponents();

	/** Stores the values of the controls in settings. */
	protected abstract void collectValues(Settings settings);

	/** Shows the values of settings in the controls. */
	protected abstract void applyValues(Settings settings);

	/** @return whether settings (filled by collectValues) differ from {@link #currentSettings} */
	public abstract boolean isChanged(Settings settings);

	public abstract void applyLabels();

	/** @return whether the section is shown at that level of the settings */
	public boolean isVisibleFor(int level) {
		return true;
	}

	/** Called before the section shows other settings. */
	protected void reset() {
	}

	public abstract Object getPageName();

	public abstract int getTitleKey();

	public abstract int getHelpKey();
}
