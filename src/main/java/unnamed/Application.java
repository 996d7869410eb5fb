package unnamed;

/**
 * The running program: its settings and the services that start with it.
 */
public class Application {

	public Settings settings = Settings.current;
	ProgressView progress;

	/** The start-up shows its progress in this view. */
	public void attach(final ProgressView view) {
		progress = view;
	}

	/** Runs once the program and work folders are known. */
	public void prepare() {
		settings.configDir = settings.dataDir = settings.workDir;
		new java.io.File(settings.workDir, "config").mkdirs();
	}

	/** Runs once the options are loaded. */
	public void initialize() {
	}

	/** Starts the services. */
	public void start(final ProgressView view, final Arguments args) {
		attach(view);
	}
}
