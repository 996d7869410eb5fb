package unnamed;

/** Writes settings files: a surf set as config/surfSet/&lt;name&gt;.surfSet, and the list of cache folders. */
public class Migrator
{
	public void write(final ProxySettings set)
	{
		SurfSetList.save(set);
	}

	/** Stores the settings and their cache folders (archiveFiles) in cacheArchive.txt. */
	public void save(final Settings settings)
	{
		// Settings are stored first, then the cache folder list from archiveFiles.
		settings.store();
		new CacheArchiveWriter().write(CacheArchiveWriter.archiveDir, "cacheArchive.txt", "MM3-WebAssistant CacheArchive ", 1, settings.archiveFiles);
	}
}
