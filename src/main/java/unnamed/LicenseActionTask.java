package unnamed;

/**
 * The trial mode's answer to the licence agreement: accept keeps the program running (the button is spent),
 * reject ends the program.
 */
final class LicenseActionTask implements Runnable {
	private final LicensePanel panel;
	private final Object source;

	LicenseActionTask(final LicensePanel panel, final Object source) {
		this.panel = panel;
		this.source = source;
	}

	@Override
	public void run() {
		// Compared by identity. Any other source, null included, ends the program.
		if (source == panel.acceptButton) {
			// Disabled so accepting takes effect once.
			panel.acceptButton.setEnabled(false);
		} else {
			System.exit(0);
		}
	}
}
