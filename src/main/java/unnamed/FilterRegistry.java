package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The named URL filter lists in config/filter/url/ (one row a line, as the filter dialog saves
 * them); base of the archival and session rule registries.
 */
public class FilterRegistry
{
	/**
	 * The URL list registry; the archival and session registries use other kind folders.
	 */
	public static final FilterRegistry registry=new FilterRegistry("url");
	/** The text of the list "default" written when it is missing. */
	public static String defaults="";

	private final String kind;

	protected FilterRegistry(final String kind)
	{
		this.kind=kind;
	}

	public final File folder()
	{
		// Built on each call from the current settings, so a changed work folder takes effect at
		// once.
		return new File(Settings.current.workDir, "config/filter/"+kind+"/");
	}

	public final File file(final String name)
	{
		return new File(folder(), name+".filter");
	}

	protected FilterRow create(final String line)
	{
		return new FilterRule(line);
	}

	protected FilterRow[] array(final int size)
	{
		return new FilterRule[size];
	}

	protected String defaultText()
	{
		return defaults;
	}

	/** All rows of one list; empty when there is no such list. */
	public final List<FilterRow> read(final String name)
	{
		final List<FilterRow> rows=new ArrayList<>();
		try
		{
			// readAllLines accepts both LF and CRLF. A missing or unreadable file gives an empty
			// list rather than an error.
			for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8))
				if (!line.isEmpty())
					rows.add(create(line));
		}
		catch (final IOException ignore)
		{
		}
		return rows;
	}

	/** The rows of the named lists as an array of this registry's row type, or null when there are none. */
	public final Object load(final String[] names)
	{
		final List<FilterRow> rows=new ArrayList<>();
		if (names!=null)
			for (String name : names)
				rows.addAll(read(name));
		// The array has this registry's row type (FilterRule[] here), so callers can cast it.
		return rows.isEmpty() ? null : rows.toArray(array(rows.size()));
	}

	public final Object lookup(final String[] names)
	{
		return load(names);
	}

	/** With create set, writes the list "default" from the defaults when it is missing. */
	public final void ensureDefault(final boolean create)
	{
		final File file=file("default");
		// An existing "default" list is never overwritten.
		if (create && !file.exists())
			write(file, defaultText());
	}

	static void write(final File file, final String text)
	{
		// A failed mkdirs shows up only as the write failure below.
		file.getParentFile().mkdirs();
		try
		{
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (final IOException e)
		{
			throw new IllegalStateException("cannot write "+file, e);
		}
	}
}
