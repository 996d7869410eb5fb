package unnamed;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/** A page of the options window and its node in the tree: a description above the page's sections. */
public abstract class TreeItem extends SettingsTree {
	/** The options window; its listeners take the changes of the controls. */
	final BaseTreeFrame editor;
	/**
	 * Empty until a page puts its sections here. Every loop below iterates this array.
	 */
	BaseOptionsPanel[] sections = new BaseOptionsPanel[0];
	/** The settings the window edits. */
	Settings settings = BaseTreeFrame.activeSettings;
	private JPanel page;
	private JEditorPane description;

	protected TreeItem(BaseTreeFrame window) {
		editor = window;
	}

	public abstract Object getPageName();

	public abstract int getTitleKey();

	public abstract int getHelpKey();

	public abstract int getPriority();

	/** @return HTML describing the page */
	public abstract String getDescription();

	@Override
	public String toString() {
		return Messages.get(getTitleKey());
	}

	/** The page: the description and the sections shown at the current level. */
	JComponent getPage() {
		// Built once, on first display. Later changes refill it through refreshLabels.
		if (page == null) {
			page = new JPanel(new BorderLayout());
			description = Dialogs.createEditorPane(false, 0, 0);
			// Added before the list, so the description is component 0 and the list is component
			// 1. fill relies on that order.
			page.add(description, BorderLayout.NORTH);
			JPanel list = new JPanel();
			list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
			page.add(list, BorderLayout.CENTER);
			fill();
		}
		return page;
	}

	private void fill() {
		dialogs.setText(description, getDescription());
		JPanel list = (JPanel) page.getComponent(1);
		list.removeAll();
		for (BaseOptionsPanel s : sections) {
			// Only sections visible at the settings' level are shown, and only those get their
			// values here.
			if (s.isVisibleFor(settings.level)) {
				s.getComponent();
				s.applyValues(settings);
				list.add(s.panel);
			}
		}
		// The children may change after the page is showing, so the list lays itself out again.
		list.revalidate();
	}

	/** Fills settings from the controls and @return whether a section differs from the edited settings. */
	public boolean isChanged(Settings scratch) {
		// Only built sections are read, because the others have no controls yet. scratch is
		// overwritten with their values.
		boolean any = false;
		for (BaseOptionsPanel s : sections) {
			if (s.isBuilt()) {
				s.collectValues(scratch);
				// Uses |= and not ||, so every built section still collects into scratch after a
				// change is found.
				any |= s.isChanged(scratch);
			}
		}
		return any;
	}

	/** Stores the values of the controls in settings. */
	public void applyTo(Settings target) {
		for (BaseOptionsPanel s : sections) {
			if (s.isBuilt()) s.collectValues(target);
		}
	}

	/** Shows the values of settings. */
	public void loadFrom(Settings source) {
		settings = source;
		for (BaseOptionsPanel s : sections) {
			// Unbuilt sections also get the new settings and a reset, so they show source once
			// they are built.
			s.currentSettings = source;
			s.reset();
			if (s.isBuilt()) s.applyValues(source);
		}
	}

	@Override
	public void refreshLabels() {
		for (BaseOptionsPanel s : sections) {
			if (s.isBuilt()) s.applyLabels();
		}
		// The page is filled again so the description and the set of visible sections follow the
		// new texts.
		if (page != null) fill();
	}

	@Override
	public void setDirty(boolean dirty) {
		// Applies to every section, built or not.
		for (BaseOptionsPanel s : sections) s.changed = dirty;
	}
}
