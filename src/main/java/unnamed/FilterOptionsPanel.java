/*
 * Adapts OptionPanel to the mirror window. Each final override of an OptionPanel hook forwards to
 * an abstract or overridable method under the mirror window's name. The overridable ones call
 * OptionPanel's own version back, so a subclass that overrides one of them replaces that default
 * step. The protected fields alias OptionPanel's controls and tip listeners. They are copied in
 * init, initPanel and loadView, so each holds the reference present at that moment and does not
 * follow a later reassignment.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * {@link OptionPanel} under the names the mirror window uses for the same hooks, helpers and controls; it also
 * starts the task after saving. The control names are set when the controls are made.
 */
public abstract class FilterOptionsPanel extends OptionPanel {
	/**
	 * Becomes OptionPanel's content in initFilterSettings, so it must be set before init runs.
	 */
	protected JComponent activeStyle;
	/**
	 * Holds the config made by createConfig.
	 */
	protected SettingsBase settings;
	protected JList<String> descriptionArea;
	protected JLabel noteLabel, modeRowLabel, cacheLabel, startTimeLabel, startTimeColon, startTimeSuffix;
	protected JTextPane headerField;
	protected JCheckBox limitLabel, startTimeCheckBox, timeoutLabel;
	protected JTextField limitField, startHourField, startMinuteField, timeoutField;
	protected JButton reloadButton;
	protected MouseListener mouseHandler;
	protected FocusListener focusHandler;

	protected FilterOptionsPanel(final String title, final String configDir, final String suffix, final String[] pageKey,
			final BrowserWindow browser, final Preferences prefs) {
		super(title, configDir, suffix, pageKey, browser, prefs);
	}

	protected abstract void createFilterArea();

	protected abstract Component buildGeneralPanel();

	protected abstract void setComponentHelp(Component component);

	protected abstract Component getHeaderComponent();

	public abstract FilePageReader createReader();

	protected abstract Logger createReportLogger();

	protected abstract SettingsBase createSettings();

	/**
	 * The tip listeners are copied before OptionPanel's init runs, so during that init the two
	 * handler fields already refer to them.
	 */
	@Override
	protected final void init() {
		mouseHandler = mouseTips;
		focusHandler = focusTips;
		initFilterSettings();
	}

	@Override
	protected final void createExtraControls() {
		createFilterArea();
	}

	@Override
	protected final Component createContent() {
		return buildGeneralPanel();
	}

	@Override
	protected final void updateTip(final Component source) {
		setComponentHelp(source);
	}

	@Override
	protected final Component createCommandBar() {
		return getHeaderComponent();
	}

	@Override
	public final Task createTask() {
		return createReader();
	}

	@Override
	protected final Logger createLogger() {
		return createReportLogger();
	}

	@Override
	protected final SettingsBase createConfig() {
		// The new config is kept in settings as well as returned to OptionPanel.
		return settings = createSettings();
	}

	@Override
	protected final void saveSettings() {
		saveToConfig();
	}

	@Override
	protected final void loadSettings() {
		loadFromConfig();
	}

	@Override
	public final void refreshState() {
		updateEnabledState();
	}

	/** Saves, then runs the task. */
	@Override
	protected final void startUpdate() {
		super.startUpdate();
		// The update runs in a later event-thread turn, after OptionPanel's start step has
		// returned. The false argument is passed to UpdateRunnable as it stands.
		SwingUtilities.invokeLater(new UpdateRunnable(this, false));
	}

	protected void initFilterSettings() {
		// content is taken from activeStyle just before OptionPanel's init, so a null activeStyle
		// passes null content on.
		content = activeStyle;
		super.init();
	}

	protected void saveToConfig() {
		super.saveSettings();
	}

	protected void loadFromConfig() {
		super.loadSettings();
	}

	public void updateEnabledState() {
		super.refreshState();
	}

	/**
	 * list and titleLabel are copied after createList returns, so they hold whatever that call
	 * left in them.
	 */
	protected final JComponent loadView(final int titleId) {
		final JComponent c = createList(titleId);
		descriptionArea = list;
		noteLabel = titleLabel;
		return c;
	}

	protected final void initPanel() {
		// prepare runs first, so the aliases below pick up the controls that prepare leaves in
		// OptionPanel's fields. Calling initPanel earlier would copy the older values.
		prepare();
		headerField = noteArea;
		limitLabel = sourceBox;
		limitField = sourceField;
		reloadButton = browseButton;
		startTimeCheckBox = timeCheckBox;
		startTimeLabel = timeLabel;
		startHourField = timeField;
		startTimeColon = timeSeparator;
		startMinuteField = minuteField;
		startTimeSuffix = suffixLabel;
		modeRowLabel = actionLabel;
		cacheLabel = extraLabel;
		timeoutLabel = extraCheck;
		timeoutField = extraField;
	}

	protected final JTextPane createIntroPane() {
		return createDescriptionPane();
	}

	protected final Component createHeader(final int textId) {
		return createButton(textId);
	}

	protected final void setEnabledState(final Component c, final boolean enabled) {
		setEnabledFor(c, enabled);
	}

	protected final void showHelp(final Component c, final String help) {
		setTip(c, help);
	}
}
