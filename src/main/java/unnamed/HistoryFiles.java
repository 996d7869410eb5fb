package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The current surf-history logs under report/history/, and the URLs picked for loading from the offline history.
 */
final class HistoryFiles {

	static final File dir = new File(Settings.current.dataDir, "report/history");
	static final File onlineFile = new File(dir, "online.txt"), offlineFile = new File(dir, "offline.txt"),
			fileNotFoundFile = new File(dir, "fileNotFound.txt");
	static final Set<String> urlLog = Collections.synchronizedSet(new LinkedHashSet<>());
}
