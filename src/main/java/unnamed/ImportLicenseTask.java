package unnamed;

/**
 * Imports a licence file chosen by the user, then shows the licence rows again.
 */
final class ImportLicenseTask implements Runnable {
	private final LicensePanel panel;

	ImportLicenseTask(final LicensePanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		LicenseManager.INSTANCE.importLicense(panel.contentPanel);
		panel.buildStatusRows();
		panel.contentPanel.revalidate();
		panel.contentPanel.repaint();
	}
}
