package unnamed;

/** Opens the options of the main window (asked for by the web interface's gui=option). */
public class OptionsDialogTask implements Runnable {

	private final MainWindow window;

	public OptionsDialogTask(final MainWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		window.showOptions();
	}
}
