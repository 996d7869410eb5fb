package unnamed;

import java.io.File;

/** An entry of a folder list: the folder. */
public final class PageRow
{
	public final File file;

	public PageRow(final File file)
	{
		this.file=file;
	}

	public String toString()
	{
		// The path as the File was made, not made absolute.
		return file.getPath();
	}
}
