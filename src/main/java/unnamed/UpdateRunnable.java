package unnamed;

/** Starts a task window's task (queued on the event thread after its dialogs are done). */
public final class UpdateRunnable implements Runnable {
	private final OptionPanel panel;
	private final boolean overwrite;

	public UpdateRunnable(final OptionPanel panel, final boolean overwrite) {
		this.panel = panel;
		this.overwrite = overwrite;
	}

	@Override
	public void run() {
		// overwrite is passed on unchanged to runTask.
		panel.runTask(overwrite);
	}
}
