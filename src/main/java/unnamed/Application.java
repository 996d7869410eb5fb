package unnamed;

/**
 * The running program: its settings and the services that start with it.
 */
public class Application {

	/**
	 * Settings.current as it is when the Application is created.
	 */
	public Settings settings = Settings.current;

	/** The start-up's progress view; the program shows nothing in it from here. */
	public void attach(final ProgressView view) {
	}

	/** Runs once the program and work folders are known. */
	public void prepare() {
		// The config, data and document-root folders all become the work folder. mkdirs leaves an
		// existing config folder as it is.
		settings.configDir = settings.dataDir = settings.documentRoot = settings.workDir;
		new java.io.File(settings.workDir, "config").mkdirs();
	}

	/** Runs once the options are loaded. */
	public void initialize() {
		settings.surfSets.load();
		final java.io.File[] archives = CacheArchiveWriter.read(settings.cacheArchiveDir, "cacheArchive.txt", "MM3-WebAssistant CacheArchive ");
		// A null result keeps the archive list already set.
		if (archives != null) settings.archiveFiles = archives;
		// Every folder of every surf set and every archive folder is registered with
		// IndexerThread. Sets without folders are skipped.
		for (final ProxySettings set : settings.surfSets.items)
			if (set.directories != null) for (final java.io.File dir : set.directories) IndexerThread.register(dir);
		for (final java.io.File dir : settings.archiveFiles) IndexerThread.register(dir);
	}

	/** Starts the services. */
	public void start(final ProgressView view, final Arguments args) throws java.io.IOException {
		HTTPServer.INSTANCE.start();
	}
}
