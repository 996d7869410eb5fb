package unnamed;

/** Ends the mirror window's read-only pass after a load, once the pending events are done. */
public final class DeferredRefresh implements Runnable {
	private final MirrorOptionsPanel panel;

	public DeferredRefresh(final MirrorOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		((MirrorSettings) panel.settings).readOnly = false;
		// Runs after readOnly is cleared, so the controls are enabled for editing again.
		panel.updateEnabledState();
	}
}
