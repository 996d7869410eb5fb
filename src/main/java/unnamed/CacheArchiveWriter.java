package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writes and reads the list of cache archive folders (Settings.archiveFiles): a header line, then a folder a line. */
public final class CacheArchiveWriter
{
	/**
	 * Read once, when the class is loaded. A later change to cacheArchiveDir is not seen here.
	 */
	public static File archiveDir=Settings.current.cacheArchiveDir;

	/** Writes the folders (Settings.current.archiveFiles when null) to dir/name. */
	public void write(final File dir, final String name, final String header, final int version, final File[] folders)
	{
		// The version follows the header with no separator, which is why read() tests the first
		// line with startsWith. Lines end in CRLF.
		final StringBuilder out=new StringBuilder(500).append(header).append(version).append("\r\n");
		for (File f : folders!=null ? folders : Settings.current.archiveFiles)
			out.append(f.getPath()).append("\r\n");
		FilterRegistry.write(new File(dir, name), out.toString());
	}

	/** The folders listed in dir/name under that header, or null when there is no such file. */
	public static File[] read(final File dir, final String name, final String header)
	{
		try
		{
			// readAllLines also splits on CRLF, so the paths come back without '\r'. A missing
			// file or bad UTF-8 throws an IOException and gives null.
			final List<String> lines=Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
			if (lines.isEmpty() || !lines.get(0).startsWith(header))
				return null;
			final List<File> folders=new ArrayList<>();
			for (String line : lines.subList(1, lines.size()))
				if (!line.isEmpty())
					folders.add(new File(line));
			return folders.toArray(new File[0]);
		}
		catch (final IOException e)
		{
			return null;
		}
	}
}
