package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Base of the task windows (mirror, update): a list of the saved configs ({@code <configDir>/<name><suffix>}),
 * the form the subclass lays out from the controls made here, a note area showing the tip of the control under the
 * mouse, and a start button that saves the config and runs the task in the background.
 */
public abstract class OptionPanel extends JPanel implements ActionListener {
	/** Shared by the task windows: the surf sets to choose from and the chosen one. */
	static final State state = new State();

	/**
	 * Static, so every task window shares one surf-set combo model and one selection.
	 */
	static final class State {
		/**
		 * The choices are read once, from Settings.current.surfSets when this class is loaded.
		 */
		final JComboBox<Object> choices = new JComboBox<>(Settings.current.surfSets);
		ProxySettings selected;

		/** The chosen surf set's name. */
		String describe() {
			return String.valueOf(choices.getSelectedItem());
		}
	}

	protected final String title, suffix;
	protected final File configDir;
	protected final String[] pageKey;
	protected final BrowserWindow browser;
	protected final Preferences prefs;
	protected JComponent content;
	protected JList<String> list;
	protected SettingsBase config;
	protected Logger logContext;
	/** The name of the config shown. */
	protected String baseName;
	protected JLabel titleLabel, urlLabel, modeLabel, timeLabel, timeSeparator, suffixLabel, actionLabel, extraLabel;
	protected JCheckBox sourceBox, timeCheckBox, extraCheck;
	protected JTextField sourceField, urlField, timeField, minuteField, extraField;
	protected JButton browseButton, startButton;
	protected JTextPane noteArea;
	protected JComboBox<Object> actionCombo;
	private String note;
	private boolean running;
	protected final MouseListener mouseTips = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			updateTip(e.getComponent());
		}

		@Override
		public void mouseExited(MouseEvent e) {
			setTip(null, null);
		}
	};
	protected final FocusListener focusTips = new FocusAdapter() {
		@Override
		public void focusGained(FocusEvent e) {
			updateTip(e.getComponent());
		}
	};

	protected OptionPanel(final String title, final String configDir, final String suffix, final String[] pageKey,
			final BrowserWindow browser, final Preferences prefs) {
		super(new BorderLayout());
		this.title = title;
		this.configDir = new File(Settings.current.workDir, configDir);
		this.suffix = suffix;
		this.pageKey = pageKey;
		this.browser = browser;
		this.prefs = prefs;
		// init and the abstract hooks run inside this constructor, before the subclass's own field
		// initializers; a hook must not rely on subclass fields being set.
		init();
		final JFrame frame = new JFrame(title);
		frame.setContentPane(this);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** Builds the window; subclasses set {@link #content} (see {@link #createList}) first. */
	protected void init() {
		createExtraControls();
		// The chosen surf set is taken from the shared combo before the config is made.
		state.selected = (ProxySettings) state.choices.getSelectedItem();
		config = createConfig();
		content.add(createContent(), BorderLayout.CENTER);
		content.add(createCommandBar(), BorderLayout.SOUTH);
		add(content);
		list.addListSelectionListener(e -> {
			// Adjusting events are ignored, and so is the null selection left when reloadList
			// clears the list.
			if (!e.getValueIsAdjusting() && list.getSelectedValue() != null)
				select(list.getSelectedValue());
		});
		// Selecting row 0 fires the listener, which loads that config; an empty list shows the
		// defaults.
		if (list.getModel().getSize() > 0)
			list.setSelectedIndex(0);
		else
			showConfig();
	}

	/** Hook for extra controls, made before the form. */
	protected abstract void createExtraControls();

	protected abstract Component createContent();

	protected abstract Component createCommandBar();

	protected abstract void updateTip(Component source);

	public abstract Task createTask();

	protected abstract Logger createLogger();

	protected abstract SettingsBase createConfig();

	/** Makes the config list (headed by the message) and returns the window's content panel. */
	protected final JComponent createList(final int titleId) {
		list = new JList<>(new DefaultListModel<>());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(mouseTips);
		titleLabel = new JLabel(Messages.get(titleId));
		reloadList();
		return new JPanel(new BorderLayout());
	}

	/** Re-reads the names of the saved configs. */
	final void reloadList() {
		final DefaultListModel<String> m = (DefaultListModel<String>) list.getModel();
		// list returns null for a missing folder, which leaves the list empty. Example: with
		// suffix ".cfg", "news.cfg" is shown as "news".
		final String[] names = configDir.list((d, n) -> n.endsWith(suffix));
		m.clear();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names)
				m.addElement(n.substring(0, n.length() - suffix.length()));
		}
		if (baseName != null)
			list.setSelectedValue(baseName, true);
	}

	/** Shows the saved config of that name. */
	final void select(final String name) {
		baseName = name;
		// A fresh config, so values of the previously shown one do not carry over.
		config = createConfig();
		try {
			config.load(configFile());
		} catch (IOException e) {
			// a new config keeps its defaults
		}
		showConfig();
	}

	private void showConfig() {
		// Controls from the config first; then the subclass refresh, then the enable states.
		loadSettings();
		refreshAfterLoad();
		refreshState();
	}

	File configFile() {
		return new File(configDir, baseName + suffix);
	}

	/** Makes the controls the form is laid out from. */
	protected void prepare() {
		urlLabel = new JLabel();
		modeLabel = new JLabel();
		timeLabel = new JLabel();
		timeSeparator = new JLabel(":");
		suffixLabel = new JLabel();
		actionLabel = new JLabel();
		extraLabel = new JLabel();
		sourceBox = check();
		timeCheckBox = check();
		extraCheck = check();
		sourceField = field(20);
		urlField = field(30);
		timeField = field(2);
		minuteField = field(2);
		extraField = field(10);
		browseButton = new JButton("…");
		browseButton.addMouseListener(mouseTips);
		noteArea = createDescriptionPane();
		actionCombo = new JComboBox<>(state.choices.getModel());
		actionCombo.addMouseListener(mouseTips);
		Dialogs.setText(actionLabel, 1021, 1020);
	}

	private JCheckBox check() {
		final JCheckBox b = Dialogs.createCheckBox(this);
		b.addMouseListener(mouseTips);
		return b;
	}

	private JTextField field(final int columns) {
		final JTextField f = Dialogs.createTextField(null, "", columns);
		f.addMouseListener(mouseTips);
		f.addFocusListener(focusTips);
		return f;
	}

	protected final JTextPane createDescriptionPane() {
		final JTextPane p = new JTextPane();
		p.setEditable(false);
		p.setOpaque(false);
		return p;
	}

	/** The command bar: the start button, labelled by the message. */
	protected final Component createButton(final int textId) {
		startButton = Dialogs.createButton(this);
		Dialogs.setText(startButton, textId);
		final JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bar.add(startButton);
		return bar;
	}

	/** Shows the tip (null: the window's note) in the note area. */
	protected final void setTip(final Component source, final String tip) {
		// The first call keeps the area's current text as the note that a null tip later restores.
		if (note == null)
			note = noteArea.getText();
		noteArea.setText(tip != null ? tip : note);
	}

	/** A label's text without markup and trailing colon. */
	protected final String formatValue(final String text) {
		// Example: "<b>Start time:</b> " becomes "Start time".
		return text == null ? "" : text.replaceAll("<[^>]*>", "").trim().replaceAll(":$", "");
	}

	protected final void setEnabledFor(final Component c, final boolean enabled) {
		c.setEnabled(enabled);
	}

	/** Enables the start-time row (its fields only while its switch is on). */
	protected final void setEnabledFor(final boolean enabled) {
		// The time fields are on only while the row is enabled and its switch is checked.
		final boolean on = enabled && timeCheckBox.isSelected();
		setEnabledFor(timeCheckBox, enabled);
		for (Component c : new Component[] { timeLabel, timeField, timeSeparator, minuteField, suffixLabel })
			setEnabledFor(c, on);
	}

	public void refreshState() {
		setEnabledFor(sourceField, sourceBox.isSelected());
		setEnabledFor(browseButton, sourceBox.isSelected());
		setEnabledFor(extraField, extraCheck.isSelected());
		// The switch keeps its current enablement; only its fields are re-derived.
		setEnabledFor(timeCheckBox.isEnabled());
		// Start is blocked while a task runs.
		startButton.setEnabled(!running);
	}

	protected void refreshAfterLoad() {
		setTip(null, null);
	}

	/** Controls to config, then the config file is written. */
	protected void saveSettings() {
		config.sourceEnabled = sourceBox.isSelected();
		config.source = sourceField.getText().trim();
		config.url = urlField.getText().trim();
		config.timeEnabled = timeCheckBox.isSelected();
		// Stored as "hour:minute", e.g. "7" and "30" give "7:30"; an empty hour gives "".
		config.startTime = timeField.getText().trim().isEmpty() ? "" : timeField.getText().trim() + ':' + minuteField.getText().trim();
		config.extraEnabled = extraCheck.isSelected();
		config.extra = extraField.getText().trim();
		if (baseName == null)
			baseName = state.describe();
		try {
			config.save(configFile());
		} catch (IOException e) {
			// A failed write is only reported; the list is reloaded all the same.
			JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
		reloadList();
	}

	protected void loadSettings() {
		sourceBox.setSelected(config.sourceEnabled);
		sourceField.setText(config.source);
		urlField.setText(config.url);
		timeCheckBox.setSelected(config.timeEnabled);
		final int colon = config.startTime.indexOf(':');
		// Without a colon both time fields are left empty.
		timeField.setText(colon < 0 ? "" : config.startTime.substring(0, colon));
		minuteField.setText(colon < 0 ? "" : config.startTime.substring(colon + 1));
		extraCheck.setSelected(config.extraEnabled);
		extraField.setText(config.extra);
	}

	/** Saves the config; the task is started by the caller (see {@link UpdateRunnable}). */
	protected void startUpdate() {
		saveSettings();
	}

	/** Runs the task in the background, at the start time when one is set. */
	final void runTask(final boolean overwrite) {
		// A new logger for each run, pointed at the config file.
		logContext = createLogger();
		logContext.source = configFile();
		final Task task = createTask();
		task.config = config;
		task.log = logContext;
		task.overwrite = overwrite;
		// Set on the event thread before the thread starts; cleared only in the finally block
		// below.
		running = true;
		refreshState();
		new Thread(() -> {
			try {
				if (config.timeEnabled) {
					// The time is read from the fields, not from config.startTime. Example: 07:30
					// asked at 08:00 waits until 07:30 the next day, about 23.5 h. A non-numeric
					// or out-of-range value throws and lands in the catch below.
					LocalDateTime at = LocalDateTime.of(java.time.LocalDate.now(), LocalTime.parse(String.format("%02d:%02d",
							Integer.parseInt(timeField.getText().trim()), Integer.parseInt(minuteField.getText().trim()))));
					if (at.isBefore(LocalDateTime.now()))
						at = at.plusDays(1);
					Thread.sleep(java.time.Duration.between(LocalDateTime.now(), at).toMillis());
				}
				task.run();
			} catch (InterruptedException | RuntimeException e) {
				// A bad start time, an interrupted wait or a failing task is written to the log,
				// which is then closed.
				logContext.notFound(String.valueOf(e));
				logContext.close();
			} finally {
				// Always runs, so the start button comes back on the event thread even after a
				// failure.
				SwingUtilities.invokeLater(() -> {
					running = false;
					refreshState();
				});
			}
		}, title).start();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == startButton)
			startUpdate();
		else
			refreshState();
	}
}
