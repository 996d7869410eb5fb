package unnamed;

/**
 * Imports a licence file chosen by the user, then shows the licence rows again. After a refused (or cancelled) import
 * the installed licence is read again, so the refused file's holder, number and edition do not stay in force.
 */
final class ImportLicenseTask implements Runnable {
	private final LicensePanel panel;

	ImportLicenseTask(final LicensePanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		// A refused import reloads the installed licence.
		if (!LicenseManager.INSTANCE.importLicense(panel.contentPanel)) LicenseManager.loadLicense();
		// The rows change after layout, so the panel needs revalidate and repaint.
		panel.buildStatusRows();
		panel.contentPanel.revalidate();
		panel.contentPanel.repaint();
	}
}
