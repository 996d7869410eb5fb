package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window. It takes over from the start-up window and closes it.
 */
public class MainWindow extends GuiHolder {

	/** The re-load intervals offered by the update window. */
	static final Interval[] intervals = Interval.choices();

	/** The task options, which open the set-up wizard at its cache folder page. */
	static final java.util.List<String> TASK_OPTIONS = java.util.List.of("indexer", "update", "mirror", "convert");

	final JLabel addressLabel = new JLabel();
	/** The anchor on the main menu page that {@link ReloadTask} opens; null for the top. */
	String startPage;
	/** Options; re-enabled when the options window closes. Update: takes the surf set's pending folders. */
	final JButton optionsButton = new JButton(Messages.get(626)), updateButton = new JButton(Messages.get(148));
	/** The surf set is on. */
	final JCheckBox enabledBox = new JCheckBox();
	/** A window whose bounds are kept when it closes. */
	java.awt.Component pendingComponent;
	final WindowState windowState = new WindowState();

	/** Bounds kept for the next opening of a window. */
	static final class WindowState {
		final BoundsStore boundsStore = new BoundsStore();
	}

	static final class BoundsStore {
		java.awt.Rectangle bounds;

		void store(final java.awt.Rectangle r) {
			// The rectangle is kept as given, not copied.
			bounds = r;
		}
	}

	/** The views the web interface asks for (gui=...): the options tree, the surf-set dialog, the mirror window. */
	void showOptions() {
		// Stays disabled until the options window closes, so only one opens.
		optionsButton.setEnabled(false);
		// The supplier reads Settings.current each time it is called, not once here.
		new NodeTreeFrame(this, () -> Settings.current);
	}

	void showSurfSetPage() {
		SwingUtilities.invokeLater(() -> new SurfSetDialog(this, new BrowserWindow() { }, Settings.current.surfSets));
	}

	/** Only where the /mirror/ reports open: behind the licence check. */
	void showMirror() {
		if (!LicenseManager.proMode)
			SwingUtilities.invokeLater(() -> new MirrorOptionsPanel(new BrowserWindow() { }, new Preferences()));
	}

	/** Opens the set-up wizard on the options at the slot and returns when it is closed; the server then listens on the saved address. */
	void showWizard(final Preferences prefs, final int slot) {
		final Wizard w = new Wizard(this, prefs);
		w.add(18, new CacheFolderPanel(w));
		w.add(19, new ModePage(w));
		// the step pages' title and text ids
		w.add(21, new ProxyStepPage(w, 454, 453, 22, 25, PageKeywords.optionsMenuPage));
		w.add(22, new ProxyModePage(w));
		w.add(23, new ProxyServerPage(w));
		// Slot 27 or 28 is chosen by whether pages[18] is set when this line runs.
		w.add(24, new HttpsStepPage(w, 452, 451, 25, w.context.pages[18] != null ? 27 : 28));
		w.add(25, new ProxyTypePage(w));
		w.add(26, new HttpPortPage(w));
		w.add(27, new ServerInfoPanel(w));
		w.add(28, new SummaryPage(w));
		w.add(31, new DocumentationPage(w));
		// Returns when the wizard is closed.
		w.start(slot);
		try {
			// Listening starts only after the wizard, so the saved address is used. A failure is
			// printed and the window stays open.
			HTTPServer.INSTANCE.listen();
		} catch (final java.io.IOException e) {
			System.err.println(e);
		}
		// The label follows the address the wizard may have changed.
		addressLabel.setText("http://" + Settings.current.getHost() + "/");
	}

	/**
	 * Does nothing when show is false.
	 */
	void setMainMenu(final boolean show) { if (show) bringToFront(); }
	/**
	 * NORMAL restores a minimised window before it is raised.
	 */
	private void bringToFront() { SwingUtilities.invokeLater(() -> { setVisible(true); setExtendedState(NORMAL); toFront(); }); }

	/** Makes the surf set the one in use. */
	void selectSurfSet(final ProxySettings set) {
		// The set is selected by the index of its name.
		Settings.current.surfSets.select(Settings.current.surfSets.indexOf(set.name));
		refresh(set);
	}

	/** Lays the window out again after display options changed. */
	void reloadPanels() { SwingUtilities.invokeLater(() -> { revalidate(); repaint(); }); }

	public MainWindow(final ProgressView splash, final Arguments args) {
		super("MM3-WebAssistant");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		Settings s = Settings.current;
		addressLabel.setText("http://" + s.getHost() + "/");
		addressLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		optionsButton.addActionListener(e -> showOptions());
		updateButton.addActionListener(e -> Settings.current.proxySettings.commitDirectories());
		// The check box writes usePrimary directly.
		enabledBox.addActionListener(e -> Settings.current.proxySettings.usePrimary = enabledBox.isSelected());
		buttons.add(enabledBox);
		buttons.add(updateButton);
		buttons.add(optionsButton);
		refresh(s.proxySettings);
		JButton exit = new JButton(Messages.get(996));
		exit.addActionListener(e -> System.exit(0));
		buttons.add(exit);
		getContentPane().add(addressLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 240);
		setLocationRelativeTo(null);
		// a task named on the command line, or the first start in this work folder (no option file), opens the wizard
		final boolean firstStart = !new java.io.File(OptionStore.configDir, OptionStore.FILE).isFile();
		final boolean task = TASK_OPTIONS.stream().anyMatch(args::has);
		// The splash closes only after the main window is visible. A task opens the wizard at slot
		// 18, a first start at 22.
		SwingUtilities.invokeLater(() -> {
			setVisible(true);
			splash.close();
			if (task || firstStart) showWizard(args, task ? 18 : 22);
		});
	}

	void showSettings(final ProxySettings surfSet) {
		selectSurfSet(surfSet);
	}

	/** Shows the surf set's name and state. */
	void refresh(final Object surfSet) {
		final ProxySettings p = (ProxySettings) surfSet;
		// Anything but a ProxySettings throws ClassCastException.
		enabledBox.setText(p.name);
		enabledBox.setSelected(p.usePrimary);
		refreshLayout();
	}

	void refreshMenus() {
		reloadPanels();
	}

	void refreshLayout() {
		getContentPane().revalidate();
		repaint();
	}
}
