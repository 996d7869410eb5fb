package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Update section: checks for a new program version ({@link DownloadThread}) when built, and downloads a version found.
 */
final class UpdateProgressPanel extends BaseOptionsPanel implements ActionListener {

	/** A progress bar that can be painted at once from a worker thread. */
	static final class Progress extends JProgressBar {
		/** On the event thread: the look's listener that this adds and removes must not race the page being built. */
		@Override
		public void setIndeterminate(final boolean on) {
			// From any other thread, the change is queued and takes effect after this call
			// returns.
			if (SwingUtilities.isEventDispatchThread()) super.setIndeterminate(on);
			else SwingUtilities.invokeLater(() -> super.setIndeterminate(on));
		}

		void repaintNow() {
			// Paints at once, without waiting for a queued repaint.
			paintImmediately(0, 0, getWidth(), getHeight());
		}

		void setProgress(final int value) {
			// Leaves the indeterminate state before showing a value. Called from the download
			// thread with 100 or 0.
			setIndeterminate(false);
			setValue(value);
		}
	}

	final UpdatePanel owner;
	final JLabel statusLabel = new JLabel();
	final Progress progressIndicator = new Progress();
	/** Downloads the version found; enabled by the check only when there is one. */
	final JButton downloadButton = Dialogs.createButton(this);
	UpdateChecker checker;

	UpdateProgressPanel(final UpdatePanel owner) {
		super(owner);
		this.owner = owner;
	}

	/** A check starts: the button waits for its result. */
	void beginCheck() {
		// Disabled until the new check finds a version.
		downloadButton.setEnabled(false);
		// The check uses the proxy settings current when it starts.
		checker = new UpdateChecker(Settings.current.proxySettings);
		progressIndicator.setIndeterminate(true);
	}

	/** Downloads the version found. */
	@Override
	public void actionPerformed(final ActionEvent e) {
		downloadButton.setEnabled(false);
		progressIndicator.setIndeterminate(true);
		// Runs off the event thread so the window stays responsive while downloading.
		new Thread(() -> {
			try {
				checker.downloadUpdate();
				progressIndicator.setProgress(100);
			} catch (Exception x) {
				// On failure the bar drops to 0 and message 617 is shown. The button stays
				// disabled after either outcome.
				progressIndicator.setProgress(0);
				Dialogs.setText(statusLabel, Dialogs.toHtml(Messages.get(617)), null);
			}
		}, "update download").start();
	}

	/** Builds the section and starts the check. */
	@Override
	protected void buildComponents() {
		panel.setLayout(new FormLayout("p, 4dlu, p:g", "p, 3dlu, p"));
		final CellConstraints cc = new CellConstraints();
		panel.add(downloadButton, cc.xy(1, 1));
		panel.add(progressIndicator, cc.xy(3, 1));
		panel.add(statusLabel, cc.xyw(1, 3, 3));
		// Disabled until the check below reports a version.
		downloadButton.setEnabled(false);
		// A check starts each time the section is built, which happens only when its page is
		// filled.
		new DownloadThread(this, "update check").start();
	}

	/**
	 * This section holds no settings, so it collects and applies nothing and never reports a
	 * change.
	 */
	@Override
	protected void collectValues(final Settings settings) {
	}

	@Override
	protected void applyValues(final Settings settings) {
	}

	@Override
	public boolean isChanged(final Settings settings) {
		return false;
	}

	@Override
	public void applyLabels() {
		// Text 621, with 620 as its second text id.
		dialogs.setText(downloadButton, 621, 620);
	}

	@Override
	public Object getPageName() {
		return "update";
	}

	@Override
	public int getTitleKey() {
		return 623;
	}

	@Override
	public int getHelpKey() {
		return 622;
	}
}
